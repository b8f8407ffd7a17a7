/*
 * Turns one SQL text into a StatementInfo. The parse method tries the JDBC escape form {call ...}
 * first, then EXEC or EXECUTE, and only then hands the text to JSqlParser for SELECT, INSERT,
 * UPDATE and DELETE. Each '?' found along the way is recorded in parameterNames and replaced by a
 * Parameter whose index is its position in that list, so indices follow the order in which the
 * walk meets them. WHERE clauses may only use = and IN on columns, joined by AND; anything else
 * raises an SQLException.
 */
package ZalleTia;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

/**
 * A parsed statement: its kind (SELECT, INSERT, UPDATE, DELETE, EXEC or CALL), the table or
 * procedure, the selected columns (null for *), the WHERE conditions (a List value for IN), the
 * values to write or the procedure's named inputs, and the positional arguments of a CALL. A '?'
 * stands as a Parameter with its 1-based index.
 */
public class StatementInfo {
	public record Parameter(int index) {
	}

	private static final Pattern EXEC = Pattern.compile("(?is)\\s*EXEC(?:UTE)?\\s+([^\\s(]+)\\s*(.*?)\\s*;?\\s*");
	/**
	 * Group 2 is the text inside the parentheses, so "{call Proc(?, 'a')}" gives "?, 'a'". Without
	 * parentheses group 2 is null, which splitArguments turns into an empty list.
	 */
	private static final Pattern CALL = Pattern.compile("(?is)\\s*\\{\\s*call\\s+([^\\s(}]+)\\s*(?:\\((.*)\\))?\\s*\\}\\s*;?\\s*");

	private String kind;
	private String table;
	private List<String> columns;
	/**
	 * Case-insensitive keys let callers look up a condition whatever case the SQL used. A column
	 * named twice keeps only its last value.
	 */
	private final Map<String, Object> where = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Keeps the columns or inputs in the order they were written.
	 */
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final List<Object> arguments = new ArrayList<>();
	/** For each '?' in order, the column or input it is bound to (null where none is known). */
	private final List<String> parameterNames = new ArrayList<>();

	public String getKind() {
		return kind;
	}

	public String getTable() {
		return table;
	}

	public List<String> getColumns() {
		return columns;
	}

	public Map<String, Object> getWhere() {
		return where;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public List<Object> getArguments() {
		return arguments;
	}

	public List<String> getParameterNames() {
		return parameterNames;
	}

	public static StatementInfo parse(String sql) throws SQLException {
		StatementInfo info = new StatementInfo();
		Matcher m = CALL.matcher(sql);
		if (m.matches()) {
			info.kind = "CALL";
			info.table = unquote(m.group(1));
			// CALL arguments are positional, so each '?' among them is recorded with a null name.
			for (String a : splitArguments(m.group(2))) info.arguments.add(info.literal(a, null));
			return info;
		}
		m = EXEC.matcher(sql);
		if (m.matches()) {
			info.kind = "EXEC";
			info.table = unquote(m.group(1));
			for (String a : splitArguments(m.group(2))) {
				int eq = a.indexOf('=');
				if (eq < 0) throw new SQLException("Expected Name = value in EXEC: " + a);
				// Only the first '=' splits the name from the value, and a leading @ is dropped
				// before unquoting, so "@Max = 5" stores Max.
				String name = unquote(a.substring(0, eq).trim().replaceFirst("^@", ""));
				info.values.put(name, info.literal(a.substring(eq + 1).trim(), name));
			}
			return info;
		}
		Statement st;
		try {
			// Square-bracket quoting is switched on so that names written as [Name] parse.
			st = CCJSqlParserUtil.parse(sql, p -> p.withSquareBracketQuotation(true));
		} catch (Exception ex) {
			throw new SQLException("Could not parse the SQL statement: " + sql, ex);
		}
		if (st instanceof PlainSelect s) {
			info.kind = "SELECT";
			// The FROM item must be a plain table; anything else ends up as null and tableName
			// rejects it.
			info.table = tableName(s.getFromItem() instanceof Table t ? t : null, sql);
			for (SelectItem<?> item : s.getSelectItems()) {
				// A * anywhere in the list means all columns. Any columns collected before it are
				// dropped.
				if (item.getExpression() instanceof AllColumns) {
					info.columns = null;
					break;
				}
				if (info.columns == null) info.columns = new ArrayList<>();
				if (!(item.getExpression() instanceof Column c)) throw new SQLException("Only columns can be selected: " + item);
				info.columns.add(unquote(c.getColumnName()));
			}
			info.condition(s.getWhere());
		} else if (st instanceof Insert ins) {
			info.kind = "INSERT";
			info.table = tableName(ins.getTable(), sql);
			ExpressionList<?> vals = ins.getValues().getExpressions();
			// Column names are paired with values by position.
			for (int i = 0; i < ins.getColumns().size(); i++) {
				String name = unquote(ins.getColumns().get(i).getColumnName());
				info.values.put(name, info.value(vals.get(i), name));
			}
		} else if (st instanceof Update up) {
			info.kind = "UPDATE";
			info.table = tableName(up.getTable(), sql);
			for (UpdateSet set : up.getUpdateSets()) {
				for (int i = 0; i < set.getColumns().size(); i++) {
					String name = unquote(set.getColumns().get(i).getColumnName());
					info.values.put(name, info.value(set.getValues().get(i), name));
				}
			}
			info.condition(up.getWhere());
		} else if (st instanceof Delete del) {
			info.kind = "DELETE";
			info.table = tableName(del.getTable(), sql);
			info.condition(del.getWhere());
		} else {
			throw new SQLException("Unsupported statement: " + sql);
		}
		return info;
	}

	private void condition(Expression e) throws SQLException {
		if (e == null) return;
		// The left side is walked before the right, so '?' indices follow their order in the text.
		if (e instanceof AndExpression and) {
			condition(and.getLeftExpression());
			condition(and.getRightExpression());
		} else if (e instanceof EqualsTo eq && eq.getLeftExpression() instanceof Column c) {
			String name = unquote(c.getColumnName());
			where.put(name, value(eq.getRightExpression(), name));
		} else if (e instanceof InExpression in && in.getLeftExpression() instanceof Column c
				&& in.getRightExpression() instanceof ExpressionList<?> list) {
			String name = unquote(c.getColumnName());
			List<Object> vals = new ArrayList<>();
			// Each '?' inside IN gets its own index. For "Id IN (?, ?)" with no earlier '?', the
			// list holds Parameter(1) and Parameter(2).
			for (Expression x : list) vals.add(value(x, name));
			where.put(name, vals);
		} else {
			throw new SQLException("Unsupported condition: " + e + ". Use =, IN and AND.");
		}
	}

	private Object value(Expression e, String name) throws SQLException {
		if (e instanceof JdbcParameter) {
			// The size after the add is the 1-based index: the third '?' met becomes Parameter(3).
			parameterNames.add(name);
			return new Parameter(parameterNames.size());
		}
		// Parentheses around a value are unwrapped, so (5) gives the same result as 5.
		if (e instanceof Parenthesis p) return value(p.getExpression(), name);
		if (e instanceof StringValue s) return s.getValue();
		if (e instanceof LongValue l) return l.getValue();
		if (e instanceof DoubleValue d) return d.getValue();
		if (e instanceof NullValue) return null;
		throw new SQLException("Unsupported value: " + e);
	}

	/** A value of an EXEC or CALL argument list: ?, a quoted string, NULL, or a bare word. */
	private Object literal(String text, String name) {
		if (text.equals("?")) {
			parameterNames.add(name);
			return new Parameter(parameterNames.size());
		}
		// The length check keeps a lone "'" as a bare word. Doubled quotes are unescaped, so
		// 'it''s' becomes it's.
		if (text.length() > 1 && text.startsWith("'") && text.endsWith("'")) {
			return text.substring(1, text.length() - 1).replace("''", "'");
		}
		// Bare words, numbers included, stay as text.
		return text.equalsIgnoreCase("NULL") ? null : text;
	}

	private static List<String> splitArguments(String text) {
		List<String> parts = new ArrayList<>();
		if (text == null || text.isBlank()) return parts;
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (char ch : text.toCharArray()) {
			// A quote flips the state, so a doubled quote flips it twice and leaves it unchanged.
			// Commas inside quotes stay part of the argument, so "'a,b', 2" splits into "'a,b'"
			// and "2".
			if (ch == '\'') quoted = !quoted;
			if (ch == ',' && !quoted) {
				parts.add(sb.toString().trim());
				sb.setLength(0);
			} else {
				sb.append(ch);
			}
		}
		// The last part is always added, so a trailing comma leaves an empty final argument.
		parts.add(sb.toString().trim());
		return parts;
	}

	private static String tableName(Table t, String sql) throws SQLException {
		if (t == null) throw new SQLException("No table named in: " + sql);
		return unquote(t.getName());
	}

	/** The name without its [ ], " or ` quotes. */
	public static String unquote(String name) {
		// Drops the first and last characters when the first one is [, " or `, so [Name] becomes
		// Name. A single character is returned as it is.
		if (name.length() > 1 && "[\"`".indexOf(name.charAt(0)) >= 0) return name.substring(1, name.length() - 1);
		return name;
	}
}
