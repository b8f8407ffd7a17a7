/*
 * Runs GoogleContactsDriverMain inside the test JVM with System.out captured, to check the text
 * its options and help print. It also runs main in a separate JVM without a display to check the
 * exit status and error output. When a display exists, it builds the Swing window and walks its
 * components to collect their text.
 */
package cdata.jdbc.googlecontacts;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ZalleTia.MainForm;

/**
 * The command-line options of GoogleContactsDriverMain, and the main window.
 */
class CommandLineTest {
	/**
	 * System.out is swapped for a UTF-8 buffer and restored in finally, so a main that throws does
	 * not leave later tests writing into the buffer.
	 */
	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			GoogleContactsDriverMain.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	@Test
	void optionsPrintTheirInformation() {
		// The three calls use the -, -- and / prefixes, so each prefix form is expected to reach
		// its option.
		assertTrue(run("-nodeid").matches("Hostname: .+\tNodeId: [0-9A-F]{8}\\R"));
		// The expected text keeps "\r\n" between its lines; only the platform line separator is
		// turned into "\n" before the comparison.
		assertEquals("8770\r\nSKU: ZJGC-23\r\nHelp URL: https://www.zentrixlabs.com/help/jdbc/googlecontacts/\n", run("--HelpURL").replace(System.lineSeparator(), "\n"));
		assertTrue(run("/version").contains("(Build: 23.0.8770.0)"));
	}

	@Test
	void otherArgumentsGetTheHelp() {
		// Each unknown argument is reported on its own, whether or not it looks like an option,
		// and the help text still follows.
		String help = run("-bogus", "stray");
		assertTrue(help.contains("Unknown argument: -bogus") && help.contains("Unknown argument: stray"), help);
		assertTrue(help.contains("-cmd ") && help.contains("Starts a command shell"), help);
	}

	@Test
	void withoutADisplayTheWindowFailsWithStatus255() throws Exception {
		// Main runs with no arguments in a fresh JVM that uses this test's classpath. DISPLAY is
		// removed and stderr is merged into stdout, so the error text is read from the same
		// stream.
		ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), GoogleContactsDriverMain.class.getName());
		pb.environment().remove("DISPLAY");
		pb.redirectErrorStream(true);
		Process p = pb.start();
		// Reading all of the output before waitFor keeps the child process from blocking on a full
		// pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(255, p.waitFor());
		assertTrue(out.startsWith("Error: "), out);
	}

	@Test
	void theWindowShowsTheVersionAndTheOptions() throws Exception {
		// On a headless JVM the test is skipped rather than failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		// Swing components are built on the event dispatch thread. invokeAndWait waits for the
		// block and rethrows a failed assertion wrapped in InvocationTargetException, so the
		// failure still fails the test.
		SwingUtilities.invokeAndWait(() -> {
			MainForm form = new MainForm("en");
			assertTrue(form.getTitle().contains("Google Contacts"));
			StringBuilder text = new StringBuilder();
			collect(form.getContentPane(), text);
			assertTrue(text.toString().contains("SKU: ZJGC-23") && text.toString().contains("-nodeid"), text.toString());
			form.dispose();
		});
	}

	/**
	 * Walks the component tree depth first and appends the text of every JTextArea it meets.
	 */
	private static void collect(java.awt.Container c, StringBuilder text) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JTextArea area) text.append(area.getText());
			if (child instanceof java.awt.Container inner) collect(inner, text);
		}
	}
}
