/*
 * Result set for stored-procedure output; it adds nothing of its own and forwards the row source
 * and connection to its base class.
 */
package cdata.jdbc.googlecontacts;

import ZalleTia.RowSource;
import ZalleTia.DriverConnection;
import ZalleTia.BaseSPResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  Result set for stored procedure output.
 */
public class GoogleContactsSPResultSet extends BaseSPResultSet implements ResultSet {
	GoogleContactsSPResultSet(RowSource rs, DriverConnection conn) throws SQLException { super(rs, conn); }
}
