/*
 * Stand-in (stubs/) for an admin command of the user-management (WIM) registry, run over the WIM
 * users and groups of the cell file (see Cell). A user's unique name is uid=<id>,o=<wim.realm>, a
 * group's cn=<name>,o=<wim.realm>; members are listed as user:<id> or group:<name>.
 */
package com.ibm.websphere.management.cmdframework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.ibm.websphere.management.Cell;
import com.ibm.websphere.management.Session;

public class AdminCommand {

	private final Cell cell;

	private final String name;

	private final Map<String, Object> parameters = new HashMap<String, Object>();

	private Collection result;

	AdminCommand(Cell cell, String name) {
		this.cell = cell;
		this.name = name;
	}

	public void setConfigSession(Session session) {
	}

	public void setLocale(Locale locale) {
	}

	public void setParameter(String parameter, Object value) {
		parameters.put(parameter, value);
	}

	private String uniqueName(String rdn, String id) {
		return rdn + "=" + id + ",o=" + cell.get("wim.realm");
	}

	/** The id in a unique name of the given form; IllegalArgumentException for an unknown one. */
	private String id(String rdn, String list) {
		String uniqueName = (String) parameters.get("uniqueName");
		for (String id : cell.list(list))
			if (uniqueName(rdn, id).equals(uniqueName))
				return id;
		throw new IllegalArgumentException("no entity " + uniqueName);
	}

	public void execute() {
		List<Object> found = new ArrayList<Object>();
		Map<String, String> entity = new HashMap<String, String>();
		if (name.equals("searchUsers")) {
			for (String uid : cell.list("wim.users"))
				if (Cell.matches(cell.get("wim.user." + uid + ".sn"), (String) parameters.get("sn")))
					found.add(uniqueName("uid", uid));
		} else if (name.equals("searchGroups")) {
			for (String cn : cell.list("wim.groups"))
				if (Cell.matches(cn, (String) parameters.get("cn")))
					found.add(uniqueName("cn", cn));
		} else if (name.equals("getUser")) {
			String uid = id("uid", "wim.users");
			entity.put("uniqueName", uniqueName("uid", uid));
			entity.put("uid", uid);
			entity.put("cn", cell.get("wim.user." + uid + ".cn"));
			entity.put("sn", cell.get("wim.user." + uid + ".sn"));
		} else if (name.equals("getGroup")) {
			String cn = id("cn", "wim.groups");
			entity.put("uniqueName", uniqueName("cn", cn));
			entity.put("cn", cn);
		} else {
			for (String member : cell.list("wim.group." + id("cn", "wim.groups") + ".members"))
				found.add(member.startsWith("user:") ? "PersonAccount, " + uniqueName("uid", member.substring(5))
						: "Group, " + uniqueName("cn", member.substring(member.indexOf(':') + 1)));
		}
		result = Collections.singletonList(entity.isEmpty() ? found : entity);
	}

	public Collection getResult() {
		return result;
	}
}
