/*
 * Stand-in (stubs/) for the application server's admin client: the server is a host program that
 * can not be had here. It answers from the cell file (see Cell) with the calls the collectors make.
 */
package com.ibm.websphere.management;

import java.util.HashSet;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class AdminClient {

	public static final String CONNECTOR_TYPE = "type";
	public static final String CONNECTOR_TYPE_SOAP = "SOAP";
	public static final String CONNECTOR_HOST = "host";
	public static final String CONNECTOR_PORT = "port";
	public static final String CONNECTOR_SECURITY_ENABLED = "securityEnabled";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	final Cell cell;

	AdminClient(Cell cell) {
		this.cell = cell;
	}

	public Session isAlive() {
		return new Session();
	}

	/** The AdminOperations MBeans of the running servers, those the pattern matches. */
	public Set queryNames(ObjectName pattern, QueryExp query) throws MalformedObjectNameException {
		Set names = new HashSet();
		for (String server : cell.servers()) {
			ObjectName name = new ObjectName("WebSphere:name=AdminOperations,type=AdminOperations,cell="
					+ cell.get("cell") + ",node=" + cell.get("server." + server + ".node") + ",process=" + server);
			if (Boolean.parseBoolean(cell.get("server." + server + ".running")) && pattern.apply(name))
				names.add(name);
		}
		return names;
	}

	/** The MBean of the server connected to, identified by its configuration path. */
	public ObjectName getServerMBean() throws MalformedObjectNameException {
		String server = cell.connectedServer();
		return new ObjectName("WebSphere:type=Server,name=" + server + ",process=" + server + ",cell=" + cell.get("cell")
				+ ",node=" + cell.get("server." + server + ".node") + ",mbeanIdentifier=" + cell.configPath(server)
				+ "/server.xml#Server_1");
	}

	/** Runs expandVariable, the one operation called: the text with its variables expanded. */
	public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) {
		if (!operation.equals("expandVariable"))
			throw new UnsupportedOperationException(operation);
		return cell.expand((String) params[0]);
	}
}
