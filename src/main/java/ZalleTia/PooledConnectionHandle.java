package ZalleTia;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ClientInfoStatus;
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
 * The logical connection that a pooled connection hands out. Every call goes to the physical
 * connection, except close(), which only closes this handle and tells the pooled connection's
 * listeners; after that every call fails.
 */
public class PooledConnectionHandle implements Connection {
	private final Connection physical;
	private final GoogleContactsPooledConnection pooled;
	private boolean closed;

	public PooledConnectionHandle(Connection physical, GoogleContactsPooledConnection pooled) {
		this.physical = physical;
		this.pooled = pooled;
	}

	/** The physical connection, while this handle is open. */
	private Connection open() throws SQLException {
		if (closed) throw new SQLException("The connection is closed.");
		return physical;
	}

	/** Leaves the physical connection open; only the first close notifies the listeners. */
	@Override
	public void close() throws SQLException {
		if (closed) return;
		closed = true;
		pooled.fireConnectionEvent(1, null);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		if (closed) throw new SQLClientInfoException("The connection is closed.", Map.<String, ClientInfoStatus>of());
		physical.setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		if (closed) throw new SQLClientInfoException("The connection is closed.", Map.<String, ClientInfoStatus>of());
		physical.setClientInfo(properties);
	}

	@Override public boolean isClosed() throws SQLException { return closed; }
	@Override public void abort(Executor executor) throws SQLException { open().abort(executor); }
	@Override public void clearWarnings() throws SQLException { open().clearWarnings(); }
	@Override public void commit() throws SQLException { open().commit(); }
	@Override public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return open().createArrayOf(typeName, elements); }
	@Override public Blob createBlob() throws SQLException { return open().createBlob(); }
	@Override public Clob createClob() throws SQLException { return open().createClob(); }
	@Override public NClob createNClob() throws SQLException { return open().createNClob(); }
	@Override public SQLXML createSQLXML() throws SQLException { return open().createSQLXML(); }
	@Override public Statement createStatement() throws SQLException { return open().createStatement(); }
	@Override public Statement createStatement(int type, int concurrency, int holdability) throws SQLException { return open().createStatement(type, concurrency, holdability); }
	@Override public Statement createStatement(int type, int concurrency) throws SQLException { return open().createStatement(type, concurrency); }
	@Override public Struct createStruct(String typeName, Object[] attributes) throws SQLException { return open().createStruct(typeName, attributes); }
	@Override public boolean getAutoCommit() throws SQLException { return open().getAutoCommit(); }
	@Override public String getCatalog() throws SQLException { return open().getCatalog(); }
	@Override public Properties getClientInfo() throws SQLException { return open().getClientInfo(); }
	@Override public String getClientInfo(String name) throws SQLException { return open().getClientInfo(name); }
	@Override public int getHoldability() throws SQLException { return open().getHoldability(); }
	@Override public DatabaseMetaData getMetaData() throws SQLException { return open().getMetaData(); }
	@Override public int getNetworkTimeout() throws SQLException { return open().getNetworkTimeout(); }
	@Override public String getSchema() throws SQLException { return open().getSchema(); }
	@Override public int getTransactionIsolation() throws SQLException { return open().getTransactionIsolation(); }
	@Override public Map<String, Class<?>> getTypeMap() throws SQLException { return open().getTypeMap(); }
	@Override public SQLWarning getWarnings() throws SQLException { return open().getWarnings(); }
	@Override public boolean isReadOnly() throws SQLException { return open().isReadOnly(); }
	@Override public boolean isValid(int timeout) throws SQLException { return open().isValid(timeout); }
	@Override public boolean isWrapperFor(Class<?> iface) throws SQLException { return open().isWrapperFor(iface); }
	@Override public String nativeSQL(String sql) throws SQLException { return open().nativeSQL(sql); }
	@Override public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { return open().prepareCall(sql, type, concurrency, holdability); }
	@Override public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { return open().prepareCall(sql, type, concurrency); }
	@Override public CallableStatement prepareCall(String sql) throws SQLException { return open().prepareCall(sql); }
	@Override public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { return open().prepareStatement(sql, columnIndexes); }
	@Override public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { return open().prepareStatement(sql, columnNames); }
	@Override public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { return open().prepareStatement(sql, type, concurrency, holdability); }
	@Override public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { return open().prepareStatement(sql, type, concurrency); }
	@Override public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { return open().prepareStatement(sql, autoGeneratedKeys); }
	@Override public PreparedStatement prepareStatement(String sql) throws SQLException { return open().prepareStatement(sql); }
	@Override public void releaseSavepoint(Savepoint savepoint) throws SQLException { open().releaseSavepoint(savepoint); }
	@Override public void rollback() throws SQLException { open().rollback(); }
	@Override public void rollback(Savepoint savepoint) throws SQLException { open().rollback(savepoint); }
	@Override public void setAutoCommit(boolean autoCommit) throws SQLException { open().setAutoCommit(autoCommit); }
	@Override public void setCatalog(String catalog) throws SQLException { open().setCatalog(catalog); }
	@Override public void setHoldability(int holdability) throws SQLException { open().setHoldability(holdability); }
	@Override public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { open().setNetworkTimeout(executor, milliseconds); }
	@Override public void setReadOnly(boolean readOnly) throws SQLException { open().setReadOnly(readOnly); }
	@Override public Savepoint setSavepoint() throws SQLException { return open().setSavepoint(); }
	@Override public Savepoint setSavepoint(String name) throws SQLException { return open().setSavepoint(name); }
	@Override public void setSchema(String schema) throws SQLException { open().setSchema(schema); }
	@Override public void setTransactionIsolation(int level) throws SQLException { open().setTransactionIsolation(level); }
	@Override public void setTypeMap(Map<String, Class<?>> map) throws SQLException { open().setTypeMap(map); }
	@Override public <T> T unwrap(Class<T> iface) throws SQLException { return open().unwrap(iface); }
}
