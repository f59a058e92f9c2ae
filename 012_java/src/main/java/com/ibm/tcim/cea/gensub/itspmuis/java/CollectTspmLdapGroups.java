/*
 * Reads options given as -NAME?value into a table and can replace the password with one line read
 * from standard input. It then runs one LDAP search for user entries and, unless the group lookup
 * method is USER_ATTRIBUTE, a second search for group entries on a new connection. Both result
 * enumerations go to ViperGroupingBuilder.BuildCFGFile along with the attribute names. Each search
 * connects, searches and disconnects in that order. A status of 1 from Connect, getSearchStatus or
 * BuildCFGFile aborts the run with an exception, which main catches and prints.
 */
package com.ibm.tcim.cea.gensub.itspmuis.java;

import com.ibm.tcim.cea.gensub.db2viper.java.ViperGroupingBuilder;
import com.ibm.tcim.cea.gensub.itim.java.LDAPSearcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingEnumeration;

/**
 * Command-line tool that reads user entries, and optionally group entries, from an LDAP directory
 * and passes them to part 001's ViperGroupingBuilder to write a grouping file.
 */
public class CollectTspmLdapGroups {

	public CollectTspmLdapGroups() {
		super();
	}

		//
		// Main Function
		//
		public static void main(String[] args) {

			LDAPSearcher searcher;
			String host;
			String port;
			String userName;
			String password;
			String filename;
			String userObjectClass;
			String userBasedn;
			String authIdAttribute;
			String groupObjectClass;
			String groupBasedn;
			String groupNameAttribute;
			String groupLookupMethod;
			String groupLookupAttribute;
			boolean			shouldUserAttribute;
			boolean			shouldStdin;
			NamingEnumeration		users;
			NamingEnumeration		groups;

			try {

				Hashtable	arguments;
				// parseArgs throws if any required option is missing, so each lookup below finds
				// its key; an option given with no '?' yields an empty string.
				arguments = parseArgs(args);
				host = (String)arguments.get("LDAPHost");
				port = (String)arguments.get("LDAPPort");
				userName = (String)arguments.get("UserName");
				password = (String)arguments.get("Password");
				filename = (String)arguments.get("Filename");
				userObjectClass = (String)arguments.get("USER_OBJECTCLASS");
				userBasedn  = (String)arguments.get("USER_BASEDN");
				authIdAttribute = (String)arguments.get("AUTHID_ATTRIBUTE");
				groupObjectClass = (String)arguments.get("GROUP_OBJECTCLASS");
				groupBasedn  = (String)arguments.get("GROUP_BASEDN");
				groupNameAttribute = (String)arguments.get("GROUPNAME_ATTRIBUTE");
				groupLookupMethod = (String)arguments.get("GROUP_LOOKUP_METHOD");
				// Only the exact, case-sensitive string USER_ATTRIBUTE selects the user-attribute
				// method; any other value leads to the separate group search.
				shouldUserAttribute = groupLookupMethod.compareTo("USER_ATTRIBUTE") == 0;
				groupLookupAttribute = (String)arguments.get("GROUP_LOOKUP_ATTRIBUTE");
				// StdinPassword counts by presence alone and its value is ignored; the line read
				// replaces the -Password value, which must still be supplied to pass parseArgs.
				shouldStdin = arguments.containsKey("StdinPassword");

				if (shouldStdin == true) {

					BufferedReader in;
					in = new BufferedReader(new InputStreamReader(System.in));
					password = in.readLine();

				}

				searcher = new LDAPSearcher();

				// Connect to LDAP server then retrieve users attributes

				if (searcher.Connect(host, port, userBasedn, userName, password) == 1) {
					throw new java.lang.Exception("Couldn't connect to the " + host);
				}

				String   sFilter;
				String[] sAttrs;

				sFilter  = "(objectClass=" + userObjectClass + ")";
				// cn, sn and the authorization-ID attribute are always requested; with the
				// user-attribute method the array grows to four so each user entry also carries
				// the group lookup attribute.
				sAttrs = new String[3];
				sAttrs[0] = "cn";
				sAttrs[1] = "sn";
				sAttrs[2] = authIdAttribute;
				if (shouldUserAttribute == true)
				{
					sAttrs = (String[])resizeArray(sAttrs, 4);
					sAttrs[3] = groupLookupAttribute;
				}
				users = searcher.Search(sFilter, sAttrs);

				// On a failed search the connection is still closed before aborting; a failed
				// disconnect only prints a message and never stops the run.
				if (searcher.getSearchStatus() == 1) {
					testStatus(searcher.Disconnect(), host);
					throw new Exception("Couldn't obtain TSPM LDAP users information from the " + host);
				}
				testStatus(searcher.Disconnect(), host);

				groups = null;

				if (shouldUserAttribute == false)
				{
					// A new searcher is built because the previous one is disconnected and was
					// bound to the user base DN; this one uses the group base DN.
					searcher = new LDAPSearcher();
					if (searcher.Connect(host, port, groupBasedn, userName, password) == 1) {
						throw new java.lang.Exception("Couldn't connect to the " + host);
					}

					sFilter  = "(objectClass=" + groupObjectClass + ")";
					sAttrs = new String[2];
					sAttrs[0] = groupNameAttribute;
					sAttrs[1] = groupLookupAttribute;
					groups = searcher.Search(sFilter, sAttrs);
					if (searcher.getSearchStatus() == 1) {
						testStatus(searcher.Disconnect(), host);
						throw new Exception("Couldn't obtain TSPM LDAP groups information from the " + host);
					}
					testStatus(searcher.Disconnect(), host);

				}

				// Store LDAP Users and Groups attributes

		        ViperGroupingBuilder builder;
		        builder = new ViperGroupingBuilder();

				// Under the user-attribute method groups is still null here, so the builder
				// receives null for it.
				if (builder.BuildCFGFile(filename, users , groups, userBasedn, authIdAttribute, groupNameAttribute, groupLookupAttribute, shouldUserAttribute) == 1) {
					throw new java.lang.Exception("Couldn't create grouping file " + filename);
				}

			} catch (Exception e){
				// Failures only print a stack trace and main then returns normally, so the process
				// exit status does not reflect them.
				e.printStackTrace();
	        }
		}

		/**
		 * Creates a new array of the same component type through reflection and copies the first
		 * min(old, new) elements; resizing the three-name attribute array to 4 keeps all three and
		 * leaves index 3 null.
		 */
		private static Object resizeArray (Object oldArray, int newSize) {
			 int oldSize = Array.getLength(oldArray);
			 Class elemType = oldArray.getClass().getComponentType();
			 Object newArray = Array.newInstance(elemType, newSize);
			 int preserveLength = Math.min(oldSize, newSize);
			 if (preserveLength > 0)
				 System.arraycopy (oldArray, 0, newArray, 0, preserveLength);
			 return newArray;
		 }


		//
		// Test status
		//
		private static void testStatus(int value, String host) {

			if (value == 1) {
				System.out.println("Couldn't disconnect from the " + host);
			}
		}

		//
		// ParseArgs : store arguments passed to the application
		//
		public static Hashtable parseArgs(String[] args) throws Exception {

			Hashtable arguments = new Hashtable();

			try {

				for (int i=0; i<args.length; i++) {

					// The first character (the dash) is dropped and the rest is split at the first
					// '?': -LDAPPort?389 gives key LDAPPort and value 389. An empty argument makes
					// substring(1) throw, which ends up in the catch below.
					String s = args[i].substring(1);
					String key = s;
					String value = "";

					int pos = s.indexOf("?");
					if (pos != -1) {
						key = s.substring(0, pos);
						value = s.substring(pos+1);
					}

					// A repeated key turns its value into a Vector of all values in order: the
					// first repeat replaces the String with a two-element Vector, and later
					// repeats append to it.
					if (arguments.get(key) != null) {
						Object obj = arguments.get(key);
						if (obj instanceof String) {
								Vector vec = new Vector(1);
								vec.add(obj);
								vec.add(value);
								arguments.put(key, vec);
						}
						else
							if (obj instanceof Vector) {
								Vector vec = (Vector)obj;
								vec.add(value);
								arguments.put(key, obj);
							}
					}
					else {
						arguments.put(key, value);
					}

				}

				// Every option except StdinPassword is required, including the group options that
				// only the group search uses.
				if ((arguments.containsKey("LDAPHost") == false)
						|| (arguments.containsKey("LDAPPort") == false)
						|| (arguments.containsKey("USER_OBJECTCLASS") == false)
						|| (arguments.containsKey("USER_BASEDN") == false)
						|| (arguments.containsKey("UserName") == false)
						|| (arguments.containsKey("Password") == false)
						|| (arguments.containsKey("Filename") == false)
						|| (arguments.containsKey("AUTHID_ATTRIBUTE") == false)
						|| (arguments.containsKey("GROUP_OBJECTCLASS") == false)
						|| (arguments.containsKey("GROUP_BASEDN") == false)
						|| (arguments.containsKey("GROUPNAME_ATTRIBUTE") == false)
						|| (arguments.containsKey("GROUP_LOOKUP_METHOD") == false)
						|| (arguments.containsKey("GROUP_LOOKUP_ATTRIBUTE") == false)
				) {
					throw new Exception("Couldn't parse input parameters");
				}

			}catch(Exception exception){
				exception.printStackTrace();
				printUsage("Invalid command syntax");
				throw new Exception("Couldn't parse input parameters");
			}
			return arguments;
		}

		//
		// Print Usage
		//
		public static boolean printUsage(String message) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("\nCollectTspmLdapGrouping: " + message + "\n");
			buffer.append("usage: CollectTspmLdapGrouping -[argument]?\"[value]\"\n");
			buffer.append("\n");
			buffer.append("-LDAPHost\t" + "Specifies DNS name or IP address of system on which the target LDAP directory server is running\n");
			buffer.append("-LDAPPort\t" + "Specifies port number on which the LDAP directory server is running\n");
			buffer.append("-UserName\t" + "Specify user name to access the LDAP directory server\n");
			buffer.append("-Password\t" + "Specify user's password to access the LDAP directory server\n");
			buffer.append("-StdinPassword\t" + "Specify to read password from stdin\n");
			buffer.append("-Filename\t" + "Specify output grouping filename\n");
			buffer.append("-USER_OBJECTCLASS\t" + "LDAP object class used for users\n");
			buffer.append("-USER_BASEDN\t" + "LDAP base DN to use when searching for users\n");
			buffer.append("-AUTHID_ATTRIBUTE\t" + "LDAP user attribute that represents the DB2 \"authorization ID\"\n");
			buffer.append("-GROUP_OBJECTCLASS\t" + "LDAP object class used for groups\n");
			buffer.append("-GROUP_BASEDN\t" + "LDAP base DN to use when searching for groups\n");
			buffer.append("-GROUPNAME_ATTRIBUTE\t" + "LDAP group attribute that represents the name of the group\n");
			buffer.append("-GROUP_LOOKUP_METHOD\t" + "Determines the method used to find the group memberships for a user\n");
			buffer.append("-GROUP_LOOKUP_ATTRIBUTE\t" + "Name of the attribute used to determine group membership, as described above\n");
			buffer.append("\n");
			System.out.println(buffer);

			// Always returns false after printing.
			return false;
		}

}
