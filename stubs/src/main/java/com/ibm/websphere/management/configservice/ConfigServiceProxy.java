/*
 * Stand-in (stubs/) for the configuration service: its configuration objects are built from the
 * cell file (see Cell) and named by their configuration id, path|document#Type_name: the servers'
 * logging services, service logs and named endpoints, and the cell's administrative role
 * assignments with their users and groups.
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

	private static final String TYPE = "_Websphere_Config_Data_Type";

	private static final String ID = "_Websphere_Config_Data_Id";

	private final Cell cell;

	/**
	 * The client argument is ignored and the cell is read from the file named by
	 * websphere.standin, unlike the real proxy, which reaches the server's configuration service
	 * through the given admin client.
	 */
	public ConfigServiceProxy(AdminClient client) throws Exception {
		cell = Cell.load();
	}

	private static ObjectName configObject(String type, String path, String document, String name) {
		try {
			return new ObjectName("Websphere:" + TYPE + "=" + type + "," + ID + "=" + path + "|" + document + "#" + type
					+ "_" + name);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String path(ObjectName object) {
		String id = object.getKeyProperty(ID);
		return id.substring(0, id.indexOf('|'));
	}

	/** The name after Type_ in the configuration id. */
	private static String name(ObjectName object) {
		String id = object.getKeyProperty(ID);
		return id.substring(id.indexOf('#') + object.getKeyProperty(TYPE).length() + 2);
	}

	public ObjectName[] resolve(Session session, String containmentPath) {
		List<ObjectName> objects = new ArrayList<ObjectName>();
		if (containmentPath.equals("RASLoggingService"))
			for (String server : cell.servers())
				objects.add(configObject(containmentPath, cell.configPath(server), "server.xml", server));
		else if (containmentPath.equals("NamedEndPoint"))
			for (String server : cell.servers())
				for (String endPoint : cell.list("server." + server + ".endpoints"))
					objects.add(configObject(containmentPath, cell.configPath(server), "serverindex.xml",
							endPoint.substring(0, endPoint.indexOf(':'))));
		else if (containmentPath.equals("RoleAssignmentExt"))
			for (String role : cell.list("roles"))
				objects.add(configObject(containmentPath, "cells/" + cell.get("cell"), "admin-authz.xml", role));
		else
			throw new IllegalArgumentException("no configuration type " + containmentPath);
		return objects.toArray(new ObjectName[0]);
	}

	/** The EndPoint of a NamedEndPoint, or the UserExt or GroupExt objects of a role assignment. */
	public ObjectName[] resolve(Session session, ObjectName parent, String type) {
		List<ObjectName> objects = new ArrayList<ObjectName>();
		if (type.equals("EndPoint"))
			objects.add(configObject(type, path(parent), "serverindex.xml", name(parent)));
		else if (type.equals("UserExt") || type.equals("GroupExt")) {
			List<String> members = cell.list("role." + name(parent) + (type.equals("UserExt") ? ".users" : ".groups"));
			for (int i = 0; i < members.size(); i++)
				objects.add(configObject(type, path(parent), "admin-authz.xml", name(parent) + "_" + i));
		} else
			throw new IllegalArgumentException("no configuration type " + type);
		return objects.toArray(new ObjectName[0]);
	}

	public Object getAttribute(Session session, ObjectName configObject, String attribute, boolean fetch) {
		String type = configObject.getKeyProperty(TYPE) + "." + attribute;
		String name = name(configObject);
		if (type.equals("RASLoggingService.serviceLog"))
			return configObject("ServiceLog", path(configObject), "server.xml", name);
		if (type.equals("ServiceLog.name"))
			return cell.get("server." + name + ".serviceLog");
		if (type.equals("NamedEndPoint.endPointName"))
			return name;
		if (type.equals("EndPoint.port"))
			return Integer.valueOf(cell.endPointPort(cell.serverOf(path(configObject) + "|"), name));
		if (type.equals("RoleAssignmentExt.role"))
			return configObject("SecurityRoleExt", path(configObject), "admin-authz.xml", name);
		if (type.equals("SecurityRoleExt.roleName"))
			return name;
		if (type.equals("UserExt.name") || type.equals("GroupExt.name")) {
			String role = name.substring(0, name.lastIndexOf('_'));
			int index = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
			return cell.list("role." + role + (type.startsWith("User") ? ".users" : ".groups")).get(index);
		}
		throw new IllegalArgumentException("no attribute " + type);
	}
}
