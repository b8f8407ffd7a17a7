package ZalleTia;

import java.util.ListResourceBundle;

/**
 * The English help texts, keyed by the ArgumentParser option constants and {@link #NO_OPTION}.
 * Other languages are loaded with ResourceBundle.getBundle("ZalleTia.HelpResources", locale).
 */
public class HelpResources extends ListResourceBundle {
	/** The key of the text for running without an option. */
	public static final String NO_OPTION = "(none)";

	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ NO_OPTION, "Opens the main window." },
			{ ArgumentParser.NODE_ID_OPTION, "Prints the host name and the node id of this machine." },
			{ ArgumentParser.HELP_URL_OPTION, "Prints the build number, the SKU and the help URL." },
			{ ArgumentParser.VERSION_OPTION, "Prints the version of the driver." },
			{ ArgumentParser.COMMAND_MODE_OPTION, "Starts a command shell: type SQL and commands on standard input." },
		};
	}
}
