package common;

public class TextUtil {
    /**
     * Drops fromEnd characters at the end of text and fromStart at its start.
     */
    public static String trimField(String text, int fromEnd, int fromStart){
        return text.substring(fromStart, text.length() - fromEnd);
    }
}
