package com.ibm.tcim.cea.gensub.itspm.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This program processes logs in CBE format.
 */

public class Cbe {

	// marker that serves to mark a start of 1 CBE event
	public static String startMarker = "^<CommonBaseEvent.*";
	// marker which mark the end of an event
	public static String endMarker = "^.*</CommonBaseEvent>$";

	/**
	 * On input: a log file and parameters on records that should be extracted. On output: log file stored in one of
	 * parameters that contain records from the original log file after a specific globalId or timestamp record.
	 * @param inputFile
	 *            input log file
	 * @param outputFile
	 *            result of the program operation
	 * @param timeStamp
	 *            selected records should have timestamps greater than this parameter
	 * @param platformType
	 *            specifies endline symbols ("Windows" or "UNIX")
	 * @param timestampGlobalIdFile
	 *            result of the program operation. Stores information about last timestamp and globalId in a given log
	 *            file.
	 * @param globalId
	 *            selected records are those after the record with this globalId. If the value = "firstcollect" then use
	 *            value of timeStamp instead.
	 */

	public int processCbeFile(String inputFile, String outputFile, String timeStamp, String platformType,
			String timestampGlobalIdFile, String globalId) {
		int result = ParseFile.SUCCESS;
		RandomAccessFile raf = null;
		File timeStampGlobalIdFile = new File(timestampGlobalIdFile);

		// The first record is the first line ending with the end marker and the last is found by
		// scanning backwards for the start marker, so both must be whole one-line events.
		ParseFile.firstLine = ParseFile.getFirstLine(inputFile, endMarker);
		// getFieldFromRecord returns "" if the line lacks the field, as when getFirstLine finds no
		// match and returns "".
		ParseFile.firstTimeStamp = getFieldFromRecord(ParseFile.firstLine, "creationTime");
		ParseFile.lastLine = ParseFile.getLastLine(inputFile, startMarker);
		ParseFile.lastTimeStamp = getFieldFromRecord(ParseFile.lastLine, "creationTime");
		ParseFile.lastGlobalId = getFieldFromRecord(ParseFile.lastLine, "globalInstanceId");

		// Timestamps are compared as strings, which orders them correctly only while every value
		// has the same fixed-width ISO form, e.g. "2009-04-09T12:37:26.791Z".
		if (timeStamp.compareTo(ParseFile.firstTimeStamp) < 0) {
			result = ParseFile.FIRST_FILE_OK;
			System.out.println("Log file \"" + inputFile + "\"" + " should be copied to the resulting chunk.");
		}
		// An equal timestamp counts as already collected, so nothing from this file is needed when
		// the caller's timestamp matches the last record.
		if ((timeStamp.compareTo(ParseFile.lastTimeStamp) > 0) | (timeStamp.compareTo(ParseFile.lastTimeStamp) == 0)) {
			result = ParseFile.SECOND_FILE_OK;
			System.out.println("Log file \"" + inputFile + "\"" + " should not be copied to the resulting chunk.");
		}

		// Only a timestamp inside [first, last) reaches selectRecords, and this branch overrides
		// any result set by the two checks above.
		if ((timeStamp.compareTo(ParseFile.firstTimeStamp) >= 0)
				& (timeStamp.compareTo(ParseFile.lastTimeStamp) < 0)) {
			if (selectRecords(inputFile, outputFile, globalId, platformType, timeStamp) == ParseFile.SUCCESS) {
				result = ParseFile.ALL_OK;
				System.out.println("Log file \"" + inputFile + "\"" + " should be copied partly to the resulting chunk.");
			}
			else {
				result = ParseFile.ERROR;
				System.out.println("Error: Log file \"" + inputFile + "\"" + " cannot be parsed correctly.");
			}
		}

		// store timestamp and globalId
		if (timeStampGlobalIdFile.exists()) {
			timeStampGlobalIdFile.delete();
		}
		String recordLine = "timestamp=" + ParseFile.lastTimeStamp;
		// Any platformType other than "Windows" or "UNIX" adds no line separator, so both values
		// end up on one line.
		if (platformType.compareTo("Windows") == 0) {
			recordLine = recordLine + "\r\n";
		}
		if (platformType.compareTo("UNIX") == 0) {
			recordLine = recordLine + "\n";
		}
		recordLine = recordLine + "globalId=" + ParseFile.lastGlobalId;
		if (platformType.compareTo("Windows") == 0) {
			recordLine = recordLine + "\r\n";
		}
		if (platformType.compareTo("UNIX") == 0) {
			recordLine = recordLine + "\n";
		}
		try {
			raf = new RandomAccessFile(timeStampGlobalIdFile, "rw");
			// writeBytes keeps only the low byte of each char, so non-Latin-1 text in the values
			// is altered.
			raf.writeBytes(recordLine);
			raf.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			result = ParseFile.ERROR;
		}
		catch (IOException e) {
			e.printStackTrace();
			result = ParseFile.ERROR;
		}
		return result;
	}

	/**
	 * In input file, look for records with timestamp later than that specified by the "timeStamp" parameter and put them
	 * into the output file. Or if globalId is specified, get the records following the record with the globalId
	 * specified by the "globalId" parameter.
	 * @param inputFile
	 *            input log file
	 * @param outputFile
	 *            selected records
	 * @param globalId
	 *            selected records are those after the record with this globalId. If the value = "firstcollect" then use
	 *            value of timeStamp instead.
	 * @param platformType
	 *            endline symbols are different and depend on the platform
	 * @param timeStamp
	 *            selected records should have timestamps greater than this parameter. Used only if globalId="firstcollect"
	 * @return indicator on how the processing succeeds
	 */

	public static int selectRecords(final String inputFile, final String outputFile, final String globalId,
			final String platformType, final String timeStamp) {
		RandomAccessFile raf = null;
		RandomAccessFile outRaf = null;
		File outFile = null;
		boolean start = false;
		String line = "";
		int result = ParseFile.SUCCESS;

		try {
			raf = new RandomAccessFile(inputFile, "r");
			outFile = new File(outputFile);
			if (outFile.exists()) {
				outFile.delete();
			}
			outRaf = new RandomAccessFile(outFile, "rw");
			// RandomAccessFile.readLine reads bytes as Latin-1 and strips the line terminator,
			// which is why one is added back before each write.
			while ((line = raf.readLine()) != null) {
				if (!start) {
					if (globalId.compareTo("firstcollect") == 0) {
						// In firstcollect mode the first newer line is written here, and every
						// later line is then copied without checking its timestamp.
						if (getFieldFromRecord(line, "creationTime").compareTo(timeStamp) > 0) {
							start = true;
							if (platformType.compareTo("Windows") == 0) {
								line = line + "\r\n";
							}
							if (platformType.compareTo("UNIX") == 0) {
								line = line + "\n";
							}
							outRaf.writeBytes(line);
						}
					}
					else {
						// In globalId mode the matching record itself is not written; only the
						// lines after it are copied.
						if (getFieldFromRecord(line, "globalInstanceId").compareTo(globalId) == 0) {
							start = true;
						}
					}
				}
				else {
					if (platformType.compareTo("Windows") == 0) {
						line = line + "\r\n";
					}
					if (platformType.compareTo("UNIX") == 0) {
						line = line + "\n";
					}
					outRaf.writeBytes(line);
				}
			}
			// If the globalId is never found, the output file is still created but left empty, and
			// the result stays SUCCESS.
			outRaf.close();
			raf.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			result = ParseFile.ERROR;
		}
		catch (IOException e) {
			e.printStackTrace();
			result = ParseFile.ERROR;
		}
		return result;
	}

	/**
	 * Extract a field value from the whole CBE line.
	 * @param recordLine
	 *            whole record
	 * @param fieldName
	 *            field name
	 * @return  field value, i.e. the text between the first pair of quotes following the field name
	 */

	public static String getFieldFromRecord(String recordLine, String fieldName) {
		String record = "";
		String valueStr = "";

		// A line without the field, such as an XML header, gives "".
		if (recordLine.indexOf(fieldName) < 0)
			return valueStr;
		record = recordLine.substring(recordLine.indexOf(fieldName), recordLine.length());
		// remove field name
		record = record.substring(record.indexOf("\"") + 1, record.length());
		// For creationTime="2009-06-04T12:20:33.851Z" this returns 2009-06-04T12:20:33.851Z.
		valueStr = record.substring(0, record.indexOf("\""));
		return valueStr;
	}

}
