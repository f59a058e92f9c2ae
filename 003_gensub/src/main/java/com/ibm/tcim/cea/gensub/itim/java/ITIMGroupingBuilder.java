/*
 * Turns LDAP search results for persons, accounts, roles and container entries into a grouping
 * configuration that is appended to a UTF-8 file. BuildCFGFile wraps each search result in one of
 * four private holder classes, whose constructors pick out the attribute values they need and cut
 * the last two RDNs from DN-valued attributes. Persons must be loaded before accounts, and
 * containers before roles, because each new account or role resolves its display name at once
 * against the lists already built. Accounts then produce a [Persons] section and, through their
 * role memberships, a [SourceGroup] section; each entry matches the account's DN joined to the
 * organization name.
 */
package com.ibm.tcim.cea.gensub.itim.java;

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

public class ITIMGroupingBuilder {
	
	/**
	 * Role entry. Its DN is the search-result name, and its parent is the trimmed erparent value.
	 * FullName becomes a slash-separated path of container names ending in the role name.
	 */
	private class systemGroup {
		private String DN;
		private String Parent;
		private String FullName;
		private String Name;
		
		/**
		 * Recursively builds the path of a container by walking erparent links through the
		 * container list. A container whose Parent is null is treated as the root and returns just
		 * its name. For example, the root "Corp" holding "Sales" gives "Corp/Sales". If the parent
		 * DN is not found in the list, the method returns null.
		 */
		private String restoreFullName(Vector pLists, systemContainer cLine) {
			
			if(cLine.getParent() == null) {
				return cLine.getName();
			}
			else {
				for (int i = 0; i < pLists.size(); i++) {
					if (((systemContainer)pLists.elementAt(i)).getDN().compareTo(cLine.getParent()) == 0){
						return new String(this.restoreFullName(pLists,(systemContainer)pLists.elementAt(i)) + "/" + cLine.getName());
					}
				}
			}				
			return null;
		}

		/**
		 * Reads the attributes of one role search result. The DN is copied from the result name,
		 * which JNDI gives relative to the search base.
		 */
		public systemGroup(String name, Attributes attr)
		{
			try {
			
				this.DN = new String(name);			

		    	NamingEnumeration answer = attr.getAll();

		    	while(answer.hasMore()) {
		        	
		    		Attribute attribute = (Attribute)answer.next();
		    		
		    		NamingEnumeration e = attribute.getAll();
		        	
		    		while(e.hasMore()) {

		    			if(attribute.getID().compareTo("errolename") == 0) {
		    				this.Name = new String((String)e.next());
		    			}
		    			else {
		    				if(attribute.getID().compareTo("erparent") == 0) {
		    					// Keeps RDNs 0 to n-3, dropping the last two. "ou=a,ou=b,o=x,dc=y"
		    					// gives n=4, so the loop runs for i=1 only, giving "ou=a,ou=b".
		    					// With three or fewer RDNs, only the first is kept. The trimmed
		    					// form is what the lookups compare against the search-result
		    					// names.
		    					String[] rdns = ((String)e.next()).split(",");
	    	    				String trimmedDN = new String(rdns[0]);
	    	    				
	    	    				int length = rdns.length;
	    	    				length = length - 2;
	    	    				
	    	    				for(int i=1; i<length; i++) {
	    	    					trimmedDN = trimmedDN + "," + rdns[i];
	    	    				}
	    	    				
		    					this.Parent = new String(trimmedDN);
		    				}
		    				else {
		    					this.Name = new String("");
		    					this.Parent = new String("");
		    					this.FullName = new String("");
		    				}
		    			}
		    		}
		    	}
			} catch (NamingException e) {
				System.err.println(e);
			}	
		}
		
		/**
		 * Finds the container whose DN equals this role's Parent and sets FullName to the
		 * container path plus "/" plus the role name. For example, a role "Admins" under
		 * "Corp/Sales" gives "Corp/Sales/Admins". If several containers match, the last one wins.
		 * The method always returns 0.
		 */
		public int setFullName(Vector pLists) {
			
			for (int i = 0; i < pLists.size(); i++) {
				if (((systemContainer)pLists.elementAt(i)).getDN().compareTo(this.Parent) == 0){
					this.FullName = new String(this.restoreFullName(pLists,(systemContainer)pLists.elementAt(i)) + "/" +  this.Name);
				}
			}
			return 0;
			
		}
		
		public String getDN() {
			return this.DN;
		}
		
		public String getParent() {
			return this.Parent;
		}
		
		public String getName() {
			return this.Name;
		}
		
		public String getFullName() {
			return this.FullName;
		}
	}
	
	/**
	 * Organization, unit, location, domain or business-partner entry. Its name comes from ou, l or
	 * o, whichever is present.
	 */
	private class systemContainer {
		private String DN;
		private String Parent;
		private String Name;
		
		public systemContainer(String name, Attributes attr)
		{
			try {
			
				this.DN = new String(name);
				// A null Parent marks a container with no erparent. restoreFullName stops its
				// upward walk at such a container.
				this.Parent = null;
				
		    	NamingEnumeration answer = attr.getAll();

		    	while(answer.hasMore()) {
		        	
		    		Attribute attribute = (Attribute)answer.next();
		    		
		    		NamingEnumeration e = attribute.getAll();
		        	
		    		while(e.hasMore()) {

		    			if(attribute.getID().compareTo("ou") == 0) {
		    				this.Name = new String((String)e.next());
		    			}
		    			else {
		    				if(attribute.getID().compareTo("erparent") == 0) {
		    					String[] rdns = ((String)e.next()).split(",");
	    	    				String trimmedDN = new String(rdns[0]);
	    	    				
	    	    				int length = rdns.length;
	    	    				length = length - 2;
	    	    				
	    	    				for(int i=1; i<length; i++) {
	    	    					trimmedDN = trimmedDN + "," + rdns[i];
	    	    				}
	    	    				
		    					this.Parent = new String(trimmedDN);
		    				}
		    				else {
		    					if(attribute.getID().compareTo("l") == 0) {
		    						this.Name = new String((String)e.next());
		    					} else {
		    						if(attribute.getID().compareTo("o") == 0) {
		    							this.Name = new String((String)e.next());
		    						} else {
		    							this.Name = new String("");
		    							this.Parent = new String("");
		    						}
		    					}
		    				}
		    			}
		    		}
		    	}
			} catch (NamingException e) {
				System.err.println(e);
			}	
		}
		
		public String getDN() {
			return this.DN;
		}
		
		public String getParent() {
			return this.Parent;
		}
		
		public String getName() {
			return this.Name;
		}
	}
	
	/**
	 * Account entry. FullName starts as eruid and may be replaced by the owner person's cn. Groups
	 * collects the trimmed DNs of the account's roles.
	 */
	private class systemUser {

		private String FullName;
		private String DN;
		private String Owner;
		private Vector Groups;
		
		public systemUser(String name, Attributes attr)
		{
			try {
			
				this.DN = new String(name);
				this.Groups = new Vector();

		    	NamingEnumeration answer = attr.getAll();

		    	while(answer.hasMore()) {
		        	
		    		Attribute attribute = (Attribute)answer.next();
		    		
		    		NamingEnumeration e = attribute.getAll();
		        	
		    		while(e.hasMore()) {

		    			if(attribute.getID().compareTo("owner") == 0) {
		    				this.Owner = new String((String)e.next());
		    			}
		    			else {
		    				// erroles can hold several values, and each one is trimmed the same
		    				// way as erparent and added to Groups in order.
		    				if(attribute.getID().compareTo("erroles") == 0) {
		    					String[] rdns = ((String)e.next()).split(",");
	    	    				String trimmedDN = new String(rdns[0]);
	    	    				
	    	    				int length = rdns.length;
	    	    				length = length - 2;
	    	    				
	    	    				for(int i=1; i<length; i++) {
	    	    					trimmedDN = trimmedDN + "," + rdns[i];
	    	    				}
	    	    				
	    	    				this.Groups.add(new String(trimmedDN));
		    				}
		    				else {
		    					if(attribute.getID().compareTo("eruid") == 0) {
		    						this.FullName = new String((String)e.next());
		    					} else {
		    						this.Owner = new String("");
		    						this.Groups.add("");
		    					}
		    				}
		    			}
		    		}
		    	}
			} catch (NamingException e) {
				System.err.println(e);
			}	
		}
		
		public String getDN() {
			return this.DN;
		}
		
		public String getFullName() {
			return this.FullName;
		}
		
		public String getOwner() {
			return this.Owner;
		}
		
		public Vector getGroups() {
			return this.Groups;
		}
		
		/**
		 * Replaces the eruid-based FullName with the cn of the person whose DN equals the trimmed
		 * owner DN. If no person matches, FullName is left unchanged. The method always returns 0.
		 */
		public int setFullName(Vector plist) {
			
			String ownerDN;
						
			// With no owner, FullName keeps the eruid value.
			if((this.Owner == null) || (this.Owner == "")) {
				
				return 0;
				
			}
			else {
				
				String[] rdns = this.Owner.split(",");
				String trimmedDN = new String(rdns[0]);
				
				int length = rdns.length;
				length = length - 2;
				
				for(int i=1; i<length; i++) {
					trimmedDN = trimmedDN + "," + rdns[i];
				}
				
				ownerDN = new String(trimmedDN);			
			}
						
			for (int i = 0; i < plist.size(); i++) {
				if (((systemPerson)plist.elementAt(i)).getDN().compareTo(ownerDN) == 0){
					this.FullName = new String(((systemPerson)plist.elementAt(i)).getFullName());
				}
			}			
			return 0;				
		}

	}
	
	/**
	 * Person entry, holding only its DN and the cn value used as the display name.
	 */
	private class systemPerson {
		
		private String DN;
		private String FullName;
		
		public systemPerson(String name, Attributes attr)
		{
			try {
			
				this.DN = new String(name);

		    	NamingEnumeration answer = attr.getAll();

		    	while(answer.hasMore()) {
		        	
		    		Attribute attribute = (Attribute)answer.next();
		    		
		    		NamingEnumeration e = attribute.getAll();
		        	
		    		while(e.hasMore()) {
		    			
		    			if(attribute.getID().compareTo("cn") == 0) {
		    				this.FullName = new String((String)e.next());
		    			}
		    			else {
		    				this.FullName = new String("");
		    			}
		    		}
		    	}
			} catch (NamingException e) {
				System.err.println(e);
			}	
		}
		
		public String getDN() {
			return this.DN;
		}
		
		public String getFullName() {
			return this.FullName;
		}

	}	
	
	/**
	 * Loads all search results in a fixed order: persons, then accounts, then containers, then
	 * roles. It then appends the two sections to cfgPath. A null enumeration simply contributes no
	 * entries. Returns 0 after writing. Returns 1 on an IOException, or on a NamingException
	 * raised while reading results, in which case nothing has been written yet.
	 */
	public int BuildCFGFile(String cfgPath, NamingEnumeration userAnswer, NamingEnumeration personAnswer, NamingEnumeration roleAnswer, NamingEnumeration orgAnswer, NamingEnumeration orgUnitAnswer, NamingEnumeration locationAnswer, NamingEnumeration domainAnswer, NamingEnumeration bpOrgAnswer, String m_OrgName) {
		
		try {
			Vector slistGroup;
			Vector slistUser;
			Vector slistPerson;
			// Containers from all five container searches share one list, so a role's parent can
			// be any of those entry types.
			Vector slistContainer = new Vector();
			
			slistPerson = new Vector();
			
			if(personAnswer != null) {
			
				while(personAnswer.hasMore()) {
	
					SearchResult result = (SearchResult)personAnswer.next();
	    		    String name = result.getName();
							
    				Attributes attrs = result.getAttributes();
    				
    				slistPerson.add(new systemPerson(name, attrs));
				}
	
			}
			
			System.out.println("Obtain " + slistPerson.size() + " TIM persons");
			
			slistUser = new Vector();
			
			if(userAnswer != null) {
			
				while(userAnswer.hasMore()) {
	
					SearchResult result = (SearchResult)userAnswer.next();
	    		    String name = result.getName();
	    		    
	    		    // The check is case-sensitive, so only these two spellings of the recycle-bin
	    		    // unit are excluded.
	    		    if (name.indexOf("ou=RecycleBin") == -1 && name.indexOf("ou=recycleBin") == -1) {
							
	    		    	Attributes attrs = result.getAttributes();

	    		    	slistUser.add(new systemUser(name, attrs));
    				
	    		    	// Resolves the owner's name as each account is added, which requires
	    		    	// slistPerson to be complete by this point.
	    		    	if(!slistPerson.isEmpty()) {
	    		    		((systemUser)slistUser.elementAt(slistUser.size()-1)).setFullName(slistPerson);
	    		    	}
	    		    }
				}
	
			}
			
			System.out.println("Obtain " + slistUser.size() + " TIM accounts");
			
			if(orgAnswer != null) {
				
				while(orgAnswer.hasMore()) {
					
					SearchResult result = (SearchResult)orgAnswer.next();
		    		String name = result.getName();
											
    				Attributes attrs = result.getAttributes();
    				
    				slistContainer.add(new systemContainer(name, attrs));
				}
				
			}
			
			if(orgUnitAnswer != null) {
				
				while(orgUnitAnswer.hasMore()) {
					
					SearchResult result = (SearchResult)orgUnitAnswer.next();
		    		String name = result.getName();
											
    				Attributes attrs = result.getAttributes();
    				
    				slistContainer.add(new systemContainer(name, attrs));
				}
				
			}

			if(locationAnswer != null) {
				
				while(locationAnswer.hasMore()) {
					
					SearchResult result = (SearchResult)locationAnswer.next();
		    		String name = result.getName();
											
    				Attributes attrs = result.getAttributes();
    				
    				slistContainer.add(new systemContainer(name, attrs));
				}
				
			}
			
			if(domainAnswer != null) {
				
				while(domainAnswer.hasMore()) {
					
					SearchResult result = (SearchResult)domainAnswer.next();
		    		String name = result.getName();
											
    				Attributes attrs = result.getAttributes();
    				
    				slistContainer.add(new systemContainer(name, attrs));
				}
				
			}
			
			if(bpOrgAnswer != null) {
				
				while(bpOrgAnswer.hasMore()) {
					
					SearchResult result = (SearchResult)bpOrgAnswer.next();
		    		String name = result.getName();
											
    				Attributes attrs = result.getAttributes();
    				
    				slistContainer.add(new systemContainer(name, attrs));
				}
				
			}
						
			System.out.println("Obtain " + slistContainer.size() + " TIM node elements");
			
			slistGroup = new Vector();
			
			// With no role search result, the group list stays empty, so no [SourceGroup] section
			// is written. Only the first account that has memberships is reported, because of the
			// break.
			if(roleAnswer == null) {
				
				for(int i=0; i<slistUser.size(); i++) {
					if(!((systemUser)slistUser.elementAt(i)).getGroups().isEmpty()) {
						System.out.println("User " + ((systemUser)slistUser.elementAt(i)).getDN() + " is a member of several groups, but in ldap-store isn't exist any group");
						break;
					}
				}

			}
			else {
			
				while(roleAnswer.hasMore()) {
	
					SearchResult result = (SearchResult)roleAnswer.next();
	    		    String name = result.getName();
							
    				Attributes attrs = result.getAttributes();
    				
    				slistGroup.add(new systemGroup(name, attrs));
    				
    				// Resolving the path needs every container list already filled, which is why
    				// the container searches run before this loop.
    				if(!slistContainer.isEmpty()) {
    					((systemGroup)slistGroup.elementAt(slistGroup.size()-1)).setFullName(slistContainer);
    				}
				}

			}
			
			System.out.println("Obtain " + slistGroup.size() + " TIM roles");
									
			try {
				// The file is opened in append mode, so repeated runs add sections after any
				// existing content.
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cfgPath, true), "UTF-8"));
			
				// The [Persons] section depends on persons having been found, but it lists every
				// account rather than every person.
				if(!slistPerson.isEmpty()) {
					
					out.write("[Persons]\n");
						
					for(int i=0; i<slistUser.size(); i++) {
						// Each account line repeats its FullName twice and ends with "0". The
						// block under it matches the account DN plus the organization name, both
						// lowercased. For example, "eruid=jdoe,ou=accounts" with "O=Org" gives
						// "eruid=jdoe,ou=accounts,o=org".
						out.write("\"" + ((systemUser)slistUser.elementAt(i)).getFullName() + "\" " + "\"" + ((systemUser)slistUser.elementAt(i)).getFullName() + "\" \"" + 0 + "\"\n");
						out.write("{\n");
						out.write("    match originator \"" + ((systemUser)slistUser.elementAt(i)).getDN().toLowerCase() + "," + m_OrgName.toLowerCase() + "\"" + "\n");
						out.write("}\n");
					}
					
				}
				else {
					System.out.println("UIS hasn't [Persons] section for lack of any person in the ldap store");
				}
					
				if(!slistGroup.isEmpty()){
					
					out.write("[SourceGroup]\n");
					
					// For each account, each role DN it holds and each role with that DN, the code
					// writes one block. An account in two roles therefore produces two blocks,
					// each under the matching role's path.
					for(int i=0; i<slistUser.size(); i++) {
							
						if(!((systemUser)slistUser.elementAt(i)).getGroups().isEmpty()) {
								
							for(int j=0; j<((systemUser)slistUser.elementAt(i)).getGroups().size(); j++) {
									
								for(int k=0; k<slistGroup.size(); k++) {
										
									// The DN held by the account comes from the trimmed erroles
									// value, while the role's DN is the search-result name, so the
									// two must match exactly as strings.
									if(((String)((systemUser)slistUser.elementAt(i)).getGroups().elementAt(j)).compareTo(((systemGroup)slistGroup.elementAt(k)).getDN()) == 0) { 
										
										out.write("\"" + ((systemGroup)slistGroup.elementAt(k)).getFullName() + "\"\n");
										out.write("{\n");
										out.write("    match originator \"" + ((systemUser)slistUser.elementAt(i)).getDN().toLowerCase() + "," + m_OrgName.toLowerCase() + "\"" + "\n");
										out.write("}\n");
									
									}
								} 
							}
						}
					}
		
				}
				else {
					System.out.println("UIS hasn't [SourceGroup] section for lack of any group in the ldap store");
				}

				out.close();
				
				return 0;
			} catch (IOException e1) {
				return 1;
			}
			
		} catch (NamingException e) {
			// Reached when enumerating any of the search results fails. No output file is created
			// in this case.
			System.err.println(e);
			return 1;
		}
		
			
	}

}
