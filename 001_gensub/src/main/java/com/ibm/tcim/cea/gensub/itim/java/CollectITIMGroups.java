/*
 * Reads connection settings from "-Key?value" arguments, logs in to an LDAP directory and runs
 * eight subtree searches under the organization base: accounts, persons, roles and five kinds of
 * container entries. It then hands all eight result sets to ITIMGroupingBuilder, which appends the
 * grouping file. parseArgs turns the arguments into a table. One LDAPSearcher holds the connection
 * and the status of its latest call, so each search must be checked with getSearchStatus before
 * the next search replaces that status. Failures become exceptions that main catches and prints
 * instead of rethrowing.
 */
package com.ibm.tcim.cea.gensub.itim.java;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingEnumeration;

/** Class main.
 *
 */
public class CollectITIMGroups
{
    /**
     * CollectITIMGroups entry point.
     *
     * This program fetches TIM groups and persons to create the grouping file
     * for the UIS.
     *
     * @param args[] Program arguments.
     */

    public static void main( String args[] )
    {        
        // One catch block covers parsing, connecting, all searches and the build; when parseArgs
        // fails it has already printed the usage text before its exception lands here.
        try
        {
            Hashtable inputs;
            String erparent;
            String LDAPHost;
            String LDAPPort;
            String OrgName;
            String UserName;
            String Password;
            String Filename;

            // Parsing input parameters

            inputs = parseArgs(args);

            // This is the attribute that links an entry to its container. It is requested for
            // roles, org units, locations, domains and business partner organizations so the
            // builder can place each one under its parent.
            erparent = "erparent";

            // parseArgs ensures all six keys exist, but a key given twice holds a Vector, so this
            // String cast throws ClassCastException, which the catch below prints.
            LDAPHost = (String)(inputs.get("LDAPHost"));
            LDAPPort = (String)(inputs.get("LDAPPort"));
            OrgName = (String)(inputs.get("OrgName"));
            UserName = (String)(inputs.get("UserName"));
            Password = (String)(inputs.get("Password"));
            Filename = (String)(inputs.get("Filename"));

            LDAPSearcher lsearch = new LDAPSearcher();

            // One variable is reused for every search, and each result is copied into its own
            // variable before the next Search call overwrites it.
            NamingEnumeration results = null;

            // Connecting to LDAP server

            if (lsearch.Connect(LDAPHost, LDAPPort, OrgName, UserName, Password)
                                                      == 1)
            throw new Exception("Couldn't connect to the " + LDAPHost);     

            // Obtain suitable system users

            String[] userReturnedAttrs = { "erroles", "owner", "eruid" };

            // The entry names this search yields are relative to OrgName, which is why the builder
            // appends OrgName when it writes originators.
            results = lsearch.Search("(objectClass=erSystemUser)",
                                                         userReturnedAttrs);

            // Search returns null and sets the status to 1 on a NamingException, so the status of
            // this latest call is what decides success.
            if (lsearch.getSearchStatus() == 1)
            {
                // Disconnect before throwing, so the connection is closed on every failed search;
                // a failed disconnect is only printed.
                testStatus(lsearch.Disconnect(), LDAPHost);
                throw new Exception
                               ("Couldn't obtain user information from the " +
                                                                   LDAPHost);
            }
            NamingEnumeration userResults = results;

            // Obtain suitable system persons

            String[] personReturnedAttrs = { "cn" };

            // Only cn is needed, because the builder uses it as an account's display name when the
            // account's owner matches the person.
            results = lsearch.Search("(objectClass=erPersonItem)",
                                                         personReturnedAttrs);

            if (lsearch.getSearchStatus() == 1)
            {
                testStatus(lsearch.Disconnect(), LDAPHost);
                throw new Exception(
                                  "Couldn't obtain person information from the " +
                                                                   LDAPHost);
            }            
            NamingEnumeration personResults = results;            

            // Obtain suitable system groups

            String[] groupReturnedAttrs = { "errolename", erparent };

            // errolename gives the role its own name and erparent gives its container, from which
            // the builder forms a slash-separated path.
            results = lsearch.Search("(objectClass=erSystemRole)",
                                                          groupReturnedAttrs);

            if (lsearch.getSearchStatus() == 1)
            {
                testStatus(lsearch.Disconnect(), LDAPHost);
                throw new Exception(
                                  "Couldn't obtain group information from the " +
                                                                  LDAPHost);
            }
            NamingEnumeration groupResults = results;

            // Obtain suitable system organizations

            String[] orgReturnedAttrs = { "o" };

            // Organizations are fetched with o only and no erparent, so they become the roots of
            // the container tree.
            results = lsearch.Search("(objectClass=erOrganizationItem)",
                                                           orgReturnedAttrs);

            if (lsearch.getSearchStatus() == 1)
            {
                testStatus(lsearch.Disconnect(), LDAPHost);
                throw new Exception(
                     "Couldn't obtain organization information from the " +
                                                                  LDAPHost);
            }
            NamingEnumeration orgResults = results;

            // Obtain suitable system organization units

            String[] orgUnitReturnedAttrs = { "ou", erparent };
            
            results = lsearch.Search("(objectClass=erOrgUnitItem)",
                                                       orgUnitReturnedAttrs);

            if (lsearch.getSearchStatus() == 1)
            {
                testStatus(lsearch.Disconnect(), LDAPHost);
                throw new Exception(
            "Couldn't obtain organization unit information from the " +
                                                                 LDAPHost);
            }
            NamingEnumeration orgUnitResults = results;

            // Obtain suitable system locations

            String[] locationReturnedAttrs = { "l", erparent };
            
            // Locations take their name from l, while org units, domains and business partner
            // organizations use ou.
            results = lsearch.Search("(objectClass=erLocationItem)",
                                                       locationReturnedAttrs);

            if (lsearch.getSearchStatus() == 1)
            {
                testStatus(lsearch.Disconnect(), LDAPHost);
                throw new Exception(
                      "Couldn't obtain location information from the " +
                                                                 LDAPHost);
            }
            NamingEnumeration locationResults = results;            

            // Obtain suitable system domains

            String[] domainReturnedAttrs = { "ou", erparent };

            results = lsearch.Search("(objectClass=erSecurityDomainItem)",
                                                        domainReturnedAttrs);

            if (lsearch.getSearchStatus() == 1)
            {
                testStatus(lsearch.Disconnect(), LDAPHost);
                throw new Exception(
                       "Couldn't obtain domain information from the " +
                                                               LDAPHost);
            }
            NamingEnumeration domainResults = results;            

            // Obtain suitable system business partner organizations

            String[] bpOrgReturnedAttrs = { "ou", erparent };

            results = lsearch.Search("(objectClass=erBPOrgItem)",
                                                       bpOrgReturnedAttrs);

            if (lsearch.getSearchStatus() == 1)
            {
                testStatus(lsearch.Disconnect(), LDAPHost);
                throw new Exception(
            "Couldn't obtain business partner organization information from the " +
                                                                   LDAPHost);
            }
            NamingEnumeration bpOrgResults = results;            

            // The connection is closed once all eight searches have succeeded, before the builder
            // iterates any of the result sets.
            testStatus(lsearch.Disconnect(), LDAPHost);

            // Create grouping file

            ITIMGroupingBuilder igbuilder = new ITIMGroupingBuilder();

            // The builder returns 1 on a read or write failure and 0 otherwise; it appends to
            // Filename rather than replacing it.
            if (igbuilder.BuildCFGFile(Filename, userResults, personResults,
                                       groupResults, orgResults,
                                       orgUnitResults, locationResults,
                                       domainResults, bpOrgResults, OrgName) == 1)
            throw new Exception(
                    "Couldn't create grouping file " + Filename);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // main returns normally after any failure, with no System.exit call.
            return;
        }
    }

	/**
	 * Reports a failed Disconnect (status 1) without throwing, so the caller can still raise its
	 * own more specific exception.
	 */
	private static void testStatus(int opStatus, String LDAPHost) {
		if ( opStatus == 1 )
			System.out.println("Couldn't disconnect from the " + LDAPHost);
	}

    /**
     * Parse arguments specified in main function.
     *
     * @param args[] Arguments to parse.
     */

    public static Hashtable parseArgs( String args[] ) throws Exception
    {
        Hashtable inputs = new Hashtable();
        String argLine = "";

        // Parsing input parameters

        for (int i = 0; i < args.length; i++)
        {
            // Arguments are joined with no separator, so splitting relies on the "-Key?" markers
            // rather than on argument boundaries. Example: {"-LDAPHost?h1", "-LDAPPort?389"}
            // becomes "-LDAPHost?h1-LDAPPort?389", then tokens "LDAPHost?h1" and "LDAPPort?389".
            argLine = argLine + args[i];
        }

        // Every failure inside, including a missing required key, goes to the catch that prints
        // usage.
        try {
        // Only a '-' that starts a key and its '?' acts as a separator, so a value may contain '-'.
        StringTokenizer st = new StringTokenizer(argLine.replaceAll("-(?=\\w+\\?)", "\0"), "\0");

        for( ; st.hasMoreTokens(); )
        {
            String token = st.nextToken();
            // A token with no '?' gives -1 here, so substring(0, -1) throws
            // StringIndexOutOfBoundsException and the usage path runs.
            int eIndex = token.indexOf("?");
            String key = token.substring(0, eIndex);
            // The value is everything after the first '?', so it may contain further '?'
            // characters: "Password?a?b" yields key Password and value "a?b".
            String value = token.substring(eIndex+1, token.length());

            // A repeated key turns the entry into a Vector that holds every value in the order
            // given, while a key seen once stays a plain String.
            if((inputs.get(key)) != null)
            {
                // Already have this key, and it's cumulative
                // Check value on existing list

                Object stored = inputs.get(key);
                if(stored instanceof java.lang.String)
                {
                    Vector values = new Vector(1);
                    values.add( stored );
                    values.add( value );
                    inputs.put( key, values );
                }
                else if(stored instanceof java.util.Vector)
                {
                    ((Vector)stored).add( value );
                    inputs.put( key, stored);
                }
            }
            else
                inputs.put(key, value);
        }

        // All six keys are required; extra keys are accepted and kept, but main never reads them.
        if (!(inputs.containsKey("LDAPHost")) || !(inputs.containsKey("LDAPPort")) ||
            !(inputs.containsKey("OrgName")) || !(inputs.containsKey("UserName")) ||
             !(inputs.containsKey("Password")) || !(inputs.containsKey("Filename")))
             throw new Exception("Couldn't parse input parameters");
        }
        catch(Exception e)
        {
            // The underlying exception's trace is printed before the usage text, then a new
            // exception is thrown so that main stops.
            e.printStackTrace();
            printUsage("Invalid command syntax");
            throw new Exception("Couldn't parse input parameters");
        }

        return inputs;
    }


    /**
     * Print simple usage.
     *
     * @return value always false.
     */
    public static boolean printUsage(String msg)
    {
        // Builds and prints the help text; the boolean result is constant and parseArgs ignores
        // it.
        StringBuffer usage = new StringBuffer();
        usage.append( "\nCollectITIMGrouping: " + msg + "\n" );
        usage.append( "usage: CollectITIMGrouping -[argument]?\"[value]\"\n" );
        usage.append( "\n");
        usage.append( "-LDAPHost" + "\tSpecifies " +
                      "DNS name or IP address of system on which the target LDAP directory server is running\n" );
        usage.append( "-LDAPPort" + "\tSpecifies " +
                      "port number on which the LDAP directory server is running\n" );
        usage.append( "-OrgName" + "\tSpecifies " +
                      "search starting point (top node) of directory tree in the LDAP directory server\n" );                      
        usage.append( "-UserName" + "\tSpecify " +
                      "user name to access the LDAP directory server\n" );
        usage.append( "-Password" + "\tSpecify " +
                      "user's password to access the LDAP directory server\n" );
        usage.append( "-Filename" + "\tSpecify " +
                      "output grouping filename\n" );                      
        usage.append( "\n" );
        System.out.println( usage );
        return false;
    }
}
