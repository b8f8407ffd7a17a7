/*
 * Wraps a physical connection for one user of a pooled connection. Every JDBC call except close()
 * is forwarded unchanged, so statements, transactions and settings all act on the shared physical
 * connection. close() only reports to the pooled connection through fireConnectionEvent. The
 * physical connection stays open and keeps whatever state the user left on it, ready to be handed
 * out again. The handle holds no state of its own besides the two references.
 */
package ZalleTia;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import cdata.jdbc.googlecontacts.GoogleContactsPooledConnection;

/**
 * The logical connection that a pooled connection hands out, the same one until the pooled
 * connection is closed. Every call goes to the physical connection, except close(), which leaves it
 * open and tells the pooled connection's listeners.
 */
public class PooledConnectionHandle implements Connection {
	/**
	 * Every forwarded call goes here, and the handle never closes it, so its lifetime belongs to
	 * whoever owns the pooled connection.
	 */
	private final Connection physical;
	/**
	 * Used only by close(), to report the logical close.
	 */
	private final GoogleContactsPooledConnection pooled;

	/**
	 * Neither reference is checked: a null physical connection fails on the first forwarded call,
	 * and a null pooled connection fails on close().
	 */
	public PooledConnectionHandle(Connection physical, GoogleContactsPooledConnection pooled) {
		this.physical = physical;
		this.pooled = pooled;
	}

	/** Leaves the physical connection open and notifies the listeners. */
	@Override
	public void close() throws SQLException {
		// Passes 1 with no exception to the pooled connection. Nothing in the handle is marked
		// closed, so a second close() fires the event again, and later calls still reach the
		// physical connection.
		pooled.fireConnectionEvent(1, null);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		// The throws clause matches Connection's own, so the physical connection's
		// SQLClientInfoException passes through unchanged.
		physical.setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		physical.setClientInfo(properties);
	}

	/**
	 * Answers for the physical connection, so it stays false after this handle's close() while the
	 * physical connection is open.
	 */
	@Override public boolean isClosed() throws SQLException { return physical.isClosed(); }
	/**
	 * Unlike close(), this aborts the physical connection itself, the one the pooled connection
	 * hands out.
	 */
	@Override public void abort(Executor executor) throws SQLException { physical.abort(executor); }
	@Override public void clearWarnings() throws SQLException { physical.clearWarnings(); }
	/**
	 * close() neither commits nor rolls back, so a transaction left open stays on the physical
	 * connection.
	 */
	@Override public void commit() throws SQLException { physical.commit(); }
	@Override public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return physical.createArrayOf(typeName, elements); }
	@Override public Blob createBlob() throws SQLException { return physical.createBlob(); }
	@Override public Clob createClob() throws SQLException { return physical.createClob(); }
	@Override public NClob createNClob() throws SQLException { return physical.createNClob(); }
	@Override public SQLXML createSQLXML() throws SQLException { return physical.createSQLXML(); }
	/**
	 * Statements come from the physical connection and are not tracked here, so close() leaves
	 * them open.
	 */
	@Override public Statement createStatement() throws SQLException { return physical.createStatement(); }
	@Override public Statement createStatement(int type, int concurrency, int holdability) throws SQLException { return physical.createStatement(type, concurrency, holdability); }
	@Override public Statement createStatement(int type, int concurrency) throws SQLException { return physical.createStatement(type, concurrency); }
	@Override public Struct createStruct(String typeName, Object[] attributes) throws SQLException { return physical.createStruct(typeName, attributes); }
	@Override public boolean getAutoCommit() throws SQLException { return physical.getAutoCommit(); }
	@Override public String getCatalog() throws SQLException { return physical.getCatalog(); }
	@Override public Properties getClientInfo() throws SQLException { return physical.getClientInfo(); }
	@Override public String getClientInfo(String name) throws SQLException { return physical.getClientInfo(name); }
	@Override public int getHoldability() throws SQLException { return physical.getHoldability(); }
	@Override public DatabaseMetaData getMetaData() throws SQLException { return physical.getMetaData(); }
	@Override public int getNetworkTimeout() throws SQLException { return physical.getNetworkTimeout(); }
	@Override public String getSchema() throws SQLException { return physical.getSchema(); }
	@Override public int getTransactionIsolation() throws SQLException { return physical.getTransactionIsolation(); }
	@Override public Map<String, Class<?>> getTypeMap() throws SQLException { return physical.getTypeMap(); }
	/**
	 * These are the physical connection's warnings, including any left by earlier users, since
	 * close() does not clear them.
	 */
	@Override public SQLWarning getWarnings() throws SQLException { return physical.getWarnings(); }
	@Override public boolean isReadOnly() throws SQLException { return physical.isReadOnly(); }
	@Override public boolean isValid(int timeout) throws SQLException { return physical.isValid(timeout); }
	/**
	 * Wrapper queries and unwrap go to the physical connection, so this handle's own class is
	 * answered only as the physical connection answers it.
	 */
	@Override public boolean isWrapperFor(Class<?> iface) throws SQLException { return physical.isWrapperFor(iface); }
	@Override public String nativeSQL(String sql) throws SQLException { return physical.nativeSQL(sql); }
	@Override public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { return physical.prepareCall(sql, type, concurrency, holdability); }
	@Override public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { return physical.prepareCall(sql, type, concurrency); }
	@Override public CallableStatement prepareCall(String sql) throws SQLException { return physical.prepareCall(sql); }
	@Override public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { return physical.prepareStatement(sql, columnIndexes); }
	@Override public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { return physical.prepareStatement(sql, columnNames); }
	@Override public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { return physical.prepareStatement(sql, type, concurrency, holdability); }
	@Override public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { return physical.prepareStatement(sql, type, concurrency); }
	@Override public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { return physical.prepareStatement(sql, autoGeneratedKeys); }
	@Override public PreparedStatement prepareStatement(String sql) throws SQLException { return physical.prepareStatement(sql); }
	@Override public void releaseSavepoint(Savepoint savepoint) throws SQLException { physical.releaseSavepoint(savepoint); }
	@Override public void rollback() throws SQLException { physical.rollback(); }
	@Override public void rollback(Savepoint savepoint) throws SQLException { physical.rollback(savepoint); }
	/**
	 * Auto-commit, read-only, catalog, schema, isolation, holdability and timeouts all stay on the
	 * physical connection after close(), which resets none of them.
	 */
	@Override public void setAutoCommit(boolean autoCommit) throws SQLException { physical.setAutoCommit(autoCommit); }
	@Override public void setCatalog(String catalog) throws SQLException { physical.setCatalog(catalog); }
	@Override public void setHoldability(int holdability) throws SQLException { physical.setHoldability(holdability); }
	@Override public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { physical.setNetworkTimeout(executor, milliseconds); }
	@Override public void setReadOnly(boolean readOnly) throws SQLException { physical.setReadOnly(readOnly); }
	@Override public Savepoint setSavepoint() throws SQLException { return physical.setSavepoint(); }
	@Override public Savepoint setSavepoint(String name) throws SQLException { return physical.setSavepoint(name); }
	@Override public void setSchema(String schema) throws SQLException { physical.setSchema(schema); }
	@Override public void setTransactionIsolation(int level) throws SQLException { physical.setTransactionIsolation(level); }
	@Override public void setTypeMap(Map<String, Class<?>> map) throws SQLException { physical.setTypeMap(map); }
	@Override public <T> T unwrap(Class<T> iface) throws SQLException { return physical.unwrap(iface); }
}
