/*
 * Checks PtDB's fixed licence expiry date and that a program guarded by it refuses to run.
 */
package com.elneto.ptdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elneto.TestSupport;

import java.io.File;

import org.junit.Test;

public class PtDBTest {

    @Test
    public void expiryGateStopsTheProgramsBehindIt() throws Exception {
        assertTrue(PtDB.licenseHasExpired("test"));
        assertEquals("2012.05.01 00:00:00", PtDB.getLicenseExpireDate());

        // CompilerOutputParser stops at the expiry check, printing the date on standard error and
        // exiting with status 255.
        TestSupport.Result result = TestSupport.runMain(new File("."), "com.elneto.compiler.CompilerOutputParser", "-c", "x");
        assertTrue(result.err, result.err.contains("license expired on: 2012.05.01 00:00:00"));
        assertEquals(255, result.exitCode);
    }
}
