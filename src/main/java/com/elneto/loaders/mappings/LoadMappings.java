/*
 * Command-line loader that reads an XML file of file-to-symbol mappings and writes it into two
 * database tables named from a configured prefix, one for files and one for symbols. It can also
 * purge file rows whose paths no longer exist on disk. main parses the options, resolves which
 * config file to use and builds a loader. storeMappings and purgeDatabase each open their own
 * connection through connectToDatabase, which sets the shared database and tablePrefix fields, and
 * they close it again when done. Errors end the process through System.exit rather than being
 * returned to the caller.
 */
package com.elneto.loaders.mappings;

import com.elneto.ptdb.PTDBOutput;
import com.elneto.ptdb.PtDB;
import com.elneto.ptdb.database.configure.DBMS;
import com.elneto.ptdb.database.configure.PtdbConf;
import com.elneto.ptdb.database.jdbc.connectors.Database;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class LoadMappings {
    
    /**
     * This name prefixes the error messages and is passed to the license-expiry check in main.
     */
    private static String APP_NAME = "LoadMappings";
    /**
     * This is the default config file name. main looks for it first in ~/.PtDB and then in
     * <root>/etc.
     */
    private static String CONFIG_FILE = "iqb_conf.xml";
    /**
     * Printed on an option parse error, on -h, and when neither -x nor -p is given.
     */
    private static String USAGE = "PtDB Load Mappings Utility\n" +
        "Usage: LoadMappings [OPTIONS]\n" +
        "where [OPTIONS] are:\n" +
        "-c, --config_filename .. config file name (default: $PTD_ROOT/etc/iqb_conf.xml).\n" +
        "-a, --append_string ......... appends _string to config file name (before .xml).\n" +
        "-r, --iqb_root_dir ........................................ PtDB root directory.\n" +
        "-x,--xmlfile ............................. xml file from which to load mappings.\n" +
        "-v, --verbose .................. provide info, warning and error message output.\n" +
        "-p, --purge ............. purge the database of moved/missing libraries/headers.\n" +
        "-h, --help .......................................... display this help message.\n";
    
    private String configFilename = null;
    private String mappingsFilename = null;
    /**
     * Null until connectToDatabase runs. The static helpers take it as a parameter instead of
     * reading it from the instance.
     */
    private Database database = null;
    /**
     * Table names are built as tablePrefix + "_file" and tablePrefix + "_symbol".
     */
    private String tablePrefix = null;

    /**
     * Only stores the two paths. Nothing is read or opened until storeMappings or purgeDatabase
     * runs.
     */
    public LoadMappings(String configFilename, String mappingsFilename){
        this.configFilename = configFilename;
        this.mappingsFilename = mappingsFilename;
    }
    
    /**
     * Unmarshals the config file with JAXB, picks the active DBMS entry, opens it and records its
     * table prefix. Any failure here ends the process.
     */
    private void connectToDatabase(){
        File configFile = new File(this.configFilename);
        // The file is checked before unmarshalling, so a missing path gives the config error
        // message and exit status -1 instead of a JAXB exception.
        if (!configFile.isFile()){
            PTDBOutput.println(PTDBOutput.Pipe.ERR, APP_NAME + ": " + " error: could not load database configuration file");
            System.exit(-1);
        }
        
        PtdbConf ptdbConf = null;
        try {
            // The context is built from the configure package, so the root element unmarshals to
            // PtdbConf.
            JAXBContext jaxbContext = JAXBContext.newInstance("com.elneto.ptdb.database.configure");                 
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            ptdbConf = (PtdbConf) unmarshaller.unmarshal(configFile);
        } catch (JAXBException ex) {
            Logger.getLogger(LoadMappings.class.getName()).log(Level.SEVERE, null, ex);
            
            PTDBOutput.println(PTDBOutput.Pipe.ERR, APP_NAME + ": " + " error: could not load database configuration file");
            System.exit(-1);
        }
        
        // When several entries are active, the last one wins. For example, with [inactive, active,
        // active], databaseID ends at 2.
        int databaseID = -1, currentDatabaseID = 0;
        List<DBMS> dbmsList = ptdbConf.getDbms();            
        for (DBMS dbms : dbmsList) {
            if (dbms.isActive())
                databaseID = currentDatabaseID;
            ++currentDatabaseID;
        }
        if (databaseID == -1){
            PTDBOutput.println(PTDBOutput.Pipe.ERR, APP_NAME + ": " + " error: could not find an active database");
            System.exit(-1);
        }
        DBMS dbms = dbmsList.get(databaseID);
        this.database = new Database(dbms.getDatabaseName(), dbms);   
        
        // open() reports failure as false. Unlike the other failures, this one prints to OUT and
        // exits with status 1.
        boolean error = !this.database.open();
        if (error) {
            PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": " + "error: could not connect to the database");
            System.exit(1);
        }        
    
        // The prefix is read only after the connection has opened, so the static helpers always
        // get it together with a live database.
        this.tablePrefix = dbms.getDatabaseTablePrefix();
    }
    
    private void disconnectFromDatabase(){
        this.database.close();
    }
    
    /**
     * Connects first, then loads the whole mappings file into memory, then inserts the mappings
     * one at a time in file order.
     */
    public void storeMappings(){
        connectToDatabase();
        
        File mappingsFile = new File(this.mappingsFilename);
        if (!mappingsFile.isFile()){
            PTDBOutput.println(PTDBOutput.Pipe.ERR, APP_NAME + ": " + " error: could not load xml mappings file");
            System.exit(-1);
        }
        List<Mapping> mappingList = null;
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance("com.elneto.loaders.mappings");                 
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            // The context covers the mappings package, so the root <mappings> element becomes a
            // Mappings object whose list holds every <mapping>.
            Mappings mappings = (Mappings) unmarshaller.unmarshal(mappingsFile);
            if (mappings != null) {
                mappingList = mappings.getMapping();
            }            
        } catch (JAXBException ex) {
            Logger.getLogger(LoadMappings.class.getName()).log(Level.SEVERE, null, ex);
            PTDBOutput.println(PTDBOutput.Pipe.ERR, APP_NAME + ": " + " error: could not load xml mappings file");
            disconnectFromDatabase();
            System.exit(-1);
        }               
        
        try {   
            // The first mapping that throws stops the loop. The stack trace is printed, the
            // connection is closed and the process exits with status -1.
            PTDBOutput.println(PTDBOutput.Pipe.OUT, "Adding " + mappingList.size() + " mappings to the database ...");
            for (Iterator<Mapping> it = mappingList.iterator(); it.hasNext();) {
                Mapping currentMapping = it.next();
                LoadMappings.insertMappingInDatabase(this.database, this.tablePrefix, currentMapping);                
            }
        } catch (Exception e) {
            e.printStackTrace();
            disconnectFromDatabase();
            System.exit(-1);
        }
        
        disconnectFromDatabase();          
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String quote(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
    
    /**
     * Adds or refreshes one file row and its symbol rows. A known file is refreshed only when the
     * incoming date is newer. An unknown file gets a new row, and its generated id is used for the
     * symbols. A mapping is taken only when it has at least one symbol or its name ends in .h or
     * .hpp in any case. For example, foo.c with no symbols is skipped, while Foo.HPP with none is
     * still stored.
     */
    public static void insertMappingInDatabase(Database database, String tablePrefix, Mapping currentMapping) throws SQLException{        
        // Only process mappings that have symbols to store or are header files
        if ((currentMapping.getSymbols().getSymbol().size() > 0) || currentMapping.getFile().toLowerCase().endsWith(".h") 
                || currentMapping.getFile().toLowerCase().endsWith(".hpp")) {
            String filename = currentMapping.getFile();
            int type = currentMapping.getType().intValue();
            long modified_date = currentMapping.getDate().longValue();
            int uid = currentMapping.getUid().intValue();
            int gid = currentMapping.getGid().intValue();

            // The filename is bound as a parameter. A scroll-insensitive result set is requested
            // so that first() can be called on it.
            String statement = "select * from " + tablePrefix + "_file where filename=?";
            PreparedStatement selectStatement = database.getConnection().prepareStatement(statement,
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            selectStatement.setString(1, currentMapping.getFile());
            ResultSet resultSet = selectStatement.executeQuery();
            // Column 1 of the file row is read as its id and column 3 as its stored modified date.
            if ( (resultSet!=null) && (resultSet.first()) ) { //File exists
                int id = resultSet.getInt(1);

                PTDBOutput.println(PTDBOutput.Pipe.OUT, "LoadMappings: filename exists: " + currentMapping.getFile() + " exists, id: " + id);

                long dbTimestamp = resultSet.getLong(3);
                // Only a strictly newer date triggers a refresh. For example, a stored 100 and an
                // incoming 150 update the date, delete every symbol of that file and reinsert the
                // current list, while equal dates log "up to date".
                if (dbTimestamp < currentMapping.getDate().longValue()) {
                    statement = "update " + tablePrefix + "_file set modified_date=" + currentMapping.getDate() + " where id=" + id;
                    database.executeUpdate(statement);
                    statement = "delete from " + tablePrefix + "_symbol where file=" + id;
                    database.executeUpdate(statement);
                    
                    Connection connection = database.getConnection();
                    // Positional insert into the symbol table. The file id, the name twice, the
                    // symbol type and the kind are bound, and the fourth column is the literal
                    // '0'.
                    PreparedStatement stmt = connection.prepareStatement("insert into " + tablePrefix + "_symbol values (?, ?, ?, '0', ?, ?)");
                    for(Iterator<Symbol> symbolIterator = currentMapping.getSymbols().getSymbol().iterator(); symbolIterator.hasNext();) {
                        Symbol symbol = symbolIterator.next();
                        // Turns entity text left in the names into plain characters. For example,
                        // "vector&lt;int&gt;" becomes "vector<int>".
                        String symbolName = symbol.name.replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
                        String symbolType = symbol.type.replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
                        stmt.setInt(1, id);
                        stmt.setString(2, symbolName);
                        // The same decoded name fills both the second and third columns.
                        stmt.setString(3, symbolName);
                        stmt.setString(4, symbolType);
                        stmt.setString(5, String.valueOf(symbol.kind));
                        // Rows are queued and sent in one executeBatch per file.
                        stmt.addBatch();
                    }
                    stmt.executeBatch();                                
                    stmt.close();
                } else
                    PTDBOutput.println(PTDBOutput.Pipe.OUT, "LoadMappings: file: " + currentMapping.getFile() + " is up to date");
            } else { //File doesn't exist, add it to the DB and also add all its symbols
                PTDBOutput.println(PTDBOutput.Pipe.OUT, "LoadMappings: new filename: " + currentMapping.getFile());
                // For mysql, derby and h2 the new id comes from the generated keys. Other database
                // types append "returning id" and run the insert as a query. In both cases
                // resultSet then holds the id in column 1.
                if ( (database.getDBMSType().compareTo("mysql") ==0) || (database.getDBMSType().compareTo("derby") ==0) || (database.getDBMSType().compareTo("h2") ==0) ) {
                    Connection connection = database.getConnection();
                    // The numeric fields are concatenated into the SQL and only the filename is
                    // bound. uri is 0, hash and permissions are 'NA', and permission_type is 0.
                    statement = "insert into " + tablePrefix + 
                      "_file (type, uri, filename, modified_date, hash, own, grp, permissions, permission_type)" + 
                      " values (" + type + ", 0, ?, " + modified_date + 
                      ", 'NA', " + uid + ", " + gid + ", 'NA', 0)";

                    PreparedStatement stmt = connection.prepareStatement(statement, Statement.RETURN_GENERATED_KEYS);
                    stmt.setString(1, filename);
                    stmt.executeUpdate();
                    resultSet = stmt.getGeneratedKeys();
                } else {
                    statement = "insert into " + tablePrefix + 
                      "_file (type, uri, filename, modified_date, hash, own, grp, permissions, permission_type)" + 
                      " values (" + type + ", 0, ?, " + modified_date + 
                      ", 'NA', " + uid + ", " + gid + ", 'NA', 0)  returning id";
                    
                    PreparedStatement insertStatement = database.getConnection().prepareStatement(statement);
                    insertStatement.setString(1, filename);
                    resultSet = insertStatement.executeQuery();
                }

                // Reads the single returned id and attaches every symbol of the mapping to it, in
                // the same batched form as the refresh branch.
                if (resultSet.next()) {
                    int id = resultSet.getInt(1);

                    Connection connection = database.getConnection();
                    PreparedStatement stmt = connection.prepareStatement("insert into " + tablePrefix + "_symbol values (?, ?, ?, '0', ?, ?)");
                    for(Iterator<Symbol> symbolIterator = currentMapping.getSymbols().getSymbol().iterator(); symbolIterator.hasNext();) {
                        Symbol symbol = symbolIterator.next();

                        String symbolName = symbol.name.replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
                        String symbolType = symbol.type.replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
                        stmt.setInt(1, id);
                        stmt.setString(2, symbolName);
                        stmt.setString(3, symbolName);
                        stmt.setString(4, symbolType);
                        stmt.setString(5, String.valueOf(symbol.kind));
                        stmt.addBatch();
                    }
                    stmt.executeBatch();
                    stmt.close();
                } else
                    PTDBOutput.println(PTDBOutput.Pipe.OUT, "LoadMappings: error: database failed to return inserted file id");
                // closes the insert statement that gave the id
                resultSet.getStatement().close();
            }
            // Closed after either branch, once the row has been read.
            selectStatement.close();
        }
    }

    /**
     * Instance wrapper that connects, purges with the shared connection and prefix, and then
     * disconnects.
     */
    private void purgeDatabase() throws SQLException{
        connectToDatabase();
        
        purgeDatabase(this.database, this.tablePrefix);
        
        disconnectFromDatabase();
    }
    
    /**
     * Works in two passes. It first collects the ids of file rows whose stored path no longer
     * exists on this machine, then closes the result set before running any delete. For example,
     * rows (1, /a.h) and (2, /gone.h), where only /a.h exists, remove id 2 alone.
     */
    public static void purgeDatabase(Database database, String tablePrefix) throws SQLException{
        String statement = "select id, filename from " + tablePrefix + "_file";
        ResultSet rs = database.executeQuery(statement);

        List<Integer> removeThese = new ArrayList<>();
        
        while (rs.next()){
            int id = rs.getInt(1);
            String fileName = rs.getString(2);
            
            File fileTest = new File(fileName);
            if (!fileTest.exists()){
                PTDBOutput.println(PTDBOutput.Pipe.OUT, "LoadMappings: file: " + fileName + " has been moved/deleted, purging old reference from database.");
                removeThese.add(id);
            }
        }
        rs.close();
        
        for (Integer id : removeThese) {
            // Symbol rows go before their file row, so no symbol is left pointing at a deleted
            // file id.
            statement = "delete from " + tablePrefix + "_symbol where file=" + id;
            database.executeUpdate(statement);    
            
            statement = "delete from " + tablePrefix + "_file where id=" + id;
            database.executeUpdate(statement);
        }
    }

    /**
     * Checks the license, parses the options, resolves the config file, then stores and/or purges
     * according to -x and -p.
     */
    public static void main(String[] args) {
        // The license check runs before any option is read, so even -h fails once the license has
        // expired.
        if (PtDB.licenseHasExpired(APP_NAME)){
            PTDBOutput.println(PTDBOutput.Pipe.ERR, APP_NAME + ": license expired on: " + PtDB.getLicenseExpireDate());
            System.exit(-1);
        }
        
        CmdLineParser parser = new CmdLineParser();
        
        // Cmd line option to print help
        CmdLineParser.Option helpOpt = parser.addBooleanOption('h', "help");
        
        // Cmd line options to specify location and name of config file
        CmdLineParser.Option configFilenameOpt = parser.addStringOption('c', "config_filename");
        CmdLineParser.Option appendStringOpt = parser.addStringOption('a', "append_string");
        
        // Cmd line options for root directory, verbose output and purging
        CmdLineParser.Option ptdbRootDirOpt = parser.addStringOption('r', "iqb_root_dir");
        CmdLineParser.Option verboseOpt = parser.addBooleanOption('v', "verbose");
        CmdLineParser.Option purgeOpt = parser.addBooleanOption('p', "purge");

        // Cmd line option specifying location of xml file to read from
        CmdLineParser.Option xmlfileOpt = parser.addStringOption('x', "xmlfile");
            
            
        try {
            parser.parse(args);
        } catch (CmdLineParser.OptionException e) {
            PTDBOutput.println(PTDBOutput.Pipe.ERR, e.getMessage());
            PTDBOutput.println(PTDBOutput.Pipe.ERR, USAGE);
            System.exit(-1);
        }
        
        
        // The parser returns null for options that were not given, which is why every flag below
        // is tested against null.
        Boolean help = (Boolean) parser.getOptionValue(helpOpt);       
        String configFilename = (String) parser.getOptionValue(configFilenameOpt);
        String appendString = (String) parser.getOptionValue(appendStringOpt);
        String ptdbRootDir = (String) parser.getOptionValue(ptdbRootDirOpt);
        String xmlFile = (String) parser.getOptionValue(xmlfileOpt);
        Boolean verbose = (Boolean) parser.getOptionValue(verboseOpt);
        Boolean purge = (Boolean) parser.getOptionValue(purgeOpt);
        
        // Help prints the usage and exits with status -1, not 0.
        if (help != null && help) {
            PTDBOutput.println(PTDBOutput.Pipe.ERR, USAGE);
            System.exit(-1);
        }
        
        // -r only changes where the second default config location is searched; when -r is absent
        // it falls back to ~/.PtDB.
        String homeDirectory = System.getProperty("user.home");
        String dotPtDBDirectory = homeDirectory + File.separator + ".PtDB";

        // Checking to see if they specified an iqb root directory
        if (ptdbRootDir == null)
            ptdbRootDir = dotPtDBDirectory;
        
        // Get the default config_filename
        if (configFilename == null) {
            // Check if they specified an appendString, such as cc or cxx or mpicc or sio or whatever.
            if (appendString == null) {
                // First to check to see if we can find a config file in the .PtDB directory in their home directory
                configFilename = dotPtDBDirectory + File.separator + CONFIG_FILE;
                // Without -c or -a, the search order is ~/.PtDB/iqb_conf.xml and then
                // <root>/etc/iqb_conf.xml; when neither exists the process exits with status 1.
                File configFile = new File(configFilename);
                if (!configFile.exists()){
                    // If not then look in the etc directory at level of ptdb_root_dir
                    configFilename = ptdbRootDir + File.separator + "etc" + File.separator + CONFIG_FILE;
                }

                // Check again, all options failed, show error.
                configFile = new File(configFilename);
                // Only this default path is checked for existence here. The -a name built just
                // below, ~/.PtDB/iqb_cfg_<a>.xml, is checked later by connectToDatabase.
                if (!configFile.exists()){
                    PTDBOutput.println(PTDBOutput.Pipe.ERR, configFilename+" not found");
                    PTDBOutput.println(PTDBOutput.Pipe.ERR, APP_NAME + ": " + "error: config file does not exist. Please run iqb_configure.");
                    System.exit(1);
                }
            } else 
                configFilename = dotPtDBDirectory + File.separator + "iqb_cfg_" + appendString + ".xml";
        } else {
            // With both -c and -a, the append string is spliced into the given name.
            if (appendString != null) {                
                StringBuilder sb = new StringBuilder(configFilename);
                int lastIndexOfDotXML = sb.lastIndexOf(".xml");
                // The string is inserted before .xml only when .xml is the exact suffix. Otherwise
                // it goes at the end. For example, with -a cc, conf.xml becomes confcc.xml, while
                // conf.xml.bak becomes conf.xml.bakcc.
                if (lastIndexOfDotXML == sb.length()-4)
                    sb.insert(lastIndexOfDotXML, appendString);
                else
                    sb.insert(sb.length(), appendString);
                configFilename = sb.toString();
            }
        }
        
        // An absent -p counts as false, so the unboxing below cannot meet null.
        if (purge == null) purge = false; 
        // At least one of -x or -p is required. Either one alone is enough.
        if ( (xmlFile == null) && !purge) {
            PTDBOutput.println(PTDBOutput.Pipe.ERR,"Please enter a valid mappings XML file.");
            PTDBOutput.println(PTDBOutput.Pipe.ERR, USAGE);
            System.exit(-1);
        }

        // Verbosity is set before any database work, so the messages from the loaders follow -v.
        if (verbose != null && verbose)
            PTDBOutput.setVerbose(true);
        else
            PTDBOutput.setVerbose(false);
        
        try {
            LoadMappings loader = new LoadMappings(configFilename, xmlFile);
            // When both options are given, storing runs before purging, and each opens and closes
            // its own connection.
            if (xmlFile != null)
                loader.storeMappings();
            
            if (purge)
                loader.purgeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }        
  }
}
