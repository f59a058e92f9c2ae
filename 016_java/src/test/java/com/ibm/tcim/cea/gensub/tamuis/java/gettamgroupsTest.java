/*
 * Runs gettamgroups on the sample configuration, passing an output path, user, password and
 * configuration path. A correct password is run in process and the resulting file is compared; a
 * wrong one is run in a child JVM and must fail.
 */
package com.ibm.tcim.cea.gensub.tamuis.java;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/** Runs gettamgroups on the sample configuration stubs/sample-tam of the access-manager stand-in. */
public class gettamgroupsTest extends TestCase {

	private final File output = new File("tam.cfg");

	private String configuration() throws Exception {
		// Resolves the relative stubs path against the working directory into an absolute path.
		return new File("../../../stubs/sample-tam").getCanonicalPath();
	}

	public void testGroupingFile() throws Exception {
		output.delete();
		gettamgroups.main(new String[] { output.getPath(), "policyadmin", "secret", configuration() });
		// The file is read as UTF-8 so the accented names compare exactly. The group auditors has
		// no members, so only its name line follows.
		assertEquals("[Persons]\n\"Ann\" \"Lee\" \"0\"\n{\n  match logonname \"ann\"\n}\n"
				+ "\"Bob\" \"Smith\" \"0\"\n{\n  match logonname \"bob\"\n}\n"
				+ "\"Jos\u00e9\" \"N\u00fa\u00f1ez\" \"0\"\n{\n  match logonname \"jose\"\n}\n"
				+ "[SourceGroup]\n\"admins\"\n{\n  match logonname \"ann\"\n}\n{\n  match logonname \"bob\"\n}\n\"auditors\"\n",
				new String(Files.readAllBytes(output.toPath()), "UTF-8"));
	}

	/** A wrong password ends in the PDException path, which exits with 1 (so in a child JVM). */
	public void testWrongPassword() throws Exception {
		output.delete();
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), gettamgroups.class.getName(), output.getPath(), "policyadmin",
				"wrong", configuration()).inheritIO().start();
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		assertEquals(1, process.exitValue());
		// The delete above guarantees that any file found here was written by this failed run.
		assertFalse(output.exists());
	}
}
