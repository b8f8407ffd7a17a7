/*
 * Supplies the driver's CallableStatement type; the constructor passes the SQL, the connection and
 * its cursor type, concurrency and holdability unchanged to the ZalleTia base class.
 */
package cdata.jdbc.googlecontacts;

import ZalleTia.DriverConnection;
import ZalleTia.BaseCallableStatement;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 *  The driver's implementation of CallableStatement.
 */
public class GoogleContactsCallableStatement extends BaseCallableStatement implements CallableStatement {
	public GoogleContactsCallableStatement(String sql, DriverConnection con, int type,
											int concurrency, int holdability)
	throws SQLException {
		super(sql, con, type, concurrency, holdability);
	}
}
