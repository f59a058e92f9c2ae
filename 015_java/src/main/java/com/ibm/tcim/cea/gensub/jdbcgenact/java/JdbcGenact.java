/*
 * Command-line extractor that runs a SQL query read from a file over JDBC and appends each result
 * row as a separated text line to an output file. It reads only rows newer than a mark kept for
 * each SQL file in a properties file. main drives a fixed order of steps: parse and default the
 * -key=value arguments, load the mark with parsePropsFile, optionally ask the database for the
 * greatest timestamp, wrap the file's query in a WHERE built by prepareSqlQuery, stream rows
 * through writeData, then store the new mark with writePropsFile. The steps share state through
 * static fields instead of parameters, so each method relies on the earlier ones having run.
 * Failures print a message and end the process with a nonzero exit code chosen by stage and
 * exception type.
 */
package com.ibm.tcim.cea.gensub.jdbcgenact.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

public class JdbcGenact
{
    //  Variables

    public static String timeID; // Greatest value of column ID OR TIME
    /**
     * The SQL file path is used verbatim as the key of this query's mark in the properties file,
     * so the same file given by another path gets a separate mark. It is also written as the first
     * field of every output row.
     */
    public static String sqlfile;

    /**
     * Set by parsePropsFile. It is true whenever no regular mark exists (no file, no key, or only
     * a FIRST_ key), which makes prepareSqlQuery filter on the timestamp column or not at all
     * instead of on the ID.
     */
    public static boolean firstCollect = false; // = true - initial collect
    /**
     * Set on the first row read in writeData and never reset; writePropsFile uses it to decide
     * whether a FIRST_ entry becomes a regular one.
     */
    public static boolean isCollected = false;// = true - if records collected

    static String propsfile;
    /**
     * An empty string means the column is not used; main defaults both column names to empty.
     * Which of the two are non-empty picks the filter in prepareSqlQuery and the mark in
     * writeData.
     */
    public static String idColumn;
    public static String tdColumn;
    /**
     * SimpleDateFormat pattern for the two-days-back fallback; main must assign it before
     * parsePropsFile, because goBackInTime applies it.
     */
    public static String datetimeformat;
    
    /**
     * Compared exactly with "string": that value quotes the timestamp as a plain literal, while
     * any other value, including the default native, uses the JDBC {ts '...'} escape.
     */
    static String timecolumntype;
    
    /**
     * Holds the whole properties file and is shared by the load in parsePropsFile and the store in
     * writePropsFile, so marks of other SQL files kept in the same file survive the rewrite.
     */
    public static Properties propsFileTable = new Properties();
    /**
     * Upper bound from the MAX query; prepareSqlQuery reads it only when a timestamp column is set
     * and no ID column is.
     */
    static String maxTime = "";
    /**
     * Rows written in this run, reported in the final log line.
     */
    static long counter = 0;



    public static void main(String[] args) 
    {

        Properties jdbcprops = new Properties();
        Connection con = null;
        String query = "";
        String queryMaxTime = "";
        Statement stmt = null;
        //parsed  args into custom properties
        
        System.out.println(getCurrentTime() + " Starting jdbc-genact.");
        //
        try 
        {
            // Exit codes used below: 1 bad argument syntax, 2 missing required argument, 3
            // unreadable properties file, 5 unreadable SQL file, 4 connect failure, 8 driver class
            // not found, 9 SQL error or no readable maximum, 6 failure while writing rows, 7
            // properties write failure, 0 success.
            jdbcprops = parseArgs(args);
        }
        catch (ParseException pe) 
        {
            printUsage("jdbc-genact encountered an error: "+pe.getMessage());
            Runtime.getRuntime().exit(1);
        }

        // checkArgs prints the usage text itself, so only the exit is needed here.
        if (!checkArgs(jdbcprops)) 
        {
            Runtime.getRuntime().exit(2);
        }
        
        
    
        // Check of parameters && assigning default values
        jdbcprops.setProperty("useheaderline",jdbcprops.getProperty("useheaderline","yes"));
        // Defaults are written back into the table, so the later getProperty calls for these keys
        // never return null.
        jdbcprops.setProperty("separator",jdbcprops.getProperty("separator",";"));
        jdbcprops.setProperty("eraseoutfile",jdbcprops.getProperty("eraseoutfile","yes"));
        jdbcprops.setProperty("idcolumn",jdbcprops.getProperty("idcolumn",""));
        jdbcprops.setProperty("tdcolumn",jdbcprops.getProperty("tdcolumn",""));
        jdbcprops.setProperty("datetimeformat",jdbcprops.getProperty("datetimeformat","yyyy-MM-dd HH:mm:ss"));
        jdbcprops.setProperty("timecolumntype",jdbcprops.getProperty("timecolumntype","native"));
        // Host and port are stored as empty strings rather than left absent, because getConnection
        // calls length() on them. For DB2, both being empty selects the local driver URL.
        jdbcprops.setProperty("host",jdbcprops.getProperty("host",""));
        jdbcprops.setProperty("port",jdbcprops.getProperty("port",""));
        
        // This must precede parsePropsFile, whose fallback value comes from goBackInTime using
        // this pattern.
        datetimeformat = jdbcprops.getProperty("datetimeformat");
        timecolumntype = jdbcprops.getProperty("timecolumntype");
        sqlfile = jdbcprops.getProperty("sqlfilename");
        idColumn = jdbcprops.getProperty("idcolumn");
        tdColumn = jdbcprops.getProperty("tdcolumn");
        propsfile = jdbcprops.getProperty("props"); 

        //parsing of properties file:
        try
        {
            parsePropsFile(propsfile);
        }  
        catch(IOException ioe) 
        {
            printUsage("jdbc-genact encountered an error: "+ioe.getMessage());
            //exiting
            Runtime.getRuntime().exit(3);
        }
        // With a timestamp column, a separate connection first fixes the current maximum, and the
        // data query's upper bound uses it. Rows with later timestamps are then left out of this
        // run.
        if(tdColumn.length() > 0)
        {
            try
            { 
                queryMaxTime = getMaxTimeQuery(sqlfile, tdColumn);
            }
            catch(IOException e)
            {
                System.out.println("jdbc-genact encountered an error: " + e.getMessage());
                //exiting
                Runtime.getRuntime().exit(5);
            }
            try
            {
                System.out.println(getCurrentTime() + " Getting last timestamp from \""+jdbcprops.getProperty("driver")+"\" database at "+jdbcprops.getProperty("host"));
                //getting connection and executing query
                
                
                con = getConnection(jdbcprops.getProperty("driver"),//driver
                                    jdbcprops.getProperty("host"),//host
                                    jdbcprops.getProperty("port"),//port
                                    jdbcprops.getProperty("username"),//user
                                    jdbcprops.getProperty("passwd"),//passwd
                                    jdbcprops.getProperty("database"));//database
                stmt = con.createStatement();
                System.out.println(getCurrentTime() + " Running SQL-query: "+queryMaxTime);
                // getMaxTime reads the single MAX value and substitutes two days back when it is
                // NULL.
                maxTime = getMaxTime(stmt.executeQuery(queryMaxTime));//executing query for receiving time
                con.close();
                
            }
            catch (SQLException sqle) 
            {
                System.out.println("jdbc-genact encountered an error: " + sqle.getMessage());
                //exiting
                Runtime.getRuntime().exit(9);
            }
            catch (ClassNotFoundException cnfe) 
            {
                System.out.println("jdbc-genact encountered an error: " + cnfe.getMessage());
                cnfe.printStackTrace();
                //exiting
                Runtime.getRuntime().exit(8);
            }
            catch (IllegalAccessException iae) 
            {
                System.out.println("jdbc-genact encountered an error: " + iae.getMessage());
                //exiting
                Runtime.getRuntime().exit(9);
            }
            //check on ConnectException
            catch (ConnectException ce) 
            {
                System.out.println("jdbc-genact encountered an error: " + ce.getMessage());
                ce.printStackTrace();
                //exiting
                Runtime.getRuntime().exit(4);
            }
            System.out.println(getCurrentTime() + " Last timestamp is: "+maxTime);
        }          
        
        //creating new query...
        try
        {
            // timeID here is whatever parsePropsFile left: a stored ID or timestamp, a FIRST_
            // timestamp, or two days back.
            query = prepareSqlQuery(sqlfile,idColumn, tdColumn,timeID);//"timeID" value ID or TIME depending of isInitialCollect in "prepareSqlQuery" method.
        }
        catch(IOException e)  
        {
            System.out.println("jdbc-genact encountered an error: " + e.getMessage());
            //exiting
            Runtime.getRuntime().exit(5);
        }
        //getting connection and executing query
        try
        {
            System.out.println(getCurrentTime() + " Connecting to "+jdbcprops.getProperty("driver")+" database at "+jdbcprops.getProperty("host"));

            con = getConnection(jdbcprops.getProperty("driver"),//driver
                jdbcprops.getProperty("host"),//host
                jdbcprops.getProperty("port"),//port
                jdbcprops.getProperty("username"),//user
                jdbcprops.getProperty("passwd"),//passwd
                jdbcprops.getProperty("database"));//database
            stmt = con.createStatement();
            System.out.println(getCurrentTime() + " Running SQL-query: "+query);
            // writeData both writes the rows and moves timeID, so it must finish before
            // writePropsFile stores the mark.
            writeData(stmt.executeQuery(query),jdbcprops.getProperty("outfilename"),jdbcprops.getProperty("useheaderline"),jdbcprops.getProperty("separator"),jdbcprops.getProperty("eraseoutfile"));
            con.close();

        }
        catch (ClassNotFoundException cnfe) 
        {
            System.out.println("jdbc-genact encountered an error: " + cnfe.getMessage());
            cnfe.printStackTrace();
            //exiting
            Runtime.getRuntime().exit(8);
        }
        //check on ConnectException
        catch (ConnectException ce) 
        {
            System.out.println("jdbc-genact encountered an error: " + ce.getMessage());
            ce.printStackTrace();
            //exiting
            Runtime.getRuntime().exit(4);
        }
        catch(IOException ioe)
        {
            System.out.println("jdbc-genact encountered an error: " + ioe.getMessage());
            ioe.printStackTrace();
            //exiting
            Runtime.getRuntime().exit(6);
        }
        catch(SQLException e)
        {
            System.out.println("jdbc-genact encountered an error: " + e.getMessage());
            e.printStackTrace();
            //exiting
            Runtime.getRuntime().exit(9);
        }
        
        //writing properties file
        
        try
        {
            // Reached only when both queries and all writes succeeded, since every failure above
            // exits first.
            writePropsFile(propsfile);
        }
        catch(IOException ioe)
        {
            System.out.println("jdbc-genact encountered an error: " + ioe.getMessage());
            ioe.printStackTrace();
            //exiting
            Runtime.getRuntime().exit(7);
        }
        
        System.out.println(getCurrentTime() + " Records collected: "+ counter);        
        System.out.println(getCurrentTime() + " Exiting jdbc-genact.");
        Runtime.getRuntime().exit(0);
    }

    /**
     * Prints the error line, then a fixed help text describing each -key=value argument.
     */
    static void printUsage(String errMsg) 
    {
        String usage = "Parameters of jdbc-genact.jar:\n\n"
                + "-driver =<DB2|ORACLE|MS SQL>\n" + "[-host =<name_or_IP_of_Server>]\n" + "[-port =<port>]\n"
                + "-database =<name_of_database>\n" + "-username =<username>\n" + "-passwd =<password of the user>\n"
                + "-props =< file>\n" + "[-useheaderline =<YES|NO>]\n" + "[-eraseoutfile =  <YES|NO>]\n"
                + "[-separator =<delimiter>]\n" + "-outfilename =< file>\n" + "-sqlfilename =< file>\n"
                + "[-idcolumn =<ID_column>]\n" + "[-tdcolumn =<TIMESTAMP_column>]\n"
                + "[-datetimeformat = yyyy-MM-dd HH:mm:ss|<different timestamp format>]\n"
                + "[-timecolumntype =<string>]\n" + "\n"
                + "Where:\n"
                + "-driver - JDBC-driver which will be used. "
                + "If the user set wrong values (possible values are: DB2 for DB2 JDBC-driver , "
                + " ORACLE - for Oracle JDBC-"
                + "driver , "
                + " MS SQL for MS SQL Server JDBC-driver) then will be used \"DB2\". Required.\n"
                + "-host - Host name or IP address of server with RDBMS. This parameter is optional. NOTE: For jdbc type 2 this parameter not needed\n"
                + "-port - Number of port. This parameter is optional. NOTE: For jdbc type 2 this parameter not needed.\n"
                + "-database - name of database (alias). Required.\n" + "-username - name of user. Required.\n"
                + "-passwd - password of the user which defined by \"-user\" property. Required.\n"
                + "-props - name of properties file. Required.\n"
                + "-useheaderline - Create headline or not. Default value is \"YES\". Not required.\n"
                + "-separator - set the specific delimiter. Default value is \";\" (semicolon). Not required.\n"
                + "-eraseoutfile - erase or not output file before collect. Sometimes it's not needed to erase outputfile. This parameter is optional.\n"
                + "-outfilename - output file. Required.\n" + "-sqlfilename - File with simple SQL query. Required.\n"
                + "-idcolumn - Name of ID column. Not required.\n"
                + "-tdcolumn - Name of TIMESTAMP column. This parameter is optional.\n"
                + "-datetimeformat - datetime format of the tdcolumn column. Possible values: any pattern which java.text.SimpleDateFormat Java class is supported\n" 
                + ". This parameter is optional and should be used only if \n" 
                + "-timecolumntype = string is specified.\n" + "Jdbc-genact.jar will prepare SQL query based on received SQL query (for obtaining only new records (non-initial collect) or records for 2 days \n"
                + "ago (initial collect)) and execute the new one.\n"
                + "-timecolumntype =<string> - this parameter is passed , "
                + " if timestamp column has \"string (varchar)\" type";
        System.out.println(errMsg+"\r\n");
        System.out.println(usage+"\r");
    }

    /**
     * Splits each argument that starts with '-' at its first '=', so a value may itself contain
     * '=' (-separator== gives separator "="). Arguments without a leading '-' are ignored, an
     * empty value after '=' is kept as "", and a repeated key keeps the last value.
     */
    static Properties parseArgs(String[] args) throws ParseException 
    {
        Properties properties = new Properties(); //declaration of custom table for properties
        int indexofeq = 0;
        String param = "";
        String temparr[] = new String[2];
        properties.clear(); // cleaning of properties

        for (int i = 0; i < args.length; i++) 
        { // iterating  through arguments
            if (args[i].startsWith("-", 0)) 
            {
                param = args[i].substring(1, args[i].length());

                indexofeq = param.indexOf("=");
                // A flag with no '=' is rejected rather than treated as a switch; for example,
                // -useheaderline throws ParseException, which main turns into exit 1.
                if (indexofeq == -1) 
                {
                    throw new ParseException("Parameter \"" + param + "\" doesn't contain a value.", 0);
                }
                temparr = param.split("=", 2);
                properties.put(temparr[0], temparr[1]);
            }

        }
        return properties;
    }

    /**
     * Checks the seven required keys in a fixed order and stops at the first missing one, printing
     * the usage with its name. Only presence is checked, so an empty value such as -driver=
     * passes.
     */
    public static boolean checkArgs(Properties jdbcprops) 
    {
        boolean result = true;
        if (jdbcprops.containsKey("driver") == false) 
        {
            printUsage("jdbc-genact encountered an error: Required parameter \"driver\" isn't present");
            return false;
        }
        if (jdbcprops.containsKey("database") == false) 
        {
            printUsage("jdbc-genact encountered an error: Required parameter \"database\" isn't present");
            return false;
        }
        if (jdbcprops.containsKey("username") == false) 
        {
            printUsage("jdbc-genact encountered an error: Required parameter \"username\" isn't present");
            return false;
        }
        if (jdbcprops.containsKey("passwd") == false) 
        {
            printUsage("jdbc-genact encountered an error: Required parameter \"passwd\" isn't present");
            return false;
        }
        if (jdbcprops.containsKey("props") == false) 
        {
            printUsage("jdbc-genact encountered an error: Required parameter \"props\" isn't present");
            return false;
        }
        if (jdbcprops.containsKey("outfilename") == false) 
        {
            printUsage("jdbc-genact encountered an error: Required parameter \"outfilename\" isn't present");
            return false;
        }
        if (jdbcprops.containsKey("sqlfilename") == false) 
        {
            printUsage("jdbc-genact encountered an error: Required parameter \"sqlfilename\" isn't present");
            return false;
        }
        return result;
    }

    static void parsePropsFile(String propsfile) throws IOException 
    {
        
        // Assigned before the file is read, so every path that finds no stored value keeps the
        // two-days-back start.
        timeID = goBackInTime();//if props doesn't contain values then time will be two days back

        try 
        {
            File jdbclogfile = new File(propsfile);
            InputStream propsistream = new FileInputStream(jdbclogfile);
            propsFileTable.load(propsistream);
            // A regular key means a previous run collected rows, so its value is an ID or
            // timestamp mark and the next query filters above it.
            if (propsFileTable.containsKey(sqlfile)) 
            {
                timeID = propsFileTable.getProperty(sqlfile);
                firstCollect = false;
            }
            else//if props doesn't contain Key for this sqlfile - then it is initial collect
            {
                // A FIRST_ key means earlier runs found nothing, so the start time saved then is
                // reused instead of a fresh two days back.
                if(propsFileTable.containsKey("FIRST_"+sqlfile))
                {
                    timeID = propsFileTable.getProperty("FIRST_"+sqlfile);
                    firstCollect = true;
                }
                else
                {
                    firstCollect = true;
                }
            }
        } 
        catch (FileNotFoundException e) 
        {
            // A missing file counts as a first run; writePropsFile creates it at the end.
            firstCollect = true;
        } 
        catch (IOException e)
        //if it catched other error - it will exit
        {
            e.printStackTrace();
            throw new IOException("Unable to read propsfile \"" + propsfile);
        }
    }

    /**
     * Formats the current local time minus two calendar days with datetimeformat. Calendar.add
     * rolls over month and year, so two days before the 1st lands at the end of the previous
     * month.
     */
    public static String goBackInTime() 
    {
        Calendar calendar = Calendar.getInstance();
        // Used only to obtain a SimpleDateFormat; its locale pattern is replaced by applyPattern
        // below.
        SimpleDateFormat dtf = (SimpleDateFormat)DateFormat.getDateTimeInstance();
        
        calendar.add(Calendar.DATE, -2);
        
        dtf.applyPattern(datetimeformat);
        return dtf.format(calendar.getTime());
    }

    /**
     * Maps the case-insensitive -driver name to a driver class and URL, loads the class, then
     * opens the connection through DriverManager. A name matching none of the three branches
     * leaves driverClass empty, so the class lookup fails and main reports exit 8.
     */
    public static Connection getConnection(String driver, String host, String port, String user, String passwd,
            String database) throws ConnectException, ClassNotFoundException, SQLException 
    {
        Connection c = null;
        String driverClass = "";
        String url = "";
        String drivercontrol = driver.toLowerCase();
        if (drivercontrol.compareTo("oracle") == 0) 
        {

            driverClass = "oracle.jdbc.driver.OracleDriver";
            // Thin URL in host:port/service form, with the -database value as the service name.
            url = "jdbc:oracle:thin:@" + host + ":" + port + "/" + database;
        }
        if (drivercontrol.compareTo("ms sql") == 0) 
        {

            driverClass = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
            url = "jdbc:sqlserver://;databaseName = " + database + ";integratedSecurity = false;serverName=" + host
                    + ";portNumber = " + port + ";";
        }
        if (drivercontrol.compareTo("db2") == 0) 
        {
            // The local DB2 driver is chosen only when both host and port are empty; if either is
            // given, the network driver URL is built from both.
            boolean trap = (host.length() == 0) & (port.length() == 0);
            if (trap) 
            {
                // Toolkit
                driverClass = "COM.ibm.db2.jdbc.app.DB2Driver";
                url = "jdbc:db2:" + database;
            } 
            else 
            {
                // JCCDriver
                driverClass = "com.ibm.db2.jcc.DB2Driver";
                // A colon in the host is taken as part of an IPv6 literal, which the URL needs in
                // square brackets before the :port part.
                if (host.indexOf(":")>= 0)
                {
                    url = "jdbc:db2://[" + host + "]:" + port + "/" + database;
                }
                else
                {
                    url = "jdbc:db2://" + host + ":" + port + "/" + database;
                }
                
            }
        }
        // Loading the class registers the driver with DriverManager before the connection request.
        Class.forName(driverClass);
        
        c = DriverManager.getConnection(url, user, passwd);
        return c;
    }

    /**
     * Builds the data query by wrapping the file's SQL as a derived table and appending a WHERE
     * clause taken from the static state. The filter depends on which columns are set and on
     * firstCollect; time is inserted as text, not as a bind parameter.
     */
    public static String prepareSqlQuery(String sqlfilename, String idcolumn, String tdcolumn,
            String time)
            throws IOException 
    {
        String tempquery = "";
        String query = "";
        String conditions = "";
        FileReader inputFile;
        BufferedReader br;
            // A missing file fails in this constructor, outside the try, so it surfaces with the
            // library's own message; only read errors get the rewritten one.
            inputFile = new FileReader(sqlfilename);
            br = new BufferedReader(inputFile);
            String line = "";
            try 
            {
                line = br.readLine();
                while (line != null) 
                {
                    // Lines are joined with a space so tokens split across lines stay apart. The
                    // file must hold one query that is valid as a subquery, since it is nested in
                    // parentheses.
                    tempquery = tempquery + line + " ";
                    line = br.readLine();
                }
            } 
            catch (IOException e) 
            {
                throw new IOException("File \"" + sqlfilename + "\" doesn't exist.");
            }

        // The outer SELECT lets the conditions and ORDER BY refer to the inner query's columns by
        // name without parsing the file's SQL.
        query = "SELECT * FROM ( " + tempquery + ") alias";
        if(tdcolumn.length() > 0)
        {
            if(idcolumn.length() > 0)
            {
                // With both columns set, an initial run filters by timestamp because no ID mark
                // exists yet. writeData then stores the greatest ID, so later runs filter by ID.
                if (firstCollect)
                {
                    if(timecolumntype.compareTo("string") == 0)
                    {
                        conditions = tdcolumn + " > " + "'" + time + "'";
                    }
                    else
                    {
                        // {ts '...'} is the JDBC timestamp escape that the driver translates for
                        // its database. time must then be in yyyy-mm-dd hh:mm:ss form, which the
                        // default datetimeformat gives.
                        conditions = tdcolumn + " > " + "{" +"ts '" + time + "'}";
                }
                }
                else 
                {
                    // The ID mark is inserted unquoted, so the database compares it as a number.
                    conditions = idcolumn + " > " + time;
                }

            }
            else
            {
                // Timestamp only, with both ends open: with mark T1 and maxTime T2, rows at
                // exactly T1 were read last time, and rows at exactly T2 wait for a run whose
                // maximum is later than T2.
                if(timecolumntype.compareTo("string") == 0)
                {
                    conditions = tdcolumn + " > " + "'" + time + "'" + " AND " + tdcolumn + " < '"+ maxTime + "'";
                }
                else
                {
                    conditions = tdcolumn + " > " + "{" +"ts '" + time + "'}" + " AND " + tdcolumn + " < "+ "{" +"ts '" + maxTime + "'}";
                }
            }

        }
        else
        {   
            if(idcolumn.length() > 0)
            {

                // ID only: the first run takes every row, since there is no earlier ID to start
                // from.
                if (firstCollect)
                {
                    conditions = "";
                }
                else 
                {
                    conditions = idcolumn + " > " + time;
                }

            }
            else
            {
                // Neither column set: no filter, so every run reads the whole result.
                conditions = "";
            }

        }

        if(conditions.length() > 0)
        {

            query = query + " " + "WHERE " + conditions;
        }
        // Ordering by the timestamp makes the last row read in writeData carry the latest
        // timestamp, which becomes the mark when no ID column is set.
        if(tdcolumn.length() > 0)
        {
            query = query + " " + "ORDER BY " + tdcolumn;
        }
        return query;
    }

    /**
     * Writes an optional header, then one line per row; each line opens, appends to and closes the
     * file on its own. It also tracks the values that become the next mark in timeID.
     */
    public static boolean writeData(ResultSet rs, String outfilename, String useheaderline, String separator,
            String eraseoutfile) throws IOException 
    {
        File newfile = new File(outfilename);
        String strheader = "#Fields: file_with_SQLQuery;";
        String currentid = "";
        String currenttime = "";
        ResultSetMetaData rsmd = null;
        String temprecord = "";
        int numOfColumns = 0;
        int i = 0;
        // Only the word yes, in any case, erases; any other value appends to an existing file.
        String erasefile = eraseoutfile.toLowerCase();
        if (erasefile.equals("yes")) 
        {
            if (newfile.exists()) 
            {
                newfile.delete();
                
            }
        }
        try 
        {
            rsmd = rs.getMetaData();
        } 
        catch (SQLException sqle) 
        {
            throw new IOException("Unable to access the dataset");
        }
        try 
        {
            // If the count cannot be read it stays 0, so the header has no column names and every
            // line holds only the SQL file name and a separator.
            numOfColumns = rsmd.getColumnCount();
        } 
        catch (SQLException e) 
        {
            e.printStackTrace();
        }
        if (useheaderline.toLowerCase().compareTo("yes") == 0) 
        {
            for (i = 1; i < numOfColumns + 1; i++) 
            {
                try 
                {
                    // Header names are always joined with ';', whatever -separator says, after a
                    // fixed label for the SQL file field that starts each row.
                    strheader = strheader + rsmd.getColumnName(i) + ";";
                } 
                catch (SQLException e) 
                {
                    e.printStackTrace();
                }
            }
            FileWriter fw;
            try 
            {
                // Appends unless erasing; after an erase the old file is already gone, so both
                // paths start a new file in that case.
                fw = new FileWriter(newfile, !erasefile.equals("yes"));//with NEW LINE FORMAT (\r\n)
                fw.write(strheader + " \r\n");
                fw.close();
            }
            catch (IOException e) 
            {
                throw new IOException("Unable write output file");
            }
        }
        try 
        {
            while (rs.next()) // dataset
            {
                // Each line begins with the SQL file path, so lines from several queries appended
                // to one output file stay distinguishable.
                temprecord = sqlfile + separator;
                isCollected = true;
                for (i = 1; i < numOfColumns + 1; i++) 
                {
                    String val = rs.getString(i);

                    if (rs.wasNull()) 
                    {
                        val = "";
                    }
                    // Keeps every record on a single output line.
                    val = val.replaceAll("\n", " "); // simple "CARRIAGE RETURN" OR "NEW LINE" control
                    val = val.replaceAll("\r", " ");
                    // Quoting applies only when the value contains the separator; with ';', the
                    // value a;"b becomes "a;""b", while a value with quotes but no separator is
                    // written as is.
                    if (val.indexOf(separator) >= 0) 
                    {
                        val = val.replaceAll("\"", "\"\""); // if the value includes a
                        // double quote it needs to be
                        // replaced by 2 double quotes
                        val = "\"" + val + "\"";
                    }
					// wasNull still refers to the getString call above, so a NULL column adds only
					// the separator, the same text the emptied val would give.
					if (rs.wasNull()) 
                    {
                        temprecord = temprecord + separator;
                    }
                    else
                    {//constituting string record with the specifed separator
                        temprecord = temprecord + val + separator;//separator
                    }
                }
                FileWriter fw = new FileWriter(newfile, true);
                fw.write(temprecord + " \r\n"); //with NEW LINE FORMAT (\r\n)
                fw.close();
                // The greatest ID collected, compared as a number, becomes the next mark.
                String id = idColumn.length() > 0 ? rs.getString(idColumn) : null;
                // Compared as BigDecimal so that "10" beats "9", which a string comparison would
                // not. The ID column must therefore hold numeric text, or BigDecimal throws
                // NumberFormatException.
                if(id != null && (currentid.length() == 0 || new BigDecimal(id).compareTo(new BigDecimal(currentid)) > 0))
                {
                    currentid = id;
                }
                if(tdColumn.length() > 0)
                {
                    // Overwritten on every row; with the ORDER BY, the final value is the latest
                    // timestamp read.
                    currenttime = rs.getString(tdColumn);
                }
                counter++;//count of collected records for current configuration
            }
        }
        catch (SQLException sqle) 
        {
            // A failed read stops the run before the bound moves.
            throw new IOException("Unable to read the dataset");
        }
        catch (IOException e) 
        {
            throw new IOException("Unable write output file");
        }
        // If no rows came back, timeID keeps its loaded value, so the mark is rewritten unchanged.
        if (isCollected) 
        {
            // The ID takes priority for the mark whenever an ID column is set, even on a first run
            // that was filtered by time.
            if(idColumn.length() > 0)
            {
                // The query read only IDs above the old mark, so the greatest one is the new mark.
                if (currentid.length() > 0)
                {
                    timeID = currentid;
                }
            }
            else
            {
                if(tdColumn.length() > 0)
                {
                    timeID = currenttime;
                }
                else
                {
                    // -1 is stored when neither column is set; prepareSqlQuery ignores the mark in
                    // that case.
                    timeID = "-1";
                }
            }
        }

        return true;
    }

    /**
     * Chooses the key under which timeID is saved, then rewrites the whole properties file. A
     * regular key is always updated, and a FIRST_ key is promoted to a regular one once rows
     * arrive. Without either key, the choice depends on whether rows were collected.
     */
    public static boolean writePropsFile(String propsfile) throws IOException 
    {
        if (propsFileTable.containsKey(sqlfile)) 
        {
            // Nothing collected leaves timeID as loaded, so this rewrites the same mark.
            propsFileTable.put(sqlfile, timeID);
        } 
        else if(propsFileTable.containsKey("FIRST_"+sqlfile))//transition to regular collect (timeID)
        {
            if (isCollected)
            {
                // The FIRST_ entry is dropped so the next parsePropsFile finds only the regular
                // key and sets firstCollect to false.
                propsFileTable.remove("FIRST_"+sqlfile);
                propsFileTable.put(sqlfile, timeID);
            }
            else//if records not found during initial collect
            {
                propsFileTable.put("FIRST_"+sqlfile, timeID);//remains just initial collect
            }
            
        } 
        else if(isCollected)//if write record
        {
            propsFileTable.put(sqlfile, timeID);
        }
        else
        {
            // With no entry and no rows, the FIRST_ key keeps the two-days-back start computed on
            // this run, so later runs reuse that start until data appears.
            propsFileTable.put("FIRST_"+sqlfile, timeID);//just initial collect
        }
        try 
            {
                File logfile = new File(propsfile);
                OutputStream logoutputstream = new FileOutputStream(logfile);
                // Stores every key loaded earlier plus the change above, so entries for other SQL
                // files are written back too.
                propsFileTable.store(logoutputstream, null);
            }
            catch (IOException e) 
            {
                throw new IOException("Unable to write propsfile " + propsfile);
            }
        return true;
    }

    /**
     * Reads the SQL file the same way as prepareSqlQuery and asks for the maximum of the timestamp
     * column over it, which yields one row with one column.
     */
    static String getMaxTimeQuery(String sqlfilename, String tdcolumn) throws IOException 
    {
        String tempquery = "";
        String maxtimequery = "";
        FileReader inputFile;
        BufferedReader br;
            inputFile = new FileReader(sqlfilename);
            br = new BufferedReader(inputFile);
            String line = "";
            try 
            {
                line = br.readLine();
                while (line != null) 
                {
                    tempquery = tempquery + line + " ";
                    line = br.readLine();
                }
            }
            catch (IOException e) 
            {
                throw new IOException("File \"" + sqlfilename + "\" doesn't exist.");
            }

        maxtimequery = "SELECT MAX(" + tdcolumn + ") FROM (" + tempquery + ") alias";

        return maxtimequery;
    }

    /**
     * Reads the first column of the first row. If the maximum is NULL, for example because the
     * inner query returned no rows, it falls back to two days back. A SQLException becomes
     * IllegalAccessException, which main maps to exit 9.
     */
    static String getMaxTime(ResultSet rs) throws IllegalAccessException 
    {
        String maxtime = "";
        try 
        { 
            rs.next();
            maxtime = rs.getString(1);
            if(rs.wasNull())
            {
            maxtime = goBackInTime();
            }
        }
        catch (SQLException sqle) 
        {
            throw new IllegalAccessException("Unable to determine greatest timestamp");
        }
        return maxtime;
    }

    /**
     * Time for log lines in the platform's default locale date-time format, independent of
     * datetimeformat.
     */
    public static String getCurrentTime() 
    {
        String time = "";
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dtf = (SimpleDateFormat)DateFormat.getDateTimeInstance();
        time = dtf.format(calendar.getTime());
        return time;
    }
}
