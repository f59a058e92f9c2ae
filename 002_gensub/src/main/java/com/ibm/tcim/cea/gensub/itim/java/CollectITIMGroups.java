package com.ibm.tcim.cea.gensub.itim.java;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingEnumeration;

/**
 * Reads ITIM users, people, roles and organizational containers from an LDAP directory and writes
 * a grouping file from them.
 */
public class CollectITIMGroups
{
	public static void main(String[] args)
	{
		try
		{
			Hashtable argsTable = parseArgs(args);
			
			// Roles and each container type are fetched with this attribute so the grouping
			// builder can place every item under its parent.
			String searchAttribute = "erparent";
			
			String host = (String)argsTable.get("LDAPHost");
			String port = (String)argsTable.get("LDAPPort");
			String orgName = (String)argsTable.get("OrgName");
			String userName = (String)argsTable.get("UserName");
			String password = (String)argsTable.get("Password");
			String filename = (String)argsTable.get("Filename");
			// Create & Initialize class for searching LDAP directory
			LDAPSearcher ldapSearcher = new LDAPSearcher();
	
			// Connect to LDAP directory server (1 signals failure)
			if (ldapSearcher.Connect(host, port, orgName, userName, password) == 1)
				throw new Exception("Couldn't connect to the " + host);
			// Obtain all ITIM user information by looking for objects with
	        // objectclass == erSystemUser
			NamingEnumeration ldapUserSearchInfo = ldapSearcher.Search("(objectClass=erSystemUser)", new String[]{"erroles", "owner", "eruid"});
			// Each search is checked right after it runs; on status 1 the connection is closed
			// first, so a failed run never leaves it open.
			if (ldapSearcher.getSearchStatus() == 1) { testStatus(ldapSearcher.Disconnect(), host); throw new Exception("Couldn't obtain user information from the " + host); }
			// Obtain all ITIM person information by looking for objects with
	        // objectclass == erPersonItem
			NamingEnumeration ldapPersonInfo = ldapSearcher.Search("(objectClass=erPersonItem)", new String[]{"cn"});
			if (ldapSearcher.getSearchStatus() == 1) { testStatus(ldapSearcher.Disconnect(), host); throw new Exception("Couldn't obtain person information from the " + host); }
			// Obtain all ITIM group information by looking for objects with
			// objectclass == erSystemRole
			NamingEnumeration ldapGroupInfo = ldapSearcher.Search("(objectClass=erSystemRole)", new String[]{"errolename", searchAttribute});
			if (ldapSearcher.getSearchStatus() == 1) { testStatus(ldapSearcher.Disconnect(), host); throw new Exception("Couldn't obtain group information from the " + host); } 
			// Obtain all ITIM organization information by looking for objects with
			// objectclass == erOrganizationItem
			NamingEnumeration ldapOrganizationInfo = ldapSearcher.Search("(objectClass=erOrganizationItem)", new String[]{"o"});
			if (ldapSearcher.getSearchStatus() == 1) { testStatus(ldapSearcher.Disconnect(), host); throw new Exception("Couldn't obtain organization information from the " + host); } 
			// Obtain all ITIM organization unit information by looking for objects with
			// objectclass == erOrgUnitItem
			NamingEnumeration ldapOrganizationUnitInfo = ldapSearcher.Search("(objectClass=erOrgUnitItem)", new String[]{"ou", searchAttribute});
			if (ldapSearcher.getSearchStatus() == 1) { testStatus(ldapSearcher.Disconnect(), host); throw new Exception("Couldn't obtain organization unit information from the " + host); } 
			// Obtain all ITIM location information by looking for objects with
			// objectclass == erLocationItem
			NamingEnumeration ldapLocationInfo = ldapSearcher.Search("(objectClass=erLocationItem)", new String[]{"l", searchAttribute});
			if (ldapSearcher.getSearchStatus() == 1) { testStatus(ldapSearcher.Disconnect(), host); throw new Exception("Couldn't obtain location information from the " + host); } 
			// Obtain all ITIM domain information by looking for objects with
			// objectclass == erSecurityDomainItem
			NamingEnumeration ldapSecurityDomainInfo = ldapSearcher.Search("(objectClass=erSecurityDomainItem)", new String[]{"ou", searchAttribute});
			if (ldapSearcher.getSearchStatus() == 1) { testStatus(ldapSearcher.Disconnect(), host); throw new Exception("Couldn't obtain domain information from the " + host); } 
			// Obtain all ITIM business partner information by looking for objects with
			// objectclass == erBPOrgItem
			NamingEnumeration ldapBPOrgInfo = ldapSearcher.Search("(objectClass=erBPOrgItem)", new String[]{"ou", searchAttribute});
			if (ldapSearcher.getSearchStatus() == 1) { testStatus(ldapSearcher.Disconnect(), host); throw new Exception("Couldn't obtain business partner organization information from the " + host);	 } 
	    
			// Disconnect from LDAP directory server.  No longer need it
			testStatus(ldapSearcher.Disconnect(), host);
	        
			// Create & Initialize class for creating grouping file
			ITIMGroupingBuilder groupingBuilder = new ITIMGroupingBuilder(); 
			// Create grouping file
			if (groupingBuilder.BuildCFGFile(filename, ldapUserSearchInfo, ldapPersonInfo, ldapGroupInfo, ldapOrganizationInfo, ldapOrganizationUnitInfo, ldapLocationInfo, ldapSecurityDomainInfo, ldapBPOrgInfo, orgName) == 1)
				throw new Exception("Couldn't create grouping file " + filename);
		}
		catch(Exception exe)
		{
			// Every failure ends here after a stack trace; main returns normally, so a caller sees
			// no nonzero exit status.
			exe.printStackTrace();
		}
	}
	
	private static void testStatus(int status, String host)
	{
		// A failed disconnect is only reported and never aborts the run.
		if (status == 1) System.out.println("Couldn't disconnect from the " + host);
	}
	
	public static Hashtable parseArgs(String[] args) throws Exception 
	{
		Hashtable argsTable = new Hashtable();
		StringBuffer line = new StringBuffer();
		
		for (int idx = 0; idx < args.length; idx++) {
			line.append(args[idx]);
		}
		
		try {
			// All arguments are concatenated without separators, then split at each '-' that
			// starts a key and its '?', so a value (a hostname, password or filename) may
			// contain '-'.
			StringTokenizer argsList = new StringTokenizer(line.toString().replaceAll("-(?=\\w+\\?)", "\0"), "\0");
			while (argsList.hasMoreTokens()) {
				String nxtArg = argsList.nextToken();
				
				// A token with no '?' gives endKey -1, and substring(0, -1) throws; the catch
				// below reports it as invalid syntax.
				int endKey = nxtArg.indexOf("?");
				String key = (nxtArg.substring(0, endKey));
				
				String value = ((nxtArg.substring((endKey + 1), nxtArg.length())));
				// A key given more than once is kept as a Vector of its values in order, so a
				// repeated required key is not a String and the cast in main fails.
				if (argsTable.get(key) != null) {
					Object existingValue = argsTable.get(key);
					if (existingValue instanceof String) {
						Vector vTemp = new Vector(1);
						vTemp.add(existingValue);
						vTemp.add(value);
						argsTable.put(key, vTemp);
					}
					else if (existingValue instanceof Vector) {
						((Vector)existingValue).add(value);
						argsTable.put(key, existingValue);
					}
				}
				else {
					argsTable.put(key, value);
				}
			}
			
			// All six keys must be present; their values may be empty, since "-Port?" stores an
			// empty string.
			if (! (argsTable.containsKey("LDAPHost")) || ! (argsTable.containsKey("LDAPPort")) || ! (argsTable.containsKey("OrgName")) || ! (argsTable.containsKey("UserName")) || ! (argsTable.containsKey("Password")) || ! (argsTable.containsKey("Filename")))
				throw new Exception("Couldn't parse input parameters");
		}
		catch(Exception exe) {
			exe.printStackTrace();
			CollectITIMGroups.printUsage("Invalid command syntax");
			throw new Exception("Couldn't parse input parameters");
		}
		return argsTable;
	}
	/**
	 * Always returns false and only prints; the usage string names the tool CollectITIMGrouping
	 * rather than the class name.
	 */
	public static boolean printUsage(String errMesg)
	{
		StringBuffer usage = new StringBuffer();
		usage.append("\nCollectITIMGrouping: " + errMesg + "\n");
		usage.append("usage: CollectITIMGrouping -[argument]?\"[value]\"\n");
		usage.append("\n");
		usage.append("-LDAPHost\tSpecifies DNS name or IP address of system on which the target LDAP directory server is running\n");
		usage.append("-LDAPPort\tSpecifies port number on which the LDAP directory server is running\n");
		usage.append("-OrgName\tSpecifies search starting point (top node) of directory tree in the LDAP directory server\n");
		usage.append("-UserName\tSpecify user name to access the LDAP directory server\n");
		usage.append("-Password\tSpecify user's password to access the LDAP directory server\n");
		usage.append("-Filename\tSpecify output grouping filename\n");
		usage.append("\n");
		
		System.out.println(usage);
		
		return false;
	}
}
