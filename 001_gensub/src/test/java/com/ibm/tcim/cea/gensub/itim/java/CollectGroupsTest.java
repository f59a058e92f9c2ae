package com.ibm.tcim.cea.gensub.itim.java;

import java.io.File;

import com.ibm.tcim.cea.gensub.db2viper.java.CollectViperGroups;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import junit.framework.TestCase;

/**
 * Runs the ITIM and Viper collectors against an in-memory LDAP server loaded from directory.ldif, where
 * the owner of eruid=orphan is a business-partner person that these collectors do not search. Part
 * 002 runs these tests on its own collectors, which come first on its class path.
 */
public class CollectGroupsTest extends TestCase {

	private InMemoryDirectoryServer server;

	protected void setUp() throws Exception {
		server = LdapTestServer.start("/directory.ldif", "dc=com");
	}

	protected void tearDown() {
		server.shutDown(true);
	}

	public void testCollectITIMGroups() throws Exception {
		CollectITIMGroups.main(new String[] { "-LDAPHost?localhost", "-LDAPPort?" + server.getListenPort(),
				"-OrgName?ou=acme,dc=com", "-UserName?cn=admin", "-Password?secret", "-Filename?itim.cfg" });
		String text = LdapTestServer.readAndDelete(new File("itim.cfg"));
		assertTrue(text, text.startsWith("[Persons]\n"));
		assertTrue(text, text.contains("\"Ann Lee\" \"Ann Lee\" \"0\"\n{\n    match originator \"eruid=ann,erglobalid=0,ou=acme,dc=com\"\n}\n"));
		assertTrue(text, text.contains("\"orphan\" \"orphan\" \"0\"\n{\n    match originator \"eruid=orphan,erglobalid=0,ou=acme,dc=com\"\n}\n"));
		assertTrue(text, text.endsWith("[SourceGroup]\n\"Acme/Sales/Admins\"\n{\n    match originator \"eruid=ann,erglobalid=0,ou=acme,dc=com\"\n}\n"));
	}

	public void testCollectViperGroupsFromUserAttribute() throws Exception {
		collectViperGroups("USER_ATTRIBUTE", "memberOf");
	}

	public void testCollectViperGroupsByGroupSearch() throws Exception {
		collectViperGroups("GROUP", "member");
	}

	private void collectViperGroups(String method, String attribute) throws Exception {
		File cfg = new File("viper_" + method + ".cfg");
		CollectViperGroups.main(new String[] { "-LDAPHost?localhost", "-LDAPPort?" + server.getListenPort(),
				"-UserName?cn=admin", "-Password?secret", "-Filename?" + cfg, "-USER_OBJECTCLASS?inetOrgPerson",
				"-USER_BASEDN?ou=people,dc=com", "-AUTHID_ATTRIBUTE?uid", "-GROUP_OBJECTCLASS?groupOfNames",
				"-GROUP_BASEDN?ou=groups,dc=com", "-GROUPNAME_ATTRIBUTE?cn", "-GROUP_LOOKUP_METHOD?" + method,
				"-GROUP_LOOKUP_ATTRIBUTE?" + attribute });
		assertEquals("[Persons]\n\"Smith\" \"Smith  Bob\" \"0\"\n{\n    match originator \"bsmith\"\n}\n"
				+ "[SourceGroup]\n\"dba\"\n{\n    match originator \"BSmith\"\n}\n", LdapTestServer.readAndDelete(cfg));
	}
}
