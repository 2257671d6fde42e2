/*
 * A Channel carrying a text and a label, both starting as empty strings.
 */
package app.packet;

import channel.Channel;

public class TextResult extends Channel {
    public String text;
    public String label;

    public TextResult(){
        super();

        this.text = "";
        this.label = "";
    }
}
