/*
 * Registers itself with DriverManager when the class loads and turns accepted URLs into
 * connections. connect folds the name=value pairs after the prefix into one Properties set and
 * lets the caller's properties override them. It then hands that set, together with a new
 * GoogleContactsJDBCClassFactory, to a new DriverConnection.
 */
package cdata.jdbc.googlecontacts;

import ZalleTia.DriverConnection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 *  The JDBC driver: jdbc:googlecontacts:Name=value;... connects with the URL's properties and
 *  those given, through a DriverConnection that makes its objects with the class factory.
 */
public class GoogleContactsDriver implements Driver {
	private static final String PREFIX = "jdbc:googlecontacts:";

	static {
		// A registration failure becomes an ExceptionInInitializerError, so the class fails to
		// load instead of staying loaded but unregistered.
		try {
			DriverManager.registerDriver(new GoogleContactsDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		// Returning null for a URL it does not accept lets DriverManager go on to try other
		// drivers.
		if (!acceptsURL(url)) return null;
		Properties props = new Properties();
		// Example: "jdbc:googlecontacts:A=1; B = 2;C" gives A=1 and B=2, while C and any pair
		// beginning with '=' are skipped. Only the first '=' splits a pair, so "U=a=b" gives
		// U="a=b".
		for (String pair : url.substring(PREFIX.length()).split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) props.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		if (info != null) {
			for (String name : info.stringPropertyNames()) props.setProperty(name, info.getProperty(name));
		}
		return new DriverConnection(props, new GoogleContactsJDBCClassFactory());
	}

	@Override
	public boolean acceptsURL(String url) {
		// The prefix is matched without regard to case, and connect then cuts it off by length, so
		// any casing of the prefix works.
		return url != null && url.toLowerCase().startsWith(PREFIX);
	}

	@Override public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
	@Override public int getMajorVersion() { return 23; }
	@Override public int getMinorVersion() { return 0; }
	@Override public boolean jdbcCompliant() { return false; }
	@Override public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
