package com.ibm.tcim.cea.gensub.itim.java;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingEnumeration;

/**
 * Reads users, persons, roles and organizational containers from one LDAP connection, rooted at
 * OrgName, and passes them to ITIMGroupingBuilder to write the grouping file.
 */
public class CollectITIMGroups {	
	
	/**
	 * Unlike the ITDS collector, a failure here is only printed and the process is not given a
	 * nonzero exit status.
	 */
	public static void main( String[] args) {
		try {

			Hashtable collected_info = null;
          
			// 
			// parse the argument list
			//
			collected_info = parseArgs(args);
			
			//
			// get the user name and hostname
			//
			String parentAttr = "erparent";
			String host = (String) collected_info.get("LDAPHost");
			String port = (String) collected_info.get("LDAPPort");
			String organization = (String) collected_info.get("OrgName");
			String userName = (String) collected_info.get("UserName");
			String password = (String) collected_info.get("Password");
			String filename = (String) collected_info.get("Filename");
			
			// When this flag is present, the line read from standard input replaces the required
			// -Password value.
			if( collected_info.containsKey("StdinPassword") )
			  password = new BufferedReader( new InputStreamReader( System.in ) ).readLine();
			
			//
			// Create and connect to the server
			//
            LDAPSearcher ldapSearcher = new LDAPSearcher();
			// OrgName is the base of the one connection that all of the searches below use.
			if( ldapSearcher.Connect( host, port, organization, userName, password ) == 1)
			  throw new Exception( "Couldn't connect to the " + host );

			//
			// get the users and their roles
			//
			NamingEnumeration user_results = 
			  ldapSearcher.Search( "(objectClass=erSystemUser)", new String[] { "erroles", "owner", "eruid" } );
			// Each search is checked right away; on status 1 the connection is closed before
			// throwing, so no connection is left open on that path.
			if( ldapSearcher.getSearchStatus() == 1 ) 
			  // disconnect from the server and exit program
			{
				testStatus(ldapSearcher.Disconnect(), host );
				throw new Exception( "Couldn't obtain user information from the " + host );
			} 

			//
			// get the persons 
			//
			NamingEnumeration person_results = 
			  ldapSearcher.Search( "(|(objectClass=erPersonItem)(objectClass=erBPPersonItem))", new String[] { "cn" } );
			if( ldapSearcher.getSearchStatus() == 1 ) 
			  // disconnect from the server and exit program
			{
				testStatus(ldapSearcher.Disconnect(), host );
				throw new Exception( "Couldn't obtain person information from the " + host );
			} 
			

						//
			// get the system roles
			//
			NamingEnumeration group_results =                                                                                        
			  ldapSearcher.Search( "(objectClass=erSystemRole)",                                                                         
				new String[] { "errolename", parentAttr } );                                                            
			if( ldapSearcher.getSearchStatus() == 1 )                                                    
			  // disconnect from the server and exit program                                                                 
			{                                                                                                              
				testStatus(ldapSearcher.Disconnect(), host );                                                                        
				throw new Exception( "Couldn't obtain group information from the " + host );                                     
			}                                                                                                              
			//
			// get the organizations
			//
			NamingEnumeration organizations_results = 
			  ldapSearcher.Search( "(objectClass=erOrganizationItem)", new String[] { "o" } );
			if( ldapSearcher.getSearchStatus() == 1 ) 
			  // disconnect from the server and exit program
			{
				testStatus(ldapSearcher.Disconnect(), host );
				throw new Exception( "Couldn't obtain organization information from the " + host );
			} 
			//
			// get the organization units
			//
			NamingEnumeration ou_results = 
			   ldapSearcher.Search( "(objectClass=erOrgUnitItem)", new String[] { "ou", parentAttr } );
			if( ldapSearcher.getSearchStatus() == 1 ) 
			  // disconnect from the server and exit program
			{
				testStatus( ldapSearcher.Disconnect(),host);
				throw new Exception( "Couldn't obtain organization unit information from the " + host );
			} 
			//
			// get the locations
			//
			NamingEnumeration location_results = 
			  ldapSearcher.Search( "(objectClass=erLocationItem)", new String[] { "l", parentAttr } );
			if( ldapSearcher.getSearchStatus() == 1 ) 
			  // disconnect from the server and exit program
			{
				testStatus( ldapSearcher.Disconnect(), host );
				throw new Exception( "Couldn't obtain location information from the " + host );
			} 
			//
			// get the domains
			//
			NamingEnumeration domain_results = 
			    ldapSearcher.Search( "(objectClass=erSecurityDomainItem)", new String[] { "ou", parentAttr } );
			if( ldapSearcher.getSearchStatus() == 1 ) 
			  // disconnect from the server and exit program
			{
				testStatus( ldapSearcher.Disconnect(), host );
				throw new Exception( "Couldn't obtain domain information from the " + host );
			} 

			//
			// get the business partner organizations
			//
			NamingEnumeration bpo_results = 
			  ldapSearcher.Search( "(objectClass=erBPOrgItem)", new String[] { "ou", parentAttr } );
			if( ldapSearcher.getSearchStatus() == 1 ) 
			  // disconnect from the server and exit program
			{
				testStatus( ldapSearcher.Disconnect(), host );
				throw new Exception( "Couldn't obtain business partner organization information from the " + host );
			} 


			// All eight result sets are read by the builder only after this disconnect, so the
			// builder gets them after the connection has been closed.
			testStatus(ldapSearcher.Disconnect(), host );

			ITIMGroupingBuilder builder = new ITIMGroupingBuilder();
			// organization is passed through so the builder knows the base of the tree; a return
			// value of 1 means the file was not written.
			if( builder.BuildCFGFile( filename, user_results, person_results, 
									group_results, organizations_results, 
									ou_results, location_results, domain_results,
									bpo_results, organization)  == 1 ) 
			  throw new Exception("Couldn't create grouping file " + filename );
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints a message if disconnecting from the server failed.
	 */
	private static void testStatus( int status,String name) {
		if( status == 1 )
		  System.out.println("Couldn't disconnect from the " + name );
	}

   /**
	* Gets the command line arguments and parses them into pairs of key & values in a hashtable
	*/
	public static Hashtable parseArgs( String[] args ) throws Exception {
		Hashtable collected_info = new Hashtable();
		
		try {
			String value;
			for( int i = 0; i < args.length; i++) {
				// Parsed the same way as in CollectITDSGroups: the first character is dropped and
				// the text is split at the first "?". Repeated names become Vectors, which the
				// String casts in main then reject.
				String arg = args[i].substring(1);
				String argument_name = arg;
				value = "";
			  
				// if it's a two part argument parse it otherwise parse it one piece
				int delimiter_index = arg.indexOf("?");
				if( delimiter_index != -1 ) {
				   argument_name = arg.substring(0,delimiter_index);
				   value = arg.substring(delimiter_index+1); 
				}
				
				if( collected_info.get(argument_name) != null ) {
					Object object = collected_info.get(argument_name);
					// add the second value form list
					// if both entries are strings put in vector, if one is a string add to the vector
					if( object instanceof String ) {  
						Vector results = new Vector(1);
						results.add(object);
						results.add(value);
						collected_info.put(argument_name, results); 
					}
					else {
				  		if( object instanceof Vector ) {
							((Vector)object).add(value);
						    collected_info.put(argument_name,object);
					 	}
				    }
				}
				else {
					collected_info.put(argument_name,value); 
				 }
			}
			// OrgName is required here in addition to the connection and output arguments.
			if( !collected_info.containsKey("LDAPHost") 
				|| !collected_info.containsKey("LDAPPort") 
				|| !collected_info.containsKey("OrgName") 
				|| !collected_info.containsKey("UserName") 
				|| !collected_info.containsKey("Password")
				|| !collected_info.containsKey("Filename") )
		 		 throw new Exception("Couldn't parse input parameters");
		}
		catch (Exception e) {
			e.printStackTrace();
			printUsage("Invalid command syntax");
			throw new Exception("Couldn't parse input parameters");
		}
		return collected_info;
	}
	

   /**
	* Prints the usage of the program to standard output and returns false
	*/
	public static boolean printUsage( String msg ) { 
		StringBuffer usage = new StringBuffer();
				
		usage.append( "\nCollectITIMGrouping: " + msg + "\n"  );
 		usage.append( "usage: CollectITIMGrouping -[argument]?\"[value]\"\n" );
		usage.append( "\n");
		usage.append( "-LDAPHost\tSpecifies DNS name or IP address of system on which the target LDAP directory server is running\n");
		usage.append( "-LDAPPort\tSpecifies port number on which the LDAP directory server is running\n" );
		usage.append( "-OrgName\tSpecifies search starting point (top node) of directory tree in the LDAP directory server\n" );
		usage.append( "-UserName\tSpecify user name to access the LDAP directory server\n" );
		usage.append( "-Password\tSpecify user's password to access the LDAP directory server\n" );
		usage.append( "-StdinPassword\tSpecify to read password from stdin\n" );
		usage.append( "-Filename\tSpecify output grouping filename\n" );
		usage.append( "\n"); 
		System.out.println( usage );
		return false;
	}
}
