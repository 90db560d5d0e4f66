/*
 * Runs Link's main in a child JVM to check its native link test on a symbolic link, a plain file
 * and a path that does not exist.
 */
package com.elneto.indexing;

import static org.junit.Assert.assertTrue;

import com.elneto.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LinkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void nativeIsLinkTellsLinksFromFiles() throws Exception {
        File file = tmp.newFile("plain.h");
        File link = new File(tmp.getRoot(), "link.h");
        Files.createSymbolicLink(link.toPath(), file.toPath());
        File missing = new File(tmp.getRoot(), "missing.h");

        // Link.main loads link.dylib from the working directory, which the build puts in target/
        TestSupport.Result result = TestSupport.runMain(new File("target"), "com.elneto.indexing.Link",
            link.getPath(), file.getPath(), missing.getPath());
        // Results go to standard error as 1 for a link and 0 otherwise, and a missing path also
        // gives 0 rather than an error.
        assertTrue(result.err, result.err.contains("Is link (" + link.getPath() + "): 1"));
        assertTrue(result.err, result.err.contains("Is link (" + file.getPath() + "): 0"));
        assertTrue(result.err, result.err.contains("Is link (" + missing.getPath() + "): 0"));
    }
}
