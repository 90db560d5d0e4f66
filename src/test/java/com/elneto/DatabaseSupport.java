/*
 * Builds the configuration, schema and input files that the database tests share, so each test can
 * set up its own tables and feed LoadMappings or QueryMapping. A test normally calls dbms for an
 * entry, writeConf to save it, createTables to lay down the schema, and then writeMappings with
 * strings built by mapping and symbol. The schema file path is the one piece of shared state: dbms
 * records it in the entry, and createTables reads the same file.
 */
package com.elneto;

import com.elneto.ptdb.PTDBOutput;
import com.elneto.ptdb.database.configure.Configure;
import com.elneto.ptdb.database.configure.DBMS;
import com.elneto.ptdb.database.configure.PtdbConf;
import com.elneto.ptdb.database.jdbc.connectors.Database;
import com.elneto.ptdb.database.jdbc.loaders.DatabaseSchema;
import com.elneto.ptdb.database.jdbc.loaders.DatabaseSchemata;
import com.elneto.ptdb.database.jdbc.loaders.Table;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * Test helpers for the database jobs: configuration entries and files as Configure writes them,
 * tables made from the shipped etc/dbschema.xml as Configure's option 4 makes them, and mappings
 * XML files.
 */
public class DatabaseSupport {

    /**
     * Resolved against the working directory once, when the class loads, so the tests expect to
     * run from the directory that holds etc/.
     */
    public static final File SCHEMA_FILE = new File("etc", "dbschema.xml").getAbsoluteFile();

    /**
     * An active entry with the vendor's defaults; the servers are the ones on this machine.
     */
    public static DBMS dbms(String type, File root, String prefix) {
        DBMS dbms = new DBMS();
        // Fills in the vendor's driver, jar, port and default database name first, and the setters
        // below override only what the local servers need. For h2 the default name is a path under
        // root, so each test's database lives in its own temporary folder.
        Configure.setDBMSTypeDefaults(dbms, type, root.getPath());
        dbms.setDatabaseHostname("127.0.0.1");
        dbms.setDatabaseTablePrefix(prefix);
        // Every type other than mysql gets the postgres user.
        dbms.setDatabaseUsername(type.equals("mysql") ? "root" : "postgres");
        dbms.setDatabasePassword("");
        // Other types, h2 among them, keep the name that setDBMSTypeDefaults chose.
        if (type.equals("mysql") || type.equals("postgresql")) {
            dbms.setDatabaseName("test");
        }
        dbms.setDatabaseSchemaFile(SCHEMA_FILE.getPath());
        dbms.setActive(true);
        return dbms;
    }

    /**
     * Writes a configuration file holding dbms and returns its path.
     */
    public static String writeConf(File root, DBMS dbms) throws Exception {
        PtdbConf ptdbConf = new PtdbConf();
        ptdbConf.getDbms().add(dbms);
        File conf = new File(root, "iqb_conf.xml");
        Marshaller marshaller = JAXBContext.newInstance("com.elneto.ptdb.database.configure").createMarshaller();
        marshaller.marshal(ptdbConf, conf);
        return conf.getPath();
    }

    /**
     * Drops the entry's tables if there are any, then makes them anew as option 4 does.
     */
    public static void createTables(DBMS dbms) throws Exception {
        // Unmarshals the whole schema file and keeps the last entry whose dbms field equals the
        // entry's type.
        DatabaseSchemata schemata = (DatabaseSchemata) JAXBContext.newInstance("com.elneto.ptdb.database.jdbc.loaders")
            .createUnmarshaller().unmarshal(SCHEMA_FILE);
        DatabaseSchema schema = null;
        for (DatabaseSchema candidate : schemata.getDatabaseSchema()) {
            if (candidate.getDbms().equals(dbms.getDbmsType())) {
                schema = candidate;
            }
        }
        String prefix = dbms.getDatabaseTablePrefix();
        Database database = open(dbms);
        // Tables are dropped in reverse schema order, so tables listed later, whose foreign keys
        // can name earlier ones, are dropped before the tables they refer to.
        List<Table> tables = new ArrayList<>(schema.getTable());
        Collections.reverse(tables);
        // On a fresh database these drops fail because the tables do not exist yet. Their results
        // are ignored, and verbose output is off only while they run.
        PTDBOutput.setVerbose(false);
        for (Table table : tables) {
            database.executeUpdate("drop table " + prefix + "_" + table.getName());
        }
        PTDBOutput.setVerbose(true);
        for (Table table : schema.getTable()) {
            StringBuilder statement = new StringBuilder("CREATE TABLE " + prefix + "_" + table.getName() + " (\n");
            for (String column : table.getColumn()) {
                statement.append(column).append(",\n");
            }
            for (String foreignKey : table.getForeignKey()) {
                // Foreign key clauses name other tables through the TABLE_PREFIX placeholder,
                // which is replaced with this entry's prefix.
                statement.append(foreignKey.replaceAll("TABLE_PREFIX", prefix)).append(",\n");
            }
            // Every clause ends in ",\n", so the character at length - 2 is the last comma; for
            // "id int,\n" this leaves "id int\n" before the closing parenthesis.
            statement.deleteCharAt(statement.length() - 2);
            // Only derby gets the statement without a trailing semicolon.
            statement.append(dbms.getDbmsType().equals("derby") ? ")\n" : ");\n");
            // A negative count is how executeUpdate reports failure here, and a missing table
            // would break every later step, so the helper stops at once.
            if (database.executeUpdate(statement.toString()) < 0) {
                throw new IllegalStateException("could not create table " + table.getName());
            }
        }
        // Records the schema file's version and a fixed timestamp in the prefix_version table.
        database.executeUpdate("insert into " + prefix + "_version values ('" + schema.getVersion() + "', '2010-11-16 06:00:00')");
        database.close();
    }

    /**
     * Throws instead of handing back an unopened connector, so callers can query straight away.
     */
    public static Database open(DBMS dbms) {
        Database database = new Database(dbms.getDatabaseName(), dbms);
        if (!database.open()) {
            throw new IllegalStateException("could not connect to " + dbms.getDbmsType());
        }
        return database;
    }

    /**
     * Output of a query job without the connector's "connected" line.
     */
    public static String captureQuery(String input, TestSupport.Job job) throws Exception {
        // The connector's line is removed together with its line separator, which leaves only the
        // job's own output to compare.
        return TestSupport.captureOut(input, job).replace(
            "com.elneto.ptdb.database.jdbc.connectors.DBConnector: connected to database" + System.lineSeparator(), "");
    }

    /**
     * Values are inserted unescaped, so callers must pass text that is already valid XML, entities
     * included.
     */
    public static String symbol(String name, String type, String kind) {
        return "<symbol><name>" + name + "</name><type>" + type + "</type><kind>" + kind + "</kind></symbol>";
    }

    /**
     * Every mapping carries the same owner data: uid 10, gid 20, owner root, group wheel and
     * requesting user 1000, so tests that read own and grp back expect 10 and 20.
     */
    public static String mapping(String file, int type, long date, String... symbols) {
        return "<mapping><file>" + file + "</file><type>" + type + "</type><date>" + date + "</date>"
            + "<requesting_process_user_id>1000</requesting_process_user_id>"
            + "<requesting_process_username>dev</requesting_process_username>"
            + "<uid>10</uid><owner>root</owner><gid>20</gid><group>wheel</group>"
            + "<symbols>" + String.join("", symbols) + "</symbols></mapping>";
    }

    /**
     * Writes a mappings XML file holding the given mapping elements.
     */
    public static String writeMappings(File dir, String name, String... mappings) throws Exception {
        File file = new File(dir, name);
        // The root element is in the mappings namespace, and each call overwrites any earlier file
        // of the same name.
        String xml = "<mappings xmlns=\"http://www.elneto.com/loaders/mappings\">" + String.join("", mappings) + "</mappings>";
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        return file.getPath();
    }
}
