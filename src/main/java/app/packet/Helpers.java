package app.packet;

import java.nio.charset.StandardCharsets;

import util.Log;

/**
 * Logging helpers of the protocol library. Everything goes through util.Log.
 */
public class Helpers {
    // readable names of the control bytes that frames carry
    private static final String controlNames[] = {
            "NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL",
            "BS", "HT", "LF", "VT", "FF", "CR", "SO", "SI",
            "DLE", "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB",
            "CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US"
    };

    public static void logException(Exception e){
        Log.instance().write(e.toString());
    }

    /**
     * A log line for a frame sent (direction 0) or received (direction 1), with control bytes
     * written as their names, as in "RECV <ACK>" or "SEND <STX>00T00<FS>SALE<ETX>" and its LRC.
     */
    public static String formatLog(String text, int direction){
        StringBuilder result = new StringBuilder(direction == 0 ? "SEND " : "RECV ");

        for(int i = 0; i < text.length(); i++){
            char c = text.charAt(i);
            if(c < controlNames.length)
                result.append('<').append(controlNames[c]).append('>');
            else if(c < 0x7F)
                result.append(c);
            else
                result.append(String.format("<0x%02X>", (int) c));
        }

        return result.toString();
    }

    public static String formatBytesLog(byte[] data, int offset, int length, int direction){
        return formatLog(new String(data, offset, length, StandardCharsets.ISO_8859_1), direction);
    }

    // index 0 is this method, 1 the helper asking, 2 the helper's caller
    private static StackTraceElement caller(){
        return new Throwable().getStackTrace()[2];
    }

    public static String getTag(){
        return caller().getClassName();
    }

    public static String getMethod(){
        return caller().getMethodName();
    }

    public static int getLine(){
        return caller().getLineNumber();
    }

    public void logMessage(int level, String tag, String method, int line, String message){
        Log.instance().write(tag + "." + method + "(" + line + ") [" + level + "] " + message);
    }
}
