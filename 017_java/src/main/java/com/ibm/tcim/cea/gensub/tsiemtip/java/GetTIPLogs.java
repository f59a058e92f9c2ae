/*
 * Collects service log entries from the application servers reachable through one admin connection
 * and appends them to a single output file, resuming each server from where the previous run
 * stopped. main parses the flags and connects with a SOAP AdminClient. getLogPaths then finds
 * every RASLoggingService, expands each log path through the server's AdminOperations MBean, and
 * renumbers the results into propsAll along with the creationTime and globalInstanceId saved by
 * the last run. For each instance, showlogRun converts the log to CBE XML with the showlog tool,
 * and collectingStart, collecting and getWord append the events that follow the saved id or date.
 * The idForProps and dateForProps fields carry that resume point through the chain, and propsAll
 * is finally stored back to the properties file.
 */
package com.ibm.tcim.cea.gensub.tsiemtip.java;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.ObjectName;

public class GetTIPLogs {
	
	private String nodeHost = null;
	private String nodePort = null;
	private String userName = null;
	private String password = null;
	private String trustFile = null;
	private String keyFile = null;
	/**
	 * Command path of the conversion tool, trimmed by the constructor because the joined arguments
	 * keep any surrounding spaces.
	 */
	private String showlog = null;
	/**
	 * Output file that every instance's events are appended to, and also the prefix of each
	 * instance's temporary dump file.
	 */
	private String chunk = null;
	private String propsFile = null;
	AdminClient adminClient = null;
	/**
	 * Raw entries are keyed Path<n>/Server<n>; after getLogPaths they become path<i>,
	 * server<i>-<m>, creationTime<i> and globalInstanceId<i>, the form written to the properties
	 * file.
	 */
	Properties propsAll = null;
	/**
	 * Set to 1 by collecting on an I/O error; collectingStart resets it and returns it as the
	 * instance result.
	 */
	private int collectResult = 0;
	/**
	 * Resume point of the instance being processed: loaded from propsAll by showlogRun,
	 * overwritten by getWord from copied lines, then stored back.
	 */
	private String idForProps = null;
	private String dateForProps = null;
	/**
	 * Static, yet the constructor reassigns it through this.logger, so instance and static uses
	 * share one logger.
	 */
	private static Logger logger = Logger.getLogger("MyLog");
	private static final String d_pathprops = "path";
	private static final String d_serverprops = "server";
	private static final String d_path = "Path";
	private static final String d_server = "Server";
	private static final String d_delim = "-";
	private static final String d_creationTime = "creationTime";
	private static final String d_creationTimeE = "creationTime=";
	private static final String d_globalInstanceId = "globalInstanceId";
	
	
	/**
	 *  main() 
	 *  @param args command line arguments
	 */
	
	public static void main(String[] args) {
		try {
			// Arguments are joined with no separator, so each value is the text between one flag
			// name and the next; flags must come in the order read below, e.g. "-host" "x" "-port"
			// "y" gives "-hostx-porty" and host "x".
			String temp_str = "";
			
			for (int i = 0; i < args.length; i++){
				temp_str += args[i];
			}
			
			String nodeHost = parseArgs(temp_str, "-host", "-port");
			String nodePort = parseArgs(temp_str, "-port", "-username");
			String userName = parseArgs(temp_str, "-username", "-password");
			String password = parseArgs(temp_str, "-password", "-trustfile");
			String trustFile = parseArgs(temp_str, "-trustfile", "-keyfile");
			String keyFile = parseArgs(temp_str, "-keyfile", "-showlog");
			String showlogPath = parseArgs(temp_str, "-showlog", "-chunk");
			String chunk = parseArgs(temp_str, "-chunk", "-stdinpassword");
			String stdinPassword = parseArgs(temp_str, "-stdinpassword", "-propsfile");
			String propsFile = parseArgs(temp_str, "-propsfile", "-propsfile");
			
			// When stdinpassword is yes in any case, the first line of standard input replaces the
			// password given on the command line.
			if (stdinPassword.toLowerCase().equals("yes")) {
				InputStreamReader isr = new InputStreamReader(System.in);
				BufferedReader br = new BufferedReader(isr);
				password = br.readLine();
			}
			
			String idForProps = "";
			String dateForProps = "";
			Logger logger = Logger.getLogger("MyLog");
			logger.setLevel(Level.ALL);

			
			// Set when any instance's showlog run returns 0; only then is the properties file
			// written, otherwise the exit code is 1.
			boolean isSuccess = false;
			
			int total = 0;
			int errorLevel = 0;
			
			GetTIPLogs collector = new GetTIPLogs(nodeHost, nodePort,
					userName, password, trustFile, keyFile,
					showlogPath, chunk, propsFile, idForProps, dateForProps, logger);
			
			logger.log(Level.INFO, "Collect TIP IBM Service Logs use " +
					showlogPath + " tool");
			
			// Must run before getLogPaths, which reads the adminClient field.
			collector.adminClient = collector.createAdminClient();
			
			total = collector.getLogPaths();
			
			for (int i = 0; i < total; i++ ) {
				// The path<i> keys run 0..total-1 because formProperties numbers instances without
				// gaps.
				String path = collector.propsAll.getProperty(d_pathprops + i);
				if (collector.showlogRun(path, i) == 0){
					isSuccess = true;
				}
			}
			
			if (isSuccess){
				logger.log(Level.INFO, "Store information in properties file.");
				collector.writeProps(collector.propsFile);
			} else {
				errorLevel = 1;
			}
			
			Runtime.getRuntime().exit(errorLevel);
		} catch (Exception e) {
			// Covers connection and argument failures alike; any exception ends the run with exit
			// code 1.
			logger.log(Level.SEVERE, e.getMessage());
			Runtime.getRuntime().exit(1);
		}
	}
	
	GetTIPLogs (String nodeHost, String nodePort, 
			String userName, String password,
			String trustFile, String keyFile,
			String showlog, String chunk, String propsFile,
			String idForProps, String dateForProps, Logger logger)
			{
		this.nodeHost = nodeHost;
		this.nodePort = nodePort;
		this.userName = userName;
		this.password = password;
		this.trustFile = trustFile;
		this.keyFile = keyFile;
		this.showlog = showlog.trim();
		this.chunk = chunk;
		this.propsFile = propsFile;
		this.propsAll = new Properties();
		this.idForProps = idForProps;
		this.dateForProps = dateForProps;
		this.logger = logger;
		return;
	}
	
	
	/**
	 * Returns the text from after the first arg1 up to the first arg2, e.g. ("-a1-b2", "-a", "-b")
	 * gives "1"; with equal names it returns everything after arg1. Both names must occur with
	 * arg2 later, or substring throws. addOldProps also uses it on keys: ("server3-1", "server",
	 * "-") gives "3".
	 */
	public static String parseArgs (String temp_str, String arg1, String arg2){
		String val = "";
		
		if (arg1.equals(arg2)){
			val = temp_str.substring(temp_str.indexOf(arg1)+arg1.length());
		} else {
			val = temp_str.substring(temp_str.indexOf(arg1)+arg1.length(), temp_str.indexOf(arg2));
		}
		return val;
	}
	
	
	private AdminClient createAdminClient() throws Exception {
		AdminClient adminClient = null;
		
		Properties props = new Properties();
		
		// Security is always enabled; the key and trust store passwords are fixed, and only the
		// store files come from the command line.
		props.setProperty(AdminClient.CONNECTOR_TYPE, AdminClient.CONNECTOR_TYPE_SOAP);
		props.setProperty(AdminClient.CONNECTOR_HOST, nodeHost);
		props.setProperty(AdminClient.CONNECTOR_PORT, nodePort );
		props.setProperty(AdminClient.CONNECTOR_SECURITY_ENABLED, "true");
		props.setProperty(AdminClient.USERNAME, userName);
		props.setProperty(AdminClient.PASSWORD, password);
		props.setProperty("javax.net.ssl.trustStore",trustFile);
		props.setProperty("javax.net.ssl.keyStore",keyFile);
		props.setProperty("javax.net.ssl.trustStorePassword","WebAS");
		props.setProperty("javax.net.ssl.keyStorePassword","WebAS");

		logger.log(Level.INFO, "Connect to host " + nodeHost + " at port " + nodePort + " with SOAP connector.");
		
		adminClient = AdminClientFactory.createAdminClient (props);
		
		return adminClient;
	}
	
	
	private int getLogPaths() {
		Session session;
		int logCount = 0;
		
		try {
			
			// Besides checking the connection, isAlive supplies the Session that every
			// configService call below needs.
			session = adminClient.isAlive();

			// Every AdminOperations MBean visible through the connection; each server is later
			// matched to one by cell, node and process.
			Set adminSet = adminClient.queryNames(new ObjectName("WebSphere:*,type=AdminOperations"), null);

			ConfigService configService = new ConfigServiceProxy(adminClient);

			ObjectName adminOperations = new ObjectName("WebSphere:name=AdminOperations");
			ObjectName[] objects = configService.resolve(session, "RASLoggingService");
			
			for (int i =0; i < objects.length; i ++) {
				ObjectName loggingService = (ObjectName)configService.getAttribute(session,
												objects[i], "serviceLog", false);
				Object name = configService.getAttribute(session, loggingService, "name", false);
				String key = objects[i].getKeyProperty("_Websphere_Config_Data_Id");
				// The part before the first '|' is compared with the
				// cells/<cell>/nodes/<node>/servers/<process> strings built by extractSourceInfo.
				String specId = key.substring(0, key.indexOf('|'));
				ObjectName adminOpName = getAdminOperationsAgent(adminSet, specId);

				// A server with no matching MBean keeps the default name and is skipped, since its
				// path variables cannot be expanded.
				if (!adminOpName.equals(adminOperations)) {
					propsAll.setProperty(d_path + logCount, formLogPath(adminOpName, name));
					propsAll.setProperty(d_server + logCount, specId);
					logCount ++;
				}
			}
			logger.log(Level.INFO, "Number of servers managed by node: " + logCount);
			// removePaths drops entries whose log file is absent, then formProperties merges
			// shared paths and attaches saved state; the result is the number of path<i> keys main
			// runs.
			logCount = formProperties(removePaths(logCount));
			logger.log(Level.INFO, "Number of instances on current system: " + logCount);

		} catch (Exception e) {
			// On an exception the count reached so far is returned.
			logger.log(Level.SEVERE, e.getMessage());
			e.printStackTrace();
		}
		return logCount;
	}
	
	/**
	 * Renumbers the "Path"/"Server" entries kept 0..kept-1, which formProperties walks. Returns the
	 * number kept.
	 */
	private int removePaths(int count){
		int i = 0;
		
		// Example: count 4 with Path1 missing keeps Path0, removes Path1, moves Path2 to Path1 and
		// Path3 to Path2, and returns 3.
		for (int j = 0; j < count; j ++) {
			if(!(new File(propsAll.getProperty(d_path+j))).exists()){
				
				logger.log(Level.INFO, propsAll.getProperty(d_path+j));
				propsAll.remove(d_path+j);
				propsAll.remove(d_server+j);
				// i is both the number removed so far and the shift applied to every later kept
				// entry.
				i ++;
			} else if (i > 0) {
				setNewProp(d_path+j, d_path+(j-i));
				setNewProp(d_server+j, d_server+(j-i));
			}
		}
		
		return count - i;
	}
	
	/**
	 * Re-adds previous-run entries that formProperties did not match to a current server,
	 * numbering them after the first count instances so their keys do not collide.
	 */
	private void addOldProps(Properties oldProps, int count){
		
		Enumeration keys = oldProps.propertyNames();
		int i = count+1;
			
			while(keys.hasMoreElements()){
				String key = (String) keys.nextElement();
				// Only keys whose leading non-digit run is "server" are carried over; each brings
				// its own creationTime and globalInstanceId.
				if (getElement(propsPattern, key).equals(d_serverprops)){
				
				String inst = getElement(instPattern, key);
				// For "server3-1": inst is "3", add is "1", the text after the first "-", and
				// index below is "3".
				String add = parseArgs(key, d_delim, d_delim);
				
				String index = parseArgs(key, d_serverprops, "-");
				Integer serverIndex = new Integer(index);
				
				// Index 0 maps to count. Any other index k maps to count+1+k.
				if (serverIndex.intValue() == 0){
					index = count + "";
					}else{
					index = i + serverIndex + "";
				}
				// None of these indexes gets a path key, so main never runs showlog for them; they
				// only keep the old state in the written file, where a server value can match
				// again on the next run.
				propsAll.setProperty(d_serverprops+index+d_delim+add, getProperty(key, oldProps));
				propsAll.setProperty(d_creationTime+index, getProperty(d_creationTime+inst, oldProps));
				propsAll.setProperty(d_globalInstanceId+index, getProperty(d_globalInstanceId+inst, oldProps));
				}
				i = count+1;				
			}
	}
	
	private int formProperties(int count) {
		
		int i = 0;
		int remaining = count;
		// Both load the previous run's file: initProps is searched by value, while oldProps loses
		// each matched entry so that only unmatched servers reach addOldProps. A missing file
		// gives empty sets.
		Properties initProps = readProps(propsFile);
		Properties oldProps = readProps(propsFile);
		// i is the next instance number; zz walks the renumbered Path/Server entries.
		for (int zz = 0; zz < count; zz ++){
			int numberOfIns = 0;
			
			String path = "";

			// Fails when Path zz was already removed as a duplicate of an earlier path, so that
			// entry creates no instance.
			if (setNewProp(d_path+zz, d_pathprops+i)){
				path = propsAll.getProperty(d_pathprops+i);
				String server = propsAll.getProperty(d_server+zz);
				setNewProp(d_server+zz, d_serverprops+i+d_delim+numberOfIns);
				
				Enumeration keys = initProps.propertyNames();
				System.out.println(server);
				while(keys.hasMoreElements()){
					String key = (String) keys.nextElement();
					// A saved key whose value is this server's config id, e.g. "server3-0", yields
					// instance 3 from its first digit run; creationTime3 and globalInstanceId3
					// then become instance i's values, or "fake" when absent.
					if (initProps.getProperty(key).equals(server)){
						String inst = getElement(instPattern, key);
						propsAll.setProperty(d_creationTime+i, getProperty(d_creationTime+inst, initProps));
						propsAll.setProperty(d_globalInstanceId+i, getProperty(d_globalInstanceId+inst, initProps));
						oldProps.remove(key);
						oldProps.remove(d_creationTime+inst);
						oldProps.remove(d_globalInstanceId+inst);
					}
				}
				
				i++;
			}
			
			// servers sharing the same log path are merged into one instance
			for (int j = zz+1; j < count; j++){
					
				if (propsAll.containsKey(d_path+j)){
						
					// Example: Path0 and Path2 both A, Path1 B: zz 0 gives path0 with server0-0
					// and server0-1, zz 1 gives path1 with server1-0, zz 2 is skipped, and 2 is
					// returned.
					if (path.equals(propsAll.getProperty(d_path+j))){
						numberOfIns++;
						// Each merged server reduces the instance count. Its server key becomes
						// "serverI-M" under the index of the first server's instance.
						remaining--;
						
						Enumeration keys = initProps.propertyNames();
						while(keys.hasMoreElements()){
							String key = (String) keys.nextElement();
							
							// The merged server's saved entry is dropped from oldProps; the shared
							// instance keeps the first server's resume point.
							if (initProps.getProperty(key).equals(getProperty(d_server+j, propsAll))){
								oldProps.remove(key);
							}
						}
						setNewProp(d_server+j, d_serverprops+(i-1)+d_delim+numberOfIns);
						propsAll.remove(d_path+j);
					}
				}
			}
		}
			addOldProps(oldProps, remaining);
		return remaining;
	}
	
	private String getProperty(String str, Properties props){
		// "fake" is returned for a missing key, and collectingStart reads "fake" as no saved id or
		// date.
		String val = "fake";
		if (props.containsKey(str)){
			val = props.getProperty(str);
		}
		return val;
	}

	/**
	 * Renames a key within propsAll; false means the old key was absent, which formProperties uses
	 * to detect merged entries.
	 */
	private boolean setNewProp (String oldstr, String newstr) { 
		boolean val = false;
		if (propsAll.containsKey(oldstr)){
			propsAll.setProperty(newstr, propsAll.getProperty(oldstr));
			propsAll.remove(oldstr);
			val = true;
		}
		return val;
	}
	/**
	 * 
	 * @param path to logs
	 * @param n index of the instance
	 * @return 0 on success, 1 on failure
	 */
	
	private int showlogRun(String path, int n) {
		
		int showlog_return_code = 0;
		String temp = "";
		
		try {
			logger.log(Level.INFO, "Showlog tool starts for: " + path);
			
			// Per-instance dump name, e.g. chunk "out" and n 2 give "out2_2".
			temp = chunk + n + "_" + n;
			
			File tempFile = new File(temp);
			
			String cmds[] = {showlog,
					"-format", "CBE-XML-1.0.1", path, temp };
			Process proc = Runtime.getRuntime().exec(cmds);
			
			
			InputStream errorStream = proc.getErrorStream();
			
			InputStreamReader ir = new InputStreamReader(errorStream);
			BufferedReader br = new BufferedReader(ir);
			String line = null;
			boolean hasErrors = false;
			// Any standard error output marks the dump as faulty even if the exit code is 0; the
			// lines are echoed to standard output.
			while ((line=br.readLine())!=null) {
				System.out.println(line);
				hasErrors = true;
			}

			int i = proc.waitFor();
			
			if ( i == 0){
				logger.log(Level.INFO, "Dump created ");
				proc.destroy();
				
				// The instance's saved resume point is loaded into the shared fields before
				// collectingStart reads them.
				dateForProps = getProperty(d_creationTime+n, propsAll);
				idForProps = getProperty(d_globalInstanceId+ n, propsAll);

				if (hasErrors){
					logger.log(Level.WARNING, "Showlog ended work with errors.");
					logger.log(Level.WARNING, "Collect for " + path + "will not performed");
					showlog_return_code = 1;
				} else {
					logger.log(Level.INFO, "Perform collect for text dump of " + path);
					showlog_return_code = collectingStart(temp, Calendar.getInstance());
					tempFile.delete();
				}
				
				// Written back after every zero exit, so values updated by getWord persist;
				// removing path n keeps the log path out of the stored file.
				propsAll.setProperty(d_creationTime+n, dateForProps);
				propsAll.setProperty(d_globalInstanceId+n, idForProps);
				propsAll.remove(d_pathprops+n);
			} else {
				showlog_return_code = 1;
			}
			
		} catch (Exception e) {
			showlog_return_code = 1;
			logger.log(Level.SEVERE, "Exception");
			e.printStackTrace();
		}
		return showlog_return_code;
	}


	
	/**
	 * Start point for collecting operation
	 * @param filename - file name for line searching
	 * @param cal - current date object
	 */
	public int collectingStart(String filename, Calendar cal) throws Exception {

		
		String s1 = new String();
		String s2 = new String();
		String s3 = new String();
		String del = new String();
		int
		      collectCounter = 0,
		      linecount = 0;
		// Each instance's collect starts without the I/O error of an earlier one.
		collectResult = 0;

		// With no saved id, lines are matched by date: the delimiters '"' and 'T' split a
		// timestamp so its date part is a token, and one matching line starts copying.
		if (idForProps.equals("fake")) {
			
			del = "\"T";
			collectCounter = 1;

			SimpleDateFormat date_with_out_time = new SimpleDateFormat ("yyyy-MM-dd");
			
			if (dateForProps.equals("fake")) {
				logger.log(Level.INFO, "This is initial collect");
				// A first run starts two days before today; the lenient Calendar rolls an
				// out-of-range day into the previous month.
				cal.set (cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - 2);
			} else {
				logger.log(Level.INFO, "This is non-initial collect");
				logger.log(Level.INFO, "Collect messages from the date:" + dateForProps);
				cal.setTime(date_with_out_time.parse(dateForProps));
			}
			cal.set (cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			// s1, s2 and s3 are the start day D, D+1 and D+2 in yyyy-MM-dd, so a line stamped with
			// any of them can start the copy; dateForProps is preset to D+2 and kept unless an
			// event line replaces it.
			s1 = date_with_out_time.format(cal.getTime());
			cal.set (cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + 1);
			s2 = date_with_out_time.format(cal.getTime());
			cal.set (cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + 1);
			s3 = date_with_out_time.format(cal.getTime());
			dateForProps = s3;
		} else {
			// With a saved id the quoted id value is searched; collectCounter 2 makes copying
			// start at the first event line after the one holding the id, so that event is not
			// copied twice.
			del = "\"";
			linecount = 1;
			logger.log(Level.INFO, "This is non-initial collect");
			logger.log(Level.INFO, "Collect messages from the id:" + idForProps);
			s1 = idForProps;
			s2 = idForProps;
			s3 = idForProps;
			collectCounter = 2;
		}
		
		int linecountRes = collecting(s1, s2, s3, filename, chunk, del, collectCounter);
		
		// Only in id mode, when the id was never found and no I/O error occurred, the whole dump
		// is copied, because amount_of_copy 0 lets every line qualify.
		if (linecountRes == 0 && collectResult == 0 && linecount != 0){
			linecountRes = 0;
			
			logger.log(Level.WARNING, "No valid id or timestamp was found.");
			logger.log(Level.WARNING, "Collect the whole file");
			
			s1 = " \"";
			s2 = d_creationTimeE;
			s3 = d_creationTimeE;
			collectCounter = linecountRes;
			
			linecount = collecting(s2, s2, s2, filename, chunk, s1, collectCounter);
		}
		// Reports only I/O failure; finding no matching line still returns 0.
		return collectResult;
	}
	 
	/**
	 * Read Properties from file
	 * @param filename - file name for reading
	 * 
	 * @return Properties from file
	 */
	public Properties readProps(String filename) {
		// A missing file yields empty properties, so a first run carries no saved state; other
		// read errors return whatever was loaded.
		Properties props = new Properties();
		try {
			props.load(new FileInputStream (new File (filename)));
		} catch (FileNotFoundException e) {
			return props;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return props;
	}
	
	/**
	 * Write properties to ascii file
	 * @param filename - file name for writing
	 */
	public void writeProps(String filename){
		try {
			propsAll.store(new FileOutputStream (new File (filename)), "properties file for TSIEM TIP ES");
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Modded pattern for file search
	 * 
	 * @param line - string in file with time stamp
	 * @param delimeter - delimiters for tokenizing the line
	 * @param str1 - parameter that will be found in file
	 * @param str2 - parameter that will be found in file
	 * @param str3 - parameter that will be found in file
	 * @param flag - flag for pattern run function
	 */
	public int getWord(String line, String delimeter, String str1, String str2, String str3, boolean flag) {
		
		// Delimiters come back as tokens, so with space and '"' as delimiters creationTime="X"
		// splits into creationTime=, ", X and ", and the value lies two tokens after its key.
		StringTokenizer st = new StringTokenizer (line, delimeter, true);
		String token = "";
		int linesCount = 0;
		try {
			
			while (st.hasMoreTokens()) {
				token = st.nextToken();
				// With flag false the first match returns 1. With flag true a creationTime value
				// is stored and scanning goes on, while a globalInstanceId value is stored and
				// ends the scan.
				if (token.equals(str1) || token.equals(str2)  || token.equals(str3)){
					linesCount = 1;
					if (!flag){
						break;
					}
					if (token.equals(str1)){
						st.nextToken();
						dateForProps = st.nextToken();
					} else if (token.equals(str2)) {
						st.nextToken();
						idForProps = st.nextToken();
					
					break;
					}
				}
			}
		} catch (NoSuchElementException e){
			// A key at the end of the line has no value token; the error is printed and the count
			// is still returned.
			System.out.println("Error: " + e);
		}
		return linesCount;
	}
	/**
	 * File search pattern
	 * 
	 * @param str1 - parameter that will be found in file
	 * @param str2 - parameter that will be found in file
	 * @param str3 - parameter that will be found in file
	 * @param textfilepath - path to text dump file
	 * @param path - path to new file
	 * @param str - delimiters for tokenizing the lines
	 * @param amount_of_copy - number of matching lines to find before lines are copied
	 * @return value that identifies the method's result
	 */

	public int collecting(String str1, String str2, String str3,
			String textfilepath, String path, String str,
			int amount_of_copy) throws Exception {

		String line = "";
		String s1 = str1;
		String s2 = str2;
		String s3 = str3;
		String del = str;
		int linesCount = 0;
		try {
			
			// Opening in rw mode creates the output file when absent; lines are appended through
			// writeUtfString.
			RandomAccessFile raf = new RandomAccessFile(path, "rw");
		    raf.seek(raf.length());
			BufferedReader br = new BufferedReader(new FileReader(
					textfilepath));
			while ((line = br.readLine()) != null) {
				
				// linesCount counts matches up to amount_of_copy: 0 copies from the first line, 1
				// from the first matching line, and 2 from the first creationTime or
				// globalInstanceId line after it.
				if (linesCount < amount_of_copy){
					linesCount += getWord(line, del, s1, s2, s3, false);
				}
				if (linesCount == 1){
					del = " \"";
					s1 = d_creationTimeE;
					s2 = "globalInstanceId=";
					s3 = d_creationTimeE;
				}
				
				if (linesCount == amount_of_copy){
					// Lines holding the CommonBaseEvents wrapper element are skipped, so each dump
					// adds only event lines to the shared file.
					if (getWord(line, "/> <", "CommonBaseEvents","CommonBaseEvents", "CommonBaseEvents", false) == 0){
						
						writeUtfString(path, line+"\n");
					}
					
					del = " \"";
					s1 = d_creationTimeE;
					s2 = "globalInstanceId=";
					s3 = d_creationTimeE;
					// Every line in the copied range refreshes dateForProps and idForProps, so
					// they end holding the last event's values, the next run's resume point.
					getWord(line, del, s1, s2, s3, true);
				}
				
			}
			raf.close();
			br.close();
			logger.log(Level.INFO, "Success");
		} catch (IOException e) {
			// The count reached so far is still returned; collectingStart reads collectResult
			// instead.
			collectResult = 1;
			logger.log(Level.SEVERE, "Error: " + e);
		}
		return linesCount;
	}

	/**
	 * Get value of logging variables
	 * 
	 * @param adminOpName the AdminOperations ObjectName
	 * @param value to be processed
	 * @return the path with its variables expanded
	 * @exception Exception
	 */
	private String formLogPath(ObjectName adminOpName, Object value) throws Exception {
		String path = value.toString();
		String operation = "expandVariable";
		
		String[] signature = new String[] { "java.lang.String" };
		String[] parms = null;
		
	    // Each pass expands the first $(...) or ${...} variable through the server's
	    // expandVariable operation, with backslashes turned into '/'; the loop repeats while any
	    // '$' remains, so variables inside an expansion are expanded too.
	    while (path.indexOf('$') >= 0) {
	    	String newPath;
			parms = new String[] {getElement(varPattern, path) };
			newPath = adminClient.invoke(adminOpName, operation, parms, signature).toString();
			newPath = newPath.replace('\\', '/');
			path = path.replaceFirst("\\$[\\(|\\{]([^/]+)[\\)|\\}]", newPath);
	    }
	    return path;
	} 
	
	
	/**
	 * Get AdminOperations agent for given specifier
	 * 
	 * @param objects the set of AdminOperations ObjectNames
	 * @param value specifier
	 * @return name the ObjectName of AdminOperations for specifier or the default
	 * @exception Exception
	 */
	public ObjectName getAdminOperationsAgent(Set objects, String value) throws Exception {
		
		// The default name tells getLogPaths no agent matched; when several match, the last one
		// iterated wins.
		ObjectName agent = new ObjectName("WebSphere:name=AdminOperations");
		if(!objects.isEmpty()) {
			Iterator it = objects.iterator();
			while(it.hasNext()) {
				ObjectName val = (ObjectName)it.next();
				if(extractSourceInfo(val).equals(value)) {
					agent = val;
				}
			}
		} else {
			logger.log(Level.WARNING, "AdminOperations MBean was not found");
		}
		return agent;
	}
	
	/**
	 * Pattern definitions for splitting property keys and expanding variables
	 */
	static Pattern propsPattern = Pattern.compile("(\\D+)");
	/**
	 * propsPattern finds a key's leading non-digit run, instPattern its first digit run,
	 * varPattern a path variable, and stripPrefix removes a ",name=" part from a match.
	 */
	static Pattern instPattern = Pattern.compile("(\\d+)");
	static Pattern varPattern = Pattern.compile("\\$[\\(|\\{]([^/]+)[\\)|\\}]");
	static Pattern stripPrefix = Pattern.compile(",[^=]+=");
	
	private String extractSourceInfo(ObjectName objectName) {
		String cell = objectName.getKeyProperty("cell");
		String server = objectName.getKeyProperty("process");
		String node = objectName.getKeyProperty("node");
		return "cells/" + cell + "/nodes/" + node + "/servers/" + server;
	}
	
	private String getElement(Pattern pattern, String key) {
		// Returns the first match with its first ",name=" part removed; throws AssertionError when
		// nothing matches, e.g. instPattern on a key without digits.
		Matcher matcher = pattern.matcher(key.subSequence(0,key.length()));
		if (!matcher.find()) 
			throw new AssertionError("Pattern matcher didn't find " + pattern.toString() + " in " + key);
		String trial = matcher.group();
		return stripPrefix.matcher(trial.subSequence(0,trial.length())).replaceFirst("");
	}
	
	/**
	 * Appends content to a file in UTF-8, exits the program on I/O error
	 * 
	 * @param path output file
	 * @param content text to append
	 */
	
	public static void writeUtfString(String path, String content) {
		BufferedWriter writer = null;
		try {
			// The file is opened in append mode and closed on every call; an I/O error exits with
			// code 1 and ends the whole run.
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(path, true), "UTF-8"));
			writer.write(content);
			writer.close();
		} catch (IOException e) {
			System.out.println(e.getMessage());
			Runtime.getRuntime().exit(1);
		}
	}
}
