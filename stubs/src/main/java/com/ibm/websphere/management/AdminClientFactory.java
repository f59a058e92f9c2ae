/*
 * Stand-in (stubs/) for the admin client factory: it connects only with the host, port, user and
 * password of the cell file (see Cell), and throws on any other.
 */
package com.ibm.websphere.management;

import java.util.Properties;

public class AdminClientFactory {

	public static AdminClient createAdminClient(Properties properties) throws Exception {
		Cell cell = Cell.load();
		if (!cell.get("host").equals(properties.getProperty(AdminClient.CONNECTOR_HOST))
				|| !cell.get("port").equals(properties.getProperty(AdminClient.CONNECTOR_PORT)))
			throw new Exception("could not connect to " + properties.getProperty(AdminClient.CONNECTOR_HOST)
					+ ":" + properties.getProperty(AdminClient.CONNECTOR_PORT));
		if (!cell.get("user").equals(properties.getProperty(AdminClient.USERNAME))
				|| !cell.get("password").equals(properties.getProperty(AdminClient.PASSWORD)))
			throw new Exception("authentication failed for " + properties.getProperty(AdminClient.USERNAME));
		return new AdminClient(cell);
	}
}
