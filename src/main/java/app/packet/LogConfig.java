/*
 * Holds process-wide logging settings in static fields that the static block fills in and the
 * class lock guards. setEnabled switches the logger obtained in the static block between the
 * stored level and Level.OFF.
 */
package app.packet;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogConfig {
    private static Logger logger;
    private static boolean enabled;
    private static Level level;
    private static String delimiter;
    private static String prefix;
    private static String timeout;

    /**
     * Maps the stored level to a number: SEVERE gives 1 and any other level gives 2. Since level
     * is assigned only in the static block, to INFO, the shown code yields 2.
     */
    public static int getStatus(){
        int result = 0;
        synchronized (LogConfig.class){
            if(level.equals(Level.SEVERE))
                result = 1;
            else if(level.equals(Level.INFO))
                result = 2;
            else
                result = 2;
        }
        return result;
    }

    public static String getTimeout(){
        synchronized (LogConfig.class){
            return timeout;
        }
    }

    public static String getPrefix(){
        return prefix;
    }

    public static String getDelimiter(){
        synchronized (LogConfig.class){
            return delimiter;
        }
    }

    public static boolean isEnabled(){
        synchronized (LogConfig.class){
            return enabled;
        }
    }

    /**
     * Enabling restores the stored level rather than a fixed one, and both branches return true.
     */
    public static boolean setEnabled(boolean _enabled){
        synchronized (LogConfig.class){
            enabled = _enabled;

            if(enabled){
                logger.setLevel(level);
            }
            else{
                logger.setLevel(Level.OFF);
            }
            return true;
        }
    }

    /**
     * An empty text returns false and keeps the old delimiter, while a null text throws
     * NullPointerException.
     */
    public static boolean setDelimiter(String text){
        synchronized (LogConfig.class){
            if(text.length() == 0){
                return false;
            }
            else{
                delimiter = text;
                return true;
            }
        }
    }

    static{
        // These defaults apply once at class load: logging on at INFO, delimiter ".", timeout
        // "30", and the logger set to INFO.
        enabled = true;
        level = Level.INFO;
        delimiter = ".";
        prefix = "";
        timeout = "30";
        logger = Logger.getLogger("");
        logger.setLevel(level);
    }
}
