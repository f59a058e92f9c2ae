/*
 * Turns LDAP search results into a grouping file with a [Persons] section and, when memberships
 * exist, a [SourceGroup] section. BuildCFGFile first reads all group results into viperGroup
 * objects, then builds one viperUser per user result and offers it every group; addGroup records a
 * group's name when that group's member list holds the user's built DN. When lookupThroughUser is
 * set, each viperUser instead collects group names from its own membership attribute. Output is
 * appended to the file in UTF-8, and every entry matches on the lower-cased authorization ID.
 */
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

public class ViperGroupingBuilder {

	private class viperUser {
		private String uID;

		private String fullName;

		private String name;

		private Vector groups;

		private String cn;

		private String dn;

		/**
		 * fullName puts sn first whatever the attribute order, because sn is prepended and cn is
		 * appended after two spaces: sn "Smith" and cn "John" give "Smith  John" in either order.
		 * The DN is built as "cn=" + cn + "," + USER_BASEDN, not taken from the search result
		 * name. A cn value containing "cn=" is ignored, and with several cn values the last one
		 * sets the DN.
		 */
		public viperUser(
				String name,
				Attributes a,
				String USER_BASEDN,
				String AUTHID_ATTRIBUTE,
				boolean lookupThroughUser,
				String GROUPNAME_ATTRIBUTE, String GROUP_LOOKUP_ATTRIBUTE) {
			try {
				String temp;
				this.fullName = "";
				for (NamingEnumeration attrEnum = a.getAll(); attrEnum.hasMore();) {
					Attribute attr = (Attribute) attrEnum.next();
					for (NamingEnumeration enumeration = attr.getAll();
							enumeration.hasMore();) {
						temp = null;
						if (attr.getID().compareTo("sn") == 0) {
							this.name = new String((String) enumeration.next());
							temp = this.name;
							this.fullName = temp + this.fullName;
						}
						else if (attr.getID().compareTo("cn") == 0) {
							temp = new String((String) enumeration.next());
							if(temp.indexOf("cn=")==-1) {
								this.cn = new String(temp);
								this.fullName = this.fullName + "  " + this.cn;
								this.dn = new String("cn=" + this.cn + "," +
										USER_BASEDN);
							}
						}
						else if (attr.getID().compareToIgnoreCase(AUTHID_ATTRIBUTE) == 0) {
							this.uID = new String((String) enumeration.next());
						}
						else if (lookupThroughUser && attr.getID().
								compareToIgnoreCase(GROUP_LOOKUP_ATTRIBUTE) == 0) {
							if (this.groups == null) {
								this.groups = new Vector();
							}
							// The membership value loses the GROUPNAME_ATTRIBUTE prefix plus "="
							// and is cut at the first comma. With GROUPNAME_ATTRIBUTE "cn", the
							// value "cn=admins,ou=groups" yields "admins". A comma must follow the
							// name for this substring to work.
							temp = new String((String) enumeration.next());
							this.groups.add(new String(temp.substring(
										GROUPNAME_ATTRIBUTE.length() + 1,
										temp.indexOf(",") )));
						}
						else {
							enumeration.next();
						}
					}
				}

			// A user with no DN or no uID is only reported and still kept. Users without a uID are
			// left out of the written file.
			if (this.dn == null)
			{
				System.out.println("couldn't obtain all required information (no DN) about user " + this.fullName);
			}
			if (this.uID == null)
			{
			System.out.println("couldn't obtain all required information (no uid) about user " + this.fullName);
			}
			}
			catch (NamingException e) {
				System.err.println(e);
			}
		}

		/**
		 * Returns 0 only when one member string equals this user's built DN exactly; the
		 * comparison is case-sensitive. It returns 1 at once if the DN is null. The groups vector
		 * is created before any check, so after one call it is non-null even if nothing matched.
		 */
		public int addGroup(viperGroup vGroup) {
			if (this.groups == null) {
				this.groups = new Vector();
			}
			if (vGroup.getMembers() != null && !vGroup.getMembers().isEmpty()) {
				for (int i = 0; i < vGroup.getMembers().size(); i++) {
					if (this.dn != null &&
							this.dn.compareTo( (String) vGroup.getMembers().
											   elementAt(i)) == 0) {
						if (this.groups != null) {
							this.groups.add(new String(vGroup.getName()));
							return 0;
						}
					}
					else if (this.dn == null) {
						System.out.println("User " + this.fullName +
								" hasn't a DN");
						return 1;
					}
					else if (this.groups == null){
						System.out.println("Problems with allocated memory");
						return 1;
					}
				}
				return 1;
			}
			else if (vGroup.getMembers() == null && vGroup.getName()!= null) {
				System.out.println("Group " + vGroup.getName() +
						" hasn't any user");
				return 1;
			}
				System.out.println("Couldn't parse one group, skipped");
			return 1;

		}

		public String getUID() {
			return this.uID;
		}

		public String getFullName() {
			return this.fullName;
		}

		public String getName() {
			return this.name;
		}

		public Vector getGroups() {
			return this.groups;
		}

		public String getDN() {
			return this.dn;
		}
	}

	private class viperGroup {
		private String name;

		private Vector members;

		/**
		 * The name comes from GROUPNAME_ATTRIBUTE values that lack a "name=" prefix. Members are
		 * the raw GROUP_LOOKUP_ATTRIBUTE values, and these must match users' built DNs character
		 * for character.
		 */
		public viperGroup(String name, Attributes a,
						  String GROUPNAME_ATTRIBUTE,
						  String GROUP_LOOKUP_ATTRIBUTE) {
			try {
				String temp = "";
				this.members = new Vector();
				for (NamingEnumeration attrEnum = a.getAll(); attrEnum.hasMore();) {
					Attribute attr = (Attribute) attrEnum.next();
					for (NamingEnumeration enumeration = attr.getAll();
							enumeration.hasMore();) {
						if (attr.getID().compareToIgnoreCase(GROUPNAME_ATTRIBUTE) == 0) {
							temp = new String( (String) enumeration.next());
							if(temp.indexOf(new String(GROUPNAME_ATTRIBUTE+"="))==-1) {
								this.name = new String(temp);
							}
						}
						else if (((attr.getID().compareToIgnoreCase(GROUP_LOOKUP_ATTRIBUTE) ==
								 0) && (this.members != null))) {
							temp = new String( (String) enumeration.next());
							this.members.add(temp);
						}
						else {
							enumeration.next();
						}
					}
				}
			}
			catch (NamingException e) {
				System.err.println(e);
			}
		}

		public String getName() {
			return this.name;
		}

		public Vector getMembers() {
			return this.members;
		}
	}

	/**
	 * Returns 0 when the file was written. It returns 1 if reading a result enumeration throws
	 * NamingException or writing throws IOException.
	 */
	public int BuildCFGFile(String filename, NamingEnumeration userResults,
			NamingEnumeration groupResults, String USER_BASEDN,
			String AUTHID_ATTRIBUTE,
			String GROUPNAME_ATTRIBUTE, String GROUP_LOOKUP_ATTRIBUTE,
			boolean lookupThroughUser) {
		boolean sourceGroupFlag = false;
		try {
			Vector groups = new Vector();

			if (groupResults != null) {
				while (groupResults.hasMore()) {
					SearchResult result = (SearchResult) groupResults.next();
					String name = result.getName();
					Attributes attrs = result.getAttributes();
					groups.add(new viperGroup(name, attrs, GROUPNAME_ATTRIBUTE,GROUP_LOOKUP_ATTRIBUTE));
				}
			}
			if (lookupThroughUser) {
				System.out.println(
						"Viper groups will be obtained from viper user ldap node content");
			}
			else {
				System.out.println("Obtain " + groups.size() + " Viper groups");
			}

			Vector users = new Vector();
			if (userResults != null) {
				while (userResults.hasMore()) {
					SearchResult result = (SearchResult) userResults.next();
					String name = result.getName();
					Attributes attrs = result.getAttributes();
					users.add(new viperUser(name, attrs, USER_BASEDN,AUTHID_ATTRIBUTE,lookupThroughUser,GROUPNAME_ATTRIBUTE, GROUP_LOOKUP_ATTRIBUTE));

					// Each user is matched against every group as soon as it is built.
					// sourceGroupFlag becomes true on the first match found.
					if (!groups.isEmpty()) {

						for (int i = 0; i < groups.size(); i++) {
							if(((viperUser) users.elementAt(users.size() - 1)).addGroup((viperGroup) groups.elementAt(i))==0){
								sourceGroupFlag=true;
							}
						}
					}
				}
			// The flag is also set when any user has a groups vector. That covers user-attribute
			// mode, and also any user that addGroup was called on.
			if(!users.isEmpty()){
				for(int i=0;i<users.size();i++){
					if(((viperUser)users.elementAt(i)).getGroups()!=null){
						sourceGroupFlag=true;
					}
				 } 
			}

			}
			
			System.out.println("Obtain " + users.size() + " Viper users");
			try {
				BufferedWriter bf = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(filename, true), "UTF-8"));
				if (!users.isEmpty()) {
					bf.write("[Persons]\n");
					for (int i = 0; i < users.size(); i++) {
						// Each person is written as "sn" "fullName" "0" and then a block, for
						// example "Smith" "Smith  John" "0" { match originator "jsmith" }. The uID
						// is lower-cased.
						if(((viperUser) users.elementAt(i)).getUID() != null){
							bf.write("\"" + ((viperUser) users.elementAt(i)).getName() +
							"\" " +
							"\"" + ((viperUser) users.elementAt(i)).getFullName() +
							"\" \"0\"\n");
							bf.write("{\n");
							bf.write(
									"    match originator \"" +
									((viperUser) users.elementAt(i)).getUID().
									toLowerCase() + "\"\n");
							bf.write("}\n");
						}
					}
				}
				else{
					System.out.println("UIS hasn't [Persons] section for lack of any person in the ldap store");
				}

				// Each group of each user gets its own block carrying that user's uID. A group
				// with three members therefore appears three times.
				if ((sourceGroupFlag)) {
					bf.write("[SourceGroup]\n");

					for (int i = 0; i < users.size(); i++) {
						if (((viperUser) users.elementAt(i)).getUID() != null
								&& ((viperUser) users.elementAt(i)).getGroups() != null
								&& !((viperUser) users.elementAt(i)).getGroups().isEmpty()) {
							for (int j = 0; j <
									((viperUser) users.elementAt(i)).getGroups().size();
									j++) {
								bf.write(
										"\"" + ((viperUser) users.elementAt(i)).getGroups().
										elementAt(j) + "\"\n");
								bf.write("{\n");
								bf.write("    match originator \"" +
										( (viperUser) users.elementAt(i)).
										getUID().toLowerCase() + "\"\n");
								bf.write("}\n");

							}
						}
					}
				}
				else if (!groups.isEmpty() && !sourceGroupFlag)
				{
					// This branch runs only when groups were found but the flag is still false.
					System.out.println("UIS hasn't [SourceGroup] section because of existent groups contain unsupportable for DB2 users in the ldap store");
				}
				else
				{
					System.out.println("UIS hasn't [SourceGroup] section for lack of any group in the ldap store");
				}

				bf.close();
			}
			catch (IOException e) {
				return 1;
			}
			return 0;
		}
		catch (NamingException e) {
			System.err.println(e);
			return 1;
		}
	}
}
