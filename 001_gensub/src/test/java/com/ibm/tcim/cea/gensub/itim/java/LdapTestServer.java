package com.ibm.tcim.cea.gensub.itim.java;

import java.io.File;
import java.nio.file.Files;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

/**
 * Starts an in-memory LDAP server on a free port, without schema checking, with the bind DN
 * cn=admin and password secret, loaded from an LDIF on the test class path. Parts 002, 004, 007
 * and 012 use it too.
 */
public class LdapTestServer {

	public static InMemoryDirectoryServer start(String ldif, String... baseDNs) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDNs);
		// A null schema turns off schema checking, so the LDIF may use attributes and object
		// classes that the default schema lacks.
		config.setSchema(null);
		config.addAdditionalBindCredentials("cn=admin", "secret");
		// Port 0 lets the system choose a free port. Callers read it back with getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		// true clears any existing entries before the import. The LDIF is loaded from the class
		// path, not the working directory.
		server.importFromLDIF(true, new LDIFReader(LdapTestServer.class.getResourceAsStream(ldif)));
		server.startListening();
		return server;
	}

	/** A grouping file as text, after deleting it so that the next run starts empty. */
	public static String readAndDelete(File file) throws Exception {
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		file.delete();
		return text;
	}
}
