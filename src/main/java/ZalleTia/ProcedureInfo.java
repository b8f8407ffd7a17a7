package ZalleTia;

import java.sql.ParameterMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * A procedure: the name, inputs and outputs of its .rsb script.
 */
public class ProcedureInfo {
	private final String name;
	private final List<ColumnInfo> inputs;
	private final List<ColumnInfo> outputs;

	public ProcedureInfo(String name, List<ColumnInfo> inputs, List<ColumnInfo> outputs) {
		this.name = name;
		this.inputs = inputs;
		this.outputs = outputs;
	}

	public String getName() {
		return name;
	}

	public List<ColumnInfo> getInputs() {
		return inputs;
	}

	public List<ColumnInfo> getOutputs() {
		return outputs;
	}

	/** The inputs in script order, then the outputs. */
	public List<ParameterInfo> getParameters() {
		List<ParameterInfo> list = new ArrayList<>();
		for (ColumnInfo c : inputs) list.add(new ParameterInfo(c, ParameterMetaData.parameterModeIn));
		for (ColumnInfo c : outputs) list.add(new ParameterInfo(c, ParameterMetaData.parameterModeOut));
		return list;
	}
}
