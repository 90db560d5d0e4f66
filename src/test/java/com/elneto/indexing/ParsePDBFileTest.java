/*
 * Feeds ParsePDBFile a small program database and checks the routine and macro lines it reports
 * for one source file.
 */
package com.elneto.indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParsePDBFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Routines and macros point at sources through so#N in their loc lines. mainLoop lives in
     * so#2, and inflate<T> names a type ty#9 that is never defined.
     */
    private static final String PDB = String.join("\n",
        "so#1 /src/zlib.h", "", "so#2 /src/other.c", "", "so#3 /src/empty.h", "",
        "ty#1 int (void)", "",
        "ro#5 deflateEnd", "rloc so#1 10 1", "rsig ty#1", "rkind ext", "",
        "ro#6 mainLoop", "rloc so#2 3 1", "rsig ty#1", "",
        "ro#7 inflate<T>", "rloc so#1 20 1", "rsig ty#9", "rkind ext", "",
        "ma#1 ZLIB_VERSION", "mloc so#1 5 1", "mtext #define ZLIB_VERSION \"1.2\"", "",
        "");

    @Test
    public void listsTheRoutinesAndMacrosOfOneSource() throws Exception {
        File pdb = tmp.newFile("zlib.pdb");
        Files.write(pdb.toPath(), PDB.getBytes("UTF-8"));
        ParsePDBFile parser = new ParsePDBFile();

        // Angle brackets come back as &lt; and &gt;, a missing type as "unknown type", and a
        // macro's text without its #define prefix.
        assertEquals("ext deflateEnd int (void)\n"
            + "ext inflate&lt;T&gt; unknown type\n"
            + "MA ZLIB_VERSION ZLIB_VERSION \"1.2\"", parser.parse(pdb.getPath(), "/src/zlib.h"));
        // A known source with nothing in it gives an empty string, while an unknown source or a
        // missing database file gives null.
        assertEquals("", parser.parse(pdb.getPath(), "/src/empty.h"));
        assertNull(parser.parse(pdb.getPath(), "/src/absent.h"));
        assertNull(parser.parse(new File(tmp.getRoot(), "missing.pdb").getPath(), "/src/zlib.h"));
    }
}
