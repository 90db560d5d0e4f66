/*
 * Command-line tool that creates, lists, edits and checks an XML file of database connection
 * entries (DBMS objects inside a PtdbConf root), and can load table definitions into a chosen
 * database. main parses the options and resolves the config file path. It then either unmarshals
 * the existing file with JAXB or writes a new file holding one active H2 entry. The -t, -s and -l
 * flags each act once and exit, and they are checked in that order, so -t takes precedence over -s
 * and -s over -l; with none of them, an interactive menu runs until option 5 or end of input.
 * requestConfigurationValues prompts for each field of one entry and calls setDBMSTypeDefaults
 * when the vendor changes. Every change is saved by marshalling the whole PtdbConf back to the
 * same file.
 */
package com.elneto.ptdb.database.configure;

import com.elneto.ptdb.PTDBOutput;
import com.elneto.ptdb.PTDBOutput.Pipe;
import com.elneto.ptdb.PtDB;
import com.elneto.ptdb.database.jdbc.connectors.Database;
import com.elneto.ptdb.database.jdbc.loaders.DatabaseSchema;
import com.elneto.ptdb.database.jdbc.loaders.DatabaseSchemata;
import com.elneto.ptdb.database.jdbc.loaders.Table;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Holds only static members; all state for one run lives in local variables of main, and the
 * PtdbConf that main loads or creates is the single object that menu actions change and write
 * back.
 */
public class Configure
{

    // CONSTANTS
    private static String APP_NAME = "Configure";
    /**
     * Default file name, used only when neither -c nor -a is given; it is placed under the etc
     * directory of the root directory.
     */
    private static String CONFIG_FILE = "iqb_conf.xml";
    /**
     * Printed to the error stream for -h and after a parse error, and both of those cases then
     * exit with -1.
     */
    private static String USAGE =
            "PtDB Configuration Utility\n" +
            "Usage: Configure [OPTIONS]\n" +
            "where [OPTIONS] are:\n" +
            "-c, --config_filename .. config file name (default: ~/.PtDB/iqb_conf.xml).\n" +
            "-a, --append_string .... appends _string to config file name (before .xml).\n" +
            "-r, --iqb_root_dir .................................. PtDB root directory.\n" +
            "-u, --use_defaults .......................... use defaults (still prompts).\n" +
            "-l, --list_databases ............................... lists known databases.\n" +
            "-t, --test_database ............................ tests the active database.\n" +
            "-s, --select_database .. sets database id active (all others are inactive).\n" +
            "-v, --verbose ............. provide info, warning and error message output.\n" +
            "-h, --help ..................................... display this help message.\n";

    /**
     * Overwrites the vendor-specific fields of dbms for a recognised type name: the type, port,
     * JDBC driver class and jar, and, for the embedded types derby and h2, also the database name
     * built as <root>/etc/ptdb. Matching is exact and case-sensitive. A null dbms or type, or any
     * other name, leaves dbms unchanged. Hostname, table prefix, username, password and schema
     * file are never touched here.
     */
    public static void setDBMSTypeDefaults(DBMS dbms, String dbmsType, String ptdbRootDir)
    {
        if(dbms != null && dbmsType != null)
        {
            // compareTo returns 0 only when the two strings are equal, so each branch is an exact,
            // case-sensitive match.
            if(dbmsType.compareTo("postgresql") == 0)
            {
                dbms.setDbmsType(dbmsType);
                dbms.setDatabasePort("5432");
                dbms.setJdbcDriver("org.postgresql.Driver");
                dbms.setJdbcJar("postgresql.jar");
                // Every recognised type also clears the active flag, so choosing a new vendor
                // leaves the entry inactive until the user confirms it at the active prompt.
                dbms.setActive(false);
            }
            else if(dbmsType.compareTo("mysql") == 0)
            {
                dbms.setDbmsType(dbmsType);
                dbms.setDatabasePort("3306");
                dbms.setJdbcDriver("org.gjt.mm.mysql.Driver");
                dbms.setJdbcJar("mysql.jar");
                dbms.setActive(false);
            }
            else if(dbmsType.compareTo("derby") == 0)
            {
                dbms.setDbmsType(dbmsType);
                dbms.setDatabasePort("derby.jar");
                dbms.setJdbcDriver("org.apache.derby.jdbc.EmbeddedDriver");
                dbms.setJdbcJar("derby.jar");
                // Only the embedded types get a path as their database name; for example, root
                // /home/u/.PtDB gives /home/u/.PtDB/etc/ptdb with '/' as the separator. The server
                // types keep whatever name the entry already had.
                dbms.setDatabaseName(ptdbRootDir + File.separator + "etc" + File.separator + "ptdb");
                dbms.setActive(false);
            }
            else if(dbmsType.compareTo("h2") == 0)
            {
                dbms.setDbmsType(dbmsType);
                dbms.setDatabasePort("h2.jar");
                dbms.setJdbcDriver("org.h2.Driver");
                dbms.setJdbcJar("h2.jar");
                dbms.setDatabaseName(ptdbRootDir + File.separator + "etc" + File.separator + "ptdb");
                dbms.setActive(false);
            }
            else if(dbmsType.compareTo("oracle") == 0)
            {
                dbms.setDbmsType(dbmsType);
                dbms.setDatabasePort("1521");
                dbms.setJdbcDriver("oracle.jdbc.OracleDriver");
                dbms.setJdbcJar("ojdbc14.jar");
                dbms.setActive(false);
            }
            else if(dbmsType.compareTo("db2") == 0)
            {
                dbms.setDbmsType(dbmsType);
                dbms.setDatabasePort("446");
                dbms.setJdbcDriver("com.ibm.db2.jcc.DB2Driver");
                dbms.setJdbcJar("");
                dbms.setActive(false);
            }
        }
    }

    /**
     * Walks the user through every field of one entry on standard input, shows the current value
     * in parentheses, and keeps that value when the reply is empty. The entry is changed in place
     * but not saved; callers in main marshal the whole configuration afterwards. If reading fails
     * with IOException, the error is logged and the remaining prompts are skipped, and fields
     * already answered stay as set.
     */
    public static void requestConfigurationValues(DBMS dbms, String ptdbRootDir)
    {
        try 
        {
            // The intro is printed on every call, so it appears again for each menu edit or add.
            PTDBOutput.println(Pipe.OUT, APP_NAME + ": " +"The current or default values for each prompt are shown in parenthesis.\n"
                                                    +"To accept the current/default value, just press Enter/Return\n");
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in)); 
            String inputString = null;
            boolean validDBMSType = false;

            // The current type is read once, before the loop; it is both the default shown in the
            // prompt and the value compared against to decide whether defaults must be applied.
            String dbmsType = dbms.getDbmsType();
            while(!validDBMSType)
            {
                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " +"enter the database vendor (choices: oracle, postgresql, mysql, db2, h2 or derby)");
                // Prompts use System.out.print so the reply is typed on the same line, while
                // messages go through PTDBOutput.
                System.out.print(APP_NAME + ": " + "(" + dbmsType + "):");                
                inputString = reader.readLine();
                
                // Only the six supported names or an empty reply end the loop; anything else
                // prints an error and asks again. Matching is case-sensitive, so 'H2' is rejected.
                if (inputString.compareTo("oracle") == 0 ||
                        inputString.compareTo("postgresql") == 0 ||
                        inputString.compareTo("mysql") == 0 ||
                        inputString.compareTo("derby") == 0 ||
                        inputString.compareTo("h2") == 0 ||
                        inputString.compareTo("db2") == 0 ||
                        inputString.length() == 0)
                {
                    // Defaults are applied only for a real change. With current type h2, replying
                    // 'postgresql' sets port 5432, the PostgreSQL driver and jar, and clears
                    // active; replying 'h2' or pressing Enter keeps every field as it was.
                    if(inputString.length() > 0 &&
                            inputString.compareTo(dbmsType) != 0)
                    {
                        setDBMSTypeDefaults(dbms, inputString, ptdbRootDir);
                    }
                    validDBMSType = true;
                }
                else
                {
                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "error: invalid dbms type");
                }
            }


            PTDBOutput.println(Pipe.OUT, APP_NAME + ": "+"enter the database host (examples: localhost, 127.0.0.1 )");
            System.out.print(APP_NAME + ": " + "(" + dbms.getDatabaseHostname() + "):");
            inputString = reader.readLine();
            // This empty-keeps-current pattern repeats for every remaining text field, so a field
            // can be changed but never cleared to an empty value.
            if(inputString.length() > 0)
            {
                dbms.setDatabaseHostname(inputString);
            }


            // embedded databases (derby, h2) have no port
            if(!(dbms.getDbmsType().equals("derby")) && !(dbms.getDbmsType().equals("h2")))
            {
                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " +"enter the database port (examples: 5432 for postgresql )");
                System.out.print(APP_NAME + ": " + "(" + dbms.getDatabasePort() + "):");
                inputString = reader.readLine();
                if(inputString.length() > 0)
                {
                    dbms.setDatabasePort(inputString);
                }
            }

            // The type tested here is the one after any change above, so switching from postgresql
            // to derby both skips the port prompt and asks for a file path instead of a name.
            if(dbms.getDbmsType().equals("derby") || dbms.getDbmsType().equals("h2"))
            {
                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "enter the path to the database (examples: " + ptdbRootDir + File.separator + "etc" + File.separator + "ptdb )");
            }
            else
            {
                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "enter the database name (examples: ptdb )");
            }
            // The shown default may still be the previous vendor's value, because the server types
            // do not reset the name; for example, h2 switched to mysql still shows the h2 path
            // here.
            System.out.print(APP_NAME + ": " + "(" + dbms.getDatabaseName() + "):");
            inputString = reader.readLine();
            if(inputString.length() > 0)
            {
                dbms.setDatabaseName(inputString);
            }

            PTDBOutput.println(Pipe.OUT, APP_NAME + ": " +"enter the database table prefix (examples: ptdb )");
            System.out.print(APP_NAME + ": " + "(" + dbms.getDatabaseTablePrefix() + "):");
            inputString = reader.readLine();
            if(inputString.length() > 0)
            {
                dbms.setDatabaseTablePrefix(inputString);
            }

            PTDBOutput.println(Pipe.OUT, APP_NAME + ": " +"enter the database username (examples: dbuser )");
            System.out.print(APP_NAME + ": " + "(" + dbms.getDatabaseUsername() + "):");
            inputString = reader.readLine();
            if(inputString.length() > 0)
            {
                dbms.setDatabaseUsername(inputString);
            }

            PTDBOutput.println(Pipe.OUT, APP_NAME + ": " +"enter the database password, which will be stored as plain text (examples: temp )");
            System.out.print(APP_NAME + ": " +"(" + dbms.getDatabasePassword() + "):");
            inputString = reader.readLine();
            if(inputString.length() > 0)
            {
                dbms.setDatabasePassword(inputString);
            }

            // The schema file is read later by menu option 4, which picks from it the schema whose
            // dbms value equals this entry's type.
            PTDBOutput.println(Pipe.OUT, APP_NAME + ": " +"enter the database schema file (examples: " + ptdbRootDir + File.separator + "etc" + File.separator + "dbschema.xml)");
            System.out.print(APP_NAME + ": " + "(" + dbms.getDatabaseSchemaFile() + "):");
            inputString= reader.readLine();
            if(inputString.length() > 0)
            {
                dbms.setDatabaseSchemaFile(inputString);
            }

            // The first active entry in list order is the one -t connects to, as the prompt text
            // says.
            PTDBOutput.println(Pipe.OUT, APP_NAME + ": " +"is this the active database? (the first active database is used)");
            // Read after the vendor prompt, so a type change shows (n) here, because
            // setDBMSTypeDefaults cleared the flag.
            boolean dbmsIsActive = dbms.isActive();
            // Loops until one of three replies: an empty reply keeps the flag, and y or n in any
            // case sets it; other replies reprint the prompt. Setting this entry active does not
            // clear the others, so several entries can be active at once, unlike with -s.
            do
            {
                if(dbmsIsActive)
                {
                    System.out.print(APP_NAME + ": (y):");
                }
                else
                {
                    System.out.print(APP_NAME + ": (n):");                    
                }
                inputString = reader.readLine();
                if(inputString.length() <= 0)
                {
                    break;
                }
                if(inputString.equalsIgnoreCase("y"))
                {
                    dbms.setActive(true);
                    break;
                }
                if(inputString.equalsIgnoreCase("n"))
                {
                    dbms.setActive(false);
                    break;
                }
            } while(true);
        } catch (IOException ex) {
            // Logs the failure with no message of its own; the caller still saves the entry as it
            // stands after the last completed prompt.
            Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        // Check to make sure that the license itself has not expired
        if(PtDB.licenseHasExpired(APP_NAME))
        {
            // The expiry check runs before any argument parsing, so once it reports expiry even -h
            // is refused; the process exits with -1.
            PTDBOutput.println(Pipe.ERR, APP_NAME + ": " + "license expired on: " + PtDB.getLicenseExpireDate());
            System.exit(-1);
        }


        // Some initial declarations
        CmdLineParser.Option configFilenameOpt;
        CmdLineParser.Option appendStringOpt;
        CmdLineParser.Option ptdbRootDirOpt;
        CmdLineParser.Option useDefaultsOpt;
        CmdLineParser.Option listDatabasesOpt;
        CmdLineParser.Option testDatabaseOpt;
        CmdLineParser.Option selectDatabaseOpt;
        CmdLineParser.Option helpOpt;
        // Registers eight options with the jargs parser: three take strings, one takes an integer
        // id and four are flags. Absent options come back as null, which is why every later check
        // tests for null first.
        CmdLineParser parser = new CmdLineParser();
        configFilenameOpt = parser.addStringOption('c', "config_filename");
        appendStringOpt = parser.addStringOption('a', "append_string");
        ptdbRootDirOpt = parser.addStringOption('r', "iqb_root_dir");
        useDefaultsOpt = parser.addBooleanOption('u', "use_defaults");
        listDatabasesOpt = parser.addBooleanOption('l', "list_databases");
        testDatabaseOpt = parser.addBooleanOption('t', "test_database");
        selectDatabaseOpt = parser.addIntegerOption('s', "select_database");
        helpOpt = parser.addBooleanOption('h', "help");

        try
        {
            // Parsing must happen before any getOptionValue call; an unknown option or a
            // non-integer value for -s raises OptionException.
            parser.parse(args);
        }
        catch (CmdLineParser.OptionException e)
        {
            // The parser's message and then the usage text both go to the error stream before the
            // exit with -1.
            PTDBOutput.println(Pipe.ERR, e.getMessage());
            PTDBOutput.println(Pipe.ERR, USAGE);
            System.exit(-1);
        }

        // Retrieve all arguments
        String configFilename = ((String) parser.getOptionValue(configFilenameOpt));
        String appendString = ((String) parser.getOptionValue(appendStringOpt));
        String ptdbRootDir = ((String) parser.getOptionValue(ptdbRootDirOpt));
        Boolean useDefaults = ((Boolean) parser.getOptionValue(useDefaultsOpt));
        Boolean listDatabases = ((Boolean) parser.getOptionValue(listDatabasesOpt));
        Boolean testDatabase = ((Boolean) parser.getOptionValue(testDatabaseOpt));
        // -s carries the 1-based position of the entry to make active; it is checked against the
        // list size later, not here.
        Integer selectDatabase = ((Integer) parser.getOptionValue(selectDatabaseOpt));
        Boolean help = ((Boolean) parser.getOptionValue(helpOpt));

        // The help command never gets out of here
        if (help != null && help.booleanValue())
        {
            // Help is reported on the error stream and ends with -1, the same exit code as an
            // error.
            PTDBOutput.println(Pipe.ERR, USAGE);
            System.exit(-1);
        }

        // Initializations
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in)); 
        String inputString = null;

        // gathers home directory
        String homeDirectory = System.getProperty("user.home");
        // The .PtDB directory under the user's home is both the default root directory and the
        // fixed location for config names built from -a alone.
        String dotPtDBDirectory = homeDirectory + File.separator + ".PtDB";
        if(ptdbRootDir == null) // if root directory is unspecified, default to:
        {
            ptdbRootDir = dotPtDBDirectory;
        }

        // processes files.
        if(configFilename == null)
        {
            if(appendString == null)
            {
                // With no -c and no -a, for home /home/u and no -r, the file is
                // /home/u/.PtDB/etc/iqb_conf.xml; giving -r /opt/p instead yields
                // /opt/p/etc/iqb_conf.xml.
                configFilename = ptdbRootDir + File.separator + "etc" + File.separator + CONFIG_FILE;
            }
            else
            {
                // -a without -c ignores -r and the etc directory; for example, -a test gives
                // /home/u/.PtDB/iqb_cfg_test.xml.
                configFilename = dotPtDBDirectory + File.separator + "iqb_cfg_" + appendString + ".xml";
            }
        }
        else // if configuration file name has been specified, then append string is also valid
        {
            if(appendString != null)
            {
                StringBuilder sb = new StringBuilder(configFilename);
                // lastIndexOf finds the last '.xml', and that index equals the length minus 4 only
                // when the name ends in .xml; in that case the string is inserted before the
                // extension.
                int lastIndexOfDotXML = sb.lastIndexOf(".xml");
                if(lastIndexOfDotXML == (sb.length() - 4))
                {
                    // For example, -c conf.xml -a _b gives conf_b.xml.
                    sb.insert(lastIndexOfDotXML, appendString);
                }
                else
                {
                    // A name without a trailing .xml gets the string at its end, so -c my.cfg -a
                    // _b gives my.cfg_b.
                    sb.insert(sb.length(), appendString);
                }
                configFilename = sb.toString();
            }
        }

        if(useDefaults == null)
        {
            useDefaults = Boolean.FALSE;
        }
        // configFile only serves the existence test and the read; the writes below reopen the file
        // by configFilename.
        File configFile = new File(configFilename);


        JAXBContext jaxbContext;
        PtdbConf ptdbConf = null;
        // Remembered so that -t, -s and -l can warn that the file they act on is the freshly
        // created default.
        boolean configFileFound = configFile.isFile();
        if(configFileFound)
        {            
            Unmarshaller unmarshaller;
            try
            {
                // JAXB resolves the bound classes of this package, such as PtdbConf and DBMS,
                // through its package name.
                jaxbContext = JAXBContext.newInstance("com.elneto.ptdb.database.configure");
                unmarshaller = jaxbContext.createUnmarshaller();
                ptdbConf = (PtdbConf) unmarshaller.unmarshal(configFile);
            }
            catch(JAXBException ex)
            {
                // On failure ptdbConf stays null, and -t, -s, -l and the interactive menu are refused.
                Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        else // if the config file does not exist, the app _always_ creates one.
        {
            // ensures that the configuration file's directory exists
            File configFilePath = configFile.getAbsoluteFile().getParentFile();
            // getAbsoluteFile comes first, so that a bare relative name such as conf.xml still has
            // a parent directory to check.
            if(!configFilePath.exists())
            {
                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "configuration directory does not exist, will be created");
                configFilePath.mkdirs();
            }

            // The created file holds one H2 entry marked active, with the database and schema file
            // under <root>/etc, so -t on a fresh setup has an entry to connect to.
            ObjectFactory objectFactory = new ObjectFactory();
            DBMS dbms = objectFactory.createDBMS();
            dbms.setDbmsType("h2");
            dbms.setDatabaseHostname("localhost");
            dbms.setDatabasePort("h2.jar");
            dbms.setJdbcDriver("org.h2.Driver");
            dbms.setJdbcJar("h2.jar");
            dbms.setDatabaseName(ptdbRootDir + File.separator + "etc" + File.separator + "ptdb");
            dbms.setDatabaseTablePrefix("iqb");
            dbms.setDatabaseUsername("temp");
            dbms.setDatabasePassword("temp");
            dbms.setDatabaseSchemaFile(ptdbRootDir + File.separator + "etc" + File.separator + "dbschema.xml");
            dbms.setActive(true);
            // ptdbConf is set before writing, so even if the write below fails, the run continues
            // with this in-memory default, and later saves target the same path again.
            ptdbConf = objectFactory.createPtdbConf();
            ptdbConf.getDbms().add(dbms);

            // try-with-resources closes the stream after marshalling, and FileNotFoundException
            // must be caught before IOException because it is a subclass of it.
            try(FileOutputStream configStream = new FileOutputStream(configFilename))
            {
                jaxbContext = JAXBContext.newInstance("com.elneto.ptdb.database.configure");
                Marshaller marshaller = jaxbContext.createMarshaller();
                // Formatted output writes indented XML, so the file stays readable and can be
                // edited by hand.
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                marshaller.marshal(ptdbConf, configStream);
            }
            catch(JAXBException ex)
            {
                Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch(FileNotFoundException ex)
            {
                Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch(IOException ex)
            {
                Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
            }
        }


        
        // -t, -s and -l need the entries of a file that could be read
        if(ptdbConf == null && (testDatabase != null || selectDatabase != null || listDatabases != null))
        {
            // Reached only when an existing file failed to unmarshal, since a newly created
            // default always sets ptdbConf.
            PTDBOutput.println(Pipe.ERR, APP_NAME + ": " + "error: could not read configuration file: " + configFilename);
            System.exit(-1);
        }

        //In case the user typed the -t command...
        // this tests the active database from the configuration file
        // returns a 0 if everything is fine
        // otherwise returns -1
        if(testDatabase != null && testDatabase.booleanValue())
        {
            // Starts false, so a declined or empty reply leaves the test undone and the branch
            // ends with -1.
            boolean connectToDatabase = false;
            if(!configFileFound)
            {
                PTDBOutput.println(Pipe.ERR, APP_NAME + ": " + "warning: a default configuration file was created.");
                // Asks once: 'y' in any case confirms, any other non-empty reply prints an abort
                // message, and an empty reply or end of input declines silently. Only an
                // IOException makes the question repeat, after it is logged.
                while(true)
                {
                    System.out.print(APP_NAME + ": " + "do you wish to use this file? [yN:] ");
                    try
                    {
                        inputString = reader.readLine();
                        if(inputString != null && inputString.length() > 0)
                        {
                            if(inputString.equalsIgnoreCase("y"))
                            {
                                connectToDatabase = true;
                                break;
                            }
                            else
                            {
                                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "database check aborted manually");
                            }
                        }
                        break;
                    } catch (IOException ex) {
                        Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            else
            {
                // An existing file needs no confirmation before it is tested.
                connectToDatabase = true;
            }
            if(connectToDatabase)
            {
                // Finds the active database
                int databaseID = -1;
                // currentDatabaseID counts from 0 so it indexes the list directly; with entries
                // inactive, active, active it stops at 1, and the second entry is tested.
                int currentDatabaseID = 0;
                List<DBMS> dbmsList = ptdbConf.getDbms();
                for(DBMS dbms : dbmsList)
                {
                    if(dbms.isActive())
                    {
                        databaseID = currentDatabaseID;
                        break;
                    }
                    currentDatabaseID++;
                }
                // -1 survives the loop only when no entry is active, which includes an empty list.
                if(databaseID == -1)
                {
                    PTDBOutput.println(Pipe.ERR, APP_NAME + ": " + " error: could not find an active database");
                    System.exit(-1);
                }
                DBMS dbms = dbmsList.get(databaseID);



                // Initializes a new database item
                Database database = new Database(dbms.getDatabaseName(), dbms);
                // Exits 0 when open() reports a connection, and -1 otherwise.
                if(database.open())
                {
                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "database connection sucessful");
                    // The connection is closed before exiting, so a successful check leaves
                    // nothing open.
                    database.close();
                    System.exit(0);
                }
                else
                {
                    PTDBOutput.println(Pipe.ERR, APP_NAME + ": " + " error: could not connect to database");
                    System.exit(-1);
                }
            }
            // the default file was declined, so nothing was tested
            System.exit(-1);
        }


        // Makes exactly one entry active: the one whose 1-based position equals the given id. It
        // then saves, prints the updated list and exits 0, or exits -1 if the save fails.
        if(selectDatabase != null) // -s command
        {
            // With a default file just created, the list holds one entry, so only -s 1 passes the
            // range check below.
            if(!configFileFound)
            {
                PTDBOutput.println(Pipe.ERR, APP_NAME + ": " + "warning: a default configuration file was created.");
            }

            // Counts positions from 1 to match the ids shown by the list output.
            int databaseID = 1;
            int desiredActiveDatabaseID = selectDatabase.intValue();
            List<DBMS> dbmsList = ptdbConf.getDbms();
            // Ids outside 1..size, for example 0 or 4 with three entries, are rejected before
            // anything is changed or written.
            if(desiredActiveDatabaseID > 0 && desiredActiveDatabaseID <= dbmsList.size())
            {
                // With three entries and -s 2, the flags become no, yes, no; every entry is
                // rewritten, so exactly one ends up active.
                for(DBMS dbms : dbmsList)
                {
                    if(databaseID == desiredActiveDatabaseID)
                    {
                        dbms.setActive(true);
                    }
                    else
                    {
                        dbms.setActive(false);
                    }
                    databaseID++;
                }
                // The whole configuration is rewritten in place. Unlike the save of a default
                // file, any failure here exits with -1 before the list is printed.
                try(FileOutputStream configStream = new FileOutputStream(configFilename))
                {
                    jaxbContext = JAXBContext.newInstance("com.elneto.ptdb.database.configure");
                    Marshaller marshaller = jaxbContext.createMarshaller();
                    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                    marshaller.marshal(ptdbConf, configStream);
                }
                catch(JAXBException ex)
                {
                    Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                    System.exit(-1);
                }
                catch(FileNotFoundException ex)
                {
                    Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                    System.exit(-1);
                }
                catch(IOException ex)
                {
                    Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                    System.exit(-1);
                }
            }
            else
            {
                PTDBOutput.println(Pipe.ERR, APP_NAME + ": " + "invalid database id");
                System.exit(-1);
            }


            // outputs database list
            databaseID = 1;
            String isActive;
            PTDBOutput.println(Pipe.OUT,"");
            PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "updated database list:");
            // Same format as -l and menu option 1, for example 'Configure database: id: 2, host:
            // localhost, dbname: ptdb, prefix: iqb, type: postgresql, active: yes'.
            for(DBMS dbms : dbmsList)
            {
                isActive = "no";
                if(dbms.isActive())isActive = "yes";
                PTDBOutput.println(Pipe.OUT, APP_NAME + " database: " +
                        "id: " + databaseID + ", " +
                        "host: " + dbms.getDatabaseHostname() + ", " +
                        "dbname: " + dbms.getDatabaseName() + ", " +
                        "prefix: " + dbms.getDatabaseTablePrefix() + ", " +
                        "type: " + dbms.getDbmsType() + ", " +
                        "active: " + isActive);
                databaseID++;
            }
            PTDBOutput.println(Pipe.OUT,"");
            // Exits 0, so -l and the menu are never reached after -s.
            System.exit(0);
        }

        // outputs database list
        if(listDatabases != null && listDatabases.booleanValue())
        {
            // -l only reads and prints; it writes nothing beyond the default file that may have
            // just been created.
            if(!configFileFound)
            {
                PTDBOutput.println(Pipe.ERR, APP_NAME + ": " + "warning: a default configuration file was created.");
            }

            // Ids are 1-based list positions, the same numbers that -s and menu options 2 and 4
            // expect.
            int databaseID = 1;
            List<DBMS> dbmsList = ptdbConf.getDbms();
            PTDBOutput.println(Pipe.OUT,"");
            PTDBOutput.println(Pipe.OUT, APP_NAME + " database list:");
            String isActive;
            for(DBMS dbms : dbmsList)
            {
                isActive = "no";
                if(dbms.isActive())isActive = "yes";
                PTDBOutput.println(Pipe.OUT, APP_NAME + " database: " +
                        "id: " + databaseID + ", " +
                        "host: " + dbms.getDatabaseHostname() + ", " +
                        "dbname: " + dbms.getDatabaseName() + ", " +
                        "prefix: " + dbms.getDatabaseTablePrefix() + ", " +
                        "type: " + dbms.getDbmsType() + ", " +
                        "active: " + isActive);
                databaseID++;
            }
            PTDBOutput.println(Pipe.OUT,"");
            // Ends the run, so the menu runs only when none of -t, -s or -l was given.
            System.exit(0);
        }

        // ptdbConf is null here only when an existing file could not be unmarshalled, and in that
        // case the menu is skipped.
        if(ptdbConf != null)
        {
            // ready for user selection
            int choice;
            PTDBOutput.println(Pipe.OUT,"");
            PTDBOutput.println(Pipe.OUT, APP_NAME + ": Please select from the below options:");

            boolean loop = true;
            // Each pass prints the menu, reads one line and runs one action; every save rewrites
            // the whole file, so a change reaches the file as soon as its action finishes.
            while(loop) // while not finished
            {
                try {
                    PTDBOutput.println(Pipe.OUT,"");
                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": 1) List databases.");
                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": 2) Configure database.");
                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": 3) Add database.");
                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": 4) Upload schema.");
                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": 5) Exit.");
                    PTDBOutput.println(Pipe.OUT,"");
                    System.out.print(APP_NAME + ": choice: ");

                    // Reset on each pass, so an empty or non-numeric reply stays 0 and falls
                    // through to the unknown-option case.
                    choice = 0;
                    inputString = reader.readLine();
                    // end of input leaves the menu as option 5 does
                    if(inputString == null)
                    {
                        inputString = "5";
                    }
                    if(inputString.length() > 0)
                    {
                        try
                        {
                            choice = Integer.parseInt(inputString);
                        }
                        catch(NumberFormatException ex)
                        {
                        }
                    }

                    // Choices 1 to 5 map to the menu lines printed above; any other number, for
                    // example 7, prints 'unknown option' and the menu repeats.
                    switch(choice)
                    {
                        case 1:
                        {   // lists databases
                            int databaseID = 1;
                            List<DBMS> dbmsList = ptdbConf.getDbms();
                            PTDBOutput.println(Pipe.OUT,"");
                            PTDBOutput.println(Pipe.OUT, APP_NAME + " database list:");
                            String isActive;
                            // Same listing as -l, rebuilt on each choice so it reflects edits and
                            // additions made earlier in this session.
                            for(DBMS dbms : dbmsList)
                            {
                                isActive = "no";
                                if(dbms.isActive())isActive = "yes";
                                PTDBOutput.println(Pipe.OUT, APP_NAME + " database: " +
                                        "id: " + databaseID + ", " +
                                        "host: " + dbms.getDatabaseHostname() + ", " +
                                        "dbname: " + dbms.getDatabaseName() + ", " +
                                        "prefix: " + dbms.getDatabaseTablePrefix() + ", " +
                                        "type: " + dbms.getDbmsType() + ", " +
                                        "active: " + isActive);
                                databaseID++;
                            }
                            PTDBOutput.println(Pipe.OUT,"");
                        }
                        break;

                        case 2:
                        {   // configures database
                            System.out.print(APP_NAME + ": " + "Please enter the database id: ");
                            // 0 is never a valid id, so it stands for a missing or unparsable
                            // reply and fails the range check below.
                            int databaseID = 0;
                            inputString = reader.readLine();
                            if(inputString != null && inputString.length() > 0)
                            {
                                try
                                {
                                    databaseID = Integer.parseInt(inputString);
                                }
                                catch(NumberFormatException ex)
                                {
                                }
                            }
                            List<DBMS> dbmsList = ptdbConf.getDbms();
                            if(databaseID > 0 && databaseID <= dbmsList.size())
                            {
                                // Ids are 1-based, so id 2 selects list index 1.
                                DBMS dbms = dbmsList.get(databaseID - 1);
                                // Edits the entry in place; the write that follows saves the whole
                                // list, including entries that were not touched.
                                requestConfigurationValues(dbms, ptdbRootDir);
                                // Save errors are only logged here and the menu continues, so the
                                // in-memory change remains even when the file was not written.
                                try(FileOutputStream configStream = new FileOutputStream(configFilename))
                                {
                                    jaxbContext = JAXBContext.newInstance("com.elneto.ptdb.database.configure");
                                    Marshaller marshaller = jaxbContext.createMarshaller();
                                    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                                    marshaller.marshal(ptdbConf, configStream);
                                }
                                catch(JAXBException ex)
                                {
                                    Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                catch(FileNotFoundException ex)
                                {
                                    Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                catch(IOException ex)
                                {
                                    Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            else
                            {
                                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "invalid database id");
                            }
                        }
                        break;

                        case 3: // adds database
                        {
                            // A new entry starts from the same H2 values as a fresh file but
                            // inactive, so adding one changes which entry is active only if the
                            // user answers y.
                            ObjectFactory objectFactory = new ObjectFactory();
                            DBMS dbms = objectFactory.createDBMS();
                            dbms.setDbmsType("h2");
                            dbms.setDatabaseHostname("localhost");
                            dbms.setDatabasePort("h2.jar");
                            dbms.setJdbcDriver("org.h2.Driver");
                            dbms.setJdbcJar("h2.jar");
                            dbms.setDatabaseName(ptdbRootDir + File.separator + "etc" + File.separator + "ptdb");
                            dbms.setDatabaseTablePrefix("iqb");
                            dbms.setDatabaseUsername("temp");
                            dbms.setDatabasePassword("temp");
                            dbms.setDatabaseSchemaFile(ptdbRootDir + File.separator + "etc" + File.separator + "dbschema.xml");
                            dbms.setActive(false);
                            // Prompts before adding, so the user edits the defaults first; the
                            // entry is then appended last, and its id is the new list size.
                            requestConfigurationValues(dbms, ptdbRootDir);
                            ptdbConf.getDbms().add(dbms);
                            try(FileOutputStream configStream = new FileOutputStream(configFilename))
                            {
                                jaxbContext = JAXBContext.newInstance("com.elneto.ptdb.database.configure");
                                Marshaller marshaller = jaxbContext.createMarshaller();
                                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                                marshaller.marshal(ptdbConf, configStream);
                            }
                            catch(JAXBException ex)
                            {
                                Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            catch(FileNotFoundException ex)
                            {
                                Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            catch(IOException ex)
                            {
                                Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        break;

                        case 4:
                        {   // uploads database schema to the table
                            System.out.print(APP_NAME + ": " + "Please enter the database id: ");
                            int databaseID = 0;
                            inputString = reader.readLine();
                            if(inputString != null && inputString.length() > 0)
                            {
                                try
                                {
                                    databaseID = Integer.parseInt(inputString);
                                }
                                catch(NumberFormatException ex)
                                {
                                }
                            }
                            List<DBMS> dbmsList = ptdbConf.getDbms();
                            if(databaseID > 0 && databaseID <= dbmsList.size())
                            {
                                DBMS dbms = dbmsList.get(databaseID - 1);

                                // creates the table based on schema information
                                try {
                                    jaxbContext = JAXBContext.newInstance("com.elneto.ptdb.database.configure");

                                    // Connects to the chosen entry, which need not be the active
                                    // one.
                                    Database database = new Database(dbms.getDatabaseName(), dbms);
                                    if(database.open())
                                    {
                                        PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "successfully connected to the database");

                                        //first checks to make sure that the schema has not already been loaded
                                        ResultSet resultSet;
                                        String statement = "";
                                        String tablePrefix = dbms.getDatabaseTablePrefix();
                                        try
                                        {
                                            // The <prefix>_version table marks a loaded schema;
                                            // with prefix iqb, the query reads iqb_version.
                                            statement = "select * from " + tablePrefix + "_version";
                                            resultSet = database.executeQuery(statement);
                                            // A non-null result with a first row means a version
                                            // was recorded, so nothing is created. A null result
                                            // or an empty table leads to loading, while an
                                            // SQLException from this query is caught below and
                                            // also skips the load.
                                            if(resultSet != null && resultSet.first())
                                            {
                                                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "up-to-date schema detected in database");
                                            }
                                            else
                                            {
                                                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "database unconfigured, loading schema ...");

                                                // Locates the XML schema information
                                                File schemaFile = new File(dbms.getDatabaseSchemaFile());
                                                DatabaseSchemata databaseSchemata = null;
                                                // The schema file path comes from the entry; if the
                                                // file is missing, an error is printed and nothing
                                                // is created.
                                                if(schemaFile.isFile())
                                                {                                                                                                                                                                        
                                                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "schema file found at: " + dbms.getDatabaseSchemaFile());
                                                    Unmarshaller unmarshaller;
                                                    try
                                                    {
                                                        // The schema file uses the classes of the loaders
                                                        // package, so it needs its own JAXB context.
                                                        jaxbContext = JAXBContext.newInstance("com.elneto.ptdb.database.jdbc.loaders");
                                                        unmarshaller = jaxbContext.createUnmarshaller();
                                                        databaseSchemata = (DatabaseSchemata) unmarshaller.unmarshal(schemaFile);
                                                        List<DatabaseSchema> databaseSchemaList = databaseSchemata.getDatabaseSchema();
                                                        boolean foundDBMSType = false;
                                                        DatabaseSchema databaseSchema = null;
                                                        DatabaseSchema tmpDatabaseSchema;

                                                        Iterator<DatabaseSchema> schemaIterator = databaseSchemaList.iterator();
                                                        // Takes the first schema whose dbms value exactly
                                                        // equals the entry's type, for example 'postgresql';
                                                        // any later schemas for the same type are ignored.
                                                        while(schemaIterator.hasNext())
                                                        {
                                                            tmpDatabaseSchema = schemaIterator.next();
                                                            if(tmpDatabaseSchema.getDbms().equals(dbms.getDbmsType()))
                                                            {
                                                                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "located appropriate dbms schema type: " + dbms.getDbmsType());
                                                                foundDBMSType = true;
                                                                databaseSchema = tmpDatabaseSchema;
                                                                break;
                                                            }
                                                        }
                                                        if(foundDBMSType)
                                                        {
                                                            Table table;
                                                            Iterator<Table> tableIterator = databaseSchema.getTable().iterator();
                                                            // Each table becomes one statement text holding the
                                                            // CREATE TABLE and its index statements, and that
                                                            // text is sent in a single executeUpdate call.
                                                            while(tableIterator.hasNext())
                                                            {
                                                                table = tableIterator.next();
                                                                StringBuilder statementBuilder = new StringBuilder();
                                                                String tableName = table.getName();

                                                                PTDBOutput.println(Pipe.OUT, "");
                                                                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "########################\n");
                                                                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "processing table: " + tableName);
                                                                // Table names get the entry's prefix and an
                                                                // underscore, so prefix iqb and table users give
                                                                // iqb_users.
                                                                statementBuilder.append("CREATE TABLE " + tablePrefix + "_" + tableName + " (\n");


                                                                String column;
                                                                Iterator<String> columnIterator = table.getColumn().iterator();
                                                                while(columnIterator.hasNext())
                                                                {
                                                                    column = columnIterator.next();
                                                                    // Each column definition is copied exactly as
                                                                    // written in the schema file, followed by a comma
                                                                    // and a newline.
                                                                    statementBuilder.append(column).append(",\n");
                                                                }
                                                                String foreignKey;
                                                                Iterator<String> foreignKeyIterator = table.getForeignKey().iterator();
                                                                while(foreignKeyIterator.hasNext())
                                                                {
                                                                    foreignKey = foreignKeyIterator.next();
                                                                    // Foreign keys may name other tables through the
                                                                    // TABLE_PREFIX placeholder, which is replaced with
                                                                    // the entry's prefix; for example,
                                                                    // TABLE_PREFIX_users becomes iqb_users.
                                                                    statementBuilder.append(foreignKey.replaceAll("TABLE_PREFIX", tablePrefix)).append(",\n");
                                                                }
                                                                // drops the trailing comma
                                                                statementBuilder.deleteCharAt(statementBuilder.length() - 2);
                                                                // Derby gets the closing parenthesis without a
                                                                // semicolon, and every other type gets ');'.
                                                                if(dbms.getDbmsType().equals("derby"))
                                                                {
                                                                    statementBuilder.append(")\n");
                                                                }
                                                                else
                                                                {
                                                                    statementBuilder.append(");\n");
                                                                }


                                                                String index;
                                                                Iterator<String> indexIterator = table.getIndex().iterator();
                                                                while(indexIterator.hasNext())
                                                                {
                                                                    index = indexIterator.next();
                                                                    // Index statements also have TABLE_PREFIX replaced,
                                                                    // and each one ends with ';' and a newline.
                                                                    statementBuilder.append(index.replaceAll("TABLE_PREFIX", tablePrefix)).append(";\n");
                                                                }
                                                                statement = statementBuilder.toString();
                                                                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + " creating table: \n" + statement);
                                                                // A negative result is treated as failure, but the
                                                                // loop still goes on to the next table, which is why
                                                                // the message warns of a partial schema.
                                                                int result = database.executeUpdate(statement);
                                                                if(result < 0)
                                                                {
                                                                    PTDBOutput.println(Pipe.OUT, "");
                                                                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + " error: could not create table");
                                                                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + " error: It is likely that your database schema is incorrect,");
                                                                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + " error: please check schema and also check consistency of the database");
                                                                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + " error: since a partial schema might now be present.");
                                                                }
                                                                else
                                                                {
                                                                    PTDBOutput.println(Pipe.OUT, "");
                                                                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + " table created successfully");
                                                                }
                                                            }
                                                            PTDBOutput.println(Pipe.OUT, "");
                                                            PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "########################\n");
                                                            // The version row is inserted after all tables,
                                                            // whether or not each one was created, and records
                                                            // the schema's version together with a timestamp
                                                            // literal.
                                                            statement = "insert into " + tablePrefix + "_version values ('" + databaseSchema.getVersion() + "', '2010-11-16 06:00:00')";
                                                            database.executeUpdate(statement);

                                                        }
                                                        else
                                                        {
                                                            PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "error: could not locate appropriate dbms schema type");
                                                        }
                                                    } catch (JAXBException ex) {
                                                        Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                                                    }
                                                }
                                                else
                                                {
                                                    PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "error: schema file not found");
                                                }
                                            }
                                        }
                                        catch (SQLException ex)
                                        {
                                            Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                        // Reached both after the query work and after a caught
                                        // SQLException, so the connection is closed in both cases.
                                        database.close();
                                    }
                                    else
                                    {
                                        PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "error: could not connect to the database");
                                    }
                                } catch (JAXBException ex) {
                                    Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            else
                            {
                                PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "invlaid database id");
                            }
                        }
                        break;

                        case 5: // exit the configureation application
                        {
                            // Ends the loop after this pass; main then returns without calling
                            // System.exit.
                            loop = false;
                        }
                        break;

                        default:
                            PTDBOutput.println(Pipe.OUT, APP_NAME + ": " + "unknown option");
                            break;
                    }
                } catch (IOException ex) {
                    // A read failure is logged, and the menu is shown again on the next pass.
                    Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, null, ex);
                }


            }
        }
        else
        {
            // Logged at SEVERE, after which main returns normally instead of calling
            // System.exit(-1) as the other error paths do.
            Logger.getLogger(Configure.class.getName()).log(Level.SEVERE, "unable to instanciate a PtdbConf instance");
        }
    }
}
