/*
 * Reads LDAP connection settings from the command line, connects through LDAPSearcher, and runs
 * eight searches: system users, persons, roles, organizations, organization units, locations,
 * security domains and business partner organizations. After a successful connect, a failed search
 * triggers a disconnect and then an exception. After the last search the connection is closed and
 * all eight result enumerations, unread, go to ITIMGroupingBuilder.BuildCFGFile, which writes the
 * grouping file. Every error ends in the catch of main, which prints the stack trace instead of
 * setting an exit status.
 */
package com.ibm.tcim.cea.gensub.itim.java;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingEnumeration;

/**
 * CollectITIMGroups creates group definition file.
 * 
 */
public class CollectITIMGroups {

	public static void main(String[] args) {

		try {
			// parseArgs throws unless all six required keys are present, so nothing below runs
			// without them.
			Hashtable ht = CollectITIMGroups.parseArgs(args);

			// This attribute name is added to the returned attributes of five of the searches:
			// roles, organization units, locations, domains and business partner organizations.
			String parentAttr = "erparent";

			// Each value is cast to String, but parseArgs stores a Vector for a repeated argument;
			// such a cast fails with ClassCastException, caught at the end of main.
			String srvPrimary = (String) ht.get("LDAPHost");
			String srvPort = (String) ht.get("LDAPPort");
			String orgName = (String) ht.get("OrgName");
			String userName = (String) ht.get("UserName");
			String password = (String) ht.get("Password");
			String groupingFilename = (String) ht.get("Filename");

			// The stdin line replaces the Password value, yet Password must still be passed
			// because parseArgs requires it; only the first line is read.
			if (ht.containsKey("StdinPassword")) {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						System.in));
				password = br.readLine();
			}

			LDAPSearcher LDAPS = new LDAPSearcher();

			// Connect to LDAP
			int status = LDAPS.Connect(srvPrimary, srvPort, orgName, userName,
					password);
			// Only a status of 1 counts as a failed connect; any other value proceeds.
			if (status == 1)
				throw new Exception("Couldn't connect to the " + srvPrimary);

			String[] returnedAttrs = { "erroles", "owner", "eruid" };
			NamingEnumeration users = LDAPS.Search("(objectClass=erSystemUser)",
					returnedAttrs);
			// The search status is checked after every Search call, so each check covers only the
			// search just run; the disconnect result is merely reported before throwing.
			if (LDAPS.getSearchStatus() == 1) {
				testStatus(LDAPS.Disconnect(), srvPrimary);
				throw new Exception(
						"Couldn't obtain user information from the " + srvPrimary);
			}

			String[] returnedAttrs1 = { "cn" };
			NamingEnumeration persons = LDAPS.Search(
					"(|(objectClass=erPersonItem)(objectClass=erBPPersonItem))",
					returnedAttrs1);
			if (LDAPS.getSearchStatus() == 1) {
				testStatus(LDAPS.Disconnect(), srvPrimary);
				throw new Exception(
						"Couldn't obtain person information from the " + srvPrimary);
			}

			String[] returnedAttrs2 = { "errolename", parentAttr };
			NamingEnumeration roles = LDAPS.Search("(objectClass=erSystemRole)",
					returnedAttrs2);
			if (LDAPS.getSearchStatus() == 1) {
				testStatus(LDAPS.Disconnect(), srvPrimary);
				throw new Exception(
						"Couldn't obtain group information from the " + srvPrimary);
			}

			String[] returnedAttrs3 = { "o" };
			NamingEnumeration organizations = LDAPS
					.Search("(objectClass=erOrganizationItem)", returnedAttrs3);
			if (LDAPS.getSearchStatus() == 1) {
				testStatus(LDAPS.Disconnect(), srvPrimary);
				throw new Exception(
						"Couldn't obtain organization information from the "
								+ srvPrimary);
			}

			String[] returnedAttrs4 = { "ou", parentAttr };
			NamingEnumeration orgunits = LDAPS.Search("(objectClass=erOrgUnitItem)",
					returnedAttrs4);
			if (LDAPS.getSearchStatus() == 1) {
				testStatus(LDAPS.Disconnect(), srvPrimary);
				throw new Exception(
						"Couldn't obtain organization unit information from the "
								+ srvPrimary);
			}

			String[] returnedAttrs5 = { "l", parentAttr };
			NamingEnumeration locations = LDAPS.Search("(objectClass=erLocationItem)",
					returnedAttrs5);
			if (LDAPS.getSearchStatus() == 1) {
				testStatus(LDAPS.Disconnect(), srvPrimary);
				throw new Exception(
						"Couldn't obtain location information from the " + srvPrimary);
			}

			String[] returnedAttrs6 = { "ou", parentAttr };
			NamingEnumeration domains = LDAPS.Search("(objectClass=erSecurityDomainItem)",
					returnedAttrs6);
			if (LDAPS.getSearchStatus() == 1) {
				testStatus(LDAPS.Disconnect(), srvPrimary);
				throw new Exception(
						"Couldn't obtain domain information from the " + srvPrimary);
			}

			String[] returnedAttrs7 = { "ou", parentAttr };
			NamingEnumeration bporgs = LDAPS.Search("(objectClass=erBPOrgItem)",
					returnedAttrs7);
			if (LDAPS.getSearchStatus() == 1) {
				testStatus(LDAPS.Disconnect(), srvPrimary);
				throw new Exception(
						"Couldn't obtain business partner organization information "
								+ "from the " + srvPrimary);
			}

			// A failed disconnect is only printed and does not stop the grouping file from being
			// built from the collected results.
			testStatus(LDAPS.Disconnect(), srvPrimary);

			ITIMGroupingBuilder ITIMGB = new ITIMGroupingBuilder();

			// Method call
			int result = ITIMGB.BuildCFGFile(groupingFilename, users,
					persons, roles, organizations, orgunits,
					locations, domains, bporgs, orgName);

			// BuildCFGFile reports failure with 1; any other value is treated as success.
			if (result == 1)
				throw new Exception("Couldn't create grouping file "
						+ groupingFilename);

		} catch (Exception e) {
			// Errors are printed only, so the process still ends normally.
			e.printStackTrace();
		}
	}

	/**
	 * Displays information about result of disconnection procedure.
	 * 
	 * @param status
	 *            Returned status of disconnetion procedure
	 * @param host
	 *            Host name of the server to disconnect from
	 */
	private static void testStatus(int status, String host) {
		// Reports but never throws, so callers continue or throw their own error after it.
		if (status == 1)
			System.out.println("Couldn't disconnect from the " + host);
	}

	/**
	 * Parses input command line parameters.
	 */
	public static Hashtable parseArgs(String[] args) throws Exception {
		Hashtable ht = new Hashtable();
		try {
			String argName, argVal;
			for (int i = 0; i < args.length; i++) {
				String argstr = args[i];
				// The first character is dropped whatever it is; an empty argument throws
				// StringIndexOutOfBoundsException, which ends up reported as invalid syntax.
				argName = argstr.substring(1); // Waste the dash ('-')
				argVal = "";
				// Arguments take the form -Name?value, e.g. "-LDAPPort?389" gives name LDAPPort
				// and value "389"; without '?' the value is "", so "-StdinPassword" is stored as
				// an empty string.
				int pos = argName.indexOf("?");
				if (pos != -1) {
					argVal = argName.substring(pos + 1);
					argName = argName.substring(0, pos);
				}
				// A repeated name turns the stored String into a Vector holding both values, and
				// further repeats append, e.g. -Filename?a -Filename?b gives Vector [a, b].
				if (ht.get(argName) != null) {
					Object stored = ht.get(argName);
					if (stored instanceof String) {
						Vector values = new Vector(1);
						values.add(stored);
						values.add(argVal);
						ht.put(argName, values);
					} else if (stored instanceof Vector) {
						((Vector) stored).add(argVal);
						ht.put(argName, stored);
					}
				} else {
					ht.put(argName, argVal);
				}
			}
			// Only presence is checked; empty values such as "-Password" are accepted.
			if ((ht.containsKey("LDAPHost") == false)
					|| (ht.containsKey("LDAPPort") == false)
					|| (ht.containsKey("OrgName") == false)
					|| (ht.containsKey("UserName") == false)
					|| (ht.containsKey("Password") == false)
					|| (ht.containsKey("Filename") == false)) {
				throw new Exception("Couldn't parse input parameters");
			}
		} catch (Exception e) {
			// Both parse errors and the missing-key exception land here; usage is printed and a
			// new exception is thrown without the original cause.
			e.printStackTrace();
			printUsage("Invalid command syntax");
			throw new Exception("Couldn't parse input parameters");
		}
		return ht;
	}

	/**
	 * Displays information about input command line parameters.
	 */
	public static boolean printUsage(String msg) {
		StringBuffer sb = new StringBuffer();
		sb.append("\nCollectITIMGrouping: " + msg + "\n");
		sb.append("usage: CollectITIMGrouping -[argument]?\"[value]\"\n");
		sb.append("\n");
		sb
				.append("-LDAPHost\tSpecifies DNS name or IP address of system on which the target LDAP directory server is running\n");
		sb
				.append("-LDAPPort\tSpecifies port number on which the LDAP directory server is running\n");
		sb
				.append("-OrgName\tSpecifies search starting point (top node) of directory tree in the LDAP directory server\n");
		sb
				.append("-UserName\tSpecify user name to access the LDAP directory server\n");
		sb
				.append("-Password\tSpecify user's password to access the LDAP directory server\n");
		sb
				.append("-StdinPassword\tSpecify to read password from stdin\n");
		sb
				.append("-Filename\tSpecify output grouping filename\n");
		sb.append("\n");
		System.out.println(sb);
		// Always returns false.
		return false;
	}

}
