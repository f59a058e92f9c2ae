/*
 * Starts a server from itds.ldif under three naming contexts, runs CollectITDSGroups with the
 * arguments from arguments(), and compares the whole grouping file with assertGroupingFile.
 * server, arguments and assertGroupingFile are protected, so a subclass can pass another argument
 * syntax to the collector and reuse the same check.
 */
package com.ibm.tcim.cea.gensub.itdsuis.java;

import java.io.File;

import com.ibm.tcim.cea.gensub.itim.java.LdapTestServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import junit.framework.TestCase;

/**
 * Runs CollectITDSGroups against an in-memory LDAP server loaded from itds.ldif, which fills all six
 * groups. Part 004 runs this test on its own collector, with its own argument syntax.
 */
public class CollectITDSGroupsTest extends TestCase {

	protected InMemoryDirectoryServer server;

	protected void setUp() throws Exception {
		// The in-memory server accepts entries only under its configured base DNs, so each context
		// the collector reads must be listed.
		server = LdapTestServer.start("/itds.ldif", "cn=configuration", "cn=ibmpolicies", "o=ibm");
	}

	protected void tearDown() {
		server.shutDown(true);
	}

	/** The arguments as a user gives them to this part's collector. */
	protected String[] arguments(String password) {
		// The password is a parameter, so a subclass can pass a wrong one and supply the right one
		// another way.
		return new String[] { "~LDAPHost?localhost", "~LDAPPort?" + server.getListenPort(), "~UserName?cn=admin",
				"~Password?" + password, "~Filename?itds.cfg" };
	}

	public void testCollectITDSGroups() throws Exception {
		CollectITDSGroups.main(arguments("secret"));
		assertGroupingFile();
	}

	protected static void assertGroupingFile() throws Exception {
		// Master DN has two logons; End Users lists no one and instead points with out src_group
		// at each of the other six groups, in their order above.
		assertEquals("[Persons]\n" + person("cn=root", "cn=root") + person("master", "cn=master")
				+ person("replica", "cn=replmaster") + person("cn=alice", "cn=alice,o=ibm") + person("Grant", "gadmin")
				+ person("Adams", "cadmin") + person("Usher", "cuser") + "[SourceGroup]\n"
				+ "\"Directory Administrator\"\n" + logon("cn=root") + "\"Master DN\"\n" + logon("cn=master")
				+ logon("cn=replmaster") + "\"Administrative Group\"\n" + logon("cn=alice,o=ibm")
				+ "\"Global Administrative Group\"\n" + logon("gadmin") + "\"CIF Administrators\"\n" + logon("cadmin")
				+ "\"CIF Users\"\n" + logon("cuser") + "\"End Users\"\n{\n  out src_group \"Directory Administrator\"\n"
				+ "  out src_group \"Master DN\"\n  out src_group \"Administrative Group\"\n"
				+ "  out src_group \"Global Administrative Group\"\n  out src_group \"CIF Administrators\"\n"
				+ "  out src_group \"CIF Users\"\n}\n", LdapTestServer.readAndDelete(new File("itds.cfg")));
	}

	private static String person(String name, String logon) {
		// A person is its name twice, "0", then a logonname block; these blocks indent two spaces.
		return "\"" + name + "\" \"" + name + "\" \"0\"\n" + logon(logon);
	}

	private static String logon(String logon) {
		return "{\n  match logonname \"" + logon + "\"\n}\n";
	}
}
