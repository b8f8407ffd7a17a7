package ZalleTia;

import java.sql.SQLException;

/**
 * Turns any exception into an SQLException.
 */
public class ExceptionUtil {
	private ExceptionUtil() {
	}

	/** The exception itself when it is one already; null stays null. */
	public static SQLException toSQLException(Exception ex) {
		if (ex == null || ex instanceof SQLException) return (SQLException) ex;
		return new SQLException(ex.getMessage(), ex);
	}
}
