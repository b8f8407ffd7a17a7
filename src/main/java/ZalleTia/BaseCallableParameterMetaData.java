package ZalleTia;

/**
 * Parameter metadata of a procedure call: the procedure's inputs, then its outputs.
 */
public class BaseCallableParameterMetaData extends BaseParameterMetaData {
	public BaseCallableParameterMetaData(ProcedureInfo procedure) {
		super(procedure.getParameters(), null);
	}
}
