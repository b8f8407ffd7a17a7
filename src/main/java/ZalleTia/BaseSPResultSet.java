package ZalleTia;

import java.sql.SQLException;

/**
 * The result set of a procedure's outputs.
 */
public class BaseSPResultSet extends BaseResultSet {
	public BaseSPResultSet(RowSource rows, DriverConnection conn) throws SQLException {
		super(rows, conn);
	}
}
