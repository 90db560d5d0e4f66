/*
 * Checks that Logger.log writes the message to standard output, prefixed by the app name and a
 * colon.
 */
package com.elneto.logging;

import static org.junit.Assert.assertEquals;

import com.elneto.TestSupport;

import org.junit.Test;

public class LoggerTest {

    @Test
    public void logPrefixesTheAppName() throws Exception {
        // The app name is static, so it is set before logging.
        Logger.setAppName("Tool");
        String out = TestSupport.captureOut("", () -> Logger.log("hello"));
        assertEquals("Tool: hello" + System.lineSeparator(), out);
    }
}
