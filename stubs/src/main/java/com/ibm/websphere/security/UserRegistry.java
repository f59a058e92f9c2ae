/*
 * Stand-in (stubs/) for the server's user registry, as looked up over JNDI: it answers from the
 * registry.* keys of the cell file (see Cell): registry.realm, registry.users and
 * registry.user.<name>.groups.
 */
package com.ibm.websphere.security;

import java.util.ArrayList;
import java.util.List;

import com.ibm.websphere.management.Cell;

public class UserRegistry {

	private final Cell cell;

	UserRegistry(Cell cell) {
		this.cell = cell;
	}

	public String getRealm() {
		return cell.get("registry.realm");
	}

	/** The users that match the pattern, at most limit of them, or all when limit is 0. */
	public Result getUsers(String pattern, int limit) {
		List<String> users = new ArrayList<String>();
		for (String user : cell.list("registry.users"))
			if (Cell.matches(user, pattern) && (limit == 0 || users.size() < limit))
				users.add(user);
		return new Result(users);
	}

	public List getGroupsForUser(String user) {
		if (!cell.list("registry.users").contains(user))
			throw new IllegalArgumentException("no user " + user);
		return cell.list("registry.user." + user + ".groups");
	}
}
