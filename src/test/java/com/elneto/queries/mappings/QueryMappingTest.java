/*
 * Loads a small set of mappings with LoadMappings and checks QueryMapping's output for exact and
 * wildcard searches, type filters, verbose lines, paging and header look-ups. Each test starts
 * from its own freshly built qm_ tables holding the same rows.
 */
package com.elneto.queries.mappings;

import static com.elneto.DatabaseSupport.mapping;
import static com.elneto.DatabaseSupport.symbol;
import static org.junit.Assert.assertEquals;

import com.elneto.DatabaseSupport;
import com.elneto.loaders.mappings.LoadMappings;
import com.elneto.ptdb.database.configure.DBMS;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * QueryMapping on H2, over mappings that LoadMappings stored.
 */
public class QueryMappingTest {

    private static final String NL = System.lineSeparator();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String conf;

    @Before
    public void storeMappings() throws Exception {
        DBMS dbms = DatabaseSupport.dbms("h2", tmp.getRoot(), "qm");
        conf = DatabaseSupport.writeConf(tmp.getRoot(), dbms);
        DatabaseSupport.createTables(dbms);
        // deflate is in a library (type 0), an object (type 1) and a header (type 3), and
        // deflateEnd is only in the library.
        String xml = DatabaseSupport.writeMappings(tmp.getRoot(), "mappings.xml",
            mapping("/x/lib/libz.so", 0, 100, symbol("deflate", "int (z_streamp)", "FUNC"),
                symbol("deflateEnd", "int (z_streamp)", "FUNC")),
            mapping("/x/lib/zlib.o", 1, 100, symbol("deflate", "int (z_streamp)", "FUNC")),
            mapping("/x/include/zlib.h", 3, 100, symbol("deflate", "int (z_streamp)", "FUNC")));
        new LoadMappings(conf, xml).storeMappings();
    }

    private String query(String symbol, boolean match, String filter, boolean verbose, int number, String input) throws Exception {
        // Symbol text passes through replaceSpecialCharacters first, and the connector's connected
        // line is stripped from the captured output.
        return DatabaseSupport.captureQuery(input, () -> QueryMapping.queryMapping(conf,
            QueryMapping.replaceSpecialCharacters(symbol), match, filter, verbose, number));
    }

    @Test
    public void exactWildcardAndFilteredMatches() throws Exception {
        // Header lines add the symbol's type after a colon and come first, followed by the object
        // and then the library.
        assertEquals("/x/include/zlib.h deflate: int (z_streamp)" + NL + "/x/lib/zlib.o deflate" + NL + "/x/lib/libz.so deflate" + NL,
            query("deflate", false, null, false, -1, ""));
        // With match true, deflateEnd is found as well, and filter l keeps only library rows;
        // filter ho keeps the header and the object.
        assertEquals("/x/lib/libz.so deflate" + NL + "/x/lib/libz.so deflateEnd" + NL,
            query("deflate", true, "l", false, -1, ""));
        assertEquals("/x/include/zlib.h deflate: int (z_streamp)" + NL + "/x/lib/zlib.o deflate" + NL,
            query("deflate", false, "ho", false, -1, ""));
        // Without match, a prefix of the name finds nothing.
        assertEquals("", query("deflat", false, null, false, -1, ""));
    }

    @Test
    public void verboseLine() throws Exception {
        // The verbose line includes the uid 10 and gid 20 that every test mapping carries, and the
        // file type 1.
        assertEquals("0 10 20 NA 0 file:// /x/lib/zlib.o 1 deflate: int (z_streamp)" + NL,
            query("deflate", false, "o", true, -1, ""));
    }

    @Test
    public void pagingAsksBeforeEachPage() throws Exception {
        String prompt = "QueryMapping: display next 1 mathes? [Yn:] ";
        // With number 1 a prompt follows each match. y shows the next match and n stops, so the
        // library row is never printed.
        assertEquals("/x/include/zlib.h deflate: int (z_streamp)" + NL + prompt + "/x/lib/zlib.o deflate" + NL + prompt,
            query("deflate", false, null, false, 1, "y\nn\n"));
    }

    @Test
    public void headerFileNames() throws Exception {
        // A bare header name finds the full path of the stored header.
        assertEquals("/x/include/zlib.h" + NL,
            DatabaseSupport.captureQuery("", () -> QueryMapping.queryHeaderFile(conf, "zlib.h")));
    }

    @Test
    public void replaceSpecialCharactersRules() {
        // Worked examples: "." becomes "_" and "_" gets a "#" in front; "#" becomes "%" and "%"
        // becomes "#%"; a backslash before "." keeps the dot, and a trailing backslash stays.
        assertEquals("my#_func_x", QueryMapping.replaceSpecialCharacters("my_func.x"));
        assertEquals("foo%bar#%", QueryMapping.replaceSpecialCharacters("foo#bar%"));
        assertEquals("a.b\\", QueryMapping.replaceSpecialCharacters("a\\.b\\"));
    }
}
