/*
 * Exercises FileListing's recursive walk over a temporary tree: what it includes, how it orders
 * entries, what it prints in debug mode and what it returns for a missing directory.
 */
package com.elneto.indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elneto.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileListingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsTheWholeTreeSorted() throws Exception {
        File root = tmp.getRoot();
        File include = tmp.newFolder("include");
        File sub = tmp.newFolder("include", "sub");
        File lib = tmp.newFolder("lib");
        File skipped = tmp.newFolder("skipped");
        File header = new File(sub, "deep.h");
        File library = new File(lib, "libz.so.1");
        for (File file : Arrays.asList(header, library, new File(lib, "notes.txt"), new File(skipped, "hidden.h"))) {
            file.createNewFile();
        }
        Files.createSymbolicLink(new File(root, "linked").toPath(), include.toPath());

        // The expected list shows the rules: each directory comes before its contents and in name
        // order, the root itself is left out, notes.txt is rejected by the filter, everything
        // under the excluded directory is skipped, and the symbolic link to include is not listed.
        List<File> files = new FileListing().getFileListing(root,
            Collections.singletonList(skipped.getAbsolutePath()), new AcceptedFilesFilter());

        assertEquals(Arrays.asList(include, sub, header, lib, library), files);
    }

    @Test
    public void debugPrintsDirectoryNamesToTheOutputDepth() throws Exception {
        File root = tmp.getRoot();
        tmp.newFolder("level1", "level2");
        // With an output depth of 1, the root's listing line is printed but level1's is not, as
        // the two asserts check.
        FileListing fileListing = new FileListing(1000, 1, true);
        String out = TestSupport.captureOut("", () -> fileListing.getFileListing(root, new ArrayList<String>(), new AcceptedFilesFilter()));
        assertTrue(out, out.contains("FileListing: listing: " + root));
        assertTrue(out, !out.contains("FileListing: listing: " + new File(root, "level1")));
    }

    @Test
    public void missingDirectoryGivesAnEmptyList() throws Exception {
        // A directory that does not exist yields an empty list rather than an exception.
        assertTrue(new FileListing().getFileListing(new File(tmp.getRoot(), "absent"),
            new ArrayList<String>(), new AcceptedFilesFilter()).isEmpty());
    }
}
