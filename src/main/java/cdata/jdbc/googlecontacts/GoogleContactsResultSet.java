/*
 * Result set type for this driver; it adds no behaviour and hands its row source and connection
 * straight to the base class.
 */
package cdata.jdbc.googlecontacts;

import ZalleTia.RowSource;
import ZalleTia.DriverConnection;
import ZalleTia.BaseResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  The driver's implementation of ResultSet.
 */
public class GoogleContactsResultSet extends BaseResultSet implements ResultSet {
	GoogleContactsResultSet(RowSource rowSource, DriverConnection conn) throws SQLException { super(rowSource, conn); }
}
