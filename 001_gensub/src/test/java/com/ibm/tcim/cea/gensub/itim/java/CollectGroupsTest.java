package com.ibm.tcim.cea.gensub.itim.java;

import java.io.File;
import java.nio.file.Files;

import com.ibm.tcim.cea.gensub.db2viper.java.CollectViperGroups;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import junit.framework.TestCase;

/**
 * Runs the ITIM and Viper collectors against an in-memory LDAP server loaded from directory.ldif. Part
 * 002 runs these tests on its own collectors, which come first on its class path.
 */
public class CollectGroupsTest extends TestCase {

	private InMemoryDirectoryServer server;

	protected void setUp() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=com");
		config.setSchema(null);
		config.addAdditionalBindCredentials("cn=admin", "secret");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, new LDIFReader(CollectGroupsTest.class.getResourceAsStream("/directory.ldif")));
		server.startListening();
	}

	protected void tearDown() {
		server.shutDown(true);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	public void testCollectITIMGroups() throws Exception {
		File cfg = new File("itim.cfg");
		cfg.delete();
		CollectITIMGroups.main(new String[] { "-LDAPHost?localhost", "-LDAPPort?" + server.getListenPort(),
				"-OrgName?ou=acme,dc=com", "-UserName?cn=admin", "-Password?secret", "-Filename?itim.cfg" });
		String text = read(cfg);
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
		cfg.delete();
		CollectViperGroups.main(new String[] { "-LDAPHost?localhost", "-LDAPPort?" + server.getListenPort(),
				"-UserName?cn=admin", "-Password?secret", "-Filename?" + cfg, "-USER_OBJECTCLASS?inetOrgPerson",
				"-USER_BASEDN?ou=people,dc=com", "-AUTHID_ATTRIBUTE?uid", "-GROUP_OBJECTCLASS?groupOfNames",
				"-GROUP_BASEDN?ou=groups,dc=com", "-GROUPNAME_ATTRIBUTE?cn", "-GROUP_LOOKUP_METHOD?" + method,
				"-GROUP_LOOKUP_ATTRIBUTE?" + attribute });
		assertEquals("[Persons]\n\"Smith\" \"Smith  Bob\" \"0\"\n{\n    match originator \"bsmith\"\n}\n"
				+ "[SourceGroup]\n\"dba\"\n{\n    match originator \"BSmith\"\n}\n", read(cfg));
	}
}
