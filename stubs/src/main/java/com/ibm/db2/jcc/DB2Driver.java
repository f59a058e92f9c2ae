/*
 * Stand-in (stubs/) for the DB2 network JDBC driver: no DB2 server runs here. It accepts
 * jdbc:db2://<host>:<port>/<database> (the host in brackets when it holds ':') and hands the
 * connection on to the HSQLDB server jdbc:hsqldb:hsql://<host>:<port>/<database>.
 */
package com.ibm.db2.jcc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2Driver implements Driver {

	private static final String PREFIX = "jdbc:db2://";

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The HSQLDB URL a DB2 URL hands on to, or null for a URL this driver does not accept. */
	protected String target(String url) {
		return url != null && url.startsWith(PREFIX) ? "jdbc:hsqldb:hsql://" + url.substring(PREFIX.length()) : null;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		return acceptsURL(url) ? DriverManager.getConnection(target(url), info) : null;
	}

	public boolean acceptsURL(String url) {
		return target(url) != null;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
