/*
 * Runs CollectITIMGroups once against a server it starts itself, then checks that the owner of
 * eruid=orphan is resolved to the business-partner person's name, "Pat Partner". The server is
 * shut down in finally before the file is read, so it is freed even when main throws.
 * readAndDelete removes itim.cfg, so later runs start without it.
 */
package com.ibm.tcim.cea.gensub.itim.java;

import java.io.File;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import junit.framework.TestCase;

/** Runs part 004's CollectITIMGroups on part 001's directory.ldif, which holds a business-partner person. */
public class CollectITIMGroups004Test extends TestCase {

	public void testCollectITIMGroupsWithBusinessPartner() throws Exception {
		InMemoryDirectoryServer server = LdapTestServer.start("/directory.ldif", "dc=com");
		try {
			CollectITIMGroups.main(new String[] { "-LDAPHost?localhost", "-LDAPPort?" + server.getListenPort(),
					"-OrgName?ou=acme,dc=com", "-UserName?cn=admin", "-Password?secret", "-Filename?itim.cfg" });
		} finally {
			server.shutDown(true);
		}
		String text = LdapTestServer.readAndDelete(new File("itim.cfg"));
		assertTrue(text, text.startsWith("[Persons]\n"));
		assertTrue(text, text.contains("\"Ann Lee\" \"Ann Lee\" \"0\"\n{\n    match originator \"eruid=ann,erglobalid=0,ou=acme,dc=com\"\n}\n"));
		assertTrue(text, text.contains("\"Pat Partner\" \"Pat Partner\" \"0\"\n{\n    match originator \"eruid=orphan,erglobalid=0,ou=acme,dc=com\"\n}\n"));
		assertTrue(text, text.endsWith("[SourceGroup]\n\"Acme/Sales/Admins\"\n{\n    match originator \"eruid=ann,erglobalid=0,ou=acme,dc=com\"\n}\n"));
	}
}
