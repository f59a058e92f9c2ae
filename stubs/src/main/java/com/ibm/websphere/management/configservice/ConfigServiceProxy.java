/*
 * Stand-in (stubs/) for the configuration service: its configuration objects are those of the
 * servers of the cell file (see Cell), named by their configuration id, path|document#type.
 */
package com.ibm.websphere.management.configservice;

import java.util.ArrayList;
import java.util.List;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Cell;
import com.ibm.websphere.management.Session;

public class ConfigServiceProxy implements ConfigService {

	private final Cell cell;

	public ConfigServiceProxy(AdminClient client) throws Exception {
		cell = Cell.load();
	}

	private static ObjectName configObject(String type, String id) {
		try {
			return new ObjectName("Websphere:_Websphere_Config_Data_Type=" + type + ",_Websphere_Config_Data_Id=" + id);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** One configuration object of the type for each server. */
	public ObjectName[] resolve(Session session, String containmentPath) {
		if (!containmentPath.equals("RASLoggingService"))
			throw new IllegalArgumentException("no configuration type " + containmentPath);
		List<ObjectName> objects = new ArrayList<ObjectName>();
		for (String server : cell.servers())
			objects.add(configObject(containmentPath, cell.configPath(server) + "|server.xml#" + containmentPath));
		return objects.toArray(new ObjectName[0]);
	}

	public Object getAttribute(Session session, ObjectName configObject, String attribute, boolean fetch) {
		String id = configObject.getKeyProperty("_Websphere_Config_Data_Id");
		String server = cell.serverOf(id);
		if (attribute.equals("serviceLog"))
			return configObject("ServiceLog", cell.configPath(server) + "|server.xml#ServiceLog");
		if (attribute.equals("name"))
			return cell.get("server." + server + ".serviceLog");
		throw new IllegalArgumentException("no attribute " + attribute);
	}
}
