/*
 * Stand-in (stubs/) for the admin command manager: it has the user-management commands only when
 * the cell file (see Cell) lists WIM users (wim.users); without them the server has another user
 * registry and every command is not found.
 */
package com.ibm.websphere.management.cmdframework;

import java.util.Arrays;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Cell;

public class CommandMgr {

	private final Cell cell;

	private CommandMgr(Cell cell) {
		this.cell = cell;
	}

	public static CommandMgr getClientCommandMgr(AdminClient client) throws Exception {
		return new CommandMgr(Cell.load());
	}

	public AdminCommand createCommand(String name) throws CommandNotFoundException {
		if (cell.list("wim.users").isEmpty()
				|| !Arrays.asList("searchUsers", "searchGroups", "getUser", "getGroup", "getMembersOfGroup").contains(name))
			throw new CommandNotFoundException(name);
		return new AdminCommand(cell, name);
	}
}
