/*
 * Turns LDAP search results into a grouping file with two sections. The [Persons] section names
 * each account by its owner's cn. The [SourceGroup] section places each account under the
 * slash-separated path of every role it holds. BuildCFGFile is the entry point: it wraps each
 * search entry in one of four inner classes, cutting the last two RDNs from DN-valued attributes
 * so they can be compared with entry names. Persons load before accounts so each account finds its
 * owner, and containers load before roles so each role's path resolves as it is added.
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

/** ITIMGroupingBuilder Class.
 *
 */
public class ITIMGroupingBuilder
{
    
    /**
     * A person entry: its relative name plus its cn, which becomes an account's display name when
     * the account's owner matches that name.
     */
    private class systemPerson
    {
        private String DN;
        /**
         * Stays null if the entry has no cn; when cn has several values, the last one read is
         * kept.
         */
        private String FullName;

        /**
         * Constructor
         *
         * @param givenDN system person DN.
         * @param givenAttrs system person attributes.
         */

        public systemPerson(String givenDN, Attributes givenAttrs)
        {
            Attribute attr;
            
            try
            {
                DN = new String(givenDN);
                
                for (NamingEnumeration ae = givenAttrs.getAll(); ae.hasMore();) 
                 {
                    attr = (Attribute)ae.next();
                    
                    for (NamingEnumeration e = attr.getAll(); e.hasMore();) 
                    {
                        if (attr.getID().compareTo("cn") == 0)
                        FullName = new String((String)e.next());
                        else FullName = new String("");
                    }
                }
            }
            catch (NamingException e)
            {
                // A NamingException while reading attributes is printed, and the person keeps the
                // fields set so far; BuildCFGFile still adds it to the list.
                System.err.println(e);
            }
        }

        /**
         * Return system person DN.
         *
         * @return value system person DN.
         */

        public String getDN()
        {
            return this.DN;
        }

        /**
         * Return system person FullName.
         *
         * @return value system person FullName.
         */

        public String getFullName()
        {
            return this.FullName;
        }
    }
    
    /**
     * An account entry: its relative name, its owner DN, the trimmed DNs of the roles it holds,
     * and a display name. The display name starts as eruid and is replaced by the owner's cn when
     * a match is found.
     */
    private class systemUser
    {
        private String FullName;
        private String DN;
        private String Owner;
        /**
         * Trimmed role DNs in the order read; when the [SourceGroup] section is written they are
         * compared by exact string with role entry names.
         */
        private Vector Groups;

        /**
         * Constructor
         *
         * @param givenDN system user DN.
         * @param givenAttrs system user attributes.
         */

        public systemUser(String givenDN, Attributes givenAttrs)
        {
        	Attribute attr;
            
            try
            {
                DN = new String(givenDN);
                // Created before any attribute is read, so an account without erroles still has an
                // empty list.
                Groups = new Vector();
                
                for (NamingEnumeration ae = givenAttrs.getAll(); ae.hasMore();) 
                {
                    attr = (Attribute)ae.next();
                
                    for (NamingEnumeration e = attr.getAll(); e.hasMore();) 
                    {
                    	if (attr.getID().compareTo("owner") == 0)
                    	Owner = new String((String)e.next());
                    	    else
                    	if (attr.getID().compareTo("erroles") == 0)
                        {
                        // Drop the last two RDNs of the DN
                        String tmpDNItems[] = ((String)e.next()).split(",");
                        // Example: "cn=r1,ou=roles,o=org,dc=com" splits into 4 items and j is 2,
                        // so the loop adds only item 1, giving "cn=r1,ou=roles". With two or fewer
                        // items j is 0 or less, and only the first item is kept.
                        int j = tmpDNItems.length - 2;
                        String tmpDN = tmpDNItems[0];

                        for (int i = 1; i < j; i++)
                        {
                        tmpDN = tmpDN + "," + tmpDNItems[i];
                        }
                        Groups.add(new String(tmpDN));
                        }
                        else
                        if (attr.getID().compareTo("eruid") == 0)
                        FullName = new String((String)e.next());
                    			else
                    {
                    // An attribute that is not handled does not call e.next(), so e.hasMore()
                    // stays true; this branch would loop forever. The search asks only for erroles,
                    // owner and eruid, which keeps it from being reached.
                    Owner = new String("");
                    Groups.add("");
                    }
                    }
                }
            }
            catch (NamingException e)
            {
                System.err.println(e);
            }
        }

        /**
         * Return system user DN.
         *
         * @return value system user DN.
         */

        public String getDN()
        {
            return this.DN;
        }

        /**
         * Return system user FullName.
         *
         * @return value system user FullName.
         */

        public String getFullName()
        {
            return this.FullName;
        }

		/**
		 * Return system user Owner.
		 *
		 * @return Owner String
		 */

		public String getOwner()
		{
			return this.Owner;
		}

        /**
         * Return system user groups.
         *
         * @return value system user groups.
         */

        public Vector getGroups()
        {
            return this.Groups;
        }

        /**
         * Set correct FullName to current system user.
         *
         * @param persons system persons.
         * @return integer code of success ( 0 ) or failure (1).
         */

        public int setFullName( Vector persons ) 
        {
             // An account with no owner value keeps its eruid as the display name.
             if (this.Owner == null || this.Owner == "" )
                return 0;
            int i, j;

            // Drop the last two RDNs of the owner DN
            String tmpDNItems[] = this.Owner.split(",");
            // The owner DN gets the same two-RDN trimming as erroles, so it can be compared with
            // the person entry names.
            j = tmpDNItems.length - 2;
            String tmpDN = tmpDNItems[0];

            for (i = 1; i < j; i++)
            {
            tmpDN = tmpDN + "," + tmpDNItems[i];
            }

            // Scans every person and the last match wins. With no match, FullName keeps the eruid
            // value, or null if the entry had none. The method always returns 0.
            for (i = 0; i < persons.size(); i++ )
                if ( ((systemPerson)persons.elementAt(i)).getDN().compareTo(tmpDN) == 0 )
                this.FullName = new String(((systemPerson)persons.elementAt(i)).getFullName());                
                    
            return 0;
        }
    }

	/**
	 * A container entry of any of the five kinds: Name comes from whichever of o, ou or l the
	 * entry carries, and Parent is the trimmed erparent DN. Together these entries form the tree
	 * that restoreFullName walks.
	 */
	private class systemContainer
	{
    	private String DN;
    	/**
    	 * null marks a root; organizations, which are searched without erparent, stay roots.
    	 */
    	private String Parent;
		private String Name;

    	/**
     	 * Constructor
     	 *
     	 * @param givenDN system container DN.
     	 * @param givenAttrs system container attributes.
     	 */

    	public systemContainer(String givenDN, Attributes givenAttrs)
		
    	{
          	Attribute attr;

          	try
          	{
            	DN = new String(givenDN);
            	// Set to null explicitly, because restoreFullName stops climbing at a container
            	// whose parent is null.
            	Parent = null;

            	for (NamingEnumeration ae = givenAttrs.getAll(); ae.hasMore();)
            	{
                	attr = (Attribute)ae.next();

                	for (NamingEnumeration e = attr.getAll(); e.hasMore();)
                {
                    if (attr.getID().compareTo("ou") == 0)
                        Name = new String((String)e.next());
                    else if (attr.getID().compareTo("erparent") == 0)
                    {
                        // Drop the last two RDNs of the DN
                        String tmpDNItems[] = ((String)e.next()).split(",");
                        int j = tmpDNItems.length - 2;
                        String tmpDN = tmpDNItems[0];

                        for (int i = 1; i < j; i++)
                        {
                            tmpDN = tmpDN + "," + tmpDNItems[i];
                        }

                        Parent = new String(tmpDN);
                    }
                    else if (attr.getID().compareTo("l") == 0)
                        Name = new String((String)e.next());
                    else if (attr.getID().compareTo("o") == 0)
                        Name = new String((String)e.next());
                    else
                    {
                        Name = new String("");
                        Parent = new String("");
                    }
                }
            }
        }
        catch (NamingException e)
        {
            System.err.println(e);
        }
    }

    /**
     * Return system container DN.
     *
     * @return value system container DN.
     */

    public String getDN()
    {
        return this.DN;
    }

    /**
     * Return system container Parent.
     *
     * @return value system container Parent.
     */

    public String getParent()
    {
        return this.Parent;
    }

	/**
	 * Return system container Name.
	 *
	 * @return container Name
	 */

	public String getName()
	{
        return this.Name;
    }
}

	/**
	 * A role entry: Name comes from errolename and Parent from the trimmed erparent. FullName, the
	 * slash-joined path from the root container down to the role, is filled in by setFullName.
	 */
	private class systemGroup
	{
	    private String DN;
	    private String Parent;
	    /**
	     * Stays null until setFullName finds the parent container among the loaded containers.
	     */
	    private String FullName;
		private String Name;

    	/**
     	 * Constructor
     	 *
     	 * @param givenDN system group DN.
     	 * @param givenAttrs system group attributes.
     	 */

    	public systemGroup(String givenDN, Attributes givenAttrs)
    	{
    	    Attribute attr;

       	try
       	{
           	DN = new String(givenDN);

           	for (NamingEnumeration ae = givenAttrs.getAll(); ae.hasMore();)
           	{
               	attr = (Attribute)ae.next();

             	for (NamingEnumeration e = attr.getAll(); e.hasMore();)
               {
               		if (attr.getID().compareTo("errolename") == 0)
                  	Name = new String((String)e.next());
                  	else
                  if (attr.getID().compareTo("erparent") == 0)
                    {
                        // Drop the last two RDNs of the DN
                        String tmpDNItems[] = ((String)e.next()).split(",");
                        int j = tmpDNItems.length - 2;
                        String tmpDN = tmpDNItems[0];

                        for (int i = 1; i < j; i++)
                        {
                            tmpDN = tmpDN + "," + tmpDNItems[i];
                        }

                        Parent = new String(tmpDN);
                    }
                            else{
                    Name = new String("");
                    Parent = new String("");
                    FullName = new String("");
                   	}
                }
           	}
       }
     	catch (NamingException e)
     	{
            System.err.println(e);
        }
    }

    /**
     * Restore system group FullName during creating object.
     *
     * @param parents all system group parents.
     * @param container current element of parentContainers.
     * @return system group FullName if all is okay, and ( null ) otherwise.
     */

    private String restoreFullName(
            Vector parents, systemContainer container )
    {
        int i;

        // The recursion ends at a root container and returns only that container's name.
        if ( container.getParent() == null )
            return container.getName();

        // Finds the parent by exact DN match and puts its path in front. Example: a root named
        // "Org" and a unit "Sales" whose parent is Org give "Org/Sales".
        for (i=0; i<parents.size(); i++)
            if ( ((systemContainer)parents.elementAt(i)).getDN().compareTo(container.getParent()) == 0 )
            {
                return restoreFullName( parents, (systemContainer)parents.elementAt(i) ) + "/" +
                                                                                                      container.getName();
            }                

        // Reached when the parent DN matches no loaded container.
        return null;
    }

    /**
     * Set correct FullName to current system group.
     *
     * @param parents all system group parents.
     * @return integer code of success ( 0 ) or failure (1).
     */

    public int setFullName( Vector parents )
    {
        int i;

        // Example: a role "Admins" under "Sales" in the tree above gets the FullName
        // "Org/Sales/Admins". Each matching container recomputes the value, so the last match
        // wins; the method always returns 0.
        for (i=0; i<parents.size(); i++)
            if ( ((systemContainer)parents.elementAt(i)).getDN().compareTo(this.Parent) == 0 )
                this.FullName = new String(restoreFullName(parents, (systemContainer)parents.elementAt(i)) +
                                                                                                   "/" + this.Name);

        return 0;
    }

    /**
     * Return system group DN.
     *
     * @return value system group DN.
     */

    public String getDN()
    {
        return this.DN;
    }

    /**
     * Return system group Parent.
     *
     * @return value system group Parent.
     */

    public String getParent()
    {
        return this.Parent;
    }

	/**
	 * Return system group Name.
	 *
	 * @return container Name
	 */

	public String getName()
	{
         	return this.Name;
    	}

    /**
     * Return system group FullName.
     *
     * @return value system group FullName.
     */

    public String getFullName()
    {
        return this.FullName;
    }
}

    /**
     * Build group section file.
     *
     * @param userResults - NamingEnumeration user.
     * @param personResults - NamingEnumeration person.
     * @param groupResults - NamingEnumeration group.
     * @return value integer code of success ( 0 ) or failure ( 1 ).
     */

    public int BuildCFGFile(
            String Filename, NamingEnumeration userResults,
            NamingEnumeration personResults, NamingEnumeration groupResults, 
            NamingEnumeration orgResults, NamingEnumeration orgUnitResults,
            NamingEnumeration locationResults, NamingEnumeration domainResults,
            NamingEnumeration bpOrgResults, String OrgName )
    {
        // The outer try turns a NamingException raised while iterating any result set into return
        // code 1.
        try
        {
            // i, j and k are shared by the loops that write the two sections.
            int i,j,k;

        // Create person list

            Vector persons = new Vector();

        // A null result set is treated as empty; each list prints its size once it is built.
        if (personResults != null)
        {
            SearchResult itemsElement;
            String itemsDN;
            Attributes itemsAttrs;        
                    
            while(personResults.hasMore())
            {
                itemsElement = (SearchResult)personResults.next();
                itemsDN = itemsElement.getName();
                itemsAttrs = itemsElement.getAttributes();
                persons.add(new systemPerson(itemsDN, itemsAttrs));
            }
            }
            System.out.println("Obtain " + persons.size() + " TIM persons");

        // Create all system users

            Vector users = new Vector();

            if (userResults != null)
            {
                while(userResults.hasMore())
                {
                    SearchResult usersElement = (SearchResult)userResults.next();
                    String usersDN = usersElement.getName();
                
                // Accounts whose relative name contains "ou=RecycleBin" or "ou=recycleBin" are
                // skipped; the check is case-sensitive and covers exactly these two spellings.
                if ( usersDN.indexOf("ou=RecycleBin") == -1 && usersDN.indexOf("ou=recycleBin") == -1)
                {
                    Attributes usersAttrs = usersElement.getAttributes();
                    users.add(new systemUser(usersDN, usersAttrs));
                    
                // Persons are already loaded, so the owner's cn is looked up as each account is
                // added; with no persons, accounts keep their eruid.
                if (!persons.isEmpty())
                    ((systemUser)users.elementAt(users.size()-1)).setFullName(persons);
                        }
	       }
            }
	System.out.println("Obtain " + users.size() + " TIM accounts");

        // Create node list

            Vector containers = new Vector();

            // All five container kinds go into one list, and parent lookups search it without
            // regard to kind.
            if ( orgResults != null )
        {
            SearchResult itemsElement;
            String itemsDN;
            Attributes itemsAttrs;        
                
            while(orgResults.hasMore())
            {
                itemsElement = (SearchResult)orgResults.next();
                itemsDN = itemsElement.getName();
                itemsAttrs = itemsElement.getAttributes();
                containers.add(new systemContainer(itemsDN, itemsAttrs));
            }
            }

            if ( orgUnitResults != null )
        {
            SearchResult itemsElement;
            String itemsDN;
            Attributes itemsAttrs;        
                
            while(orgUnitResults.hasMore())
            {
                itemsElement = (SearchResult)orgUnitResults.next();
                itemsDN = itemsElement.getName();
                itemsAttrs = itemsElement.getAttributes();
                containers.add(new systemContainer(itemsDN, itemsAttrs));
            }
            }

            if ( locationResults != null )
        {
            SearchResult itemsElement;
            String itemsDN;
            Attributes itemsAttrs;        
                
            while(locationResults.hasMore())
            {
                itemsElement = (SearchResult)locationResults.next();
                itemsDN = itemsElement.getName();
                itemsAttrs = itemsElement.getAttributes();
                containers.add(new systemContainer(itemsDN, itemsAttrs));
            }
            }

            if ( domainResults != null )
        {
            SearchResult itemsElement;
            String itemsDN;
            Attributes itemsAttrs;        
                
            while(domainResults.hasMore())
            {
                itemsElement = (SearchResult)domainResults.next();
                itemsDN = itemsElement.getName();
                itemsAttrs = itemsElement.getAttributes();
                containers.add(new systemContainer(itemsDN, itemsAttrs));
            }
            }

            if ( bpOrgResults != null )
        {
            SearchResult itemsElement;
            String itemsDN;
            Attributes itemsAttrs;        
                
            while(bpOrgResults.hasMore())
            {
                itemsElement = (SearchResult)bpOrgResults.next();
                itemsDN = itemsElement.getName();
                itemsAttrs = itemsElement.getAttributes();
                containers.add(new systemContainer(itemsDN, itemsAttrs));
            }
            }
            System.out.println("Obtain " + containers.size() + " TIM node elements");

        // Create group list

            Vector groups = new Vector();

        // Without role results no roles are built, and the loop only reports the first account
        // that lists roles, then stops. The empty "else;" closes the inner if, so the following
        // else pairs with groupResults == null.
        if ( groupResults == null )
        for (i = 0; i < users.size(); i++ )
                if (!((systemUser)users.elementAt(i)).getGroups().isEmpty())
            {
                        System.out.println("User " + ((systemUser)users.elementAt(i)).getDN() +
                                " is a member of several groups, but in ldap-store isn't exist any group");
                        break;
                    }
                else;
                else
        {
            SearchResult groupsElement;
            String groupsDN;
            Attributes groupsAttrs;        
                
            while(groupResults.hasMore())
            {
                groupsElement = (SearchResult)groupResults.next();
                groupsDN = groupsElement.getName();
                groupsAttrs = groupsElement.getAttributes();
                groups.add(new systemGroup(groupsDN, groupsAttrs));
                
                // Containers are complete at this point, so each role's path is resolved as it is
                // added; with no containers, FullName stays null.
                if (!containers.isEmpty())
                    ((systemGroup)groups.elementAt(groups.size()-1)).setFullName(containers);
            }
            }
            System.out.println("Obtain " + groups.size() + " TIM roles");

        // Write content to cfg file

            try (BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Filename, true), "UTF-8")))
        {

            // The file is opened in append mode, so each run adds sections after any existing
            // content. This section requires at least one person but lists every account, not
            // every person.
            if (!persons.isEmpty())
            {
            output.write("[Persons]\n");            
                
            for (i = 0; i < users.size(); i++ )
            {
                     // Each account line repeats its display name twice and ends with "0".
                     output.write("\"" + ((systemUser)users.elementAt(i)).getFullName() + "\" " +
                                 "\"" + ((systemUser)users.elementAt(i)).getFullName() + "\" \"0\"\n");
                     output.write("{\n");
                     // The originator is the account's full DN in lower case, made of its relative
                     // name plus OrgName. Example: "eruid=u1,ou=Accts" with OrgName "O=Org" gives
                     // "eruid=u1,ou=accts,o=org".
                     output.write("    match originator \"" +
                            ((systemUser)users.elementAt(i)).getDN().toLowerCase() + "," + OrgName.toLowerCase() + "\"\n");
                     output.write("}\n");                
                }
            }
            else
            System.out.println("UIS hasn't [Persons] section for lack of any person in the ldap store");
                
            if (!groups.isEmpty())
            {
            output.write("[SourceGroup]\n");            
                
            // For every account and each of its role DNs, every role whose entry name matches
            // exactly gets a block. An account holding three known roles yields three blocks; a
            // role DN with no matching entry yields none.
            for (i = 0; i < users.size(); i++ )
                    if (!((systemUser)users.elementAt(i)).getGroups().isEmpty())
                for (j = 0; j < ((systemUser)users.elementAt(i)).getGroups().size(); j++ )
                for (k = 0; k < groups.size(); k++ )
                    if ( ((String)((systemUser)users.elementAt(i)).getGroups().elementAt(j)).compareTo(
                                                  ((systemGroup)groups.elementAt(k)).getDN()) == 0 )
                            {
                     // The block header is the role's resolved path, not its DN.
                     output.write("\"" + ((systemGroup)groups.elementAt(k)).getFullName() + "\"\n");
                     output.write("{\n");
                     output.write("    match originator \"" +
                            ((systemUser)users.elementAt(i)).getDN().toLowerCase() +  
                            "," + OrgName.toLowerCase() + "\"\n");
                     output.write("}\n");
                            }
            }
            else
            System.out.println("UIS hasn't [SourceGroup] section for lack of any group in the ldap store");
                
            output.close();
        }
        catch(IOException e)
        {
            // The write fails without any message; the writer is still closed.
            return 1;
        }

            // 0 is returned only after both sections, or their skip messages, are done.
            return 0;
        }
        catch (NamingException e)
        {
            // Naming errors only arise while the lists are being built, before the file is opened,
            // so this path leaves the file untouched.
            System.err.println(e);
            return 1;
        }
    }
}
