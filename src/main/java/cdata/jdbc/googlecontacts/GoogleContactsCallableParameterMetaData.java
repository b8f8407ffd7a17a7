package cdata.jdbc.googlecontacts;

import ZalleTia.ProcedureInfo;
import ZalleTia.BaseCallableParameterMetaData;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 *  Parameter metadata of a callable statement.
 */
public class GoogleContactsCallableParameterMetaData extends BaseCallableParameterMetaData implements ParameterMetaData {
	/**
	 * Adds nothing of its own; the procedure info goes straight to the base class.
	 */
	public GoogleContactsCallableParameterMetaData(ProcedureInfo procedureInfo) throws SQLException {
		super(procedureInfo);
	}
}
