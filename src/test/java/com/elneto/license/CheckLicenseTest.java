/*
 * Runs QueryMapping in a child JVM with and without a licence file to check what the licence stage
 * prints and the status it exits with.
 */
package com.elneto.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elneto.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * QueryMapping stops at CheckLicense.check(root), whose licence component refuses every licence.
 */
public class CheckLicenseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TestSupport.Result queryMapping(File root) throws Exception {
        // These tests never write the configuration path. Writing etc/license.dat under the -r
        // root is what changes the outcome between the two tests.
        return TestSupport.runMain(root, "com.elneto.queries.mappings.QueryMapping", "-v",
            "-c", new File(root, "iqb_conf.xml").getPath(), "-s", "foo", "-r", root.getPath());
    }

    @Test
    public void missingLicenseFileStops() throws Exception {
        TestSupport.Result result = queryMapping(tmp.getRoot());
        // With no etc/license.dat the program reports that it cannot read the file and exits with
        // 1.
        assertTrue(result.err, result.err.contains("cannot read license file"));
        assertEquals(1, result.exitCode);
    }

    @Test
    public void licenseFileIsReadAndRefused() throws Exception {
        File etc = tmp.newFolder("etc");
        Files.write(new File(etc, "license.dat").toPath(),
            "product=PtDB\nlicensee=Someone\nexpires=2030-01-01\n".getBytes("UTF-8"));
        TestSupport.Result result = queryMapping(tmp.getRoot());
        // The licence fields are echoed with aligned labels before the refusal, and the exit
        // status is 1, the same as when the file is missing.
        assertTrue(result.err, result.err.contains("Product:     PtDB"));
        assertTrue(result.err, result.err.contains("Licensed to: Someone"));
        assertTrue(result.err, result.err.contains("Expires:     2030-01-01"));
        assertTrue(result.err, result.err.contains("Invalid license file"));
        assertEquals(1, result.exitCode);
    }
}
