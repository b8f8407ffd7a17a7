/*
 * Hands out pooled connections, each wrapping a new physical connection that DriverManager opens
 * from the stored URL, so setURL must be called before getPooledConnection. The log writer and
 * login timeout are kept in fields and handed back by their getters.
 */
package cdata.jdbc.googlecontacts;

import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 *  Makes pooled connections from a JDBC URL, such as
 *  "jdbc:googlecontacts:OAuthAccessToken=...;PeopleApiURL=...".
 */
public class GoogleContactsConnectionPoolDataSource implements ConnectionPoolDataSource {
	private String url;
	private PrintWriter logWriter;
	private int loginTimeout;

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	@Override
	public PooledConnection getPooledConnection() throws SQLException {
		// DriverManager picks the registered driver that accepts the URL; a null URL, or one no
		// driver accepts, fails with an SQLException before any pooled connection is made.
		return new GoogleContactsPooledConnection(DriverManager.getConnection(url));
	}

	/** The user and password are not used; the URL carries the connection properties. */
	@Override
	public PooledConnection getPooledConnection(String user, String password) throws SQLException {
		return getPooledConnection();
	}

	@Override public PrintWriter getLogWriter() throws SQLException { return logWriter; }
	@Override public void setLogWriter(PrintWriter out) throws SQLException { logWriter = out; }
	@Override public int getLoginTimeout() throws SQLException { return loginTimeout; }
	@Override public void setLoginTimeout(int seconds) throws SQLException { loginTimeout = seconds; }
	@Override public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
