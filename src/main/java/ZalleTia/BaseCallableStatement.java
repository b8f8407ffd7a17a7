/*
 * Runs a stored procedure through the prepared-statement machinery and exposes what it returns as
 * JDBC out parameters. Construction resolves the procedure from the table name the parent parsed
 * out of the SQL. Named setters write into the statement info's value map; positional setters are
 * inherited. After each execute, the rows the parent left in lastRows become a result set placed
 * on its first row, and every getter reads that row. Name getters read a column directly, while
 * index getters first map the index past the inputs to an output name. Only string, int, long,
 * boolean and object values can be read; the other JDBC types throw
 * SQLFeatureNotSupportedException.
 */
package ZalleTia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A callable statement: {call Name(?, ...)} binds its parameters in the order of the procedure's
 * inputs, and inputs can also be set by name. The outputs are read by name, or by index after the
 * inputs.
 */
public class BaseCallableStatement extends BasePreparedStatement implements CallableStatement {
	/**
	 * Resolved once, in the constructor. Its input count and output list drive index mapping in
	 * output(), and it is also the source of getParameterMetaData().
	 */
	protected final ProcedureInfo procedure;
	/**
	 * Null until the first execute, so the getters fail before a run. Each execute replaces it, so
	 * getters always read the latest run.
	 */
	private ResultSet outputs;

	/**
	 * The parent constructor must run first: it fills info, and info.getTable() is then used as
	 * the procedure name to fetch the script.
	 */
	public BaseCallableStatement(String sql, DriverConnection con, int type, int concurrency, int holdability) throws SQLException {
		super(sql, con, type, concurrency, holdability, NO_GENERATED_KEYS);
		// If the name has no script on the connection, this lookup is where construction fails,
		// before any parameter can be set.
		procedure = con.getProcedureScript(info.getTable()).toProcedureInfo();
	}

	/**
	 * Keyed by parameter name, so setting the same name twice keeps only the last value. Named and
	 * positional setters share this map through info.
	 */
	private void set(String name, Object value) {
		info.getValues().put(name, value);
	}

	/** Runs the procedure, and keeps its outputs on their row. */
	@Override
	protected boolean execute(StatementInfo statement, Object[] values) throws SQLException {
		// The parent runs first so that lastRows holds this run's rows before they are wrapped
		// below.
		boolean result = super.execute(statement, values);
		outputs = connection.getFactory().createSPResultSet(lastRows, connection);
		// The cursor is advanced here so that callers can read outputs right after execute without
		// calling next() themselves.
		outputs.next();
		return result;
	}

	/**
	 * Every getter goes through this guard, so reading an output before the first execute throws
	 * an SQLException that names the procedure.
	 */
	private ResultSet outputs() throws SQLException {
		if (outputs == null) throw new SQLException("The procedure " + procedure.getName() + " has not run.");
		return outputs;
	}

	/** The name of the output at a parameter index: the outputs come after the inputs. */
	private String output(int index) throws SQLException {
		// JDBC indexes start at 1 and the outputs follow the inputs. With 2 inputs and 3 outputs,
		// index 3 gives i = 0, the first output, and index 5 gives i = 2, the last. Index 2 gives
		// i = -1 and index 6 gives i = 3, so both throw.
		int i = index - procedure.getInputs().size() - 1;
		if (i < 0 || i >= procedure.getOutputs().size()) throw new SQLException("Parameter " + index + " is not an output of " + procedure.getName() + ".");
		return procedure.getOutputs().get(i).getName();
	}

	/**
	 * Built from the procedure rather than from a run, so it works before execute and never
	 * changes between runs.
	 */
	@Override public ParameterMetaData getParameterMetaData() throws SQLException { return connection.getFactory().createCallableParameterMetaData(procedure); }
	/**
	 * Refers to the most recent getter call on the outputs row, since all getters read through the
	 * same result set.
	 */
	@Override public boolean wasNull() throws SQLException { return outputs().wasNull(); }
	/**
	 * Index getters translate through output(), which can throw for input or out-of-range indexes.
	 * Name getters pass the name straight to the outputs row.
	 */
	@Override public Object getObject(int index) throws SQLException { return outputs().getObject(output(index)); }
	@Override public Object getObject(String name) throws SQLException { return outputs().getObject(name); }
	@Override public String getString(int index) throws SQLException { return outputs().getString(output(index)); }
	@Override public String getString(String name) throws SQLException { return outputs().getString(name); }
	@Override public int getInt(int index) throws SQLException { return outputs().getInt(output(index)); }
	@Override public int getInt(String name) throws SQLException { return outputs().getInt(name); }
	@Override public long getLong(int index) throws SQLException { return outputs().getLong(output(index)); }
	@Override public long getLong(String name) throws SQLException { return outputs().getLong(name); }
	@Override public boolean getBoolean(int index) throws SQLException { return outputs().getBoolean(output(index)); }
	@Override public boolean getBoolean(String name) throws SQLException { return outputs().getBoolean(name); }
	/**
	 * Does nothing, and the SQL type is ignored. The outputs and their order come from the
	 * procedure itself, so getters work whether or not a parameter was registered.
	 */
	@Override public void registerOutParameter(int index, int sqlType) throws SQLException { }
	@Override public void registerOutParameter(int index, int sqlType, int scale) throws SQLException { }
	@Override public void registerOutParameter(int index, int sqlType, String typeName) throws SQLException { }
	@Override public void registerOutParameter(String name, int sqlType) throws SQLException { }
	@Override public void registerOutParameter(String name, int sqlType, int scale) throws SQLException { }
	@Override public void registerOutParameter(String name, int sqlType, String typeName) throws SQLException { }
	/**
	 * The SQL type is ignored and null is stored under the name, the same as for any other value.
	 */
	@Override public void setNull(String name, int sqlType) throws SQLException { set(name, null); }
	@Override public void setString(String name, String x) throws SQLException { set(name, x); }
	@Override public void setInt(String name, int x) throws SQLException { set(name, x); }
	@Override public void setLong(String name, long x) throws SQLException { set(name, x); }
	@Override public void setBoolean(String name, boolean x) throws SQLException { set(name, x); }
	/**
	 * Dates and timestamps are stored as given, with no conversion at set time.
	 */
	@Override public void setDate(String name, Date x) throws SQLException { set(name, x); }
	@Override public void setTimestamp(String name, Timestamp x) throws SQLException { set(name, x); }
	@Override public void setBytes(String name, byte[] x) throws SQLException { set(name, x); }
	/**
	 * Stored as the caller passes it. Any conversion is left to the code that later reads info's
	 * values.
	 */
	@Override public void setObject(String name, Object x) throws SQLException { set(name, x); }
	@Override public void setBinaryStream(String name, InputStream x) throws SQLException { set(name, x); }
	/**
	 * The length arguments of both stream overloads are ignored, and the stream is stored as is.
	 */
	@Override public void setBinaryStream(String name, InputStream x, int length) throws SQLException { set(name, x); }
	@Override public void setBinaryStream(String name, InputStream x, long length) throws SQLException { set(name, x); }
	/**
	 * Every getter and named setter from here to the end throws SQLFeatureNotSupportedException.
	 * This covers numeric types other than int and long, dates, times, LOBs, streams, and typed or
	 * mapped getObject calls.
	 */
	@Override public Array getArray(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Array getArray(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public BigDecimal getBigDecimal(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Blob getBlob(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Blob getBlob(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public byte getByte(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public byte getByte(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public byte[] getBytes(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public byte[] getBytes(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Reader getCharacterStream(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Reader getCharacterStream(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Clob getClob(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Clob getClob(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Date getDate(String parameterName, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Date getDate(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Date getDate(int parameterIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Date getDate(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public double getDouble(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public double getDouble(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public float getFloat(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public float getFloat(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Reader getNCharacterStream(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Reader getNCharacterStream(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public NClob getNClob(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public NClob getNClob(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public String getNString(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public String getNString(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public <T> T getObject(String parameterName, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Ref getRef(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Ref getRef(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public RowId getRowId(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public RowId getRowId(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public SQLXML getSQLXML(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public SQLXML getSQLXML(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public short getShort(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public short getShort(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Time getTime(String parameterName, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Time getTime(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Time getTime(int parameterIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Time getTime(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Timestamp getTimestamp(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Timestamp getTimestamp(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public URL getURL(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public URL getURL(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * ASCII streams, big decimals, LOBs, bytes, doubles, floats, shorts, times and calendar-based
	 * dates cannot be set by name. They throw instead of being stored in info's values.
	 */
	@Override public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setAsciiStream(String parameterName, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setBlob(String parameterName, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setBlob(String parameterName, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setByte(String parameterName, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setCharacterStream(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setClob(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setClob(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setClob(String parameterName, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setDouble(String parameterName, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setFloat(String parameterName, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNCharacterStream(String parameterName, Reader value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNClob(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNClob(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNClob(String parameterName, NClob value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNString(String parameterName, String value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setRowId(String parameterName, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setShort(String parameterName, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setTime(String parameterName, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setURL(String parameterName, URL val) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
