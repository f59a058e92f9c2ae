package com.ibm.tcim.cea.gensub.itim.java;

import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

/** The LDAPSearcher class.
 *
 */
public class LDAPSearcher
{

    /** The LDAP context. */

    private DirContext ctx;

    /** Initial context factory. */

    private static final String INITIAL_CONTEXT =
                               "com.sun.jndi.ldap.LdapCtxFactory";

    /** State factory. */

    private static final String STATE = "PersonStateFactory";

    /** Object factory. */

    private static final String OBJECT = "PersonObjectFactory";

    /** Control factory. */

    private static final String CONTROL = "com.sun.jndi.ldap.ControlFactory";

    /** Search status: 0 for success, 1 for failure. */

    private int status;

    /** Search status method.
     *
     * @return Search status
     */

    public int getSearchStatus()
    {
        return this.status;
    }

    private String m_OrgName;
    private boolean logging = true;

    /** Connect to LDAP TIM with given host, port and credentials.
     *
     * @param host LDAP host.
     * @param port LDAP port.
     * @param OrgName Organization Name.
     * @param UserName User Name.
     * @param Password Password.
     * @return        0 for success, 1 for failure.
     */      

    public int Connect(String host, String port, String OrgName, String UserName, String Password)
    {
        try
       {
           Hashtable env = new Hashtable();

           env.put("java.naming.factory.initial", INITIAL_CONTEXT);
           env.put("java.naming.factory.state", STATE);
           env.put("java.naming.factory.object", OBJECT);
           // A host containing ":" is an IPv6 literal and goes inside brackets; a name or IPv4
           // address goes in as it is.
           env.put("java.naming.provider.url", "ldap://" + (host.indexOf(":") >= 0 ? "[" + host + "]" : host) + ":" + port);

           m_OrgName = OrgName;

           // An empty user name makes an anonymous bind, and the password is then ignored. A null
           // UserName would throw here.
           if(UserName.compareTo("") == 0)
               env.put("java.naming.security.authentication", "none");
           else
           {
               env.put("java.naming.security.principal", UserName);
               env.put("java.naming.security.credentials", Password);
           }

           env.put("java.naming.factory.control", CONTROL);
           this.ctx = new InitialDirContext(env);
           this.status = 0;
       }
       catch (NamingException e)
       {
           if(this.logging)
               System.err.println(e);
           this.status = 1;
       }
        return this.status;
    }

    /** Disconnect from LDAP.
     *
     * @return        0 for success, 1 for failure.
     */      

    public int Disconnect()
    {
        try
       {
           ctx.close();
           this.status = 0;
       }
       catch (NamingException e)
       {
           if(this.logging)
               System.err.println(e);
           this.status = 1;
       }

       return this.status;
    }

    /** Search LDAP objects of a certain class.
     *
     * @param searchFilter Search search filter.
     * @param returnedAtts Returned Attributes.
     * @return      NamingEnumeration with all of the matching objects.
     */         

    public NamingEnumeration Search(String searchFilter, String[] returnedAtts)   
    {
        try
       {
           SearchControls searchCtls = new SearchControls();
           searchCtls.setReturningAttributes(returnedAtts);
           searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
           
           // Results are relative to the base m_OrgName given at connect time. If Connect was
           // never called, ctx is null.
           NamingEnumeration answer = ctx.search(m_OrgName, searchFilter, searchCtls);
           this.status = 0;
           return answer;
       }
       catch (NamingException e)
        {
            if(this.logging)
                System.err.println(e);
            this.status = 1;
            // Callers must check getSearchStatus(); a failure returns null instead of an empty
            // enumeration.
            return null;
        }
    }

    /** Set the logging preference.
     *
     * @param logging true to log errors to system.err.
     *                false to prevent logging from occurring
     */         

    public void setLogging(boolean logging)
    {
        this.logging = logging;
    }
}
