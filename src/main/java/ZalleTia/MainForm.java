/*
 * Builds a read-only monospaced text window that lists the build line, the SKU and help URL from
 * the product properties, and the option help for the requested language, and ends the program
 * when closed.
 */
package ZalleTia;

import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JTextArea;

/**
 * The main window: the version, the SKU, the help URL and the command-line options.
 */
public class MainForm extends JFrame {
	public MainForm(String language) {
		super("Zentrix JDBC Driver for Google Contacts 2023");
		// A tag with no matching bundle falls back, through the default locale's bundle if one
		// exists, to the base HelpResources.
		ResourceBundle res = ResourceBundle.getBundle("ZalleTia.HelpResources", Locale.forLanguageTag(language));
		List<String> lines = new ArrayList<>();
		lines.add("Zentrix JDBC Driver for Google Contacts 2023 (Build: 23.0.8770.0)");
		lines.add("SKU: " + ProductInfo.getProperty("SKU"));
		lines.add("Help URL: " + ProductInfo.getProperty("HelpURL"));
		lines.add("");
		lines.addAll(ArgumentParser.usage(res));
		JTextArea text = new JTextArea(String.join("\n", lines));
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
		text.setMargin(new Insets(12, 12, 12, 12));
		add(text);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
	}
}
