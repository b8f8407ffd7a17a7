/*
 * Answers JDBC parameter metadata by looking each 1-based parameter index up in a list of
 * ParameterInfo and reading either its mode or the column it carries. Type, type name, class name
 * and precision all come from that column, and the scale is always 0.
 */
package ZalleTia;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * Parameter metadata, answered from the column or input each parameter is bound to and its mode.
 */
public class BaseParameterMetaData implements ParameterMetaData {
	private final List<ParameterInfo> parameters;

	public BaseParameterMetaData(List<ParameterInfo> parameters, StatementInfo m) {
		this.parameters = parameters;
	}

	/**
	 * Converts the 1-based JDBC index to a list position: with three parameters, index 3 reads
	 * element 2, and index 0 or 4 throws. Every per-parameter getter calls this first.
	 */
	private ParameterInfo parameter(int param) throws SQLException {
		if (param < 1 || param > parameters.size()) throw new SQLException("Parameter index " + param + " is out of range.");
		return parameters.get(param - 1);
	}

	/** A required input takes no nulls; every other parameter may be null. */
	@Override
	public int isNullable(int param) throws SQLException {
		ParameterInfo p = parameter(param);
		// Only IN mode counts here, so an OUT or INOUT parameter bound to a required column is
		// still reported as nullable.
		return p.getMode() == parameterModeIn && p.getColumn().is("required") ? parameterNoNulls : parameterNullable;
	}

	@Override
	public boolean isSigned(int param) throws SQLException {
		int t = parameter(param).getColumn().getSqlType();
		// Only these three SQL types report signed; any other type, such as SMALLINT or DECIMAL,
		// reports false.
		return t == Types.INTEGER || t == Types.BIGINT || t == Types.DOUBLE;
	}

	@Override public int getParameterCount() throws SQLException { return parameters.size(); }
	@Override public int getParameterType(int param) throws SQLException { return parameter(param).getColumn().getSqlType(); }
	@Override public String getParameterTypeName(int param) throws SQLException { return parameter(param).getColumn().getTypeName(); }
	@Override public String getParameterClassName(int param) throws SQLException { return parameter(param).getColumn().getClassName(); }
	@Override public int getParameterMode(int param) throws SQLException { return parameter(param).getMode(); }
	@Override public int getPrecision(int param) throws SQLException { return parameter(param).getColumn().getSize(); }
	/**
	 * The lookup is kept so that an out-of-range index still throws before the fixed 0 is
	 * returned.
	 */
	@Override public int getScale(int param) throws SQLException { parameter(param); return 0; }
	@Override public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (!iface.isInstance(this)) throw new SQLException("Not a wrapper for " + iface.getName() + ".");
		return iface.cast(this);
	}
}
