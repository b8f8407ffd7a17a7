/*
 * Keeps one script column's attributes in a case-insensitive map and derives its JDBC view from
 * them. The type attribute picks a java.sql.Types code, and the type name, Java class name and
 * default size are each chosen from that code. An absent attribute reads as null, a missing type
 * reads as string (so VARCHAR), and a flag is true only for the text true in any letter case.
 */
package ZalleTia;

import java.sql.Types;
import java.util.Map;
import java.util.TreeMap;

/**
 * A column, input or output of a script: the attributes of its attr, input or output element, with
 * their names lower-cased and without a namespace prefix (internalname, rel_type, type, ...).
 */
public class ColumnInfo {
	/**
	 * Case-insensitive keys, so get("InternalName") and get("internalname") find the same entry.
	 */
	private final Map<String, String> attrs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public ColumnInfo(Map<String, String> attributes) {
		attrs.putAll(attributes);
	}

	public ColumnInfo(String name, String type) {
		attrs.put("name", name);
		attrs.put("type", type);
	}

	/** The column name; a trailing '#' of the script's attribute name is left out. */
	public String getName() {
		String n = attrs.get("name");
		// Needs a name attribute; for example, an attribute name of id# gives the column name id.
		return n.endsWith("#") ? n.substring(0, n.length() - 1) : n;
	}

	public String get(String attribute) {
		return attrs.get(attribute);
	}

	public boolean is(String attribute) {
		return "true".equalsIgnoreCase(attrs.get(attribute));
	}

	public String getDataType() {
		String t = attrs.get("type");
		// Lower-cased so that Integer and INTEGER reach the same case in getSqlType.
		return t == null ? "string" : t.toLowerCase();
	}

	public String getDescription() {
		String d = attrs.get("desc");
		// When both are set, desc wins over description.
		return d != null ? d : attrs.get("description");
	}

	public boolean isKey() {
		return is("key");
	}

	public boolean isReadOnly() {
		return is("readonly");
	}

	public int getSqlType() {
		// int and integer share INTEGER, and double and decimal share DOUBLE; string and any type
		// not listed fall to VARCHAR.
		switch (getDataType()) {
			case "integer": case "int": return Types.INTEGER;
			case "long": return Types.BIGINT;
			case "double": case "decimal": return Types.DOUBLE;
			case "boolean": return Types.BOOLEAN;
			case "date": return Types.DATE;
			case "datetime": return Types.TIMESTAMP;
			default: return Types.VARCHAR;
		}
	}

	public String getTypeName() {
		switch (getSqlType()) {
			case Types.INTEGER: return "INTEGER";
			case Types.BIGINT: return "BIGINT";
			case Types.DOUBLE: return "DOUBLE";
			case Types.BOOLEAN: return "BOOLEAN";
			case Types.DATE: return "DATE";
			case Types.TIMESTAMP: return "TIMESTAMP";
			default: return "VARCHAR";
		}
	}

	public String getClassName() {
		switch (getSqlType()) {
			case Types.INTEGER: return "java.lang.Integer";
			case Types.BIGINT: return "java.lang.Long";
			case Types.DOUBLE: return "java.lang.Double";
			case Types.BOOLEAN: return "java.lang.Boolean";
			case Types.DATE: return "java.sql.Date";
			case Types.TIMESTAMP: return "java.sql.Timestamp";
			default: return "java.lang.String";
		}
	}

	public int getSize() {
		String s = attrs.get("columnsize");
		// An explicit columnsize overrides the per-type default and must parse as an int, or
		// Integer.parseInt throws NumberFormatException.
		if (s != null) return Integer.parseInt(s);
		switch (getSqlType()) {
			case Types.INTEGER: return 10;
			case Types.BIGINT: return 19;
			case Types.DOUBLE: return 15;
			case Types.BOOLEAN: return 1;
			case Types.DATE: return 10;
			case Types.TIMESTAMP: return 23;
			// VARCHAR, and so any unrecognised type, defaults to 2000.
			default: return 2000;
		}
	}
}
