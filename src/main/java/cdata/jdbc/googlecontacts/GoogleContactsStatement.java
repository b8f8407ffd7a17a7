package cdata.jdbc.googlecontacts;

import ZalleTia.DriverConnection;
import ZalleTia.BaseStatement;

import java.sql.SQLException;
import java.sql.Statement;

/**
 *  The driver's implementation of Statement.
 */
public class GoogleContactsStatement extends BaseStatement implements Statement {
	public GoogleContactsStatement(DriverConnection con, int type,
									int concurrency, int holdability)
	throws SQLException {
		// Always passes 2 as the base class's second argument; the other settings pass through.
		super(con, 2, type, concurrency, holdability);
	}
}
