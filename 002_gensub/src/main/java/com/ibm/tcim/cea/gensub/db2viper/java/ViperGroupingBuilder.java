package com.ibm.tcim.cea.gensub.db2viper.java;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * Turns LDAP user and group results into a [Persons] section and a [SourceGroup] section, appended
 * to the output file.
 */
public class ViperGroupingBuilder {

	/**
	 * Returns 0 on success and 1 on a naming or I/O error. resGroups may be null in attribute
	 * mode.
	 */
	public int BuildCFGFile(String aFileName, NamingEnumeration resUsers, NamingEnumeration resGroups, String usersBaseDN, String attrUID, 
            String groupNameAttribute, String groupLookupAttribute, boolean isFromAttribute)	{
		try{
			
			// parsing LDAP answer and building all groups
			Vector groups = new Vector();
			if (resGroups != null){
				while (resGroups.hasMore()) {
					SearchResult raw = (SearchResult) resGroups.next();
					String dn = raw.getName();
					Attributes attrs = raw.getAttributes();
					// All groups are collected before any user is read, because each user is
					// matched against the complete group list.
					groups.add(new viperGroup(dn, attrs, groupNameAttribute, groupLookupAttribute));
				}
			}
            
    
			if (isFromAttribute) {
				System.out.println("Viper groups will be obtained from viper user ldap node content");
			}
			else {
				System.out.println("Obtain " + groups.size() + " Viper groups");
			}

			// parsing LDAP answer and building all users
			Vector users = new Vector();
			boolean groupsFound = false;
			if (resUsers != null){
				while (resUsers.hasMore()) {
					SearchResult raw = (SearchResult) resUsers.next();
					String dn = raw.getName();
					Attributes attrs = raw.getAttributes();			
					users.add(new viperUser(dn, attrs, usersBaseDN, attrUID, isFromAttribute, groupNameAttribute, groupLookupAttribute));
					// parsing LDAP answer and placing all users to (new Vector) users
					if (!groups.isEmpty()){
						// after each user parsing processing all groups
						for (int i = 0; i < groups.size(); i++) {		
							// Only the user just added is checked, against every group. A return
							// of 0 means the user's DN appears in that group's member values.
							if (((viperUser)users.elementAt(users.size() - 1)).addGroup((viperGroup)groups.elementAt(i)) == 0)
							{
								// at least one group was added for one of added users  
								groupsFound = true;
							}
						}
					}
				}
				if (!users.isEmpty()){
					for (int i = 0; i < users.size(); i++) {		
						// addGroup creates the groups Vector even when nothing matches, so this
						// sets groupsFound for any user once groups exist, even a user with an
						// empty list.
						if (((viperUser)users.elementAt(i)).getGroups() != null)
						{
							// at least one group was added for one of added users  
							groupsFound = true;
						}
					}				
				}
			}
			System.out.println("Obtain " + users.size() + " Viper users");
            
			// creating file and flushing data to the file
			try {
				// Opened in append mode, so repeated runs add sections to the existing file
				// instead of replacing it.
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(aFileName, true), "UTF-8"));
				// creating person clause
				if (!users.isEmpty()) {
					out.write("[Persons]\n");
					for (int i = 0; i < users.size(); i++) {
						// do not write the user if his UID haven't been found
						if (((viperUser)users.elementAt(i)).getUID() != null)
						{												
							out.write("\""
									+ ((viperUser)users.elementAt(i)).getName()
									+ "\" " + "\""
									+ ((viperUser)users.elementAt(i)).getFullName()									
									+ "\" \"0\"" + "\n");
							out.write("{" + "\n");
							out.write("    match originator \"" + ((viperUser)users.elementAt(i)).getUID().toLowerCase() + "\"" + "\n");
							out.write("}" + "\n");
						}
					}
				} else {
					System.out.println("UIS hasn't [Persons] section for lack of any person in the ldap store");
				}
	
				// creating group clause
				if (groupsFound) {
					out.write("[SourceGroup]" + "\n");
					for (int i = 0; i < users.size(); i++) {
						// Users without a UID are skipped here as in [Persons].
						if (((viperUser)users.elementAt(i)).getUID() != null
								&& ((viperUser)users.elementAt(i)).getGroups() != null
								&& !((viperUser)users.elementAt(i)).getGroups().isEmpty())
						{
							for (int j = 0; j < ((viperUser)users.elementAt(i)).getGroups().size(); j++) {								
								out.write("\""
										+ ((viperUser)users.elementAt(i)).getGroups().elementAt(j)
										+ "\"" + "\n");
								out.write("{" + "\n");
								// One block is written per user per group. A group with several
								// users therefore appears once for each member.
								out.write("    match originator \"" + ((viperUser)users.elementAt(i)).getUID().toLowerCase() + "\"" + "\n");
								out.write("}" + "\n");
							}
						}				
					}
				} else {
					if (!groups.isEmpty() && (!groupsFound)) {
						System.out.println("UIS hasn't [SourceGroup] section because of existent groups contain unsupportable for DB2 users in the ldap store");
					}
					else {
						System.out.println("UIS hasn't [SourceGroup] section for lack of any group in the ldap store");
					}
				}
				//Close the output stream
				out.close();
			} catch (IOException e) {
				return 1; 
			}
            return 0;        
		}
        catch (NamingException e) {
            System.err.println(e);
            return 1;        
        }            
	}
    //inner class viperUser 
    private class viperUser {
        private String uID;         // UID
        /**
         * Built as sn, two spaces, cn. The order of attributes does not matter, because sn is
         * prepended and cn is appended.
         */
        private String fullName;    // fullname is built in the following format "Y  X"
        private String name;        // Y is the sn value
        private Vector groups;      // contains a groups that contain the user as a member
        private String cn;          // X is the cn value    	
        private String dn;          // User DN 
    	public viperUser(String aDN, Attributes aAttributes, String usersBaseDN, String attrUID, boolean isFromAttribute, String groupNameAttribute, String groupLookupAttribute){ 		
    		try{				    		
    			fullName = ""; 
    			for (NamingEnumeration a = aAttributes.getAll(); a.hasMore();) {
    				Attribute attribute = (Attribute) a.next();
        			for (NamingEnumeration value = attribute.getAll(); value.hasMore();) {
    	    			// obtaining surname value
    	    			if (attribute.getID().compareTo("sn") == 0 ) {
    	    				name = new String((String) value.next());
    	    				fullName = name +  fullName; 
    	    			}
    	    			// obtaining common name value
    	    			else if (attribute.getID().compareTo("cn") == 0) {
    	    				String cnName = new String((String) value.next());
    		    			// checking of "cn=" presence into the attribute
    	        			if (cnName.indexOf("cn=") == -1) {	    
    	        				cn = new String(cnName);
    	    	    			fullName += "  " + cn;
    	    	    			dn = new String ("cn=" + cn + "," + usersBaseDN);
    	    				}
    	    			}
    	    			// obtaining user identification value
    	    			else if (attribute.getID().compareToIgnoreCase(attrUID) == 0) {
    	    				uID = new String((String) value.next());
    					}
    	    			// obtaining group names using groups DN and group lookup attribute
    	    			else if (isFromAttribute && attribute.getID().compareToIgnoreCase(groupLookupAttribute) == 0) {
    	    				if (groups == null) {
    	    					groups = new Vector();
    	    				}
	    					String cnName = new String((String) value.next());
    	    				// Takes the text between "<groupNameAttribute>=" and the first comma.
    	    				// For example, with "cn", "cn=admins,o=x" gives "admins". A value with
    	    				// no comma makes substring throw.
    	    				groups.add(new String(cnName.substring(groupNameAttribute.length() + 1, cnName.indexOf(","))));			
    					}
    	    			else {
    	    				value.next();
    	    			}
        			}
    				
    			}
    			if (dn == null) {
    				System.out.println("couldn't obtain all required information (no DN) about user " + fullName); 
    	        }
    			if (uID == null) { 
    				System.out.println("couldn't obtain all required information (no uid) about user " + fullName); 
    	        }       	        
    		}        
    		catch (NamingException e) {
    			System.err.println(e);        	
    		}
    	}
    	
    	// method for adding group to user
    	public int addGroup(viperGroup aGroup){
    		// initialize (new Vector) groups
    		if (groups == null) {
    			groups = new Vector(); 			
    		}
    		
    		// A null member list happens only when the constructor failed before allocating it. An
    		// empty list means the group had no lookup attribute values.
    		if (aGroup.getMembers() == null || aGroup.getMembers().isEmpty()){
    			if ((aGroup.getMembers() == null) && (aGroup.getName() != null)) {
    				System.out.println("Group " + aGroup.getName() + " hasn't any user");
    				return 1;
    			}
    			else{
					System.out.println("Couldn't parse one group, skipped");
    				return 1;
    			}
    		}
    		
    		// looking for the current user DN in the groups members 
    		for (int i = 0; i < aGroup.getMembers().size(); i++) {
    			// Exact, case-sensitive string comparison, so a member DN with different spacing
    			// or case does not match.
    			if (dn != null && (dn.compareTo((String) aGroup.getMembers().elementAt(i)) == 0)){
    				if (groups != null) {			
    					// adding group name to the user group list 
    					groups.add(new String(aGroup.getName()));
    	    			// Returns at the first matching member. A duplicate DN in the same group
    	    			// adds the name only once.
    	    			return 0;  				
    				}
    			}
    			else if (dn == null){
    				System.out.println("User " + fullName + " hasn't a DN");
    				return 1;
    			}
    			else if (groups == null){
    				System.out.println("Problems with allocated memory");
    				return 1;
    			}
    		}
			return 1;  
    	}
    	
    	public String getUID(){
    		return uID;
    	}
    	
    	public String getFullName(){
    		return fullName;
    	}
    	
    	public String getName(){
    		return name;
    	}
    
    	public Vector getGroups(){
    		return groups;
    	}
		public String getDN(){
			return dn;
		}    	
    }
    
    //inner class viperGroup
    private class viperGroup {
        private String name;        // group name
        private Vector members;     // cointains all DN of users that are members of this group
    	public viperGroup(String aDN, Attributes aAttributes, String groupNameAttribute, String groupLookupAttribute){ 		
    		try{				    		
    			// initialize (new Vector) members
    			members = new Vector();
    			// parse attribute and values, depending on input constants  
    			for (NamingEnumeration a = aAttributes.getAll(); a.hasMore();)
    			{
    				Attribute attribute = (Attribute) a.next();
        			for (NamingEnumeration value = attribute.getAll(); value.hasMore();)
        			{
    	    			// obtaining group name
    	    			if (attribute.getID().compareToIgnoreCase(groupNameAttribute) == 0 )
    	    			{
    	    				String grName = new String((String) value.next());
    		    			// skipping values that contain "<group name attribute>="
        	    			if (grName.indexOf(groupNameAttribute + "=") == -1)
        	    			{	    
        	    				name = new String(grName);
    	    				}
    					}
    	    			// obtaining group member DNs		
    	    			else if (attribute.getID().compareToIgnoreCase(groupLookupAttribute) == 0)
    	    			{			
    	    				if (members != null) members.add(new String((String) value.next()));				
    					}
    	    			else {
    	    				value.next();
    	    			}
        			}    				
    			}      	        
    		}        
    		catch (NamingException e) {
    			System.err.println(e);        	
    		}
    	}
    	
    	public String getName(){
    		return name;
    	}
    	
    	public Vector getMembers(){
    		return members;
    	}
    }    
}
