/*
 * Serves rows held in memory through a read-only cursor that only moves forward. The constructor
 * takes the row list from the RowSource once, and next advances an integer row counter. Each
 * supported getter, whether by index or by label, goes through value, which checks the closed
 * flag, the column index and the cursor position, and records wasNull. Numeric getters convert
 * through number, date and time getters through getTimestamp, and getObject with a Class
 * dispatches to those getters. Scrolling, updating, stream, LOB, map and calendar methods throw
 * SQLFeatureNotSupportedException.
 */
package ZalleTia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A forward-only, read-only cursor over the rows of a RowSource. Values are converted on read:
 * numbers and booleans from their text, dates and timestamps from ISO strings.
 */
public class BaseResultSet implements ResultSet {
	/**
	 * Supplies the column definitions, the label lookup and the metadata. The column count used in
	 * range checks comes from getColumns, not from the length of the row arrays.
	 */
	private final RowSource rows;
	/**
	 * Holds the rows taken once in the constructor. The cursor reads element row - 1, and each row
	 * array is indexed by column - 1.
	 */
	private final List<Object[]> data;
	/**
	 * Used only to reach the factory that builds ResultSetMetaData.
	 */
	private final DriverConnection conn;
	/**
	 * Null until setStatement is called; getStatement hands back whatever was set.
	 */
	private Statement statement;
	/** 0 before the first row, rows + 1 after the last. */
	private int row;
	/**
	 * Set only by close and never cleared, so every method that calls checkOpen throws from then
	 * on.
	 */
	private boolean closed;
	/**
	 * Records whether the last value read was null. next does not reset it, so it keeps describing
	 * the last getter call until another value is read.
	 */
	private boolean wasNull;
	/**
	 * Kept only to be reported by getFetchSize; reading rows never uses it.
	 */
	private int fetchSize;

	/**
	 * The cursor starts at 0, before the first row, so a getter called before next fails the row
	 * check in value.
	 */
	public BaseResultSet(RowSource rows, DriverConnection conn) throws SQLException {
		this.rows = rows;
		this.data = rows.getRows();
		this.conn = conn;
	}

	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	/**
	 * Called first by most methods; close, isClosed, setStatement, isWrapperFor and unwrap skip
	 * it.
	 */
	private void checkOpen() throws SQLException {
		if (closed) throw new SQLException("The result set is closed.");
	}

	/** The value of the column in the current row; sets wasNull. */
	private Object value(int columnIndex) throws SQLException {
		checkOpen();
		// Checked against the column definitions, so with three columns index 4 throws even if a
		// row array happens to be longer.
		if (columnIndex < 1 || columnIndex > rows.getColumns().length) throw new SQLException("Column index " + columnIndex + " is out of range.");
		// Fails before the first call to next, and again once next has returned false and row is
		// data.size() + 1.
		if (row < 1 || row > data.size()) throw new SQLException("The cursor is not on a row.");
		// Both indices are 1-based, so row 2, column 1 reads data.get(1)[0].
		Object v = data.get(row - 1)[columnIndex - 1];
		wasNull = v == null;
		return v;
	}

	/** The value as a Number, parsed from its text when it is not one; null stays null. */
	private Number number(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		// The cast also passes null through. Numbers keep their own class, so a stored Integer
		// reaches the narrowing getters unchanged.
		if (v == null || v instanceof Number) return (Number) v;
		// Booleans map to 1 and 0, so getInt and getBigDecimal also work on boolean values.
		if (v instanceof Boolean b) return b ? 1 : 0;
		try {
			// Any other value is parsed from its trimmed text, so " 12.50 " gives 12.50, while
			// text such as abc throws an SQLException that carries the parse error as its cause.
			return new BigDecimal(v.toString().trim());
		} catch (NumberFormatException ex) {
			throw new SQLException("The value " + v + " is not a number.", ex);
		}
	}

	/** Accepts a timestamp or date, milliseconds since the epoch, or an ISO date or date-time, with or without an offset. */
	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		// Timestamp is tested before java.util.Date because it is a subclass. Rebuilding it from
		// getTime would keep only milliseconds and drop any finer nanoseconds.
		if (v == null || v instanceof Timestamp) return (Timestamp) v;
		// Covers java.sql.Date and java.sql.Time, which both extend java.util.Date.
		if (v instanceof java.util.Date d) return new Timestamp(d.getTime());
		// A number is read as milliseconds since the epoch. longValue drops any fraction, so
		// 1500.9 gives 1500 ms.
		if (v instanceof Number n) return new Timestamp(n.longValue());
		// Trimmed first so that surrounding blanks are not turned into T by the replace below.
		String s = v.toString().trim();
		try {
			// Text of ten characters or fewer can only be a date in yyyy-MM-dd form, read as local
			// midnight. Shorter text that is not a date, such as 12:30, throws.
			if (s.length() <= 10) return Timestamp.valueOf(LocalDate.parse(s).atStartOfDay());
			// Every space becomes T, so the yyyy-MM-dd HH:mm:ss form parses like the ISO one.
			// parseBest tries OffsetDateTime first, so an offset or Z in the text is kept rather
			// than dropped.
			TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(s.replace(' ', 'T'), OffsetDateTime::from, LocalDateTime::from);
			// With an offset, the text names an absolute instant. Without one, Timestamp.valueOf
			// reads the fields in the JVM default time zone.
			return t instanceof OffsetDateTime o ? Timestamp.from(o.toInstant()) : Timestamp.valueOf((LocalDateTime) t);
		} catch (DateTimeException ex) {
			// DateTimeException also covers the DateTimeParseException thrown by either parse
			// call.
			throw new SQLException("The value " + s + " is not a date or timestamp.", ex);
		}
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		// value is read first so that wasNull is set. A stored java.sql.Date is returned as it is;
		// anything else goes through getTimestamp, which reads the value again.
		if (value(columnIndex) instanceof Date d) return d;
		Timestamp t = getTimestamp(columnIndex);
		// Only the date part of the local date-time is kept, so a timestamp with an offset gives
		// its date in the default time zone.
		return t == null ? null : Date.valueOf(t.toLocalDateTime().toLocalDate());
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		// A string without a hyphen is taken as a time of day such as HH:mm or HH:mm:ss. Strings
		// with a hyphen are treated as dates or date-times and go through getTimestamp below.
		if (v instanceof String s && s.indexOf('-') < 0) {
			try {
				// LocalTime.parse needs a two-digit hour, so 8:15 throws. Time.valueOf keeps
				// hours, minutes and seconds and drops any fraction of a second.
				return Time.valueOf(LocalTime.parse(s.trim()));
			} catch (DateTimeException ex) {
				throw new SQLException("The value " + s + " is not a time.", ex);
			}
		}
		Timestamp t = getTimestamp(columnIndex);
		// Only the time of day is kept, so a date-only value gives midnight and a number gives its
		// clock time in the default zone.
		return t == null ? null : Time.valueOf(t.toLocalDateTime().toLocalTime());
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		if (v instanceof Boolean b) return b;
		// Any nonzero number is true, so 0.5 is true and 0.0 is false.
		if (v instanceof Number n) return n.doubleValue() != 0;
		// Text is true only for true in any letter case, or exactly 1, after trimming. Text such
		// as yes, t or 2 gives false, and so does null, unlike the number 2.
		return v != null && ("true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim()));
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		Number n = number(columnIndex);
		// Other Number types go through toString, so a Double 0.1 becomes BigDecimal 0.1 rather
		// than the long binary expansion that new BigDecimal(double) would give.
		return n == null || n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object v;
		// Each listed class is read through its matching getter, so the same text, number and date
		// conversions apply. Any other class gets the raw stored value.
		if (type == String.class) v = getString(columnIndex);
		else if (type == Integer.class) v = getInt(columnIndex);
		else if (type == Long.class) v = getLong(columnIndex);
		else if (type == Double.class) v = getDouble(columnIndex);
		else if (type == Float.class) v = getFloat(columnIndex);
		else if (type == Short.class) v = getShort(columnIndex);
		else if (type == Byte.class) v = getByte(columnIndex);
		else if (type == BigDecimal.class) v = getBigDecimal(columnIndex);
		else if (type == Boolean.class) v = getBoolean(columnIndex);
		else if (type == Date.class) v = getDate(columnIndex);
		else if (type == Timestamp.class) v = getTimestamp(columnIndex);
		else if (type == Time.class) v = getTime(columnIndex);
		else v = getObject(columnIndex);
		// The primitive getters return 0 or false for SQL NULL. wasNull, set by the read above, is
		// what turns those results back into null.
		if (wasNull) return null;
		// Reached mainly for unlisted classes: the raw value passes only if it is already of that
		// class, so asking for LocalDate when a String is stored throws here.
		if (!type.isInstance(v)) throw new SQLException("The value cannot be converted to " + type.getName() + ".");
		return type.cast(v);
	}

	@Override
	public boolean next() throws SQLException {
		checkOpen();
		// row stops at data.size() + 1, so calls past the end keep returning false instead of
		// counting on. With two rows, four calls return true, true, false, false.
		if (row <= data.size()) row++;
		// On an empty list the first call moves row to 1 and returns false, because 1 is greater
		// than the size 0.
		return row <= data.size();
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		checkOpen();
		// A negative result means no match. Any other index is passed unchanged to the index-based
		// getters, which range-check it in value.
		int i = rows.findColumn(columnLabel);
		if (i < 0) throw new SQLException("Column " + columnLabel + " not found.");
		return i;
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		// A new metadata object is built on each call from the source's columns and metadata,
		// through the factory held by the connection.
		return conn.getFactory().createResultSetMetaData(conn, rows.getColumns(), rows.getMetadata());
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		checkOpen();
		// The direction cannot change, so nothing is stored; FETCH_FORWARD is accepted and
		// ignored.
		if (direction != FETCH_FORWARD) throw new SQLException("Only FETCH_FORWARD is supported.");
	}

	@Override
	public void setFetchSize(int size) throws SQLException {
		checkOpen();
		// Zero passes this check and is stored like any other size.
		if (size < 0) throw new SQLException("The fetch size cannot be negative.");
		fetchSize = size;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be returned, since it holds no wrapped delegate.
		if (!iface.isInstance(this)) throw new SQLException("Not a wrapper for " + iface.getName() + ".");
		return iface.cast(this);
	}

	/**
	 * Only sets the flag and does not call checkOpen, so calling it again does nothing more. The
	 * statement and the row source are left as they are.
	 */
	@Override public void close() throws SQLException { closed = true; }
	@Override public boolean isClosed() throws SQLException { return closed; }
	/**
	 * Requires an open result set and reports the flag left by the last value read.
	 */
	@Override public boolean wasNull() throws SQLException { checkOpen(); return wasNull; }
	@Override public Statement getStatement() throws SQLException { checkOpen(); return statement; }
	@Override public int getType() throws SQLException { checkOpen(); return TYPE_FORWARD_ONLY; }
	@Override public int getConcurrency() throws SQLException { checkOpen(); return CONCUR_READ_ONLY; }
	@Override public int getHoldability() throws SQLException { checkOpen(); return CLOSE_CURSORS_AT_COMMIT; }
	@Override public int getFetchDirection() throws SQLException { checkOpen(); return FETCH_FORWARD; }
	@Override public int getFetchSize() throws SQLException { checkOpen(); return fetchSize; }
	/**
	 * Gives 0 both before the first row and after the last, when row is 0 or data.size() + 1.
	 */
	@Override public int getRow() throws SQLException { checkOpen(); return row <= data.size() ? row : 0; }
	/**
	 * The position tests are all false on an empty result, whatever row holds; after one next on
	 * an empty set, row is 1 but isFirst stays false.
	 */
	@Override public boolean isBeforeFirst() throws SQLException { checkOpen(); return row == 0 && !data.isEmpty(); }
	@Override public boolean isAfterLast() throws SQLException { checkOpen(); return row > data.size() && !data.isEmpty(); }
	@Override public boolean isFirst() throws SQLException { checkOpen(); return row == 1 && !data.isEmpty(); }
	/**
	 * True on the final row itself. Once next has returned false, row has moved past it and this
	 * turns false.
	 */
	@Override public boolean isLast() throws SQLException { checkOpen(); return row == data.size() && !data.isEmpty(); }
	/**
	 * No warnings are ever collected here, so this returns null and clearWarnings has nothing to
	 * clear.
	 */
	@Override public SQLWarning getWarnings() throws SQLException { checkOpen(); return null; }
	@Override public void clearWarnings() throws SQLException { checkOpen(); }
	@Override public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

	/**
	 * Returns the raw stored object with no conversion.
	 */
	@Override public Object getObject(int columnIndex) throws SQLException { return value(columnIndex); }
	/**
	 * Any non-null value is turned into text with toString, so numbers and booleans come back in
	 * their Java string forms.
	 */
	@Override public String getString(int columnIndex) throws SQLException { Object v = value(columnIndex); return v == null ? null : v.toString(); }
	/**
	 * Null reads as 0, to be told apart through wasNull. Other values narrow as Number.intValue
	 * does, so 3.7 gives 3, and an out-of-range value is not reported as an error.
	 */
	@Override public int getInt(int columnIndex) throws SQLException { Number n = number(columnIndex); return n == null ? 0 : n.intValue(); }
	@Override public long getLong(int columnIndex) throws SQLException { Number n = number(columnIndex); return n == null ? 0 : n.longValue(); }
	@Override public double getDouble(int columnIndex) throws SQLException { Number n = number(columnIndex); return n == null ? 0 : n.doubleValue(); }
	@Override public float getFloat(int columnIndex) throws SQLException { Number n = number(columnIndex); return n == null ? 0 : n.floatValue(); }
	@Override public short getShort(int columnIndex) throws SQLException { Number n = number(columnIndex); return n == null ? 0 : n.shortValue(); }
	@Override public byte getByte(int columnIndex) throws SQLException { Number n = number(columnIndex); return n == null ? 0 : n.byteValue(); }

	/**
	 * Each label getter resolves the name with findColumn first, so an unknown label throws before
	 * any value is read, and wasNull is left unchanged.
	 */
	@Override public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }
	@Override public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
	@Override public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
	@Override public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
	@Override public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
	@Override public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
	@Override public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
	@Override public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
	@Override public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
	@Override public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
	@Override public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
	@Override public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
	@Override public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
	@Override public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return getObject(findColumn(columnLabel), type); }

	/**
	 * The cursor moves only through next, so absolute, first, last, previous, relative and the
	 * other positioning methods throw.
	 */
	@Override public boolean absolute(int row) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void afterLast() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void beforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public boolean first() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Array getArray(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Array getArray(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public InputStream getAsciiStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public InputStream getAsciiStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The scaled getBigDecimal variants throw even though the unscaled ones above work.
	 */
	@Override public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public InputStream getBinaryStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public InputStream getBinaryStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Blob getBlob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Blob getBlob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public byte[] getBytes(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public byte[] getBytes(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Reader getCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Reader getCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Clob getClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Clob getClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The getters that take a Calendar throw; the plain date, time and timestamp getters read
	 * local values in the default time zone.
	 */
	@Override public Date getDate(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Date getDate(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Reader getNCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Reader getNCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public NClob getNClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public NClob getNClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * getNString throws even though getString reads the same column as text.
	 */
	@Override public String getNString(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public String getNString(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Type maps are not supported; getObject with a Class covers typed reads.
	 */
	@Override public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Ref getRef(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Ref getRef(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public RowId getRowId(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public RowId getRowId(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public SQLXML getSQLXML(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Time getTime(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Time getTime(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public URL getURL(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public URL getURL(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * There is no insert row, so insertRow throws along with the row-state queries rowDeleted,
	 * rowInserted and rowUpdated below.
	 */
	@Override public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public boolean last() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public boolean previous() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public boolean relative(int rows) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Every update method throws, which matches the CONCUR_READ_ONLY reported by getConcurrency;
	 * the row arrays are never changed through this class.
	 */
	@Override public void updateArray(String columnLabel, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateArray(int columnIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBlob(String columnLabel, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBlob(int columnIndex, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateByte(String columnLabel, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateByte(int columnIndex, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateClob(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateClob(String columnLabel, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateClob(int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateClob(int columnIndex, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateDate(String columnLabel, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateDate(int columnIndex, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateDouble(String columnLabel, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateDouble(int columnIndex, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateFloat(String columnLabel, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateFloat(int columnIndex, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateInt(String columnLabel, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateInt(int columnIndex, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateLong(String columnLabel, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateLong(int columnIndex, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateNClob(String columnLabel, NClob nClob) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateNClob(int columnIndex, NClob nClob) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateNString(String columnLabel, String nString) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateNString(int columnIndex, String nString) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * updateNull throws too, so a value cannot be cleared through the cursor either.
	 */
	@Override public void updateNull(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateNull(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateObject(String columnLabel, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateObject(int columnIndex, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateRef(String columnLabel, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateRef(int columnIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * updateRow throws like the column updates before it, so no change can be written back to the
	 * row source.
	 */
	@Override public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateRowId(String columnLabel, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateRowId(int columnIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateShort(String columnLabel, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateShort(int columnIndex, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateTime(String columnLabel, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateTime(int columnIndex, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
