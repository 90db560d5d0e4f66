/*
 * Lets tests run code either in a separate JVM or in this process with the standard streams
 * swapped. runMain starts a child java process with the current class path and collects its exit
 * code and both output streams. captureOut points System.in and System.out at memory buffers
 * around a Job and restores them afterwards.
 */
package com.elneto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helpers: runs a main in its own java process, and captures standard output.
 */
public class TestSupport {

    public static class Result {
        public int exitCode;
        public String out;
        public String err;
    }

    /**
     * Starts CLASS with the test's own class path in dir and waits for it.
     */
    public static Result runMain(File dir, String className, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        // Uses the java binary of the running JVM, so the child gets the same runtime and the test
        // class path.
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(className);
        command.addAll(Arrays.asList(args));
        File outFile = File.createTempFile("out", ".txt");
        File errFile = File.createTempFile("err", ".txt");
        // Output goes to temporary files rather than pipes, so a child that prints a lot cannot
        // block on a full pipe while this thread waits.
        Process process = new ProcessBuilder(command).directory(dir)
            .redirectOutput(outFile).redirectError(errFile).start();
        // Closing the child's standard input gives it end of file at once if it ever reads.
        process.getOutputStream().close();
        Result rVal = new Result();
        rVal.exitCode = process.waitFor();
        rVal.out = new String(Files.readAllBytes(outFile.toPath()), StandardCharsets.UTF_8);
        rVal.err = new String(Files.readAllBytes(errFile.toPath()), StandardCharsets.UTF_8);
        outFile.delete();
        errFile.delete();
        return rVal;
    }

    public interface Job {
        void run() throws Exception;
    }

    /**
     * Runs job with input on standard input and returns what it printed on standard output.
     */
    public static String captureOut(String input, Job job) throws Exception {
        PrintStream oldOut = System.out;
        InputStream oldIn = System.in;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush with UTF-8 sends every println to the buffer, and the result is decoded with
        // the same charset.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        try {
            job.run();
        } finally {
            // Restoring in finally means a failing job does not leave later tests writing into
            // this buffer.
            System.setOut(oldOut);
            System.setIn(oldIn);
        }
        return buffer.toString("UTF-8");
    }
}
