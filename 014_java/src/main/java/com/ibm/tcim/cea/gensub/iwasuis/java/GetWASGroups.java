package com.ibm.tcim.cea.gensub.iwasuis.java;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.security.UserRegistry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

/**
 * Collects information about WAS users and groups and their assignments to roles.
 * <p>
 * The first requirement is achieved  by serially invoking administrative commands <CODE>searchUsers</CODE>,
 * <CODE>getUser</CODE>, <CODE>searchGroups</CODE>, <CODE>getGroup</CODE> and <CODE>getMembersOfGroup</CODE>.
 * </p>
 * To collect users and groups information GetWASGroups uses admin client APIs and JNDI API.
 * GetWASGroups runs admin client and invokes wim commands or perform JNDI operations.
 * If current User Registry is not WIM, it is looked up via JNDI and used to retrieve users and groups information.
 * The result of running GetWASGroups is a CFG file with persons, source groups and roles.
 * GetWASGroups commandline arguments:
 * <p>
 * <CODE>-host</CODE>            DMGR node host name 
 * <br><CODE>-port</CODE>             DMGR node port name
 * <br><CODE>-username</CODE>         name of WAS administrative user
 * <br><CODE>-password</CODE>         password of specified WAS administrative user
 * <br><CODE>-chunk</CODE>            filename for building Services CFG Loading file
 * <br><CODE>-stdinpassword</CODE>    yes - will collect password from standard input(stdin)
 * no - will get password from input arguments
 * </p>
 */
public class GetWASGroups {
	
	private String nodeHost = null;
	
	private String nodePort = null;
	
	private String userName = null;
	
	private String password = null;
	
	private UserRegistry registry = null;
	
	AdminClient adminClient = null;
	
	private static Logger logger = Logger.getLogger("MyLog");

    public static void main(String[] args) {
        try {
            // Arguments are joined with no separator, so each option's value is whatever text lies
            // between its flag and the next flag. Example: "-host", "h1", "-port", "8879" becomes
            // "-hosth1-port8879", and parseArgs gives "h1" for -host.
            String initialParams = "";
            for(int index = 0; index < args.length; index++) {
                initialParams += args[index];
            }
            
            String nodeHost = parseArgs(initialParams, "-host", "-port");
            String nodePort = parseArgs(initialParams, "-port", "-username");
            String userName = parseArgs(initialParams, "-username", "-password");
            String password = parseArgs(initialParams, "-password", "-chunk");
            String chunkFile = parseArgs(initialParams, "-chunk", "-stdinpassword");
            // The -propsfile flag is only used as an end marker here, so it may be left out. Every
            // flag from -host to -stdinpassword must appear, in this order.
            String interactive = parseArgs(initialParams + "-propsfile", "-stdinpassword", "-propsfile");
            // When stdin mode is on, the password read from standard input replaces the one given
            // with -password.
            if (interactive.toLowerCase().equals("yes")) {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                password = in.readLine();
            }
            
            logger = Logger.getLogger("MyLog");
            logger.setLevel(Level.ALL);
            logger.log(Level.INFO, "Collect WAS User Information Source");
            
            GetWASGroups WASSource = new GetWASGroups(nodeHost, nodePort, userName, password);
            WASSource.adminClient = WASSource.createAdminClient();
            
            // isAlive() returns the Session that roles() and getURL() use. Roles are gathered
            // first because both output paths need them.
            List listOfRoles = WASSource.roles(WASSource.adminClient.isAlive());
            List listOfUsers = new ArrayList();
            List listOfGroups = new ArrayList();
            List listOfItems = new ArrayList();
            listOfUsers = WASSource.getUsers();
            // An empty user list means the WIM commands gave nothing or are unavailable (getUsers
            // swallows those cases). Users are then read from the UserRegistry found through JNDI.
            if (!listOfUsers.isEmpty()) {
                listOfGroups = WASSource.getGroups();
                
                logger.log(Level.INFO, "Build CFGFile");
                if (WASSource.buildCFGFile(chunkFile, listOfUsers, listOfGroups, listOfRoles) == 1)
                    throw new Exception("Couldn't create grouping file " + chunkFile);
            } else {
                Properties jndiProp = new Properties();
                jndiProp.put("java.naming.provider.url", WASSource.getURL(WASSource.adminClient.isAlive()));
                
                InitialContext context = new InitialContext(jndiProp);
                // If the name is not bound, NameNotFoundException is caught below and the process
                // exits with 1.
                WASSource.registry = (UserRegistry) context.lookup("UserRegistry");

                String realm = WASSource.registry.getRealm();
                logger.log(Level.INFO, "Collect User Information Source from " + realm);

                // The "*" pattern with a limit of 0 is passed to getUsers to ask for every user.
                List users = WASSource.registry.getUsers("*", 0).getList();
                if (!users.isEmpty()) {
                    for (Iterator it = users.iterator(); it.hasNext();) {
                        String item = (String) it.next(); 
                        // The list alternates a user name String with that user's group List. The
                        // realm overload of buildCFGFile relies on this String-then-List order.
                        listOfItems.add(item);
                        listOfItems.add(WASSource.registry.getGroupsForUser(item));
                    }
                }
                logger.log(Level.INFO, "Build CFGFile");
                if (WASSource.buildCFGFile(chunkFile, listOfItems, listOfRoles, realm) == 1)
                    throw new Exception("Couldn't create grouping file " + chunkFile);
            }
            // Exit is explicit, and every path ends the JVM with status 0 or 1.
            Runtime.getRuntime().exit(0);
        } catch (NameNotFoundException nnfe) {
            logger.log(Level.SEVERE, nnfe.getMessage());
            logger.log(Level.SEVERE, "User Registry is not specified.");
            logger.log(Level.SEVERE, "Collect will not be performed.");
            Runtime.getRuntime().exit(1);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            Runtime.getRuntime().exit(1);
        }
	}
	
	/**
	 * Constructor.
	 * <p>
	 * @param information about specified DMGR node
	 * </p>
	 */
	GetWASGroups(String host, String port, String user, String pass) {
		nodeHost = host;
		nodePort = port;
		userName = user; 
		password = pass;
	}
	
	/** 
	 * Builds the CORBAloc URL of the BOOTSTRAP_ADDRESS endpoint of the connected server,
	 * used to look up the User Registry with JNDI API.
	 * @param content of Admin session
	 * @return  valid URL to User Registries
	 * @throws Exception
	 */  
	private String getURL(Session session) throws Exception {
        String url = "";
        ConfigService cs = new ConfigServiceProxy(adminClient);
        ObjectName[] endPoints = cs.resolve(session, "NamedEndPoint");
        
        // Endpoints are matched by comparing the server MBean identifier with the part of each
        // endpoint's config-data id before '|'.
        String nodeName = adminClient.getServerMBean().getKeyProperty("mbeanIdentifier");
        
        // Cycle through all of the NamedEndPoint objects looking for the host:port
        // of the BOOTSTRAP_ADDRESS endpoint.
        for (int i = 0; i < endPoints.length; i++) {
            String mbeanId = endPoints[i].getKeyProperty("_Websphere_Config_Data_Id");
            // This throws if an id has no '|', and the comparison below throws if nodeName is
            // shorter than the prefix.
            String mbeanPrefix = mbeanId.substring(0, mbeanId.indexOf('|'));
            if (nodeName.substring(0, mbeanPrefix.length()).equals(mbeanPrefix)) {
                if ( ((String)cs.getAttribute(session, endPoints[i], "endPointName", true))
                        .equals("BOOTSTRAP_ADDRESS") ) {
                    ObjectName[] endPoint = cs.resolve(session, endPoints[i], "EndPoint");
                    Object port = cs.getAttribute(session, endPoint[0], "port", true);
                    // If no BOOTSTRAP_ADDRESS endpoint matches, the URL stays "" and the JNDI
                    // lookup gets an empty provider URL.
                    url = "corbaloc:iiop:1.0@" + nodeHost + ":" +
                      port + "/NameService";
                    break;
                }
            }
        }
        
        return url;
	}
	
	/**
	 * Runs commands <CODE>searchUsers</CODE> and <CODE>getUser</CODE> to get WAS users information.
	 * The equal to <CODE>sn=*</CODE> condition is specified in <CODE>searchUsers</CODE> command
	 * in order to get all existing in User Registry users.
	 * @return  List of users
	 * @throws Exception
	 */
	private List getUsers() throws Exception {
	    List users = new ArrayList();
	    
	    logger.log(Level.INFO, "Get users");
	    try {
	        // Every user has an sn, so the "sn=*" filter matches all users. The first element of
	        // the result is the list of unique names.
	        List searchResult = (List) command("searchUsers", "sn", "*");
            List item = new ArrayList();
            if (!searchResult.isEmpty()) {
                List instance = (List) searchResult.get(0);
                Iterator iterator = instance.iterator(); 
                while (iterator.hasNext()) {
                    String str = (String) iterator.next();
                    item = (List) command("getUser", "uniqueName", str);
                    users.add(item.get(0));
                }
            }
        } catch (ClassCastException cce) {
            logger.log(Level.INFO, "Current User Registry is not a WIMUserRegistry");
        } catch (CommandNotFoundException cnfe) {
            logger.log(Level.INFO, "User Information is collected from WAS 6.0");
        }
	    
        return users;
	}
	
	/**
	 * Runs commands <CODE>searchGroups</CODE> to get all the groups and <CODE>getMembersOfGroup</CODE>
	 * to get all the users and subgroups of this group. 
	 * The equal to <CODE>cn=*</CODE> condition is specified in <CODE>searchGroups</CODE> command
	 * in order to get all existing in User Registry groups.
	 * @return List of groups
	 * @throws Exception
	 */
	private List getGroups() throws Exception {
	    List groups = new ArrayList();
	    logger.log(Level.INFO, "Get groups");
	    List searchResult = (List) command("searchGroups", "cn", "*");
	    if (!searchResult.isEmpty()) {
	        List instance = (List) searchResult.get(0);
	        Iterator iterator = instance.iterator(); 
	        while (iterator.hasNext()) {
	            Object myGroupName = iterator.next();
	            // searchResult is reused for member lookups. The outer iterator still walks the
	            // first result's list, which was fetched earlier.
	            searchResult = (List) command("getMembersOfGroup", "uniqueName", (String)myGroupName);
	            if (!searchResult.isEmpty()) {
	                List members = (List) searchResult.get(0);
	                Iterator memberIterator = members.iterator();
	                while (memberIterator.hasNext()) {
	                    // The raw group name String goes in before every member Map. buildCFGFile
	                    // treats each String as the start of a new group for the Maps that follow.
	                    groups.add(myGroupName);
	                    String elementGroup = (String)memberIterator.next();
	                    StringTokenizer parser = new StringTokenizer(elementGroup, ",", true);
	                    // The first token, up to the first comma, is the member type. Only
	                    // "PersonAccount" is fetched with getUser, and every other type is fetched
	                    // with getGroup.
	                    String itemType = parser.nextToken();
	                    List item = new ArrayList();
	                    if (itemType.equals("PersonAccount")) {
	                        item = (List) command("getUser", "uniqueName", parseArgs(elementGroup,", ",", "));
	                    } else {
	                        item = (List) command("getGroup", "uniqueName", parseArgs(elementGroup, ", ", ", "));
	                    }
	                    groups.add(item.get(0));
	                }
	            }
	        }
	    }
	    return groups;
	}
	
	/**
	 * Runs certain admin command in order to get all information that is pertained to WAS roles. 
	 * This information includes role names, users and groups assigned to each of them. 
	 * @param session
	 * @return list of strings of format: <I>role name</I>, followed by users and groups assigned 
	 * to this role.
	 * @throws Exception
	 */   
	private List roles(Session session) throws Exception {
	    logger.log(Level.INFO, "Get roles");
        List commonInfo = new ArrayList();
        ConfigService cs = new ConfigServiceProxy(adminClient);
        
        ObjectName[] roleAssignments = cs.resolve(session, "RoleAssignmentExt");
        for (int i = 0; i < roleAssignments.length; i++) 
        {
	        ObjectName roleLink = (ObjectName)cs.getAttribute(session, roleAssignments[i], "role", true);
	        Object roleValue = cs.getAttribute(session, roleLink, "roleName", true); 
	        ObjectName[] users = cs.resolve(session, roleAssignments[i], "UserExt");
	        ObjectName[] groups = cs.resolve(session, roleAssignments[i], "GroupExt");
	        // A "role=" entry is written only when users or groups are assigned.
	        if (users.length > 0 || groups.length > 0) {
	            commonInfo.add(new StringBuffer().append("role=").append((String)roleValue).toString());
	        }
	        for (int j = 0; j < users.length; j++) {
	            Object userValue = cs.getAttribute(session, users[j], "name", true);
	            commonInfo.add(new StringBuffer().append("user=").append((String)userValue).toString());
	        }
	        for (int j = 0; j < groups.length; j++) {
                Object groupValue = cs.getAttribute(session, groups[j], "name", true);
	            commonInfo.add(new StringBuffer("group=").append((String)groupValue).toString());
	        }
        }
        
	    return commonInfo;
	}
	
	/**
	 * Creates a new AdminClient instance with connecting settings.
	 * @return an AdminClient instance
	 * @throws Exception
	 */
	private AdminClient createAdminClient() throws Exception {
    	java.util.Properties props = new java.util.Properties();
    	// The client connects over SOAP with security on, so the user name and password are
    	// required.
    	props.setProperty("type", "SOAP"); 
    	props.setProperty("host", nodeHost);
    	props.setProperty("port", nodePort);
    	props.setProperty("securityEnabled", "true");
    	props.setProperty("username", userName);
    	props.setProperty("password", password);
    	logger.log(Level.INFO, "Connect to host " + nodeHost + " at port " + nodePort + " with SOAP connector security enabled.");
    	return AdminClientFactory.createAdminClient(props);
    }
	
	/**
	 * Invokes the given admin command with a single parameter in the current session.
	 * <p>To use returned information the following should be done:
     * <ul>
     * <li> convert collection returned by the command into List object
     * <li> extract 0 element from List
     * <li> take returned object and use for it java.util.Iterator.
     * </ul> 
	 * 
	 * @param command name
	 * @param name of argument of current command
	 * @param value of argument
	 * @return collection of desired values
	 * @throws Exception
	 */
	private Collection command(String commName, String paramName, String paramValue) throws Exception {
        // A session is taken from isAlive() on every call. Each command gets its own config
        // session.
        Session session = adminClient.isAlive();

        AdminCommand command = CommandMgr.getClientCommandMgr(adminClient).createCommand(commName);
        command.setConfigSession(session);
        command.setLocale(Locale.getDefault());
        command.setParameter(paramName, paramValue);
        command.execute();
        return command.getResult();
	}
	
	/**
	 * Returns a {@link java.util.Map} - if user instance found in the collection
	 * @param users list of user instances
	 * @param str value identifying the user
	 * @return user instance, if found in collection, otherwise null
	 */
	private Map returnUser(List users, String str) {
		Map result = null;
		if (!users.isEmpty()) {
			for (Iterator it = users.iterator(); it.hasNext();) {
				Map user = (Map)it.next();
				// If several Maps match, the last one wins. Null is returned when nothing matches,
				// and writeRolesInfo then leaves that user out.
				if (user.containsValue(str)) {
					result =  user;
				}
			}
		}
		return result;
	}
	
    /**
     * Builds the realm-qualified user name. If user name begins with the realm name, the realm prefix
     * and the following separator are stripped. Otherwise the user name is prefixed with the realm and "/".
     * @param user
     * @param realm
     * @return CFG formatted user representation
     * @throws Exception
     */
	private String returnUser(String user, String realm) throws Exception {
		String str = new String();
		// The +1 skips one separator after the realm. Example: user "realm/bob" with realm "realm"
		// gives "bob", and user "bob" gives "realm/bob". A name equal in length to the realm is
		// always prefixed.
		if (user.length() > realm.length()) {
			if (user.substring(0, realm.length()).equals(realm)) {
				str = user.substring(realm.length() + 1);
			} else {
				str = new String(realm + "/" + user);
			}
		} else {
			str = new String(realm + "/" + user);
		}
		return str;
	}
	
	/**
	 * Writes CFG entries for a user or a group.
	 * <p>For a user (item has <i>uid</i>):
	 * <p><i>match logonname</i> "<i>uniqueName</i>" <br>
	 * <i>match logonname</i> "<i>uid</i>" <br>
	 * <i>match logonname</i> "<i>realm/uid</i>"
	 * <p>Information about groups:
	 * <p><i>in src_group</i> "<I>cn</I> group"
	 * 
	 * @param item user or group instance
	 * @param cfgFile CFG file name
	 * @exception IO exceptions in output operations
	 */
	private void writeItemInfo(Map item, String cfgFile) throws Exception {
		if (item.containsKey("uid")) {
			String uniqueUserName = (String)item.get("uniqueName");
			// The start and end delimiters are equal, so this keeps everything after ",o=".
			// Example: "uid=a,o=defaultWIMFileBasedRealm" gives "defaultWIMFileBasedRealm".
			String realmName = parseArgs(uniqueUserName, ",o=", ",o="); 
			writeUtfString(cfgFile, "{\n");
			writeUtfString(cfgFile, "  match logonname \"" + uniqueUserName + "\"\n");
			writeUtfString(cfgFile, "}\n");
			writeUtfString(cfgFile, "{\n");
			writeUtfString(cfgFile, "  match logonname \"" + (String)item.get("uid") + "\"\n");
			writeUtfString(cfgFile, "}\n");
			writeUtfString(cfgFile, "{\n");
			writeUtfString(cfgFile, "  match logonname \"" + realmName + "/" + (String)item.get("uid") + "\"\n");
			writeUtfString(cfgFile, "}\n");
		} else {
			writeUtfString(cfgFile, "{\n");
			writeUtfString(cfgFile, "  in src_group \"" + (String)item.get("cn") + " group\"\n");
			writeUtfString(cfgFile, "}\n");
		}
		
	}
	
	/**
	 * Writes user information into CFG file. 
	 * @param user user name
	 * @param realm realm name
	 * @param cfgFile CFG file name
	 * @exception IO
	 */
	private void writeUserInfo(String user,
	        String realm, String cfgFile) throws Exception {
		writeUtfString(cfgFile, "{\n");
		writeUtfString(cfgFile, "  match logonname \"" + user + "\"\n");
		writeUtfString(cfgFile, "}\n");
		writeUtfString(cfgFile, "{\n");
		writeUtfString(cfgFile, "  match logonname \"" + 
		        returnUser(user, realm) + "\"\n");
		writeUtfString(cfgFile, "}\n");
	}
	
	/**
	 * Extracts information about roles from collection and generates strings due to returned format.
	 * @param roles list of role entries
	 * @param users a list of users
	 * @param realm realm name, or "default" for WIM users
	 * @param cfgFile file to write to
	 * @exception IO
	 */
    private void writeRolesInfo(List roles, List users, String realm, String cfgFile)
            throws Exception {
		if (!roles.isEmpty()) {
			Iterator it = roles.iterator();
			while (it.hasNext()) {
				String item = (String)it.next();
				// Every role entry must contain '='. Otherwise indexOf returns -1 and substring
				// throws.
				String itemType = item.substring(0, item.indexOf("="));
				String itemName = new String();
				if (itemType.equals("role")) {
				    itemName = parseArgs(item, "=", "=");
				    writeUtfString(cfgFile, '\"' + itemName + " role\"" + "\n");
				}
				if (itemType.equals("group")) {
					itemName = parseArgs(item, "=", "=");
					writeUtfString(cfgFile, "{\n");
					writeUtfString(cfgFile, "  in src_group \"" + getNameWithoutRealm(itemName) + " group\"\n");
					writeUtfString(cfgFile, "}\n");
				}
				if (itemType.equals("user")) {
					if (realm.equals("default")) {
					    Map user = returnUser(users, parseArgs(item, "=", "="));
					    if (user != null) writeItemInfo(user, cfgFile);
					} else {
					    writeUserInfo(parseArgs(item, "=", "="), realm, cfgFile);
					}
				}
			}
		}
    }
	
    private String getNameWithoutRealm(String uniqueName) {
        // The name is cut at the first '@' only when '@' is not the first character. Example:
        // "g@realm" gives "g".
        if (uniqueName.indexOf("@") > 0) {
				return uniqueName.split("@")[0];
        } else {
            return uniqueName;
        }
    }
    /**
     * Creates CFG entries for users from specified list of users. 
     * @param cfgFile
     * @param elementsList
     * @param realm
     * @return 0 if operations were successful and 1 otherwise.
     */
    public int buildCFGFile (String cfgFile, List elementsList, List rolesList, String realm) {
         try {
        	String groupName = "";
        	// Persons are written in a first pass over the String entries. The second pass pairs
        	// each group List with the user String just before it.
        	if (!elementsList.isEmpty()) {
                Iterator iterator = elementsList.iterator();
                writeUtfString(cfgFile, "[Persons]\n");
         	while (iterator.hasNext()) {
                    Object element = iterator.next();
                    if (element.getClass().getName().equals("java.lang.String")) {
                        String item = '\"' + (String)element + "\" ";
                        writeUtfString(cfgFile, item + item + "\"0\"" + "\n");
                        writeUserInfo((String)element, realm, cfgFile);
                    }
                }
                iterator = elementsList.iterator();
                writeUtfString(cfgFile, "[SourceGroup]\n");
                while (iterator.hasNext()) {
                    Object element = iterator.next();
             		if (element.getClass().getName().equals("java.lang.String")) {
             			groupName = (String)element;
             		} else {
             			Iterator it = ((List)element).iterator(); 
             			while (it.hasNext()) {
                         	String group = "\"" + it.next() + " group\"";
                             writeUtfString(cfgFile, group + "\n");
                             // The user's logon block is written again after each of that user's
                             // groups.
                             writeUserInfo(groupName, realm, cfgFile);
             			}
             		}
                }
            }

        	// This also runs for an empty element list, so the role lines are still appended.
        	writeRolesInfo(rolesList, elementsList, realm, cfgFile);
         } catch (Exception e) {
             System.out.println(e.getMessage());
             return 1;
         }
         
         return 0;
    }
    
	/**
	 * Creates CFG entries for users from specified list of users. 
	 * For this purpose elements of groups list are sequentially browsed.
	 * If element is String object it can be only name of group. Otherwise 
	 * element of groups list is a user. This fact is used to specify appropriate
	 * group for this element. The group should be only one.
	 * @param cfgFile
	 * @param usersList
	 * @param groupsList
	 * @param rolesList
	 * @return 0 if operations were successful and 1 otherwise.
	 */
    public int buildCFGFile (
    		String cfgFile, List usersList, List groupsList, List rolesList) {
        try {
        	String groupName = "";
        	boolean flag = false;
        	if (!usersList.isEmpty()) {
                writeUtfString(cfgFile, "[Persons]\n");
         		Iterator iterator = usersList.iterator();
         		while (iterator.hasNext()) {
         		    Map user = (Map)iterator.next();
                    // The person key is built as "cn=<cn>, sn=<sn>". The quoted string is written
                    // twice, followed by "0".
                    String item = '\"' + "cn=" + user.get("cn") + ", " +
                    "sn=" + user.get("sn") + "\" ";
                    writeUtfString(cfgFile, item + item + "\"0\"" + "\n");
                    writeItemInfo(user, cfgFile);
         		}
         		// The [SourceGroup] header is written only when there are users, even though the
         		// group entries below do not depend on that.
         		writeUtfString(cfgFile, "[SourceGroup]\n");
        	} 
        	if (!groupsList.isEmpty()) {
                for (Iterator iterator = groupsList.iterator(); iterator.hasNext();) {
                    Object element = iterator.next();
                    if (element.getClass().getName().equals("java.lang.String")) {
                        groupName = parseArgs((String)element, "cn=", ",");
                        flag = true;
                    } else {
                    	// flag allows one member per group name. Only the first Map whose cn
                    	// differs from the group name is written, and later members are skipped
                    	// until the next group String.
                    	if ((groupName.compareTo(((String)((Map)element).get("cn"))) != 0) && flag) {
                        	String str = '\"' + groupName + " group\"";
                            writeUtfString(cfgFile, str + "\n");
                            writeItemInfo((Map)element, cfgFile);
                    		flag = false;
                    	}
                    }
                }
        	}
        	
        	writeRolesInfo(rolesList, usersList, "default", cfgFile);
         } catch (Exception e) {
             System.out.println(e.getMessage());
             return 1;
         }
         
         return 0;
    }
     
     /**
      * Parses string with arguments using delimiters.
      * @param str
      * @param startDelim
      * @param endDelim
      * @return parsed string
      */
     public static String parseArgs(String str, String startDelim, String endDelim) {
    	String parsedStr = "";
    	if (startDelim.equals(endDelim)) {
         	// With equal delimiters the result is everything after the first occurrence. Otherwise
         	// it is the text between the first start and the first end, and it throws if either
         	// delimiter is missing or the end comes before the start.
         	parsedStr = str.substring(str.indexOf(startDelim) + startDelim.length());
        } else {
         	parsedStr = str.substring(str.indexOf(startDelim) + 
                 	startDelim.length(), str.indexOf(endDelim));
        }
    	return parsedStr;
     }
     
    /**
     * Writes string into the file using UTF-8 encoding. 
     * @param filename
     * @param string
     */
    public static void writeUtfString(String filename, String string) {
        try {  
            // The file is opened in append mode on every call. Output accumulates across runs, so
            // a stale file must be removed before regenerating.
            BufferedWriter output = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(filename, true), "UTF-8"));  
            output.write(string);
            output.close();
        } catch (IOException e) {
            System.out.println(e.getMessage());
            // A write failure ends the JVM at once. Callers never see an exception from it.
            Runtime.getRuntime().exit(1);
        }
    }
    
}
