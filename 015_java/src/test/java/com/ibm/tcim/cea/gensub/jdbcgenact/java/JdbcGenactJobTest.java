package com.ibm.tcim.cea.gensub.jdbcgenact.java;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.hsqldb.server.Server;

import junit.framework.TestCase;

/**
 * Runs JdbcGenact.main as a user runs it with -driver=db2, in a child JVM (it ends in System.exit),
 * against an HSQLDB server through the DB2 driver stand-in of stubs/.
 */
public class JdbcGenactJobTest extends TestCase {

	private Server server;

	private int port;

	private Connection connection;

	/**
	 * The value is truncated to whole seconds, for example 1712345678901 becomes 1712345678000.
	 * This matches the TIMESTAMP(0) column and the 19-character times in the expected lines.
	 */
	private final long now = System.currentTimeMillis() / 1000 * 1000;

	protected void setUp() throws Exception {
		// Port 0 asks the system for a free port. The socket is closed again so the HSQLDB server
		// can bind it.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		server = new Server();
		server.setDatabaseName(0, "auditdb");
		// Each test gets its own in-memory database, so the one the last test shut down is never reopened.
		server.setDatabasePath(0, "mem:auditdb" + port);
		server.setPort(port);
		server.setSilent(true);
		server.setLogWriter(null);
		server.start();
		connection = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + port + "/auditdb", "SA", "");
		connection.createStatement().execute("CREATE TABLE events (id INTEGER, ts TIMESTAMP(0), msg VARCHAR(64))");
		new File("jdbc").mkdir();
		Files.write(new File("jdbc/query.sql").toPath(), "SELECT id, ts, msg\nFROM events\n".getBytes("UTF-8"));
		// Without job.props, each test starts with no saved mark.
		new File("jdbc/job.props").delete();
	}

	protected void tearDown() throws Exception {
		connection.createStatement().execute("SHUTDOWN");
		server.stop();
	}

	/** Adds a row whose time lies the given number of minutes before now. */
	private String insert(int id, int minutesAgo, String msg) throws Exception {
		PreparedStatement insert = connection.prepareStatement("INSERT INTO events (id, ts, msg) VALUES (?, ?, ?)");
		Timestamp ts = new Timestamp(now - minutesAgo * 60000L);
		insert.setInt(1, id);
		insert.setTimestamp(2, ts);
		insert.setString(3, msg);
		insert.executeUpdate();
		// An expected output line holds the query file, the id, the time as yyyy-MM-dd HH:mm:ss
		// and the message, followed by a space and CRLF.
		return "jdbc/query.sql;" + id + ";" + ts.toString().substring(0, 19) + ";" + msg + "; \r\n";
	}

	/** Runs the collector and returns its output file. */
	private String collect(String column) throws Exception {
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), JdbcGenact.class.getName(), "-driver=db2", "-host=localhost",
				"-port=" + port, "-database=auditdb", "-username=SA", "-passwd=", "-props=jdbc/job.props",
				"-outfilename=jdbc/rows.txt", "-sqlfilename=jdbc/query.sql", column).inheritIO().start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		return new String(Files.readAllBytes(new File("jdbc/rows.txt").toPath()), "UTF-8");
	}

	private String mark() throws Exception {
		Properties props = new Properties();
		FileInputStream in = new FileInputStream("jdbc/job.props");
		props.load(in);
		in.close();
		// The saved mark is stored under the query file's path.
		return props.getProperty("jdbc/query.sql");
	}

	private static final String HEADER = "#Fields: file_with_SQLQuery;ID;TS;MSG; \r\n";

	/** The rows of the newest time are left for the next run. */
	public void testTimeColumn() throws Exception {
		String first = insert(1, 60, "login");
		String second = insert(2, 30, "logout");
		// Row 2 has the newest time, so only row 1 is written and the mark is row 1's time.
		assertEquals(HEADER + first, collect("-tdcolumn=TS"));
		assertEquals(first.split(";")[2], mark());
		insert(3, 10, "login");
		// The second run writes only row 2, which was held back last time, and now holds back the
		// newest row, 3. The mark becomes row 2's time.
		assertEquals(HEADER + second, collect("-tdcolumn=TS"));
		assertEquals(second.split(";")[2], mark());
	}

	/** The mark is the greatest ID as a number: 10, not 9. */
	public void testIdColumn() throws Exception {
		String ninth = insert(9, 60, "login");
		String tenth = insert(10, 30, "logout");
		assertEquals(HEADER + ninth + tenth, collect("-idcolumn=ID"));
		assertEquals("10", mark());
		String eleventh = insert(11, 10, "login");
		assertEquals(HEADER + eleventh, collect("-idcolumn=ID"));
		assertEquals("11", mark());
	}
}
