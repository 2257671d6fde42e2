/*
 * Describes a command with a code, a name and a value. code starts at -1, and findIndex gives
 * one-based positions in PackParams.commandNames.
 */
package app.packet;

import request.BaseRequest;

public class Request extends BaseRequest {
    public int code;
    public String name;
    public String value;

    /**
     * Uses a trimmed, case-sensitive match: "GETVAR" gives 2 and no match gives -1.
     */
    public int findIndex(String name){
        int index = -1;

        for(int i=0; i< PackParams.commandNames.length; i++){
            if(name.trim().compareTo(PackParams.commandNames[i].trim()) == 0){
                index = (i + 1);
                break;
            }
        }

        return index;
    }

    public Request(){
        code = -1;
        name = "";
        value = "";
    }
}
