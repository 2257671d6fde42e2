package util;

import java.util.logging.Logger;

/**
 * The protocol library's log. It writes through java.util.logging, so the root logger's level,
 * which LogConfig sets, decides what is written.
 */
public class Log {
    private static final LogWriter writer = new LogWriter();

    public static LogWriter instance(){
        return writer;
    }

    public static class LogWriter {
        private final Logger logger = Logger.getLogger("app.packet");

        public void write(String message){
            logger.info(message);
        }
    }
}
