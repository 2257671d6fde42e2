/*
 * Appends an integer to text, so format("n=", 7) gives "n=7".
 */
package common;

public class Messages {
    public static String format(String text, int value){
        return text + value;
    }
}
