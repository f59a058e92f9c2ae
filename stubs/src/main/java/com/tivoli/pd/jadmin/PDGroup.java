/* Stand-in (stubs/) for an access-manager group, read from the registry of the PDContext stand-in. */
package com.tivoli.pd.jadmin;

import java.util.List;

import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDException;
import com.tivoli.pd.jutil.PDMessages;

public class PDGroup {

	private final List members;

	public PDGroup(PDContext context, String name, PDMessages messages) throws PDException {
		if (!context.list("groups", name).contains(name))
			throw new PDException("no group " + name);
		members = context.list("group." + name + ".members", "*");
	}

	/** The group names that match the pattern; maxReturn and byDN are not used here. */
	public static List listGroups(PDContext context, String pattern, long maxReturn, boolean byDN, PDMessages messages)
			throws PDException {
		return context.list("groups", pattern);
	}

	public List getMembers() {
		return members;
	}
}
