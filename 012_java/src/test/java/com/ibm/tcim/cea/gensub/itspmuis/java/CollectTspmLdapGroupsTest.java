/*
 * Starts a server for each collect call, runs CollectTspmLdapGroups with one group lookup method
 * and attribute, and shuts the server down in finally, even if main throws. It then reads and
 * deletes tspm.cfg and compares its full text. Both lookup methods must yield the same single
 * person and single group.
 */
package com.ibm.tcim.cea.gensub.itspmuis.java;

import java.io.File;

import com.ibm.tcim.cea.gensub.itim.java.LdapTestServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import junit.framework.TestCase;

/** Runs CollectTspmLdapGroups against an in-memory LDAP server loaded from part 001's directory.ldif. */
public class CollectTspmLdapGroupsTest extends TestCase {

	private void collect(String method, String attribute) throws Exception {
		InMemoryDirectoryServer server = LdapTestServer.start("/directory.ldif", "dc=com");
		try {
			CollectTspmLdapGroups.main(new String[] { "-LDAPHost?localhost", "-LDAPPort?" + server.getListenPort(),
					"-UserName?cn=admin", "-Password?secret", "-Filename?tspm.cfg", "-USER_OBJECTCLASS?inetOrgPerson",
					"-USER_BASEDN?ou=people,dc=com", "-AUTHID_ATTRIBUTE?uid", "-GROUP_OBJECTCLASS?groupOfNames",
					"-GROUP_BASEDN?ou=groups,dc=com", "-GROUPNAME_ATTRIBUTE?cn", "-GROUP_LOOKUP_METHOD?" + method,
					"-GROUP_LOOKUP_ATTRIBUTE?" + attribute });
		} finally {
			server.shutDown(true);
		}
		// The full name is the surname, two spaces, then the given name; the one group dba matches
		// bsmith.
		assertEquals("[Persons]\n\"Smith\" \"Smith  Bob\" \"0\"\n{\n    match originator \"bsmith\"\n}\n"
				+ "[SourceGroup]\n\"dba\"\n{\n    match originator \"bsmith\"\n}\n",
				LdapTestServer.readAndDelete(new File("tspm.cfg")));
	}

	public void testGroupsFromUserAttribute() throws Exception {
		collect("USER_ATTRIBUTE", "memberOf");
	}

	public void testGroupSearch() throws Exception {
		collect("GROUP", "member");
	}
}
