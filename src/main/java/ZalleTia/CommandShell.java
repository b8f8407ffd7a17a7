/*
 * Runs an interactive loop over the reader passed to setInput, which must be set before run. Each
 * line is trimmed and one trailing semicolon dropped. CONNECT replaces the current connection
 * through DriverManager, and other lines run as SQL on a fresh Statement. An SQLException is
 * printed and the loop continues; end of input, exit or quit closes any open connection.
 */
package ZalleTia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The command mode: reads commands from its input, one a line. CONNECT jdbc:googlecontacts:...
 * opens a connection; any other line is SQL, whose rows, update count or procedure outputs are
 * printed; EXIT ends. An error is printed and the shell goes on.
 */
public class CommandShell {
	private BufferedReader input;
	private Connection connection;

	public void setInput(Reader reader) {
		input = new BufferedReader(reader);
	}

	public void run() throws IOException, SQLException {
		System.out.println("Type CONNECT jdbc:googlecontacts:Name=value;... to open a connection, then SQL statements; EXIT ends.");
		String line;
		while (true) {
			System.out.print("> ");
			System.out.flush();
			if ((line = input.readLine()) == null) break;
			// Only one trailing semicolon is removed, so SELECT 1;; still ends with one.
			line = line.trim().replaceFirst(";$", "");
			if (line.isEmpty()) continue;
			if (line.equalsIgnoreCase("exit") || line.equalsIgnoreCase("quit")) break;
			try {
				if (line.toLowerCase().startsWith("connect ")) {
					// The previous connection is closed before the new one replaces it, so it is
					// not left open.
					if (connection != null) connection.close();
					// Everything after the eight characters of "connect " is taken as the JDBC
					// URL.
					connection = DriverManager.getConnection(line.substring(8).trim());
					System.out.println("Connected.");
				} else if (connection == null) {
					System.out.println("Error: no connection; type CONNECT jdbc:googlecontacts:... first.");
				} else {
					execute(line);
				}
			} catch (SQLException ex) {
				System.out.println("Error: " + ex.getMessage());
			}
		}
		if (connection != null) connection.close();
	}

	private void execute(String sql) throws SQLException {
		try (Statement st = connection.createStatement()) {
			// A false return means an update count, so that count is printed instead of rows.
			if (!st.execute(sql)) {
				System.out.println(st.getUpdateCount() + " row(s) affected.");
				return;
			}
			ResultSet rs = st.getResultSet();
			ResultSetMetaData md = rs.getMetaData();
			StringBuilder sb = new StringBuilder();
			// The header holds the column labels, separated by tabs like the rows below it.
			for (int i = 1; i <= md.getColumnCount(); i++) sb.append(i > 1 ? "\t" : "").append(md.getColumnLabel(i));
			System.out.println(sb);
			int count = 0;
			while (rs.next()) {
				sb.setLength(0);
				// Values are printed through getString, and StringBuilder prints a null value as
				// the text null.
				for (int i = 1; i <= md.getColumnCount(); i++) sb.append(i > 1 ? "\t" : "").append(rs.getString(i));
				System.out.println(sb);
				count++;
			}
			System.out.println("(" + count + " row(s))");
		}
	}
}
