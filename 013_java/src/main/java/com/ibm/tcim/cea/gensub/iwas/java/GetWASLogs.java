package com.ibm.tcim.cea.gensub.iwas.java;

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

/**
 * iWas collector
 * Uses the showlog tool to collect WAS service log dumps
 * writes chunks of events to a file
 * writes info about chunks to properties file
 */

public class GetWASLogs
{
    private String                  nodeHost          = null;               // host
    private String                  nodePort          = null;               // Port
    private String                  userName          = null;               // user name, must exist
    private String                  password          = null;               // for user with password
    private String                  showlog           = null;               // FQN showlog
    private String                  chunk             = null;               // filename for storing events
    private String                  propsFile         = null;
    AdminClient                     adminClient       = null;               // administration client - main instance
    Properties                      propsAll          = null;

    private int                     collectResult     = 0;

    // instance switch
    private String                  idForProps        = null;
    private String                  dateForProps      = null;

    private static Logger           logger            = Logger.getLogger("MyLog");

    private static final String     PATH_PROPS        = "path";
    private static final String     SERVER_PROPS      = "server";
    private static final String     PATH_PREFIX       = "Path";
    private static final String     SERVER_PREFIX     = "Server";
    private static final String     DELIM             = "-";
    private static final String     CREATION_TIME     = "creationTime";
    private static final String     CREATION_TIME_EQ  = "creationTime=";
    private static final String     GLOBAL_INSTANCE_ID = "globalInstanceId";
    
    /**
     * Main()
     * 
     * @param arg
     */

    public static void main(String[] arg) {
        // Arguments are joined without separators, so values cannot contain option names.
        // parseArgs slices between consecutive flags in this fixed order.
        String args = "";
        for (int i = 0; i < arg.length; i++) {
            args = args + arg[i];
        }
        try {
            String nodeHost = parseArgs(args, "-host", "-port");
            String nodePort = parseArgs(args, "-port", "-username");
            String userName = parseArgs(args, "-username", "-password");
            String password = parseArgs(args, "-password", "-showlog");
            String showlog = parseArgs(args, "-showlog", "-chunk");
            String chunk = parseArgs(args, "-chunk", "-stdinpassword");
            String stdinpassword = parseArgs(args, "-stdinpassword", "-propsfile");
            // Equal start and end take everything after the flag, so -propsfile must come last.
            String propsFile = parseArgs(args, "-propsfile", "-propsfile");

            // The password given on the command line is replaced by one line read from standard
            // input.
            if (stdinpassword.toLowerCase().equals("yes")) {
                BufferedReader console = new BufferedReader (new InputStreamReader (System.in));
                password = console.readLine();
            }

            logger = Logger.getLogger("MyLog");
            logger.setLevel(Level.ALL);

            // start main functional part
            boolean isSuccess = false;

            int serverNumber =0;
            int errorLevel = 0;
            GetWASLogs instance = new GetWASLogs(nodeHost, nodePort, userName, password, showlog, chunk, propsFile, "", "",logger);
            logger.log(Level.INFO, "Collect WAS IBM Service Logs use "+ showlog +" tool");

            // create client
            instance.adminClient = instance.createAdminClient();
            serverNumber = instance.getLogPaths();

            for (int i = 0; i < serverNumber; i++) {
                // Success of any one path is enough to write the props file. The exit code is 1
                // only when every path failed or none exist.
                int result = instance.showlogRun(instance.propsAll.getProperty(PATH_PROPS+i),i);
                if (result == 0) {
                    isSuccess = true;
                }
            }

            if (isSuccess) {

                // write result to props file
                logger.log(Level.INFO, "Store information in properties file.");
                instance.writeProps(instance.propsFile);
            } else {
                errorLevel = 1;
            }
            Runtime.getRuntime().exit(errorLevel);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            Runtime.getRuntime().exit(1);
        }
    }

    // constructor
    GetWASLogs(String nodeHost, String nodePort, String userName, String password, String showlog, String chunk, String propsFile, String idForProps, String dateForProps, Logger logger) {
        this.nodeHost = nodeHost;
        this.nodePort = nodePort;
        this.userName = userName;
        this.password = password;
        this.showlog = showlog.trim();
        this.chunk = chunk;
        this.propsFile = propsFile;
        this.propsAll = new Properties();
        this.idForProps = idForProps;
        this.dateForProps = dateForProps;
        this.logger  = logger;
    }

    /**
     * parseArgs() - method  used for parsing input parameters
     * 
     * @param args (String) - input parameters as single string
     * @param start (String) - start string symbols
     * @param end (String) - end string symbols
     * @return String
     */

    public static String parseArgs(String args, String start, String end) {
        String RES = "";
        // If the start flag is absent, indexOf returns -1 and the slice begins at
        // start.length()-1. A missing end flag throws StringIndexOutOfBoundsException.
        if (start.equals(end)) {
            RES = args.substring(args.indexOf(start) + start.length());
        } else
            RES = args.substring(args.indexOf(start) + start.length(),
                    args.indexOf(end));
        return RES;
    }
    /**
     * createAdminClient() - method for creation AdminClient
     * 
     * @return AdminClient instance
     * @throws Exception
     */
    private AdminClient createAdminClient() throws Exception {
        Properties properties = new Properties();
        // The SOAP connector is used with security enabled and the given credentials.
        properties.setProperty(AdminClient.CONNECTOR_TYPE, AdminClient.CONNECTOR_TYPE_SOAP);
        properties.setProperty(AdminClient.CONNECTOR_HOST, nodeHost);
        properties.setProperty(AdminClient.CONNECTOR_PORT, nodePort);
        properties.setProperty(AdminClient.CONNECTOR_SECURITY_ENABLED, "true");
        properties.setProperty(AdminClient.USERNAME, userName);
        properties.setProperty(AdminClient.PASSWORD, password);
        logger.log(Level.INFO, "Connect to host "+ nodeHost + " at port "+ nodePort+" with SOAP connector.");
        return AdminClientFactory.createAdminClient(properties);
    }

    /**
     * getLogPaths() - heart of connector. Connects to administration space
     * and gets from this MBean admOperations necessary paths for all server on current node
     * add this all path to properties file
     *
     * @return int - actual number of Paths
     */
    
    private int getLogPaths() {
        int count = 0;
        try {            
            // get the session information.
            Session session = adminClient.isAlive();

            Set adminOperationsSet = adminClient.queryNames(new ObjectName("WebSphere:*,type=AdminOperations"), null);     // Possible set {MBeans AdminOperation}

            ConfigService service = new ConfigServiceProxy(adminClient);

            int indx = 0;
            ObjectName adminOperationsObjectName = new ObjectName("WebSphere:name=AdminOperations");  // Sentinel - see later

            // Find all RASLoggingService configuration objects
            ObjectName[] RASSetList = service.resolve(session,"RASLoggingService");

            for (int i = 0; i < RASSetList.length; i++) {
                ObjectName ras = (ObjectName) service.getAttribute(session,
                        RASSetList[i], "serviceLog", false);
                // The serviceLog name can contain WAS variables, which formLogPath expands.
                String nameArg = "name"; // attribute
                Object name = service.getAttribute(session, ras,
                        nameArg, false);
                String nodes = RASSetList[i].getKeyProperty("_Websphere_Config_Data_Id");
                // The config data id is expected to hold the server's config path before '|'. It
                // is matched against the cell/node/server path built in extractSourceInfo.
                String node = nodes.substring(0, nodes.indexOf('|'));
                // get the AdminOperations MBean for the current server.

                ObjectName adminOperations = getAdminOperationsAgent(adminOperationsSet, node);

                // Paths for current server will be got only if its AdminOperations MBean
                // was found; the sentinel means no MBean matched the server.

                if (!adminOperations.equals(adminOperationsObjectName)) {

                    // Put in properties variables defined in WAS config
                    // for that server in the serverLog file name
                    propsAll.setProperty(PATH_PREFIX+indx, formLogPath(adminOperations, name));
                    propsAll.setProperty(SERVER_PREFIX+indx, node);
                    indx++;
                }
            }

            logger.log(Level.INFO, "Number of servers managed by node: "+ indx);

            // add servers on same paths to props. File
            count = formProperties(removePaths(indx));
            logger.log(Level.INFO, "Number of instances on current system: "+ count);
           
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            e.printStackTrace();
        }
        return count;
    }

    /**
     * removePaths() -
     * 1. Check if dir by path exist
     * 2. remove Paths and server if not
     * 3 update count value
     * @param count - input - number of paths
     * @return result - updated number of paths
     */
    private int removePaths(int count) {
        int result = 0;
        // The paths kept are renumbered 0..result-1, so that formProperties finds them all.
        for (int i = 0; i < count; i++) {
            File pathsFile = new File(propsAll.getProperty(PATH_PREFIX+i));
            if (!pathsFile.exists()) {
                logger.log(Level.INFO, propsAll.getProperty(PATH_PREFIX+i));
                propsAll.remove(PATH_PREFIX+i);
                propsAll.remove(SERVER_PREFIX+i);
            } else {
                if (result < i) {
                    setNewProp(PATH_PREFIX+i, PATH_PREFIX+result);
                    setNewProp(SERVER_PREFIX+i, SERVER_PREFIX+result);
                }
                result++;
            }
        }
        return result;
    }
    /*
     * Check props for Naming service and old Instances Add their into props
     */

    private void addOldProps(Properties pr_files, int count) {
        Enumeration propFiles = pr_files.propertyNames();
        // Old server entries that were not matched are re-added after the current paths. An index
        // 0 in the key maps to count, and any other index N maps to count+1+N.
        int k = count + 1;
        while (propFiles.hasMoreElements()) {
            String file = (String) propFiles.nextElement();
            // propsPattern takes the first run of non-digits, so only keys that start with
            // "server" are copied. For example, "server2-1" gives "server", its instance "2", and
            // its sub-index "1".
            if (getElement(propsPattern, file).equals(SERVER_PROPS)) { // Check
                                                         // that find Server
                                                         // props.
                String inst = getElement(instPattern, file); // SERVER_PROP
                                                             // with Instance N
                String delim = parseArgs(file, DELIM, DELIM);
                String ind = parseArgs(file, SERVER_PROPS, DELIM);
                Integer value = new Integer(ind);
                if (value.intValue() == 0) {
                    k = count;
                } else
                    k = k + value.intValue();
                propsAll.setProperty(SERVER_PROPS + k + DELIM + delim,
                        getProperty(file, pr_files)); // ServerN-0
                propsAll.setProperty(CREATION_TIME + k, getProperty(CREATION_TIME + inst,
                        pr_files));
                propsAll.setProperty(GLOBAL_INSTANCE_ID + k, getProperty(
                		GLOBAL_INSTANCE_ID + inst, pr_files));
            }
            k = count + 1;
        }
        return;
    }
    /**
     * setNewProp()
     * Checks property for parameter "one" in main props file
     * add to main props - param "two" like key and property value as value
     * remove old key from props
     * @param one - String - key to check
     * @param two - String - new key
     * @return boolean result
     */

    private boolean setNewProp(String one, String two) {
        boolean result = false;
        if (propsAll.containsKey(one)) {
            propsAll.setProperty(two, propsAll.getProperty(one));
            propsAll.remove(one);
            result = true;
        }
        return result;
    }

    private String getProperty(String property, Properties props) {
        // "fake" is the marker for an absent key that collectingStart checks.
        String result = "fake";
        if (props.containsKey(property)) {
            result = props.getProperty(property);
        }
        return result;
    }

    /**
     * formProperties()  - method check same Paths in properties file and build
     * necessary structure for multi Server on same Path
     *
     * @param count Number of servers on node
     * @return int Number of unique paths
     */

    private int formProperties( int count) {
        int result = count;
        int pathNumber = 0;
        int serverNumber = 0;

        Properties propsPaths = readProps(propsFile);
        Properties oldProps = readProps(propsFile);
        String groupPath = "";
        // The loop relies on PathN keys being numbered 0..count-1, as removePaths leaves them. A
        // path merged into an earlier one is removed, and setNewProp then skips its index.
        for (int i = 0; i < count; i++) {
            serverNumber = 0;
            groupPath = ""; // string for Naming Service path

            // Check next Node Path, but set Server0
            if (setNewProp(PATH_PREFIX + i, PATH_PROPS+pathNumber)) {
                groupPath = propsAll.getProperty(PATH_PROPS+pathNumber);
                String serverName = propsAll.getProperty(SERVER_PREFIX + i);
                setNewProp(SERVER_PREFIX + i, SERVER_PROPS + pathNumber
                        + DELIM + serverNumber);
                Enumeration tempEn = propsPaths.propertyNames(); // Get old
                                                                         // properties
                                                                         // file

                System.out.println(serverName);
                while (tempEn.hasMoreElements()) { // Set creationTime etc for
                                                      // Server0

                    String checkKey = (String) tempEn.nextElement();
                    // The old file is read twice. propsPaths is only searched, while oldProps
                    // keeps whatever remained unmatched for addOldProps.
                    if (propsPaths.getProperty(checkKey).equals(serverName)) {
                        // Check Instance number
                        String inst = getElement(instPattern, checkKey);
                        // add instance to Paths
                        propsAll.setProperty(
                                CREATION_TIME + pathNumber, getProperty(
                                        CREATION_TIME + inst, propsPaths));
                        propsAll.setProperty(
                        		GLOBAL_INSTANCE_ID + pathNumber, getProperty(
                                        GLOBAL_INSTANCE_ID + inst, propsPaths));

                        oldProps.remove(checkKey);
                        oldProps.remove(CREATION_TIME + inst);
                        oldProps.remove(GLOBAL_INSTANCE_ID + inst);
                    }
                }
                pathNumber++;
            }

            // Check other Servers for same path
            for (int j = i + 1; j < count; j++) {

                String s = propsAll.getProperty(PATH_PREFIX + j);

                if (propsAll.containsKey(PATH_PREFIX + j)
                        && groupPath.equals(s)) {
                    serverNumber++;
                    result--;
                    Enumeration tempEn2 = propsPaths.propertyNames();
                    while (tempEn2.hasMoreElements()) { // Remove old entries
                                                           // for other Nodes

                        String checkKey = (String) tempEn2.nextElement();

                        String checkNS = getProperty(SERVER_PREFIX + j, propsAll);

                        if (propsPaths.getProperty(checkKey).equals(
                                checkNS)) {
                            oldProps.remove(checkKey);
                        }
                    }

                    // The server joins the group of path i, numbered pathNumber - 1.
                    setNewProp(SERVER_PREFIX + j, SERVER_PROPS + (pathNumber - 1)
                            + DELIM + serverNumber);
                    propsAll.remove(PATH_PREFIX + j);
                }
            }
        }

        addOldProps(oldProps, result);
        return result;
    }

    /**
     * showlogRun() - method that runs showlog and parses its output
     *
     * @param path String - Path for current dir and server to get log
     * @param number int - index of the path
     * @return int 0-success; 1- fail
     */
    private int showlogRun( String path, int number) {
        int result = 0;
        try {
            logger.log(Level.INFO, "Showlog tool starts for: " + path);

            // Temporary file for the showlog dump
            String tempfile = chunk + number + "_" + number;
            File one_time_file = new File(tempfile);

            // Create new process.
            // pass parameters to showlog tool - fill array
            String[] cmd =
            {
                showlog,
                "-format",
                "CBE-XML-1.0.1",
                path,
                tempfile
            };

            Process proc = Runtime.getRuntime().exec(cmd);
            InputStream stderr = proc.getErrorStream();
            InputStreamReader inError = new InputStreamReader(stderr);
            BufferedReader brError = new BufferedReader(inError);
            String line = null;
            boolean isError = false;

            // Get error streams
            while ((line = brError.readLine()) != null) {
                System.out.println(line);
                isError = true;
            }
            // A nonzero exit is a failure for this path.
            if (proc.waitFor() == 0) {
                logger.log(Level.INFO, "Dump created ");
                proc.destroy();

                // saving variables
                dateForProps   = getProperty(CREATION_TIME + number, propsAll);
                idForProps = getProperty(GLOBAL_INSTANCE_ID + number, propsAll);

                // collectingStart sets result
                if (isError) {
                    logger.log(Level.WARNING, "Showlog ended work with errors.");
                    logger.log(Level.WARNING, "Collect for "+ path + "will not performed");
                    result = 1;
                } else {
                    logger.log(Level.INFO, "Perform collect for text dump of "+path);
                    result = collectingStart(tempfile,Calendar.getInstance());
                    one_time_file.delete();
                }
                // The date and id left by the scan are saved under this index for the next run.
                // pathN is removed so that writeProps does not persist it.
                propsAll.setProperty(CREATION_TIME + number, dateForProps);
                propsAll.setProperty(GLOBAL_INSTANCE_ID + number, idForProps);
                propsAll.remove(PATH_PROPS + number);
            } else {
                result = 1;
            }
        } catch (Exception e) {
            result = 1;
            logger.log(Level.SEVERE, "Exception");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * collectingStart() - method that starts the event collector
     *
     * @param tempfile String - dump file name
     * @param cal Calendar - current time
     * @return int
     * @throws Exception
     */
    public int collectingStart(String tempfile, Calendar cal) throws Exception {

        // local define variables for parsing
        String firstWordFS = new String(); // First word for first scan params
        String secondWordFS = new String(); // Second word for first scan params
        String firstWordSS = new String(); // First word for second scan params
        String firstMarker = new String(); // Token delimiters for the scan
        boolean byId = false; // scan starts from a stored instance id

        // define initial value
        int count = 0;
        // Each server's collect starts without the I/O error of an earlier one.
        collectResult = 0;

        // here we have dumpfile - start parsing file

        // check for instanceId or timestamp

        if (idForProps.equals("fake")) {

            // scan by date

            firstMarker = "\"T";

            count = 1;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            if (dateForProps.equals("fake")) {
                logger.log(Level.INFO,"This is initial collect");
                // Initial collect: start from two days before today. For example, a run on the
                // 10th scans for the 8th, then the 9th, and stores the 10th for the next run.
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) - 2);
            } else {
                logger.log(Level.INFO,"This is non-initial collect");
                logger.log(Level.INFO,"Collect messages from the date:"+ dateForProps);
                cal.setTime(sdf.parse(dateForProps));
            }

            // The three words are the start date, the next day and the day after. The last of
            // these becomes the stored date, so the next run resumes one day after the second scan
            // day.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            firstWordFS = sdf.format(cal.getTime());
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) + 1);
            secondWordFS = sdf.format(cal.getTime());
            // remember timestamp for next step
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) + 1);
            firstWordSS = sdf.format(cal.getTime());
            dateForProps = firstWordSS;
        } else {
			// we have instance id - need to check overall file.

            firstMarker = "\"";
            logger.log(Level.INFO,"This is non-initial collect");
            logger.log(Level.INFO,"Collect messages from the id:"+ idForProps);

            // First scan variables
            firstWordFS = idForProps;
            secondWordFS = firstWordFS;
            // Second scan variables
            firstWordSS = idForProps;

            count = 2;
            byId = true;
        }

        int value = collecting(firstWordFS, secondWordFS, firstWordSS, tempfile,
                chunk, firstMarker, count);

        // stored id was not found - take the whole file

        if ((value == 0) && (collectResult == 0) && byId) {

            count = 0;
            logger.log(Level.WARNING, "No valid id or timestamp was found.");
            logger.log(Level.WARNING,"Collect the whole file");
            firstMarker = " \"";
            firstWordFS = CREATION_TIME_EQ;
            collecting(firstWordFS, firstWordFS, firstWordFS, tempfile, chunk, firstMarker, count);

        }

        return collectResult;

    }

    /**
     * readProps() - method for read all props values
     *
     * @param propertyFile String - file path
     * @return Properties
     */
    public Properties readProps(String propertyFile) {
        Properties pr = new Properties();
        try {
            // A missing file yields empty Properties, which is the first-run case.
            pr.load(new FileInputStream(new File(propertyFile)));
        } catch (FileNotFoundException e) {
            return pr;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pr;
    }

    /**
     * writeProps() - method for writing all properties to file
     *
     * @param propertyFile String - file to write all properties
     */
    public void writeProps(String propertyFile) {
        try {
            propsAll.store(new FileOutputStream(new File(propertyFile)), "properties file for WAS ES");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * getWord() - Method for identification instanceId and timestamp
     *
     * @param line String - line to scan
     * @param delim String - delimiters
     * @param firstMarker String - first marker
     * @param secondMarker String - second marker
     * @param thirdMarker String - third marker
     * @param parse boolean - parse options - true - parse for instanceID or Date
     * @return int 1 if a marker was found, otherwise 0
     */
    public int getWord( String line , String delim , String firstMarker ,String secondMarker , String thirdMarker , boolean parse) {

        int count = 0;
        StringTokenizer st = new StringTokenizer(line, delim, true); // true
																	// indicate
																	// that
																	// delimiters
																	// will be
																	// returned
        try {
			while (st.hasMoreTokens()) {
                String tok = st.nextToken();

                // With returnDelims true, a marker token is followed by a delimiter token and then
                // the value. For example, with delimiters space and quote,
                // `creationTime="2020-01-01"` yields "creationTime=", then the quote, then the
                // value.
                if (tok.equals(firstMarker) || tok.equals(secondMarker) || tok.equals(thirdMarker)) {
                    count = 1;
                    if (!parse) break;

                    if (tok.equals(firstMarker))
                    {
                    	// The skip assumes the delimiter follows the marker directly. If the line
                    	// ends first, NoSuchElementException is caught below and the count already
                    	// set is still returned.
                    	st.nextToken(); //  Skip delimiter
                        dateForProps = st.nextToken();
                    }
                    else if (tok.equals(secondMarker))
                    {
                    	st.nextToken(); //  Skip delimiter
                        idForProps = st.nextToken();
						// The scan stops at the instance id, so a creationTime appearing after it
						// on the same line is not read.
						break;
					}
                }
            }
        } catch (NoSuchElementException e) {
            System.out.println("Error: " + e);
        }

        return count;
    }

    /**
     *  collecting - method for main processing
     * @param firstWordFS String - first word for first scan
     * @param secondWordFS String - second word for first scan
     * @param firstWordSS String - first word for second scan
     * @param fileName String - file to process
     * @param chunk String - Result file name
     * @param firstMarker String - token delimiters for the first scan
     * @param count int - count value indicate type of scanning: first, second or both
     * @return int - number of markers found
     * @throws Exception
     */
    public int collecting(String firstWordFS, String secondWordFS, String firstWordSS, String fileName, String chunk, String firstMarker , int count) throws Exception {

        String firstWordScan = firstWordFS;
        String secondWordScan = secondWordFS;
        String thirdWordScan = firstWordSS;
        String firstMarkerScan = firstMarker;
        int RetVal = 0;
        // Write in file variables
        try {
            String line = null;
            String save = null;
            // The RandomAccessFile only positions at the end of the file and is never written
            // through. All output goes through writeUtfString.
            RandomAccessFile raf = new RandomAccessFile(chunk, "rw");
            raf.seek(raf.length());
            BufferedReader io=new BufferedReader(new FileReader(fileName));
            // Scan state machine: RetVal counts marker hits up to count. Once RetVal reaches
            // count, every later line is appended to the chunk except lines holding "/> <" tokens
            // equal to CommonBaseEvents, and each written line updates dateForProps and idForProps
            // from its attributes.
            while ((line = io.readLine()) != null) {

                if (RetVal < count) {
                    RetVal = RetVal
                            + getWord(line, firstMarkerScan, firstWordScan,
                                    secondWordScan, thirdWordScan, false);
                }

                // After the first hit the search words switch to the creationTime= and
                // globalInstanceId= attributes. In id mode (count 2) the second hit must be an
                // attribute line that follows the one holding the stored id.
                if (RetVal == 1) {
                    firstMarkerScan = " \"";
                    firstWordScan = CREATION_TIME_EQ;
                    secondWordScan = GLOBAL_INSTANCE_ID + '=';
                    thirdWordScan = CREATION_TIME_EQ;
                }

                // With count 0 (whole-file mode) this is true from the first line, so the entire
                // dump is copied. With count 1 (date mode) copying starts at the first line
                // holding any of the three date words.
                if (RetVal == count) {
                    // Lines whose "/> <"-delimited tokens include CommonBaseEvents are not
                    // written.
                    if (getWord(line, "/> <", "CommonBaseEvents",
                            "CommonBaseEvents", "CommonBaseEvents", false) == 0) {
                        save = line + "\n";
                        // Each line reopens the chunk in append mode as UTF-8. An I/O error exits
                        // the JVM with status 1.
                        writeUtfString(chunk, save);
                    }
                    // Set Strings for line parsing
                    firstMarkerScan = " \"";
                    firstWordScan = CREATION_TIME_EQ;
                    secondWordScan = GLOBAL_INSTANCE_ID + '=';
                    thirdWordScan = CREATION_TIME_EQ;
                    getWord(line, firstMarkerScan, firstWordScan, secondWordScan,
                            thirdWordScan, true);
                }
            }

            raf.close();

            io.close();

            logger.log(Level.INFO, "Success");
        } catch (java.io.IOException E) {
            collectResult = 1;
            logger.log(Level.SEVERE, "Error: " + E);
        }
        return RetVal;
    }

    /**
     * formLogPath() - method for form each server log path, based on
     * serverlog path name
     *
     * @param agent ObjectName
     * @param name Object
     * @return String (an expanded "Path")
     * @throws Exception
     */

    private String formLogPath( ObjectName agent, Object name) throws Exception {

        String aName = name.toString();
        String operationName = "expandVariable";

        String[] signature = { "java.lang.String" };

        for (;;) {

            // Each pass expands the first $(VAR) or ${VAR} through the server's AdminOperations
            // expandVariable. The loop ends only when no '$' remains.
            if (aName.indexOf('$') < 0)
                break;
            String varName = getElement(varPattern, aName);
            String[] params =
            {
                varName
            };

            // Every step we make sure the Path has no back-slashes,
            // otherwise the regexp replacement fails on the next iteration.

            aName = aName.replaceFirst("\\$[\\(|\\{]([^/]+)[\\)|\\}]",
                    adminClient.invoke(agent, operationName, params, signature).toString().replace('\\', '/'));

        }
        return aName;
    }

    /**
     * getAdminOperationsAgent() - method for finding the AdminOperations MBean of a server
     *
     * @return ObjectName - AdminOperations Mbean, or the sentinel if none matched
     * @throws Exception
     */

    public ObjectName getAdminOperationsAgent( Set adminExObjectNameSet, String serverPath)
            throws Exception {

        ObjectName agent = new ObjectName("WebSphere:name=AdminOperations");

        if (!adminExObjectNameSet.isEmpty()) {

            for (Iterator it = adminExObjectNameSet.iterator(); it.hasNext();) {
                ObjectName objName = (ObjectName) it.next();

                String source = extractSourceInfo(objName);
                // If several MBeans match, the last one iterated wins.
                if (source.equals(serverPath)) {

                    agent = objName;

                }
            }
        } else
            logger.log(Level.WARNING, "AdminOperations MBean was not found");

        return agent;
    }

    static Pattern propsPattern = Pattern.compile("(\\D+)");
    static Pattern instPattern = Pattern.compile("(\\d+)");
    static Pattern varPattern = Pattern.compile("\\$[\\(|\\{]([^/]+)[\\)|\\}]");
    static Pattern stripPrefix = Pattern.compile(",[^=]+=");

    /**
     * extractSourceInfo() - builds the configuration path of the server
     * the MBean belongs to, from its cell, node and process keys.
     *
     * @return String
     */

    private String extractSourceInfo(ObjectName objName) {

        String cellName = objName.getKeyProperty("cell");
        String processName = objName.getKeyProperty("process");
        String nodeName = objName.getKeyProperty("node");
        String option = "cells" + '/' + cellName + '/' + "nodes" + '/' + nodeName
                + '/' + "servers" + '/' + processName;

        return option;
    }

    /**
     * Returns the first match with any ",key=" prefix removed. No match throws AssertionError.
     */
    private String getElement( Pattern pattern, String in) {
        CharSequence ref = in.subSequence(0, in.length());
        Matcher matcher = pattern.matcher(ref);
        if (!matcher.find()) {
            throw new AssertionError("Pattern matcher didn't find "
                    + pattern.toString() + " in " + in);
        }
        String name = matcher.group();
        ref = name.subSequence(0, name.length());
        matcher = stripPrefix.matcher(ref);
        return matcher.replaceFirst("");
    }

    public static void writeUtfString( String file, String save) {

        try {
            BufferedWriter bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
            bufferedWriter.write(save);
            bufferedWriter.close();
        } catch (IOException e) {
            System.out.println(e.getMessage());
            Runtime.getRuntime().exit(1);
        }
    }
}
