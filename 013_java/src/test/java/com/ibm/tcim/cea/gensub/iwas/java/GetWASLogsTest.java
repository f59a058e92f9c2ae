/*
 * Runs a log collector against a connection on localhost port 8880 and checks what it produces.
 * Tests 1, 2, 3 and 6 each build a collector with its own output file name, delete any earlier
 * output, call collectingStart with the activity.log pattern and a start day, then compare the
 * written file byte for byte to a reference file through filesAreIdentical. Test 5 instead hands
 * two object names to getAdminOperationsAgent and checks which one it picks for a config path. A
 * mismatch fails the test through assertFalse on a constant true.
 */
package com.ibm.tcim.cea.gensub.iwas.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Logger;

import javax.management.ObjectName;

import junit.framework.TestCase;

/** Test for GetWASLogs
 */
public class GetWASLogsTest extends TestCase {

	/** Test 1
	 */
	public static void testGetLogs1() throws Exception {
		// Set up
		Logger logger = Logger.getLogger("MyLog");
		// Every test fetches the same named logger, so this level setting is shared by all tests
		// that use it.
		logger.setLevel(java.util.logging.Level.ALL);
		// The sixth argument names the output file that is compared below, and the seventh differs
		// per test, so tests do not reuse each other's files.
		GetWASLogs g = new GetWASLogs("localhost", "8880", "", "", "", "chunk1", "props1", "fake", "fake", logger);
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
		System.out.println("test 1: Start");
		java.util.Date date1 = format.parse("2008-02-11");
		// The pattern holds only a day, so the calendar is set to the start of that day in the
		// default time zone.
		java.util.Calendar cal1 = java.util.Calendar.getInstance();
		cal1.setTime(date1);
		String patterns = "activity.log";

		// Testing
		File fCn = new File("test_chunk123");
		// The file is deleted before collecting so that output left by an earlier run cannot make
		// the comparison pass when nothing new is written.
		File fTST = new File("chunk1");
		// remove the file
		fTST.delete();
		g.collectingStart(patterns, cal1);
		// If either file is missing, filesAreIdentical returns false, so a run that writes no
		// output fails here.
		if (filesAreIdentical(fCn, fTST)) {
			System.out.println("test 1: Passed - identical files");
		} else {
			System.out.println("test 1: not identical files");
			// Asserting that true is false fails unconditionally, which turns the else branch into
			// a test failure carrying this message.
			assertFalse("Test 1 fails - files are not identical", true);
		}
	}


	/** Test 2
	 */
	public void testGetLogs2() throws Exception {
		// Set up
		Logger logger = Logger.getLogger("MyLog");
		logger.setLevel(java.util.logging.Level.ALL);
		// Apart from the output and props names, only the last two string arguments differ from
		// test 1, yet the expected reference file is the same.
		GetWASLogs g = new GetWASLogs("localhost", "8880", "", "", "", "chunk2", "props2", "CEA1DCD597C2768F00E423874BE820E855", "2008-02-07T16:14:29.360Z", logger);
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
		System.out.println("test 2: Start");
		java.util.Date date1 = format.parse("2008-02-11");
		java.util.Calendar cal1 = java.util.Calendar.getInstance();
		cal1.setTime(date1);
		String patterns = "activity.log";

		// Testing
		File fCn = new File("test_chunk123");
		File fTST = new File("chunk2");
		// remove the file
		fTST.delete();
		g.collectingStart(patterns, cal1);
		if (filesAreIdentical(fCn, fTST)) {
			System.out.println("test 2: Passed - identical files");
		} else {
			System.out.println("test 2: not identical files");
			assertFalse("Test 2 fails - files are not identical", true);
		}
	}

	/** Test 3
	 */
	public void testGetLogs3() throws Exception {
		// Set up
		Logger logger = Logger.getLogger("MyLog");
		logger.setLevel(java.util.logging.Level.ALL);
		// As in tests 1 and 2, only the two trailing string arguments vary, and the result is
		// checked against the same reference file.
		GetWASLogs g = new GetWASLogs("localhost", "8880", "", "", "", "chunk3", "props3", "fake", "2008-02-09", logger);
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
		System.out.println("test 3: Start");
		java.util.Date date1 = format.parse("2008-02-11");
		java.util.Calendar cal1 = java.util.Calendar.getInstance();
		cal1.setTime(date1);
		String patterns = "activity.log";

		// Testing
		File fCn = new File("test_chunk123");
		File fTST = new File("chunk3");
		// remove the file
		fTST.delete();
		g.collectingStart(patterns, cal1);
		if (filesAreIdentical(fCn, fTST)) {
			System.out.println("test 3: Passed - identical files");
		} else {
			System.out.println("test 3: not identical files");
			assertFalse("Test 3 fails - files are not identical", true);
		}
	}


	/** Test 5
	 */
	public void testGetLogs5() throws Exception {
		// Set up
		Logger logger = Logger.getLogger("MyLog");
		logger.setLevel(java.util.logging.Level.ALL);
		GetWASLogs g = new GetWASLogs("localhost", "8880", "", "", "", "chunk5", "props5", "fake", "2008-02-09", logger);
		System.out.println("test 5: Start");

		// Testing
		java.util.Set< ObjectName > queryNames = new java.util.HashSet<ObjectName> ();
		ObjectName parentAdmOper = new ObjectName("WebSphere:name=AdminOperations");
		ObjectName child1 = new ObjectName("WebSphere:name=AdminOperations,process=server1,platform=proxy, node=vm-sampleNDCellManager01,version=6.1.0.0,type=AdminOperations,mbeanIdentifier=AdminOperations,cell=vm-sampleNDCell01,spec=1.0");
		ObjectName child2 = new ObjectName("WebSphere:name=AdminOperations,process=dmgr,platform=proxy,node=vm-sampleNDCellManager01,version=6.1.0.0,type=AdminOperations,mbeanIdentifier=AdminOperations,cell=vm-sampleNDCell01,spec=1.0");
		String configId = "cells/vm-sampleNDCell01/nodes/vm-sampleNDCellManager01/servers/dmgr";
		// Both candidates share the name key and differ mainly in their process key, which is
		// server1 for child1 and dmgr for child2.
		queryNames.add(child1);
		queryNames.add(child2);
		// The config path ends in servers/dmgr, so the test expects the candidate whose process
		// key is dmgr, which is child2.
		ObjectName vAdminOperationsAgent = g.getAdminOperationsAgent(queryNames,  configId);
		if (vAdminOperationsAgent.equals(child2)) {
			System.out.println("test 5: Passed - identical mbeans");
		} else {
			System.out.println("test 5: not identical mbeans");
			assertFalse("Test 5 fails - mbeans are not identical", true);
		}
	}

	/** Test 6
	 */
	public void testGetLogs6() throws Exception {
		// Set up
		Logger logger = Logger.getLogger("MyLog");
		logger.setLevel(java.util.logging.Level.ALL);
		// Unlike tests 1 to 3, this setup is checked against its own reference file, test_chunk6.
		GetWASLogs g = new GetWASLogs("localhost", "8880", "", "", "", "chunk6", "props6", "CEA1DCD597C278D8F0E423874BE820E857", "2008-02-09T16:14:29.375Z", logger);
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
		System.out.println("test 6: Start");
		java.util.Date date1 = format.parse("2008-02-11");
		java.util.Calendar cal1 = java.util.Calendar.getInstance();
		cal1.setTime(date1);
		String patterns = "activity.log";

		// Testing
		File fCn = new File("test_chunk6");
		File fTST = new File("chunk6");
		// remove the file
		fTST.delete();
		g.collectingStart(patterns, cal1);
		if (filesAreIdentical(fCn, fTST)) {
			System.out.println("test 6: Passed - identical files");
		} else {
			System.out.println("test 6: not identical files");
			assertFalse("Test 6 fails - files are not identical", true);
		}
	}

	/** Empty test.
	 */
	public static void testMakeLogs() {
	}

	/**
	 * Compares the contents of two files to see if they are equal.
	 *
	 * @param expectedFile
	 *            Expected File
	 * @param actualFile
	 *            Actual File
	 * @return {@code true} if the files are the same, otherwise {@code false}
	 */
	private static boolean filesAreIdentical(File expectedFile, File actualFile) throws IOException {
		// A missing or null file counts as a mismatch rather than an error, so callers get false
		// instead of an exception.
		if (expectedFile == null || !expectedFile.exists() || actualFile == null || !actualFile.exists()) {
			System.out.println("One of files doesn't exist");
			return false;
		}
		// Equal lengths are checked first, so the loop below only has to find the first differing
		// byte and never sees one file run out early.
		if (expectedFile.length() != actualFile.length())
			return false;
		FileInputStream expectedStream = new FileInputStream(expectedFile);
		FileInputStream actualStream = new FileInputStream(actualFile);
		try {
			final int BUF_SIZE = 4096;
			byte[] expectedBuf = new byte[BUF_SIZE];
			byte[] actualBuf = new byte[BUF_SIZE];
			int bytesRead;
			// The expected file is read in blocks of up to 4096 bytes. For a 5000-byte file, two
			// passes could read 4096 and then 904 bytes, though read may return fewer.
			while ((bytesRead = expectedStream.read(expectedBuf)) > 0) {
				// fill actualBuf with the same number of bytes
				int offset = 0;
				int n;
				// A single read may return fewer bytes than asked, so this loop keeps reading
				// until actualBuf holds as many bytes as were just read from the expected file.
				while (offset < bytesRead && (n = actualStream.read(actualBuf, offset, bytesRead - offset)) > 0)
					offset += n;
				// Only the first bytesRead entries are compared, because any bytes beyond that are
				// left over from an earlier block.
				for (n = 0; n < bytesRead; n++)
					if (expectedBuf[n] != actualBuf[n])
						return false;
			}
			// The loop finished without a difference, and the lengths matched, so every byte
			// agrees.
			return true;
		} finally {
			// Both streams are closed whether the comparison returns early, completes or throws.
			expectedStream.close();
			actualStream.close();
		}
	}
}
