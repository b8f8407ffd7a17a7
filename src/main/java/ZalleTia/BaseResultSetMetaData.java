/*
 * Answers JDBC column metadata for a result set from an array of ColumnInfo, where column n is
 * array entry n-1, plus an optional QueryMetadata that supplies the table, schema and catalog
 * names. Each per-column method first goes through column(), so an index outside 1..count throws
 * SQLException even when the answer does not depend on the column, as in getScale or
 * isAutoIncrement. The type answers (type code, type name, class name, size, signedness, case
 * sensitivity) all come from ColumnInfo's mapping of the script type attribute to a java.sql.Types
 * code.
 */
package ZalleTia;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Metadata of a result set, answered from its columns and the query metadata (the table, schema and
 * catalog, all "" when there is none).
 */
public class BaseResultSetMetaData implements ResultSetMetaData {
	/**
	 * Ordered like the result set's columns; its length is the column count.
	 */
	private final ColumnInfo[] columns;
	/**
	 * May be null, in which case the table, schema and catalog names come back as empty strings.
	 */
	private final QueryMetadata m;

	public BaseResultSetMetaData(DriverConnection conn, ColumnInfo[] columns, QueryMetadata m) {
		this.columns = columns;
		this.m = m;
	}

	/**
	 * Turns the 1-based JDBC index into an array slot: with three columns, index 3 gives
	 * columns[2], while 0 or 4 throw.
	 */
	private ColumnInfo column(int column) throws SQLException {
		if (column < 1 || column > columns.length) throw new SQLException("Column index " + column + " is out of range.");
		return columns[column - 1];
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		// Only the INTEGER, BIGINT and DOUBLE codes count as signed, so BOOLEAN, DATE, TIMESTAMP
		// and VARCHAR columns report false.
		int t = column(column).getSqlType();
		return t == Types.INTEGER || t == Types.BIGINT || t == Types.DOUBLE;
	}

	@Override
	public String getTableName(int column) throws SQLException {
		// Called only for its range check, because the table name is the same for every column.
		column(column);
		return m == null || m.getTableName() == null ? "" : m.getTableName();
	}

	/**
	 * Schema and catalog, like the table, belong to the query rather than to one column; the index
	 * is checked for range only.
	 */
	@Override public String getSchemaName(int column) throws SQLException { column(column); return m == null ? "" : m.getSchemaName(); }
	@Override public String getCatalogName(int column) throws SQLException { column(column); return m == null ? "" : m.getCatalogName(); }
	@Override public int getColumnCount() throws SQLException { return columns.length; }
	@Override public String getColumnName(int column) throws SQLException { return column(column).getName(); }
	@Override public String getColumnLabel(int column) throws SQLException { return column(column).getName(); }
	@Override public int getColumnType(int column) throws SQLException { return column(column).getSqlType(); }
	@Override public String getColumnTypeName(int column) throws SQLException { return column(column).getTypeName(); }
	@Override public String getColumnClassName(int column) throws SQLException { return column(column).getClassName(); }
	@Override public int getColumnDisplaySize(int column) throws SQLException { return column(column).getSize(); }
	/**
	 * Precision reuses the display size, so a column without a columnsize attribute reports its
	 * type default, for example 10 for INTEGER.
	 */
	@Override public int getPrecision(int column) throws SQLException { return column(column).getSize(); }
	@Override public int getScale(int column) throws SQLException { column(column); return 0; }
	/**
	 * Key columns are reported as not nullable and every other column as nullable.
	 */
	@Override public int isNullable(int column) throws SQLException { return column(column).isKey() ? columnNoNulls : columnNullable; }
	@Override public boolean isAutoIncrement(int column) throws SQLException { column(column); return false; }
	@Override public boolean isCaseSensitive(int column) throws SQLException { return column(column).getSqlType() == Types.VARCHAR; }
	@Override public boolean isSearchable(int column) throws SQLException { column(column); return true; }
	@Override public boolean isCurrency(int column) throws SQLException { column(column); return false; }
	@Override public boolean isReadOnly(int column) throws SQLException { return column(column).isReadOnly(); }
	/**
	 * The exact negation of isReadOnly, so both follow the column's readonly attribute.
	 */
	@Override public boolean isWritable(int column) throws SQLException { return !column(column).isReadOnly(); }
	@Override public boolean isDefinitelyWritable(int column) throws SQLException { column(column); return false; }
	@Override public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped; an interface it does not implement throws
		// rather than returning null.
		if (!iface.isInstance(this)) throw new SQLException("Not a wrapper for " + iface.getName() + ".");
		return iface.cast(this);
	}
}
