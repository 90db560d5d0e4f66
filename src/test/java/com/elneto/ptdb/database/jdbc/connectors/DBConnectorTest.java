/*
 * Tests Database against H2 tables made from the shipped schema: schema checks, reopening after
 * close, and errors from commit.
 */
package com.elneto.ptdb.database.jdbc.connectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elneto.DatabaseSupport;
import com.elneto.ptdb.database.configure.DBMS;

import java.sql.SQLException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBConnectorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void checkSchemaFindsEveryColumnOfTheSchemaFile() throws Exception {
        DBMS dbms = DatabaseSupport.dbms("h2", tmp.getRoot(), "cs");
        DatabaseSupport.createTables(dbms);
        Database database = DatabaseSupport.open(dbms);
        // checkSchema returns 0 when every column in the schema file exists, and -1 once one
        // column, kind of cs_symbol, has been dropped.
        assertEquals(0, database.checkSchema(DatabaseSupport.SCHEMA_FILE.getPath()));

        database.executeUpdate("alter table cs_symbol drop column kind");
        assertEquals(-1, database.checkSchema(DatabaseSupport.SCHEMA_FILE.getPath()));
        database.close();
    }

    @Test
    public void openAfterCloseConnectsAgain() throws Exception {
        Database database = DatabaseSupport.open(DatabaseSupport.dbms("h2", tmp.getRoot(), "oc"));
        assertEquals("1", database.getDataItem("select 1"));
        database.close();
        // A closed Database can be opened again and answers queries as before.
        assertTrue(database.open());
        assertEquals("1", database.getDataItem("select 1"));
        database.close();
    }

    @Test(expected = SQLException.class)
    public void aFailedCommitReachesTheCaller() throws Exception {
        Database database = DatabaseSupport.open(DatabaseSupport.dbms("h2", tmp.getRoot(), "fc"));
        database.close();
        // Committing on a closed connection throws SQLException to the caller rather than
        // swallowing it.
        database.commit();
    }
}
