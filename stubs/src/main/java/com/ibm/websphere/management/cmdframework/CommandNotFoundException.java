/* Stand-in (stubs/) for the admin command framework's exception for a command it does not have. */
package com.ibm.websphere.management.cmdframework;

public class CommandNotFoundException extends Exception {

	public CommandNotFoundException(String command) {
		super("command not found: " + command);
	}
}
