/*
 * Answers JDBC metadata queries by building in-memory result sets. Table, column and index lookups
 * run SQL over the same connection against system tables and filter the rows in Java with the
 * private like matcher. Procedure lookups walk the connection's procedure list and scripts. Every
 * answer passes through result(), which turns "NAME" or "NAME:type" labels into column
 * descriptions and hands the rows to the connection's factory. getColumns builds on getTables, so
 * the table filter rules also limit column lookups. Capability methods return fixed values, and
 * lookups with no backing data throw SQLFeatureNotSupportedException.
 */
package ZalleTia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Database metadata. Tables, columns and indexes come from the Sys_Tables, Sys_TableColumns and
 * Sys_Indexes system tables, queried on the connection; procedures from the connection's .rsb
 * scripts. Name patterns are SQL LIKE patterns (% and _, \ escapes), matched without regard to case;
 * a null pattern matches everything.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData {
	/**
	 * Serves as both the catalog and the schema name for procedures, schemas and catalogs, so
	 * filtering by either one tests the same single name.
	 */
	private static final String SCHEMA = QueryMetadata.SCHEMA;

	/**
	 * Every lookup runs its queries on this connection and builds its result sets with the
	 * connection's factory.
	 */
	private final DriverConnection connection;

	public BaseDatabaseMetaData(DriverConnection connection) {
		this.connection = connection;
	}

	/** A result set of the rows, with columns given as "NAME" (a string) or "NAME:type". */
	private ResultSet result(List<Object[]> rows, String... columns) throws SQLException {
		// Each row array must be laid out in label order with one entry per label, as every caller
		// here builds it.
		ColumnInfo[] infos = new ColumnInfo[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// "DATA_TYPE:integer" splits into name DATA_TYPE and type integer. "TABLE_NAME" has no
			// colon, so it gets type string.
			String[] c = columns[i].split(":");
			infos[i] = new ColumnInfo(c[0], c.length > 1 ? c[1] : "string");
		}
		return connection.getFactory().createResultSet(new RowSource(infos, rows, new QueryMetadata(null)), connection);
	}

	/**
	 * A null pattern returns true before the value is checked, so it matches even a null value.
	 * With any other pattern, a null value never matches.
	 */
	private static boolean like(String pattern, String value) {
		if (pattern == null) return true;
		// Builds the pattern one character at a time. For "Con\_%", the four literal characters
		// are quoted and % becomes ".*". That matches "Con_tacts" but not "Contacts", because the
		// escaped _ stands only for itself.
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			// A backslash only escapes when a character follows it. A trailing backslash falls
			// through to the last branch and is matched literally.
			if (ch == '\\' && i + 1 < pattern.length()) regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			else if (ch == '%') regex.append(".*");
			else if (ch == '_') regex.append('.');
			else regex.append(Pattern.quote(String.valueOf(ch)));
		}
		// matches() needs the whole value to fit. CASE_INSENSITIVE lets "contacts" match
		// "Contacts", and DOTALL lets % and _ span line breaks.
		return value != null && Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	}

	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		// Reads every row of Sys_Tables and filters in Java. The statement and result set are
		// closed by try-with-resources, even when reading fails.
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM Sys_Tables")) {
			while (rs.next()) {
				String cat = rs.getString("CatalogName"), schema = rs.getString("SchemaName");
				String name = rs.getString("TableName"), type = rs.getString("TableType");
				// The catalog argument goes through like() too, so % in it works as a wildcard. A
				// row whose catalog, schema or name is null is dropped unless that argument is
				// null.
				if (like(catalog, cat) && like(schemaPattern, schema) && like(tableNamePattern, name)
						&& (types == null || Arrays.stream(types).anyMatch(type::equalsIgnoreCase))) {
					// Ten values match the ten labels below. The six after TABLE_TYPE are always
					// null.
					rows.add(new Object[] { cat, schema, name, type, null, null, null, null, null, null });
				}
			}
		}
		return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM",
				"TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION");
	}

	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		// Tables are chosen by getTables with null types, so every table type counts. One prepared
		// statement is reused, and its parameter is rebound for each table.
		try (ResultSet tables = getTables(catalog, schemaPattern, tableNamePattern, null);
				PreparedStatement ps = connection.prepareStatement("SELECT * FROM Sys_TableColumns WHERE TableName = ?")) {
			while (tables.next()) {
				String table = tables.getString("TABLE_NAME");
				ps.setString(1, table);
				try (ResultSet rs = ps.executeQuery()) {
					// position advances on every row, including those skipped by the column
					// pattern. With columns A then B and pattern "B%", B is reported at
					// ORDINAL_POSITION 2.
					for (int position = 1; rs.next(); position++) {
						String name = rs.getString("ColumnName");
						if (!like(columnNamePattern, name)) continue;
						// The SQL type, type name and size shown below are all derived by
						// ColumnInfo from the SystemDataType string.
						ColumnInfo c = new ColumnInfo(name, rs.getString("SystemDataType"));
						boolean nullable = rs.getBoolean("IsNullable");
						// 24 values for the 24 labels. Catalog and schema come from the table's
						// row, BUFFER_LENGTH is null, DECIMAL_DIGITS is 0 and the radix is 10.
						// CHAR_OCTET_LENGTH equals the size only for VARCHAR and is null
						// otherwise, and both generation flags are "NO".
						rows.add(new Object[] { tables.getString("TABLE_CAT"), tables.getString("TABLE_SCHEM"), table, name,
								c.getSqlType(), c.getTypeName(), c.getSize(), null, 0, 10, nullable ? columnNullable : columnNoNulls,
								rs.getString("Description"), null, null, null, c.getSqlType() == Types.VARCHAR ? c.getSize() : null,
								position, nullable ? "YES" : "NO", null, null, null, null, "NO", "NO" });
					}
				}
			}
		}
		return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE:integer", "TYPE_NAME",
				"COLUMN_SIZE:integer", "BUFFER_LENGTH:integer", "DECIMAL_DIGITS:integer", "NUM_PREC_RADIX:integer",
				"NULLABLE:integer", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE:integer", "SQL_DATETIME_SUB:integer",
				"CHAR_OCTET_LENGTH:integer", "ORDINAL_POSITION:integer", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA",
				"SCOPE_TABLE", "SOURCE_DATA_TYPE:integer", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN");
	}

	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		Map<String, Integer> seq = new HashMap<>();
		// The table argument is bound as an exact name, not a pattern. Catalog and schema are
		// still tested with like() below.
		try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM Sys_Indexes WHERE TableName = ?")) {
			ps.setString(1, table);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String cat = rs.getString("CatalogName"), schem = rs.getString("SchemaName"), name = rs.getString("TableName");
					// Rows that are not primary are skipped, as are rows whose catalog or schema
					// fails its pattern.
					if (!rs.getBoolean("IsPrimary") || !like(catalog, cat) || !like(schema, schem)) continue;
					// KEY_SEQ counts per table name in the order Sys_Indexes returns the rows. A
					// table's first primary row gets 1 and its second gets 2.
					rows.add(new Object[] { cat, schem, name, rs.getString("ColumnName"), seq.merge(name, 1, Integer::sum),
							rs.getString("IndexName") });
				}
			}
		}
		return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ:integer", "PK_NAME");
	}

	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		// Counts are kept per table and index pair, so each index numbers its columns from 1 on
		// its own.
		Map<String, Integer> seq = new HashMap<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM Sys_Indexes WHERE TableName = ?")) {
			ps.setString(1, table);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String cat = rs.getString("CatalogName"), schem = rs.getString("SchemaName"), name = rs.getString("TableName");
					boolean isUnique = rs.getBoolean("IsUnique");
					String index = rs.getString("IndexName");
					// With unique true, only unique rows are kept; with false, all rows are. The
					// approximate flag is not used.
					if ((unique && !isUnique) || !like(catalog, cat) || !like(schema, schem)) continue;
					// NON_UNIQUE is the negation of IsUnique, and TYPE is always tableIndexOther,
					// widened from short to int. For key "Contacts.IX", the first row gets
					// ORDINAL_POSITION 1 and the next gets 2. ASC_OR_DESC is the raw SortOrder
					// text, and the qualifier, cardinality, pages and filter are null.
					rows.add(new Object[] { cat, schem, name, !isUnique, null, index, (int) tableIndexOther,
							seq.merge(name + "." + index, 1, Integer::sum), rs.getString("ColumnName"), rs.getString("SortOrder"),
							null, null, null });
				}
			}
		}
		return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE:boolean", "INDEX_QUALIFIER", "INDEX_NAME",
				"TYPE:integer", "ORDINAL_POSITION:integer", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY:long", "PAGES:long",
				"FILTER_CONDITION");
	}

	/** REMARKS is the description of the procedure's script. */
	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		// Procedures come from the connection rather than from a system table, so this lookup runs
		// no SQL.
		for (ProcedureInfo p : connection.getProcedures(false)) {
			// Catalog and schema patterns are tested against the one constant name. A mismatch
			// therefore excludes every procedure, never just some.
			if (!like(catalog, SCHEMA) || !like(schemaPattern, SCHEMA) || !like(procedureNamePattern, p.getName())) continue;
			// Each kept procedure triggers its own script lookup to read the description. Every
			// procedure is reported as procedureReturnsResult, with its name also used as
			// SPECIFIC_NAME.
			rows.add(new Object[] { SCHEMA, SCHEMA, p.getName(), null, null, null,
					connection.getProcedureScript(p.getName()).getInfo("description"), procedureReturnsResult, p.getName() });
		}
		return result(rows, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3",
				"REMARKS", "PROCEDURE_TYPE:integer", "SPECIFIC_NAME");
	}

	/** The inputs of each procedure (procedureColumnIn), then its outputs (procedureColumnOut). */
	@Override
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		for (ProcedureInfo p : connection.getProcedures(false)) {
			if (!like(catalog, SCHEMA) || !like(schemaPattern, SCHEMA) || !like(procedureNamePattern, p.getName())) continue;
			// Rows follow the procedure's parameter order, so ORDINAL_POSITION i + 1 also counts
			// parameters skipped by the column pattern.
			List<ParameterInfo> parameters = p.getParameters();
			for (int i = 0; i < parameters.size(); i++) {
				ColumnInfo c = parameters.get(i).getColumn();
				if (!like(columnNamePattern, c.getName())) continue;
				// Any mode other than parameterModeIn is reported as procedureColumnOut.
				boolean in = parameters.get(i).getMode() == java.sql.ParameterMetaData.parameterModeIn;
				// Only an input marked "required" is non-nullable; outputs are always nullable. A
				// required input gives procedureNoNulls and "NO", and an output gives
				// procedureNullable and "YES".
				boolean nullable = !(in && c.is("required"));
				// PRECISION and LENGTH both carry the size, SCALE is 0 and RADIX is 10. COLUMN_DEF
				// is the column's "default" value, and CHAR_OCTET_LENGTH is set only for VARCHAR.
				rows.add(new Object[] { SCHEMA, SCHEMA, p.getName(), c.getName(), in ? procedureColumnIn : procedureColumnOut,
						c.getSqlType(), c.getTypeName(), c.getSize(), c.getSize(), 0, 10,
						nullable ? procedureNullable : procedureNoNulls, c.getDescription(), c.get("default"), null, null,
						c.getSqlType() == Types.VARCHAR ? c.getSize() : null, i + 1, nullable ? "YES" : "NO", p.getName() });
			}
		}
		return result(rows, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE:integer",
				"DATA_TYPE:integer", "TYPE_NAME", "PRECISION:integer", "LENGTH:integer", "SCALE:integer", "RADIX:integer",
				"NULLABLE:integer", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE:integer", "SQL_DATETIME_SUB:integer",
				"CHAR_OCTET_LENGTH:integer", "ORDINAL_POSITION:integer", "IS_NULLABLE", "SPECIFIC_NAME");
	}

	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		// At most one row: the single constant name, kept only if both patterns match it.
		if (like(catalog, SCHEMA) && like(schemaPattern, SCHEMA)) rows.add(new Object[] { SCHEMA, SCHEMA });
		return result(rows, "TABLE_SCHEM", "TABLE_CATALOG");
	}

	@Override public ResultSet getSchemas() throws SQLException { return getSchemas(null, null); }
	/**
	 * The catalog list holds the same constant used as the schema name, whatever the system tables
	 * report for their own rows.
	 */
	@Override public ResultSet getCatalogs() throws SQLException { return result(List.<Object[]>of(new Object[] { SCHEMA }), "TABLE_CAT"); }
	/**
	 * Lists only these two type names. They are the values getTables compares its types argument
	 * against, without regard to case.
	 */
	@Override public ResultSet getTableTypes() throws SQLException { return result(List.of(new Object[] { "TABLE" }, new Object[] { "VIEW" }), "TABLE_TYPE"); }

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwraps only to a type this object itself implements. Nothing is delegated to another
		// object.
		if (!iface.isInstance(this)) throw new SQLException("Not a wrapper for " + iface.getName() + ".");
		return iface.cast(this);
	}

	@Override public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
	@Override public Connection getConnection() throws SQLException { return connection; }
	/**
	 * The product and driver identity methods below return fixed strings and numbers. The URL and
	 * user name are always null.
	 */
	@Override public String getDatabaseProductName() throws SQLException { return "GoogleContacts"; }
	@Override public String getDatabaseProductVersion() throws SQLException { return "v1"; }
	@Override public int getDatabaseMajorVersion() throws SQLException { return 1; }
	@Override public int getDatabaseMinorVersion() throws SQLException { return 0; }
	@Override public String getDriverName() throws SQLException { return "Zentrix JDBC Driver for Google Contacts 2023"; }
	@Override public String getDriverVersion() throws SQLException { return "23.0.8770.0"; }
	@Override public int getDriverMajorVersion() { return 23; }
	@Override public int getDriverMinorVersion() { return 0; }
	/**
	 * Reports JDBC 4.2 support.
	 */
	@Override public int getJDBCMajorVersion() throws SQLException { return 4; }
	@Override public int getJDBCMinorVersion() throws SQLException { return 2; }
	@Override public String getURL() throws SQLException { return null; }
	@Override public String getUserName() throws SQLException { return null; }
	@Override public boolean isReadOnly() throws SQLException { return false; }
	/**
	 * Double quotes quote identifiers. The backslash returned as the search escape is the same
	 * character like() treats as an escape.
	 */
	@Override public String getIdentifierQuoteString() throws SQLException { return "\""; }
	@Override public String getCatalogSeparator() throws SQLException { return "."; }
	@Override public String getSearchStringEscape() throws SQLException { return "\\"; }
	@Override public String getCatalogTerm() throws SQLException { return "catalog"; }
	@Override public String getSchemaTerm() throws SQLException { return "schema"; }
	@Override public String getProcedureTerm() throws SQLException { return "procedure"; }
	@Override public String getExtraNameCharacters() throws SQLException { return ""; }
	@Override public String getSQLKeywords() throws SQLException { return ""; }
	@Override public String getNumericFunctions() throws SQLException { return ""; }
	@Override public String getStringFunctions() throws SQLException { return ""; }
	@Override public String getSystemFunctions() throws SQLException { return ""; }
	@Override public String getTimeDateFunctions() throws SQLException { return ""; }
	@Override public boolean isCatalogAtStart() throws SQLException { return true; }
	/**
	 * No transactions are reported, so the isolation level is NONE and supportsTransactions below
	 * returns false.
	 */
	@Override public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
	@Override public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	@Override public int getSQLStateType() throws SQLException { return sqlStateSQL; }
	@Override public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
	/**
	 * Only forward-only, read-only result sets with cursors closed at commit are claimed.
	 */
	@Override public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }
	@Override public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY; }
	@Override public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	@Override public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_NONE; }
	/**
	 * The capabilities reported as supported are: calling every listed procedure, selecting from
	 * every table, stored procedures, the minimum SQL grammar, non-nullable columns and mixed-case
	 * storage.
	 */
	@Override public boolean allProceduresAreCallable() throws SQLException { return true; }
	@Override public boolean allTablesAreSelectable() throws SQLException { return true; }
	@Override public boolean supportsStoredProcedures() throws SQLException { return true; }
	@Override public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
	@Override public boolean supportsNonNullableColumns() throws SQLException { return true; }
	@Override public boolean storesMixedCaseIdentifiers() throws SQLException { return true; }
	@Override public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	/**
	 * Each capability from here to the limits below is reported as unsupported, with no check
	 * against the connection.
	 */
	@Override public boolean supportsTransactions() throws SQLException { return false; }
	@Override public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	@Override public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	@Override public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	@Override public boolean deletesAreDetected(int type) throws SQLException { return false; }
	@Override public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	@Override public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
	@Override public boolean insertsAreDetected(int type) throws SQLException { return false; }
	@Override public boolean locatorsUpdateCopy() throws SQLException { return false; }
	@Override public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
	@Override public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	@Override public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	@Override public boolean nullsAreSortedHigh() throws SQLException { return false; }
	@Override public boolean nullsAreSortedLow() throws SQLException { return false; }
	@Override public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	@Override public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	@Override public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	@Override public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	@Override public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	@Override public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	@Override public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	@Override public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	@Override public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
	@Override public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	@Override public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
	@Override public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	@Override public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	@Override public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	@Override public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	@Override public boolean supportsBatchUpdates() throws SQLException { return false; }
	@Override public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
	@Override public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	@Override public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	@Override public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	@Override public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
	@Override public boolean supportsColumnAliasing() throws SQLException { return false; }
	@Override public boolean supportsConvert() throws SQLException { return false; }
	@Override public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
	@Override public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
	@Override public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
	@Override public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	@Override public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	@Override public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	@Override public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
	@Override public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	@Override public boolean supportsFullOuterJoins() throws SQLException { return false; }
	@Override public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	@Override public boolean supportsGroupBy() throws SQLException { return false; }
	@Override public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
	@Override public boolean supportsGroupByUnrelated() throws SQLException { return false; }
	@Override public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	@Override public boolean supportsLikeEscapeClause() throws SQLException { return false; }
	@Override public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
	@Override public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
	@Override public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
	@Override public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	@Override public boolean supportsMultipleResultSets() throws SQLException { return false; }
	@Override public boolean supportsMultipleTransactions() throws SQLException { return false; }
	@Override public boolean supportsNamedParameters() throws SQLException { return false; }
	@Override public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	@Override public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	@Override public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
	@Override public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
	@Override public boolean supportsOrderByUnrelated() throws SQLException { return false; }
	@Override public boolean supportsOuterJoins() throws SQLException { return false; }
	@Override public boolean supportsPositionedDelete() throws SQLException { return false; }
	@Override public boolean supportsPositionedUpdate() throws SQLException { return false; }
	@Override public boolean supportsSavepoints() throws SQLException { return false; }
	@Override public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
	@Override public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	@Override public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	@Override public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
	@Override public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
	@Override public boolean supportsSelectForUpdate() throws SQLException { return false; }
	@Override public boolean supportsStatementPooling() throws SQLException { return false; }
	@Override public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
	@Override public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
	@Override public boolean supportsSubqueriesInExists() throws SQLException { return false; }
	@Override public boolean supportsSubqueriesInIns() throws SQLException { return false; }
	@Override public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
	@Override public boolean supportsTableCorrelationNames() throws SQLException { return false; }
	@Override public boolean supportsUnion() throws SQLException { return false; }
	@Override public boolean supportsUnionAll() throws SQLException { return false; }
	@Override public boolean updatesAreDetected(int type) throws SQLException { return false; }
	@Override public boolean usesLocalFilePerTable() throws SQLException { return false; }
	@Override public boolean usesLocalFiles() throws SQLException { return false; }
	/**
	 * Every limit is 0, which JDBC reads as no limit or an unknown limit.
	 */
	@Override public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	@Override public int getMaxCatalogNameLength() throws SQLException { return 0; }
	@Override public int getMaxCharLiteralLength() throws SQLException { return 0; }
	@Override public int getMaxColumnNameLength() throws SQLException { return 0; }
	@Override public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	@Override public int getMaxColumnsInIndex() throws SQLException { return 0; }
	@Override public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	@Override public int getMaxColumnsInSelect() throws SQLException { return 0; }
	@Override public int getMaxColumnsInTable() throws SQLException { return 0; }
	@Override public int getMaxConnections() throws SQLException { return 0; }
	@Override public int getMaxCursorNameLength() throws SQLException { return 0; }
	@Override public int getMaxIndexLength() throws SQLException { return 0; }
	@Override public int getMaxProcedureNameLength() throws SQLException { return 0; }
	@Override public int getMaxRowSize() throws SQLException { return 0; }
	@Override public int getMaxSchemaNameLength() throws SQLException { return 0; }
	@Override public int getMaxStatementLength() throws SQLException { return 0; }
	@Override public int getMaxStatements() throws SQLException { return 0; }
	@Override public int getMaxTableNameLength() throws SQLException { return 0; }
	@Override public int getMaxTablesInSelect() throws SQLException { return 0; }
	@Override public int getMaxUserNameLength() throws SQLException { return 0; }
	/**
	 * Lookups with no backing data in this driver throw SQLFeatureNotSupportedException rather
	 * than returning empty result sets.
	 */
	@Override public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getClientInfoProperties() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getTypeInfo() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Override public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
