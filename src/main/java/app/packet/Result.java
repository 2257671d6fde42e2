/*
 * Outcome of a transaction: status starts at 1, message empty and items an empty list.
 */
package app.packet;

import java.util.ArrayList;
import java.util.List;

public class Result {
    public int status;
    public String message;
    public List items;

    public Result(){
        this.status = 1;
        this.message = "";
        this.items = new ArrayList();
    }
}
