/*
 * Collects the administrative identities of a directory server over LDAP and passes them to
 * ITDSGroupingBuilder, which writes a grouping file. main parses the ~key?value arguments and then
 * runs a fixed series of searches: the admin DN under CN=CONFIGURATION, supplier and replication
 * entries on that same open connection, the AdminGroup, the members of GlobalAdminGroup, and the
 * members of the CIFAdmins and CIFUsers entries under cn=cif,O=IBM. For each member DN it opens a
 * new connection based at that DN and reads cn and sn. A single LDAPSearcher is reused for every
 * connection, and on its normal path each connection is closed before the next one opens. Any
 * exception prints a stack trace and ends the process with exit code 1.
 */
package com.ibm.tcim.cea.gensub.itdsuis.java;

import com.ibm.tcim.cea.gensub.itim.java.LDAPSearcher;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * 
 * @see com.ibm.tcim.cea.gensub.itim.java.LDAPSearcher
 * 
 */
public class CollectITDSGroups {

    public static void main(String[] args) {
        try {
            //Local attribute declaration
            ITDSGroupingBuilder _BuildCfgFile = new ITDSGroupingBuilder();
            Hashtable _InputParams = new Hashtable();
            String _Filename = new String();
            String _LDAPHost = new String();
            String _LDAPPort = new String();
            String _UserName = new String();
            String _Password = new String();
            String CollectingUserSearchBase = null;
            String CollectingUserFilter = null;
            LDAPSearcher DirConnSearcher = new LDAPSearcher();
            NamingEnumeration _ConfigResults = null;
            Vector _MasterResults = new Vector();
            Vector _CifAdminResults = new Vector();
            Vector _CifUserResults = new Vector();
            NamingEnumeration _AdminDnResults = null;
            NamingEnumeration _AdminGroupResults = null;
            int _SearchStatus = 0;
            Vector _GlobalGroupMemberNames = new Vector();
            Vector _GlobalResults = new Vector();
            NamingEnumeration _CifAdminsResults = null;
            NamingEnumeration _CifUsersResults = null;
            //Parse the input parameters
            _InputParams = parseArgs(args);
            // parseArgs has already checked that these five keys exist, so none of these lookups
            // returns null.
            _Filename = (String) _InputParams.get("Filename");
            _LDAPHost = (String) _InputParams.get("LDAPHost");
            _LDAPPort = (String) _InputParams.get("LDAPPort");
            _UserName = (String) _InputParams.get("UserName");
            _Password = (String) _InputParams.get("Password");
            CollectingUserSearchBase = "CN=CONFIGURATION";
            CollectingUserFilter = "(CN=CONFIGURATION)";
            String[] ldapattributes = new String[1];
            ldapattributes[0] = "ibm-slapdAdminDN";
            // disconnect is false, so the connection bound at CN=CONFIGURATION stays open for the
            // supplier and replication searches below and no reconnect is needed.
            _ConfigResults = ConnectAndSearch(_LDAPHost, _LDAPPort,
                    CollectingUserSearchBase, _UserName, _Password,
                    DirConnSearcher, CollectingUserFilter, ldapattributes,
                    false);
            // This enumeration becomes the source for group slot 0 in the builder. _ConfigResults
            // is reused for every later search, so the reference has to be kept here.
            _AdminDnResults = _ConfigResults;
            //Search for supplier and replication agreements
            String SearchFilter = "(objectclass=ibm-slapdSupplier)";
            String[] ldapattributes1 = new String[2];
            ldapattributes1[0] = "ibm-slapdmasterdn";
            ldapattributes1[1] = "cn";
            // Runs on the connection left open above, so its base is still CN=CONFIGURATION. It
            // asks each supplier entry for its master DN and its cn.
            _ConfigResults = DirConnSearcher.Search(SearchFilter,
                    ldapattributes1);
            //Get the search status
            _SearchStatus = DirConnSearcher.getSearchStatus();
            // Status 1 counts as failure. The open connection is closed first so that the
            // exception does not leave it bound.
            if (_SearchStatus == 1) {
                testStatus(DirConnSearcher.Disconnect(), _LDAPHost);
                throw new Exception(
                        "Couldn't obtain user information from the "
                                + _LDAPHost);
            }
            // The supplier results and then the replication results both go into _MasterResults,
            // which the builder turns into the "Master DN" group.
            _MasterResults.add(_ConfigResults);
            SearchFilter = "(objectclass=ibm-slapdreplication)";
            _ConfigResults = DirConnSearcher.Search(SearchFilter,
                    ldapattributes1);
            //Get the search status
            _SearchStatus = DirConnSearcher.getSearchStatus();
            // Disconnects before checking the status because this is the last search on the
            // CN=CONFIGURATION connection whether or not it succeeded.
            testStatus(DirConnSearcher.Disconnect(), _LDAPHost);
            if (_SearchStatus == 1) {
                throw new Exception(
                        "Couldn't obtain user information from the "
                                + _LDAPHost);
            }
            _MasterResults.add(_ConfigResults);
            //End search for supplier and replication agreements
            //Search the admin group
            CollectingUserSearchBase = "cn=AdminGroup,CN=CONFIGURATION";
            CollectingUserFilter = "(cn=*)";
            String[] ldapattributes2 = new String[1];
            ldapattributes2[0] = "ibm-slapdAdminDN";
            // A new connection based at the AdminGroup entry. disconnect is true, so
            // ConnectAndSearch closes it before returning.
            _ConfigResults = ConnectAndSearch(_LDAPHost, _LDAPPort,
                    CollectingUserSearchBase, _UserName, _Password,
                    DirConnSearcher, CollectingUserFilter, ldapattributes2,
                    true);
            _AdminGroupResults = _ConfigResults;
            //Search the Global Admin group
            CollectingUserSearchBase = "globalGroupName=GlobalAdminGroup,CN=IBMPOLICIES";
            CollectingUserFilter = "(globalGroupName=GlobalAdminGroup)";
            String[] ldapattributes3 = new String[1];
            ldapattributes3[0] = "member";
            // The GlobalAdminGroup entry is read only for its member attribute. Each value is a DN
            // that the loop below resolves to a person.
            _ConfigResults = ConnectAndSearch(_LDAPHost, _LDAPPort,
                    CollectingUserSearchBase, _UserName, _Password,
                    DirConnSearcher, CollectingUserFilter, ldapattributes3,
                    true);
            String[] cn_and_sn = new String[2];
            CollectingUserFilter = "(cn=*)";
            cn_and_sn[0] = "cn";
            cn_and_sn[1] = "sn";
            //Search the GlobalAdminGroup members name
            NamingEnumeration CollectingUserResults = null;
            // The null test is needed because ConnectAndSearch returns null when the server
            // reports NameNotFoundException, for example when the GlobalAdminGroup entry does not
            // exist.
            while (_ConfigResults != null && _ConfigResults.hasMore()) {
                SearchResult entry = (SearchResult) _ConfigResults.next();
                NamingEnumeration attributes = null;
                Attributes atts = entry.getAttributes();
                try {
                    attributes = atts.getAll();
                    while (attributes.hasMore()) {
                        Attribute attr = (Attribute) attributes.next();
                        NamingEnumeration values = attr.getAll();
                        while (values.hasMore()) {
                            //Get the User Name
                            if ((attr.getID().compareTo("member")) == 0) {
                                String fDnMember = new String(
                                        (String) values.next());
                                // The DN is recorded here in the same order that its lookup result
                                // is added to _GlobalResults. The builder pairs the two vectors by
                                // position.
                                _GlobalGroupMemberNames.add(fDnMember);                               
                                // The member DN becomes the search base. Each member therefore
                                // gets its own connection, which reads cn and sn from the entries
                                // that match cn=* at that base, and the connection is closed
                                // afterwards.
                                CollectingUserResults = ConnectAndSearch(
                                        _LDAPHost,
                                        _LDAPPort,
                                        fDnMember, _UserName, _Password,
                                        DirConnSearcher, CollectingUserFilter,
                                        cn_and_sn, true);
                                //Store User Name in Global Results Vector
                                _GlobalResults.add(CollectingUserResults);
                            }
                        }
                    }
                } catch (NamingException e) {
                    // A failing entry is printed and skipped, so the remaining members are still
                    // collected.
                    System.err.println(e);
                }
            }
            //CIF 
            int searchStatus = 1;
            // Connects directly rather than through ConnectAndSearch. This lets the probe's search
            // status choose between two paths instead of aborting. A connect return of 1 is still
            // fatal.
            if(DirConnSearcher.Connect(_LDAPHost, _LDAPPort, "cn=cif,O=IBM", _UserName, _Password)==1){
                throw new Exception(
                        "Couldn't connect to the "
                                + _LDAPHost);                         
            }                       
            CollectingUserFilter = "(cn=*)";
            String[] cn = new String[1];
            cn[0] = "cn";
            // Logging is off only around this probe, because a failed probe is handled as a normal
            // case by the else branch below.
            DirConnSearcher.setLogging(false);
            _ConfigResults = DirConnSearcher.Search(CollectingUserFilter, cn);
            DirConnSearcher.setLogging(true);
            //Get the search status
            searchStatus = DirConnSearcher.getSearchStatus();
            // Status 0 means the cn=cif tree answered, so CIFAdmins and CIFUsers are read.
            // Otherwise the connection is closed and both CIF vectors stay empty.
            if (searchStatus == 0) {
                CollectingUserSearchBase = "(cn=CIFAdmins)";
                CollectingUserFilter = CollectingUserSearchBase;
                String[] memberCn = new String[1];
                memberCn[0] = "member";
                // Runs on the cn=cif,O=IBM connection, which stays open until both group entries
                // have been read.
                _ConfigResults = DirConnSearcher.Search(CollectingUserFilter,
                        memberCn);
                _CifAdminsResults = _ConfigResults;
                //Get the search status
                searchStatus = DirConnSearcher.getSearchStatus();
                if (searchStatus == 1) {
                    testStatus(DirConnSearcher.Disconnect(), _LDAPHost);
                    throw new Exception(
                            "Couldn't obtain person information from the "
                                    + _LDAPHost);
                }
                CollectingUserFilter = "(cn=CIFUsers)";
                _ConfigResults = DirConnSearcher.Search(CollectingUserFilter,
                        memberCn);
                _CifUsersResults = _ConfigResults;
                //Get the search status
                searchStatus = DirConnSearcher.getSearchStatus();
                // As before, this is the last search on this connection, so it is closed before
                // the status check.
                testStatus(DirConnSearcher.Disconnect(), _LDAPHost);
                if (searchStatus == 1) {
                    throw new Exception(
                            "Couldn't obtain person information from the "
                                    + _LDAPHost);
                }
                //Search the CIF group members name
                CollectingUserFilter = "(cn=*)";
                cn_and_sn[0] = "cn";
                cn_and_sn[1] = "sn";
                while (_CifAdminsResults.hasMore()) {                    
                    SearchResult entry = (SearchResult) _CifAdminsResults.next();                    
                    NamingEnumeration attributes = null;
                    Attributes atts = entry.getAttributes();                   
                    try {
                        attributes = atts.getAll();
                        while (attributes.hasMore()) {
                            Attribute attr = (Attribute) attributes.next();
                            NamingEnumeration values = attr.getAll();
                            while (values.hasMore()) {
                                //Get the User Name
                                if ((attr.getID().compareTo("member")) == 0) {
                                    String fDnMember = new String(
                                            (String) values.next());
                                    //Store the member name in a Vector
                                    _GlobalGroupMemberNames.add(fDnMember);
                                    CollectingUserResults = ConnectAndSearch(
                                            _LDAPHost,
                                            _LDAPPort,
                                            fDnMember, _UserName, _Password,
                                            DirConnSearcher,
                                            CollectingUserFilter,
                                            cn_and_sn, true);
                                    // One result enumeration is added for each CIFAdmins member
                                    // DN, in member order. It may be null if the member entry was
                                    // not found.
                                    _CifAdminResults.add(CollectingUserResults);
                                }
                            }
                        }
                    } catch (NamingException e) {
                        System.err.println(e);
                    }                   
                }                                    
                while (_CifUsersResults.hasMore()) {
                    SearchResult entry = (SearchResult) _CifUsersResults.next();
                    NamingEnumeration attributes = null;
                    Attributes atts = entry.getAttributes();
                    try {
                        attributes = atts.getAll();
                        while (attributes.hasMore()) {
                            Attribute attr = (Attribute) attributes.next();
                            NamingEnumeration values = attr.getAll();
                            while (values.hasMore()) {
                                //Get the User Name
                                if ((attr.getID().compareTo("member")) == 0) {
                                    String fDnMember = new String(
                                            (String) values.next());
                                    //Store the member name in a Vector
                                    _GlobalGroupMemberNames.add(fDnMember);
                                    CollectingUserResults = ConnectAndSearch(
                                            _LDAPHost,
                                            _LDAPPort,
                                            fDnMember, _UserName, _Password,
                                            DirConnSearcher,
                                            CollectingUserFilter,
                                            cn_and_sn, true);
                                    // As with the admins, one enumeration is added for each
                                    // CIFUsers member DN, and it may be null.
                                    _CifUserResults.add(CollectingUserResults);
                                }
                            }
                        }
                    } catch (NamingException e) {
                        System.err.println(e);
                    }
                    
                }
            }else{
                // There is no usable CIF tree, so only the probe connection needs closing.
                testStatus(DirConnSearcher.Disconnect(), _LDAPHost);
            }
            //Generate the grouping file
            if (_BuildCfgFile.BuildCFGFile(_Filename, _AdminDnResults,
                    _AdminGroupResults, _MasterResults, _GlobalResults, 
                    _CifAdminResults, _CifUserResults,
                    _GlobalGroupMemberNames) == 1) {
                throw new Exception("Couldn't create grouping file "
                        + _Filename);
            }
        } catch (Exception e1) {
            // Every failure in main ends here, and the process stops with exit code 1 after
            // printing the trace.
            e1.printStackTrace();
            Runtime.getRuntime().exit(1);
        }
    }

    /*******************************************************************************
     * Test the disconnection error code
     * 
     * <br>
     * 
     * @param status
     *            return code from the disconnection
     * @param ldaphost
     *            server name
     *  
     ******************************************************************************/
    private static void testStatus(int status, String ldaphost) {
        // Only status 1 is reported. A failed disconnect is printed and never aborts the run.
        if (status == 1) System.out.println("Couldn't disconnect from the "+ldaphost);
    }

    /*******************************************************************************
     * Parse the list of input parameters.
     * 
     * <br>
     * 
     * @param argv
     *            Array of input parameters.            
     * @return Hashtable of key value pairs
     * @throws Exception
     *  
     *******************************************************************************/
    public static Hashtable parseArgs(String[] argv) throws Exception {
        // The arguments are joined with no separator, so one ~key?value pair may span several argv
        // elements. For example, {"~LDAPHost?h1", "~LDAPPort?389"} becomes
        // "~LDAPHost?h1~LDAPPort?389".
        String argString = "";
        Hashtable tab = new Hashtable();
        Object val;
        for (int i = 0; i < argv.length; i++) {
            argString = argString + argv[i];
        }
        try {
            // Splitting that string on ~ gives "LDAPHost?h1" and "LDAPPort?389". A leading ~
            // produces no empty token.
            StringTokenizer st = new StringTokenizer(argString, "~");
            while (st.hasMoreTokens()) {
                String element = st.nextToken();
                // The key is the text before the first ?, and the value is everything after it,
                // including any further ? characters. A token without ? gives pos -1, substring
                // throws, and the catch below prints the usage.
                int pos = element.indexOf("?");
                String key = element.substring(0, pos);
                String value = element.substring(pos + 1, element.length());
                // A repeated key makes its entry a Vector. The first repeat wraps the String and
                // the new value in a two-element Vector, and later repeats append to it in arrival
                // order.
                if (tab.get(key) != null) {
                    val = tab.get(key);
                    if (val instanceof String) {
                        Vector v = new Vector(1);
                        v.add(val);
                        v.add(value);
                        tab.put(key, v);
                    } else if (val instanceof Vector) {
                        ((Vector) val).add(value);
                        tab.put(key, val);
                    }
                } else {
                    tab.put(key, value);
                }
            }

            // All five keys must be present. Extra keys are kept in the table but main never reads
            // them.
            if (!(tab.containsKey("LDAPHost") && tab.containsKey("LDAPPort")
                    && tab.containsKey("UserName")
                    && tab.containsKey("Password") && tab
                    .containsKey("Filename"))) {
                throw new Exception("Couldn't parse input parameters");
            }
            return tab;
        } catch (Exception e) {
            e.printStackTrace();
            printUsage("Invalid command syntax");
            throw new Exception("Couldn't parse input parameters");
        }
    }

    /*******************************************************************************
     * Connect and search the LDAP server.
     * 
     * <br>
     * 
     * @param host
     *            String 
     * @param port
     *            String
     * @param searchbase
     *            String 
     * @param userName
     *            String 
     * @param password
     *            String
     * @param dirConnSearcher
     *            LDAPSearcher
     * @param filter
     *            String 
     * @param attributes String[] 
     * @param disconnect boolean
     * 
     * @return NamingEnumeration result of the search    
     * @throws Exception
     *  
     *******************************************************************************/
    private static NamingEnumeration ConnectAndSearch(String host, String port,
            String searchbase, String userName, String password,
            LDAPSearcher dirConnSearcher, String filter, String[] attributes,
            boolean disconnect) throws Exception {
        // Stays null when the base entry is missing, which is the null result that the callers
        // test for.
        NamingEnumeration _ConfigResults = null;
        int searchStatus = 1;
        try {
            // The searchbase given to Connect acts as the base of the Search that follows. A
            // return of 1 is treated as a connection failure.
            if (dirConnSearcher.Connect(host, port, searchbase, userName,
                    password) == 1) {
                throw new Exception("Couldn't connect to the "
                        + host);
            }
            _ConfigResults = dirConnSearcher.Search(filter,
                    attributes);
            searchStatus = dirConnSearcher.getSearchStatus();

            // When the search fails, the connection is closed before throwing, whatever the
            // disconnect flag says.
            if (searchStatus == 1) {
                testStatus(dirConnSearcher.Disconnect(), host);
                throw new Exception(
                        "Couldn't obtain user information from the "
                                + host);
            }

            // When disconnect is false, the connection stays open and the caller must close it, as
            // main does after its supplier and replication searches.
            if (disconnect) testStatus(dirConnSearcher.Disconnect(), host);

        } catch (NameNotFoundException e2) {
            // A missing base entry is not fatal. The error is printed and null is returned, which
            // is why main and the builder check for null results.
            System.err.println(e2);
        }
        return _ConfigResults;
    }

    /*******************************************************************************
     * Writes the requested usage. At the end returns false.
     * 
     * <br>
     * 
     * @param req
     *            String
     *            
     * @return boolean
     *            
     *  
     *******************************************************************************/
    public static boolean printUsage(String req) {
        // Prints the reason followed by the accepted keys. It always returns false, and parseArgs
        // ignores the value.
        StringBuffer usage = new StringBuffer();
        usage
                .append("\nCollectTdsGrouping: "
                        + req + "\n");
        usage.append("usage: CollectTdsGrouping ~[argument]?\"[value]\"\n");
        usage.append("\n");
        usage
                .append("~LDAPHost\tSpecifies DNS name or IP address of system on which the target LDAP directory server is running\n");
        usage
                .append("~LDAPPort\tSpecifies port number on which the LDAP directory server is running\n");
        usage
                .append("~UserName\tSpecify user name to access the LDAP directory server\n");
        usage
                .append("~Password\tSpecify user's password to access the LDAP directory server\n");
        usage
                .append("~Filename\tSpecify output grouping filename\n");
        usage.append("\n");
        System.out.println(usage);
        return false;
    }
}
