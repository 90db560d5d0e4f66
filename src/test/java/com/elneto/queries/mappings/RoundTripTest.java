/*
 * Runs one store-and-query round trip per database type: it builds a DBMS setup inside a temporary
 * folder, writes a conf file, creates tables and expects the schema check to return 0. It then
 * loads two mappings through LoadMappings and compares the printed output of a symbol query and a
 * header-file query. The steps must run in this order, because later steps read the conf file and
 * the tables made by earlier ones.
 */
package com.elneto.queries.mappings;

import static com.elneto.DatabaseSupport.mapping;
import static com.elneto.DatabaseSupport.symbol;
import static org.junit.Assert.assertEquals;

import com.elneto.DatabaseSupport;
import com.elneto.loaders.mappings.LoadMappings;
import com.elneto.ptdb.database.configure.DBMS;
import com.elneto.ptdb.database.jdbc.connectors.Database;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * Schema check, store and query on embedded Derby and on the PostgreSQL and MariaDB servers of this machine.
 */
@RunWith(Parameterized.class)
public class RoundTripTest {

    @Parameterized.Parameters(name = "{0}")
    public static List<String> types() {
        // Each string names the test run through "{0}" and is passed to DatabaseSupport.dbms.
        return Arrays.asList("derby", "postgresql", "mysql");
    }

    /**
     * JUnit sets this field to the current entry of types() before each run.
     */
    @Parameterized.Parameter
    public String type;

    /**
     * A fresh folder per run keeps each database type's files apart.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storeAndQuery() throws Exception {
        // The database name carries the type, for example "rt_derby".
        DBMS dbms = DatabaseSupport.dbms(type, tmp.getRoot(), "rt_" + type);
        String conf = DatabaseSupport.writeConf(tmp.getRoot(), dbms);
        DatabaseSupport.createTables(dbms);
        Database database = DatabaseSupport.open(dbms);
        assertEquals(0, database.checkSchema(DatabaseSupport.SCHEMA_FILE.getPath()));
        // LoadMappings gets only the conf path, not this Database object.
        database.close();
        String xml = DatabaseSupport.writeMappings(tmp.getRoot(), "mappings.xml",
            mapping("/x/lib/libz.so", 0, 100, symbol("deflate", "int (z_streamp)", "FUNC")),
            mapping("/x/include/zlib.h", 3, 100));
        new LoadMappings(conf, xml).storeMappings();

        // Only the library mapping that carries the deflate symbol should print, as one line
        // ending in the platform line separator.
        assertEquals("/x/lib/libz.so deflate" + System.lineSeparator(), DatabaseSupport.captureQuery("",
            () -> QueryMapping.queryMapping(conf, "deflate", false, null, false, -1)));
        // The lookup uses the bare name "zlib.h", and the expected output is the full stored path.
        assertEquals("/x/include/zlib.h" + System.lineSeparator(), DatabaseSupport.captureQuery("",
            () -> QueryMapping.queryHeaderFile(conf, "zlib.h")));
    }
}
