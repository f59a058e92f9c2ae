package com.ibm.tcim.cea.gensub.iwas.java;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * Runs the collector's main as a user runs it, in a child JVM (it ends in System.exit), against a
 * cell file of the application-server stand-in and stubs/showlog. Part 017 runs these tests on its
 * own collector.
 */
public class GetWASLogsJobTest extends TestCase {

	/**
	 * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86400000.
	 */
	private static final long DAY = 86400000;

	protected final File dir = new File("was");

	protected String printed;

	protected void setUp() {
		delete(dir);
		dir.mkdir();
	}

	/**
	 * listFiles returns null for a plain file or a missing path, which ends the recursion.
	 */
	private static void delete(File file) {
		for (File child : file.listFiles() == null ? new File[0] : file.listFiles())
			delete(child);
		file.delete();
	}

	/**
	 * Subclasses override this to run the same tests on their own collector.
	 */
	protected String mainClass() {
		return GetWASLogs.class.getName();
	}

	protected List<String> arguments() throws Exception {
		return Arrays.asList("-host", "localhost", "-port", "8880", "-username", "wasadmin", "-password", "secret",
				"-showlog", new File("../../../stubs/showlog").getCanonicalPath(), "-chunk", "was/chunk",
				"-stdinpassword", "no", "-propsfile", "was/state");
	}

	/** A cell whose servers s1, s2 … write the given logs under was/, named through nested variables. */
	private void cell(String... logs) throws Exception {
		// LOG_ROOT refers to HOME_ROOT, which is set after it, so variables must resolve through
		// nesting. For example, ${LOG_ROOT}/s1.log becomes was/s1.log.
		StringBuilder text = new StringBuilder("host=localhost\nport=8880\nuser=wasadmin\npassword=secret\ncell=Cell01\n"
				+ "variable.LOG_ROOT=${HOME_ROOT}\nvariable.HOME_ROOT=was\nservers=");
		// Two logs give "servers=s1,s2".
		for (int i = 1; i <= logs.length; i++)
			text.append(i == 1 ? "" : ",").append("s" + i);
		for (int i = 1; i <= logs.length; i++)
			text.append("\nserver.s" + i + ".node=Node01\nserver.s" + i + ".running=true\nserver.s" + i
					+ ".serviceLog=${LOG_ROOT}/" + logs[i - 1]);
		Files.write(new File(dir, "cell.properties").toPath(), text.toString().getBytes("UTF-8"));
	}

	/** An event of the day that lies the given number of days before today. */
	private static String event(int daysAgo, String id) {
		// daysAgo * DAY is long arithmetic since DAY is long. event(1, ...) is dated yesterday.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * DAY));
		return "<CommonBaseEvent creationTime=\"" + day + "T10:00:00.000Z\" globalInstanceId=\"" + id
				+ "\" msg=\"event " + id + "\"></CommonBaseEvent>\n";
	}

	private void log(String name, String events) throws Exception {
		// APPEND lets later calls add events to a log already written, as the resume test does.
		Files.write(new File(dir, name).toPath(), events.getBytes("UTF-8"), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}

	protected void run(List<String> arguments, int exitCode) throws Exception {
		List<String> command = new java.util.ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dwebsphere.standin=was/cell.properties",
				"-cp", System.getProperty("java.class.path"), mainClass()));
		command.addAll(arguments);
		File out = new File(dir, "printed");
		// stderr is merged into was/printed, which becomes the assertion message when the exit
		// code is wrong.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		printed = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertEquals(printed, exitCode, process.exitValue());
	}

	private String collect() throws Exception {
		File chunk = new File(dir, "chunk");
		// Deleting before and after the run means the returned text is only what this run wrote.
		chunk.delete();
		run(arguments(), 0);
		String text = new String(Files.readAllBytes(chunk.toPath()), "UTF-8");
		chunk.delete();
		return text;
	}

	private Properties state() throws Exception {
		Properties state = new Properties();
		FileInputStream in = new FileInputStream(new File(dir, "state"));
		state.load(in);
		in.close();
		return state;
	}

	public void testCollectAndResume() throws Exception {
		cell("s1.log", "s2.log");
		log("s1.log", event(1, "a1") + event(0, "a2"));
		log("s2.log", event(0, "b1"));
		assertEquals(event(1, "a1") + event(0, "a2") + event(0, "b1"), collect());
		Properties state = state();
		// server<i>-<j> names the j-th server of log instance i, and globalInstanceId<i> holds the
		// last id collected from instance i.
		assertEquals("cells/Cell01/nodes/Node01/servers/s1", state.getProperty("server0-0"));
		assertEquals("a2", state.getProperty("globalInstanceId0"));
		assertEquals("b1", state.getProperty("globalInstanceId1"));
		log("s1.log", event(0, "a3"));
		// Only a3 comes back, since a2 was recorded as the last id of s1's log.
		assertEquals(event(0, "a3"), collect());
		assertEquals("a3", state().getProperty("globalInstanceId0"));
	}

	/** s1's log is not on this machine; s2 and s3 are still collected. */
	public void testMissingLogOfFirstServer() throws Exception {
		cell("s1.log", "s2.log", "s3.log");
		log("s2.log", event(0, "b1"));
		log("s3.log", event(0, "c1"));
		assertEquals(event(0, "b1") + event(0, "c1"), collect());
	}

	/** s1 and s2 write one log, s3 and s4 another: two instances, each server named under its own. */
	public void testServersSharingLogs() throws Exception {
		cell("a.log", "a.log", "b.log", "b.log");
		log("a.log", event(0, "a1"));
		log("b.log", event(0, "b1"));
		assertEquals(event(0, "a1") + event(0, "b1"), collect());
		Properties state = state();
		assertEquals("cells/Cell01/nodes/Node01/servers/s2", state.getProperty("server0-1"));
		assertEquals("cells/Cell01/nodes/Node01/servers/s3", state.getProperty("server1-0"));
		assertEquals("cells/Cell01/nodes/Node01/servers/s4", state.getProperty("server1-1"));
	}

	/** s1's dump can not be read (a directory stands in its place); s2 is collected and saved. */
	public void testUnreadableDumpOfFirstServer() throws Exception {
		cell("s1.log", "s2.log");
		log("s1.log", event(0, "a1"));
		log("s2.log", event(0, "b1"));
		// A directory named chunk0_0 takes the place of s1's dump file.
		new File(dir, "chunk0_0").mkdir();
		assertEquals(event(0, "b1"), collect());
		assertEquals("b1", state().getProperty("globalInstanceId1"));
	}

	/** showlog exits with a failure and prints nothing: the run fails and saves no state. */
	public void testFailingShowlog() throws Exception {
		cell("s1.log");
		log("s1.log", event(0, "a1"));
		List<String> arguments = new java.util.ArrayList<String>(arguments());
		arguments.set(arguments.indexOf("-showlog") + 1, "/bin/false");
		run(arguments, 1);
		assertFalse(new File(dir, "state").exists());
	}

	public void testMissingArgument() throws Exception {
		cell("s1.log");
		List<String> arguments = arguments();
		// Dropping the last two arguments removes -propsfile and its value.
		run(arguments.subList(0, arguments.size() - 2), 1);
		assertTrue(printed, printed.contains("SEVERE"));
		assertFalse(printed, printed.contains("NullPointerException"));
	}
}
