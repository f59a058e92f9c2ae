/*
 * Connects to a WebSphere server through a SOAP AdminClient, reads its role assignments, and
 * writes a grouping file with a [Persons] section, a [SourceGroup] section and role blocks. When
 * the searchUsers and getUser admin commands return users, those users and the members gathered by
 * getGroups are written by the Map-based buildCFGFile. Otherwise the UserRegistry is looked up in
 * JNDI through the server's BOOTSTRAP_ADDRESS port, and its user names and group lists go to the
 * String-based buildCFGFile. Every write appends to the output file through writeUtfString, so
 * main deletes any old file first, and the order of calls fixes the file layout. main always ends
 * the JVM with status 0 or 1.
 */
package com.ibm.tcim.cea.gensub.itspmuis.java;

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
import java.io.File;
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
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

public class GetTSPMGroups {

	//	Connection settings for the target node
	private String nodeHost = null;
	private String nodePort = null;
	private String userName = null;
	private String password = null;
	private UserRegistry registry = null;

	/**
	 * Set by main right after construction; command, getURL and roles all use it, so it must be
	 * set before they run.
	 */
	AdminClient adminClient = null;

	private static Logger logger = Logger.getLogger("MyLog");

	/**
	 * Creates instance of <CODE>GetTSPMGroups</CODE> class. Then Users, Groups and roles in the Environment are
	 * collected and written to the grouping file given by the -chunk argument.
	 * @param param String[] type. argument.
	 * 
	 */
	public static void main(String[] param) {

		try {

			GetTSPMGroups groupCollector;
			String cmdArg = "";
			// Arguments are joined with no separator, and parseArgs takes the text between one
			// option name and the next. For example, -host node1 -port 8880 becomes
			// "-hostnode1-port8880", which gives host "node1". The options must therefore appear
			// in the order host, port, username, password, chunk, stdinpassword.
			for (int i = 0; i < param.length; i++) {
				cmdArg = cmdArg + param[i];
			}

			String nodeHost = parseArgs(cmdArg, "-host", "-port");
			String nodePort = parseArgs(cmdArg, "-port", "-username");
			String userName = parseArgs(cmdArg, "-username", "-password");
			String password = parseArgs(cmdArg, "-password", "-chunk");
			String outFile = parseArgs(cmdArg, "-chunk","-stdinpassword");
			// -propsfile only ends the -stdinpassword value, so it may be left out.
			String stdinPasswd = parseArgs(cmdArg + "-propsfile", "-stdinpassword","-propsfile");
			
			// Only the value "yes", in any case, reads a line from standard input to replace the
			// password.
			if (stdinPasswd.toLowerCase().equals("yes")) {

				BufferedReader in;
				in = new BufferedReader(new InputStreamReader(System.in));
				password = in.readLine();

			}

			// The file is deleted because writeUtfString appends, so an old file would otherwise
			// keep its earlier content.
			File cFgFile = new File(outFile);
			if (cFgFile.exists()) {
				cFgFile.delete();
			}

			logger = Logger.getLogger("MyLog");
			logger.setLevel(Level.ALL);

			logger.log(Level.INFO, "Collect WAS User Information Source");

			groupCollector = new GetTSPMGroups(nodeHost, nodePort, userName, password);

			groupCollector.adminClient = groupCollector.createAdminClient();

			// isAlive returns the Session that the configuration queries in roles and getURL run
			// under.
			List roles = groupCollector.roles(groupCollector.adminClient.isAlive());
			List users = new ArrayList();
			List groups = new ArrayList();
			List userLogonInfo = new ArrayList();

			users = groupCollector.getUsers();

			// getUsers returns an empty list when the admin commands are unavailable or the
			// registry is not of the expected kind, and that sends the run to the registry branch.
			if (users.isEmpty() == false) {
				groups = groupCollector.getGroups();
				logger.log(Level.INFO, "Build CFGFile");
				if (groupCollector.buildCFGFile(outFile, users, groups, roles) == 1)
					throw new Exception("Couldn't create grouping file " + outFile);
			} else {
				Properties ic_properties = new Properties();
				String url = groupCollector.getURL(groupCollector.adminClient.isAlive());

				ic_properties.put(Context.PROVIDER_URL, url);
				InitialContext ictx = new InitialContext(ic_properties);
				groupCollector.registry = (UserRegistry) ictx.lookup("UserRegistry");
				String realm = groupCollector.registry.getRealm();

				logger.log(Level.INFO, "Collect User Information Source from " + realm);
				// userLogonInfo is filled in pairs, a user name String and then that user's group
				// list; the String-based buildCFGFile tells the two apart by type.
				List l = groupCollector.registry.getUsers("*", 0).getList();
				Iterator it = l.iterator();

				if (l.isEmpty() == false) {
					while (it.hasNext()) {
						String user = (String) it.next();
						userLogonInfo.add(user);
						userLogonInfo.add(groupCollector.registry.getGroupsForUser(user));
					}
				}

				logger.log(Level.INFO, "Build CFGFile");
				if (groupCollector.buildCFGFile(outFile, userLogonInfo, roles, realm) == 1)
					throw new Exception("Couldn't create grouping file " + outFile);
			}

			Runtime.getRuntime().exit(0);

		} catch (NameNotFoundException e) {
			logger.log(Level.SEVERE, e.getMessage());
			logger.log(Level.SEVERE, "User Registry is not specified.");
			logger.log(Level.SEVERE, "Collect will not be performed.");
			Runtime.getRuntime().exit(1);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
			Runtime.getRuntime().exit(1);
		}
	}

	GetTSPMGroups(String nodeHost, String nodePort, String userName, String password){
		this.nodeHost = nodeHost;
		this.nodePort = nodePort;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Keeps the NamedEndPoint objects whose config data id, up to the first '|', is a prefix of
	 * the server MBean's mbeanIdentifier. The first of these named BOOTSTRAP_ADDRESS supplies the
	 * port, so host node1 with port 9810 gives corbaloc:iiop:1.0@node1:9810/NameService. Returns
	 * an empty string when nothing matches.
	 */
	private String getURL(Session session) throws Exception {

		String url = "";

		ConfigService configService = new ConfigServiceProxy(this.adminClient);

		String query = "NamedEndPoint";
		ObjectName[] endPointNames = configService.resolve(session, query);

		String wasLocation = adminClient.getServerMBean().getKeyProperty("mbeanIdentifier");
		int dataStartIndex = 0;
		int dataEndIndex = 0;
		String whereNameIs = "_Websphere_Config_Data_Id";
		String nodeData = "";

		for (int i = 0; i < endPointNames.length; i++) {
			nodeData = endPointNames[i].getKeyProperty(whereNameIs);
			dataStartIndex = 0;
			dataEndIndex = nodeData.indexOf('|');
			nodeData = nodeData.substring(dataStartIndex, dataEndIndex);

			if (wasLocation.substring(dataStartIndex, nodeData.length()).equals(nodeData)) {
				String currentName = (String) configService.getAttribute(session, endPointNames[i], "endPointName",
						true);

				if (currentName.equals("BOOTSTRAP_ADDRESS")) {
					ObjectName[] endPoint = configService.resolve(session, endPointNames[i], "EndPoint");
					Object port = configService.getAttribute(session, endPoint[0], "port", true);

					url = "corbaloc:iiop:1.0@" + nodeHost + ':' + port + "/NameService";
					break;
				}
			}
		}
		return url;
	}

	/**
	 * Runs searchUsers with sn=* and treats element 0 of the result as the list of unique names,
	 * then fetches each user's attribute map with getUser. On ClassCastException or
	 * CommandNotFoundException it returns whatever it has collected up to that point.
	 */
	private List getUsers() throws Exception {

		List users = new ArrayList();

		logger.log(Level.INFO, "Get users");

		try {
			List t = (List) command("searchUsers", "sn", "*");

			if (t.isEmpty() == false) {
				List tl = (List) t.get(0);
				Iterator it = tl.iterator();
				while (it.hasNext()) {
					String vs = (String) it.next();
					List uList = (List) command("getUser", "uniqueName", vs);
					users.add(uList.get(0));
				}
			}

		} catch (ClassCastException exception) {

			logger.log(Level.INFO, "Current User Registry is not a WIMUserRegistry");

		} catch (CommandNotFoundException cnfe) {

			logger.log(Level.INFO, "User Information is collected from WAS 6.0");
		}

		return users;
	}

	/**
	 * Builds a flat list that alternates a group unique-name String with one member's map, one
	 * such pair per member; the Map-based buildCFGFile depends on this alternation.
	 */
	private List getGroups() throws Exception {

		List groups = new ArrayList();

		logger.log(Level.INFO, "Get groups");

		List t2 = (List) command("searchGroups", "cn", "*");

		if (t2.isEmpty() == false) {
			Iterator it = ((List) t2.get(0)).iterator();
			while ((it.hasNext()) == true) {
				Object oj = it.next();
				String gs = (String) oj;

				List mList = (List) command("getMembersOfGroup", "uniqueName", gs);

				if (mList.isEmpty() == false) {

					Iterator mIt = ((List) mList.get(0)).iterator();
					while (mIt.hasNext() == true) {
						groups.add(oj);

						String mem = (String) mIt.next();
						// The member type is the text before the first comma, and parseArgs then
						// keeps the text after the first ", ". For "PersonAccount, uid=ann,o=dom"
						// this gives type PersonAccount and name "uid=ann,o=dom".
						String memType = (new StringTokenizer(mem,",",true)).nextToken();
						List mem2 = new ArrayList();
						if (memType.equals("PersonAccount")) {
							mem = parseArgs(mem, ", ", ", ");
							mem2 = (List) command("getUser", "uniqueName", mem);
							groups.add(mem2.get(0));
						} else {
							mem = parseArgs(mem, ", ", ", ");
							mem2 = (List) command("getGroup", "uniqueName", mem);
							groups.add(mem2.get(0));
						}
					}
				}
			}
		}

		return groups;
	}

	/**
	 * Resolves every RoleAssignmentExt and follows its role reference to read roleName, then reads
	 * the names of the users and groups assigned to it.
	 */
	private List roles(Session session) throws Exception {

		logger.log(Level.INFO, "Get roles");

		List roles = new ArrayList();
		String query = null;
		ConfigService configService = null;

		configService = new ConfigServiceProxy(this.adminClient);
		query = "RoleAssignmentExt";
		ObjectName roleAssignmentNames[] = configService.resolve(session, query);

		String roleName = "";

		// Appends "role=<name>" only when the role has at least one user or group, then one
		// "user=<name>" entry per user and one "group=<name>" entry per group. writeRolesInfo
		// splits each entry at the first '='.
		for (int a = 0; a < roleAssignmentNames.length; a++) {
			ObjectName roleObjectName = (ObjectName) configService.getAttribute(session, roleAssignmentNames[a],
					"role", true);
			roleName = (String) configService.getAttribute(session, roleObjectName, "roleName", true);

			ObjectName userNames[] = configService.resolve(session, roleAssignmentNames[a], "UserExt");
			ObjectName groupNames[] = configService.resolve(session, roleAssignmentNames[a], "GroupExt");

			if (userNames.length > 0 || groupNames.length > 0) {
				roles.add("role=" + roleName);
			}
			for (int b = 0; b < userNames.length; b++) {
				String name = (String) configService.getAttribute(session, userNames[b], "name", true);
				roles.add("user=" + name);
			}
			for (int c = 0; c < groupNames.length; c++) {
				String name = (String) configService.getAttribute(session, groupNames[c], "name", true);
				roles.add("group=" + name);
			}

		}
		return roles;
	}

	/**
	 * Builds a SOAP connector with security enabled, using the user name and password from the
	 * command line.
	 */
	private AdminClient createAdminClient() throws java.lang.Exception {

		Properties props = null;
		AdminClient client = null;

		// Create SOAP connector and connect to the target node
		props = new Properties();
		props.setProperty(AdminClient.CONNECTOR_TYPE, AdminClient.CONNECTOR_TYPE_SOAP);
		props.setProperty(AdminClient.CONNECTOR_HOST, nodeHost);
		props.setProperty(AdminClient.CONNECTOR_PORT, nodePort);
		props.setProperty(AdminClient.CONNECTOR_SECURITY_ENABLED, "true");
		props.setProperty(AdminClient.USERNAME, userName);
		props.setProperty(AdminClient.PASSWORD, password);

		logger.log(Level.INFO, "Connect to host " + nodeHost + " at port " + nodePort
				+ " with SOAP connector security enabled.");

		client = AdminClientFactory.createAdminClient(props);

		return client;
	}

	/**
	 * Each call builds a new client command, binds it to the current session, sets one parameter
	 * and runs it; callers cast the resulting Collection to a List and use element 0.
	 */
	private Collection command(String cmdName, String argName, String argValue) throws Exception {

		Session session = adminClient.isAlive();

		AdminCommand command = null;
		Object obj = null;

		command = CommandMgr.getClientCommandMgr(adminClient).createCommand(cmdName);
		command.setConfigSession(session);
		command.setLocale(Locale.getDefault());
		command.setParameter(argName, argValue);
		command.execute();

		obj = command.getResult();
		return (Collection) obj;
	}

	/**
	 * Scans every map and returns the last one that has user among its values, or null when none
	 * does or the list is empty.
	 */
	private Map returnUser(List userLogonInfo, String user) {
		Map rMap = null;

		if (userLogonInfo.isEmpty() == false) {
			Iterator it = userLogonInfo.iterator();

			while (it.hasNext()) {
				Map mp = (Map) it.next();

				if (mp.containsValue(user)) {
					rMap = mp;
				}
			}
		}
		return rMap;
	}

	/**
	 * Toggles the domain prefix: with domain "dom", "dom/ann" becomes "ann" (the one separator
	 * character after the prefix is skipped), while "ann" becomes "dom/ann". A name no longer than
	 * the domain always gets the prefix.
	 */
	private String returnUser(String user, String domain) throws Exception {

		String user2 = new String();

		if (user.length() > domain.length()) {
			if (user.substring(0, domain.length()).equals(domain)) {
				user2 = user.substring(domain.length() + 1);
			} else {
				user2 = domain + '/' + user;
			}

		} else {
			user2 = domain + '/' + user;
		}
		return user2;
	}

	/**
	 * A map with a uid is written as three logonname match blocks: the unique name, the uid, and
	 * domain/uid, where the domain is the text after the first ",o=". For example, "uid=ann,o=dom"
	 * gives "dom/ann". A map without uid is written as an in src_group block built from its cn.
	 */
	private void writeItemInfo(Map userLogonInfo, String outFile) throws Exception {

		if (userLogonInfo.containsKey("uid")) {

			String user = (String) userLogonInfo.get("uniqueName");
			String domain = parseArgs(user, ",o=", ",o=");

			writeUtfString(outFile, "{\n");
			writeUtfString(outFile, "  match logonname \"" + user + "\"\n");
			writeUtfString(outFile, "}\n");
			writeUtfString(outFile, "{\n");
			writeUtfString(outFile, "  match logonname \"" + userLogonInfo.get("uid") + "\"\n");
			writeUtfString(outFile, "}\n");
			writeUtfString(outFile, "{\n");
			writeUtfString(outFile, "  match logonname \"" + domain + "/" + userLogonInfo.get("uid") + "\"\n");
			writeUtfString(outFile, "}\n");
		} else {
			writeUtfString(outFile, "{\n");
			writeUtfString(outFile, "  in src_group \"" + userLogonInfo.get("cn") + " group\"\n");
			writeUtfString(outFile, "}\n");
		}
	}

	/**
	 * Writes two match blocks, one for the name exactly as given and one for the form returned by
	 * returnUser with the domain prefix added or removed.
	 */
	private void writeUserInfo(String userLogonInfo, String domain, String outFile) throws Exception {

		String user = returnUser(userLogonInfo, domain);

		writeUtfString(outFile, "{\n");
		writeUtfString(outFile, "  match logonname \"" + userLogonInfo + "\"\n");
		writeUtfString(outFile, "}\n");
		writeUtfString(outFile, "{\n");
		writeUtfString(outFile, "  match logonname \"" + user + "\"\n");
		writeUtfString(outFile, "}\n");

	}

	/**
	 * Each entry splits at its first '=', and parseArgs keeps everything after that '=', so
	 * "user=cn=ann" gives "cn=ann". Roles become quoted headers and groups become in src_group
	 * blocks. In the "default" domain a user is matched against the maps in userInfo; in any other
	 * domain it is written directly.
	 */
	private void writeRolesInfo(List roles, List userInfo, String domain, String outFile) throws Exception {

		if (roles.isEmpty() == false) {

			Iterator it = roles.iterator();
			while (it.hasNext()) {
				String str = (String) it.next();

				String role = str.substring(0, str.indexOf("="));
				String name = null;

				if (role.equals("role")) {
					name = parseArgs(str, "=", "=");
					writeUtfString(outFile, "\"" + name + " role\"\n");
				}

				if (role.equals("group")) {
					name = parseArgs(str, "=", "=");
					writeUtfString(outFile, "{\n");
					writeUtfString(outFile, "  in src_group \"" + name + " group\"\n");
					writeUtfString(outFile, "}\n");
				}

				if (role.equals("user")) {
					str = parseArgs(str, "=", "=");

					if (domain.equals("default")) {
						Map us = returnUser(userInfo, str);
						// A role user missing from the user list is left out.
						if (us != null)
							writeItemInfo(us, outFile);
					} else {
						writeUserInfo(str, domain, outFile);
					}
				}
			}
		}
	}

	/**
	 * userlist alternates a user name String with that user's group List. The first pass writes
	 * one [Persons] line per user, "name" "name" "0", followed by match blocks. The second pass
	 * writes, under [SourceGroup], a quoted header for each group of the preceding user, followed
	 * by that user's match blocks. Returns 1 on any exception and 0 otherwise.
	 */
	public int buildCFGFile(String FILE_NAME, List userlist, List roles, String domain) {
		try {
			
			String groupname = "";
		
			if (userlist.isEmpty() == false) {
			
				String userLogonInfo;
				String user;
				String personLine;
				Iterator userlistIt = userlist.iterator();
				writeUtfString(FILE_NAME, "[Persons]\n");

				while (userlistIt.hasNext()) {
					Object uL = userlistIt.next();
					if (uL.getClass().getName().equals("java.lang.String")) {
						user = (String) uL;
						userLogonInfo = "\"" + user + "\" ";
						personLine = userLogonInfo + userLogonInfo;

						writeUtfString(FILE_NAME, personLine + "\"0\"\n");							
						writeUserInfo(user, domain, FILE_NAME);
					}
				}

				userlistIt = userlist.iterator();
				writeUtfString(FILE_NAME, "[SourceGroup]\n");

				while (userlistIt.hasNext()) {
					Object uL = userlistIt.next();
					if (uL.getClass().getName().equals("java.lang.String")) {
				
						user = (String) uL;
						// Remembers the current user so the group List that follows it in userlist
						// can write that user's match blocks.
						groupname = user;
						
					} else {
						
						Iterator it2 = ((List) uL).iterator();
					
						while (it2.hasNext()) {
							Object nextUser = it2.next();
							writeUtfString(FILE_NAME, "\"" + nextUser + " group\"\n");
							writeUserInfo(groupname, domain, FILE_NAME);
						}
					}
				}
			}

			writeRolesInfo(roles, userlist, domain, FILE_NAME);

		} catch (Exception e) {
			System.out.println(e.getMessage());
			return 1;

		} 
		return 0;

	}

	/**
	 * Writes one [Persons] line per user map, the quoted "cn=X, sn=Y" twice and then "0", followed
	 * by that user's match blocks. The [SourceGroup] header is written only when users exist.
	 * Roles are written under the "default" domain, so role users are looked up among the user
	 * maps.
	 */
	public int buildCFGFile(String FILE_NAME, List userlist, List grouplist, List roles) {

		try {
			
			String user = "";
			int mem = 0;

			if (userlist.isEmpty() == false) {

				Iterator userListIt = userlist.iterator();
				
				writeUtfString(FILE_NAME, "[Persons]\n");
				
				while (userListIt.hasNext()) {
									
					Map userInfo = (Map) userListIt.next();
					String quotedName = "\"cn=" + userInfo.get("cn") + ", sn=" + userInfo.get("sn")
							+ "\" ";
					String personLine = quotedName + quotedName;
					
					writeUtfString(FILE_NAME, personLine + "\"0\"\n");
					
					writeItemInfo(userInfo, FILE_NAME);

				}

				writeUtfString(FILE_NAME, "[SourceGroup]\n");
			}

			if (grouplist.isEmpty() == false) {

				Iterator groupListIt = grouplist.iterator();

				while (groupListIt.hasNext()) {

					Object ngItem = groupListIt.next();

					// A String sets the group name to the text between "cn=" and the next ",", so
					// "cn=admins,o=dom" gives "admins", and it arms mem. The map that follows is
					// written only if mem is armed and its cn differs from the group name, and
					// writing it disarms mem.
					if (ngItem.getClass().getName().equals("java.lang.String")) {
						String ng = (String) ngItem;
						ng = parseArgs(ng, "cn=", ",");
						user = ng;
						mem = 1;

					} else {
						Map userInfo = (Map) ngItem;
						if ((user.compareTo((String) userInfo.get("cn")) != 0) && (mem == 1)) {

							writeUtfString(FILE_NAME, "\"" + user + " group\"\n");

							writeItemInfo(userInfo, FILE_NAME);

							mem = 0;
						}
					}
				}
			}

			writeRolesInfo(roles, userlist, "default", FILE_NAME);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return 1;
		}

		return 0;
	}

	/**
	 * Returns the text after the first st up to the first fi, or everything after the first st
	 * when st and fi are equal; ("cn=admins,o=x", "cn=", ",") gives "admins". fi is searched from
	 * the start of the string, so its first occurrence must come after st.
	 */
	public static String parseArgs(String str,String st,String fi) {
		
		String tmp = "";
		if (st.equals(fi)) {
			tmp = str.substring(str.indexOf(st)+st.length());
		} else {
			tmp = str.substring(str.indexOf(st) + st.length(),str.indexOf(fi));
		}
	
		return tmp;
	}

	/**
	 * Opens the file in append mode with UTF-8 encoding on every call and closes it after one
	 * write; an IOException prints its message and exits the JVM with status 1.
	 */
	public static void writeUtfString(String file, String str){
		try {
			BufferedWriter out;
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
			
			out.write(str);
			out.close();
		}
		catch (IOException e){ // something went wrong writing the data to file
			System.out.println(e.getMessage());
			Runtime.getRuntime().exit(1);
		}
	}

}
