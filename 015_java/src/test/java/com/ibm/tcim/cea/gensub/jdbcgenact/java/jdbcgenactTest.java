/*
 * Exercises JdbcGenact under JUnit 3. Each test method builds a new instance, sets fields on it,
 * calls one or two of its methods, and then prints a pass line or fails through an assertion.
 * setUp runs before every test: it resets the static fields sqlfile, datetimeformat, timeID,
 * firstCollect and propsFileTable, and rebuilds a three-row table in a named HSQLDB in-memory
 * database. The writeData tests query that table over their own connections. The props-file tests
 * read and write files in the working directory, the query-building tests compare whole SQL
 * strings, and the writeData output is checked against template files through compareFiles.
 */
package com.ibm.tcim.cea.gensub.jdbcgenact.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Properties;

import junit.framework.TestCase;

/**
 *  This is a JUnit test for jdbcgenact class.
 */
public class jdbcgenactTest extends TestCase {

	/**
	 * The tests share JdbcGenact's static fields, so each starts from the same state, and from a
	 * new in-memory table testtable that the writeData tests read.
	 */
	protected void setUp() throws Exception {
		// Several tests below leave sqlfile and timeID at these values, so the props-file keys
		// they build come out as sql.txt or FIRST_sql.txt. For example, sqlfile "sql.txt" with the
		// FIRST_ prefix gives the key FIRST_sql.txt.
		JdbcGenact.sqlfile = "sql.txt";
		JdbcGenact.datetimeformat = "yyyy-MM-dd HH:mm:ss";
		JdbcGenact.timeID = "7";
		JdbcGenact.firstCollect = false;
		// propsFileTable is static and tests put, write and parse keys in it, so clearing it here
		// stops one test's entries from satisfying another's containsKey or get.
		JdbcGenact.propsFileTable.clear();
		// Loading the driver class registers it with DriverManager before the in-memory URL below
		// is opened.
		Class.forName("org.hsqldb.jdbcDriver");
		Statement stmt = DriverManager.getConnection("jdbc:hsqldb:mem:aname", "sa", "").createStatement();
		// The named in-memory database outlives a single test in the same JVM, so without the drop
		// the CREATE on the second setUp would fail because the table already exists.
		stmt.execute("DROP TABLE testtable IF EXISTS");
			stmt.executeQuery("CREATE TABLE testtable ( id INTEGER, descr VARCHAR(256))");
			// The rows carry a null id, a double quote inside the text, and the ';' that the
			// writeData tests pass as the delimiter, so the templates fix how nulls, quotes and
			// embedded delimiters are written out.
			stmt.executeQuery("INSERT INTO testtable(id, descr) VALUES(null,'test string\"1')");
			stmt.executeQuery("INSERT INTO testtable(id, descr) VALUES(2,'test\"string2;')");
			// Ids are null, 2 and 7, so the filter ID > 100 used by later tests matches no row and
			// yields an empty ResultSet.
			stmt.executeQuery("INSERT INTO testtable(id, descr) VALUES(7,'sample;_unittest')");
	}

	/**
	 * JUnit 3 runs every public void method whose name starts with test, so the lowercase name
	 * after the prefix still runs.
	 */
	public void testgetCurrentTime () {
		String out = "";
		JdbcGenact jdbcgenact = new JdbcGenact();
        out = jdbcgenact.getCurrentTime();
		// Only a non-empty result is required; the format of the returned text is not checked.
		if (out.length() > 0) {
			System.out.println("Test of getCurrentTime() passed");
		} else {
			assertFalse("Test of getCurrentTime() fails", true);
		}
	}


	// Not all things are tested here, just that "000 GMT" is within the date returned
	public void testgoBackInTimeTest() {
		String out = "";
		JdbcGenact jdbcgenact = new JdbcGenact();
		// The pattern holds the literal ":000" and the quoted text GMT, so any formatted date ends
		// in "000 GMT". The index is greater than zero because the date fields come first.
		jdbcgenact.datetimeformat = "yyyy-MM-dd HH:mm:ss:000 'GMT'";
		out = jdbcgenact.goBackInTime();
		if (out.indexOf("000 GMT") > 0) {
			System.out.println("Test of goBackInTimeTest() passed");
		} else {
			assertFalse("Test of getCurrentTime() fails", true);
		}
	}

    /**
	 *  Test of writePropsFile(String propsfile) and parsePropsFile(String propsfile) round trip.
	 *  Assuming that parsePropsFile(String propsfile) and writePropsFile("props.txt") work properly
	 */
	public void testWriteParsePropsFile1() {
		String out="";
		JdbcGenact jdbcgenact = new JdbcGenact();

		// The key is the props-file key for sql.txt and the value is a time ID string.
		jdbcgenact.propsFileTable.put("sql.txt", "7");
		try {
			jdbcgenact.writePropsFile("props.txt");
			// Clearing between the write and the parse makes the later lookup succeed only if
			// parsePropsFile read the entry back from props.txt.
			jdbcgenact.propsFileTable.clear();
			jdbcgenact.parsePropsFile("props.txt");
			// If the key was not read back, get returns null and the equals call below throws
			// NullPointerException, which fails the test as an error rather than through the
			// assertion.
			out = (String) jdbcgenact.propsFileTable.get("sql.txt");
			if (out.equals("7")) {
				System.out.println("Tests of writePropsFile() and parsePropsFile() passed");
			} else {
				assertFalse("Test of writePropsFile() and parsePropsFile() fails", true);
			}
		} catch (IOException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			assertFalse("Test of writePropsFile() fails", true);
		}

	}

    /**
	 *  Test of parsePropsFile(String propsfile) with a record with prefix FIRST, which sets firstCollect.
	 */
	public void testWriteParsePropsFile2() {
		String out="";
		JdbcGenact jdbcgenact = new JdbcGenact();

		// The flag starts false here so that a true value afterwards can only have been set by
		// parsePropsFile.
		jdbcgenact.firstCollect = false;
		try {
			jdbcgenact.propsFileTable.clear();
			// propsfirst must already exist in the working directory; no test here writes it. The
			// checks below expect it to hold a FIRST_sql.txt record with value 7.
			jdbcgenact.parsePropsFile("propsfirst");
			out = (String) jdbcgenact.propsFileTable.get("FIRST_sql.txt");
			if (out.equals("7")) {
				// The test requires both the stored value and the flag: a FIRST_ key read from the
				// file must set firstCollect to true.
				if (jdbcgenact.firstCollect) {
					System.out.println("Test of parsePropsFile() with FIRST prefix passed");
				} else {
					assertFalse("Test of parsePropsFile() with FIRST prefix fails", true);
				}
			} else {
				assertFalse("Test of parsePropsFile() with FIRST prefix fails", true);
			}
		} catch (IOException e) {
			e.printStackTrace();
			assertFalse("Test of parsePropsFile() with FIRST prefix fails", true);
		}

	}



	/**
	 *  Test of writePropsFile(String propsfile) property file with no records.
	 */
	public void testWritePropsFile1() {
		String out="";
		JdbcGenact jdbcgenact = new JdbcGenact();

		try {
			jdbcgenact.propsFileTable.clear();
			// With an empty table, isCollected false and timeID -1, the round trip below expects
			// writePropsFile to emit a single FIRST_ record. Its key is FIRST_ plus sqlfile,
			// giving FIRST_sql.txt, and its value is "-1".
			jdbcgenact.isCollected = false;
			jdbcgenact.timeID = "-1";
			jdbcgenact.writePropsFile("propsfirst2");
			// The table is cleared again so that the key checked next can only come from
			// propsfirst2 on disk.
			jdbcgenact.propsFileTable.clear();
			jdbcgenact.parsePropsFile("propsfirst2");
			out = (String) jdbcgenact.propsFileTable.get("FIRST_sql.txt");
			if (out.equals("-1")) {
				System.out.println("Tests of writePropsFile() passed");
			} else {
				assertFalse("Test of writePropsFile() fails", true);
			}
		} catch (IOException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			assertFalse("Test of writePropsFile() fails", true);
		}

	}



    /**
	 *  Test of parsePropsFile(String propsfile) with a nonexistent property file.
	 */
	public void testWriteParsePropsFile3() {
		String out="";
		JdbcGenact jdbcgenact = new JdbcGenact();

		// Reset so the check below shows that parsing a missing file switches firstCollect on.
		jdbcgenact.firstCollect = false;
		try {
			jdbcgenact.propsFileTable.clear();
			// A missing file is expected to raise no IOException. Instead the parser is expected
			// to treat the run as a first collection.
			jdbcgenact.parsePropsFile("propsfirst_not_exist");
			out = (String) jdbcgenact.propsFileTable.get("FIRST_sql.txt");
			if (jdbcgenact.firstCollect) {
				System.out.println("Test of parsePropsFile() with nonexistent propsfile passed");
			} else {
				assertFalse("Test of parsePropsFile() with FIRST prefix fails", true);
			}
		} catch (IOException e) {
			e.printStackTrace();
			assertFalse("Test of parsePropsFile() with nonexistent propsfile fails", true);
		}

	}

        /**
	 *  Test of parsePropsFile(String propsfile), writePropsFile(String propsfile) with and without FIRST_
         * with isCollected=false and isCollected=true
	 */
	public void testWriteParsePropsFile4() {
		String out="";
		JdbcGenact jdbcgenact = new JdbcGenact();

		// This first half keeps isCollected false and checks that a FIRST_ entry survives a write
		// followed by a parse.
		jdbcgenact.isCollected = false;
                jdbcgenact.propsFileTable.put("FIRST_sql.txt","-1");
                out = (String) jdbcgenact.propsFileTable.get("FIRST_sql.txt");
		try {
			jdbcgenact.writePropsFile("props4");
			// The table is not cleared before parsing, so the parsed entries are merged over the
			// FIRST_sql.txt entry put above.
			jdbcgenact.parsePropsFile("props4");
			if (jdbcgenact.propsFileTable.containsKey("FIRST_sql.txt")) {
				System.out.println("Test of testWriteParsePropsFile4() passed");
			} else {
				assertFalse("Test of testWriteParsePropsFile4() with FIRST prefix fails", true);
			}
		} catch (IOException e) {
			e.printStackTrace();
			assertFalse("Test of parsePropsFile() with nonexistent propsfile fails", true);
		}

                // The second half starts from a table holding only FIRST_sql.txt and sets
                // isCollected to true.
                jdbcgenact.propsFileTable.clear();
                jdbcgenact.isCollected = true;
                jdbcgenact.propsFileTable.put("FIRST_sql.txt","-1");
		try {
			jdbcgenact.writePropsFile("props4");
			jdbcgenact.parsePropsFile("props4");
			// Before the write the table held no sql.txt key. Finding one after the parse means
			// that, with isCollected true, writePropsFile wrote the entry without the FIRST_
			// prefix.
			if (jdbcgenact.propsFileTable.containsKey("sql.txt")) {
				System.out.println("Test of testWriteParsePropsFile4() passed");
			} else {
				assertFalse("Test of testWriteParsePropsFile4() with FIRST prefix fails", true);
			}
		} catch (IOException e) {
			e.printStackTrace();
			assertFalse("Test of parsePropsFile() with nonexistent propsfile fails", true);
		}

        }

        /**
	 *  Tests comparing if two files are with identical contents
	 */
    private boolean compareFiles(String str1, String str2){
        // Returns true only when both files can be opened, have the same length in bytes, and give
        // the same character at each of that many reads.
        int c1,c2;
        boolean read_result = true;
        File f1 = new File(str1);
        File f2 = new File(str2);
	long i = 0;
        // Both readers are opened before the length check, so a missing file ends in
        // FileNotFoundException and a false result instead of a length comparison.
        // try-with-resources closes both readers on every path.
        try (FileReader fr1 = new FileReader(f1); FileReader fr2 = new FileReader(f2)) {
            // Files of different length are treated as unequal without reading.
            if (f1.length() != f2.length()) {
                return false;
            }
            i = f1.length();
	    // The loop reads both files in step, one read per counted byte. A mismatch sets the result
	    // but does not stop the loop.
	    while (i >=1) {
                c1 = fr1.read();
                c2 = fr2.read();
            	// At the end of a stream read returns -1 for both readers, so trailing extra reads
            	// compare equal.
            	if (c1 != c2 ) {
                    read_result = false;
		}
		i--;
            }
        } catch (FileNotFoundException ex) {
            System.out.println("File not found: " + ex.getMessage());
            read_result = false;
        } catch(IOException ex) {
            System.out.println("Read error: " + ex.getMessage());
            read_result = false;
        }
        return read_result;
    }


	/**
	 *  Test of parseArgs(String[] args) for three arguments.
	 */
	public void testParseArgs1() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		String[] args = new String[3];
		// Arguments take the form -name=value. The test expects the leading dash dropped and the
		// text after '=' kept, so "-driver=db2" gives the property driver=db2.
		args[0] = "-driver=db2";
		args[1] = "-idcolumn=testcolumn";
		args[2] = "-eraseoutfile=yes";
		Properties props = new Properties();
		try {
			// getProperty returns null for a missing key, so if a key was not parsed, the equals
			// calls below throw NullPointerException.
			props = jdbcgenact.parseArgs(args);
			if (props.getProperty("driver").equals("db2")) {
				System.out.println("Test of parseArgs() passed");
			} else {
				assertFalse("Test of parseArgs() fails", true);
			}
			if (props.getProperty("idcolumn").equals("testcolumn")) {
				System.out.println("Test of parseArgs() passed");
			} else {
				assertFalse("Test of parseArgs() fails", true);
			}
			if (props.getProperty("eraseoutfile").equals("yes")) {
				System.out.println("Test of parseArgs() passed");
			} else {
				assertFalse("Test of parseArgs() fails", true);
			}
		} catch (ParseException e) {
			assertFalse("Test of parseArgs() fails", true);
		}
	}


	/**
	 *  Test of parseArgs(String[] args) for exception.
	 */
	public void testParseArgs2() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		String[] args = new String[1];
		// An argument with no '=' has no value part, and the test expects a ParseException whose
		// message names the parameter in quotes.
		args[0] = "-driver";
		Properties props = new Properties();
		try {
			props = jdbcgenact.parseArgs(args);
		} catch (ParseException e) {
			// The message must match exactly, including the escaped quotes around driver.
			if (e.getMessage().equals("Parameter \"driver\" doesn't contain a value.")) {
				System.out.println("Test of parseArgs() passed");
			} else {
				assertFalse("Test of parseArgs() fails", true);
			}
		}
	}



	/**
	 *  Test of checkArgs(Properties props).
	 */
	public void testCheckArgs() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		Properties props = new Properties();
		// This first set holds all seven keys: driver, database, username, passwd, props,
		// sqlfilename and outfilename. checkArgs must accept it.
		props.put("driver", "db2");
		props.put("database", "TEST");
		props.put("username",  "testuser");
		props.put("passwd", "PASSWORD_PLACEHOLDER");
		props.put("props", "props.txt");

		props.put("sqlfilename",  "sql.txt");
	    props.put("outfilename", "out.txt");

		if (jdbcgenact.checkArgs(props)) {
			System.out.println("Test of checkArgs() passed");
		} else {
			assertFalse("Test of gcheckArgs() fails", true);
		}

		// Each following block rebuilds the set with exactly one of the seven keys left out, here
		// driver, and expects checkArgs to return false.
		props.clear();
		props.put("database", "TEST");
		props.put("username",  "testuser");
		props.put("passwd", "PASSWORD_PLACEHOLDER");
		props.put("props", "props.txt");
		props.put("sqlfilename",  "sql.txt");
	    props.put("outfilename", "out.txt");

		if (!jdbcgenact.checkArgs(props)) {
			System.out.println("Test of checkArgs() passed");
		} else {
			assertFalse("Test of gcheckArgs() fails", true);
		}

		// This block leaves out database.
		props.clear();
		props.put("driver", "db2");
		props.put("username",  "testuser");
		props.put("passwd", "PASSWORD_PLACEHOLDER");
		props.put("props", "props.txt");
		props.put("sqlfilename",  "sql.txt");
	    props.put("outfilename", "out.txt");

		if (!jdbcgenact.checkArgs(props)) {
			System.out.println("Test of checkArgs() passed");
		} else {
			assertFalse("Test of gcheckArgs() fails", true);
		}


		// This block leaves out username.
		props.clear();
		props.put("driver", "db2");
		props.put("database", "TEST");
		props.put("passwd", "PASSWORD_PLACEHOLDER");
		props.put("props", "props.txt");
		props.put("sqlfilename",  "sql.txt");
	    props.put("outfilename", "out.txt");

		if (!jdbcgenact.checkArgs(props)) {
			System.out.println("Test of checkArgs() passed");
		} else {
			assertFalse("Test of gcheckArgs() fails", true);
		}

		// This block leaves out passwd.
		props.clear();
		props.put("driver", "db2");
		props.put("database", "TEST");
		props.put("username",  "testuser");
		props.put("props", "props.txt");
		props.put("sqlfilename",  "sql.txt");
	    props.put("outfilename", "out.txt");

		if (!jdbcgenact.checkArgs(props)) {
			System.out.println("Test of checkArgs() passed");
		} else {
			assertFalse("Test of gcheckArgs() fails", true);
		}

		// This block leaves out props.
		props.clear();
		props.put("driver", "db2");
		props.put("database", "TEST");
		props.put("username",  "testuser");
		props.put("passwd", "PASSWORD_PLACEHOLDER");
		props.put("sqlfilename",  "sql.txt");
	    props.put("outfilename", "out.txt");

		if (!jdbcgenact.checkArgs(props)) {
			System.out.println("Test of checkArgs() passed");
		} else {
			assertFalse("Test of gcheckArgs() fails", true);
		}

		// This block leaves out sqlfilename.
		props.clear();
		props.put("driver", "db2");
		props.put("database", "TEST");
		props.put("username",  "testuser");
		props.put("passwd", "PASSWORD_PLACEHOLDER");
		props.put("props", "props.txt");
	    props.put("outfilename", "out.txt");

		if (!jdbcgenact.checkArgs(props)) {
			System.out.println("Test of checkArgs() passed");
		} else {
			assertFalse("Test of gcheckArgs() fails", true);
		}

        // This block leaves out outfilename, the last of the seven single-key omissions.
        props.clear();
		props.put("driver", "db2");
		props.put("database", "TEST");
		props.put("username",  "testuser");
		props.put("passwd", "PASSWORD_PLACEHOLDER");
		props.put("props", "props.txt");
		props.put("sqlfilename",  "sql.txt");

		if (!jdbcgenact.checkArgs(props)) {
			System.out.println("Test of checkArgs() passed");
		} else {
			assertFalse("Test of gcheckArgs() fails", true);
		}

	}


     /**
	 * Test of prepareSqlQuery()
	 * with idcolumn and tdcolumn
	 */
	public void testPrepareSQLQuery1() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		String sqlquery = "";
		// The base query is wrapped as a derived table named alias, so the filter and ordering can
		// name joined columns directly.
		String expectedsqlquery = "SELECT * FROM ( SELECT * FROM  ITIMUSER.AUDIT_EVENT left outer join itimuser.AUDIT_MGMT_TARGET on ITIMUSER.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_TARGET.EVENT_ID left outer join itimuser.AUDIT_MGMT_DELEGATE on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_DELEGATE.EVENT_ID left outer join itimuser.AUDIT_MGMT_PROVISIONING on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_PROVISIONING.EVENT_ID ) alias WHERE idcolumn > 7 ORDER BY tdcolumn";

		try {
			// Arguments are the query file, the id column, the time column and the last value.
			// With firstCollect false as setUp leaves it, an id column given together with a time
			// column filters on the id, giving idcolumn > 7, and orders by the time column.
			sqlquery = jdbcgenact.prepareSqlQuery("sql", "idcolumn", "tdcolumn", "7");
			if (sqlquery.equals(expectedsqlquery)) {
				System.out.println("Test of prepareSQLQuery() passed");
			} else {
				assertFalse("Test of prepareSQLQuery() fails", true);
			}
		} catch (IOException e) {
			fail("Read error: " + e.getMessage());
		}
	}

	/**
	 * Test of prepareSqlQuery()
	 * with string timecolumn.
	 */
	public void testPrepareSQLQuery2() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		String sqlquery = "";
		String expectedsqlquery = "SELECT * FROM ( SELECT * FROM  ITIMUSER.AUDIT_EVENT left outer join itimuser.AUDIT_MGMT_TARGET on ITIMUSER.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_TARGET.EVENT_ID left outer join itimuser.AUDIT_MGMT_DELEGATE on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_DELEGATE.EVENT_ID left outer join itimuser.AUDIT_MGMT_PROVISIONING on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_PROVISIONING.EVENT_ID ) alias WHERE tdcolumn > '2008-07-25 12:00:01' AND tdcolumn < '2008-07-28 12:00:01' ORDER BY tdcolumn";
		// maxTime supplies the upper bound of the time window when filtering by time.
		jdbcgenact.maxTime = "2008-07-28 12:00:01";
		// With the string type, both bounds are written as quoted literals, giving tdcolumn >
		// 'last value' AND tdcolumn < 'maxTime'.
		jdbcgenact.timecolumntype = "string";

		try {
			// An empty id column makes the time column the filter, and the fourth argument becomes
			// the lower bound.
			sqlquery = jdbcgenact.prepareSqlQuery("sql", "", "tdcolumn", "2008-07-25 12:00:01");
			if (sqlquery.equals(expectedsqlquery)) {
				System.out.println("Test of prepareSQLQuery() passed");
			} else {
				assertFalse("Test of prepareSQLQuery() fails", true);
			}
		} catch (IOException e) {
			fail("Read error: " + e.getMessage());
		}
	}

	/**
	 * Test of prepareSqlQuery()
	 * without idcolumn and tdcolumn.
	 */
	public void testPrepareSQLQuery3() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		String sqlquery = "";
		String expectedsqlquery = "SELECT * FROM ( SELECT * FROM  ITIMUSER.AUDIT_EVENT left outer join itimuser.AUDIT_MGMT_TARGET on ITIMUSER.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_TARGET.EVENT_ID left outer join itimuser.AUDIT_MGMT_DELEGATE on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_DELEGATE.EVENT_ID left outer join itimuser.AUDIT_MGMT_PROVISIONING on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_PROVISIONING.EVENT_ID ) alias";
		jdbcgenact.maxTime = "2008-07-28 12:00:01";
		jdbcgenact.timecolumntype = "string";

		try {
			// With both columns empty, no WHERE or ORDER BY is appended and only the wrapped base
			// query is returned.
			sqlquery = jdbcgenact.prepareSqlQuery("sql", "", "", "");
			if (sqlquery.equals(expectedsqlquery)) {
				System.out.println("Test of prepareSQLQuery() passed");
			} else {
				assertFalse("Test of prepareSQLQuery() fails", true);
			}
		} catch (IOException e) {
			fail("Read error: " + e.getMessage());
		}
	}

    /**
	 * Test of prepareSqlQuery()
	 * without tdcolumn
	 */
	public void testPrepareSQLQuery4() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		String sqlquery = "";
		String expectedsqlquery = "SELECT * FROM ( SELECT * FROM  ITIMUSER.AUDIT_EVENT left outer join itimuser.AUDIT_MGMT_TARGET on ITIMUSER.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_TARGET.EVENT_ID left outer join itimuser.AUDIT_MGMT_DELEGATE on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_DELEGATE.EVENT_ID left outer join itimuser.AUDIT_MGMT_PROVISIONING on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_PROVISIONING.EVENT_ID ) alias WHERE idcolumn > 7";
		jdbcgenact.maxTime = "2008-07-28 12:00:01";
		jdbcgenact.timecolumntype = "string";

		try {
			// With only an id column, the expected query filters on idcolumn > 7 and has no ORDER
			// BY, because ordering comes only from the time column.
			sqlquery = jdbcgenact.prepareSqlQuery("sql", "idcolumn", "", "7");
			if (sqlquery.equals(expectedsqlquery)) {
				System.out.println("Test of prepareSQLQuery() passed");
			} else {
				assertFalse("Test of prepareSQLQuery() fails", true);
			}
		} catch (IOException e) {
			fail("Read error: " + e.getMessage());
		}
	}

    /**
	 * Test of prepareSqlQuery()
	 * with native timecolumntype and without first collect
	 */
	public void testPrepareSQLQuery5() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		String sqlquery = "";
		String expectedsqlquery = "SELECT * FROM ( SELECT * FROM  ITIMUSER.AUDIT_EVENT left outer join itimuser.AUDIT_MGMT_TARGET on ITIMUSER.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_TARGET.EVENT_ID left outer join itimuser.AUDIT_MGMT_DELEGATE on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_DELEGATE.EVENT_ID left outer join itimuser.AUDIT_MGMT_PROVISIONING on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_PROVISIONING.EVENT_ID ) alias WHERE tdcolumn > {ts '2008-07-25 12:00:01'} AND tdcolumn < {ts '2008-07-28 12:00:01'} ORDER BY tdcolumn";
		jdbcgenact.maxTime = "2008-07-28 12:00:01";
		// The native type writes the bounds in JDBC timestamp escape syntax, {ts '...'}, instead
		// of plain quoted strings.
		jdbcgenact.timecolumntype = "native";

		try {
			sqlquery = jdbcgenact.prepareSqlQuery("sql", "", "tdcolumn", "2008-07-25 12:00:01");
			if (sqlquery.equals(expectedsqlquery)) {
				System.out.println("Test of prepareSQLQuery() passed");
			} else {
				assertFalse("Test of prepareSQLQuery() fails", true);
			}
		} catch (IOException e) {
			fail("Read error: " + e.getMessage());
		}
	}


    /**
	 * Test of prepareSqlQuery()
	 * with native timecolumntype and  first collect and without end date
	 */
	public void testPrepareSQLQuery6() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		String sqlquery = "";
		String expectedsqlquery = "SELECT * FROM ( SELECT * FROM  ITIMUSER.AUDIT_EVENT left outer join itimuser.AUDIT_MGMT_TARGET on ITIMUSER.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_TARGET.EVENT_ID left outer join itimuser.AUDIT_MGMT_DELEGATE on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_DELEGATE.EVENT_ID left outer join itimuser.AUDIT_MGMT_PROVISIONING on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_PROVISIONING.EVENT_ID ) alias WHERE tdcolumn > {ts '2008-07-25 12:00:01'} ORDER BY tdcolumn";
		jdbcgenact.maxTime = "2008-07-28 12:00:01";
		jdbcgenact.timecolumntype = "native";
		// On a first collection the expected time filter keeps only the lower bound and drops the
		// maxTime upper bound.
		jdbcgenact.firstCollect = true;

		try {
			// An id column is passed too, but on a first collection the expected filter uses the
			// time column, not idcolumn > value.
			sqlquery = jdbcgenact.prepareSqlQuery("sql", "idcolumn", "tdcolumn", "2008-07-25 12:00:01");
			if (sqlquery.equals(expectedsqlquery)) {
				System.out.println("Test of prepareSQLQuery() passed");
			} else {
				assertFalse("Test of prepareSQLQuery() fails", true);
			}
		} catch (IOException e) {
			fail("Read error: " + e.getMessage());
		}
	}


    /**
	 * Test of prepareSqlQuery()
	 * with native timecolumntype and first collect, without idcolumn and tdcolumn
	 */
	public void testPrepareSQLQuery7() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		String sqlquery = "";
		String expectedsqlquery = "SELECT * FROM ( SELECT * FROM  ITIMUSER.AUDIT_EVENT left outer join itimuser.AUDIT_MGMT_TARGET on ITIMUSER.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_TARGET.EVENT_ID left outer join itimuser.AUDIT_MGMT_DELEGATE on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_DELEGATE.EVENT_ID left outer join itimuser.AUDIT_MGMT_PROVISIONING on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_PROVISIONING.EVENT_ID ) alias";
		jdbcgenact.maxTime = "2008-07-28 12:00:01";
		jdbcgenact.timecolumntype = "native";
		jdbcgenact.firstCollect = true;

		try {
			// Even on a first collection, no time column means no WHERE clause at all.
			sqlquery = jdbcgenact.prepareSqlQuery("sql", "", "", "2008-07-25 12:00:01");
			if (sqlquery.equals(expectedsqlquery)) {
				System.out.println("Test of prepareSQLQuery() passed");
			} else {
				assertFalse("Test of prepareSQLQuery() fails", true);
			}
		} catch (IOException e) {
			fail("Read error: " + e.getMessage());
		}
	}


	/**
	 * Test of prepareSqlQuery()
	 * with native timecolumntype and first collect, with idcolumn and without tdcolumn
	 */
	public void testPrepareSQLQuery8() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		String sqlquery = "";
		String expectedsqlquery = "SELECT * FROM ( SELECT * FROM  ITIMUSER.AUDIT_EVENT left outer join itimuser.AUDIT_MGMT_TARGET on ITIMUSER.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_TARGET.EVENT_ID left outer join itimuser.AUDIT_MGMT_DELEGATE on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_DELEGATE.EVENT_ID left outer join itimuser.AUDIT_MGMT_PROVISIONING on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_PROVISIONING.EVENT_ID ) alias";
		jdbcgenact.maxTime = "2008-07-28 12:00:01";
		jdbcgenact.timecolumntype = "native";
		jdbcgenact.firstCollect = true;

		try {
			// Unlike testPrepareSQLQuery4, a first collection with only an id column is expected
			// to add no id filter and return just the wrapped base query.
			sqlquery = jdbcgenact.prepareSqlQuery("sql", "idcolumn", "", "2008-07-25 12:00:01");
			if (sqlquery.equals(expectedsqlquery)) {
				System.out.println("Test of prepareSQLQuery() passed");
			} else {
				assertFalse("Test of prepareSQLQuery() fails", true);
			}
		} catch (IOException e) {
			fail("Read error: " + e.getMessage());
		}
	}


	/**
	 * Test of prepareSqlQuery()
	 * with string timecolumntype and  first collect and without end date
	 */
	public void testPrepareSQLQuery9() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		String sqlquery = "";
		String expectedsqlquery = "SELECT * FROM ( SELECT * FROM  ITIMUSER.AUDIT_EVENT left outer join itimuser.AUDIT_MGMT_TARGET on ITIMUSER.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_TARGET.EVENT_ID left outer join itimuser.AUDIT_MGMT_DELEGATE on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_DELEGATE.EVENT_ID left outer join itimuser.AUDIT_MGMT_PROVISIONING on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_PROVISIONING.EVENT_ID ) alias WHERE tdcolumn > '2008-07-25 12:00:01' ORDER BY tdcolumn";
		jdbcgenact.maxTime = "2008-07-28 12:00:01";
		jdbcgenact.timecolumntype = "string";
		jdbcgenact.firstCollect = true;

		try {
			// This is the string-type counterpart of testPrepareSQLQuery6: a single quoted lower
			// bound and ORDER BY tdcolumn.
			sqlquery = jdbcgenact.prepareSqlQuery("sql", "idcolumn", "tdcolumn", "2008-07-25 12:00:01");
			if (sqlquery.equals(expectedsqlquery)) {
				System.out.println("Test of prepareSQLQuery() passed");
			} else {
				assertFalse("Test of prepareSQLQuery() fails", true);
			}
		} catch (IOException e) {
			fail("Read error: " + e.getMessage());
		}
	}


	/**
	 *  Test of writeData() on a new in-memory table, comparing the output file with a template
	 */
	public void testWriteData1() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		try {
			// Hsqldb memory table connection
			Class.forName("org.hsqldb.jdbcDriver");
			// setUp has made testtable in the same in-memory database.
			Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:aname", "sa", "");
			Statement stmt = conn.createStatement();
			// This reads all three rows that setUp inserted, in whatever order the database
			// returns them.
			ResultSet rs = stmt.executeQuery("SELECT * from testtable");
			jdbcgenact.sqlfile = "sql.txt";
			jdbcgenact.isCollected = true;
			jdbcgenact.idColumn = "id";
			jdbcgenact.tdColumn = "";
			jdbcgenact.timeID = "";
			// The arguments are the ResultSet, the output path, a yes/no flag, the ';' delimiter
			// and another yes/no flag. A true return means the write completed, and only then is
			// the file compared with its template.
			if(jdbcgenact.writeData(rs, "out.txt", "yes", ";", "yes")) {
				// out_template must sit in the working directory and match the output exactly,
				// byte length first.
				if (compareFiles("out.txt", "out_template")) {
					System.out.println("Test of writeData() passed");
				} else {
					assertFalse("Test of writeData() fails", true);
				};
			} else {
				assertFalse("Test of writeData() fails", true);
			};
		} catch (SQLException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		} catch (IOException e) {
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		} catch (ClassNotFoundException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		}


	 }



    public void testWriteData2() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		try {
			// Hsqldb memory table connection
			Class.forName("org.hsqldb.jdbcDriver");
			Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:aname", "sa", "");
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT * from testtable");
			jdbcgenact.sqlfile = "sql.txt";
			jdbcgenact.isCollected = true;
			jdbcgenact.idColumn = "id";
			jdbcgenact.tdColumn = "";
			jdbcgenact.timeID = "";

			// This differs from testWriteData1 only in the output file and in the third argument,
			// "no" instead of "yes". Its output is held to a separate template.
			if(jdbcgenact.writeData(rs, "out2.txt", "no", ";", "yes")){
				if (compareFiles("out2.txt", "out2_template")) {
					System.out.println("Test of writeData() passed");
				} else {
					assertFalse("Test of writeData() fails", true);
				};
			} else {
				assertFalse("Test of writeData() fails", true);
			};
		} catch (SQLException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);

		} catch (IOException e) {
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		} catch (ClassNotFoundException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		}

	 }


      /**
         * Test of IOException in writeData method
     	 * Test invalid path for out file on Windows platforms
    */
	public void testWriteData3() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		try {
			Class.forName("org.hsqldb.jdbcDriver");
			Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:aname", "sa", "");
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT * from testtable");
			jdbcgenact.sqlfile = "sql.txt";
			jdbcgenact.isCollected = true;
			jdbcgenact.idColumn = "id";
			jdbcgenact.tdColumn = "";
			jdbcgenact.timeID = "";
			// The path names a directory that does not exist, so the write fails on every platform.
			jdbcgenact.writeData(rs, "no_such_dir/out2.txt", "no", ";", "yes");
			// This line runs only if writeData returned without throwing. The expected path is an
			// IOException from opening the output file, caught below as a pass.
			fail("no write error");
		} catch (SQLException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			fail("Test of writeData() fails");
		} catch (IOException e) {
			System.out.println("Write error: " + e.getMessage());
			System.out.println("Test of writeData() passed - expected write error");

		} catch (ClassNotFoundException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		}
	 }




    /**
	 *  Test of writeData() with an empty ResultSet and idcolumn, comparing the output file with a template
	 */
	public void testWriteData4() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		try {
			Class.forName("org.hsqldb.jdbcDriver");
			Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:aname", "sa", "");
			Statement stmt = conn.createStatement();
			// The filter matches none of the ids null, 2 and 7, so writeData sees an empty
			// ResultSet.
			ResultSet rs = stmt.executeQuery("SELECT * from testtable WHERE ID > 100");
			jdbcgenact.sqlfile = "sql.txt";
			jdbcgenact.isCollected = true;
			jdbcgenact.idColumn = "id";
			jdbcgenact.tdColumn = "";
			jdbcgenact.timeID = "";
			if(jdbcgenact.writeData(rs, "out3.txt", "yes", ";", "yes")) {
				// testWriteData5 and testWriteData6 also write out3.txt and compare it with
				// out3_template. So for an empty ResultSet the expected output is the same whether
				// idColumn, tdColumn or neither is set.
				if (compareFiles("out3.txt", "out3_template")) {
					System.out.println("Test of writeData() passed");
				} else {
					assertFalse("Test of writeData() fails", true);
				};
			} else {
				assertFalse("Test of writeData() fails", true);
			};
		} catch (SQLException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		} catch (IOException e) {
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		} catch (ClassNotFoundException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		}
	}

    /**
	 *  Test of writeData() with an empty ResultSet and tdcolumn, comparing the output file with a template
	 */
	public void testWriteData5() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		try {
			Class.forName("org.hsqldb.jdbcDriver");

			Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:aname", "sa", "");
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT * from testtable WHERE ID > 100");
			jdbcgenact.sqlfile = "sql.txt";
			jdbcgenact.isCollected = true;
			// The id column is empty and a time column is named instead, which is the reverse of
			// testWriteData4.
			jdbcgenact.idColumn = "";
			jdbcgenact.tdColumn = "tdcolumn";
			jdbcgenact.timeID = "";

			if(jdbcgenact.writeData(rs, "out3.txt", "yes", ";", "yes")) {
				if (compareFiles("out3.txt", "out3_template")) {
					System.out.println("Test of writeData() passed");
				} else {
					assertFalse("Test of writeData() fails", true);
				};
			} else {
				assertFalse("Test of writeData() fails", true);
			};
		} catch (SQLException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		} catch (IOException e) {
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		} catch (ClassNotFoundException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		}
	}

     /**
	 *  Test of writeData() with an empty ResultSet, without idcolumn and tdcolumn, comparing the output file with a template
	 */
	public void testWriteData6() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		try {
			Class.forName("org.hsqldb.jdbcDriver");
			Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:aname", "sa", "");
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT * from testtable WHERE ID > 100");
			jdbcgenact.sqlfile = "sql.txt";
			jdbcgenact.isCollected = true;
			// Neither column is set, which covers the last combination for an empty result.
			jdbcgenact.idColumn = "";
			jdbcgenact.tdColumn = "";
			jdbcgenact.timeID = "";

			if(jdbcgenact.writeData(rs, "out3.txt", "yes", ";", "yes")) {
				if (compareFiles("out3.txt", "out3_template")) {
					System.out.println("Test of writeData() passed");
				} else {
					assertFalse("Test of writeData() fails", true);
				};
			} else {
				assertFalse("Test of writeData() fails", true);
			};
		} catch (SQLException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		} catch (IOException e) {
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		} catch (ClassNotFoundException e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			assertFalse("Test of writeData() fails", true);
		}
	}


	/**
	 *  Test of getMaxTimeQuery(String sqlfilename, String timecolumn)
	 */
	public void testGetMaxTimeQuery() {
		JdbcGenact jdbcgenact = new JdbcGenact();
		String sqlquery = "";
		// The file's query becomes a derived table named alias, and only the maximum of the given
		// column is selected from it.
		String expectedsqlquery = "SELECT MAX(time) FROM (SELECT * FROM  ITIMUSER.AUDIT_EVENT left outer join itimuser.AUDIT_MGMT_TARGET on ITIMUSER.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_TARGET.EVENT_ID left outer join itimuser.AUDIT_MGMT_DELEGATE on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_DELEGATE.EVENT_ID left outer join itimuser.AUDIT_MGMT_PROVISIONING on itimuser.AUDIT_EVENT.ID=itimuser.AUDIT_MGMT_PROVISIONING.EVENT_ID ) alias";

		try {
			// The second argument is the time column placed inside MAX(); here "time" gives SELECT
			// MAX(time).
			sqlquery = jdbcgenact.getMaxTimeQuery("sql", "time");
			if (sqlquery.equals(expectedsqlquery)) {
				System.out.println("Test of getMaxTimeQuery() passed");
			} else {
				assertFalse("Test of getMaxTimeQuery() fails", true);
			}
		} catch (IOException e) {
			assertFalse("Test of getMaxTimeQuery() fails", true);
		}
	}


}
