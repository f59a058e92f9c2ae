package com.ibm.tcim.cea.gensub.itds.java;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;
import java.util.Calendar;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

/**
 * Runs collectLogs as main does, in the audit mode on logs with 24-hour times and in the error-log
 * mode. The audit mode starts two days before the calendar it is given.
 */
public class CollectLogsTest extends TestCase {

	protected void setUp() throws Exception {
		// collectLogs is called directly, not through main, so the line-end length that main would
		// set is set here first.
		GetITDSLogsTest.setLineEndLength();
	}

	private static File dir(String name) {
		File dir = new File(name);
		// listFiles gives null when the directory does not exist yet, so an empty array stands in.
		// Clearing the directory also drops the props file, so each test starts with no resume
		// point.
		for (File file : dir.listFiles() == null ? new File[0] : dir.listFiles())
			file.delete();
		dir.mkdir();
		return dir;
	}

	private static void write(File file, String text, OpenOption... options) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"), options);
	}

	private static String collect(File dir, String logType, int day, int hour) throws Exception {
		File chunk = new File(dir, "chunk");
		chunk.delete();
		assertEquals(0, GetITDSLogs.collectLogs(new String[] { "~temp_file?" + chunk, "~act_log?" + dir + "/ibmslapd.log",
				"~aud_log_arch?" + dir + "/ibmslapd.log", "~props_file?" + dir + "/props", "~log_type?" + logType },
				new GregorianCalendar(2026, Calendar.DECEMBER, day, hour, 0)));
		return new String(Files.readAllBytes(chunk.toPath()), "UTF-8");
	}

	/** From 11:00 the 12:30 and 13:00 events are new and the 07:00 one is not. */
	public void testEventTimesAreTwentyFourHour() throws Exception {
		File dir = dir("hours");
		write(new File(dir, "ibmslapd.log"), "Dec 10 07:00:00 2026  GLPSRV041I Early.\n"
				+ "Dec 10 12:30:00 2026  GLPSRV041I Noon.\nDec 10 13:00:00 2026  GLPSRV041I Afternoon.\n");
		// Day 12 at 11:00 puts the audit start at Dec 10 11:00, between the 07:00 and 12:30
		// events.
		assertEquals("Dec 10 12:30:00 2026  GLPSRV041I Noon.\nDec 10 13:00:00 2026  GLPSRV041I Afternoon.\n",
				collect(dir, "AUDIT_LOG_TYPE", 12, 11));
	}

	/** The archive rotated at 10:20 is copied before the one rotated at 12:20, then the live log. */
	public void testArchivesAreSortedByTwentyFourHourTime() throws Exception {
		File dir = dir("rotated");
		write(new File(dir, "2026-12-10-12_20_00-00_00_ibmslapd.log"), "Dec 10 12:10:00 2026  GLPSRV041I Second.\n");
		write(new File(dir, "2026-12-10-10_20_00-00_00_ibmslapd.log"), "Dec 10 10:10:00 2026  GLPSRV041I First.\n");
		write(new File(dir, "ibmslapd.log"), "Dec 10 13:00:00 2026  GLPSRV041I Third.\n");
		// Day 12 at 09:00 starts at Dec 10 09:00, before all three events, so only their order
		// decides the result.
		assertEquals("Dec 10 10:10:00 2026  GLPSRV041I First.\nDec 10 12:10:00 2026  GLPSRV041I Second.\n"
				+ "Dec 10 13:00:00 2026  GLPSRV041I Third.\n", collect(dir, "AUDIT_LOG_TYPE", 12, 9));
	}

	/** The first run copies the whole error log, whatever its dates; the second only the appended line. */
	public void testErrorLogMode() throws Exception {
		File dir = dir("errors");
		File log = new File(dir, "ibmslapd.log");
		String started = "Dec 01 07:01:00 2026  GLPSRV042I Started.";
		write(log, "Dec 01 07:00:00 2026  GLPSRV041I Starting.\n" + started + "\n");
		assertEquals("Dec 01 07:00:00 2026  GLPSRV041I Starting.\n" + started + "\n", collect(dir, "ERROR_LOG_TYPE", 12, 11));
		// The "Starting." line is 42 characters plus "\n", so P=43 is the byte offset where the E
		// line begins.
		assertEquals("[LOG ibmslapd.log]\nE=" + started + "\nP=43\n",
				new String(Files.readAllBytes(new File(dir, "props").toPath()), "UTF-8"));
		write(log, "Dec 12 12:00:00 2026  GLPSRV043I Stopping.\n", StandardOpenOption.APPEND);
		assertEquals("Dec 12 12:00:00 2026  GLPSRV043I Stopping.\n", collect(dir, "ERROR_LOG_TYPE", 12, 11));
	}

	/** Positions are byte offsets, so a non-ASCII name in an earlier line moves no resume point. */
	public void testNonAsciiLogResumesInBothModes() throws Exception {
		// é and ü each take two bytes in UTF-8, so each later line starts two bytes past its
		// character index.
		String bind = "Dec 12 07:02:23 2026  GLPSRV041I Bind by cn=Jos\u00e9 M\u00fcller.\n";
		String started = "Dec 12 08:02:23 2026  GLPSRV041I Server started.\n";
		String stopped = "Dec 12 09:02:23 2026  GLPSRV041I Server stopped.\n";
		for (String logType : new String[] { "AUDIT_LOG_TYPE", "ERROR_LOG_TYPE" }) {
			// dir clears the props file left by the audit pass, so the error-log pass does not
			// resume from it.
			File dir = dir("nonascii");
			write(new File(dir, "ibmslapd.log"), bind + started);
			assertEquals(bind + started, collect(dir, logType, 12, 9));
			write(new File(dir, "ibmslapd.log"), stopped, StandardOpenOption.APPEND);
			assertEquals(stopped, collect(dir, logType, 12, 9));
		}
	}
}
