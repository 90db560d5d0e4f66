package com.elneto.indexing;

import com.elneto.ptdb.PTDBOutput;

import jargs.gnu.CmdLineParser;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses xml file information.
 *
 */
public class FileInformationParser extends DefaultHandler {
	private static String APP_NAME = "FileInformationParser";
	private static String USAGE = "File Information Parser\n" +
		"Usage: FileInformationParser [OPTIONS]\n" +
		"where [OPTIONS] are:\n" +
		"-x, --xml ........................................ the xml string to parse.\n" +
		"-v, --verbose ............. provide info, warning and error message output.\n" + 
		"-h, --help ..................................... display this help message.\n";

	/**
	 * These defaults stay when an element or attribute is absent. Fields are never reset, so
	 * reusing an instance keeps values from an earlier document.
	 */
	private int mRequestingProcessUserID = -1;
	private String mRequestingProcessUsername = null;
	private boolean mIsSymbolicLink = false;
	private int mFileUID = -1;
	private String mFileOwner = null;
	private int mFileGID = -1;
	private String mFileGroup = null;

	/**
	 * Text of the element being parsed; it is cleared at each start tag.
	 */
	private String mCurrentElementString;

	/**
	 * Parses the passed in xml string.
	 *
	 * @param xmlString xml string to parse
	 * @throws SAXException if the xml cannot be parsed
	 * @throws ParserConfigurationException if no parser can be created
	 * @throws IOException if reading the string fails
	 */
	public void parseDocument(String xmlString) throws SAXException, ParserConfigurationException, IOException {

		//get a factory
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Features set on the factory only apply to parsers created after them, so they must come
		// before newSAXParser.
		try {

			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			//get a new instance of parser
			SAXParser sp = spf.newSAXParser();

			//parse the file and also register this class for call backs
			sp.parse(new InputSource(new StringReader(xmlString)), this);

		} catch(SAXException se) {
			// Checked exceptions are rethrown unchanged; an IOException from the reader propagates
			// without a catch.
			throw se;
		} catch(ParserConfigurationException pce) {
			throw pce;
		}
	}

	/**
	 * Accessor.
	 *
	 * @return the requesting process user id
	 */
	public int getRequestingProcessUserID() {
		return mRequestingProcessUserID;
	}

	/**
	 * Accessor.
	 *
	 * @return the requesting process username
	 */
	public String getRequestingProcessUsername() {
		return mRequestingProcessUsername;
	}

	/**
	 * Accessor.
	 *
	 * @return if is symbolic link
	 */
	public boolean getIsSymbolicLink() {
		return mIsSymbolicLink;
	}

	/**
	 * Accessor.
	 *
	 * @return the file uid
	 */
	public int getFileUID() {
		return mFileUID;
	}

	/**
	 * Accessor.
	 *
	 * @return the file owner
	 */
	public String getFileOwner() {
		return mFileOwner;
	}

	/**
	 * Accessor.
	 *
	 * @return the file gid
	 */
	public int getFileGID() {
		return mFileGID;
	}

	/**
	 * Accessor.
	 *
	 * @return the file group
	 */
	public String getFileGroup() {
		return mFileGroup;
	}

	/**
	 * Called at the start of each element.
	 *
	 * @param uri the namespace uri
	 * @param localName the local name
	 * @param qName the qualified name
	 * @param attributes the element attributes
	 * @throws SAXException on parse errors
	 */
	@Override
	public void startElement(
			String uri,
			String localName,
			String qName, 
			Attributes attributes) throws SAXException {

		// reset current element string
		mCurrentElementString = "";

		// get the requesting process user id
		if (qName.equalsIgnoreCase("file_info")) {
			// Element names match ignoring case. The attribute is required: a missing or
			// non-numeric value makes parseInt throw NumberFormatException, which ends the parse.
			mRequestingProcessUserID = Integer.parseInt(attributes.getValue("requesting_process_user_id"));
			mRequestingProcessUsername = attributes.getValue("requesting_process_username");
		}

	}

	/**
	 * Called during the parsing to handle possible character data.
	 *
	 * @param ch the characters
	 * @param start the start position
	 * @param length the number of characters
	 * @throws SAXException on parse errors
	 */
	@Override
	public void characters(
			char[] ch,
			int start,
			int length)
	throws SAXException {

		// The parser may deliver an element's text in several chunks, so each is appended.
		mCurrentElementString += new String(ch, start, length);

	}

	/**
	 * Called at the end of each element.
	 *
	 * @param uri the namespace uri
	 * @param localName the local name
	 * @param qName the qualified name
	 * @throws SAXException on parse errors
	 */
	@Override
	public void endElement(
			String uri,
			String localName,
			String qName) throws SAXException {

		if (qName.equalsIgnoreCase("is_link")) {
			// Only "true", in any case, gives true, so the default sample's "0" reads as false.
			mIsSymbolicLink = Boolean.parseBoolean(mCurrentElementString);
		}

		if (qName.equalsIgnoreCase("uid")) {
			// Empty or non-numeric text throws NumberFormatException, which main reports as a
			// parse error.
			mFileUID = Integer.parseInt(mCurrentElementString);
		} else if (qName.equalsIgnoreCase("owner")) {
			mFileOwner = mCurrentElementString;
		}

		// Matched by name at any depth, so a nested element with the same name overwrites the
		// field.
		if (qName.equalsIgnoreCase("gid")) {
			mFileGID = Integer.parseInt(mCurrentElementString);
		} else if (qName.equalsIgnoreCase("group")) {
			mFileGroup = mCurrentElementString;
		}

	}

	/**
	 * Log a message to the console.
	 *
	 * @param message the message
	 * @param error if message is an error message
	 */
	public static void log(String message, boolean error) {
		// Errors go to the error stream and everything else to standard output.
		if (error) {
			PTDBOutput.println(PTDBOutput.Pipe.ERR, APP_NAME + ": " + message);
		} else {
			PTDBOutput.println(PTDBOutput.Pipe.OUT, APP_NAME + ": " + message);
		}
	}

	/**
	 * Logs a message to the console.
	 *
	 * @param message the message
	 */
	public static void log(String message) {
		log(message, false);
	}

	/**
	 * The main entry point for the FileInformationParser application.
	 *
	 * @param args command line arguments
	 */
	public static void main(String[] args) {

		// parse arguments
		CmdLineParser commandLineParser = new CmdLineParser();
		CmdLineParser.Option xmlStringOpt = commandLineParser.addStringOption('x', "xml");
		CmdLineParser.Option verboseOpt = commandLineParser.addBooleanOption('v', "verbose");
		CmdLineParser.Option helpOpt = commandLineParser.addBooleanOption('h', "help");

		try {
			commandLineParser.parse(args);
		}
		catch (CmdLineParser.OptionException e) {
			PTDBOutput.println(PTDBOutput.Pipe.ERR, e.getMessage());
			log(USAGE, true);
			System.exit(-1);
		}

		String xmlString = (String)commandLineParser.getOptionValue(xmlStringOpt);
		Boolean help = (Boolean)commandLineParser.getOptionValue(helpOpt);
		Boolean verbose = (Boolean)commandLineParser.getOptionValue(verboseOpt);

		// Help prints the usage and exits with -1, just as an error does.
		if (help != null && help == true) {
			log(USAGE, true);
			System.exit(-1);
		}

		if (xmlString == null) {
			// Sample document used when -x is absent, so the tool runs without arguments.
			xmlString = "<file_info requesting_process_user_id=\"501\" requesting_process_username=\"sampleuser\"><is_link>0</is_link><uid>501</uid><owner>sampleuser</owner><gid>20</gid><group>staff</group></file_info>";
			log("xml string not provided, using default: " + xmlString);
		}

		if (verbose != null && verbose == true) {
			PTDBOutput.setVerbose(true);
		} else {
			PTDBOutput.setVerbose(false);
		}

		try {

			// instantiate parser and parse the xml
			FileInformationParser fileInformationParser = new FileInformationParser();
			fileInformationParser.parseDocument(xmlString);
			log(": requesting process user id: " + fileInformationParser.getRequestingProcessUserID());
			log(": requesting process username: " + fileInformationParser.getRequestingProcessUsername());

			if (fileInformationParser.getIsSymbolicLink()) {
				log(": file is a symbolic link");
			} else {
				log(": file is not a symbolic link");
			}
			log(": file uid: " + fileInformationParser.getFileUID());
			log(": file owner: " + fileInformationParser.getFileOwner());
			log(": file gid: " + fileInformationParser.getFileGID());
			log(": file group: " + fileInformationParser.getFileGroup());

		} catch (Exception e) {
			// Any failure, including bad numbers inside elements, prints the input and the usage
			// and exits with -1.
			log("error: unable to parse xml string: " + xmlString, true);
			log(USAGE, true);
			System.exit(-1);
		}

	}
}
