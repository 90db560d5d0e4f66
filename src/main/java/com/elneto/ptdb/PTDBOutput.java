/*
 * Routes text to System.err for the ERR pipe and to System.out for any other pipe, with or without
 * a trailing newline. One static verbose flag, on by default, silences both methods for the whole
 * program when turned off.
 */
package com.elneto.ptdb;

public class PTDBOutput {
    private static boolean _verbose = true;
    public static enum Pipe {OUT, ERR};

    public static void setVerbose (boolean verbose) {
        _verbose = verbose;
    }

    public static void println (Pipe pipe, String line) {
        if (_verbose) {
            switch (pipe) {
                case ERR:
                    System.err.println(line);
                    break;
                default:
                    System.out.println(line);
                    break;
            }
        }
    }   

    public static void print (Pipe pipe, String line) {
        if (_verbose) {
            switch (pipe) {
                case ERR:
                    System.err.print(line);
                    break;
                default:
                    System.out.print(line);
                    break;
            }
        }
    }   
}
