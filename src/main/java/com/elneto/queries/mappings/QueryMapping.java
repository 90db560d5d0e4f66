/*
 * Looks up symbols or header files in a database of indexed files and prints which files hold
 * them. main parses the options, picks a configuration XML file, and can parse a compiler error
 * message through processCompilerError, which fills the shared static header, symbol and errorType
 * fields. It then calls queryMapping for a symbol or queryHeaderFile for a header. Both query
 * methods read the configuration with JAXB, open the last DBMS entry marked active, and run LIKE
 * queries against tables named by its prefix. In interactive mode, results are numbered and the
 * chosen one is appended to text files in the working directory that collect include options and
 * header lines.
 */
package com.elneto.queries.mappings;

import com.elneto.license.CheckLicense;
import com.elneto.ptdb.PTDBOutput;
import com.elneto.ptdb.database.configure.DBMS;
import com.elneto.ptdb.database.configure.PtdbConf;
import com.elneto.ptdb.database.jdbc.connectors.Database;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * The QueryMapping facilitates the querying if the PtDB repository.
 * 
 */
public class QueryMapping
{
  /**
   * Prefix for the tool's own warnings, errors and paging prompt.
   */
  private static String   APP_NAME                  = "QueryMapping";
  /**
   * Default configuration file name, looked up first in the user's .PtDB directory and then under
   * the root directory's etc folder.
   */
  private static String   CONFIG_FILE               = "iqb_conf.xml";
  
    /**
     * Relative path, so it lands in the current working directory; it is opened in append mode, so
     * earlier choices are kept and new ones are added after a trailing space.
     */
    private static String PARAMETERS_FILE             = ".iqb-includes.txt";
    /**
     * Receives an #include line only when the chosen match came from an error classified with
     * errorType 1.
     */
    private static String HEADERS_FILE                = ".iqb-headers.txt";
    /**
     * File type codes compared with the type column of the file table, held in MappingMatch.mType;
     * the filter letters pick l for LIBRARY, o for OBJECT, e for UNKNOWN_WITH_SYMBOLS and h for
     * HEADER.
     */
    private static int    UNKNOWN                     = -1;
    private static int    LIBRARY                     = 0;
    private static int    OBJECT                      = 1;
    private static int    UNKNOWN_WITH_SYMBOLS        = 2;
    private static int    HEADER                      = 3;
    private static int    UNKNOWN_WITHOUT_SYMBOLS     = 4;
    /**
     * Printed to the error pipe on a parse error, on --help, and when neither a symbol nor a
     * header is available.
     */
    private static String USAGE                       = 
        "PtDB Query Mapping Utility\n" +
        "Usage: QueryMapping [OPTIONS]\n" +
        "where [OPTIONS] are:\n" +
        "-c, --config_filename .. config file name (default: $" +
        "IQB_ROOT/etc/iqb_conf.xml).\n" +
        "-e, --compiler_error ...................... the compiler error for parsing.\n" +
        "-a, --append_string .... appends _string to config file name (before .xml).\n" +
        "-r, --iqb_root_dir .................................. PtDB root directory.\n" +
        "-s, --symbol ............................................. symbol to match.\n" +
        "-d, --header_file .................................... header file to find.\n" +
        "-m, --match ................................. uses basic wildcard matching.\n" +
        "-n, --number ...........................prints out \"n\" matches at a time.\n" +
        "-v, --verbose ................. prints out all matched mapping information.\n" +
        "-f, --filter ............................... filters the resulting matches.\n" +
        "    valid filter options:\n" +
        "    -f l .................................... display library file matches.\n" +
        "    -f o ..................................... display object file matches.\n" +
        "    -f h ..................................... display object file matches.\n" +
        "    -f e ................................. display executable file matches.\n" +
        "    example: -f lo .............. displays library and object file matches.\n" +
        "-h, --help ..................................... display this help message.\n";

    /**
     * These fields are set by main and processCompilerError and read by the query methods.
     * interactive starts false, as main sets it, and options must be non-null whenever
     * interactive is true.
     */
    private static String header;
    /**
     * Filled from -s and overwritten when a compiler error yields a symbol; queryMapping receives
     * its escaped form.
     */
    private static String symbol;
    /**
     * Stays -1 unless processCompilerError classifies the message: 0 for a missing-file message, 1
     * for the undeclared forms, 2 for undefined references or undefined symbols, 3 for an
     * unexpected or unknown format.
     */
    private static int    errorType = -1;
    /**
     * Maps the 1-based menu number shown to the user to the path that is written out if that
     * number is picked.
     */
    private static HashMap<Integer, String> options;
    private static Boolean interactive = false;
    
    /**
     * Never returns normally; every path ends in System.exit, with the match count returned by the
     * query as the exit status on success.
     */
    public static void main(String[] args)
    {
        // Every option must be registered before parse, because getOptionValue only knows
        // registered options.
        CmdLineParser parser = new CmdLineParser();
        CmdLineParser.Option helpOpt = 
            parser.addBooleanOption('h', "help");
        CmdLineParser.Option matchOpt = 
            parser.addBooleanOption('m', "match");
        CmdLineParser.Option verboseOpt = 
            parser.addBooleanOption('v', "verbose");
        CmdLineParser.Option filterOpt = 
            parser.addStringOption('f', "filter");
        CmdLineParser.Option configFilenameOpt = 
            parser.addStringOption('c', "config_filename");
        CmdLineParser.Option compilerErrorOpt = 
            parser.addStringOption('e', "compiler_error");
        CmdLineParser.Option appendStringOpt = 
            parser.addStringOption('a', "append_string");
        CmdLineParser.Option ptdbRootDirOpt = 
            parser.addStringOption('r', "iqb_root_dir");
        CmdLineParser.Option symbolOpt = 
            parser.addStringOption('s', "symbol");
        CmdLineParser.Option headerOpt = 
            parser.addStringOption('d', "header_file");
        CmdLineParser.Option numberOpt =
            parser.addStringOption('n', "number");
    
        try
        {
            // Throws OptionException for unknown options or a string option without a value; the
            // message and usage go to the error pipe and the process exits -1.
            parser.parse(args);
        }
        catch (CmdLineParser.OptionException e)
        {
            PTDBOutput.println(PTDBOutput.Pipe.ERR,e.getMessage());
            PTDBOutput.println(PTDBOutput.Pipe.ERR,USAGE);
            System.exit(-1);
        }
        
        // Boolean options come back null when absent, which is why each one is checked for null
        // before being unboxed.
        Boolean help = (Boolean) parser.getOptionValue(helpOpt);
        Boolean match = (Boolean) parser.getOptionValue(matchOpt);
        Boolean verboseOption = (Boolean) parser.getOptionValue(verboseOpt);
        String filter = (String) parser.getOptionValue(filterOpt);
        String configFilename = (String) parser.getOptionValue(configFilenameOpt);
        String compilerError = (String) parser.getOptionValue(compilerErrorOpt);
        String appendString = (String) parser.getOptionValue(appendStringOpt);
        String ptdbRootDir = (String) parser.getOptionValue(ptdbRootDirOpt);
        // These two go straight into static fields because processCompilerError may replace them
        // and the query methods read them later.
        symbol = (String) parser.getOptionValue(symbolOpt);
                header = (String) parser.getOptionValue(headerOpt);
        String number = (String) parser.getOptionValue(numberOpt);
                
        interactive = false;
        if ((help != null) && (help))
        {
            PTDBOutput.println(PTDBOutput.Pipe.ERR,USAGE);
            System.exit(-1);
        }

        String homeDirectory = System.getProperty("user.home");
        // The per-user .PtDB directory doubles as the default root directory and as the first
        // place to look for the configuration file.
        String dotPtDBDirectory = homeDirectory + File.separator + ".PtDB";

        if (ptdbRootDir == null)
        {
            ptdbRootDir = dotPtDBDirectory;
        }
        
        // The compiler error is parsed before the "symbol or header" check, so a symbol or header
        // taken from the message satisfies it and replaces any value given with -s or -d.
        if (compilerError != null)
        {
            processCompilerError(compilerError);
            // The map is created here because both query methods put menu entries into it whenever
            // interactive is true.
            if (symbol != null || header != null) {
                options = new HashMap<>();
                interactive = true;
            }
        }
        
        boolean useSimpleWildCard = false;
        if ((match != null) && (match))
        {
            useSimpleWildCard = true;
        }
        
        // -1 means no paging; a value that does not parse keeps -1, and queryMapping also treats
        // zero or a negative count as "show everything".
        int numberOfMatchesToPrint = -1;
        
        if (number != null)
        {
          try
          {
            numberOfMatchesToPrint = Integer.parseInt(number);
          }
          catch (NumberFormatException exp)
          {
            PTDBOutput.println(PTDBOutput.Pipe.OUT,APP_NAME + ": warning: unable to interpret " + 
                "number argument, displaying all matches");
          }
        }

        // Example: with neither -c nor -a, ~/.PtDB/iqb_conf.xml is tried, then
        // <root>/etc/iqb_conf.xml, and the process exits 1 if neither exists; with only -a test
        // the name becomes ~/.PtDB/iqb_cfg_test.xml and its existence is not checked here.
        if (configFilename == null)
        {
            if (appendString == null)
            {
                configFilename = dotPtDBDirectory + File.separator + 
                                 CONFIG_FILE;
                // check for config file in default
                File configFile = new File(configFilename);

                if (!(configFile.exists())) {
                    configFilename = ptdbRootDir + File.separator + "etc" + File.separator +
                        CONFIG_FILE;
                }

                configFile = new File(configFilename);

                if (!(configFile.exists())) {
                    PTDBOutput.println(PTDBOutput.Pipe.ERR,
                        "LoadMappings: error: config file does not exist. Please run iqb_configure.");
                    System.exit(1);
                }
            }
            else
            {
                // When this file is missing, configFile.isFile() in the query method fails, so the
                // query prints nothing and returns 0.
                configFilename = dotPtDBDirectory + File.separator + 
                                 "iqb_cfg_" + appendString + ".xml";
            }
        }
        else if (appendString != null)
        {
            // Assume that we want to append the string before ".xml", if present.
            StringBuilder sb = new StringBuilder(configFilename);
            // ".xml" only counts when it ends the name: "-c conf.xml -a _b" gives conf_b.xml,
            // while "conf.xml.bak" gets the suffix at the very end.
            int lastIndexOfDotXML = sb.lastIndexOf(".xml");
            if (lastIndexOfDotXML == sb.length()-4)
            {
                sb.insert(lastIndexOfDotXML,appendString);
            }
            else
            {
                sb.insert(sb.length(),appendString);
            }
            configFilename = sb.toString();
        }

        // This check runs after compiler error parsing, so a message that yields neither value
        // still stops here with exit -1.
        if (symbol == null && header == null)
        {
          PTDBOutput.println(PTDBOutput.Pipe.ERR,"QueryMapping: please provide a symbol or header file name");
          PTDBOutput.println(PTDBOutput.Pipe.ERR,USAGE);
          System.exit(-1);
        }

        // Verbose switches PTDBOutput into verbose mode and also makes displayOutput print the
        // long record format.
        boolean verbose = false;
        if ((verboseOption != null) && (verboseOption))
        {
          verbose = true;
          PTDBOutput.setVerbose(true);
        }
        else
        {
          PTDBOutput.setVerbose(false);
        }
        
        
        // Called with the resolved root directory before any database work is done.
        CheckLicense.check(ptdbRootDir);
        
        int numberOfMatches = 0;
        
        try
        {        
            // A symbol takes precedence when both are set; only the symbol goes through
            // replaceSpecialCharacters, while the header is passed as typed.
            if (symbol != null) 
                numberOfMatches = queryMapping(configFilename,replaceSpecialCharacters(symbol),
                    useSimpleWildCard, filter, verbose, numberOfMatchesToPrint);
            else if (header != null)
                numberOfMatches = queryHeaderFile(configFilename, header);
        } catch (Exception e) 
        {
            e.printStackTrace();
            System.exit(-1);
        }

        // A symbol search exits with the number of matches it displayed; a header search always
        // exits 0 after listing.
        System.exit(numberOfMatches);
    }
    
    
    /**
     * Tries each known message form in a fixed order, and the first phrase found decides the
     * branch; most checks use indexOf > 0, so the phrase must come after at least one character.
     * Unrecognized text prints err_type:3 and exits 1.
     */
    private static void processCompilerError(String compilerError) {
        
        if ( compilerError.indexOf("No such file or directory") > 0 ) {
            // The text before the first colon is treated as the source file name, and the message
            // is split on every occurrence of it so each diagnostic becomes its own segment.
            String filename = compilerError.substring(0, compilerError.indexOf( ":" ));
            String[] splitResult = compilerError.split( Pattern.quote( filename ) );
            
            for ( String segment : splitResult ) {
                if ( segment.indexOf("No such file or directory") > 0 ) {
                    String[] desiredError = segment.split( ":" );
                    if ( desiredError.length >= 2 ) {
                        // Example: "foo.c:3:10: fatal error: bar.h: No such file or directory"
                        // splits into a segment whose colon-separated parts end with " bar.h" and
                        // " No such file or directory", so the second-to-last part trimmed gives
                        // "bar.h".
                        header = desiredError[desiredError.length - 2].trim();
                        errorType = 0;
                        return;
                    } else {
                        PTDBOutput.println(PTDBOutput.Pipe.OUT,"err_type:3:unexpected format");
                        System.exit(1);
                    }
                }
            }

        } else if ( compilerError.indexOf("Can@t find include file ") > 0 ) {
            // 24 is the length of the matched phrase, so start points just past it, and the header
            // is the next word up to a space; errorType is left as it was.
            int start = compilerError.indexOf("Can@t find include file ") + 24;
            String rest = compilerError.substring( start );
            String[] splitResult = rest.split(" ");
            header = splitResult[0].trim();            
        } else if ( compilerError.indexOf("#include file <") > 0 ) {
            // 15 is the length of the matched phrase, so the header is the text after the opening
            // angle bracket up to the next '>'; errorType is left unchanged.
            int start = compilerError.indexOf("#include file <") + 15;
            String rest = compilerError.substring( start );
            String[] splitResult = rest.split(">");
            header = splitResult[0].trim();
        } else if ( compilerError.indexOf("# undeclared (first use in this function)") > 0 ) {
            // 8 is the length of "error: #", so the symbol is the text between that '#' and the
            // next '#', trimmed.
            int start = compilerError.indexOf("error: #") + 8;
            String rest = compilerError.substring( start );
            String[] splitResult = rest.split("#");
            symbol = splitResult[0].trim();
            PTDBOutput.println(PTDBOutput.Pipe.OUT,"Searching for symbol: " + symbol );

            errorType = 1;
        } else if ( compilerError.indexOf("was not declared in this scope") > 0 ) {
            // Segments are built the same way as in the missing-file case, split on the file name
            // taken from before the first colon.
            String filename = compilerError.substring(0, compilerError.indexOf(":"));
            String[] splitResult = compilerError.split(Pattern.quote(filename));
            for ( String segment : splitResult ) {
                if ( segment.indexOf("was not declared in this scope") > 0 ) {
                    String[] desiredError = segment.split("#");
                    if ( desiredError.length >= 2 ) {
                       // The symbol is the untrimmed text between the segment's first and second
                       // '#'.
                       symbol = desiredError[1];
                       errorType = 1;
                       return;
                    } else {
                        PTDBOutput.println(PTDBOutput.Pipe.OUT,"err_type:3:unexpected format");
                        // A matching segment without two '#'-separated parts sets errorType 3
                        // without exiting, so the loop goes on and the symbol keeps any value from
                        // -s.
                        errorType = 3;
                    }
                }
            }
        } else if ( compilerError.indexOf("undefined reference to") > 0 ) {
            int index = compilerError.indexOf("undefined reference to");
            String restOfError = compilerError.substring(index);

            int firstTickIndex = restOfError.indexOf('%');
            int firstQuoteIndex = restOfError.indexOf('@');
            // Takes the text between the first '%' and the first '@' after the phrase; the '%'
            // must come before the '@' for the substring to be valid.
            String desiredError = restOfError.substring(firstTickIndex+1, firstQuoteIndex);
            
            int stopHere = desiredError.indexOf('(');

            // Example: "undefined reference to %foo(int)@" gives "foo(int)", which is cut at the
            // parenthesis to "foo"; a '(' in the first position is kept.
            if ( stopHere > 0 ) {
                desiredError = desiredError.substring(0, stopHere);
            }

            symbol = desiredError;
            errorType = 2;
        } else if ( compilerError.indexOf("Undefined symbols for architecture") > -1 ) {
            // Unlike the other checks this accepts the phrase at position 0; the text from the
            // first colon onward is split on '@'.
            int index = compilerError.indexOf(":");
            String restOfError = compilerError.substring(index);

            StringTokenizer tokenizer = new StringTokenizer(restOfError, "@");
            String desiredError = null;
            int count = 0;
            // Keeps the second token, or the first if there is only one: ": @_foo@, referenced
            // from" gives tokens ":", "_foo", ", referenced from" and picks "_foo".
            while ( tokenizer.hasMoreElements() && count < 2 ) {
                desiredError = tokenizer.nextToken();
                count++;
            }

            symbol = desiredError;
            errorType = 2;
        } else {
            PTDBOutput.println(PTDBOutput.Pipe.OUT,"err_type:3:unknown error");
            errorType = 3;
            System.exit(1);
        }
    }

    // Doubles single quotes and turns backslashes into the single-character
    // LIKE wildcard '_', so the pattern stays inside its SQL string literal
    // whether or not the DBMS treats backslash as an escape character.
    private static String quoteLiteral(String value)
    {
        // Null stays null; example: o'k\x becomes o''k_x.
        return value == null ? null : value.replace("\\", "_").replace("'", "''");
    }

    /**
     * Collects every symbol row matching the pattern together with its file's metadata, then
     * either prints them through the filter and paging rules or, in interactive mode, numbers them
     * and records the user's pick. Returns the number of matches displayed, which stays 0 in
     * interactive mode, when the configuration is not a file, or when the database cannot be
     * opened.
     */
    public static int queryMapping(String configFilename, String symbol, 
        boolean useSimpleWildCard, String filter, boolean verbose, int numberOfMatchesToPrint)
    {
        int rVal = 0;

        try
        {
            boolean displayAll = false;
            boolean displayLibraryFiles = false;
            boolean displayObjectFiles = false;
            boolean displayHeaderFiles = false;
            boolean displayExecutableFiles = false;
            // Filter letters may be combined in any case, as in "lo"; unknown letters are warned
            // about and ignored, and an empty filter string selects no type, so nothing is
            // displayed.
            if ( filter != null)
            {
                char[] toCharArray = filter.toCharArray();
                for ( int i = 0; i < toCharArray.length; i++)
                {
                    switch (toCharArray[i])
                    {
                        case 'l' :
                        case 'L' :
                            displayLibraryFiles = true;
                            break;
                        case 'o' :
                        case 'O' :
                            displayObjectFiles = true;
                            break;
                        case 'h' :
                        case 'H' :
                            displayHeaderFiles = true;
                            break;
                        case 'e' :
                        case 'E' :
                            displayExecutableFiles = true;
                            break;
                        default :
                            PTDBOutput.println(PTDBOutput.Pipe.ERR,APP_NAME + ": " +
                                " warning: unrecognized filter option: " + toCharArray[i]);
                            break;
                    }
                }
            }
            else
                displayAll = true;

            File configFile = new File(configFilename);

            // A path that is not a regular file skips all work, so the method returns 0 without
            // any message.
            if (configFile.isFile())
            {
                PtdbConf ptdbConf = null;

                try
                {
                    // The context is built from the configuration package name, so the classes
                    // bound there decide what the XML may contain.
                    JAXBContext jaxbContext = JAXBContext.newInstance("com.elneto.ptdb.database.configure");
                    Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

                    ptdbConf = (PtdbConf) unmarshaller.unmarshal(configFile);

                }
                catch (JAXBException ex)
                {
                    Logger.getLogger(QueryMapping.class.getName()).log(Level.SEVERE,null,ex);
                    PTDBOutput.println(PTDBOutput.Pipe.ERR,APP_NAME + ": " + 
                        " error: could not load database configuration file");
                    System.exit(-1);
                }

                // The last active entry wins: for entries inactive, active, active the index
                // becomes 2.
                int databaseID = -1;
                int currentDatabaseID = 0;

                List<DBMS> dbmsList = ptdbConf.getDbms();

                for (DBMS dbms : dbmsList)
                {
                    if (dbms.isActive())
                        databaseID = currentDatabaseID;

                    currentDatabaseID++;
                }

                if (databaseID == -1)
                {
                    PTDBOutput.println(PTDBOutput.Pipe.ERR,APP_NAME + ": " + 
                        " error: could not find an active database");
                    System.exit(-1);
                }

                DBMS dbms = dbmsList.get(databaseID);

                Database database = new Database(dbms.getDatabaseName(),dbms);

                if (database.open())
                {
                    String tablePrefix = dbms.getDatabaseTablePrefix();

                    String statement = "";

                    // With wildcard matching the pattern is wrapped in '%' for a substring search;
                    // without it the whole name must match, though '%' and '_' from
                    // replaceSpecialCharacters still act as wildcards. escape '#' makes the "#%"
                    // and "#_" pairs it produces match literally.
                    if (useSimpleWildCard)
                        statement = "select distinct file from " + tablePrefix + "_symbol where name like '%" + 
                            quoteLiteral(symbol) + "%' escape '#' order by file desc";
                    else
                        statement = "select distinct file from " + tablePrefix + "_symbol where name like '" +
                            quoteLiteral(symbol) + "' escape '#' order by file desc";

                    ResultSet resultSet = database.executeQuery(statement);

                    List<Integer> idList = new ArrayList<Integer>();

                    // All file ids are read first because the resultSet variable is reused for the
                    // per-file queries below.
                    while(resultSet.next())
                        idList.add(resultSet.getInt(1));

                    List<MappingMatch> mappingMatchList = new ArrayList<MappingMatch>();

                    int id;

                    for(Iterator<Integer> idIterator = idList.iterator(); idIterator.hasNext(); )
                    {
                        id = idIterator.next();

                        statement = "select filename, type, own, grp from " + tablePrefix +
                            "_file where id=" + id;

                        resultSet = database.executeQuery(statement);

                        // A file id with no row in the file table is skipped, so its symbols are
                        // not reported.
                        if (resultSet.first())
                        {
                            String filename = resultSet.getString(1);
                            int type = resultSet.getInt(2);
                            int uid = resultSet.getInt(3);
                            int gid = resultSet.getInt(4);

                            // The same pattern is repeated, limited to this file, to get each
                            // matching symbol's name, type and kind.
                            if (useSimpleWildCard)
                                statement = "select name, type, kind from " + tablePrefix + "_symbol where file=" +
                                    id + " and name like '%" + quoteLiteral(symbol) + "%' escape '#'";
                            else
                                statement = "select name, type, kind from " + tablePrefix + "_symbol where file=" +
                                    id + " and name like '" + quoteLiteral(symbol) + "' escape '#'";

                            resultSet = database.executeQuery(statement);

                            while (resultSet.next()) {
                                // Matches from header files are dropped when the error was
                                // classified as an undefined reference or undefined symbols;
                                // otherwise every row becomes a MappingMatch.
                                if (errorType == 2 && type == HEADER) 
                                {
                                    // skip header file 
                                }
                                else if (errorType == 1 && type == HEADER) {
                                    mappingMatchList.add( new MappingMatch(filename,
                                        resultSet.getString(1),
                                        resultSet.getString(2),
                                        resultSet.getString(3),
                                        type, uid, gid));
                                } else {
                                    mappingMatchList.add( new MappingMatch(filename, resultSet.getString(1),
                                    resultSet.getString(2),
                                    resultSet.getString(3), type, uid, gid));
                                }
                            }
                        }
                    }

                    // The database is closed before any printing or prompting, so the user's pause
                    // at a prompt does not hold the connection.
                    database.close();
                    
                    // numberLeftToPrint counts the space left on the current page; example: -n 2
                    // with five displayable matches prints two, asks before the third, and a yes
                    // or empty answer allows two more.
                    int numberLeftToPrint = 0;

                    if (numberOfMatchesToPrint > 0)
                    {
                      numberLeftToPrint = numberOfMatchesToPrint;
                    }
                    else
                    {
                      numberLeftToPrint = mappingMatchList.size();
                    }
                    
                    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
                    String inputString = null;
                    boolean displayMoreMatches = true;
                    
                    int count = 0;

                    /**
                     * Interactive print
                     */
                    for (MappingMatch mappingMatch : mappingMatchList)
                    {
                      // Interactive mode lists every match with its number and skips filtering,
                      // paging and the returned count.
                      if (interactive) {
                          count++;
                      options.put(count, mappingMatch.mFilename);
                      System.out.println(Integer.toString(count) + " : " + mappingMatch.mFilename + " " + mappingMatch.mSymbolName);
                      continue;
                      }
                      // The page is full: ask before this match, so a yes still shows it.
                      if (numberLeftToPrint == 0)
                      {
                        // Any answer other than y, n or empty repeats the question; an IOException
                        // is logged and the question is asked again.
                        do
                        {
                          System.out.print(APP_NAME + ": display next " + 
                              numberOfMatchesToPrint + " mathes? [Yn:] ");
                          
                          try
                          {
                            inputString = reader.readLine();
                            
                            if (inputString.length() > 0)
                            {
                              if (inputString.equalsIgnoreCase("y"))
                              {
                                numberLeftToPrint = numberOfMatchesToPrint;
                                break;
                              }
                              else if (inputString.equalsIgnoreCase("n"))
                              {
                                displayMoreMatches = false;
                                break;
                              }
                            }
                            else
                            {
                              numberLeftToPrint = numberOfMatchesToPrint;
                              break;
                            }
                          }
                          catch (IOException ex)
                          {
                            Logger.getLogger(QueryMapping.class.getName()).log(Level.SEVERE,null,ex);
                          }
                        } while (displayMoreMatches == true);
                        
                        // Answering n ends the listing at once, leaving rVal at the number already
                        // shown.
                        if (!displayMoreMatches)
                          break;
                      }
                      // A match that passes no selected filter is skipped without using up room on
                      // the page.
                      if (numberLeftToPrint > 0)
                      {
                        if (displayAll)
                        {
                          displayOutput(mappingMatch,verbose);
                          numberLeftToPrint--;
                          rVal++;
                          continue;
                          
                        }
                        
                        if ((mappingMatch.mType == LIBRARY) && displayLibraryFiles)
                        {
                          displayOutput(mappingMatch,verbose);
                          numberLeftToPrint--;
                          rVal++;
                          continue;
                          
                        }
                        
                        if ((mappingMatch.mType == OBJECT) && displayObjectFiles)
                        {
                          displayOutput(mappingMatch,verbose);
                          numberLeftToPrint--;
                          rVal++;
                          continue;
                          
                        }
                        
                        if ((mappingMatch.mType == UNKNOWN_WITH_SYMBOLS) && displayExecutableFiles)
                        {
                          displayOutput(mappingMatch,verbose);
                          numberLeftToPrint--;
                          rVal++;
                          continue;
                          
                        }
                        
                        if ((mappingMatch.mType == HEADER) && displayHeaderFiles)
                        {
                          displayOutput(mappingMatch,verbose);
                          numberLeftToPrint--;
                          rVal++;
                          continue;
                          
                        }
                      }
                    }
                    
                    
                    // The choice must be a number from 1 to count; 0 or any other number exits 1,
                    // and text that is not a number throws and reaches the outer catch, which
                    // exits -1.
                    if (interactive) {
                        if (count > 0) {
                            BufferedReader br = new BufferedReader(new 
                                InputStreamReader(System.in));
                            System.out.print("Enter the symbol file path to use (0 to exit): ");
                            String input = br.readLine();
                            if (input == null) {
                              System.exit(1);
                            }
                            int choice = Integer.parseInt(input);
                            if (choice > 0 && choice <= count) {
                                PTDBOutput.println(PTDBOutput.Pipe.OUT,"adding: " + options.get(choice));
                                FileWriter includes = new FileWriter(PARAMETERS_FILE, true);
                                // Example: for a pick of /opt/inc/foo.h with errorType 1,
                                // "-I/opt/inc " goes to the includes file and #include "foo.h" to
                                // the headers file; any other errorType writes the full path
                                // followed by a space.
                                if (errorType == 1) {
                                    String matchedFile = options.get(choice);
                                    int end = matchedFile.lastIndexOf(File.separator);
                                    String path = matchedFile.substring(0, end);
                                    includes.write("-I" + path + " ");
                                    
                                    FileWriter headers = new FileWriter(HEADERS_FILE, true);
                                    headers.write("#include \"" + matchedFile.substring(end + 1) + "\"\n");
                                    headers.close();
                                } else {
                                    includes.write(options.get(choice) + " ");
                                }
                                includes.close();
                            }
                            else {
                              System.exit(1);
                            }
                        }
                        else {
                            // symbol here is the escaped parameter, so removing '#' drops the
                            // escape marks added by replaceSpecialCharacters; exit code 2 means
                            // nothing matched.
                            PTDBOutput.println(PTDBOutput.Pipe.ERR,"Symbol '" + symbol.replaceAll("#", "") + "' not found.");
                            System.exit(2);
                        }
                    }
                }
                else
                {
                    // The method then returns 0, so main exits 0 even though no query ran.
                    PTDBOutput.println(PTDBOutput.Pipe.ERR,APP_NAME + ": " + 
                        "error: could not connect to the database");
                }
            }
        }
        catch (Exception e)
        {
            // Any SQL, I/O or parsing failure inside the query ends the process with -1 after
            // printing the stack trace.
            e.printStackTrace();
            System.exit(-1);
        }

        return rVal;
    }


    
    /**
     * Lists every indexed file name containing the given text and, in interactive mode, appends an
     * -I option for the chosen file's directory to the includes file. The count it returns is
     * never raised, so it is always 0.
     */
    public static int queryHeaderFile(String configFilename, String headerFilename)
    {
        int rVal = 0;

        try
        {
            File configFile = new File(configFilename);

            if (configFile.isFile())
            {
                PtdbConf ptdbConf = null;

                try
                {
                    JAXBContext jaxbContext = JAXBContext.newInstance("com.elneto.ptdb.database.configure");
                    Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

                    ptdbConf = (PtdbConf) unmarshaller.unmarshal(configFile);

                }
                catch (JAXBException ex)
                {
                    Logger.getLogger(QueryMapping.class.getName()).log(Level.SEVERE,null,ex);
                    PTDBOutput.println(PTDBOutput.Pipe.ERR,APP_NAME + ": " + 
                        " error: could not load database configuration file");
                    System.exit(-1);
                }

                int databaseID = -1;
                int currentDatabaseID = 0;

                List<DBMS> dbmsList = ptdbConf.getDbms();

                for (DBMS dbms : dbmsList)
                {
                    if (dbms.isActive())
                        databaseID = currentDatabaseID;

                    currentDatabaseID++;
                }

                if (databaseID == -1)
                {
                    PTDBOutput.println(PTDBOutput.Pipe.ERR,APP_NAME + ": " + 
                        " error: could not find an active database");
                    System.exit(-1);
                }

                DBMS dbms = dbmsList.get(databaseID);

                Database database = new Database(dbms.getDatabaseName(),dbms);

                if (database.open())
                {
                    String tablePrefix = dbms.getDatabaseTablePrefix();

                    // The header name is wrapped in '%' on both sides so any path containing it
                    // matches; unlike the symbol search it is not passed through
                    // replaceSpecialCharacters.
                    String statement = "select distinct filename from " + tablePrefix + "_file where filename like '%" + 
                            quoteLiteral(headerFilename) + "%' escape '#' order by filename desc";


                    ResultSet resultSet = database.executeQuery(statement);

                    int count = 0;
                    while(resultSet.next()) {
                      if (interactive) {
                          count++;
                        // Removing "/" plus the header name leaves the directory for -I:
                        // "/usr/include/sys/foo.h" searched as "sys/foo.h" is stored as
                        // "/usr/include".
                        options.put(count, 
                            resultSet.getString(1).replace("/" + headerFilename, ""));
                        System.out.println(Integer.toString(count) + " : " + resultSet.getString(1));
                      } else {
                        System.out.println(resultSet.getString(1));
                      }
                    }
                    database.close();
                    if (interactive) {
                        
                        if (count > 0) {
                            BufferedReader br = new BufferedReader(new 
                                InputStreamReader(System.in));
                            System.out.print("Enter the header file path to use (0 to exit): ");
                            String input = br.readLine();
                            if (input == null) {
                              System.exit(1);
                            }
                            // Here text that is not a number exits 1 rather than reaching the
                            // outer catch.
                            try {
                                int choice = Integer.parseInt(input);
                                if (choice > 0 && choice <= count) {
                                    PTDBOutput.println(PTDBOutput.Pipe.OUT,"adding: -I" + options.get(choice));
                                    FileWriter includes = new FileWriter(PARAMETERS_FILE, true);
                                    includes.write("-I" + options.get(choice) + " ");
                                    includes.close();
                                }
                                else {
                                  System.exit(1);
                                }
                            } catch (NumberFormatException e) { System.exit(1); }
                        }
                        else {
                            // This uses the static header field rather than the parameter; main
                            // passes that field, so the two hold the same text.
                            System.err.println("Header '" + header + "' not found.");
                            System.exit(2);
                        }
                    }
                }
                else
                {
                    PTDBOutput.println(PTDBOutput.Pipe.OUT,APP_NAME + ": " + 
                        "error: could not connect to the database");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(-1);
        }

        return rVal;
    }
    

/**
 * Escapes '%' and '_' with '#' and turns '#' and '.' into the SQL wildcards
 * '%' and '_'. A character after a backslash is taken literally.
 * 
 * @param inputString The string in which to replace the special characters.
 * @return resulting string
 */
public static String replaceSpecialCharacters(String inputString)
{
    // Example: "a.b#" becomes "a_b%", "x_y" becomes "x#_y", and "a\.b" becomes "a.b" with a dot
    // that must match exactly.
    int inputStringLength = inputString.length(); 
    StringBuffer buff = new StringBuffer(inputStringLength);
    char currentChar;

    // The last character printed. '#' is a non-escape character.
    char lastChar = '#';

    for (int i = 0; i < inputStringLength; i++) {
      currentChar = inputString.charAt(i);
      // A character after a backslash skips the switch and is appended without '#' escaping, and
      // lastChar is reset so two backslashes produce one backslash that escapes nothing.
      if (lastChar == '\\') {
        buff.append(currentChar);
        lastChar = '#';
        continue;
      }
      switch (currentChar) {
        case '\\':
          // The backslash itself is dropped here; it is kept only by its effect on the next
          // character.
          break;
        case '%':
          buff.append('#');
          buff.append(currentChar);
          break;
        case '_':
          buff.append('#');
          buff.append(currentChar);
          break;
        case '.':
          buff.append('_');
          break;
        case '#' :
          buff.append('%');
          break;
        default:
          buff.append(currentChar);
          break;
      }
      lastChar = currentChar;
    }
    // A lone trailing backslash is kept, which quoteLiteral later turns into the single-character
    // wildcard.
    if (lastChar == '\\') {
        buff.append('\\');
    }
    return buff.toString();
}

public static void displayOutput(MappingMatch mappingMatch, boolean verbose)
{
  if (verbose)
  {
    PTDBOutput.println(PTDBOutput.Pipe.OUT,"0 " + mappingMatch.mUID + " " + mappingMatch.mGID + 
        " NA 0 file:// " + mappingMatch.mFilename + " " + mappingMatch.mType + " " + 
        mappingMatch.mSymbolName + ": " + mappingMatch.mSymbolType);
  }
  else
  {
    if (mappingMatch.mType == HEADER) {
      System.out.println(mappingMatch.mFilename + " " +
        mappingMatch.mSymbolName + ": " +
        mappingMatch.mSymbolType);
    } else {
      System.out.println(mappingMatch.mFilename + " " +
        mappingMatch.mSymbolName);
    }
  }
}
}
