package com.ibm.tcim.cea.gensub.itds.java;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;
import java.util.Calendar;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

/**
 * Runs collectLogs as main does on logs with 24-hour times and non-ASCII events. The collector
 * starts two days before the calendar it is given.
 */
public class CollectLogsTest extends TestCase {

	/**
	 * Empties a working directory, or creates it. listFiles returns null while the directory does
	 * not exist yet, so the ternary gives an empty loop on a first run. Only files are deleted; a
	 * subdirectory would stay.
	 */
	private static File dir(String name) {
		File dir = new File(name);
		for (File file : dir.listFiles() == null ? new File[0] : dir.listFiles())
			file.delete();
		dir.mkdir();
		return dir;
	}

	private static void write(File file, String text, OpenOption... options) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"), options);
	}

	/**
	 * Runs one collection into dir/chunk and returns it as UTF-8 text. The props file stays in
	 * dir, so a second call on the same dir shares what the first call stored.
	 */
	private static String collect(File dir, int day, int hour) throws Exception {
		File chunk = new File(dir, "chunk");
		// The chunk is deleted first so the text read back holds only this call's output.
		chunk.delete();
		// collectLogs must return 0. Months are zero-based, hence Calendar.DECEMBER, and hours run
		// 0 to 23. With the two-day start, collect(dir, 12, 11) covers events from Dec 10 11:00.
		assertEquals(0, GetITDSLogs.collectLogs(new String[] { "~temp_file?" + chunk, "~act_log?" + dir + "/ibmslapd.log",
				"~aud_log_arch?" + dir + "/ibmslapd.log", "~props_file?" + dir + "/props" },
				new GregorianCalendar(2026, Calendar.DECEMBER, day, hour, 0)));
		return new String(Files.readAllBytes(chunk.toPath()), "UTF-8");
	}

	/** From 11:00 the 12:30 and 13:00 events are new and the 07:00 one is not. */
	public void testEventTimesAreTwentyFourHour() throws Exception {
		File dir = dir("hours");
		write(new File(dir, "ibmslapd.log"), "Dec 10 07:00:00 2026  GLPSRV041I Early.\n"
				+ "Dec 10 12:30:00 2026  GLPSRV041I Noon.\nDec 10 13:00:00 2026  GLPSRV041I Afternoon.\n");
		assertEquals("Dec 10 12:30:00 2026  GLPSRV041I Noon.\nDec 10 13:00:00 2026  GLPSRV041I Afternoon.\n",
				collect(dir, 12, 11));
	}

	/** The archive rotated at 10:20 is copied before the one rotated at 12:20, then the live log. */
	public void testArchivesAreSortedByTwentyFourHourTime() throws Exception {
		File dir = dir("rotated");
		// The 12:20 archive is written before the 10:20 one, so the expected order cannot come
		// from file creation order.
		write(new File(dir, "2026-12-10-12_20_00-00_00_ibmslapd.log"), "Dec 10 12:10:00 2026  GLPSRV041I Second.\n");
		write(new File(dir, "2026-12-10-10_20_00-00_00_ibmslapd.log"), "Dec 10 10:10:00 2026  GLPSRV041I First.\n");
		write(new File(dir, "ibmslapd.log"), "Dec 10 13:00:00 2026  GLPSRV041I Third.\n");
		assertEquals("Dec 10 10:10:00 2026  GLPSRV041I First.\nDec 10 12:10:00 2026  GLPSRV041I Second.\n"
				+ "Dec 10 13:00:00 2026  GLPSRV041I Third.\n", collect(dir, 12, 9));
	}

	/** The stored last event ends in a non-ASCII word and is found again, so a later event of the same second is collected. */
	public void testResumeAfterNonAsciiEvent() throws Exception {
		File dir = dir("encoding");
		File log = new File(dir, "ibmslapd.log");
		write(log, "Dec 10 12:00:00 2026  GLPSRV041I Hello caf\u00e9\n");
		assertEquals("Dec 10 12:00:00 2026  GLPSRV041I Hello caf\u00e9\n", collect(dir, 12, 11));
		// APPEND keeps the first event in the file, so the second chunk holding only the new line
		// shows the first event was skipped.
		write(log, "Dec 10 12:00:00 2026  GLPSRV041I Again.\n", StandardOpenOption.APPEND);
		assertEquals("Dec 10 12:00:00 2026  GLPSRV041I Again.\n", collect(dir, 12, 11));
	}
}
