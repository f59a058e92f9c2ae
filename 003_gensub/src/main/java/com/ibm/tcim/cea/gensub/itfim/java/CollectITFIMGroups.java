/*
 * Reads LDAP users and groups and passes them to ITFIMGroupingBuilder, which appends them to a
 * grouping file. main gets -Key?value arguments from parseArgs and may replace the password from
 * standard input. It then runs two LDAPSearcher sessions in turn: one based at the user location
 * for inetOrgPerson and organizationalPerson entries, and one based at the group location for
 * groupOfUniqueNames and groupOfNames entries. The four result enumerations and both locations go
 * to BuildCFGFile. Any failure prints a stack trace and exits with status 1.
 */
package com.ibm.tcim.cea.gensub.itfim.java;

import com.ibm.tcim.cea.gensub.itim.java.LDAPSearcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingEnumeration;

public class CollectITFIMGroups 
{
    public static void main(String[] args)
    {
        String LDAPHost=null;
        String LDAPPort=null;
        String Userslocation=null;
        String Grouplocation=null;
        String UserName=null;
        String Password=null;
        String Filename=null;
        try
        {
            // parseArgs throws when a required key is missing, so these casts only see present
            // keys. A key given twice holds a Vector instead of a String, and its String cast
            // throws ClassCastException, which ends in exit status 1.
            Hashtable ht=parseArgs(args);
            Filename=(String)ht.get("Filename");
            LDAPHost=(String)ht.get("LDAPHost");
            LDAPPort=(String)ht.get("LDAPPort");
            Userslocation=(String)ht.get("UserLocation");
            Grouplocation=(String)ht.get("GroupLocation");
            UserName=(String)ht.get("UserName");
            Password=(String)ht.get("Password");
            // StdinPassword is a flag with an empty value. parseArgs still requires -Password, and
            // the first line of standard input replaces that value. At end of input readLine
            // returns null, and that null is passed on as the password.
            if(ht.containsKey("StdinPassword"))
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                Password = in.readLine();
            }
            //Connect to the LDAP and get all users inetorgperson from the Userslocation
            int disconnectionstatus=1;
            LDAPSearcher searcher=new LDAPSearcher();
            // LDAPSearcher signals failure as 1 from Connect, getSearchStatus and Disconnect. Each
            // failed search disconnects before throwing, and a failed disconnect is only printed
            // by testStatus.
            if(searcher.Connect(LDAPHost, LDAPPort, Userslocation, UserName, Password)==1)
            	throw new Exception("Couldn't connect to the " + LDAPHost );
            // Both user searches share one session and fetch only uid, cn and sn. An entry of both
            // classes is returned twice, and BuildCFGFile keeps one copy by name.
            NamingEnumeration inetorgperson_elements=searcher.Search("(objectClass=inetOrgPerson)",new String[]{"uid","cn","sn"});
            if(searcher.getSearchStatus()==1)
            {
                disconnectionstatus=searcher.Disconnect();
                testStatus(disconnectionstatus,LDAPHost);
                throw new Exception("Couldn't obtain user information from the " + LDAPHost );
            }                
            NamingEnumeration organizationalperson_elements=searcher.Search("(objectClass=organizationalPerson)",new String[]{"uid","cn","sn"});
            if(searcher.getSearchStatus()==1)
            {
                disconnectionstatus=searcher.Disconnect();
                testStatus(disconnectionstatus,LDAPHost);
                throw new Exception("Couldn't obtain user information from the " + LDAPHost );
            }
            // The user session must be closed before the same searcher reconnects with the group
            // location as its base.
            disconnectionstatus=searcher.Disconnect();
            testStatus(disconnectionstatus,LDAPHost);
            //Connect to the LDAP and get all groups and groups persons from the Grouplocation
            if(searcher.Connect(LDAPHost, LDAPPort, Grouplocation, UserName, Password)==1)
            	throw new Exception("Couldn't connect to the " + LDAPHost );
            NamingEnumeration groups_elements_GOUN=searcher.Search("(objectClass=groupOfUniqueNames)",new String[]{"cn","uniquemember"});           
            if(searcher.getSearchStatus()==1)
            {
                disconnectionstatus=searcher.Disconnect();
                testStatus(disconnectionstatus,LDAPHost);
                throw new Exception("Couldn't obtain person information from the " + LDAPHost );
            }

            NamingEnumeration groups_elements_GON=searcher.Search("(objectClass=groupOfNames)",new String[]{"cn","member"});
            if(searcher.getSearchStatus()==1)
            {
                disconnectionstatus=searcher.Disconnect();
                testStatus(disconnectionstatus,LDAPHost);
                throw new Exception("Couldn't obtain person information from the " + LDAPHost );
            }
            disconnectionstatus=searcher.Disconnect();
            testStatus(disconnectionstatus,LDAPHost);
            ITFIMGroupingBuilder itfim=new ITFIMGroupingBuilder();
            // Both locations are passed because the searches return names relative to their base,
            // while member values hold full DNs. BuildCFGFile returns 1 on a read or write
            // failure.
            if(itfim.BuildCFGFile(Filename,inetorgperson_elements,organizationalperson_elements,groups_elements_GOUN,groups_elements_GON,Userslocation,Grouplocation)==1)
                throw new Exception("Couldn't create grouping file " + Filename );
        }
        catch (Exception ex) 
        {
            ex.printStackTrace();
            Runtime.getRuntime().exit(1);
        }
    }
        
    private static void testStatus(int status,String server)
    {
        if(status==1)
            System.out.println("Couldn't disconnect from the " + server );
    
    }
        
     /**
      * Drops the first character of each argument unchecked and splits the rest at the first '?'.
      * So -LDAPPort?389 gives LDAPPort -> "389", and -StdinPassword gives StdinPassword -> "". An
      * empty argument makes substring throw, which is handled like any syntax error.
      */
     public static Hashtable parseArgs(String [] args) throws Exception
     {
          int currentarg;
          Hashtable valuestore=new Hashtable();
          String tempholder;
          String key;
          String value;

         
          try 
          {
              for(currentarg=0;currentarg<args.length;currentarg++)
              {
                    tempholder = (args[currentarg]).substring(1);
                    key=tempholder;
                    value="";

                    int position=tempholder.indexOf("?",0);
               
                    if(position!=-1)
                    {
                         key=tempholder.substring(0,position);
                         value=tempholder.substring(position+1);
                    }
                    // Hashtable holds no null values, so a non-null get means the key is a repeat.
                    // The first repeat wraps both values in a Vector, and later repeats append to
                    // it.
                    if(valuestore.get(key)!=null)
                    {
                         Object temp=valuestore.get(key);
                         if(temp instanceof String)
                         {
                              Vector v=new Vector(1);
                              v.add(temp);
                              v.add(value);
                              valuestore.put(key,v);
                         }
                         else if (temp instanceof Vector)
                         {
                              ((Vector)temp).add(value);
                              valuestore.put(key,temp);
                         }
                    }
                    else
                    {
                         valuestore.put(key,value);
                    }
               }//for loop ended
              // Every key except StdinPassword is required.
              if(valuestore.containsKey("LDAPHost")==false || valuestore.containsKey("LDAPPort")==false || valuestore.containsKey("UserLocation")==false || valuestore.containsKey("GroupLocation")==false || valuestore.containsKey("UserName")==false || valuestore.containsKey("Password")==false || valuestore.containsKey("Filename")==false)
                  throw new Exception("Couldn't parse input parameters");
               
     }
     catch (Exception e) 
     {
          // Any failure in the loop or the check prints the usage text and is replaced by an
          // exception with a fixed message.
          e.printStackTrace();
          printUsage("Invalid command syntax");
          throw new Exception("Couldn't parse input parameters");
     }
         return valuestore;
     }
     
     public static boolean printUsage(String argument_name)
     {
          StringBuffer usage_string = new StringBuffer();
          
          usage_string.append("\nCollectITFIMGrouping: " + argument_name + "\n");
          usage_string.append("usage: CollectITFIMGrouping -[argument]?\"[value]\"\n");
          usage_string.append("\n");           
          usage_string.append("-LDAPHost\tSpecifies DNS name or IP address of system on which the target LDAP directory server is running\n");
          usage_string.append("-LDAPPort\tSpecifies port number on which the LDAP directory server is running\n");
          usage_string.append("-UserLocation\tSpecifies search starting point (top node) of directory tree in the LDAP directory server\n");
          usage_string.append("-GroupLocation\tSpecifies search starting point (top node) of directory tree in the LDAP directory server\n");
          usage_string.append("-UserName\tSpecify user name to access the LDAP directory server\n");
          usage_string.append("-Password\tSpecify user's password to access the LDAP directory server\n");
          usage_string.append("-StdinPassword\tSpecify to read password from stdin\n");
          usage_string.append("-Filename\tSpecify output grouping filename\n");
          usage_string.append("\n");

          System.out.println(usage_string);
          return false;
     }

}
