/*
 * Runs LoadMappings against an H2 database in each test's temporary folder and reads the stored
 * rows back with plain SQL. A fresh set of lm_ tables is built before every test, so no rows carry
 * over between tests. Mappings files are written through DatabaseSupport, and store writes one and
 * loads it in a single step.
 */
package com.elneto.loaders.mappings;

import static com.elneto.DatabaseSupport.mapping;
import static com.elneto.DatabaseSupport.symbol;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.elneto.DatabaseSupport;
import com.elneto.TestSupport;
import com.elneto.ptdb.database.configure.DBMS;
import com.elneto.ptdb.database.jdbc.connectors.Database;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LoadMappings on H2.
 */
public class LoadMappingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DBMS dbms;
    private String conf;

    @Before
    public void makeTables() throws Exception {
        // The lm prefix gives the table names lm_file, lm_symbol and the others that the queries
        // below use.
        dbms = DatabaseSupport.dbms("h2", tmp.getRoot(), "lm");
        conf = DatabaseSupport.writeConf(tmp.getRoot(), dbms);
        DatabaseSupport.createTables(dbms);
    }

    private void store(String... mappings) throws Exception {
        // Every call rewrites mappings.xml, so each store sees only the mappings passed to it.
        String xml = DatabaseSupport.writeMappings(tmp.getRoot(), "mappings.xml", mappings);
        new LoadMappings(conf, xml).storeMappings();
    }

    private List<String> rows(String query) throws Exception {
        Database database = DatabaseSupport.open(dbms);
        ResultSet resultSet = database.executeQuery(query);
        List<String> rVal = new ArrayList<>();
        while (resultSet.next()) {
            // Columns are joined with "|" in select order, so a row of filename, type, own and grp
            // reads like "/x/include/bar.h|3|10|20".
            StringBuilder row = new StringBuilder(resultSet.getString(1));
            for (int i = 2; i <= resultSet.getMetaData().getColumnCount(); i++) {
                row.append("|").append(resultSet.getString(i));
            }
            rVal.add(row.toString());
        }
        database.close();
        return rVal;
    }

    @Test
    public void storesLibrariesAndHeadersWithPlainNames() throws Exception {
        // Types 0 and 3 are stored and type 4 is not. The symbol text is escaped twice: the XML
        // parser turns &amp;lt; into &lt;, and the stored name "vec<int>" shows that LoadMappings
        // decodes it once more.
        store(mapping("/x/lib/libfoo.so.1", 0, 100,
                symbol("foo_init", "int (void)", "FUNC"),
                symbol("vec&amp;lt;int&amp;gt;", "std::vector&amp;lt;int&amp;gt; &amp;amp;", "OBJECT")),
            mapping("/x/include/bar.h", 3, 100),
            mapping("/x/doc/notes.txt", 4, 100));

        assertEquals(List.of("/x/include/bar.h|3|10|20", "/x/lib/libfoo.so.1|0|10|20"),
            rows("select filename, type, own, grp from lm_file order by filename"));
        assertEquals(List.of("foo_init|int (void)|FUNC", "vec<int>|std::vector<int> &|OBJECT"),
            rows("select name, type, kind from lm_symbol order by name"));
    }

    /**
     * Stores a mappings file in a process of its own, as main does past its licence check.
     */
    public static void main(String[] args) {
        // A child JVM is used so that a failed load shows up as the exit status of a whole
        // process.
        new LoadMappings(args[0], args[1]).storeMappings();
    }

    @Test
    public void aFailedLoadEndsWithAnErrorStatus() throws Exception {
        // No tables carry the prefix "absent", so the load fails; the writeConf call below
        // overwrites the configuration with this prefix.
        dbms.setDatabaseTablePrefix("absent");
        String xml = DatabaseSupport.writeMappings(tmp.getRoot(), "mappings.xml",
            mapping("/x/lib/libfoo.so", 0, 100, symbol("foo_init", "int (void)", "FUNC")));
        TestSupport.Result result = TestSupport.runMain(tmp.getRoot(), LoadMappingsTest.class.getName(),
            DatabaseSupport.writeConf(tmp.getRoot(), dbms), xml);
        assertNotEquals(result.err, 0, result.exitCode);
    }

    @Test
    public void onlyANewerDateReplacesTheSymbols() throws Exception {
        store(mapping("/x/lib/libfoo.so", 0, 100, symbol("old_name", "int", "FUNC")));
        // With the same date of 100, the second load leaves the old symbol in place.
        store(mapping("/x/lib/libfoo.so", 0, 100, symbol("new_name", "int", "FUNC")));
        assertEquals(List.of("old_name"), rows("select name from lm_symbol"));

        // Date 200 is newer than the stored 100, so the symbols are replaced and modified_date
        // moves to 200.
        store(mapping("/x/lib/libfoo.so", 0, 200, symbol("new_name", "long", "FUNC")));
        assertEquals(List.of("new_name|long"), rows("select name, type from lm_symbol"));
        assertEquals(List.of("200"), rows("select modified_date from lm_file"));
    }

    @Test
    public void purgeDropsTheRowsOfMissingFiles() throws Exception {
        File present = tmp.newFile("libpresent.so");
        store(mapping(present.getPath(), 0, 100, symbol("kept", "int", "FUNC")),
            mapping(new File(tmp.getRoot(), "libgone.so").getPath(), 0, 100, symbol("gone", "int", "FUNC")));

        Database database = DatabaseSupport.open(dbms);
        // The purge checks whether each stored filename exists on disk. libgone.so was never
        // created, so its file row and its symbol both go.
        LoadMappings.purgeDatabase(database, "lm");
        database.close();

        assertEquals(List.of(present.getPath()), rows("select filename from lm_file"));
        assertEquals(List.of("kept"), rows("select name from lm_symbol"));
    }
}
