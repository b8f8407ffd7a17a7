package ZalleTia;

import java.util.List;

/**
 * The rows of a result: its columns, and for each row the values in column order.
 */
public class RowSource {
	private final ColumnInfo[] columns;
	private final List<Object[]> rows;
	private final QueryMetadata metadata;

	public RowSource(ColumnInfo[] columns, List<Object[]> rows, QueryMetadata metadata) {
		this.columns = columns;
		this.rows = rows;
		this.metadata = metadata;
	}

	public ColumnInfo[] getColumns() {
		return columns;
	}

	public List<Object[]> getRows() {
		return rows;
	}

	public QueryMetadata getMetadata() {
		return metadata;
	}

	/** The 1-based index of the named column, matched without regard to case, or -1. */
	public int findColumn(String name) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getName().equalsIgnoreCase(name)) return i + 1;
		}
		return -1;
	}
}
