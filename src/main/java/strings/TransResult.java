/*
 * String joining helpers: append adds a tail, wrap puts text between head and tail.
 */
package strings;

public class TransResult {
    public static String append(String text, String tail){
        return text + tail;
    }

    public static String wrap(String head, String text, String tail){
        return head + text + tail;
    }
}
