/*
 * Stand-in (stubs/) for the local DB2 application JDBC driver: no DB2 runs here. It accepts
 * jdbc:db2:<database> (no host, no port) and hands the connection on to the HSQLDB file database
 * jdbc:hsqldb:file:<database>; the rest it shares with the network driver's stand-in.
 */
package COM.ibm.db2.jdbc.app;

import java.sql.DriverManager;
import java.sql.SQLException;

public class DB2Driver extends com.ibm.db2.jcc.DB2Driver {

	private static final String PREFIX = "jdbc:db2:";

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	protected String target(String url) {
		return url != null && url.startsWith(PREFIX) && !url.startsWith(PREFIX + "//")
				? "jdbc:hsqldb:file:" + url.substring(PREFIX.length()) : null;
	}
}
