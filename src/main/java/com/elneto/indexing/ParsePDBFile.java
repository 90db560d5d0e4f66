/*
 * Extracts, from a text dump made of blank-line-separated records, the routines and macros that
 * belong to one named source file, and returns them as newline-separated text. parse reads the
 * dump once. It records which "so#" identifier matches the requested source filename, and it
 * collects routine ("ro#"), macro ("ma#") and type ("ty#") records into lists. Only then does it
 * keep the routines and macros whose location equals that identifier, and it resolves each
 * routine's type number against the sorted type list. main reads the two filenames from
 * command-line options, calls parse and prints the result between banner lines.
 */
package com.elneto.indexing;

import com.elneto.ptdb.PTDBOutput;
import com.elneto.ptdb.PtDB;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ParsePDBFile
{
    /**
     * Prefixes every error message and is the name passed to the license check in main.
     */
    private static String APP_NAME = "ParsePDBFile";
    /**
     * Printed to the error pipe when option parsing fails or when -h is given; main exits right
     * after printing it.
     */
    private static String USAGE =
        "Parse PDB File Utility\n" +
        "Usage: ParsePDBFile " + "[OPTIONS]\n" +
        "where [OPTIONS] are:\n" +
        "-f, --pdb_filename .................. pdb filename (default: pdb_file.pdb).\n" +
        "-s, --pdb_source_filename ........... pdb filename (default: pdb_file.pdb).\n" +
        "-v, --verbose ............. provide info, warning and error message output.\n" +
        "-h, --help ..................................... display this help message.\n"
        ;

    /**
     * Returns null when the file is missing, a read fails or no "so#" record names
     * iPDBSourceFilename. Returns "" when that source has no matching routines or macros.
     * Otherwise it returns all routine lines first, then all macro lines, joined by "\n" with no
     * trailing newline.
     */
    public String parse(String iPDBFilename, String iPDBSourceFilename)
    {
        String rVal = null;
        //Check if file exist:
        BufferedReader bufferedReader = null;
        try
        {
            // A missing file throws FileNotFoundException here, which the outer catch turns into
            // an error message and a null result.
            bufferedReader = new BufferedReader(new FileReader(iPDBFilename));
            String line = null;
            //Get the id of the header file (if exist):
            //Unique source identifier corresponding to the header file
            // (for example so#39):
            String soIdentifier = null;
            // Routines and macros are buffered rather than written out at once, because the
            // matching source identifier may appear anywhere in the file.
            ArrayList<Routine> routineList = new ArrayList<Routine>();
            ArrayList<Type> typeList = new ArrayList<Type>();
            ArrayList<Macro> macroList = new ArrayList<Macro>();
            // The reader is closed however the reading ends.
            try (BufferedReader pdbReader = bufferedReader)
            {
                //Type number zero is the unknown type:
                typeList.add(new Type("unknown", 0));
                // Each outer pass reads one record header; lines that start with none of the four
                // prefixes are skipped one at a time.
                while ((line = bufferedReader.readLine()) != null)
                {
                    if (line.startsWith("so#"))
                    {
                        // For example, "so#39 foo.h" splits into "so#39" and "foo.h", so the
                        // identifier kept is "so#39".
                        String[] splitArray = splitAtFirstSpace(line, true);
                        if (splitArray[1].equals(iPDBSourceFilename))
                        {
                            // If several "so#" records name the same file, the last one read wins.
                            soIdentifier = splitArray[0];
                        }
                        //Skip lines until an empty line:
                        while (((line = bufferedReader.readLine()) != null) && (!line.trim().equals("")))
                        {;}
                    }
                    else if (line.startsWith("ro#"))
                    {
                        // The name is the second space-separated token. "&" must be escaped first;
                        // doing it later would turn the "&lt;" and "&gt;" just produced into
                        // "&amp;lt;" and "&amp;gt;".
                        String rName = line.trim().split(" ")[1].
                            replaceAll("&", "&amp;").replaceAll("<", "&lt;").
                            replaceAll(">", "&gt;");
                        String rLoc = null;
                        // unknown type if no signature is given
                        int typeNumber = 0;
                        String rKind = "unknown";
                        // Reads the record's attribute lines up to the next blank line or end of
                        // file; attributes that do not appear keep the defaults set above.
                        while (((line = bufferedReader.readLine()) != null) && (!line.trim().equals("")))
                        {
                            if (line.startsWith("rloc"))
                            {
                                rLoc = line.trim().split(" ")[1];
                            }
                            else if (line.startsWith("rsig"))
                            {
                                String rSig = line.trim().split(" ")[1];
                                try
                                {
                                    // The signature token carries the type number after three
                                    // leading characters; for example, "ty#12" gives 12.
                                    typeNumber = Integer.parseInt(rSig.substring(3));
                                }
                                catch (NumberFormatException ex)
                                {
                                    // On a non-numeric signature the routine keeps type number 0,
                                    // so it is later printed with the "unknown" type.
                                    PTDBOutput.println(PTDBOutput.Pipe.ERR, 
                                        APP_NAME + ": error: could not get type number for routine: " + rName);
                                }
                            }
                            else if (line.startsWith("rkind"))
                            {
                                rKind = line.trim().split(" ")[1];
                            }
                        }
                        // Routines without an "rloc" line are still added with a null location;
                        // the output loop skips them.
                        routineList.add(new Routine(rName, rLoc, typeNumber, rKind));
                    }
                    else if (line.startsWith("ma#"))
                    {
                        String name = line.trim().split(" ")[1].
                            replaceAll("&", "&amp;").replaceAll("<", "&lt;").
                            replaceAll(">", "&gt;");
                        String text = null;
                        String loc = null;
                        while (((line = bufferedReader.readLine()) != null) && (!line.trim().equals("")))
                        {
                            if (line.startsWith("mloc"))
                            {
                                loc = line.trim().split(" ")[1];
                            }
                            else if (line.startsWith("mtext"))
                            {
                                //mtext #define FOO 1
                                //Skip the leading 14 characters ("mtext #define "):
                                String trimmed = line.trim();
                                // An "mtext" line of 14 characters or fewer leaves text null, and
                                // the output then shows "null" as the macro text.
                                if (trimmed.length() > 14)
                                {
                                    text = line.trim().substring(14).
                                        replaceAll("&", "&amp;").replaceAll("<", "&lt;").
                                        replaceAll(">", "&gt;");
                                }
                            }
                        }
                        // A macro without an "mloc" line gets a null location and is skipped when
                        // the output is built.
                        macroList.add(new Macro(name, text, loc));
                    }
                    else if (line.startsWith("ty#"))
                    {
                        String type = null;
                        int typeNumber = 0;
                        // For example, "ty#12 unsigned int" gives "ty#12" and "unsigned int"; only
                        // the first space splits, so multi-word type names stay whole.
                        String[] splitArray = splitAtFirstSpace(line, true);
                        type = splitArray[1].
                            replaceAll("&", "&amp;").replaceAll("<", "&lt;").
                            replaceAll(">", "&gt;");
                        //Format: ty#typeNumber
                        typeNumber = Integer.parseInt(splitArray[0].substring(3));
                        //Skip lines until an empty line:
                        while (((line = bufferedReader.readLine()) != null) && (!line.trim().equals("")))
                        {;}
                        // Types are appended in file order; the sort below puts them in number
                        // order.
                        typeList.add(new Type(type, typeNumber));
                    }
                }
                bufferedReader.close();
                // Orders types by number, with the "unknown" entry at 0 first. The output loops
                // use a routine's type number directly as a list index, so the right name is found
                // only when the numbers run 0, 1, 2 and so on without gaps. For example, types 1
                // "int" and 2 "char" give the list [unknown, int, char], and type 2 maps to
                // "char".
                Collections.sort(typeList);
            }
            catch (IOException ex)
            {
                PTDBOutput.println(PTDBOutput.Pipe.ERR, 
                    APP_NAME + ": error: while reading pdb file: " + iPDBFilename);
                //Return null: file is messed up!
                return rVal;
            }
            // Without a matching source identifier no location can be compared, so this is treated
            // as an error and not as an empty result.
            if (soIdentifier == null)
            {
                PTDBOutput.println(PTDBOutput.Pipe.ERR,
                    APP_NAME + ": error: so identifier not found");
                //Return Null: file is messed up!
                return rVal;
            }
            StringBuilder stringBuilder = null;
            // Each matching routine becomes one line of the form "kind name type", separated by
            // single spaces.
            for (Routine routine : routineList)
            {
                // Skipping a null location here avoids calling equals on null in the next test.
                if (routine.mLoc == null)
                {
                    continue;
                }
                if (routine.mLoc.equals(soIdentifier))
                {
                    if (stringBuilder == null)
                    {
                        stringBuilder = new StringBuilder("");
                        // A type number past the end of the list cannot be resolved, so the line
                        // says "unknown type" and an error is logged, but the output continues.
                        if (routine.mTypeNumber < typeList.size())
                        {
                            stringBuilder.append(
                                routine.mKind + " " +
                                routine.mName + " " +
                                typeList.get(routine.mTypeNumber).mType);
                        }
                        else
                        {
                            stringBuilder.append(
                                routine.mKind + " " +
                                routine.mName + " " +
                                "unknown type");
                            PTDBOutput.println(PTDBOutput.Pipe.ERR, 
                                APP_NAME + ": error: type not found for routine: " + routine.mName + 
                                " file: " + iPDBSourceFilename);
                        }
                    }
                    else
                    {
                        if (routine.mTypeNumber < typeList.size())
                        {
                            stringBuilder.append("\n").append(
                                routine.mKind + " " +
                                routine.mName + " " +
                                typeList.get(routine.mTypeNumber).mType);
                        }
                        else
                        {
                            stringBuilder.append("\n").append(
                                routine.mKind + " " +
                                routine.mName + " " +
                                "unknown type");
                            PTDBOutput.println(PTDBOutput.Pipe.ERR, 
                                APP_NAME + ": error: type not found for routine: " + routine.mName + 
                                " file: " + iPDBSourceFilename);
                        }
                    }
                }
            }
            //Macros:
            for (Macro macro : macroList)
            {
                //Macro might have null location:
                if (macro.mLoc == null)
                {
                    continue;
                }
                // Macros are matched against the same source identifier as routines and are
                // printed after all routines.
                if (macro.mLoc.equals(soIdentifier))
                {
                    if (stringBuilder == null)
                    {
                        stringBuilder = new StringBuilder("");
                        // Each macro line has the form "MA name text".
                        stringBuilder.append("MA " + macro.mName + " " + macro.mText);
                    }
                    else
                    {
                        stringBuilder.append("\n").append("MA " + macro.mName + " " + macro.mText);
                    }
                }
            }
            //Return the structs found:
            if ((stringBuilder != null) &&
                (stringBuilder.length() > 0))
            {
                rVal = stringBuilder.toString();
            }
            //Return empty string when nothing was found,
            //i.e. not null, which is returned on errors!
            else
            {
                // This branch returns "" rather than null so that callers can tell "nothing found"
                // apart from a failure.
                rVal = "";
            }
        }
        catch (FileNotFoundException ex)
        {
            PTDBOutput.println(PTDBOutput.Pipe.ERR, 
                APP_NAME + ": error: pdb file not found: " + iPDBFilename);
        }
        // Still null here only when the file was not found.
        return rVal;
    }

    /**
     * Returns a two-element array holding the text before and after the first space, with the
     * space itself dropped. If there is no space, both elements stay null.
     */
    private String[] splitAtFirstSpace(String iString, boolean iTrim)
    {
        String[] rVal = {null, null};
        if (iTrim == true)
        {
            iString = iString.trim();
        }
        //Split at the first space; the space itself is skipped
        int splitLocation = iString.indexOf(' ');
        // Anything after the first space, including further spaces, goes into the second element.
        if (splitLocation != -1)
        {
            rVal[0] = iString.substring(0, splitLocation);
            rVal[1] = iString.substring(splitLocation + 1, iString.length());
        }
        return rVal;
    }

    /**
     * Command-line entry point. It checks the license, reads the options, applies defaults, sets
     * verbosity and prints the parse result.
     */
    public static void main(String[] iArgs)
    {
        // Exits with -1 before any option handling if PtDB reports that the license has expired.
        if (PtDB.licenseHasExpired(APP_NAME))
        {
            PTDBOutput.println(PTDBOutput.Pipe.ERR, 
                APP_NAME + ": license expired on: " + PtDB.getLicenseExpireDate());
            System.exit(-1);
        }
        // Create a parser:
        CmdLineParser parser = new CmdLineParser();
        CmdLineParser.Option pdbFileOpt = parser.addStringOption('f', "pdb_filename");
        CmdLineParser.Option pdbSourceFileOpt = parser.addStringOption('s', "pdb_source_filename");
        CmdLineParser.Option verboseOpt = parser.addBooleanOption('v', "verbose");
        CmdLineParser.Option helpOpt = parser.addBooleanOption('h', "help");
        //
        // Parse the arguments:
        //
        try
        {
            // An unknown option or a missing option value throws here; the message and usage are
            // printed and the program exits with -1.
            parser.parse(iArgs);
        }
        catch (CmdLineParser.OptionException e)
        {
            PTDBOutput.println(PTDBOutput.Pipe.ERR, e.getMessage());
            PTDBOutput.println(PTDBOutput.Pipe.ERR, USAGE);
            System.exit(-1);
        }
        String pdbFile = (String)parser.getOptionValue(pdbFileOpt);
        String pdbSourceFile = (String)parser.getOptionValue(pdbSourceFileOpt);
        Boolean help = (Boolean)parser.getOptionValue(helpOpt);
        Boolean verbose = (Boolean)parser.getOptionValue(verboseOpt);
        // Asking for help prints the usage and exits with -1 without parsing anything.
        if ((help != null) && (help == true))
        {
            PTDBOutput.println(PTDBOutput.Pipe.ERR, USAGE);
            System.exit(-1);
        }
        // The default filenames used when an option is absent are set in code here.
        if (pdbFile == null)
        {
            pdbFile = "pdb_file.pdb";
        }
        if (pdbSourceFile == null)
        {
            pdbSourceFile = "pdb_source_file.pdb";
        }
        // Verbosity is always set explicitly, to true only when -v was given.
        if ((verbose != null) && (verbose == true))
        {
            PTDBOutput.setVerbose(true);
        }
        else
        {
            PTDBOutput.setVerbose(false);
        }
        ParsePDBFile parsePDBFile = new ParsePDBFile();
        // Only one parser instance is made; parse keeps no state between calls.
        String results = parsePDBFile.parse(pdbFile, pdbSourceFile);
        //Print out the parsed results:
        if (results == null)
        {
            // A null result, meaning any of the parse errors, prints the "no symbols" banner.
            PTDBOutput.println(PTDBOutput.Pipe.OUT, "");
            PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": ######");
            PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": no symbols");
            PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": ######");
            PTDBOutput.println(PTDBOutput.Pipe.OUT, "");
        }
        else
        {
            // An empty string result also comes here and prints an empty results section.
            PTDBOutput.println(PTDBOutput.Pipe.OUT, "");
            PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": ######");
            PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": results:");
            PTDBOutput.println(PTDBOutput.Pipe.OUT, results);
            PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": ######");
            PTDBOutput.println(PTDBOutput.Pipe.OUT, "");
        }
    }
}
