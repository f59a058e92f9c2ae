/*
 * Turns the search results gathered by CollectITDSGroups into a grouping file. The file holds a
 * [Persons] section with one block per collected user, group blocks listing each nonempty group's
 * logon names, and an "End Users" block that refers to those groups. BuildCFGFile reads each
 * result source into a fixed slot of six tdsGroup objects. It wraps each entry in a tdsUser, which
 * picks a logon and a display name from the chosen attributes, and it drops users for whom either
 * value is empty. Every piece of text is appended through writeUtfString, which reopens the file
 * for each string, so the file content follows call order.
 */
package com.ibm.tcim.cea.gensub.itdsuis.java;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

public class ITDSGroupingBuilder {
    /**
     * One identity. Both fields start as empty strings so that isValid can reject entries in which
     * the wanted attribute was absent.
     */
    private class tdsUser{                
        private String Name;
        private String Logon;
        /**
         * Scans every attribute value and keeps the last value of logonAttr and of nameAttr. For
         * CN=CONFIGURATION entries, or when nameAttr is sn, those two values are used directly.
         * Otherwise Logon is the DN, and Name is "logon firstName" only when both values were
         * found. For example, cn "admin1" and sn "Admin" with nameAttr sn give Logon "admin1" and
         * Name "Admin".
         */
        public tdsUser(String dn,Attributes atts,String logonAttr,String nameAttr){
            String logon = "";
            String firstName = "";
            Name = "";
            Logon = "";
            try{
                NamingEnumeration attributes = atts.getAll();
                while (attributes.hasMore()) {                        
                    Attribute attr = (Attribute) attributes.next();
                    NamingEnumeration values = attr.getAll();
                    while (values.hasMore()) {
                        //Get the User Name
                        if ((attr.getID().compareTo(logonAttr)) == 0){
                            logon = new String((String) values.next());                                
                        }else if ((attr.getID().compareTo(nameAttr)) == 0){
                            firstName = new String((String) values.next());
                        }else{
                            // Values of other attributes must still be consumed, or hasMore would
                            // never turn false.
                            values.next();
                        }
                    }
                }
                // The branch depends on the dn string and the attribute name, not on the entry.
                // This is why the builder passes the literal "CN=CONFIGURATION" for master
                // entries.
                if((dn.compareTo("CN=CONFIGURATION") == 0) || (nameAttr.compareTo("sn") == 0)){
                    Logon = logon;
                    Name  = firstName;
                }else{
                    Logon = dn;
                    if((logon.compareTo("") != 0) && (firstName.compareTo("") != 0)){
                        Name = logon+" "+firstName;
                    }
                }
            }catch(NamingException e) {
                System.err.println(e);
            }            
        }
        /**
         * Used for admin DN entries. The logonAttr value becomes both Name and Logon, but after
         * each attribute Name is replaced by the entry's DN unless Logon is exactly cn=root. If
         * the attribute is missing, Logon stays empty and isValid rejects the user.
         */
        public tdsUser(String dn,Attributes atts,String logonAttr){
            Name = "";
            Logon = "";
            try{
                NamingEnumeration attributes = atts.getAll();
                while (attributes.hasMore()) {                        
                    Attribute attr = (Attribute) attributes.next();
                    NamingEnumeration values = attr.getAll();
                    while (values.hasMore()) {
                        //Get the User Name
                        if ((attr.getID().compareTo(logonAttr)) == 0){
                            Name = new String((String) values.next());
                            Logon = Name;
                        }else{
                            values.next();
                        }
                    }
                    // This is an exact, case-sensitive comparison, so only the lowercase cn=root
                    // keeps the logon as the name.
                    if(Logon.compareTo("cn=root") != 0){
                        Name = dn;
                    }
                }
            }catch(NamingException e) {
                System.err.println(e);
            }                                    
        }
        public String getName(){
            return Name;
        }
        public String getLogon(){
            return Logon;
        }
        public boolean isValid(){
            // A user is kept only when both the logon and the name are non-empty.
            if((Logon.compareTo("") == 0) || (Name.compareTo("") == 0)){
                return false;
            }
            return true;
        }
    }
    
    
    /**
     * usersSize always equals the number of users added. FullName is null until setFullName is
     * called, and BuildCFGFile sets it for every group that receives a user.
     */
    private class tdsGroup{
        private Vector users;
        private int usersSize;
        private String FullName;
        public tdsGroup(){
            users = new Vector();
            usersSize = 0;
        }
        public void addUser(tdsUser aux){
            users.add(aux);
            usersSize++;
        }
        public void setFullName(String aux){
            FullName = new String(aux);
        }
        public tdsUser getUser(int index){
            return (tdsUser)users.elementAt(index);
        }
        public int getUsersSize(){
            return usersSize;
        }
        public String getFullName(){
            return FullName;
        }
    }

    /**
     * Each enumeration is consumed here, so its results can be read only once. Every valid user is
     * added both to the flat users list and to one group slot. Returns 0 on success and 1 on a
     * naming or I/O error.
     */
    public int BuildCFGFile(String _Filename, NamingEnumeration _AdminDnResults,
            NamingEnumeration _AdminGroupResults, Vector _MasterResults,
            Vector _GlobalResults, Vector _CifAdminResults, Vector _CifUserResults,
            Vector _GlobalGroupMemberNames) {
        try {
            Vector users = new Vector();
            // The six slots are filled by fixed index below.
            tdsGroup[] groups = new tdsGroup[6];
            // The slots, in output order, are: 0 admin DN, 1 master DN, 2 admin group, 3 global
            // admin group, 4 CIF admins, 5 CIF users.
            for(int i=0;i<groups.length;i++) groups[i] = new tdsGroup();
            if(_AdminDnResults!= null) {                
                while (_AdminDnResults.hasMore()) {
                    SearchResult entry = (SearchResult) _AdminDnResults.next();
                    String dn = entry.getName();
                    Attributes atts = entry.getAttributes();
                    tdsUser aux = new tdsUser(dn,atts,"ibm-slapdAdminDN");
                    if(aux.isValid()){
                        users.add(aux);
                        groups[0].addUser(aux);
                    }
                }
                // The name is set even when no user was valid. Empty groups are skipped at write
                // time, so this is harmless.
                groups[0].setFullName("Directory Administrator");                
            }
            if (!_MasterResults.isEmpty()) {              
                for (int i = 0; i < _MasterResults.size(); i++) {
                    // Null elements are the not-found results from ConnectAndSearch and are
                    // skipped.
                    if(_MasterResults.elementAt(i) != null){
                        while (((NamingEnumeration)(_MasterResults.elementAt(i)))
                                .hasMore()) {
                            SearchResult entry = (SearchResult) (((NamingEnumeration)(_MasterResults.elementAt(i)))
                                    .next());
                            Attributes atts = entry.getAttributes();                                                                    
                            // Master entries are routed through the CN=CONFIGURATION branch, so
                            // Logon is the ibm-slapdmasterdn value and Name is the agreement's cn.
                            tdsUser aux = new tdsUser("CN=CONFIGURATION",atts,"ibm-slapdmasterdn","cn");
                            if(aux.isValid()){
                                users.add(aux);
                                groups[1].addUser(aux);                                   
                            }
                        }
                        groups[1].setFullName("Master DN");                        
                    }
                }
            }
            if(_AdminGroupResults != null){
                while (_AdminGroupResults.hasMore()) {
                    SearchResult entry = (SearchResult) _AdminGroupResults.next();
                    String dn = entry.getName();
                    Attributes atts = entry.getAttributes();
                    tdsUser aux = new tdsUser(dn,atts,"ibm-slapdAdminDN");
                    if(aux.isValid()){
                        users.add(aux);
                        groups[2].addUser(aux);                                               
                    }
                }
                groups[2].setFullName("Administrative Group");
            }
            if (!_GlobalResults.isEmpty()) {
                for (int i = 0; i < _GlobalResults.size(); i++) {
                    if(_GlobalResults.elementAt(i) != null){
                        while (((NamingEnumeration)(_GlobalResults.elementAt(i)))
                                .hasMore()) {
                            SearchResult entry = (SearchResult)((NamingEnumeration)(_GlobalResults.elementAt(i)))
                                    .next();                                    
                            Attributes atts = entry.getAttributes();                                    
                            // Element i of the shared name vector is passed as dn. Because
                            // nameAttr is sn, the constructor takes cn as the logon and sn as the
                            // name, and the DN itself does not reach the output.
                            tdsUser aux = new tdsUser((String)_GlobalGroupMemberNames.elementAt(i),atts,"cn","sn");
                            if(aux.isValid()){
                                users.add(aux);
                                groups[3].addUser(aux);                                   
                            }                                                                      
                        }
                        groups[3].setFullName("Global Administrative Group");                        
                    }
                }                                        
            }
            if (!_CifAdminResults.isEmpty()) {             
                for (int i = 0; i < _CifAdminResults.size(); i++) {
                    if(_CifAdminResults.elementAt(i) != null){
                        while (((NamingEnumeration)(_CifAdminResults.elementAt(i)))
                                .hasMore()) {
                            SearchResult entry = (SearchResult) (((NamingEnumeration)(_CifAdminResults.elementAt(i)))
                                    .next());
                            Attributes atts = entry.getAttributes();
                            // The same cn/sn extraction as for the global group. Only cn and sn
                            // decide the logon and the name written to the file.
                            tdsUser aux = new tdsUser((String)_GlobalGroupMemberNames.elementAt(i),atts,"cn","sn");
                            if(aux.isValid()){
                                users.add(aux);
                                groups[4].addUser(aux);                                   
                            }
                        }
                        groups[4].setFullName("CIF Administrators");
                    }
                }
            }
            if (!_CifUserResults.isEmpty()) {
                for (int i = 0; i < _CifUserResults.size(); i++) {
                    if(_CifUserResults.elementAt(i) != null){
                        while (((NamingEnumeration)(_CifUserResults.elementAt(i)))
                                .hasMore()) {
                            SearchResult entry = (SearchResult)((NamingEnumeration)(_CifUserResults.elementAt(i)))
                                    .next();                                    
                            Attributes atts = entry.getAttributes();                                    
                            // CIF users are built exactly like CIF administrators but go into slot
                            // 5.
                            tdsUser aux = new tdsUser((String)_GlobalGroupMemberNames.elementAt(i),atts,"cn","sn");
                            if(aux.isValid()){
                                users.add(aux);
                                groups[5].addUser(aux);                                   
                            }                                                                      
                        }
                        groups[5].setFullName("CIF Users");                        
                    }
                }                                        
            }
            // Write the results in the buffer file
            try {

                // Opening with "rw" creates the file if it is missing. The writes themselves go
                // through writeUtfString, which appends to the same path.
                RandomAccessFile cfgGroupFile = new RandomAccessFile(_Filename,
                        "rw");
                //Write the Persons section
                if(!users.isEmpty()) {
                    writeUtfString(_Filename, "[Persons]\n");
                    //Print users
                    for (int i = 0; i < users.size(); i++) {
                        // Each person line repeats getName in two quoted fields followed by "0".
                        // For example, a root admin gives "cn=root" "cn=root" "0", then a block
                        // that matches logonname "cn=root".
                        String output = "\""
                            + ((tdsUser)(users.elementAt(i))).getName()+ "\" "
                            + "\"" + ((tdsUser)(users.elementAt(i))).getName()+ "\" \"0\"\n";
                        writeUtfString(_Filename, output);
                        writeUtfString(_Filename, "{\n");
                        output = "  match logonname " + "\""
                            + ((tdsUser)(users.elementAt(i))).getLogon() + "\"\n";
                        writeUtfString(_Filename, output);
                        writeUtfString(_Filename, "}\n");
                    }
                    // Every grouped user is also in users. An empty users list therefore means
                    // that every group below is skipped too.
                    writeUtfString(_Filename, "[SourceGroup]\n");
                }
                //Print Groups
                for(int j = 0; j < groups.length; j++) {
                    // Groups without valid users are left out here and also from the End Users
                    // list below.
                    if (groups[j].getUsersSize() != 0) {
                        String output="\"" + groups[j].getFullName()+"\"";
                        writeUtfString(_Filename, output);
                        writeUtfString(_Filename, "\n");
                        for (int i = 0; i < groups[j].getUsersSize(); i++) {
                            writeUtfString(_Filename, "{\n");
                            output="  match logonname " + "\""
                                   + groups[j].getUser(i).getLogon() + "\"\n";
                            writeUtfString(_Filename, output);
                            writeUtfString(_Filename, "}\n");
                        }
                    }
                }
                //Write the end Users section
                writeUtfString(_Filename, "\"End Users\"\n");
                writeUtfString(_Filename, "{\n");
                // Lists the same nonempty groups, in slot order, as out src_group references to
                // the group names written above.
                for (int i = 0; i < groups.length; i++) {
                    if (groups[i].getUsersSize() != 0) {
                        String output = "  out src_group " + "\""
                                + groups[i].getFullName() + "\"\n";
                        writeUtfString(_Filename, output);
                    }
                }
                writeUtfString(_Filename, "}\n");
                //Close the file
                cfgGroupFile.close();
            } catch (IOException e2) {
                System.out.println(e2.getMessage());
                // An I/O failure while opening or closing returns 1, and main turns this into exit
                // code 1.
                return 1;
            }
        } catch (NamingException e) {
            System.err.println(e);
            return 1;
        }
        return 0;
    }

    /**
     * Opens the file in append mode on every call and encodes the text as UTF-8, so successive
     * calls build the file in order. An I/O error ends the whole process with status 1 instead of
     * returning to BuildCFGFile.
     */
    public static void writeUtfString(String file, String strToWrite) {
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file, true), "UTF-8"));
            out.write(strToWrite);
            out.close();
        } catch (IOException e) {
            System.out.println(e.getMessage());
            Runtime.getRuntime().exit(1);
        }
    }
}
