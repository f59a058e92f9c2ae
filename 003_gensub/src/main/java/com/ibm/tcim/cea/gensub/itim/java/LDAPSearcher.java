package com.ibm.tcim.cea.gensub.itim.java;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

public class LDAPSearcher {
    
	private DirContext ctx;
    /**
     * Uses the JDK's built-in LDAP provider. The state and object factory names are passed as
     * given.
     */
    private static final String INITIAL_CONTEXT = "com.sun.jndi.ldap.LdapCtxFactory";
    private static final String STATE = "PersonStateFactory";
    private static final String OBJECT = "PersonObjectFactory";
    private static final String CONTROL = "com.sun.jndi.ldap.ControlFactory";
    private int status;
    private String m_OrgName;
    
    //
    // Name: boolean logging
    // Description: Enables/Disables diagnostic and error message logging
    //
    private boolean logging = true;
    
    public LDAPSearcher() {
    
    	super();
    }
    
    public int getSearchStatus() {
    	
    	return this.status;
    }
    
    //
    // Name: Connect
    // Description: Create Directory Context for the LDAP server.
    //
    public int Connect(String ldapHost, String ldapPort, String m_OrgName, String principal, String credentials) {
    	
        try {
            
        	//
            // Configure authentication environment
            //
            Hashtable env = new Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT);
            env.put(Context.STATE_FACTORIES, STATE);
            env.put(Context.OBJECT_FACTORIES, OBJECT);
            
            //
            // Identify service provider to use; only an IPv6 literal (it holds ":") is bracketed
            //
            env.put(Context.PROVIDER_URL, "ldap://" + (ldapHost.indexOf(":") >= 0 ? "[" + ldapHost + "]" : ldapHost) + ":" + ldapPort);
            
            this.m_OrgName = m_OrgName;
            
            // An empty principal selects anonymous binding, and the credentials are then ignored.
            if(principal.compareTo("") == 0)
            	env.put(Context.SECURITY_AUTHENTICATION, "none");
            else {
	            env.put(Context.SECURITY_PRINCIPAL, principal);
				env.put(Context.SECURITY_CREDENTIALS,credentials);
            }
            
            env.put("java.naming.factory.control", CONTROL);
            
            //
            // Create the initial context
            //
            ctx = new InitialDirContext(env);
            this.status = 0;                 
            
        } catch (NamingException e) { 
            if(logging) System.err.println(e);
            this.status = 1;
        }
        
        return this.status;
    }
    
    
    //
    // Name: Disconnect
    // Description: Disconnect from the LDAP server
    //
    public int Disconnect() {
    	
    	try {
    		
    		ctx.close();
    		this.status = 0;
    		
    	} catch (NamingException e)	{
    		
    		if(logging) System.err.println(e);
    		this.status = 1;
    	}
    	
    	return this.status;
    }
    //
    // Name: Search
    // Description: Searches the organization subtree with the given filter
    //
    public NamingEnumeration Search(String type, String[] attrIDs) {
    	
    	NamingEnumeration answer;
    	
        try {
        	
            // Specify the attributes to return
            SearchControls ctls = new SearchControls();
            ctls.setReturningAttributes(attrIDs);
            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            
            //
            // Search for objects using the filter
            //
            answer = ctx.search(m_OrgName, type, ctls);
            this.status = 0;
            
        } catch (NamingException e) { 
            
        	if(logging) System.err.println(e);
        	answer = null;
        	this.status = 1;
        }
        
        return answer;
    }
    
    /**
     * Enables/Disables diagnostic and error message logging
     * @param logging
     */
    public void setLogging(boolean logging) {
        this.logging = logging;
    }

}
