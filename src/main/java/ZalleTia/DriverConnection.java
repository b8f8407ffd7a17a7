/*
 * Implements a JDBC Connection whose statements are answered by scripts from the default
 * ScriptRegistry, with .rsd scripts acting as tables and .rsb scripts as procedures, while the
 * given ClassFactory makes the JDBC objects. execute is the central path: it resolves parameters
 * into an input map, picks the table or procedure script, runs it, filters GET rows on
 * non-filterable WHERE columns and turns row maps into a RowSource. Contact groups are fetched
 * once through ProviderOperationCaller when an access token is set and then served as extra tables
 * by the ContactsInternal script. They stay cached until a metadata-cache clear. close only sets a
 * flag that execute and isValid check.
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
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executor;

/**
 * A connection to Google Contacts. It runs statements through the scripts of the ScriptRegistry,
 * makes every JDBC object through its ClassFactory, and caches the list of contact groups, each of
 * which is a table.
 */
public class DriverConnection implements Connection {
	/**
	 * Pairs of statement kind and script method: the entry after a kind's first occurrence is its
	 * method, so SELECT maps to GET, INSERT to POST, UPDATE to MERGE and DELETE to DELETE.
	 */
	private static final String[] METHODS = { "SELECT", "GET", "INSERT", "POST", "UPDATE", "MERGE", "DELETE", "DELETE" };

	/**
	 * Copied from the Properties at construction and looked up case-insensitively.
	 */
	private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final ClassFactory factory;
	private final ScriptRegistry registry;
	private final ProviderOperationCaller caller;
	/** Contact group name to resource name; null until listed, and after the cache is cleared. */
	private Map<String, String> groups;
	/**
	 * Set by close; once it is set, execute refuses to run and isValid reports false.
	 */
	private boolean closed;

	public DriverConnection(Properties info, ClassFactory factory) throws SQLException {
		// Only string-valued entries are copied, through stringPropertyNames, which also includes
		// the defaults of the Properties.
		for (String name : info.stringPropertyNames()) properties.put(name, info.getProperty(name));
		this.factory = factory;
		this.registry = ScriptRegistry.getDefault();
		this.caller = new ProviderOperationCaller(this);
	}

	public ClassFactory getFactory() {
		return factory;
	}

	public String getProperty(String name, String defaultValue) {
		String v = properties.get(name);
		// A property that is present but empty is treated like a missing one and yields the
		// default.
		return v == null || v.isEmpty() ? defaultValue : v;
	}

	public ScriptRegistry getRegistry() {
		return registry;
	}

	/** The table names: the .rsd scripts not marked isinternal, then the contact groups. */
	public List<String> getTableNames() throws SQLException {
		List<String> names = new ArrayList<>();
		String[] scripts = registry.getScriptNames();
		// Sorted, so script tables are listed in name order.
		Arrays.sort(scripts);
		for (String file : scripts) {
			Script s = Script.get(registry, file);
			// The suffix test is case-sensitive, so only names ending in upper-case .RSD count;
			// the script's title, not its file name, becomes the table name.
			if (file.endsWith(".RSD") && !s.isInfo("isinternal")) names.add(s.getTitle());
		}
		// Contact groups are listed after the script tables.
		names.addAll(getGroups().keySet());
		return names;
	}

	/** The script of a table; a contact group's table has the ContactsInternal script. */
	public Script getTableScript(String table) throws SQLException {
		Script s = Script.get(registry, table + ".rsd");
		// A script that is found but marked isinternal is not a table by itself, so the lookup
		// falls through to the group check.
		if (s != null && !s.isInfo("isinternal")) return s;
		// Every group shares the ContactsInternal script; getGroupResourceName tells the groups
		// apart.
		if (getGroups().containsKey(table)) return Script.get(registry, "ContactsInternal.rsd");
		throw new ProviderException("Table " + table + " not found.");
	}

	/** The resource name of the contact group that the table is named after, or null. */
	public String getGroupResourceName(String table) throws SQLException {
		return getGroups().get(table);
	}

	/** The contact groups, listed once with the connection's access token; none without one. */
	private Map<String, String> getGroups() throws SQLException {
		if (groups == null) {
			Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			// Without an access token no call is made, and the empty map is cached, so only script
			// tables exist.
			if (getProperty("OAuthAccessToken", null) != null) map.putAll(caller.listGroups());
			// Stored only after listGroups returns, so if it throws, groups stays null and the
			// next call tries again.
			groups = map;
		}
		return groups;
	}

	/** The procedures: every .rsb script, the ones marked ishidden only when asked for. */
	public List<ProcedureInfo> getProcedures(boolean hidden) throws SQLException {
		List<ProcedureInfo> list = new ArrayList<>();
		String[] scripts = registry.getScriptNames();
		Arrays.sort(scripts);
		for (String file : scripts) {
			Script s = Script.get(registry, file);
			// With hidden true every .RSB script is listed; with false, those whose ishidden info
			// is set are skipped.
			if (file.endsWith(".RSB") && (hidden || !s.isInfo("ishidden"))) list.add(s.toProcedureInfo());
		}
		return list;
	}

	public Script getProcedureScript(String name) throws SQLException {
		Script s = Script.get(registry, name + ".rsb");
		if (s == null) throw new ProviderException("Procedure " + name + " not found.");
		return s;
	}

	/** Calls the operation that a script's push element names. */
	public List<Map<String, Object>> callOperation(String op, Script script, Map<String, Object> input) throws SQLException {
		// The operation name is lower-cased, so the match ignores letter case.
		switch (op.toLowerCase()) {
			case "googlecontactsv2adoprovideroperationcaller": return caller.call(script, input);
			case "coreinstalllicense": return caller.installLicense(input);
			case "coreclearmetadatacache":
				String type = (String) input.get("CacheType");
				// A null CacheType, or All, Tables or TableColumns in any case, drops the group
				// cache so that the next lookup lists the groups again; other cache types leave it
				// in place.
				if (type == null || type.matches("(?i)All|Tables|TableColumns")) groups = null;
				return new ArrayList<>();
			case "corelistindexes": return listIndexes((String) input.get("TableName"));
			default: throw new ProviderException("Unknown operation " + op + ".");
		}
	}

	/** Sys_Tables: one row per table. */
	List<Map<String, Object>> listTables() throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String name : getTableNames()) {
			Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			row.put("Id", name);
			row.put("SchemaName", QueryMetadata.SCHEMA);
			row.put("CatalogName", QueryMetadata.SCHEMA);
			// A table whose script has a POST method is reported as TABLE, and any other as VIEW.
			row.put("TableType", getTableScript(name).hasMethod("POST") ? "TABLE" : "VIEW");
			row.put("TableName", name);
			rows.add(row);
		}
		return rows;
	}

	/** Sys_TableColumns: one row per column of the named table, or of every table. */
	List<Map<String, Object>> listTableColumns(String table) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<>();
		// A null table means every table from getTableNames; a given name that is not a table
		// makes getTableScript throw.
		for (String name : table != null ? List.of(table) : getTableNames()) {
			for (ColumnInfo c : getTableScript(name).getColumns()) {
				Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				row.put("ColumnName", c.getName());
				row.put("IsKey", c.isKey());
				row.put("SystemDataType", c.getDataType());
				row.put("IsReadOnly", c.isReadOnly());
				// Nullability is the inverse of the key flag, as in the result set metadata.
				row.put("IsNullable", !c.isKey());
				row.put("IsDBGenerated", "false");
				row.put("Description", c.getDescription());
				rows.add(row);
			}
		}
		return rows;
	}

	/** Sys_Indexes: a primary key index for each key="true" column of the named table, or of every table. */
	private List<Map<String, Object>> listIndexes(String table) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String name : table != null ? List.of(table) : getTableNames()) {
			for (ColumnInfo c : getTableScript(name).getColumns()) {
				// Only key columns give rows, so a table without a key column adds nothing.
				if (!c.isKey()) continue;
				Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				row.put("IndexName", "PrimaryKey");
				row.put("ColumnName", c.getName());
				row.put("CatalogName", QueryMetadata.SCHEMA);
				row.put("SchemaName", QueryMetadata.SCHEMA);
				row.put("TableName", name);
				row.put("IsUnique", true);
				row.put("IsPrimary", true);
				row.put("Type", "PRIMARYKEY");
				row.put("SortOrder", "A");
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Runs a parsed statement with its parameter values. A query or procedure gives its rows; an
	 * INSERT, UPDATE or DELETE gives the rows it wrote, with null metadata.
	 */
	public RowSource execute(StatementInfo info, Object[] params) throws SQLException {
		if (closed) throw new SQLException("The connection is closed.");
		Map<String, Object> input = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (info.getKind().equals("EXEC") || info.getKind().equals("CALL")) {
			Script proc = getProcedureScript(info.getTable());
			// Named values go in first, and positional arguments below overwrite any entry with
			// the same input name.
			for (Map.Entry<String, Object> e : info.getValues().entrySet()) input.put(e.getKey(), resolve(e.getValue(), params));
			List<Object> args = info.getArguments();
			// Positional arguments fill the procedure's inputs in order. With inputs A and B and
			// arguments (1, null, 3), A becomes 1, B keeps any named value, and 3 is dropped
			// because there is no third input.
			for (int i = 0; i < args.size() && i < proc.getInputs().size(); i++) {
				Object value = resolve(args.get(i), params);
				if (value != null) input.put(proc.getInputs().get(i).getName(), value);
			}
			List<ColumnInfo> outputs = proc.getOutputs();
			// The procedure runs with a null method, and its rows are projected onto its output
			// columns under the procedure's title.
			return toRowSource(proc.run(this, null, input), outputs.toArray(new ColumnInfo[0]), proc.getTitle());
		}
		Script table = getTableScript(info.getTable());
		List<ColumnInfo> selected = new ArrayList<>();
		// A null column list means SELECT * and takes every script column; each named column is
		// otherwise looked up, with a fallback to the * column.
		if (info.getColumns() == null) selected.addAll(table.getColumns());
		for (String name : info.getColumns() != null ? info.getColumns() : List.<String>of()) selected.add(column(table, info, name));
		// used holds the selected columns plus every WHERE and VALUES column and reaches the
		// script as _columns.
		List<ColumnInfo> used = new ArrayList<>(selected);
		for (Map<String, Object> m : List.of(info.getWhere(), info.getValues())) {
			for (Map.Entry<String, Object> e : m.entrySet()) {
				used.add(column(table, info, e.getKey()));
				// WHERE entries go in before VALUES, so a name present in both ends up with the
				// VALUES value.
				input.put(e.getKey(), resolve(e.getValue(), params));
			}
		}
		// The kind's index plus one gives its method: UPDATE is at index 4, so METHODS[5] gives
		// MERGE.
		String method = METHODS[Arrays.asList(METHODS).indexOf(info.getKind()) + 1];
		input.put("_columns", used);
		input.put("_method", method);
		Script runner = table;
		// Internal tables run through the Sys_Data script instead, which receives the requested
		// table name in the Table input.
		if (table.isInfo("isinternal")) {
			runner = Script.get(registry, "Sys_Data.rsd");
			input.put("Table", info.getTable());
		}
		List<Map<String, Object>> rows = runner.run(this, method, input);
		// When all columns are selected and the table declares a * column, the columns of the
		// script named by the input's Table entry are appended after the run; that entry must then
		// name a table.
		if (info.getColumns() == null && table.find("*") != null) selected.addAll(getTableScript((String) input.get("Table")).getColumns());
		// Non-GET statements return the written rows over all table columns, with null metadata.
		if (!method.equals("GET")) return new RowSource(table.getColumns().toArray(new ColumnInfo[0]), toArrays(rows, table.getColumns()), null);
		// Filtering happens here for each WHERE column that the table declares and that is not
		// marked filterable. A column not found or not declared is skipped.
		for (Map.Entry<String, Object> e : info.getWhere().entrySet()) {
			ColumnInfo c = table.find(e.getKey());
			if (!table.getColumns().contains(c) || c.is("filterable")) continue;
			// A single value is wrapped as a one-element list, so = and IN go through the same
			// test.
			List<?> wanted = e.getValue() instanceof List<?> l ? l : Arrays.asList(e.getValue());
			List<String> texts = new ArrayList<>();
			for (Object w : wanted) texts.add(String.valueOf(resolve(w, params)));
			// Compared as text through String.valueOf, so the number 1 and the string "1" match.
			// WHERE Name IN ('a','b') keeps only rows whose Name prints as a or b.
			rows.removeIf(row -> !texts.contains(String.valueOf(row.get(c.getName()))));
		}
		// GET rows are projected onto the selected columns, and the metadata is named after the
		// table.
		return toRowSource(rows, selected.toArray(new ColumnInfo[0]), info.getTable());
	}

	private static ColumnInfo column(Script table, StatementInfo info, String name) throws SQLException {
		// An unknown name falls back to the table's * column; with neither, the column is not
		// found.
		ColumnInfo c = table.find(name) != null ? table.find(name) : table.find("*");
		if (c == null) throw new ProviderException("Column " + name + " not found in table " + info.getTable() + ".");
		return c;
	}

	private static Object resolve(Object value, Object[] params) {
		// Parameter indexes are 1-based as in JDBC, so parameter 1 reads params[0].
		if (value instanceof StatementInfo.Parameter p) return params[p.index() - 1];
		// Lists are resolved element by element, so an IN list can mix literals and parameters.
		if (value instanceof List<?> list) {
			List<Object> out = new ArrayList<>();
			for (Object o : list) out.add(resolve(o, params));
			return out;
		}
		return value;
	}

	private static RowSource toRowSource(List<Map<String, Object>> rows, ColumnInfo[] columns, String name) {
		return new RowSource(columns, toArrays(rows, Arrays.asList(columns)), new QueryMetadata(name));
	}

	private static List<Object[]> toArrays(List<Map<String, Object>> rows, List<ColumnInfo> columns) {
		List<Object[]> list = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Object[] values = new Object[columns.size()];
			// Each row map becomes an array in column order, read by column name; a name missing
			// from the map gives null.
			for (int i = 0; i < values.length; i++) values[i] = row.get(columns.get(i).getName());
			list.add(values);
		}
		return list;
	}

	/**
	 * Every statement creator ends in the ClassFactory, with forward-only, read-only and
	 * close-at-commit filled in as defaults.
	 */
	@Override public Statement createStatement() throws SQLException { return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); }
	@Override public Statement createStatement(int type, int concurrency) throws SQLException { return createStatement(type, concurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT); }
	@Override public Statement createStatement(int type, int concurrency, int holdability) throws SQLException { return factory.createStatement(this, type, concurrency, holdability); }
	@Override public PreparedStatement prepareStatement(String sql) throws SQLException { return prepareStatement(sql, Statement.NO_GENERATED_KEYS); }
	@Override public PreparedStatement prepareStatement(String sql, int keys) throws SQLException { return factory.createPreparedStatement(sql, this, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT, keys); }
	@Override public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { return prepareStatement(sql, type, concurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT); }
	@Override public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { return factory.createPreparedStatement(sql, this, type, concurrency, holdability, Statement.NO_GENERATED_KEYS); }
	@Override public CallableStatement prepareCall(String sql) throws SQLException { return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); }
	@Override public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { return prepareCall(sql, type, concurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT); }
	@Override public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { return factory.createCallableStatement(sql, this, type, concurrency, holdability); }
	@Override public DatabaseMetaData getMetaData() throws SQLException { return factory.createDatabaseMetaData(this); }
	/**
	 * Only sets the flag; nothing else is released.
	 */
	@Override public void close() throws SQLException { closed = true; }
	@Override public boolean isClosed() throws SQLException { return closed; }

	/** Runs Sys_Connect: true when its authenticated call succeeds. */
	@Override
	public boolean isValid(int timeout) throws SQLException {
		try {
			// Runs the Sys_Connect table as a query, and any SQLException, including the closed
			// check, counts as invalid.
			return !closed && execute(StatementInfo.parse("SELECT * FROM Sys_Connect"), new Object[0]) != null;
		} catch (SQLException ex) {
			return false;
		}
	}

	/**
	 * Auto-commit is always reported, and setAutoCommit and commit are accepted but change
	 * nothing.
	 */
	@Override public boolean getAutoCommit() throws SQLException { return true; }
	@Override public void setAutoCommit(boolean autoCommit) throws SQLException { }
	@Override public void commit() throws SQLException { }
	/**
	 * Catalog and schema are both QueryMetadata.SCHEMA, and their setters are ignored.
	 */
	@Override public String getCatalog() throws SQLException { return QueryMetadata.SCHEMA; }
	@Override public void setCatalog(String catalog) throws SQLException { }
	@Override public String getSchema() throws SQLException { return QueryMetadata.SCHEMA; }
	@Override public void setSchema(String schema) throws SQLException { }
	@Override public int getHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	@Override public int getTransactionIsolation() throws SQLException { return TRANSACTION_NONE; }
	@Override public SQLWarning getWarnings() throws SQLException { return null; }
	@Override public void clearWarnings() throws SQLException { }
	@Override public boolean isReadOnly() throws SQLException { return false; }
	@Override public void setReadOnly(boolean readOnly) throws SQLException { }
	@Override public String nativeSQL(String sql) throws SQLException { return sql; }
	@Override public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
	@Override public <T> T unwrap(Class<T> iface) throws SQLException { return iface.cast(this); }
	/**
	 * The remaining features throw SQLFeatureNotSupportedException, except the client info
	 * setters, which throw SQLClientInfoException as their signature requires.
	 */
	@Override public void abort(Executor executor) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Blob createBlob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Clob createClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public NClob createNClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public SQLXML createSQLXML() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Properties getClientInfo() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public String getClientInfo(String name) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public int getNetworkTimeout() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Map<String, Class<?>> getTypeMap() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void rollback() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void rollback(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setHoldability(int holdability) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Savepoint setSavepoint() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public Savepoint setSavepoint(String name) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setTransactionIsolation(int level) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	@Override public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
}
