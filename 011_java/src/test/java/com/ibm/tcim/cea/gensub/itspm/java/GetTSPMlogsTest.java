/*
 * Unit tests for the CBE log helpers, checking results against known strings and template files.
 * Tests 2 to 4 read a fixture log named "tspm" from the working directory, whose records each sit
 * on one line. Test 4 also writes "outFile" and "timeFile" there and compares them with
 * "outFile_template" and "timeFile_template". A mismatch is printed and then turned into a failure
 * by an assertion that cannot pass.
 */
package com.ibm.tcim.cea.gensub.itspm.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import junit.framework.TestCase;

/**
 * Unit tests for the CBE log parsing.
 */

public class GetTSPMlogsTest extends TestCase {

	public static void testGetFieldFromRecord()
			throws Exception {

		// creationTime is the first attribute in this record, so getFieldFromRecord's indexOf
		// finds the attribute itself and not some later text containing the same word.
		String recordLine = "<CommonBaseEvent creationTime=\"2009-06-04T12:20:33.851Z\" extensionName=\"TIVOLI_RTSS_AUDIT_ADMIN_COMMAND\" globalInstanceId=\"2b19d89f-74fa-4c0f-bf5f-d378fd612b7b\" msg=\"Tivoli Runtime Security Services has received and processed an administration GETCONFIGCOMP command.\" version=\"1.0.1\"><contextDataElements name=\"transactionId\" type=\"string\"><contextValue>b0f763c9-4267-4196-8f1e-24a6fa483a08</contextValue></contextDataElements><contextDataElements name=\"class\" type=\"string\"><contextValue>com.ibm.tscc.rtss.spif.ServiceCommand</contextValue></contextDataElements><extendedDataElements name=\"AUDIT_SCHEMA_VERSION\" type=\"string\"><values>1.0</values></extendedDataElements><extendedDataElements name=\"adminCommand\" type=\"noValue\"><children name=\"adminCommandComponent\" type=\"string\"><values>com.ibm.tscc.rtss.prefs.Prefs</values></children><children name=\"adminResultDialect\" type=\"string\"><values>http://command.admin.rtss.tscc.ibm.com/AdminCommandPropertiesType</values></children><children name=\"adminResultStatus\" type=\"string\"><values>SUCCESS</values></children><children name=\"adminResultValue\" type=\"string\"><values>[componentProperties: null]</values></children><children name=\"adminResultValueClass\" type=\"string\"><values>org.w3c.dom.Element</values></children><children name=\"command\" type=\"string\"><values>GETCONFIGCOMP</values></children></extendedDataElements><reporterComponentId application=\"IBM Tivoli Runtime Security Services\" component=\"IBM Tivoli Runtime Security Services Policy Decision Point\" componentIdType=\"Application Policy Decision Point\" location=\"host01.example\" locationType=\"hostname\" subComponent=\"IBM Tivoli Runtime Security Services Policy Decision Point @ host01Node01Cell/host01Node01/server1\" componentType=\"Policy Decision Point\"/><sourceComponentId application=\"IBM Tivoli Security Policy Manager\" component=\"IBM Tivoli Security Policy Manager\" componentIdType=\"Security Policy Manager Application\" location=\"host01.example\" locationType=\"hostDesignation\" subComponent=\"IBM Tivoli Security Policy Manager @ host01Node01Cell/host01Node01/server1\" componentType=\"Security Policy Manager\"/><situation categoryName=\"ReportSituation\"><situationType xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"ReportSituation\" reasoningScope=\"INTERNAL\" reportCategory=\"STATUS\"/></situation></CommonBaseEvent>";
		String templateValue = "2009-06-04T12:20:33.851Z";

		Cbe t = new Cbe();
		// compareTo returns 0 only for equal strings, so this checks that the value is exactly the
		// text between the first pair of quotes after the field name.
		if (templateValue.compareTo(Cbe.getFieldFromRecord(recordLine, "creationTime")) == 0) {
			System.out.println("test 1: Passed - identical strings");
		}
		else {
			System.out.println("test 1: not identical strings");
			// assertFalse with a literal true always fails, so the printed message is followed by
			// a JUnit failure carrying this text.
			assertFalse("Test 1 fails - strings are not identical", true);
		}

	}

	public static void testGetFirstLine()
			throws Exception {
		String ls = "<CommonBaseEvent creationTime=\"2009-04-09T12:37:26.791Z\" extensionName=\"IBM_TIVOLI_TSPM_POLICY_ADD\" globalInstanceId=\"e0b5aa21-2e74-41f0-b0d6-da86d394139e\" msg=\"CTGVM0300I User defaultWIMFileBasedRealm/wasadmin request to add New Policy policy completed successfully.\" severity=\"10\" version=\"1.0.1\"><contextDataElements name=\"TSPM.Subject\" type=\"string\"><contextValue>TSPM.Principal: defaultWIMFileBasedRealm/wasadmin</contextValue></contextDataElements><extendedDataElements name=\"AUDIT_SCHEMA_VERSION\" type=\"string\"><values>1.0</values></extendedDataElements><sourceComponentId application=\"Tivoli Security Manager\" component=\"TIVOLI SECURITY POLICY MANAGER\" componentIdType=\"ProductName\" location=\"host01.example\" locationType=\"Hostname\" subComponent=\"host01.example@host01Node01Cell/host01Node01/server1\" threadId=\"WorkManager.TSPM_WorkManager : 0\" componentType=\"ProductName\"/><situation categoryName=\"ReportSituation\"><situationType xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"ReportSituation\" reasoningScope=\"INTERNAL\" reportCategory=\"STATUS\"/></situation></CommonBaseEvent>";
		String name = "";
		ParseFile t = new ParseFile();
		Cbe t1 = new Cbe();
		// With the end marker, getFirstLine returns the first line that ends with the closing
		// event tag. Because each fixture record is one line, that is the first record in the
		// file.
		name = ParseFile.getFirstLine("tspm", Cbe.endMarker);
		if (name.compareTo(ls) == 0) {
			System.out.println("test 2: Passed - identical strings");
		}
		else {
			System.out.println("test 2: not identical strings");
			assertFalse("Test 2 fails - strings are not identical", true);
		}
	}

	public static void testGetLastLine()
			throws Exception {
		String ls = "<CommonBaseEvent creationTime=\"2009-04-10T11:07:02.798Z\" extensionName=\"IBM_TIVOLI_TSPM_POLICY_ADD\" globalInstanceId=\"b0ce21a8-cfbc-42d8-86e7-f2398c52b1f9\" msg=\"CTGVM0300I User defaultWIMFileBasedRealm/wasadmin request to add New policy policy completed successfully.\" severity=\"10\" version=\"1.0.1\"><contextDataElements name=\"TSPM.Subject\" type=\"string\"><contextValue>TSPM.Principal: defaultWIMFileBasedRealm/wasadmin</contextValue></contextDataElements><extendedDataElements name=\"AUDIT_SCHEMA_VERSION\" type=\"string\"><values>1.0</values></extendedDataElements><sourceComponentId application=\"Tivoli Security Manager\" component=\"TIVOLI SECURITY POLICY MANAGER\" componentIdType=\"ProductName\" location=\"host01.example\" locationType=\"Hostname\" subComponent=\"host01.example@host01Node01Cell/host01Node01/server1\" threadId=\"WorkManager.TSPM_WorkManager : 0\" componentType=\"ProductName\"/><situation categoryName=\"ReportSituation\"><situationType xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"ReportSituation\" reasoningScope=\"INTERNAL\" reportCategory=\"STATUS\"/></situation></CommonBaseEvent>";
		String name = "";
		ParseFile t = new ParseFile();
		Cbe t1 = new Cbe();
		// getLastLine steps backwards from the end of the file one byte at a time and stops at the
		// first line it reads that begins with the opening event tag. That is the last record, so
		// the expected line is the fixture's final event.
		name = ParseFile.getLastLine("tspm", Cbe.startMarker);
		if (name.compareTo(ls) == 0) {
			System.out.println("test 3: Passed - identical strings");
		}
		else {
			System.out.println("test 3: not identical strings");
			assertFalse("Test 3 fails - strings are not identical", true);
		}
	}

	public static void testProcessCbeFile()
			throws Exception {

		String inputFile = "tspm";
		String outFile = "outFile";
		String templateFile = "outFile_template";
		// This timestamp sorts after the fixture's first record and before its last one, as the
		// expected lines in tests 2 and 3 show. processCbeFile therefore takes the branch that
		// calls selectRecords.
		String timeStamp = "2009-04-09T12:38:10.552Z";
		String platformType = "Windows";
		String timeGlobIdFile = "timeFile";
		String timeGlobIdFileTemplate = "timeFile_template";
		// Because this value is not "firstcollect", selectRecords ignores the timestamp. It copies
		// only the lines after the one whose globalInstanceId equals this value.
		String globalId = "3b3bad06-5ed7-47fc-8258-6e262c302187";
		int result = ParseFile.SUCCESS;

		Cbe t = new Cbe();
		// The returned code is not checked. The test judges only the two files that processCbeFile
		// writes.
		result = t.processCbeFile(inputFile, outFile, timeStamp, platformType, timeGlobIdFile, globalId);

		if (compareFiles(outFile, templateFile)) {
			// With platform "Windows", the timestamp file holds two CRLF-terminated lines giving
			// the timestamp and globalId of the fixture's last record. The template must match
			// that byte for byte.
			if (compareFiles(timeGlobIdFile, timeGlobIdFileTemplate)) {
				System.out.println("test 4: Passed - identical files");
			}
			else {
				System.out.println("test 4: not identical files");
				assertFalse("Test 4 fails - files are not identical", true);
			}
		}
		else {
			System.out.println("test 4: not identical files");
			assertFalse("Test 4 fails - files are not identical", true);
		}

	}

	/**
	 * Is used in the unit tests.
	 */

	private static boolean compareFiles(String name1, String name2) {
		FileReader fr1 = null;
		FileReader fr2 = null;
		boolean identical = true;
		File fl1 = new File(name1);
		File fl2 = new File(name2);
		// j counts reads and k holds the first file's length. They are longs because File.length
		// returns a long.
		long l = 0;
		long k = 0;
		long j = 0;
		try {
			fr1 = new FileReader(fl1);
			fr2 = new FileReader(fl2);
			// file size should be equal
			if (fl1.length() != fl2.length()) {
				// Files of different size are rejected before any content is read.
				return false;
			}
			// contents should be equal character by character
			for (j = 1, k = fl1.length(); j <= k; j++) {
				int i = fr1.read();
				if (!(fr2.read() == i)) {
					identical = false;
				}
			}
		}
		catch (FileNotFoundException e) {
			System.out.println("File not found: " + e.getMessage());
			// A missing file, either the output or its template, counts as not identical, so the
			// calling test fails and does not throw.
			identical = false;
		}
		catch (IOException e) {
			System.out.println("Read error: " + e.getMessage());
			identical = false;
		}
		return identical;
	}

}
