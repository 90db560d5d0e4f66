/*
 * Prefixes each message with a static application name, set through setAppName, and prints it
 * through PTDBOutput: to standard error when flagged as an error, otherwise to standard output.
 */
package com.elneto.logging;

import com.elneto.ptdb.PTDBOutput;

public class Logger {
    private static String APP_NAME = "APP_NAME_NOT_SET";

    public static void setAppName (String name) {
        APP_NAME = name;
    }

    public static String getAppName () {
        return APP_NAME;
    }

    public static void log (String message) {
        log(message, false); 
    }

    public static void log (String message, boolean error) {
        if (error) {
            PTDBOutput.println(PTDBOutput.Pipe.ERR, APP_NAME + ": " + message);
        } else {
            PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": " + message);
        }
    }
}
