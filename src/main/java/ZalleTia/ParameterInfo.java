package ZalleTia;

import java.sql.ParameterMetaData;

/**
 * One parameter of a statement: the column or input it is bound to, and its JDBC mode.
 */
public class ParameterInfo {
	private final ColumnInfo column;
	private final int mode;

	public ParameterInfo(ColumnInfo column, int mode) {
		this.column = column != null ? column : new ColumnInfo("", "string");
		this.mode = mode;
	}

	public ParameterInfo(ColumnInfo column) {
		this(column, ParameterMetaData.parameterModeIn);
	}

	public ColumnInfo getColumn() {
		return column;
	}

	public int getMode() {
		return mode;
	}
}
