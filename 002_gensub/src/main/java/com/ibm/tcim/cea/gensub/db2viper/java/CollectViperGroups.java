/*
 * Reads command-line settings, searches an LDAP directory for user entries and, when group
 * membership is not read from a user attribute, for group entries too, then passes both result
 * sets to ViperGroupingBuilder to write the grouping file. parseArgs runs first: it joins all
 * arguments into one string, splits it into key/value pairs and rejects the run unless thirteen
 * required keys are present. Each searcher connects, searches and disconnects before the next step
 * runs. A status of 1 from Connect, getSearchStatus or BuildCFGFile is turned into an exception,
 * and main prints any exception's stack trace.
 */
package com.ibm.tcim.cea.gensub.db2viper.java;

import com.ibm.tcim.cea.gensub.itim.java.LDAPSearcher;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingEnumeration;

public class CollectViperGroups {
	
	public static void main(String[] args) {

		boolean isFromAttribute = false;

		try {
			// If a key was given twice its value is a Vector, so the String casts below throw
			// ClassCastException, which the catch in main prints.
			Hashtable argsTable = parseArgs(args);

			// Connecting to LDAP server for searching required objects
			String ldapHost = (String) argsTable.get("LDAPHost");
			String ldapPort = (String) argsTable.get("LDAPPort");
			String loginID = (String) argsTable.get("UserName");
			String password = (String) argsTable.get("Password");
			String file = (String) argsTable.get("Filename");

			String attrUID = (String) argsTable.get("AUTHID_ATTRIBUTE");
			String userClass = (String) argsTable.get("USER_OBJECTCLASS");
			String baseDN = (String) argsTable.get("USER_BASEDN");

			// Users
			String[] usersAttrs = { "cn", "sn", attrUID };

			// Groups
			String groupClass = (String) argsTable.get("GROUP_OBJECTCLASS");
			String groupsBaseDN = (String) argsTable.get("GROUP_BASEDN");
			String groupNameAttribute = (String) argsTable.get("GROUPNAME_ATTRIBUTE");
			String groupLookupMethod = (String) argsTable.get("GROUP_LOOKUP_METHOD");
			// Only the exact, case-sensitive text USER_ATTRIBUTE selects attribute mode; any other
			// value makes the code search group entries separately.
			isFromAttribute = groupLookupMethod.compareTo("USER_ATTRIBUTE") == 0;
			String groupLookupAttribute = (String) argsTable.get("GROUP_LOOKUP_ATTRIBUTE");

			LDAPSearcher userSearcher = new LDAPSearcher();

			if (userSearcher.Connect(ldapHost, ldapPort, baseDN,
					loginID, password) == 1) {
				throw new Exception(
						"Couldn't connect to the " + ldapHost);
			}

			String filter = "(objectClass=" + userClass + ")";
			// In attribute mode the lookup attribute is fetched with each user, so the three names
			// {cn, sn, attrUID} grow to four.
			if (isFromAttribute) {
				// user attributes and group lookup attribute
				String[] resizedAttrs = (String[]) resizeArray(usersAttrs, 
                       usersAttrs.length + 1);
				// resizeArray left the new last slot null; it is filled here before the array is
				// used.
				resizedAttrs[usersAttrs.length]= groupLookupAttribute;
				
				usersAttrs = resizedAttrs;
			}		
			NamingEnumeration resUsers = userSearcher.Search(filter, usersAttrs);	

			// The connection is closed before throwing, and a failed disconnect is only reported
			// by testStatus.
			if (userSearcher.getSearchStatus() == 1) {
				testStatus(userSearcher.Disconnect(), ldapHost);
				throw new Exception(
				"Couldn't obtain viper users information from the " + ldapHost);
			}
			testStatus(userSearcher.Disconnect(), ldapHost);

			// groups part
			NamingEnumeration resGroups = null;
			// In attribute mode resGroups stays null and the builder takes memberships from the
			// user entries instead.
			if (!isFromAttribute) {
				LDAPSearcher groupSearcher = new LDAPSearcher();

				if (groupSearcher.Connect(ldapHost, ldapPort, groupsBaseDN,
						loginID, password) == 1) {
					throw new Exception(
							"Couldn't connect to the " + ldapHost);
				}

				filter = "(objectClass="
						+ groupClass + ")";

				// Group entries return their name and their member list, which the builder matches
				// against user DNs.
				String[] grAttrs = { groupNameAttribute, groupLookupAttribute };
				resGroups = groupSearcher.Search(filter, grAttrs);
				if (groupSearcher.getSearchStatus() == 1) {
					testStatus(groupSearcher.Disconnect(), ldapHost);
					throw new Exception(
					"Couldn't obtain viper groups information from the " + ldapHost);
				}
				testStatus(groupSearcher.Disconnect(), ldapHost);
			}
			ViperGroupingBuilder grBuilder = new ViperGroupingBuilder();

			if (grBuilder.BuildCFGFile(file, resUsers, resGroups,
					baseDN, attrUID, groupNameAttribute, groupLookupAttribute, isFromAttribute) == 1) {
				throw new Exception("Couldn't create grouping file "
						+ file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A new array of the same element type is made by reflection and the first min(old, new)
	 * elements are copied; extra slots stay null, so growing from 3 to 4 leaves index 3 null.
	 */
	private static Object resizeArray (Object oldArray, int newSize) {
		   int oldSize = java.lang.reflect.Array.getLength(oldArray);
		            Class elementType = oldArray.getClass().getComponentType();
		            Object newArray = java.lang.reflect.Array.newInstance(
		                  elementType,newSize);
		            int preserveLength = Math.min(oldSize,newSize);
		            if (preserveLength > 0)
		               System.arraycopy (oldArray,0,newArray,0,preserveLength);
		            return newArray; }
	/**
	 * Status 1 is only printed, so a failed disconnect never stops the run.
	 */
	private static void testStatus(int result, String aServerName)
	{
		if (result == 1)
			System.out.println("Couldn't disconnect from the " + aServerName);
	}
	// ================================ Common methods
	// ======================================//
	// Parse command line arguments of the form -key?value into a hashtable

	public static Hashtable parseArgs(String args[]) throws Exception {
		Hashtable inputTable = new Hashtable();
		// Join the arguments back into a single string
		String argString = "";
		// Arguments are joined with no separator, so "-LDAPHost?h" and "-LDAPPort?389" become
		// "-LDAPHost?h-LDAPPort?389".
		for (int nLoop = 0; nLoop < args.length; nLoop++) {
			argString = argString + args[nLoop];
		}

		try {
			// Only a "-" that starts a key and its "?" splits the line, so values keep their
			// hyphens. A piece without "?" is joined onto the last value by the else branch.
			StringTokenizer argToks = new StringTokenizer(argString.replaceAll("-(?=\\w+\\?)", "\0"), "\0");
			String key="";
			while (argToks.hasMoreTokens()) {
				String tmpArgs = argToks.nextToken();
				int idx = tmpArgs.indexOf("?");
				// idx > 0 requires a non-empty key; a token starting with "?" goes to the
				// continuation branch.
				if (idx > 0) {
					key = tmpArgs.substring(0, idx);
					tmpArgs = tmpArgs.substring(idx + 1, tmpArgs.length());
					// A repeated key turns its value into a Vector that keeps every value in
					// order.
					if (inputTable.get(key) != null) {
						Object tmpObject = inputTable.get(key);
						if (tmpObject instanceof String) {
							Vector tmpVec = new Vector(1);
							tmpVec.add(tmpObject);
							tmpVec.add(tmpArgs);
							inputTable.put(key, tmpVec);
						} else if (tmpObject instanceof Vector) {
							((Vector) tmpObject).add(tmpArgs);
							inputTable.put(key, tmpObject);
						}
					} else {
						inputTable.put(key, tmpArgs);
					}
				}
				else{
					// a token without "?" continues the previous value that contained a "-"
					Object tmpObject = inputTable.get(key);
					// password values are not echoed to the console
					boolean isSecret = "Password".equals(key);
					// Text before the first key leaves key empty; get then returns null, so
					// nothing is joined.
					if (tmpObject instanceof String) {
						String strObj=(String)tmpObject;
						if (!isSecret) {
							System.out.println(strObj);
							System.out.println(tmpArgs);
						}
						// The piece is joined on with "-". Values already turned into a Vector
						// are not extended.
						strObj=strObj.concat("-").concat(tmpArgs);
						if (!isSecret) {
							System.out.println(strObj);
						}
						inputTable.put(key, strObj);
					}
					
					System.out.println(key);
					// A Vector value makes this cast throw, and the outer catch reports it as a
					// syntax error.
					String value = (String)inputTable.get(key);
					if (!isSecret) {
						System.out.println(value);
					}
				}
			}

			// All thirteen keys are required in both lookup modes, even though attribute mode
			// never uses GROUP_OBJECTCLASS or GROUP_BASEDN.
			if (!(inputTable.containsKey("LDAPHost")
					&& inputTable.containsKey("LDAPPort")
					&& inputTable.containsKey("USER_OBJECTCLASS")
					&& inputTable.containsKey("USER_BASEDN")
					&& inputTable.containsKey("UserName")
					&& inputTable.containsKey("Password")
					&& inputTable.containsKey("Filename")
					&& inputTable.containsKey("AUTHID_ATTRIBUTE")
					&& inputTable.containsKey("GROUP_OBJECTCLASS")
					&& inputTable.containsKey("GROUP_BASEDN")
					&& inputTable
							.containsKey("GROUPNAME_ATTRIBUTE")
							&& inputTable
							.containsKey("GROUP_LOOKUP_METHOD")
							&& inputTable
							.containsKey("GROUP_LOOKUP_ATTRIBUTE"))
			) {
				throw new Exception("Couldn't parse input parameters");
			}
		} catch (Exception e) {
			// Print usage message if invalid arguments are passed
			e.printStackTrace();
			// Any parse failure prints its own stack trace and the usage text, then rethrows a
			// generic exception, so main's trace shows only the generic message.
			printUsage("Invalid command syntax");
			throw new Exception("Couldn't parse input parameters");
		}

		return inputTable;
	}

	// Prints the usage message with the given caller message and returns false
	public static boolean printUsage(String callerMessage) {
		// The message is built in one buffer and printed in a single println call.
		StringBuffer usageBuff = new StringBuffer();

		// Print usage message
		usageBuff.append("\nCollectViperGrouping: "); // continues using the
															// callerMessage
		usageBuff.append(callerMessage + "\n");

		usageBuff.append("usage: CollectViperGrouping -[argument]?\"[value]\"\n");
		usageBuff.append("\n");
		usageBuff
				.append("-LDAPHost\tSpecifies DNS name or IP address of system on which the target LDAP directory server is running\n");
		usageBuff
				.append("-LDAPPort\tSpecifies port number on which the LDAP directory server is running\n");
		usageBuff
				.append("-UserName\tSpecify user name to access the LDAP directory server\n");

		usageBuff.append("-Password\tSpecify user's password to access the LDAP directory server\n");

		usageBuff.append("-Filename\tSpecify output grouping filename\n");

		usageBuff.append("-USER_OBJECTCLASS\tLDAP object class used for users\n");

		usageBuff
				.append("-USER_BASEDN\tLDAP base DN to use when searching for users\n");

		usageBuff
				.append("-AUTHID_ATTRIBUTE\tLDAP user attribute that represents the DB2 \"authorization ID\"\n");

		usageBuff.append("-GROUP_OBJECTCLASS\tLDAP object class used for groups\n");

		usageBuff
				.append("-GROUP_BASEDN\tLDAP base DN to use when searching for groups\n");

		usageBuff
				.append("-GROUPNAME_ATTRIBUTE\tLDAP group attribute that represents the name of the group\n");

		usageBuff
				.append("-GROUP_LOOKUP_METHOD\tDetermines the method used to find the group memberships for a user\n");

		usageBuff
				.append("-GROUP_LOOKUP_ATTRIBUTE\tName of the attribute used to determine group membership, as described above\n");

		usageBuff.append("\n");

		System.out.println(usageBuff);

		return false;
	}

}
