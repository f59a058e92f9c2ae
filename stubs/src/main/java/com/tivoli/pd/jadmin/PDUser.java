/* Stand-in (stubs/) for an access-manager user, read from the registry of the PDContext stand-in. */
package com.tivoli.pd.jadmin;

import java.util.List;

import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDException;
import com.tivoli.pd.jutil.PDMessages;

public class PDUser {

	private final String firstName;

	private final String lastName;

	public PDUser(PDContext context, String name, PDMessages messages) throws PDException {
		if (!context.list("users", name).contains(name))
			throw new PDException("no user " + name);
		firstName = context.get("user." + name + ".firstName");
		lastName = context.get("user." + name + ".lastName");
	}

	/** The user names that match the pattern; maxReturn and byDN are not used here. */
	public static List listUsers(PDContext context, String pattern, long maxReturn, boolean byDN, PDMessages messages)
			throws PDException {
		return context.list("users", pattern);
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
