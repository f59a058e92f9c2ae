/*
 * Runs the ITIM collector with a password read from standard input and the ITFIM collector against
 * an in-memory LDAP server that setUp rebuilds for every test. Each run deletes its output file
 * first, so a stale file cannot satisfy the assertions, and read leaves the file in place. The
 * cycle test adds entries to the running server before collecting, so the collector sees them in
 * the same run.
 */
package com.ibm.tcim.cea.gensub.itfim.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import com.ibm.tcim.cea.gensub.itim.java.CollectITIMGroups;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import junit.framework.TestCase;

/** Runs part 003's ITIM and ITFIM collectors against an in-memory LDAP server loaded from directory.ldif. */
public class CollectGroupsTest extends TestCase {

	private InMemoryDirectoryServer server;

	protected void setUp() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=com");
		// Schema checking is off, so the entries added with server.add need no schema definitions.
		config.setSchema(null);
		config.addAdditionalBindCredentials("cn=admin", "secret");
		// Port 0 lets the system pick a free port; tests read it back with getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		server = new InMemoryDirectoryServer(config);
		// True clears the server before import; the path is resolved against the working
		// directory, not the class path.
		server.importFromLDIF(true, "directory.ldif");
		server.startListening();
	}

	protected void tearDown() {
		server.shutDown(true);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** The password on the command line is wrong; the one read from standard input is used. */
	public void testCollectITIMGroupsWithStdinPassword() throws Exception {
		File cfg = new File("itim.cfg");
		cfg.delete();
		InputStream stdin = System.in;
		// The collector reads "secret" from this stream; the real stdin is restored in finally,
		// even if main throws.
		System.setIn(new ByteArrayInputStream("secret\n".getBytes("UTF-8")));
		try {
			CollectITIMGroups.main(new String[] { "-LDAPHost?localhost", "-LDAPPort?" + server.getListenPort(),
					"-OrgName?ou=acme,dc=com", "-UserName?cn=admin", "-Password?wrong", "-StdinPassword",
					"-Filename?itim.cfg" });
		} finally {
			System.setIn(stdin);
		}
		String text = read(cfg);
		assertTrue(text, text.startsWith("[Persons]\n"));
		assertTrue(text, text.contains("\"Ann Lee\" \"Ann Lee\" \"0\"\n{\n    match originator \"eruid=ann,erglobalid=0,ou=acme,dc=com\"\n}\n"));
		assertTrue(text, text.contains("\"orphan\" \"orphan\" \"0\"\n{\n    match originator \"eruid=orphan,erglobalid=0,ou=acme,dc=com\"\n}\n"));
		assertTrue(text, text.endsWith("[SourceGroup]\n\"Acme/Sales/Admins\"\n{\n    match originator \"eruid=ann,erglobalid=0,ou=acme,dc=com\"\n}\n"));
	}

	private String collectITFIMGroups() throws Exception {
		File cfg = new File("itfim.cfg");
		cfg.delete();
		CollectITFIMGroups.main(new String[] { "-LDAPHost?localhost", "-LDAPPort?" + server.getListenPort(),
				"-UserLocation?ou=people,dc=com", "-GroupLocation?ou=groups,dc=com", "-UserName?cn=admin",
				"-Password?secret", "-Filename?itfim.cfg" });
		return read(cfg);
	}

	/** Bob is both inetOrgPerson and organizationalPerson and is listed once; dba is nested in staff. */
	public void testCollectITFIMGroups() throws Exception {
		assertEquals("[Persons]\n\"Bob Smith\" \"Bob Smith\" \"0\"\n{\n    match originator \"bsmith\"\n}\n"
				+ "\"Carol Jones\" \"Carol Jones\" \"0\"\n{\n    match originator \"cjones\"\n}\n"
				+ "[SourceGroup]\n\"staff\"\n{\n    match originator \"cjones\"\n}\n"
				+ "\"staff/dba\"\n{\n    match originator \"bsmith\"\n}\n", collectITFIMGroups());
	}

	/**
	 * Dave has no uid and is left out; x and y contain each other, so the walk up from x stops at y.
	 */
	public void testCollectITFIMGroupsWithoutUidAndWithGroupCycle() throws Exception {
		// Dave has no uid attribute, so he must appear nowhere in the output.
		server.add("dn: cn=Dave,ou=people,dc=com", "objectClass: organizationalPerson", "cn: Dave", "sn: Doe");
		// ops holds Carol and Dave; only cjones may be listed under it.
		server.add("dn: cn=ops,ou=groups,dc=com", "objectClass: groupOfNames", "cn: ops",
				"member: cn=Carol,ou=people,dc=com", "member: cn=Dave,ou=people,dc=com");
		// x and y are members of each other, so walking up from x would loop without a stop.
		server.add("dn: cn=x,ou=groups,dc=com", "objectClass: groupOfNames", "cn: x",
				"member: cn=Bob,ou=people,dc=com", "member: cn=y,ou=groups,dc=com");
		server.add("dn: cn=y,ou=groups,dc=com", "objectClass: groupOfNames", "cn: y", "member: cn=x,ou=groups,dc=com");
		String text = collectITFIMGroups();
		// Also rejects "null", which would show a missing attribute printed as text.
		assertFalse(text, text.contains("null") || text.contains("Dave"));
		// "y/x" names the containing group first, then the member group.
		assertTrue(text, text.contains("\"ops\"\n{\n    match originator \"cjones\"\n}\n") && text.contains("\"y/x\"\n{\n    match originator \"bsmith\"\n}\n"));
	}
}
