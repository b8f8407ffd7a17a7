/*
 * Supplies database metadata for a connection by handing the connection to the ZalleTia base
 * class, which implements the DatabaseMetaData calls.
 */
package cdata.jdbc.googlecontacts;

import ZalleTia.DriverConnection;
import ZalleTia.BaseDatabaseMetaData;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 *  Metadata of a Google Contacts connection.
 */
public class GoogleContactsDatabaseMetaData extends BaseDatabaseMetaData implements DatabaseMetaData {
	public GoogleContactsDatabaseMetaData(DriverConnection connection) throws SQLException {
		super(connection);
	}
}
