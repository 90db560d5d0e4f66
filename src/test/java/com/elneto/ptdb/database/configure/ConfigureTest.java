/*
 * Tests Configure's per-vendor defaults and its interactive prompts, which read answers from
 * standard input and write prompts to standard output.
 */
package com.elneto.ptdb.database.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elneto.TestSupport;

import java.io.File;

import org.junit.Test;

public class ConfigureTest {

    private static final String ROOT = File.separator + "opt" + File.separator + "iqb";

    /**
     * An h2 entry with host, prefix and user filled in, which are the values the prompt test
     * expects blank answers to keep.
     */
    private static DBMS h2Entry() {
        DBMS dbms = new DBMS();
        Configure.setDBMSTypeDefaults(dbms, "h2", ROOT);
        dbms.setDatabaseHostname("localhost");
        dbms.setDatabaseTablePrefix("iqb");
        dbms.setDatabaseUsername("temp");
        return dbms;
    }

    @Test
    public void vendorDefaults() {
        DBMS dbms = h2Entry();
        assertEquals("h2", dbms.getDbmsType());
        // For h2 the port field holds the jar name, and the database name is a path under the
        // root.
        assertEquals("h2.jar", dbms.getDatabasePort());
        assertEquals("org.h2.Driver", dbms.getJdbcDriver());
        assertEquals("h2.jar", dbms.getJdbcJar());
        assertEquals(ROOT + File.separator + "etc" + File.separator + "ptdb", dbms.getDatabaseName());

        dbms.setActive(true);
        dbms.setDatabaseName("ptdb");
        // Switching the type replaces the driver, jar and port, and clears the active flag that
        // was set just above.
        Configure.setDBMSTypeDefaults(dbms, "postgresql", ROOT);
        assertEquals("postgresql", dbms.getDbmsType());
        assertEquals("5432", dbms.getDatabasePort());
        assertEquals("org.postgresql.Driver", dbms.getJdbcDriver());
        assertEquals("postgresql.jar", dbms.getJdbcJar());
        assertEquals("ptdb", dbms.getDatabaseName());
        assertFalse(dbms.isActive());
    }

    @Test
    public void requestConfigurationValuesFromStandardInput() throws Exception {
        DBMS dbms = h2Entry();
        // The answers are: an invalid type that is rejected and asked for again, postgresql, a
        // host name, a blank port, a database name, four blank answers and y. Blank answers keep
        // the current values, as shown by port 5432 from the new type's defaults, prefix iqb and
        // user temp, and y makes the entry active.
        String answers = "sybase\npostgresql\ndbhost\n\nptdb\n\n\n\n\ny\n";
        String out = TestSupport.captureOut(answers, () -> Configure.requestConfigurationValues(dbms, ROOT));
        assertTrue(out, out.contains("error: invalid dbms type"));
        assertEquals("postgresql", dbms.getDbmsType());
        assertEquals("org.postgresql.Driver", dbms.getJdbcDriver());
        assertEquals("dbhost", dbms.getDatabaseHostname());
        assertEquals("5432", dbms.getDatabasePort());
        assertEquals("ptdb", dbms.getDatabaseName());
        assertEquals("iqb", dbms.getDatabaseTablePrefix());
        assertEquals("temp", dbms.getDatabaseUsername());
        assertTrue(dbms.isActive());
    }
}
