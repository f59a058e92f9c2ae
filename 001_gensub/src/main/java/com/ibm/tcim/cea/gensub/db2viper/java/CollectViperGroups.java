package com.ibm.tcim.cea.gensub.db2viper.java;

import com.ibm.tcim.cea.gensub.itim.java.LDAPSearcher;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingEnumeration;

/**
 * Command-line tool that reads users and, unless groups come from a user attribute, groups from an
 * LDAP directory, then appends a grouping file through ViperGroupingBuilder.
 */
public class CollectViperGroups {

	public static void main(String[] args) {
		try {
			String LDAPHost, LDAPPort, UserName, Password, Filename, USER_OBJECTCLASS, USER_BASEDN, AUTHID_ATTRIBUTE,
					GROUP_OBJECTCLASS, GROUP_BASEDN, GROUPNAME_ATTRIBUTE, GROUP_LOOKUP_ATTRIBUTE;
			boolean lookupViperGroups = false;

			Hashtable hArgs = parseArgs(args);
			LDAPHost = (String) hArgs.get("LDAPHost");
			LDAPPort = (String) hArgs.get("LDAPPort");
			UserName = (String) hArgs.get("UserName");
			Password = (String) hArgs.get("Password");
			Filename = (String) hArgs.get("Filename");
			USER_OBJECTCLASS = (String) hArgs.get("USER_OBJECTCLASS");
			USER_BASEDN = (String) hArgs.get("USER_BASEDN");
			AUTHID_ATTRIBUTE = (String) hArgs.get("AUTHID_ATTRIBUTE");
			GROUP_OBJECTCLASS = (String) hArgs.get("GROUP_OBJECTCLASS");
			GROUP_BASEDN = (String) hArgs.get("GROUP_BASEDN");
			GROUPNAME_ATTRIBUTE = (String) hArgs.get("GROUPNAME_ATTRIBUTE");
			// Any GROUP_LOOKUP_METHOD value other than exactly "USER_ATTRIBUTE" selects the
			// separate group search; the comparison is case-sensitive.
			if (((String) hArgs.get("GROUP_LOOKUP_METHOD"))
					.compareTo("USER_ATTRIBUTE") == 0) {
				lookupViperGroups = true;
			}
			GROUP_LOOKUP_ATTRIBUTE = (String) hArgs.get("GROUP_LOOKUP_ATTRIBUTE");

			// namingEnumeration for users
			String userFilter;
			NamingEnumeration userResults = null;
			NamingEnumeration groupResults = null;
			LDAPSearcher ldapSearcher = new LDAPSearcher();

			// A return of 1 from Connect, Search status or Disconnect is treated as failure.
			if (ldapSearcher.Connect(LDAPHost, LDAPPort, USER_BASEDN, UserName,
					Password) == 1) {
				throw new Exception("Couldn't connect to the " + LDAPHost);
			}

			userFilter = "(objectClass=" + USER_OBJECTCLASS + ")";
			String userSearchAttrs[] = {
					"cn",
					"sn",
					AUTHID_ATTRIBUTE};
			if (lookupViperGroups) {
				// In user-attribute mode the membership attribute is requested with the user
				// entries, so no group search is made and groupResults stays null.
				userSearchAttrs = (String[]) resizeArray(userSearchAttrs, 4);
				userSearchAttrs[3] = GROUP_LOOKUP_ATTRIBUTE;
			}

			userResults = ldapSearcher.Search(userFilter, userSearchAttrs);
			if (ldapSearcher.getSearchStatus() == 1) {
				testStatus(ldapSearcher.Disconnect(), LDAPHost);
				throw new Exception(
						"Couldn't obtain viper users information from the "
								+ LDAPHost
								);
			}
			// The results are read by the builder only after this Disconnect, so they must stay
			// readable once the connection is closed.
			testStatus(ldapSearcher.Disconnect(), LDAPHost);
			//endOf namingEnumeration for users

			//namingEnumeration for groups
			if (!lookupViperGroups) {
				// Groups use a fresh connection because the base DN is fixed at Connect time and
				// differs from USER_BASEDN.
				ldapSearcher = new LDAPSearcher();
				if (ldapSearcher.Connect(LDAPHost, LDAPPort, GROUP_BASEDN,
						UserName, Password) == 1) {
					throw new Exception("Couldn't connect to the " + LDAPHost);
				}

				userFilter = "(objectClass=" + GROUP_OBJECTCLASS + ")";
				// The user attribute list is reused here for the group search, asking only for the
				// group name and the member attribute.
				userSearchAttrs = new String[] {
						GROUPNAME_ATTRIBUTE,
						GROUP_LOOKUP_ATTRIBUTE};
				groupResults = ldapSearcher.Search(userFilter,
						userSearchAttrs);
				if (ldapSearcher.getSearchStatus() == 1) {
					testStatus(ldapSearcher.Disconnect(), LDAPHost);
					throw new Exception(
							"Couldn't obtain viper groups information from the "
									+ LDAPHost
									);
				}
				testStatus(ldapSearcher.Disconnect(), LDAPHost);
				//endOf namingEnumeration for groups
			}
			ViperGroupingBuilder gBuilder = new ViperGroupingBuilder();
			if (gBuilder.BuildCFGFile(Filename, userResults,
					groupResults, USER_BASEDN, AUTHID_ATTRIBUTE,
					GROUPNAME_ATTRIBUTE, GROUP_LOOKUP_ATTRIBUTE,
					lookupViperGroups) == 1) {
				throw new Exception("Couldn't create grouping file "
						+ Filename);
			}
		}
		catch (Exception e) {
			// Every failure ends here with a stack trace and a normal return, so the process exit
			// status does not show the error.
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Returns a new array of the same component type; for example resizing a 3-element String
	 * array to 4 keeps the 3 values and leaves index 3 null.
	 */
	private static Object resizeArray(Object oldArray, int newSize) {
		int oldSize = Array.getLength(oldArray);
		Class elementType = oldArray.getClass().getComponentType();
		Object newArray = Array.newInstance(elementType,
				newSize);
		int preserveLength = Math.min(oldSize, newSize);
		if (preserveLength > 0)
			System.arraycopy(oldArray, 0, newArray, 0, preserveLength);
		return newArray;
	}

	/**
	 * A failed disconnect is only reported, never thrown, so it cannot hide the search error
	 * raised after it.
	 */
	private static void testStatus(int status, String hostName) {
		if (status == 1) {
			System.out.println("Couldn't disconnect from the " + hostName);
		}
		return;
	}

	/**
	 * Arguments have the form -key?value; all args are joined without separators and then split at
	 * each "-" that starts a key, so spaces between args are lost.
	 */
	public static Hashtable parseArgs(String args[]) throws Exception {
		int i;
		Hashtable paramTable = new Hashtable();
		String temp = "";
		String value = "", attr = "";

		// step 1: append all array elements into one big temp string
		for (i = 0; i < args.length; i++) {
			// For example "-LDAPHost?h" and "-LDAPPort?389" become "-LDAPHost?h-LDAPPort?389".
			temp = (new StringBuffer(temp).append(args[i]).toString());
		}

		try {
			// step 2: open a tokenizer on each "-" that is followed by a key and "?"...
			StringTokenizer tempStk = new StringTokenizer(temp.replaceAll("-(?=\\w+\\?)", "\0"), "\0");

			// step 3: while there are more tokens to parse...
			while (tempStk.hasMoreTokens()) {
				// get the next token
				temp = tempStk.nextToken();
				// get the position of the "?" delimiter
				int offset = temp.indexOf("?");
				// a token without "?" continues the value of the previous key
				if (offset > 0) {
					// get substring up to "?"
					// A token starting with "?" has offset 0 and falls to the continuation branch,
					// as does one with no "?".
					attr = temp.substring(0, offset);
					// get value for that key ("attr")
					value = temp.substring(offset + 1, temp.length());
					// A repeated key turns its entry into a Vector of all values; main casts every
					// entry to String, so repeating a key makes that cast fail.
					if (paramTable.get(attr) != null) {
						Object stored = paramTable.get(attr);
						if (stored instanceof String) {
							Vector v = new Vector(1);
							v.add(stored);
							v.add(value);
							paramTable.put(attr, v);
						}
						else if (stored instanceof Vector) {
							((Vector) stored).add(value);
							paramTable.put(attr, stored);
						}
					}
					else {
						paramTable.put(attr, value);
					}
				}
				else {
					// A token without "?" is joined with "-" onto the value of the last key;
					// password values are not echoed to the console.
					Object stored = paramTable.get(attr);
					boolean isSecret = "Password".equals(attr);
					if(stored instanceof String){
						String str=(String)stored;
						if (!isSecret) {
							System.out.println(str);
							System.out.println(temp);
						}
						temp=str.concat("-").concat(temp);
						if (!isSecret) {
							System.out.println(temp);
						}
						// The plain String is stored, so the entry stays a String.
						paramTable.put(attr,temp);
					}
					System.out.println(attr);
					if (!isSecret) {
						System.out.println(paramTable.get(attr));
					}
				}
			}

			// step 4: after parsing the command line
			// verify that mandatory arguments have been set...
			if (!paramTable.containsKey("LDAPHost")
					|| !paramTable.containsKey("LDAPPort")
					|| !paramTable.containsKey("USER_OBJECTCLASS")
					|| !paramTable.containsKey("USER_BASEDN")
					|| !paramTable.containsKey("UserName")
					|| !paramTable.containsKey("Password")
					|| !paramTable.containsKey("Filename")
					|| !paramTable.containsKey("AUTHID_ATTRIBUTE")
					|| !paramTable.containsKey("GROUP_OBJECTCLASS")
					|| !paramTable.containsKey("GROUP_BASEDN")
					|| !paramTable.containsKey("GROUPNAME_ATTRIBUTE")
					|| !paramTable.containsKey("GROUP_LOOKUP_METHOD")
					|| !paramTable.containsKey("GROUP_LOOKUP_ATTRIBUTE")
					) {
				// All thirteen keys are mandatory, so a missing key fails here before any LDAP
				// connection is tried.
				throw new Exception("Couldn't parse input parameters");
			}
			else {
				return paramTable;
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
			// Any parse failure prints the usage text and is rethrown, so main stops.
			printUsage("Invalid command syntax");
			throw new Exception("Couldn't parse input parameters");
		}
	}

	/**
	 * print usage to the standard out
	 */

	public static boolean printUsage(String error) {
		StringBuffer usageText = new StringBuffer();

		usageText
				.append("\n"
						+ "CollectViperGrouping"
						+ ": "
						+ error + "\n");
		usageText.append("usage: " + "CollectViperGrouping"
				+ " -[argument]?\"[value]\"\n");

		usageText.append("\n");

		usageText
				.append("-LDAPHost	Specifies DNS name or IP address of system on which the target LDAP directory server is running\n");
		usageText
				.append("-LDAPPort	Specifies port number on which the LDAP directory server is running\n");
		usageText
				.append("-UserName	Specify user name to access the LDAP directory server\n");
		usageText
				.append("-Password	Specify user's password to access the LDAP directory server\n");
		usageText
				.append("-Filename	Specify output grouping filename\n");
		usageText
				.append("-USER_OBJECTCLASS	LDAP object class used for users\n");
		usageText
				.append("-USER_BASEDN	LDAP base DN to use when searching for users\n");
		usageText
				.append("-AUTHID_ATTRIBUTE	LDAP user attribute that represents the DB2 \"authorization ID\"\n");
		usageText
				.append("-GROUP_OBJECTCLASS	LDAP object class used for groups\n");
		usageText
				.append("-GROUP_BASEDN	LDAP base DN to use when searching for groups\n");
		usageText
				.append("-GROUPNAME_ATTRIBUTE	LDAP group attribute that represents the name of the group\n");
		usageText
				.append("-GROUP_LOOKUP_METHOD	Determines the method used to find the group memberships for a user\n");
		usageText
				.append("-GROUP_LOOKUP_ATTRIBUTE	Name of the attribute used to determine group membership, as described above\n");
		usageText.append("\n");

		/*
		 * print it all on the console
		 */

		System.out.println(usageText);

		return false;
	}
}
