/*
 * Each test opens its own connection on the bare prefix URL, with no properties, and checks what
 * the driver answers through JDBC. Other tests call ZalleTia's StatementInfo, CommandShell and
 * ScriptRegistry directly. The column helper turns a result into a list in row order, so most
 * checks compare whole lists.
 */
package cdata.jdbc.googlecontacts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;

import ZalleTia.CommandShell;
import ZalleTia.ScriptRegistry;
import ZalleTia.StatementInfo;

/**
 * What the driver answers from its scripts alone, with no service: system tables, metadata,
 * pooled connections, the command shell, the script registry and the SQL it accepts.
 */
class OfflineJdbcTest {
	/**
	 * Reads every remaining row and keeps them in row order; the result set is left for its
	 * statement to close.
	 */
	private static List<String> column(ResultSet rs, String column) throws SQLException {
		List<String> values = new ArrayList<>();
		while (rs.next()) values.add(rs.getString(column));
		return values;
	}

	@Test
	void systemTablesDescribeTheScripts() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:googlecontacts:"); Statement st = conn.createStatement()) {
			assertTrue(column(st.executeQuery("SELECT * FROM Sys_Tables"), "TableName")
					.containsAll(List.of("ContactGroups", "ContactOrganizations", "GroupMembers", "OtherContacts")));
			ResultSet rs = st.executeQuery("SELECT ColumnName, IsKey, SystemDataType, IsReadOnly FROM Sys_TableColumns WHERE TableName = 'ContactGroups'");
			List<String> rows = new ArrayList<>();
			while (rs.next()) rows.add(rs.getString(1) + " " + rs.getBoolean(2) + " " + rs.getString(3) + " " + rs.getBoolean(4));
			// ContactGroups must have exactly eleven columns, the same count getColumns is
			// expected to give.
			assertEquals(11, rows.size());
			assertTrue(rows.containsAll(List.of("Id true string true", "Name false string false", "MemberCount false integer true")), rows.toString());
			// Only TableName is read, and mapping it to "TableName.Id" does not check ColumnName.
			// The list still pins that exactly two index rows come back, in this order.
			assertEquals(List.of("ContactGroups.Id", "OtherContacts.Id"),
					column(st.executeQuery("SELECT TableName, ColumnName FROM Sys_Indexes"), "TableName").stream().map(t -> t + ".Id").toList());
		}
	}

	@Test
	void unknownNamesAndMissingInputsAreErrorsThatNameThem() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:googlecontacts:"); Statement st = conn.createStatement()) {
			// Each pair is a statement and a fragment that its error message must contain, so the
			// message names the bad table, column, procedure, input or condition.
			for (String[] c : new String[][] { { "SELECT * FROM Nowhere", "Nowhere" }, { "SELECT Bogus FROM ContactGroups", "Bogus" },
					{ "SELECT * FROM ContactGroups WHERE Bogus = 1", "Bogus" }, { "EXEC NoSuchProcedure", "NoSuchProcedure" },
					{ "EXEC ModifyContactGroupMembers ResourceIdsToAdd = 'a'", "required input Id" },
					{ "SELECT * FROM ContactGroups WHERE Id = 'a' OR Id = 'b'", "Unsupported condition" } }) {
				// The SQL is passed as the assertion message, so a failure shows which statement
				// did not throw.
				SQLException ex = assertThrows(SQLException.class, () -> st.execute(c[0]), c[0]);
				assertTrue(ex.getMessage().contains(c[1]), ex.getMessage());
			}
		}
	}

	@Test
	void statementsParseIntoTablesConditionsAndArguments() throws Exception {
		// Brackets are stripped from quoted names. The WHERE map is keyed by the lower-cased
		// column, while getColumns keeps the case as written.
		StatementInfo s = StatementInfo.parse("SELECT Id, [Given Name] FROM [My Group] WHERE Id IN ('a', ?) AND SearchTerms = ?");
		assertEquals("My Group", s.getTable());
		assertEquals(List.of("Id", "Given Name"), s.getColumns());
		// An IN list can mix literals with markers; Parameter(1) stands for the first ? in the
		// statement.
		assertEquals(List.of("a", new StatementInfo.Parameter(1)), s.getWhere().get("id"));
		// For each ?, getParameterNames gives the column it binds to, in the order the markers
		// appear.
		assertEquals(List.of("Id", "SearchTerms"), s.getParameterNames());
		s = StatementInfo.parse("EXEC ModifyContactGroupMembers Id = ?, ResourceIdsToAdd = 'c1, c''2'");
		// A doubled quote inside a literal becomes a single quote, and the commas stay part of the
		// value.
		assertEquals("c1, c'2", s.getValues().get("ResourceIdsToAdd"));
		s = StatementInfo.parse("{call GetOAuthAccessToken('APP', ?, NULL)}");
		// Arguments in call syntax are positional, and NULL becomes a Java null. That is why
		// Arrays.asList is used, since List.of rejects nulls.
		assertEquals(Arrays.asList("APP", new StatementInfo.Parameter(1), null), s.getArguments());
		s = StatementInfo.parse("UPDATE ContactGroups SET Name = ? WHERE Id = ?");
		// The SET marker comes before the WHERE marker, so it is parameter 1.
		assertEquals(List.of("Name", "Id"), s.getParameterNames());
	}

	@Test
	void databaseMetaDataAnswersFromTheScripts() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:googlecontacts:")) {
			DatabaseMetaData md = conn.getMetaData();
			// ContactOrganizations also fits the pattern Contact%s, yet only ContactGroups is
			// expected for the TABLE type.
			assertEquals(List.of("ContactGroups"), column(md.getTables(null, null, "Contact%s", new String[] { "TABLE" }), "TABLE_NAME"));
			assertEquals(11, column(md.getColumns(null, null, "ContactGroups", null), "COLUMN_NAME").size());
			assertEquals(List.of("Id"), column(md.getPrimaryKeys(null, null, "OtherContacts"), "COLUMN_NAME"));
			assertEquals(List.of("Id"), column(md.getIndexInfo(null, null, "ContactGroups", true, false), "COLUMN_NAME"));
			// Procedures are expected in name order.
			assertEquals(List.of("CopyOtherContactsToMyContacts", "GetOAuthAccessToken", "GetOAuthAuthorizationURL", "ModifyContactGroupMembers",
					"RefreshOAuthAccessToken", "UpdateOrDeleteContactPhoto"), column(md.getProcedures(null, null, null), "PROCEDURE_NAME"));
			// The three inputs are expected first, followed by the Success output.
			assertEquals(List.of("Id", "ResourceIdsToAdd", "ResourceIdsToRemove", "Success"),
					column(md.getProcedureColumns(null, null, "ModifyContactGroupMembers", null), "COLUMN_NAME"));
			assertEquals("Zentrix JDBC Driver for Google Contacts 2023", md.getDriverName());
			assertEquals("GoogleContacts", md.getDatabaseProductName());
		}
	}

	@Test
	void aPooledConnectionKeepsItsPhysicalConnectionUntilClosed() throws Exception {
		GoogleContactsConnectionPoolDataSource ds = new GoogleContactsConnectionPoolDataSource();
		ds.setURL("jdbc:googlecontacts:");
		// Creating the pooled connection opens one physical connection, which every handle below
		// shares.
		PooledConnection pc = ds.getPooledConnection();
		List<ConnectionEvent> closed = new ArrayList<>();
		pc.addConnectionEventListener(new ConnectionEventListener() {
			@Override public void connectionClosed(ConnectionEvent event) { closed.add(event); }
			@Override public void connectionErrorOccurred(ConnectionEvent event) { }
		});
		Connection handle = pc.getConnection();
		assertTrue(handle.createStatement().executeQuery("SELECT * FROM Sys_Tables").next());
		// Closing a handle fires connectionClosed with the pooled connection as its source. The
		// physical connection stays open, so a second handle still works.
		handle.close();
		assertEquals(1, closed.size());
		assertSame(pc, closed.get(0).getSource());
		assertTrue(pc.getConnection().createStatement().executeQuery("SELECT * FROM Sys_Tables").next());
		// Closing the pooled connection closes the still-open second handle, which fires the
		// second event, and ends the physical connection.
		pc.close();
		assertEquals(2, closed.size());
		assertTrue(handle.isClosed());
		// The closed first handle refuses any further use.
		assertThrows(SQLException.class, () -> handle.createStatement().executeQuery("SELECT * FROM Sys_Tables"));
	}

	@Test
	void theCommandShellRunsTypedCommandsAndGoesOnAfterAnError() throws Exception {
		CommandShell shell = new CommandShell();
		// The script runs a query before CONNECT, then a connect, an unknown table, a real query,
		// a cache clear, EXIT, and finally a query that must never run.
		shell.setInput(new StringReader("SELECT * FROM Sys_Tables\nCONNECT jdbc:googlecontacts:\nSELECT * FROM Nowhere\n"
				+ "SELECT TableName FROM Sys_Tables\nEXEC Sys_ClearMetadataCache\nEXIT\nSELECT * FROM Sys_Tables\n"));
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			shell.run();
		} finally {
			System.setOut(out);
		}
		String text = buffer.toString(StandardCharsets.UTF_8);
		// Both errors appear in the output, which shows the shell reports a failure and then moves
		// on to the next line.
		assertTrue(text.contains("Error: no connection") && text.contains("Connected.") && text.contains("Error: Table Nowhere not found."), text);
		// A query prints the column header, one value per line, and a row count; nine tables are
		// expected.
		assertTrue(text.contains("TableName\nContactGroups\n") && text.contains("(9 row(s))"), text);
		// Splitting on the row-count marker and subtracting two pins how many summaries appear, so
		// any output from the query after EXIT would break the equality.
		assertEquals(1, text.split("row\\(s\\)\\)").length - 2, text);
	}

	@Test
	void theRegistryFindsScriptsWithoutRegardToCase() throws Exception {
		ScriptRegistry reg = ScriptRegistry.getDefault();
		assertTrue(ScriptRegistry.hasSchema("googlecontacts"));
		assertFalse(ScriptRegistry.hasSchema("Other"));
		// Script and schema names are matched without regard to case, but the extension is part of
		// the name, so a bare table name is not found.
		assertEquals(reg.getScript("CONTACTGROUPS.RSD"), ScriptRegistry.forSchema("GOOGLECONTACTS").getScript("contactgroups.rsd"));
		assertTrue(reg.hasScript("Sys_Tables.rsd"));
		assertFalse(reg.hasScript("ContactGroups"));
		// getScriptNames reports names in upper case, with both .rsd and .rsb extensions.
		assertTrue(Arrays.asList(reg.getScriptNames()).containsAll(List.of("SYS_TABLES.RSD", "MODIFYCONTACTGROUPMEMBERS.RSB")));
		// An unknown schema gives an empty registry instead of an error.
		assertEquals(0, ScriptRegistry.forSchema("Other").getScriptNames().length);
	}
}
