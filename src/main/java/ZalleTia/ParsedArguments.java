package ZalleTia;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The result of {@link ArgumentParser#parse}: the options given, and the arguments that are not
 * options, in their order.
 */
public class ParsedArguments {
	private final Set<String> options = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
	private final List<String> unknown;

	ParsedArguments(Collection<String> options, List<String> unknown) {
		this.options.addAll(options);
		this.unknown = List.copyOf(unknown);
	}

	/** Whether the option, one of the ArgumentParser constants, was given (case-insensitive). */
	public boolean hasOption(String option) {
		return options.contains(option);
	}

	/** The arguments that are not known options (unknown options and stray arguments), as given. */
	public List<String> getUnknownArguments() {
		return unknown;
	}
}
