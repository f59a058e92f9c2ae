package com.ibm.tcim.cea.gensub.itspm.java;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * Runs ParseFile.main as a user runs it, in a child JVM (it ends in System.exit), on a log of three
 * records. Part 011 runs these tests on its own ParseFile.
 */
public class ParseFileTest extends TestCase {

	/**
	 * These are three one-line records an hour apart (10:00, 11:00, 12:00) with ids a1, a2 and a3.
	 * The tests pick times and ids relative to these.
	 */
	private static final String FIRST = "<CommonBaseEvent creationTime=\"2009-04-10T10:00:00.000Z\" globalInstanceId=\"a1\" msg=\"add\"></CommonBaseEvent>\n";
	private static final String SECOND = "<CommonBaseEvent creationTime=\"2009-04-10T11:00:00.000Z\" globalInstanceId=\"a2\" msg=\"change\"></CommonBaseEvent>\n";
	private static final String THIRD = "<CommonBaseEvent creationTime=\"2009-04-10T12:00:00.000Z\" globalInstanceId=\"a3\" msg=\"delete\"></CommonBaseEvent>\n";

	private final File dir = new File("cbe");

	protected void setUp() throws Exception {
		// listFiles returns null when cbe does not exist yet, as on the first run.
		for (File file : dir.listFiles() == null ? new File[0] : dir.listFiles())
			file.delete();
		dir.mkdir();
		Files.write(new File(dir, "tspm.log").toPath(), (FIRST + SECOND + THIRD).getBytes("UTF-8"));
	}

	private void parse(String timeStamp, String globalId, int exitCode) throws Exception {
		// The child uses this JVM's java and class path, so a subclass in another part runs that
		// part's ParseFile. The arguments are input, slice output, timestamp, "cbe", platform,
		// time file and global id.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ParseFile.class.getName(), "cbe/tspm.log", "cbe/slice.log",
				timeStamp, "cbe", "UNIX", "cbe/tspm.time", globalId).inheritIO().start();
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		assertEquals(exitCode, process.exitValue());
		// Whatever the exit code, the time file must name the last record, a3 at 12:00.
		assertEquals("timestamp=2009-04-10T12:00:00.000Z\nglobalId=a3\n",
				new String(Files.readAllBytes(new File(dir, "tspm.time").toPath()), "UTF-8"));
	}

	private String slice() throws Exception {
		return new String(Files.readAllBytes(new File(dir, "slice.log").toPath()), "UTF-8");
	}

	/** Before the first record: the caller copies the whole file. */
	public void testWholeFile() throws Exception {
		// Exit 2 means the timestamp is older than every record, and no slice is written.
		parse("2009-04-10T09:00:00.000Z", "firstcollect", 2);
		assertFalse(new File(dir, "slice.log").exists());
	}

	public void testRecordsAfterLastCollectedId() throws Exception {
		parse("2009-04-10T10:00:00.000Z", "a1", 3);
		assertEquals(SECOND + THIRD, slice());
	}

	public void testFirstCollectByTime() throws Exception {
		parse("2009-04-10T10:30:00.000Z", "firstcollect", 3);
		assertEquals(SECOND + THIRD, slice());
	}

	/** Lines without the fields, as the XML header and wrapper, are passed over. */
	public void testHeaderLinesBeforeRecords() throws Exception {
		Files.write(new File(dir, "tspm.log").toPath(),
				("<?xml version=\"1.0\"?>\n<CommonBaseEvents>\n" + FIRST + SECOND + THIRD).getBytes("UTF-8"));
		parse("2009-04-10T10:30:00.000Z", "firstcollect", 3);
		assertEquals(SECOND + THIRD, slice());
	}

	/** At the last record nothing is newer. */
	public void testNothingNewer() throws Exception {
		// Exit 4 means no record is newer than a3.
		parse("2009-04-10T12:00:00.000Z", "a3", 4);
		assertFalse(new File(dir, "slice.log").exists());
	}
}
