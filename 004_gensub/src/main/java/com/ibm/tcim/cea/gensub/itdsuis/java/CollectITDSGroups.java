/*
 * Gathers administrator groupings from a directory server over LDAP and passes them to
 * ITDSGroupingBuilder, which writes a grouping file. main parses "-Name?value" arguments, then
 * uses one LDAPSearcher for a fixed sequence of connect, search and disconnect steps: the
 * configuration entry and its supplier and replication entries, the AdminGroup, the global admin
 * group and each of its members, and then the CIF groups and their members if that tree can be
 * searched. Search takes no base DN, so every search runs against the base given to the most
 * recent Connect. The gathered enumerations, kept in vectors, all go to BuildCFGFile at the end.
 */
package com.ibm.tcim.cea.gensub.itdsuis.java;

import com.ibm.tcim.cea.gensub.itim.java.LDAPSearcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

public class CollectITDSGroups {      
	
	public static void main( String[] args) {
		try {

			ITDSGroupingBuilder builder = new ITDSGroupingBuilder();
			Hashtable collected_info = null;
			String cn_CONFIG = new String("CN=CONFIGURATION");
  	        String cn_cn = new String("(CN=CONFIGURATION)");                      
 	        String objectClass_MS = new String("(objectclass=ibm-slapdSupplier)");                      
 	        String objectClass_RS = new String("(objectclass=ibm-slapdreplication)");
 	        String Admins = new String("cn=AdminGroup,CN=CONFIGURATION");
 	        String find_Admins = new String("(cn=*)");
 	        String RAAdmins = new String("globalGroupName=GlobalAdminGroup,CN=IBMPOLICIES");
 	        String RAcn = new String("(globalGroupName=GlobalAdminGroup)");
			
			// 
			// parse the argument list
			//
			collected_info = parseArgs(args);
			//
			// get the user name and hostname
			//
			String filename = (String) collected_info.get("Filename");
			String host = (String) collected_info.get("LDAPHost");
			String port = (String) collected_info.get("LDAPPort");
			String userName = (String) collected_info.get("UserName");
			String password = (String) collected_info.get("Password");
			
			// Reading stdin replaces the -Password value, but parseArgs still requires -Password
			// to be present.
			if( collected_info.containsKey("StdinPassword") )
			  password = new BufferedReader( new InputStreamReader( System.in ) ).readLine();
			
			//
			// Create and connect to the server
			//
            LDAPSearcher ldapSearcher = new LDAPSearcher();
            String attr1 = "ibm-slapdAdminDN";
			String attributes[] = new String[1];
			attributes[0] = attr1;
			
            // disconnect is false, so the connection to CN=CONFIGURATION stays open for the
            // supplier and replication searches that follow.
            NamingEnumeration results = 
              ConnectAndSearch( host, port, cn_CONFIG, userName, password, ldapSearcher, cn_cn, attributes, false );

            String attr4 = "ibm-slapdmasterdn";
            String attr5 = "cn";
			String pair_attributes[] = new String[2];
			pair_attributes[0] = attr4;
			pair_attributes[1] = attr5;
            NamingEnumeration MS_results = 
              ldapSearcher.Search( objectClass_MS, pair_attributes );
			// Only status 1 aborts; the connection is closed before throwing, because the caller
			// still owns it.
			if( ldapSearcher.getSearchStatus() == 1 ) 
			{
				// disconnect from the server and exit program
				testStatus(ldapSearcher.Disconnect(), host );
				throw new Exception( "Couldn't obtain user information from the " + host );
			}   
			// Index 0 holds the supplier results and index 1 the replication results.
			Vector master_results = new Vector();                         
			master_results.add(MS_results); 
			
            NamingEnumeration RS_results = 
              ldapSearcher.Search( objectClass_RS, pair_attributes );
            // The status is saved first so that the connection is closed whether or not this
            // search failed.
            int Search_status = ldapSearcher.getSearchStatus();
			testStatus(ldapSearcher.Disconnect(), host );
			if( Search_status == 1 ) 
			{
				throw new Exception( "Couldn't obtain user information from the " + host );
			} 
 			master_results.add(RS_results);

			String attr6 = "ibm-slapdAdminDN";
			String attr7 = "member";

			// The same attributes array is reused, so changing its element changes what the next
			// search returns.
			attributes[0] = attr6;
			NamingEnumeration cfg_results = 
              ConnectAndSearch( host, port, Admins, userName, password, ldapSearcher, find_Admins, attributes, true );
			attributes[0] = attr7;
			
			NamingEnumeration RA_results = 
			  ConnectAndSearch(host, port, RAAdmins, userName, password, ldapSearcher, RAcn, attributes, true );
			
			// global_results holds one search result per member of the global admin group, in the
			// same order as the member names are added to member_names.
			Vector global_results = new Vector();
			Vector member_names = new Vector();           

			String return_cn = "(cn=*)";  
			String return_sn = "sn";  
			// From here on, each member lookup asks for cn and sn.
			pair_attributes[0] = attr5;
			pair_attributes[1] = return_sn;
			   
			while(RA_results.hasMore()){
				SearchResult s_result = (SearchResult) RA_results.next();
				Attributes attribs = s_result.getAttributes();
				try{
					for(NamingEnumeration ne = attribs.getAll(); ne.hasMore();){
						Attribute a = (Attribute)ne.next();                  
						String attributeID = a.getID();   
						for(NamingEnumeration s_ne = a.getAll(); s_ne.hasMore();){ 
							if(!(attributeID.compareTo(attr7)==0)){
							}
							else {
								// Each member value is used as the base DN of a new connection,
								// and that connection is closed after its (cn=*) search. A
								// NameNotFoundException leaves a null entry in global_results,
								// which keeps the list the same length as member_names.
								String cnPerson = new String( (String)s_ne.next() );
								member_names.add(cnPerson);
								NamingEnumeration search = ConnectAndSearch( host, port, cnPerson, userName, password, 
  									ldapSearcher, return_cn, pair_attributes, true );
								global_results.add(search);
							}
						}                  
					}
				}
				catch (NamingException e) {
					System.err.println(e);
				}
			}  
			
			String objectClass_CIF = "(cn=*)";
			String cif_cn = "cn";
			String cn_CIF = "cn=cif,O=IBM";
        	NamingEnumeration id_results=null;
			Vector CIF_Admins = new Vector();           
			Vector CIF_users = new Vector();           
			// This connection stays open through the probe and both group searches. It is closed
			// on each path below.
			if( ldapSearcher.Connect( host, port, cn_CIF, userName, password ) == 1)
			  throw new Exception( "Couldn't connect to the " + host );
	        attributes[0] = cif_cn;
	        // probe the CIF tree quietly; its groups are read only if the search succeeds
            ldapSearcher.setLogging(false);
			ldapSearcher.Search( objectClass_CIF, attributes );
            ldapSearcher.setLogging(true);
            
			int status = ldapSearcher.getSearchStatus();
			// Any nonzero status skips the whole CIF branch. CIF_Admins and CIF_users then stay
			// empty, and the builder receives empty vectors.
			if( status != 0 ) {
				testStatus(ldapSearcher.Disconnect(), host );
  			}
			else {
				String CIF_name_Admin   = "(cn=CIFAdmins)"; 
				String CIF_name_People  = "(cn=CIFUsers)"; 
				String attr11  = "member";
							   
	            attributes[0] = attr11;
				id_results 
                 	= ldapSearcher.Search( CIF_name_Admin, attributes );
				// Unlike the probe, only status 1 is treated as a failure here.
				if( ldapSearcher.getSearchStatus() == 1 ) 
				{
					// disconnect from the server and exit program
					testStatus(ldapSearcher.Disconnect(), host );
					throw new Exception( "Couldn't obtain person information from the " + host );
				}   
				NamingEnumeration CIF_user_results = 
              	ldapSearcher.Search( CIF_name_People, attributes );
				// The status is saved before Disconnect so that the connection is closed before
				// any throw.
				status = ldapSearcher.getSearchStatus();
				testStatus(ldapSearcher.Disconnect(), host );
				if( status == 1 ) 
				{
					throw new Exception( "Couldn't obtain person information from the " + host );
				}  
				String CIF_return_cn = "(cn=*)";  
				attr5="cn";
				String attr12="sn";
				
				pair_attributes[0] = attr5;
				pair_attributes[1] = attr12;
				   
				while(id_results.hasMore()){
					SearchResult s_result = (SearchResult) id_results.next();
					Attributes attribs = s_result.getAttributes();
					try{
						for(NamingEnumeration ne = attribs.getAll(); ne.hasMore();){
							Attribute a = (Attribute)ne.next();                  
							String attributeID = a.getID();   
							for(NamingEnumeration s_ne = a.getAll(); s_ne.hasMore();){ 
								if(!(attributeID.compareTo(attr11)==0)){
								}
								else {
									String CIF_ID = new String( (String)s_ne.next() );
									// CIF member IDs are added to the same member_names list as
									// the global admins, after them, so member_names lines up
									// with global_results followed by CIF_Admins and then
									// CIF_users.
									member_names.add(CIF_ID);
									// Each CIF admin DN gets its own connection, which is closed
									// after the search, just like the global admin members.
									NamingEnumeration CIF_Admin = 
  									 ConnectAndSearch( host, port, CIF_ID, userName, password, ldapSearcher, CIF_return_cn, 
  									 pair_attributes, true );
									CIF_Admins.add(CIF_Admin);
								}
							}                  
						}
					}
					catch (NamingException e) {
						System.err.println(e);
					}
				}  
				// CIF users are handled the same way as CIF admins. Their names are appended to
				// member_names after every CIF admin name.
				while(CIF_user_results.hasMore()){
					SearchResult s_result = (SearchResult) CIF_user_results.next();
					Attributes attribs = s_result.getAttributes();
					try{
						for(NamingEnumeration ne = attribs.getAll(); ne.hasMore();){
							Attribute a = (Attribute)ne.next();                  
							String attributeID = a.getID();   
							for(NamingEnumeration s_ne = a.getAll(); s_ne.hasMore();){ 
								if(!(attributeID.compareTo(attr11)==0)){
								}
								else {
									String CIF_ID = new String( (String)s_ne.next() );
									member_names.add(CIF_ID);
									NamingEnumeration CIF_user = 
  									 ConnectAndSearch( host, port, CIF_ID, userName, password, ldapSearcher, CIF_return_cn, 
  									 pair_attributes, true );
									CIF_users.add(CIF_user);
								}
							}                  
						}
					}
					catch (NamingException e) {
						System.err.println(e);
					}
				}
            }
            
			// A return value of 1 from BuildCFGFile is treated as failure. Any other value counts
			// as success.
			if( builder.BuildCFGFile( filename, results, cfg_results, master_results, global_results, CIF_Admins, CIF_users, member_names) 
			      == 1 ) 
			  throw new Exception("Couldn't create grouping file " + filename );
	
		}
		catch (Exception e) {
			e.printStackTrace();
			// Exceptions from parseArgs also reach this handler. Exit status 1 lets a calling
			// script tell failure from success.
			Runtime.getRuntime().exit(1);
			
		}
	}
	
	/**
	 * Prints a message if disconnecting from the server failed.
	 */
	private static void testStatus( int status, String name) {
		// Only a Disconnect status of 1 is reported. Any other value passes silently.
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
				// The first character is dropped whatever it is. An empty argument makes
				// substring(1) throw, and the catch below turns that into a usage message.
				String arg = args[i].substring(1);
				String argument_name = arg;
				value = "";
			  
				// if it's a two part argument parse it otherwise parse it one piece
				int delimiter_index = arg.indexOf("?");
				if( delimiter_index != -1 ) {
				   argument_name = arg.substring(0,delimiter_index);
				   value = arg.substring(delimiter_index+1); 
				}
				
				// A repeated name turns its value into a Vector. The second occurrence holds both
				// values, and each later occurrence is appended to it.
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
			// These five keys are required. StdinPassword is optional.
			if( !collected_info.containsKey("LDAPHost") 
				|| !collected_info.containsKey("LDAPPort") 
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
	 * Connects with baseDN as the base and runs the filter. disconnect decides whether
	 * the connection is closed afterwards. A NameNotFoundException is printed and null is
	 * returned, so callers may get null.
	 */
	private static NamingEnumeration ConnectAndSearch(String host, String port, String baseDN, String userName, String password, 
												      LDAPSearcher ldapSearcher, String filter, String[] attributes, boolean disconnect) throws Exception {
		NamingEnumeration results = null;
		try {
			// Connect returning 1 is treated as a failed connection. The caller's LDAPSearcher is
			// reconnected to baseDN, replacing whatever base it last had.
			if( ldapSearcher.Connect( host, port, baseDN, userName, password ) == 1)
			  throw new Exception( "Couldn't connect to the " + host );
            
			results = ldapSearcher.Search( filter, attributes );
			// On a failed search the connection is closed here, whatever disconnect says, before
			// throwing.
			if( ldapSearcher.getSearchStatus() == 1 ) {
				testStatus(ldapSearcher.Disconnect(), host );
				throw new Exception( "Couldn't obtain user information from the " + host );
			} 
			// When disconnect is false the caller owns the open connection and must disconnect
			// it.
			if (disconnect == true) {
				testStatus(ldapSearcher.Disconnect(), host );
			}
		
		} catch (NameNotFoundException e) {
			System.err.println(e);
		}	
		return results;
	}
	

   /**
	* Prints the usage of the program to standard output and returns false
	*/
	public static boolean printUsage( String msg ) { 
		// The text is built in a buffer and printed in one println to standard output. The
		// parseArgs call in this class ignores the returned false.
		StringBuffer usage = new StringBuffer();
	   
		usage.append( "\nCollectTdsGrouping: " + msg + "\n"  );
 		usage.append( "usage: CollectTdsGrouping ~[argument]?\"[value]\"\n" );
		usage.append( "\n");
		usage.append( "-LDAPHost\tSpecifies DNS name or IP address of system on which the target LDAP directory server is running\n");
		usage.append( "-LDAPPort\tSpecifies port number on which the LDAP directory server is running\n" );
		usage.append( "-UserName\tSpecify user name to access the LDAP directory server\n" );
		usage.append( "-Password\tSpecify user's password to access the LDAP directory server\n" );
		usage.append( "-StdinPassword\tSpecify to read password from stdin\n" );
		usage.append( "-Filename\tSpecify output grouping filename\n" );
		usage.append( "\n"); 
		System.out.println( usage );
		return false;
	}  
}
