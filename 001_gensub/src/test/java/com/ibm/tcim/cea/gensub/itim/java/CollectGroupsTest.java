/*
 * Drives the ITIM and Viper group collectors end to end against a fresh in-memory LDAP server and
 * compares the grouping files they write with expected text. setUp starts the server on a free
 * port, each test passes that port as a -LDAPPort?value argument, and tearDown shuts the server
 * down. Output files are read through readAndDelete, so a file left by one run never satisfies the
 * next. The hyphen test calls only parseArgs and captures System.out to check what the parsers
 * print.
 */
package com.ibm.tcim.cea.gensub.itim.java;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Hashtable;

import com.ibm.tcim.cea.gensub.db2viper.java.CollectViperGroups;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import junit.framework.TestCase;

/**
 * Runs the ITIM and Viper collectors against an in-memory LDAP server loaded from directory.ldif, where
 * the owner of eruid=orphan is a business-partner person that these collectors do not search. Part
 * 002 runs these tests on its own collectors, which come first on its class path.
 */
public class CollectGroupsTest extends TestCase {

	/**
	 * One server per test, built in setUp; its port is chosen at start, so tests read it with
	 * getListenPort.
	 */
	private InMemoryDirectoryServer server;

	protected void setUp() throws Exception {
		server = LdapTestServer.start("/directory.ldif", "dc=com");
	}

	protected void tearDown() {
		// Passing true also closes open connections, so no client state carries over into the next
		// test's server.
		server.shutDown(true);
	}

	public void testCollectITIMGroups() throws Exception {
		CollectITIMGroups.main(new String[] { "-LDAPHost?localhost", "-LDAPPort?" + server.getListenPort(),
				"-OrgName?ou=acme,dc=com", "-UserName?cn=admin", "-Password?secret", "-Filename?itim.cfg" });
		String text = LdapTestServer.readAndDelete(new File("itim.cfg"));
		assertTrue(text, text.startsWith("[Persons]\n"));
		// Each person record is the name twice, the literal "0", then a block matching the
		// originator DN; orphan's names fall back to its eruid value.
		assertTrue(text, text.contains("\"Ann Lee\" \"Ann Lee\" \"0\"\n{\n    match originator \"eruid=ann,erglobalid=0,ou=acme,dc=com\"\n}\n"));
		assertTrue(text, text.contains("\"orphan\" \"orphan\" \"0\"\n{\n    match originator \"eruid=orphan,erglobalid=0,ou=acme,dc=com\"\n}\n"));
		// The SourceGroup section comes last and holds one group, named as a slash-joined path.
		assertTrue(text, text.endsWith("[SourceGroup]\n\"Acme/Sales/Admins\"\n{\n    match originator \"eruid=ann,erglobalid=0,ou=acme,dc=com\"\n}\n"));
	}

	public void testCollectViperGroupsFromUserAttribute() throws Exception {
		// Both lookup methods must produce the identical file, since collectViperGroups compares
		// the whole text.
		collectViperGroups("uid", "USER_ATTRIBUTE", "memberOf");
	}

	public void testCollectViperGroupsByGroupSearch() throws Exception {
		collectViperGroups("uid", "GROUP", "member");
	}

	/** The server names the attributes in lower case; the collectors must neither hang nor skip them. */
	public void testCollectViperGroupsWithAttributeNamesInOtherCase() throws Throwable {
		// A one-element array lets the lambda hand its failure back to the test thread.
		Throwable[] failure = new Throwable[1];
		Thread run = new Thread(() -> {
			try {
				collectViperGroups("UID", "USER_ATTRIBUTE", "MEMBEROF");
				collectViperGroups("UID", "GROUP", "MEMBER");
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		// Daemon, so a collector that never returns cannot keep the JVM alive after the test.
		run.setDaemon(true);
		run.start();
		run.join(30000);
		assertFalse("the collector hangs", run.isAlive());
		// Rethrows so an assertion failure inside the thread fails this test.
		if (failure[0] != null)
			throw failure[0];
	}

	public void testHyphensInValuesAreKeptAndPasswordsNotPrinted() throws Exception {
		String[] args = { "-LDAPHost?my-host", "-LDAPPort?389", "-OrgName?o=a--b", "-UserName?cn=x",
				"-Password?pa-ss--", "-Filename?f-1.cfg", "-USER_OBJECTCLASS?u", "-USER_BASEDN?o=a-b",
				"-AUTHID_ATTRIBUTE?uid", "-GROUP_OBJECTCLASS?g", "-GROUP_BASEDN?o=c-d", "-GROUPNAME_ATTRIBUTE?cn",
				"-GROUP_LOOKUP_METHOD?GROUP", "-GROUP_LOOKUP_ATTRIBUTE?member" };
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Restored in the finally block, so later tests print to the real console even if parsing
		// throws.
		System.setOut(new PrintStream(printed, true));
		Hashtable itim, viper;
		try {
			itim = CollectITIMGroups.parseArgs(args);
			viper = CollectViperGroups.parseArgs(args);
		} finally {
			System.setOut(console);
		}
		for (Hashtable table : new Hashtable[] { itim, viper }) {
			assertEquals("my-host", table.get("LDAPHost"));
			assertEquals("o=a--b", table.get("OrgName"));
			assertEquals("pa-ss--", table.get("Password"));
			assertEquals("f-1.cfg", table.get("Filename"));
		}
		assertEquals("o=c-d", viper.get("GROUP_BASEDN"));
		// Checks the fragment "pa-ss" so that even a password echoed only up to a hyphen fails the
		// test.
		assertFalse(printed.toString(), printed.toString().contains("pa-ss"));
	}

	private void collectViperGroups(String authId, String method, String attribute) throws Exception {
		// A file per lookup method keeps the two runs in one test from sharing a file.
		File cfg = new File("viper_" + method + ".cfg");
		CollectViperGroups.main(new String[] { "-LDAPHost?localhost", "-LDAPPort?" + server.getListenPort(),
				"-UserName?cn=admin", "-Password?secret", "-Filename?" + cfg, "-USER_OBJECTCLASS?inetOrgPerson",
				"-USER_BASEDN?ou=people,dc=com", "-AUTHID_ATTRIBUTE?" + authId, "-GROUP_OBJECTCLASS?groupOfNames",
				"-GROUP_BASEDN?ou=groups,dc=com", "-GROUPNAME_ATTRIBUTE?cn", "-GROUP_LOOKUP_METHOD?" + method,
				"-GROUP_LOOKUP_ATTRIBUTE?" + attribute });
		// Exact match: the full name is the surname, two spaces, then the given name.
		assertEquals("[Persons]\n\"Smith\" \"Smith  Bob\" \"0\"\n{\n    match originator \"bsmith\"\n}\n"
				+ "[SourceGroup]\n\"dba\"\n{\n    match originator \"bsmith\"\n}\n", LdapTestServer.readAndDelete(cfg));
	}
}
