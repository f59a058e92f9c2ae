package com.ibm.tcim.cea.gensub.iwasuis.java;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * Runs the collector's main as a user runs it, in a child JVM (it ends in System.exit), on the
 * sample cell files of the application-server stand-in in stubs/. Part 012 runs these tests on
 * GetTSPMGroups.
 */
public class GetWASGroupsJobTest extends TestCase {

	/**
	 * Deleted before every run, so a stale file from an earlier test can never satisfy collect.
	 */
	private final File output = new File("groups.cfg");

	/**
	 * Everything the child JVM wrote to stdout and stderr, kept for assertion messages and for
	 * testMissingArgument.
	 */
	private String printed;

	/**
	 * Protected so a subclass can run the same tests against another main class.
	 */
	protected String mainClass() {
		return GetWASGroups.class.getName();
	}

	/** A sample cell file of the stand-in, with the given lines added after it. */
	private static File cell(String name, String... lines) throws Exception {
		// Relative to the working directory, so the tests only find the samples when run from the
		// module directory.
		File sample = new File("../../../stubs/" + name);
		if (lines.length == 0)
			return sample;
		// The appended lines come after the sample's own, so Properties.load lets them replace
		// keys of the same name, such as roles.
		File cell = new File("cell.properties");
		Files.write(cell.toPath(), Files.readAllLines(sample.toPath()));
		Files.write(cell.toPath(), Arrays.asList(lines), java.nio.file.StandardOpenOption.APPEND);
		return cell;
	}

	private void run(File cell, int exitCode, String... arguments) throws Exception {
		// Without this delete, a run that writes no file could still pass by reading the previous
		// test's output.
		output.delete();
		// Uses the running JDK's java and the same classpath, and hands over the cell file as an
		// absolute path.
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java")
				.getPath(), "-Dwebsphere.standin=" + cell.getCanonicalPath(), "-cp",
				System.getProperty("java.class.path"), mainClass()));
		command.addAll(Arrays.asList(arguments));
		File out = new File("printed");
		// Merges stderr into the file so that log records, such as the SEVERE message, also appear
		// in printed.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
		// waitFor returns false after 60 seconds, so a hung collector fails the test instead of
		// blocking it.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		printed = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertEquals(printed, exitCode, process.exitValue());
	}

	/**
	 * The arguments in last go after the fixed ones. For example, "-propsfile", "groups.state"
	 * produces a command line ending "... -stdinpassword no -propsfile groups.state".
	 */
	private String collect(File cell, String... last) throws Exception {
		List<String> arguments = new ArrayList<String>(Arrays.asList("-host", "localhost", "-port", "8880", "-username",
				"wasadmin", "-password", "secret", "-chunk", output.getPath(), "-stdinpassword", "no"));
		arguments.addAll(Arrays.asList(last));
		run(cell, 0, arguments.toArray(new String[0]));
		return new String(Files.readAllBytes(output.toPath()), "UTF-8");
	}

	private static String logon(String... names) {
		StringBuilder blocks = new StringBuilder();
		// Each name becomes one block of the form {, match logonname "name", }, with each part on
		// its own line.
		for (String name : names)
			blocks.append("{\n  match logonname \"" + name + "\"\n}\n");
		return blocks.toString();
	}

	private static String wim(String uid) {
		// For example, wim("ann") gives three blocks: uid=ann,o=defaultWIMFileBasedRealm, then
		// ann, then defaultWIMFileBasedRealm/ann.
		return logon("uid=" + uid + ",o=defaultWIMFileBasedRealm", uid, "defaultWIMFileBasedRealm/" + uid);
	}

	public void testWimUsersAndGroups() throws Exception {
		// Persons come first, then source groups. A nested group appears as an in src_group block,
		// and each role appears as a group named "<role> role".
		assertEquals("[Persons]\n\"cn=Ann Lee, sn=Lee\" \"cn=Ann Lee, sn=Lee\" \"0\"\n" + wim("ann")
				+ "\"cn=Bob Smith, sn=Smith\" \"cn=Bob Smith, sn=Smith\" \"0\"\n" + wim("bob") + "[SourceGroup]\n"
				+ "\"admins group\"\n" + wim("ann") + "\"admins group\"\n{\n  in src_group \"operators group\"\n}\n"
				+ "\"operators group\"\n" + wim("bob") + "\"administrator role\"\n" + wim("ann")
				+ "{\n  in src_group \"admins group\"\n}\n\"monitor role\"\n" + wim("bob"),
				collect(cell("sample-cell.properties"), "-propsfile", "groups.state"));
	}

	/** A role user missing from the users is left out; a role with only groups gets its own line. */
	public void testRoleWithUnknownUserAndRoleWithOnlyGroups() throws Exception {
		// Replaces the sample's roles, gives monitor the users nobody and bob, and adds a deployer
		// role whose only member is a group.
		String text = collect(cell("sample-cell.properties", "roles=administrator,monitor,deployer",
				"role.monitor.users=nobody,bob", "role.deployer.groups=operators"));
		// Only the tail is checked: monitor keeps just bob's blocks, and deployer holds only an in
		// src_group block.
		assertTrue(text, text.endsWith("\"monitor role\"\n" + wim("bob")
				+ "\"deployer role\"\n{\n  in src_group \"operators group\"\n}\n"));
	}

	/** No WIM users: the registry found over JNDI at the bootstrap address answers. */
	public void testUserRegistry() throws Exception {
		// Users from this registry get two logon forms, the bare name and the name under the
		// realm, with no WIM unique name.
		String carol = logon("carol", "corp.example.com/carol"), dave = logon("dave", "corp.example.com/dave");
		assertEquals("[Persons]\n\"carol\" \"carol\" \"0\"\n" + carol + "\"dave\" \"dave\" \"0\"\n" + dave
				+ "[SourceGroup]\n\"staff group\"\n" + carol + "\"admins group\"\n" + carol + "\"staff group\"\n" + dave
				+ "\"administrator role\"\n" + carol + "\"monitor role\"\n" + dave,
				collect(cell("sample-registry-cell.properties"), "-propsfile", "groups.state"));
	}

	/**
	 * Leaves out -chunk and its path but keeps every other connection argument.
	 */
	public void testMissingArgument() throws Exception {
		run(cell("sample-cell.properties"), 1, "-host", "localhost", "-port", "8880", "-username", "wasadmin",
				"-password", "secret", "-stdinpassword", "no");
		assertTrue(printed, printed.contains("SEVERE"));
		// Fails when the missing argument surfaces as a NullPointerException trace rather than as
		// a logged error.
		assertFalse(printed, printed.contains("NullPointerException"));
	}
}
