/*
 * Tests MultiLineSource's field extraction, timestamp parsing and file search. Each test builds a
 * source from six strings (event start regex, event end regex, timestamp regex, field prefix,
 * field suffix, date pattern) and calls one method, comparing its result with compareTo against an
 * expected value. On a mismatch it prints a message and calls assertFalse with true, which forces
 * the failure. The last two tests read a file named TKLM relative to the working directory, so
 * their outcome depends on that file's contents.
 */
package com.ibm.tcim.cea.gensub.itklm.java;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.TestCase;

/**
 * Tests for the MultiLineSource class.
 */
public class MultiLineSourceTest extends TestCase {
	
	public static void testGetRecordFromField() throws Exception{
		// The constructor arguments can all be empty because getRecordFromField receives the
		// prefix and suffix directly; stripping "timestamp=" with an empty suffix should leave
		// only the date text.
		MultiLineSource multiLineSource = new MultiLineSource("", "", "", "", "", "");
		String timestampLine = "timestamp=Tue Jul 07 17:21:41 EEST 2009";
		if(multiLineSource.getRecordFromField(timestampLine, "timestamp=", "").compareTo("Tue Jul 07 17:21:41 EEST 2009") == 0){
			System.out.println("test 1: Passed - identical records");
		}else{
			System.out.println("test 1: not identical records");
			// assertFalse on the constant true always fails, so this branch turns a mismatch into
			// a reported test failure carrying this message.
			assertFalse("Test 1 fails - records are not identical", true);
		}
	}
	
	public static void testGetTimeStampFromField() throws Exception{
		// The expected Date is parsed with the same pattern the source receives, so both sides
		// follow identical SimpleDateFormat rules and match only if the source strips the prefix
		// correctly before parsing the rest.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy");
		Date expectedTimeStamp = simpleDateFormat.parse("Tue Jul 07 17:21:41 EEST 2009");
		
		String eventStartRegex = "";
		String eventEndRegex = "";
		String timeStampRegex = "";
		String timeStampFieldPrefix = "timestamp=";
		String timeStampFieldSuffix = "";
		String dateFormatPattern = "EEE MMM dd hh:mm:ss z yyyy";
		MultiLineSource multiLineSource = new MultiLineSource(eventStartRegex, eventEndRegex, timeStampRegex,
																timeStampFieldPrefix, timeStampFieldSuffix, dateFormatPattern);
		String timestampLine = "timestamp=Tue Jul 07 17:21:41 EEST 2009";
		// Date.compareTo returns 0 only when both dates hold the same millisecond instant.
		if(expectedTimeStamp.compareTo(multiLineSource.getTimeStampFromField(timestampLine)) == 0){
			System.out.println("test 2: Passed - identical timestamps");
		}else{
			System.out.println("test 2: not identical timestamps");
			assertFalse("Test 2 fails - timestamps are not identical", true);
		}
	}
	
	public static void testConvertTimeStampToDate() throws Exception{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy");
		Date expectedTimeStamp = simpleDateFormat.parse("Tue Jul 07 17:21:41 EEST 2009");
		
		String eventStartRegex = "";
		String eventEndRegex = "";
		String timeStampRegex = "";
		// The prefix is empty because convertTimeStampToDate is given the bare date text rather
		// than a whole field line.
		String timeStampFieldPrefix = "";
		String timeStampFieldSuffix = "";
		String dateFormatPattern = "EEE MMM dd hh:mm:ss z yyyy";
		MultiLineSource multiLineSource = new MultiLineSource(eventStartRegex, eventEndRegex, timeStampRegex,
																timeStampFieldPrefix, timeStampFieldSuffix, dateFormatPattern);
		String timestamp = "Tue Jul 07 17:21:41 EEST 2009";
		if(expectedTimeStamp.compareTo(multiLineSource.convertTimeStampToDate(timestamp)) == 0){
			System.out.println("test 1: Passed - identical timestamps");
		}else{
			System.out.println("test 3: not identical timestamps");
			assertFalse("Test 3 fails - timestamps are not identical", true);
		}
	}
	
	public static void testGetEventIndex() throws Exception{
		// The start regex matches up to three words followed by "event:[", and the end regex
		// matches a line ending in whitespace then "]".
		String eventStartRegex = "\\w+\\s+\\w*\\s*\\w*\\s*event:\\[\\s*";
		String eventEndRegex = "\\s+\\]$";
		// This matches a whole line: optional indentation, "timestamp=", then day name, month, day
		// number, h:m:s, zone and year.
		String timeStampRegex = "\\s*"+ "timestamp=\\w+\\s+\\w+\\s+\\d+\\s+\\d+\\:\\d+\\:\\d+\\s+\\w+\\s+\\d+$";
		String timeStampFieldPrefix = "timestamp=";
		String timeStampFieldSuffix = "";
		String dateFormatPattern = "EEE MMM dd hh:mm:ss z yyyy";
		MultiLineSource multiLineSource = new MultiLineSource(eventStartRegex, eventEndRegex, timeStampRegex,
																timeStampFieldPrefix, timeStampFieldSuffix, dateFormatPattern);
		
		File testFile = new File("TKLM");
		// An index of 0 is expected for this timestamp in the TKLM file the test runs against.
		long expectedIndex = 0;
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormatPattern);
		Date timeStamp = simpleDateFormat.parse("Tue Jul 07 17:21:41 EEST 2009");
		if(multiLineSource.getEventIndex(testFile, timeStamp) == expectedIndex){
			System.out.println("test 4: Passed - right index");
		}else{
			System.out.println("test 4: index is wrong");
			assertFalse("Test 4 fails - index is wrong", true);
		}
	}
	
	public static void testGetRecordFromLastRecord() throws Exception{
		File testFile = new File("TKLM");
		String eventStartRegex = "";
		String eventEndRegex = "";
		String timeStampRegex = "";
		String timeStampFieldPrefix = "timestamp=";
		String timeStampFieldSuffix = "";
		// This pattern uses HH, a 24-hour field, while the other tests use hh.
		String dateFormatPattern = "EEE MMM dd HH:mm:ss z yyyy";
		MultiLineSource multiLineSource = new MultiLineSource(eventStartRegex, eventEndRegex, timeStampRegex,
																timeStampFieldPrefix, timeStampFieldSuffix, dateFormatPattern);
		// The expected value is the timestamp line of the file's final event, prefix included. The
		// prefix and pattern are set because only a line whose timestamp reads is returned.
		String timeStampRegexForSearching = "\\s*timestamp=\\w+\\s+\\w+\\s+\\d+\\s+\\d+\\:\\d+\\:\\d+\\s+\\w+\\s+\\d+$";
		String expectedLastRecord = "timestamp=Thu Jul 09 14:15:37 EEST 2009";
		// The search regex is passed to getFieldFromLastEvent directly, because the timestamp
		// regex given to the constructor is empty.
		if(expectedLastRecord.compareTo(multiLineSource.getFieldFromLastEvent(testFile, timeStampRegexForSearching)) == 0){
			System.out.println("test 5: Passed - identical records");
		}else{
			System.out.println("test 5: not identical records");
			assertFalse("Test 5 fails - records are not identical", true);
		}
	}
}
