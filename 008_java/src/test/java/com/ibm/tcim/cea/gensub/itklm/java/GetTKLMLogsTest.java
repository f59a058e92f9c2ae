package com.ibm.tcim.cea.gensub.itklm.java;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * Runs GetTKLMLogs.main as a user runs it, in a child JVM (it ends in System.exit), on the log
 * directory tklm with the active log audit.log. Part 009 runs these tests on its own GetTKLMLogs.
 */
public class GetTKLMLogsTest extends TestCase {

	/**
	 * One hour in milliseconds, the unit that currentTimeMillis and setLastModified use.
	 */
	private static final long HOUR = 3600000;

	private final File dir = new File("tklm");

	private String printed;

	protected void setUp() {
		// listFiles returns null while tklm does not exist yet, and mkdir then creates it.
		for (File file : dir.listFiles() == null ? new File[0] : dir.listFiles())
			file.delete();
		dir.mkdir();
	}

	private static String event(String time, String action) {
		return "AuditPoint event:[\n  timestamp=" + time + "\n  action=" + action + "\n ]\n";
	}

	/** A time as Date.toString writes it in UTC. */
	private static String utc(long millis) {
		// Locale.US keeps day and month names in English whatever the default locale is. The
		// pattern matches the layout Date.toString uses.
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	private File write(String name, String text, StandardOpenOption... options) throws Exception {
		return Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"), options).toFile();
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	private void run(String zone, int exitCode) throws Exception {
		// The child JVM runs with the given user.timezone, so timestamps are parsed in a zone the
		// test controls. Its output goes to the file "printed".
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.timezone=" + zone, "-cp", System.getProperty("java.class.path"), GetTKLMLogs.class.getName(),
				"tklm", "audit.log", "tklm/sublog", "tklm/props", "UNIX").redirectErrorStream(true)
				.redirectOutput(new File(dir, "printed")).start();
		// The child is killed and waited for before the test fails, so it cannot keep running
		// after the test.
		if (!process.waitFor(30, TimeUnit.SECONDS)) {
			process.destroyForcibly().waitFor();
			fail("still running after 30 s");
		}
		printed = read("printed");
		// The child's output is the assertion message, so a wrong exit code shows what was
		// printed.
		assertEquals(printed, exitCode, process.exitValue());
	}

	/** The events of the newest time are kept for the next run, which starts from them. */
	public void testInitialAndRepeatCollect() throws Exception {
		long now = System.currentTimeMillis();
		String archived = event(utc(now - 3 * HOUR), "login"), first = event(utc(now - 2 * HOUR), "key.create");
		String second = event(utc(now - HOUR), "key.export"), third = event(utc(now - HOUR / 2), "logout");
		// The rotated log is dated after its event but before the events in audit.log, so it is
		// read first.
		write("audit.log.1", archived).setLastModified(now - 5 * HOUR / 2);
		write("audit.log", first + second);
		run("UTC", 0);
		assertEquals(archived + first, read("sublog"));
		assertEquals("timestamp=" + utc(now - HOUR) + "\n", read("props"));
		write("audit.log", third, StandardOpenOption.APPEND);
		run("UTC", 0);
		assertEquals(archived + first + second, read("sublog"));
		assertEquals("timestamp=" + utc(now - HOUR / 2) + "\n", read("props"));
	}

	private void collectFromEleven(String zone) throws Exception {
		// Only events after 11:00 are collected. The 12:20 event is the newest, so it is held back
		// and becomes the next start.
		write("props", "timestamp=Fri Dec 11 11:00:00 " + zone + " 2026\n");
		String first = event("Fri Dec 11 11:30:00 " + zone + " 2026", "login");
		write("audit.log", first + event("Fri Dec 11 12:20:00 " + zone + " 2026", "logout"));
		run(zone, 0);
		assertEquals(first, read("sublog"));
		assertEquals("timestamp=Fri Dec 11 12:20:00 " + zone + " 2026\n", read("props"));
	}

	public void testTimesAreTwentyFourHour() throws Exception {
		collectFromEleven("UTC");
	}

	public void testZoneWithOffset() throws Exception {
		collectFromEleven("GMT+03:00");
	}

	/** A timestamp that no locale reads is passed over, also on the last event. */
	public void testUnreadableTimestampIsPassedOver() throws Exception {
		write("props", "timestamp=Fri Dec 11 11:00:00 UTC 2026\n");
		String first = event("Fri Dec 11 11:30:00 UTC 2026", "login");
		write("audit.log", event("Xyz Dec 11 11:20:00 UTC 2026", "probe") + first
				+ event("Fri Dec 11 12:20:00 UTC 2026", "logout") + event("Xyz Dec 11 12:30:00 UTC 2026", "probe"));
		run("UTC", 0);
		assertEquals(first, read("sublog"));
		assertEquals("timestamp=Fri Dec 11 12:20:00 UTC 2026\n", read("props"));
	}

	public void testActiveLogOlderThanStart() throws Exception {
		// The active log is dated 72 hours back, which is before the 11:00 start time in props.
		write("audit.log", event("Fri Dec 11 11:30:00 UTC 2026", "login"))
				.setLastModified(System.currentTimeMillis() - 72 * HOUR);
		run("UTC", 0);
		assertTrue(printed, printed.contains("No events to collect."));
	}

	public void testMissingActiveLog() throws Exception {
		write("audit.log.1", event(utc(System.currentTimeMillis() - HOUR), "login"));
		// With audit.log missing, the run exits with 1 and writes no sublog, even though a rotated
		// log is present.
		run("UTC", 1);
		assertFalse(new File(dir, "sublog").exists());
	}
}
