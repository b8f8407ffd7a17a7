/*
 * Parameter metadata for prepared statements whose behaviour all comes from the base class; the
 * constructor passes the parameter list and statement info through unchanged.
 */
package cdata.jdbc.googlecontacts;

import ZalleTia.StatementInfo;
import ZalleTia.ParameterInfo;
import ZalleTia.BaseParameterMetaData;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 *  Parameter metadata of a prepared statement.
 */
public class GoogleContactsPreparedParameterMetaData extends BaseParameterMetaData implements ParameterMetaData {
	public GoogleContactsPreparedParameterMetaData(List<ParameterInfo> parameters, StatementInfo m) throws SQLException {
		super(parameters, m);
	}

}
