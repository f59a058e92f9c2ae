package com.ibm.tcim.cea.gensub.itspm.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ParseFile {

	// input data which is provided thru command line parameters
	public static String inputFile = null;
	public static String outputFile = null;
	public static String timeStamp = null;
	public static String recordType = null;
	public static String platformType = null;
	public static String timestampGlobalIdFile = null;
	public static String globalId = null;

	public static int recordTypeNumber = 0;

	/**
	 * processCbeFile fills in these shared statics, so concurrent calls in one JVM would overwrite
	 * each other's values.
	 */
	public static String lastLine = null;
	public static String firstLine = null;
	public static String lastTimeStamp = null;
	public static String firstTimeStamp = null;
	public static String lastGlobalId = null;

	/**
	 * These values are the process exit codes set by main, so callers depend on them not changing.
	 */
	public final static int ALL_OK = 3;
	public final static int FIRST_FILE_OK = 2;
	/**
	 * The same code is returned for an empty input file, which main treats as nothing to collect.
	 */
	public final static int SECOND_FILE_OK = 4;
	public final static int SUCCESS = 0;
	public final static int ERROR = 1;

	public ParseFile() {
	}

	/**
	 * Get the first line of correct data in the beginning of the file. Use in conjunction with getLastLine() method
	 * @param inputFile
	 *            input text file to read
	 * @param endMarker
	 *            marks end of each record
	 * @return first correct line - i.e. the first one matching the end marker, or "" if none is found.
	 */

	public static String getFirstLine(String inputFile, String endMarker) {

		String firstLine = "";
		boolean firstFound = false;
		RandomAccessFile raf = null;

		try {
			raf = new RandomAccessFile(inputFile, "r");
			while (!firstFound) {
				firstLine = raf.readLine();
				// A line counts only when it ends with the closing tag, so a partial event at the
				// start of the file is skipped.
				if (firstLine != null && firstLine.matches(endMarker)) {
					firstFound = true;
				}
				if ((firstLine == null)) {
					firstFound = true;
					firstLine = "";
				}
			}
			raf.close();
		}
		catch (FileNotFoundException e) {
			System.out.println("File not found");
			e.printStackTrace();
			Runtime.getRuntime().exit(1);
		}
		catch (IOException e) {
			e.printStackTrace();
			Runtime.getRuntime().exit(1);
		}
		return firstLine;
	}

	/**
	 * Get the last line of correct data at the end of the file. Use in conjunction with getFirstLine() method
	 * @param inputFile
	 *            input text file to read
	 * @param startMarker
	 *            marks beginning of each record
	 * @return last correct line - i.e. the one starting with a certain string (CBE audit log record).
	 */

	public static String getLastLine(String inputFile, String startMarker) {

		long offset = 1;
		long fileLength;
		String lastLine = "";
		RandomAccessFile raf = null;
		boolean firstFound = false;

		try {
			raf = new RandomAccessFile(inputFile, "r");
			fileLength = raf.length();
			// step backwards one byte at a time until a line matches the start marker
			while (!firstFound) {
				// Each seek lands one byte earlier, and readLine returns the text from there to
				// the next newline, so the first match is the start of the last complete record.
				raf.seek(fileLength - offset);
				lastLine = raf.readLine();
				// On a zero-length file the seek to -1 throws IOException, which leaves "" as the
				// result.
				if (lastLine.matches(startMarker)) {
					firstFound = true;
				}
				offset++;
				// Stop once the seek has reached byte 0; with no match, lastLine holds whatever
				// was read from the start of the file.
				if ((offset >= fileLength + 1) & (!firstFound)) {
					firstFound = true;
				}
			}
			raf.close();
		}
		catch (FileNotFoundException e) {
			System.out.println("File not found");
			e.printStackTrace();
			Runtime.getRuntime().exit(1);
		}
		catch (IOException e) {
			// return the line read so far
		}
		return lastLine;
	}

	/**
	 * The main method processes the parameters and exits with a code depending on whether the records have been
	 * extracted. Its goal is to extract records with creationTime after some specified date-time. Purpose: incremental
	 * data collection - get only new records
	 * @param args
	 *            inputFile - input log file to read;
	 *            outputFile - file receiving the selected records;
	 *            timestamp - used as a limiter in searching for records in input file;
	 *            recordType - indicator of a record type - defines a method to use;
	 *            platformType - type of the platform - "Windows" or "UNIX";
	 *            timeStampGlobalIdFile - stores info on last globalId and timestamp;
	 *            globalId - value to compare with globalId in log records
	 */

	public static void main(String[] args) {
		int exitCode = 0;

		try {
			inputFile = args[0];
			outputFile = args[1];
			timeStamp = args[2];
			recordType = args[3];
			platformType = args[4];
			timestampGlobalIdFile = args[5];
			globalId = args[6];

			// Only "cbe" is recognised; any other value keeps recordTypeNumber at 0 and falls to
			// the default branch.
			if (recordType.compareTo("cbe") == 0) {
				recordTypeNumber = 1;
			}

			switch (recordTypeNumber) {
				case 1:
					// 1 is for IBM Common Base Event records.
					// check whether a log file contain any information - if not, return an exit code
					File f = new File(inputFile);
					// length() is 0 for a missing file too, so a missing input exits with
					// SECOND_FILE_OK instead of an error.
					if (f.length() == 0) {
						exitCode = ParseFile.SECOND_FILE_OK;
					}
					else {
						Cbe process = new Cbe();
						// method call and assignment to the exitCode
						exitCode = process.processCbeFile(inputFile, outputFile, timeStamp, platformType,
								timestampGlobalIdFile, globalId);
					}
					break;
				default:
					System.out.println("Wrong record type.");
					Runtime.getRuntime().exit(1);
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("Invalid input parameter:" + e.getMessage());
			e.printStackTrace();
			Runtime.getRuntime().exit(1);
		}
		// return a desired code
		Runtime.getRuntime().exit(exitCode);
	}

}
