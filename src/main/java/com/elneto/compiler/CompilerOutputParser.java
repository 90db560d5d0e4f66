/*
 * Classifies compiler output into one err_type line on the OUT pipe: 0 names a missing file, 1 an
 * undeclared name, 2 an undefined reference and 3 an unknown or malformed error. main checks the
 * license, reads the text from the -c option, sets verbosity and then calls parseCompilerOutput,
 * which prints its own result. Any exception thrown while parsing becomes an err_type:3 line in
 * main.
 */
package com.elneto.compiler;

import com.elneto.ptdb.PTDBOutput;
import com.elneto.ptdb.PtDB;

import jargs.gnu.CmdLineParser;

import java.util.regex.Pattern;

/**
 * Utility for parsing compiler output messages.
 *
 */
public class CompilerOutputParser {
	/**
	 * Passed to the license check and used as the prefix of messages on the ERR pipe.
	 */
	private static String APP_NAME = "CompilerErrorParser";
	private static String USAGE = "Compiler Parser Utility\n" +
		"Usage: CompilerErrorParser [OPTIONS]\n" +
		"where [OPTIONS] are:\n" +
		"-c, --compiler_output .................... the compiler output for parsing.\n" +
		"-v, --verbose ............. provide info, warning and error message output.\n" + 
		"-h, --help ..................................... display this help message.\n";

	/**
	 * Parses the compiler messages, determines the cause and prints it
	 * as an err_type line.
	 *
	 * @param compilerOutput the compiler output
	 * @return always null, the result is printed
	 */
	public static String parseCompilerOutput(String compilerOutput) {
		String rVal = null;

		// Only the first phrase that matches, in the order checked below, decides the error type;
		// null input prints nothing.
		if (compilerOutput != null) {
	
			// check for no such file or dir
		   if (compilerOutput.indexOf("No such file or directory") > 0) {
				// Text before the first colon is taken as the file name, e.g. "foo.c" from
				// "foo.c:1:10: fatal error: bar.h: No such file or directory"; output with no
				// colon makes substring throw, and main reports that as err_type:3.
				String filename = compilerOutput.substring(0, compilerOutput.indexOf(":"));
				String[] splitResult = compilerOutput.split(Pattern.quote(filename));
				for (String segment : splitResult) {
					if (segment.indexOf("No such file or directory") > 0) {
						String[] desiredError = segment.split(":");
						if (desiredError.length >= 2) {
							// Splitting that segment on colons ends with " bar.h", " No such file
							// or directory", so the second-to-last piece, trimmed, gives
							// err_type:0:bar.h.
							PTDBOutput.println(PTDBOutput.Pipe.OUT, "err_type:0:" + desiredError[desiredError.length - 2].trim());
							return rVal;
						} else {
							PTDBOutput.println(PTDBOutput.Pipe.OUT, "err_type:3:unexpected format");
						}
					}
				}
			} else if (compilerOutput.indexOf("was not declared in this scope") > 0) {
				String filename = compilerOutput.substring(0, compilerOutput.indexOf(":"));
				String[] splitResult = compilerOutput.split(Pattern.quote(filename));
				for (String segment : splitResult) {
					if (segment.indexOf("was not declared in this scope") > 0) {
						// The undeclared name is expected between '#' marks, e.g. ": error: #y#
						// was not declared in this scope" yields "y".
						String[] desiredError = segment.split("#");
						if (desiredError.length >= 2) {
							PTDBOutput.println(PTDBOutput.Pipe.OUT, "err_type:1:" + desiredError[1]);
							return rVal;
						} else {
							PTDBOutput.println(PTDBOutput.Pipe.OUT, "err_type:3:unexpected format");
						}
					}
				}
			} else if (compilerOutput.indexOf("undefined reference to") > 0) { 
				int index = compilerOutput.indexOf("undefined reference to");
				String restOfError = compilerOutput.substring(index);
				// The reference is the text between the first '%' and the first '@' after the
				// phrase, e.g. "%foo@" gives foo; if either mark is missing, substring throws and
				// main prints err_type:3.
				int firstTickIndex = restOfError.indexOf('%');
				int firstQuoteIndex = restOfError.indexOf('@');
				String desiredError = restOfError.substring(firstTickIndex+1, firstQuoteIndex);
				PTDBOutput.println(PTDBOutput.Pipe.OUT, "err_type:2:" + desiredError);
			} else {
				PTDBOutput.println(PTDBOutput.Pipe.OUT, "err_type:3:unknown error");
			}
		}

		return rVal;
	}

	/**
	 * The main entry point for the CompilerOutputParser application.
	 *
	 * @param args command line arguments
	 */
	public static void main(String args[]) {
		// The license is checked before any option is read, so an expired license exits with -1
		// even for --help.
		if (PtDB.licenseHasExpired(APP_NAME)) {
			PTDBOutput.println(PTDBOutput.Pipe.ERR, APP_NAME + ": license expired on: " + PtDB.getLicenseExpireDate());
			System.exit(-1);
		}

		// parse command line options
		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option helpOpt = parser.addBooleanOption('h', "help");
		CmdLineParser.Option compilerOutputOpt = parser.addStringOption('c', "compiler_output");
		CmdLineParser.Option verboseOpt = parser.addBooleanOption('v', "verbose");

		try {
			parser.parse(args);
		} catch (CmdLineParser.OptionException e) {
			PTDBOutput.println(PTDBOutput.Pipe.ERR, e.getMessage());
			PTDBOutput.println(PTDBOutput.Pipe.ERR, USAGE);
			System.exit(-1);
		}

		Boolean help = (Boolean)parser.getOptionValue(helpOpt);
		String compilerOutput = (String)parser.getOptionValue(compilerOutputOpt);
		Boolean verbose = (Boolean)parser.getOptionValue(verboseOpt);
		
		if (help != null && help == true) {
			PTDBOutput.println(PTDBOutput.Pipe.ERR, USAGE);
			System.exit(-1);
		}

		if (compilerOutput == null) {
			PTDBOutput.println(PTDBOutput.Pipe.ERR, APP_NAME + ": please provide compiler output");
			PTDBOutput.println(PTDBOutput.Pipe.ERR, USAGE);
			PTDBOutput.println(PTDBOutput.Pipe.ERR, "err_type:3:unknown error");
			System.exit(-1);
		}

		if (verbose != null && verbose == true) {
			PTDBOutput.setVerbose(true);
		} else {
			PTDBOutput.setVerbose(false);
		}
		
		// parse the compiler output
		try {
			String parseResult = parseCompilerOutput(compilerOutput);
			PTDBOutput.println(PTDBOutput.Pipe.OUT, parseResult);

		} catch (Exception exp) {
			PTDBOutput.println(PTDBOutput.Pipe.OUT, "err_type:3:unknown error");
		}
		
	}
}
