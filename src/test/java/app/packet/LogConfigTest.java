/*
 * Tests LogConfig's switches: turning logging off drops library log lines, and the field delimiter
 * refuses an empty value and keeps the default dot.
 */
package app.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import util.Log;

public class LogConfigTest {
    @Test
    public void disablingSilencesTheLibraryLog() {
        List<String> messages = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler goes on the root logger because Log writes to the app.packet logger, whose
        // records reach root handlers through parent propagation.
        Logger.getLogger("").addHandler(handler);
        try {
            LogConfig.setEnabled(false);
            Log.instance().write("hidden");
            assertFalse(LogConfig.isEnabled());

            LogConfig.setEnabled(true);
            Log.instance().write("shown");
            // Only the line written while logging was enabled was captured.
            assertEquals(List.of("shown"), messages);
        } finally {
            Logger.getLogger("").removeHandler(handler);
        }
    }

    @Test
    public void anEmptyDelimiterIsRefused() {
        assertFalse(LogConfig.setDelimiter(""));
        assertEquals(".", LogConfig.getDelimiter());

        assertTrue(LogConfig.setDelimiter("|"));
        assertEquals("|", LogConfig.getDelimiter());
        // LogConfig's delimiter is static, so the default is put back for later tests.
        LogConfig.setDelimiter(".");
    }
}
