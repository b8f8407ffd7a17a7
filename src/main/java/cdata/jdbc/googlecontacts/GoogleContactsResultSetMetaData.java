/*
 * Result-set metadata for this driver; the package-private constructor forwards the connection,
 * column array and query metadata to the base class, which supplies all behaviour.
 */
package cdata.jdbc.googlecontacts;

import ZalleTia.DriverConnection;
import ZalleTia.QueryMetadata;
import ZalleTia.ColumnInfo;
import ZalleTia.BaseResultSetMetaData;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 *  Metadata of a result set.
 */
public class GoogleContactsResultSetMetaData extends BaseResultSetMetaData implements ResultSetMetaData {
	GoogleContactsResultSetMetaData(DriverConnection conn, ColumnInfo[] columns, QueryMetadata m) throws SQLException {
		super(conn, columns, m);
	}
}
