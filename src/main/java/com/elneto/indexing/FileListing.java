package com.elneto.indexing;

import com.elneto.ptdb.PTDBOutput;
import com.elneto.ptdb.PtDB;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility for listing the accepted files and the subdirectories of a directory.
 *
 * @see File#getAbsolutePath()
 * @see File#getCanonicalPath()
 */
public final class FileListing {
	private static String APP_NAME = "FileListing";
	private static String USAGE = "File Listing Utility\n" + 
		"Usage: FileListing [OPTIONS]\n" +
		"where [OPTIONS] are:\n" +
		"-d, --directory ................................. the directory to process.\n" + 
		"-p, --print ......................................... prints the file list.\n" + 
		"-o, --output_depth . prints the directory name to this depth in debug mode.\n" + 
		"-v, --verbose ......................... prints various performance metrics.\n" + 
		"-h, -help ...................................... display this help message.\n";

	private int mFilesProcessed = 0;
	private int mFilesProcessedDebugFrequency = 1000;
	private int mOutputDepth = 1;
	private int mCurrentDepth = 0;
	private long mStartTime = 0;
	private long mStopTime = 0;
	private long mElapsedTime = 0;
	private boolean mDebug = false;
	/**
	 * False by default, so symbolic links to directories are skipped.
	 */
	private boolean followLinks = false;

	/**
	 * Constructor.
	 */
	public FileListing() {
	}
	
	public boolean getFollowLinks() {
		return followLinks;
	}

	public void setFollowLinks(boolean followLinks) {
		this.followLinks = followLinks;
	}

	/**
	 * Constructor.
	 *
	 * @param debug sets the debug flag
	 */
	public FileListing(boolean debug) {
		mDebug = debug;
	}

	/**
	 * Constructor
	 * 
	 * @param filesProcessedDebugFrequency stdout frequency of processed files
	 * @param outputDepth depth of which to output directory traversal
	 * @param debug sets the debug flag
	 */
	public FileListing(int filesProcessedDebugFrequency, int outputDepth, boolean debug) {
		mDebug = debug;
		mFilesProcessedDebugFrequency = filesProcessedDebugFrequency;
		mOutputDepth = outputDepth;
	}


	/**
	 * Lists the accepted files and the not excluded subdirectories of a
	 * directory; the List is sorted using File.compareTo().
	 *
	 * Errors are printed and yield the entries gathered so far.
	 * 
	 * @param aStartingDir is a valid directory, which can be read.
	 * @param excludeDirectories path prefixes of directories to skip
	 * @param fileFilter filter for the files to add
	 * @return the sorted listing
	 * @throws FileNotFoundException declared for callers
	 */
	public List<File> getFileListing(File aStartingDir, List<String> excludeDirectories, PtDBFileFilter fileFilter) throws FileNotFoundException {
		
		// Counters restart on each call, and the timer starts before validation.
		mFilesProcessed = 0;

		mStartTime = System.currentTimeMillis();

		List<File> result = new ArrayList<File>();

		try {

			validateDirectory(aStartingDir);
			getFileListingNoSort(aStartingDir, result, excludeDirectories, fileFilter);
			// File.compareTo orders by pathname, so files and directories interleave in path
			// order.
			Collections.sort(result);
			
			mStopTime = System.currentTimeMillis();
			// Only set on success. After an error, getElapsedTime keeps the previous call's value,
			// which starts at zero.
			mElapsedTime = mStopTime - mStartTime;

		} catch(Exception e) {
			// All errors, FileNotFoundException included, are printed to standard output and never
			// thrown. The caller gets the entries gathered so far, possibly unsorted.
			PTDBOutput.println(PTDBOutput.Pipe.OUT, e.toString());
		}

		return result;
	}

	/**
	 * Gets the file listing with out sorting
	 *
	 * @param aStartingDir the starting directory
	 * @param files the resulting file listing
	 * @param excludeDirectories path prefixes of directories to skip
	 * @param fileFilter filter for the files to add
	 * @throws FileNotFoundException declared for callers
	 */
	private void getFileListingNoSort(File aStartingDir, List<File> files, List<String> excludeDirectories, PtDBFileFilter fileFilter) throws FileNotFoundException {

		// The depth counter brackets this call, and each collected subdirectory is listed in turn.
		mCurrentDepth++;
		int myDepth = mCurrentDepth;

		if (mDebug && myDepth <= mOutputDepth) {
			PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": listing: " + aStartingDir);
		}

		// only process if not null
		if (files != null) {

			// setup local variables
			ArrayList<File> directories = new ArrayList<File>();

			// get directory listing
			File[] filesAndDirs = aStartingDir.listFiles();

			// listFiles returns null on an I/O error; the directory is then treated as empty.
			if (filesAndDirs != null) {

				for (File file : filesAndDirs) {

					mFilesProcessed++;

					// Anything that is not a regular file, not only directories, goes to the
					// directory branch.
					if (file.isFile()) {
						if (fileFilter.accept(file)) {
							PTDBOutput.println(PTDBOutput.Pipe.OUT, "Adding File: " + file.toString());
							files.add(file);
						}
					} else {
						// do not add links
						String path = file.getAbsolutePath();
						if (path != null) {
							// Checking getFollowLinks first avoids starting a readlink process for
							// every entry when links are followed.
							if (!getFollowLinks() && isLink(path)) {
								PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": skipping link: " + path);
							} else {

								// only add if not excluded
								boolean excludeDirectory = false;
								// excludeDirectories must not be null once a non-file entry is
								// seen; fileFilter must not be null once a regular file is seen.
								for (String directory : excludeDirectories) {
									// This is a plain prefix match on the absolute path, so
									// excluding /usr/lib also excludes /usr/lib64.
									if (path.indexOf(directory) == 0) {
										excludeDirectory = true;
									}
								}

								if (!excludeDirectory) {
									PTDBOutput.println(PTDBOutput.Pipe.OUT, "Adding Directory: " + file.toString());
									directories.add(file);
								}
							}
						}
					}

					// The frequency must not be zero in debug mode, or the modulo throws
					// ArithmeticException.
					if (mDebug && mFilesProcessed % mFilesProcessedDebugFrequency == 0) {
						PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME  + ": files processed: " + mFilesProcessed);
					}
				}
			}

			// This directory's subdirectories follow its files until the caller sorts the list.
			files.addAll(directories);
			for (File directory : directories) {
				getFileListingNoSort(directory, files, excludeDirectories, fileFilter);
			}
		}

		// A mismatch would mean the counter changed without being restored; the tool then exits
		// with status 0.
		if (mDebug && myDepth != mCurrentDepth) {
			PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": error: call tree error");
			System.exit(0);
		}

		mCurrentDepth--;
	}

	private static boolean isLink(String filename) {
		boolean rVal = false;

		try {
			// readlink exits with 0 only for symbolic links
			Process pr = Runtime.getRuntime().exec(new String[] { "readlink", filename });
			BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream()));

			// Drains readlink's output so the process cannot block on a full pipe before waitFor.
			while (input.readLine() != null) { }

			int exitVal = pr.waitFor();

			if (exitVal == 0) {
				rVal = true;
			} else {
				rVal = false;
			}
		} catch(Exception exp) {
			PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": fatal error: badness happened trying to use readline");
			PTDBOutput.println(PTDBOutput.Pipe.OUT, exp.toString());
			exp.printStackTrace();
		}

		return rVal;
	}

	/**
	 * Directory is valid if it exists, is a directory and can be read.
	 *
	 * @param aDirectory the directory to check
	 * @throws FileNotFoundException if the directory does not exist
	 */
	private static void validateDirectory(File aDirectory) throws FileNotFoundException {

		// Checked in this order. Only a missing directory gives FileNotFoundException; the other
		// checks throw IllegalArgumentException.
		if (aDirectory == null) {
			throw new IllegalArgumentException("Directory should not be null.");
		}

		if (!aDirectory.exists()) {
			throw new FileNotFoundException("Directory does not exist: " + aDirectory);
		}

		if (!aDirectory.isDirectory()) {
			throw new IllegalArgumentException("Is not a directory: " + aDirectory);
		}

		if (!aDirectory.canRead()) {
			throw new IllegalArgumentException("Directory cannot be read: " + aDirectory);
		}
	}

	/**
	 * Formats a duration given in seconds as 00h:00m:00s; negative values
	 * give -00h:00m:00s.
	 *
	 * @param totalSeconds the duration in seconds
	 * @return String (00h:00m:00s)
	 */
	public static String convertSecondsToHHMMSS(long totalSeconds) {
		// Input is in seconds: 3725 gives 01h:02m:05s, and 360000 gives 100h:00m:00s because hours
		// are never truncated.
		String rVal = "-00h:00m:00s";

		if (totalSeconds >= 0L) {

			String seconds = Integer.toString((int)(totalSeconds % 60));
			String minutes = Integer.toString((int)((totalSeconds % 3600)/60));
			String hours = Integer.toString((int)(totalSeconds / 3600));

			// Each value needs at most one zero, so the second pass changes nothing.
			for (int i = 0; i < 2; i++)
			{
				if (seconds.length() < 2) {
					seconds = "0" + seconds;
				}
				if (minutes.length() < 2) {
					minutes = "0" + minutes;
				}
				if (hours.length() < 2) {
					hours = "0" + hours;
				}
			}

			rVal = String.format("%sh:%sm:%ss", hours, minutes, seconds);
		}

		return rVal;
	}

	/**
	 * Setter for property 'filesProcessedDebugFrequency'.
	 * 
	 * @param filesProcessedDebugFrequency Value to set for property 'filesProcessedDebugFrequency'.
	 */
	public void setFilesProcessedDebugFrequency(int filesProcessedDebugFrequency) {
		mFilesProcessedDebugFrequency = filesProcessedDebugFrequency;
	}

	/**
	 * Getter for property 'filesProcessedDebugFrequency'.
	 * 
	 * @return Value for property 'filesProcessedDebugFrequency'.
	 */
	public int getFilesProcessedDebugFrequency() {
		return mFilesProcessedDebugFrequency;
	}

	/**
	 * Setter for property 'outputDepth'.
	 * 
	 * @param outputDepth Value to set for property 'outputDepth'.
	 */
	public void setOutputDepth(int outputDepth) {
		mOutputDepth = outputDepth;
	}

	/**
	 * Getter for property 'outputDepth'.
	 * 
	 * @return Value for property 'outputDepth'.
	 */
	public int getOutputDepth() {
		return mOutputDepth;
	}

	/**
	 * Getter for property 'elapsedTime'.
	 * 
	 * @return Value for property 'elapsedTime'.
	 */
	public long getElapsedTime() {
		return mElapsedTime;
	}

	/**
	 * Setter for property 'debug'.
	 * 
	 * @param debug Value to set for property 'debug'.
	 */
	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	/**
	 * Getter for property 'debug'.
	 * 
	 * @return Value for property 'debug'.
	 */
	public boolean getDebug() {
		return mDebug;
	}

	/**
	 * The main entry point for the FileListing application.
	 *
	 * @param args command line arguments
	 * @throws java.io.FileNotFoundException declared by the listing
	 */
	public static void main(String[] args) throws java.io.FileNotFoundException {
		// Checked before options are parsed, so an expired license stops even --help.
		if (PtDB.licenseHasExpired(APP_NAME)) {
			PTDBOutput.println(PTDBOutput.Pipe.ERR, APP_NAME + ": license expired on: " + PtDB.getLicenseExpireDate());
			System.exit(-1);
		}

		// parse command line options
		CmdLineParser commandLineParser = new CmdLineParser();
		CmdLineParser.Option directoryOpt = commandLineParser.addStringOption('d', "directory");
		CmdLineParser.Option printOpt = commandLineParser.addBooleanOption('p', "print");
		CmdLineParser.Option outputDepthOpt = commandLineParser.addIntegerOption('o', "output_depth");
		CmdLineParser.Option verboseOpt = commandLineParser.addBooleanOption('v', "verbose");
		CmdLineParser.Option helpOpt = commandLineParser.addBooleanOption('h', "help");

		try {
			commandLineParser.parse(args);
		}
		catch ( CmdLineParser.OptionException e ) {
			PTDBOutput.println(PTDBOutput.Pipe.ERR, e.getMessage());
			PTDBOutput.println(PTDBOutput.Pipe.ERR, USAGE);
			System.exit(-1);
		}

		String directory = (String)commandLineParser.getOptionValue(directoryOpt);
		Boolean print = (Boolean)commandLineParser.getOptionValue(printOpt);
		Boolean help = (Boolean)commandLineParser.getOptionValue(helpOpt);
		Integer outputDepth = (Integer)commandLineParser.getOptionValue(outputDepthOpt);
		Boolean verbose = (Boolean)commandLineParser.getOptionValue(verboseOpt);

		if (help != null && help == true) {
			PTDBOutput.println(PTDBOutput.Pipe.ERR, USAGE);
			System.exit(-1);
		}

		if (directory == null) {
			// Defaults to the working directory.
			directory = "./";
		}

		int outputDepthValue = 1;
		if (outputDepth != null) {
			outputDepthValue = outputDepth.intValue();
		}

		boolean debug = false;
		if (verbose != null && verbose == true) {
			debug = true;
		}

		File startingDirectory = new File(directory);

		FileListing fileListing = new FileListing(debug);
		fileListing.setOutputDepth(outputDepthValue);
		// No exclusions; only library and header files are kept.
		List<File> files = fileListing.getFileListing(startingDirectory, new ArrayList<String>(), new AcceptedFilesFilter());
		// Elapsed milliseconds are divided by 1000, truncating, because the formatter expects
		// seconds.
		PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": time taken to obtain file listing: " + convertSecondsToHHMMSS(fileListing.getElapsedTime() / 1000));

		if (print != null && print == true) {
			for (File file : files) {
				PTDBOutput.println(PTDBOutput.Pipe.OUT, file.toString());
			}
		}

	}
}
