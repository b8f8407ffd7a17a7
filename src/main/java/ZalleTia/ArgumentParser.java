package ZalleTia;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * Splits the command-line arguments into the options it knows and the arguments it does not, and
 * prints the help text. Options match case-insensitively and may start with "-", "--" or "/".
 */
public class ArgumentParser {
	public static final String NODE_ID_OPTION = "-nodeid";
	public static final String HELP_URL_OPTION = "-helpurl";
	public static final String VERSION_OPTION = "-version";
	public static final String COMMAND_MODE_OPTION = "-cmd";

	/** The options in the order the help lists them. */
	public static final List<String> OPTIONS = List.of(NODE_ID_OPTION, HELP_URL_OPTION, VERSION_OPTION, COMMAND_MODE_OPTION);

	private ArgumentParser() {
	}

	/** Parses the arguments; null is the same as no arguments. */
	public static ParsedArguments parse(String[] args) {
		Set<String> options = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		List<String> unknown = new ArrayList<>();
		if (args != null) {
			for (String arg : args) {
				String name = arg;
				if (name.startsWith("--")) name = name.substring(1);
				else if (name.startsWith("/")) name = "-" + name.substring(1);
				String option = null;
				for (String o : OPTIONS) {
					if (o.equalsIgnoreCase(name)) option = o;
				}
				if (option != null) options.add(option);
				else unknown.add(arg);
			}
		}
		return new ParsedArguments(options, unknown);
	}

	/** Prints the title, a line for each argument that is not an option, and the usage. */
	public static void printHelp(HelpResources res, ParsedArguments args, String title) {
		System.out.println(title);
		for (String arg : args.getUnknownArguments()) {
			System.out.println("Unknown argument: " + arg);
		}
		for (String line : usage(res)) {
			System.out.println(line);
		}
	}

	/** The usage line, then a line for running without an option and one for each option. */
	static List<String> usage(ResourceBundle res) {
		List<String> lines = new ArrayList<>();
		lines.add("Usage: java -jar googlecontacts-jdbc.jar [option]");
		lines.add(String.format("  %-10s%s", HelpResources.NO_OPTION, res.getString(HelpResources.NO_OPTION)));
		for (String o : OPTIONS) {
			lines.add(String.format("  %-10s%s", o, res.getString(o)));
		}
		return lines;
	}
}
