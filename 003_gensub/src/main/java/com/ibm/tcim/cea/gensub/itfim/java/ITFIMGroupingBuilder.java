/*
 * Turns LDAP search results into a text grouping file of persons and source groups. BuildCFGFile
 * drains the four enumerations into tfimUser and tfimGroup objects, keeping only users with a uid
 * and dropping organizationalPerson entries already read as inetOrgPerson. CheckTheGroup then
 * gives each group a slash-separated path through its parent groups. Last, BuildCFGFile appends in
 * UTF-8 a [Persons] section with one block per user and a [SourceGroup] section with one block per
 * matched user-group membership. All directory reading ends before the file is opened, and the
 * result is 1 on failure and 0 on success.
 */
package com.ibm.tcim.cea.gensub.itfim.java;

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

public class ITFIMGroupingBuilder 
{
    /**
     * Holds one person entry: DN is the name relative to the user location, FirstName comes from
     * cn and LastName from sn. For a multi-valued attribute the last value read wins. DN,
     * FirstName and LastName default to empty text, but uid stays null when absent, which is what
     * isValid tests. If reading throws, the defaults are skipped and unread fields stay null.
     */
    private class tfimUser 
    {
        private String DN;
        private String uid;
        private String FirstName;
        private String LastName;
        public tfimUser(String name,Attributes at)
        {
            try
            {
                DN= new String(name);
                for (NamingEnumeration ae = at.getAll(); ae.hasMore(); ) 
                {
                    Attribute attr = (Attribute)ae.next();
                    // Every value must be consumed with next, even for unwanted attributes, or
                    // hasMore would stay true and the loop would not end.
                    for (NamingEnumeration e = attr.getAll(); e.hasMore();)
                    {
                        if(attr.getID().compareTo("cn")==0)
                            FirstName=new String((String)e.next());
                        else if (attr.getID().compareTo("sn")==0)
                            LastName=new String((String)e.next());
                        else if (attr.getID().compareTo("uid")==0)
                            uid=new String((String)e.next());
                        else e.next();
                    }
                }
                if(DN==null)
                    DN=new String("");
                if(FirstName==null)
                    FirstName=new String("");
                if(LastName==null)
                    LastName=new String("");
            }
            catch (NamingException e) 
            { 
                System.err.println(e);
            }
        }
        
        public String getDN()
        {
            return DN;
        }
        
        public String getFirstName()
        {
            return FirstName;
        }
        
        public String getLastName()
        {
            return LastName;
        }
        public String getuid()
        {
            return uid;
        }
        
        public boolean isValid()
        {
            if(uid!=null)
                return true;
            return false;
        }
    }
    
    /**
     * Holds one group entry with its DN relative to the group location, its cn, and a single
     * member list filled from both uniquemember and member values, skipping empty ones. Attribute
     * IDs are compared with exact case. FullName is set later, once all groups are loaded.
     */
    private class tfimGroup 
    {
        private String DN;
        private String cn;
        private Vector uniquemember;
        private String FullName;
        public tfimGroup(String name,Attributes at)
        {
            try
            {
                DN=new String(name);
                uniquemember=new Vector();
                for (NamingEnumeration ae = at.getAll(); ae.hasMore(); )
                {
                    Attribute attr = (Attribute)ae.next();
                    for (NamingEnumeration e = attr.getAll(); e.hasMore(); )
                    {
                        if(attr.getID().compareTo("cn")==0)
                            cn=new String((String)e.next());
                        else if (attr.getID().compareTo("uniquemember")==0)
                        {
                            String entry=new String((String)e.next());
                            if(entry.length()>0)
                                uniquemember.add(entry);
                        }
                        else if (attr.getID().compareTo("member")==0)
                        {
                            String entry=new String((String)e.next());
                            if(entry.length()>0)
                                uniquemember.add(entry);
                        }
                        else e.next();
                    }
                }
            }
            catch (NamingException e) 
            { 
                System.err.println(e);
            }
        }
        
        public String getDN()
        {
            return DN;
        }
        
        public String get_cn()
        {
            return cn;
        }
        
        public Vector get_uniquemember()
        {
            return uniquemember;
        }
        
        public void setFullName(String name)
        {
            // A group without cn has a null name; it is kept as null instead of failing.
            FullName=name;
        }
        
        public String getFullName()
        {
            return FullName;
        }
    }
      
    // Builds the full path of a group by walking up through the groups that contain it
    private String CheckTheGroup(tfimGroup group,String Grouplocation,Vector groups,Vector path)
    {
        // A group's path is found by looking for a parent group whose member list holds this
        // group's relative name plus ",Grouplocation". The match ignores case. The first parent
        // found wins. For example, group cn=B inside cn=A gives "A/B". A parent already on the
        // path is passed over, so groups that contain each other end the walk.
        path.add(group);
        // path is shared by every level of one walk, so it holds all groups visited so far. A
        // fresh Vector is passed for each top-level call.
        for(int i=0;i<groups.size();i++)
        {
            for(int j=0;j<((tfimGroup)groups.elementAt(i)).get_uniquemember().size();j++)
            {
                if(((String)((tfimGroup)groups.elementAt(i)).get_uniquemember().elementAt(j)).compareToIgnoreCase(group.getDN()+","+Grouplocation)==0
                        && !path.contains(groups.elementAt(i)))
                {
                    // The parent's path is built first and this group's cn is appended, so the
                    // topmost group's name comes leftmost. A null cn appears as the text null
                    // here.
                    return CheckTheGroup((tfimGroup)groups.elementAt(i),Grouplocation,groups,path)+"/"+group.get_cn();
                }
            }
        }
        // Reached when no unvisited group lists this one as a member, so the walk stops and
        // returns just this cn, which may be null.
        return group.get_cn();
    }
    
    /**
     * Any of the four enumerations may be null and is then skipped. Each location is joined with a
     * comma to the relative names to rebuild full DNs when matching members.
     */
    public int BuildCFGFile(String filename,NamingEnumeration inetorgperson,NamingEnumeration organizationalperson,NamingEnumeration groups_GOUN,NamingEnumeration groups_GON,String Userslocation,String Grouplocation )
    {
        try
        {
            Vector tfimusers=new Vector();
                //initialize the Users
                if(inetorgperson!=null)
                {
                    while (inetorgperson.hasMore()) 
                    {
                        SearchResult sr = (SearchResult)inetorgperson.next();
                        String name = sr.getName();
                        Attributes at = sr.getAttributes();
                        tfimUser temp=new tfimUser(name,at);
                        // Entries without a uid are left out.
                        if(temp.isValid())
                            tfimusers.add(temp);
                    } 
                }
                    //initialize the OrganizationalUsers
                    if(organizationalperson!=null)
                    {
                        while (organizationalperson.hasMore()) 
                        {
                            boolean exist_inetOrgPerson=false;
                            SearchResult sr = (SearchResult)organizationalperson.next();
                            String name = sr.getName();
                            Attributes at = sr.getAttributes();
                            // The name comparison is exact and case-sensitive, so a person found
                            // by both searches is added once, from the inetOrgPerson result. The
                            // loop does not stop at a match, but the outcome is the same.
                            for(int i=0;i<tfimusers.size();i++)
                            {
                                if(name.compareTo(((tfimUser)tfimusers.elementAt(i)).getDN()) ==0)
                                {
                                    exist_inetOrgPerson=true;
                                }
                            }
                            tfimUser temp=new tfimUser(name,at);
                            if(exist_inetOrgPerson==false && temp.isValid())
                            {
                                tfimusers.add(temp);
                            }
                        }
                    }
                    System.out.println("Obtain "+tfimusers.size()+" TFIM users");
                    Vector tfimgroups=new Vector();
                    if(groups_GOUN!=null)
                    {
                        while (groups_GOUN.hasMore()) 
                        {
                            SearchResult sr = (SearchResult)groups_GOUN.next();
                            String name = sr.getName();
                            Attributes at = sr.getAttributes();
                            tfimgroups.add(new tfimGroup(name,at));
                        }
                    }
                    // The groupOfNames entries are checked against the user list, not the group
                    // list. So a group that is both groupOfUniqueNames and groupOfNames is added
                    // again, this time with its member values.
                    if(groups_GON!=null)
                    {
                        while (groups_GON.hasMore()) 
                        {
                            boolean exist_groupofuniquesnames=false;
                            SearchResult sr = (SearchResult)groups_GON.next();
                            String name = sr.getName();
                            Attributes at = sr.getAttributes();
                            for(int i=0;i<tfimusers.size();i++)
                            {
                                if(name.compareTo(((tfimUser)tfimusers.elementAt(i)).getDN()) ==0)
                                {
                                    exist_groupofuniquesnames=true;
                                }
                            }
                            if(exist_groupofuniquesnames==false)
                            {
                                tfimgroups.add(new tfimGroup(name,at));
                            }
                        }
                    }
                    // Full names are computed only after both group lists are loaded, because a
                    // parent may come later in the list than its child.
                    for(int i=0;i<tfimgroups.size();i++)
                    {
                        ((tfimGroup)tfimgroups.elementAt(i)).setFullName(CheckTheGroup((tfimGroup)tfimgroups.elementAt(i),Grouplocation,tfimgroups,new Vector()));
                    }
                try
                { 
                    // The file is opened in append mode, so each run adds its sections after any
                    // existing content. A failure to open or write returns 1 without a message.
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename,true), "UTF-8"));
                    if (!tfimusers.isEmpty())
                    {
                        out.write("[Persons]\n");
                        for(int i=0;i<tfimusers.size();i++)
                        {
                            // Each person becomes a display name written twice, a quoted 0, and a
                            // block matching the uid as originator. For cn A, sn B and uid u1 this
                            // writes "A B" "A B" "0", then { match originator "u1" }.
                            out.write("\""+((tfimUser)tfimusers.elementAt(i)).getFirstName()+" "+((tfimUser)tfimusers.elementAt(i)).getLastName()+"\" "+"\""+((tfimUser)tfimusers.elementAt(i)).getFirstName()+" "+((tfimUser)tfimusers.elementAt(i)).getLastName()+"\" \"0\"\n");
                            out.write("{\n");
                            out.write("    match originator \""+((tfimUser)tfimusers.elementAt(i)).getuid()+"\"\n");
                            out.write("}\n");
                        }
                    }
                    else
                    {
                        System.out.println("UIS hasn't [Users] section for lack of any person in the ldap store");
                    }
                    // Group blocks are collected first so that the [SourceGroup] header is written
                    // only when at least one member matched a known user.
                    Vector sourceGroupLines=new Vector();                
                    int countgroups=0;
                    if(!tfimgroups.isEmpty())
                    {
                        for(int i=0;i<tfimgroups.size();i++)
                        {
                            for(int j=0;j<((tfimGroup)tfimgroups.elementAt(i)).get_uniquemember().size();j++)
                            {
                                for(int k=0;k<tfimusers.size();k++)
                                {
                                    // A member matches a user when it equals the user's relative
                                    // name plus "," plus Userslocation, ignoring case. For name
                                    // uid=u1 and location ou=people,o=x, the member
                                    // UID=u1,ou=people,o=x matches. Members naming no collected
                                    // user are skipped.
                                    if(((String)((tfimGroup)tfimgroups.elementAt(i)).get_uniquemember().elementAt(j)).compareToIgnoreCase(((tfimUser)tfimusers.elementAt(k)).getDN()+","+Userslocation )==0)
                                    {
                                        sourceGroupLines.add("\""+((tfimGroup)tfimgroups.elementAt(i)).getFullName()+"\"\n");
                                        sourceGroupLines.add("{\n");
                                        sourceGroupLines.add("    match originator \""+((tfimUser)tfimusers.elementAt(k)).getuid()+"\"\n");
                                        sourceGroupLines.add("}\n");
                                        // countgroups counts matched user-group pairs, so a group
                                        // with three matched users adds three, and its full name
                                        // is written once per member.
                                        countgroups++;
                                    }
                                }
                            }
                        }
                        System.out.println("Obtain "+countgroups+" TFIM groups");                      
                        if(sourceGroupLines.size()>0)
                        {
                            for(int i=0;i<sourceGroupLines.size();i++)
                            {
                                if(i==0)
                                    out.write("[SourceGroup]\n");
                                out.write((String)sourceGroupLines.elementAt(i));
                            }
                        }
                        else
                        {
                            System.out.println("UIS hasn't [Groups] section for lack of any group in the ldap store");
                        }
                    }
                    else
                    {
                        System.out.println("UIS hasn't [Groups] section for lack of any group in the ldap store");
                    }
                    out.close();
                }
                catch (IOException e)                
                {
                    return 1;
                } 
        }
        catch (NamingException e) 
        { 
            // NamingException can only come from draining the enumerations, which all happens
            // before the file is opened, so nothing is written in this case.
            System.err.println(e);
            return 1;
        }
        return 0;
    }
}
