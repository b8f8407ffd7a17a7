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
	protected final ProcedureInfo procedure;
	private ResultSet outputs;

	public BaseCallableStatement(String sql, DriverConnection con, int type, int concurrency, int holdability) throws SQLException {
		super(sql, con, type, concurrency, holdability, NO_GENERATED_KEYS);
		procedure = con.getProcedureScript(info.getTable()).toProcedureInfo();
	}

	private void set(String name, Object value) {
		info.getValues().put(name, value);
	}

	/** Runs the procedure, and keeps its outputs on their row. */
	@Override
	protected boolean execute(StatementInfo statement, Object[] values) throws SQLException {
		boolean result = super.execute(statement, values);
		outputs = connection.getFactory().createSPResultSet(lastRows, connection);
		outputs.next();
		return result;
	}

	private ResultSet outputs() throws SQLException {
		if (outputs == null) throw new SQLException("The procedure " + procedure.getName() + " has not run.");
		return outputs;
	}

	/** The name of the output at a parameter index: the outputs come after the inputs. */
	private String output(int index) throws SQLException {
		int i = index - procedure.getInputs().size() - 1;
		if (i < 0 || i >= procedure.getOutputs().size()) throw new SQLException("Parameter " + index + " is not an output of " + procedure.getName() + ".");
		return procedure.getOutputs().get(i).getName();
	}

	@Override public ParameterMetaData getParameterMetaData() throws SQLException { return connection.getFactory().createCallableParameterMetaData(procedure); }
	@Override public boolean wasNull() throws SQLException { return outputs().wasNull(); }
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
	@Override public void registerOutParameter(int index, int sqlType) throws SQLException { }
	@Override public void registerOutParameter(int index, int sqlType, int scale) throws SQLException { }
	@Override public void registerOutParameter(int index, int sqlType, String typeName) throws SQLException { }
	@Override public void registerOutParameter(String name, int sqlType) throws SQLException { }
	@Override public void registerOutParameter(String name, int sqlType, int scale) throws SQLException { }
	@Override public void registerOutParameter(String name, int sqlType, String typeName) throws SQLException { }
	@Override public void setNull(String name, int sqlType) throws SQLException { set(name, null); }
	@Override public void setString(String name, String x) throws SQLException { set(name, x); }
	@Override public void setInt(String name, int x) throws SQLException { set(name, x); }
	@Override public void setLong(String name, long x) throws SQLException { set(name, x); }
	@Override public void setBoolean(String name, boolean x) throws SQLException { set(name, x); }
	@Override public void setDate(String name, Date x) throws SQLException { set(name, x); }
	@Override public void setTimestamp(String name, Timestamp x) throws SQLException { set(name, x); }
	@Override public void setBytes(String name, byte[] x) throws SQLException { set(name, x); }
	@Override public void setObject(String name, Object x) throws SQLException { set(name, x); }
	@Override public void setBinaryStream(String name, InputStream x) throws SQLException { set(name, x); }
	@Override public void setBinaryStream(String name, InputStream x, int length) throws SQLException { set(name, x); }
	@Override public void setBinaryStream(String name, InputStream x, long length) throws SQLException { set(name, x); }
	@Override public Array getArray(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Array getArray(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public BigDecimal getBigDecimal(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public BigDecimal getBigDecimal(int p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public BigDecimal getBigDecimal(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Blob getBlob(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Blob getBlob(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public byte getByte(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public byte getByte(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public byte[] getBytes(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public byte[] getBytes(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Reader getCharacterStream(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Reader getCharacterStream(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Clob getClob(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Clob getClob(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Date getDate(String p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Date getDate(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Date getDate(int p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Date getDate(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public double getDouble(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public double getDouble(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public float getFloat(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public float getFloat(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Reader getNCharacterStream(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Reader getNCharacterStream(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public NClob getNClob(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public NClob getNClob(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public String getNString(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public String getNString(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public <T> T getObject(String p0, Class<T> p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public <T> T getObject(int p0, Class<T> p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Ref getRef(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Ref getRef(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public RowId getRowId(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public RowId getRowId(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public SQLXML getSQLXML(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public SQLXML getSQLXML(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public short getShort(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public short getShort(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Time getTime(String p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Time getTime(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Time getTime(int p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Time getTime(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Timestamp getTimestamp(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Timestamp getTimestamp(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public URL getURL(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public URL getURL(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setAsciiStream(String p0, InputStream p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setAsciiStream(String p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setAsciiStream(String p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setBigDecimal(String p0, BigDecimal p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setBlob(String p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setBlob(String p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setBlob(String p0, Blob p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setByte(String p0, byte p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setCharacterStream(String p0, Reader p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setCharacterStream(String p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setCharacterStream(String p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setClob(String p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setClob(String p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setClob(String p0, Clob p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setDate(String p0, Date p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setDouble(String p0, double p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setFloat(String p0, float p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNCharacterStream(String p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNCharacterStream(String p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNClob(String p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNClob(String p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNClob(String p0, NClob p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNString(String p0, String p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNull(String p0, int p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setObject(String p0, Object p1, int p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setObject(String p0, Object p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setRowId(String p0, RowId p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setSQLXML(String p0, SQLXML p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setShort(String p0, short p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setTime(String p0, Time p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setTime(String p0, Time p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setTimestamp(String p0, Timestamp p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setURL(String p0, URL p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
