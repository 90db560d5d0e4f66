/*
 * Tests FileInformationParser as a library, on file_info documents built here, and as a program
 * run in its own JVM.
 */
package com.elneto.indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elneto.TestSupport;

import java.io.File;

import org.junit.Test;

public class FileInformationParserTest {

    /**
     * Only is_link and uid vary. The requesting user is given as attributes and the remaining
     * fields as child elements with fixed values.
     */
    private static String document(String isLink, String uid) {
        return "<file_info requesting_process_user_id=\"1000\" requesting_process_username=\"dev\">"
            + "<is_link>" + isLink + "</is_link><uid>" + uid + "</uid><owner>root</owner>"
            + "<gid>50</gid><group>wheel</group></file_info>";
    }

    @Test
    public void parseDocumentReadsEveryField() throws Exception {
        FileInformationParser parser = new FileInformationParser();
        parser.parseDocument(document("true", "7"));
        assertEquals(1000, parser.getRequestingProcessUserID());
        assertEquals("dev", parser.getRequestingProcessUsername());
        assertTrue(parser.getIsSymbolicLink());
        assertEquals(7, parser.getFileUID());
        assertEquals("root", parser.getFileOwner());
        assertEquals(50, parser.getFileGID());
        assertEquals("wheel", parser.getFileGroup());

        parser = new FileInformationParser();
        // A fresh parser is used, so the false reading cannot be left over from the first
        // document.
        parser.parseDocument(document("false", "7"));
        assertFalse(parser.getIsSymbolicLink());
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericUidThrows() throws Exception {
        // The uid text is parsed as a number, and the resulting NumberFormatException reaches the
        // caller unwrapped.
        new FileInformationParser().parseDocument(document("false", "seven"));
    }

    @Test
    public void mainParsesTheSampleAndRejectsBadXml() throws Exception {
        String parser = "com.elneto.indexing.FileInformationParser";
        // With -v alone the program parses its built-in sample and prints the fields, and the
        // expected values come from that sample.
        TestSupport.Result result = TestSupport.runMain(new File("."), parser, "-v");
        assertEquals(0, result.exitCode);
        assertTrue(result.out, result.out.contains("requesting process username: sampleuser"));
        assertTrue(result.out, result.out.contains("file is not a symbolic link"));
        assertTrue(result.out, result.out.contains("file uid: 501"));
        assertTrue(result.out, result.out.contains("file group: staff"));

        // -x passes the XML text itself. An unclosed root element makes parsing fail, which prints
        // the error and the usage text and ends with status 255.
        result = TestSupport.runMain(new File("."), parser, "-v", "-x", "<file_info>");
        assertTrue(result.err, result.err.contains("unable to parse xml string"));
        assertTrue(result.err, result.err.contains("Usage: FileInformationParser"));
        assertEquals(255, result.exitCode);
    }
}
