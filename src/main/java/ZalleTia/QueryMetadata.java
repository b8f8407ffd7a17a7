package ZalleTia;

/**
 * Where the columns of a result come from: the table (or procedure) and its schema and catalog.
 */
public class QueryMetadata {
	public static final String SCHEMA = "GoogleContacts";

	private final String tableName;

	public QueryMetadata(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getSchemaName() {
		return SCHEMA;
	}

	public String getCatalogName() {
		return SCHEMA;
	}
}
