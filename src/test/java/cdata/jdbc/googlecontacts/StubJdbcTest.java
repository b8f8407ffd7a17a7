/*
 * Drives the driver end to end against a local HTTP stub of the People API. Before each test, the
 * stub class is loaded by name and started on a free port, and the URL points every endpoint at
 * it. A connection with token1 is then opened; afterwards it is closed and the stub stopped, so no
 * test sees another test's changes. The column and update helpers bind parameters from 1 in order,
 * and column reads a single column in row order.
 */
package cdata.jdbc.googlecontacts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The driver's jobs through JDBC against the People API stand-in of stubs/, started afresh with
 * stubs/data.json for each test.
 */
class StubJdbcTest {
	/**
	 * Typed as Object because the stub class is reached only through reflection, so this file has
	 * no compile-time dependency on it.
	 */
	private Object stub;
	/**
	 * The URL without OAuthAccessToken; tests either append a token or use it bare to check the
	 * missing credential.
	 */
	private String url;
	private Connection conn;

	@BeforeEach
	void start() throws Exception {
		Class<?> c = Class.forName("PeopleApiStub");
		// Port 0 lets the stub pick a free port, and getPort then reports the one it bound.
		stub = c.getMethod("start", int.class, String.class).invoke(null, 0, "stubs/data.json");
		String base = "http://localhost:" + c.getMethod("getPort").invoke(stub);
		// The service, authorization, token and license URLs all point at the stub, with
		// client1/secret1 as the OAuth client.
		url = "jdbc:googlecontacts:PeopleApiURL=" + base + "/v1/;OAuthAuthorizationURL=" + base + "/oauth/authorize;OAuthAccessTokenURL="
				+ base + "/oauth/token;LicenseServerURL=" + base + "/license;OAuthClientId=client1;OAuthClientSecret=secret1";
		conn = DriverManager.getConnection(url + ";OAuthAccessToken=token1");
	}

	@AfterEach
	void stop() throws Exception {
		// The connection is closed before the stub stops.
		conn.close();
		stub.getClass().getMethod("stop").invoke(stub);
	}

	/**
	 * Binds params to markers 1, 2, ... in order and returns one column's values. The try block
	 * closes the statement on return, which also closes its result set.
	 */
	private List<String> column(String sql, String column, Object... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			List<String> values = new ArrayList<>();
			while (rs.next()) values.add(rs.getString(column));
			return values;
		}
	}

	/**
	 * Binds parameters the same way and returns the update count.
	 */
	private int update(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			return ps.executeUpdate();
		}
	}

	@Test
	void connectionIsValidOnlyWithTheServiceAndAToken() throws Exception {
		assertTrue(conn.isValid(5));
		// Sys_Connect needs both the service and a token.
		assertTrue(conn.createStatement().execute("SELECT * FROM Sys_Connect"));
		try (Connection noToken = DriverManager.getConnection(url)) {
			// Without a token, a query that needs the service fails with a message naming the
			// missing credential, and isValid reports false.
			SQLException ex = assertThrows(SQLException.class, () -> noToken.createStatement().executeQuery("SELECT * FROM Sys_Connect"));
			assertTrue(ex.getMessage().contains("missing required authentication credential"), ex.getMessage());
			assertFalse(noToken.isValid(5));
		}
		// Once the stub is stopped, even the connection that has a token stops being valid.
		stub.getClass().getMethod("stop").invoke(stub);
		assertFalse(conn.isValid(5));
	}

	@Test
	void contactGroupsAreCreatedQueriedUpdatedAndDeleted() throws Exception {
		// The seed data holds three groups, expected in this order.
		assertEquals(List.of("myContacts", "Friends", "Work"), column("SELECT Name FROM ContactGroups", "Name"));
		// The ClientDataKey and ClientDataValue inputs come back as one key/value entry of
		// ClientData.
		assertEquals(1, update("INSERT INTO ContactGroups (Name, ClientDataKey, ClientDataValue) VALUES (?, ?, ?)", "Golf", "k1", "v1"));
		String id = column("SELECT Id FROM ContactGroups WHERE Name = ?", "Id", "Golf").get(0);
		// The stub adds a metadata object to each entry; the regex strips it so only the key and
		// value are compared.
		assertEquals(List.of("[{\"key\":\"k1\",\"value\":\"v1\"}]"), column("SELECT ClientData FROM ContactGroups WHERE Id = ?", "ClientData", id).stream().map(s -> s.replaceAll(",\"metadata\":\\{[^}]*}}", "")).toList());
		// One IN list mixes a literal with a marker.
		assertEquals(List.of("Friends", "Golf"), column("SELECT Name FROM ContactGroups WHERE Id IN ('friends', ?)", "Name", id));
		assertEquals(List.of("[\"people/c1001\"]"), column("SELECT MemberResourceNames FROM ContactGroups WHERE Id = 'friends' AND MemberCount = 1", "MemberResourceNames"));
		// Each write is expected to report one affected row.
		assertEquals(1, update("UPDATE ContactGroups SET Name = ? WHERE Id = ?", "Golfers", id));
		assertEquals(List.of("Golfers"), column("SELECT Name FROM ContactGroups WHERE Id = ?", "Name", id));
		assertEquals(1, update("DELETE FROM ContactGroups WHERE Id = ?", id));
		// Once the group is deleted, asking for its id is an error naming the missing row, not an
		// empty result.
		SQLException ex = assertThrows(SQLException.class, () -> column("SELECT Name FROM ContactGroups WHERE Id = ?", "Name", id));
		assertTrue(ex.getMessage().contains("not found"), ex.getMessage());
	}

	@Test
	void groupMembersGiveOneRowPerMember() throws Exception {
		// Each member of the group is a row of its own, with its resource name in ContactId.
		assertEquals(List.of("people/c1001", "people/c1002"), column("SELECT * FROM GroupMembers WHERE Id = ?", "ContactId", "friends"));
	}

	@Test
	void aGroupTableWritesAndReadsContacts() throws Exception {
		// Inserting into a group's table creates a contact in that group. Multi-valued fields such
		// as HomeEmailAddresses take their values joined by ';'.
		assertEquals(1, update("INSERT INTO [Friends] (GivenName, FamilyName, HomeEmailAddresses, WorkPhoneNumbers, HomeAddresses, ClientDataKey, ClientDataValue)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", "Zed", "Zulu", "z1@home.test;z2@home.test", "555-0100", "1 Main St", "ck", "cv"));
		String sql = "SELECT Id, FullName, FamilyName, HomeEmailAddresses, WorkEmailAddresses, WorkPhoneNumbers, HomeAddresses, ClientData, Etag FROM %s WHERE SearchTerms = 'Zed'";
		// The new contact must be found through both its group table and myContacts, using a
		// SearchTerms filter.
		for (String table : List.of("Friends", "myContacts")) {
			try (ResultSet rs = conn.createStatement().executeQuery(String.format(sql, "[" + table + "]"))) {
				assertTrue(rs.next(), table);
				assertEquals("Zed Zulu", rs.getString("FullName"));
				assertEquals("z1@home.test;z2@home.test", rs.getString("HomeEmailAddresses"));
				// A field that was never set reads as SQL null.
				assertNull(rs.getString("WorkEmailAddresses"));
				assertEquals("555-0100", rs.getString("WorkPhoneNumbers"));
				assertEquals("1 Main St", rs.getString("HomeAddresses"));
				assertTrue(rs.getString("ClientData").contains("\"key\":\"ck\""));
				assertFalse(rs.next());
			}
		}
		// The paired lists of the seeded contact c1001 come back as ';'-joined strings, with types
		// and values in matching positions.
		try (ResultSet rs = conn.createStatement().executeQuery("SELECT Interests, RelationshipTypes, RelationshipValues, ImClientsProtocols, ImClientsUsernames FROM [myContacts] WHERE Id = 'c1001'")) {
			assertTrue(rs.next());
			assertEquals("chess;rowing", rs.getString("Interests"));
			assertEquals("spouse;child", rs.getString("RelationshipTypes"));
			assertEquals("Tom;Ann", rs.getString("RelationshipValues"));
			assertEquals("jabber;skype", rs.getString("ImClientsProtocols"));
			assertEquals("ivy42;ivy_w", rs.getString("ImClientsUsernames"));
		}
		String id = column(String.format(sql, "Friends"), "Id").get(0);
		String etag = column(String.format(sql, "Friends"), "Etag").get(0);
		// Only the listed fields change. FullName is rebuilt from the new given name, the emails
		// set at insert stay, and the Etag differs from the one read before.
		assertEquals(1, update("UPDATE Friends SET GivenName = ?, WorkEmailAddresses = ?, Occupations = ? WHERE Id = ?", "Zack", "z@work.test", "baker", id));
		try (ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM Friends WHERE Id = '" + id + "'")) {
			assertTrue(rs.next());
			assertEquals("Zack Zulu", rs.getString("FullName"));
			assertEquals("baker", rs.getString("Occupations"));
			assertEquals("z1@home.test;z2@home.test", rs.getString("HomeEmailAddresses"));
			assertEquals("z@work.test", rs.getString("WorkEmailAddresses"));
			assertNotEquals(etag, rs.getString("Etag"));
		}
		assertEquals(List.of("Alice Anderson", "Dr. Bob J. Brown", "Zack Zulu"), column("SELECT FullName FROM Friends", "FullName"));
		// Sys_Data with a Table condition returns the same rows as a select from that table.
		assertEquals(List.of("Alice Anderson", "Dr. Bob J. Brown", "Zack Zulu"), column("SELECT * FROM Sys_Data WHERE Table = 'Friends'", "FullName"));
		assertEquals(List.of("Alice Anderson", "Zack Zulu"), column("SELECT FullName FROM Friends WHERE Id IN ('c1001', ?)", "FullName", id));
		assertEquals(1, update("DELETE FROM Friends WHERE Id = ?", id));
		// Deleting through the group table removes the contact itself, so myContacts no longer
		// finds it either.
		assertEquals(List.of(), column(String.format(sql, "myContacts"), "Id"));
	}

	@Test
	void organizationsGiveOneRowEach() throws Exception {
		// Each organization of a contact is its own row, which is why c1002, with two
		// organizations, appears twice below.
		assertEquals(List.of("Globex", "Initech"), column("SELECT Name FROM ContactOrganizations WHERE Id = ?", "Name", "c1002"));
		assertEquals(List.of("Acme Corp", "Globex", "Initech"), column("SELECT Name FROM ContactOrganizations WHERE Id IN ('c1001', 'c1002')", "Name"));
		assertEquals(List.of("c1001", "c1002", "c1002"), column("SELECT Id FROM ContactOrganizations", "Id"));
	}

	@Test
	void otherContactsAreListedAndSearched() throws Exception {
		assertEquals(List.of("Dave Davis", "Erin Evans", "Frank Foster"), column("SELECT FullName FROM OtherContacts", "FullName"));
		// The lower-case term 'erin' finds Erin Evans.
		assertEquals(List.of("c2002"), column("SELECT Id FROM OtherContacts WHERE SearchTerms = ?", "Id", "erin"));
	}

	@Test
	void proceduresRunByExecAndByCall() throws Exception {
		// EXEC takes named arguments; the returned URL carries the client id, the URL-encoded
		// callback and the state.
		ResultSet rs = conn.createStatement().executeQuery("EXEC GetOAuthAuthorizationURL CallbackURL = 'http://localhost:1/cb', State = 's1'");
		assertTrue(rs.next());
		String authUrl = rs.getString("URL");
		assertTrue(authUrl.contains("client_id=client1") && authUrl.contains("redirect_uri=http%3A%2F%2Flocalhost%3A1%2Fcb") && authUrl.contains("state=s1"), authUrl);
		// HttpClient's default does not follow redirects, so the stub's Location header can be
		// read and the code parameter cut out with the regex.
		HttpResponse<String> redirect = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(authUrl)).build(), HttpResponse.BodyHandlers.ofString());
		String code = redirect.headers().firstValue("Location").orElseThrow().replaceAll(".*code=([^&]*).*", "$1");
		// A callable statement accepts named setters alongside markers, and its OUT values are
		// read back by name.
		CallableStatement call = conn.prepareCall("{call GetOAuthAuthorizationURL(?, ?)}");
		call.setString("CallbackURL", "http://localhost:1/cb");
		call.execute();
		assertTrue(call.getString("URL").contains("redirect_uri=http%3A%2F%2Flocalhost%3A1%2Fcb"), call.getString("URL"));

		// Positional and named setters are mixed here; the tenth parameter reads back as "3599".
		call = conn.prepareCall("{call GetOAuthAccessToken(?, ?, ?, ?)}");
		call.setString(1, "WEB");
		call.setString(2, code);
		call.setString("CallbackURL", "http://localhost:1/cb");
		call.setNull(3, Types.VARCHAR);
		call.setNull(4, Types.VARCHAR);
		call.execute();
		// The refresh token from this exchange goes into RefreshOAuthAccessToken. Its second
		// parameter then holds an access token, and a connection built with that token must be
		// valid.
		String refresh = call.getString("OAuthRefreshToken");
		assertNotNull(call.getString("OAuthAccessToken"));
		assertEquals("3599", call.getString(10));
		call = conn.prepareCall("{call RefreshOAuthAccessToken(?)}");
		call.setString(1, refresh);
		call.execute();
		try (Connection fresh = DriverManager.getConnection(url + ";OAuthAccessToken=" + call.getString(2))) {
			assertTrue(fresh.isValid(5));
		}

		call = conn.prepareCall("{call ModifyContactGroupMembers(?, ?)}");
		// The added ids take a comma-separated list, and members read back with the people/
		// prefix.
		call.setString(1, "work");
		call.setString(2, "c1002,c1003");
		call.execute();
		assertEquals("true", call.getString("Success"));
		assertEquals(List.of("people/c1001", "people/c1002", "people/c1003"), column("SELECT ContactId FROM GroupMembers WHERE Id = 'work'", "ContactId"));
		// The removal list accepts spaces after its commas.
		conn.createStatement().execute("EXEC ModifyContactGroupMembers Id = 'work', ResourceIdsToRemove = 'c1001, c1003'");
		assertEquals(List.of("people/c1002"), column("SELECT ContactId FROM GroupMembers WHERE Id = 'work'", "ContactId"));

		// A small temporary file, passed to the procedure by path through FileSource.
		Path photo = Files.createTempFile("photo", ".png");
		Files.write(photo, new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		conn.createStatement().execute("EXEC UpdateOrDeleteContactPhoto Id = 'c1003', Action = 'Update', FileSource = '" + photo + "'");
		String photoUrl = column("SELECT Photos FROM myContacts WHERE Id = 'c1003'", "Photos").get(0);
		// The calls below reuse one statement, and a parameter keeps its value until it is set
		// again. So Action stays Update while the id and the photo source change.
		call = conn.prepareCall("{call UpdateOrDeleteContactPhoto(?, ?, ?, ?)}");
		call.setString(1, "c1001");
		call.setString(2, "Update");
		call.setNull(3, Types.VARCHAR);
		// The fourth parameter carries the photo URL read from c1003.
		call.setString(4, photoUrl);
		call.execute();
		assertNotNull(column("SELECT Photos FROM myContacts WHERE Id = 'c1001'", "Photos").get(0));
		call.setString(1, "c1002");
		call.setNull(4, Types.VARCHAR);
		// With the fourth parameter nulled, the photo bytes come from the Content stream instead.
		call.setBinaryStream("Content", new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		call.execute();
		assertNotNull(column("SELECT Photos FROM myContacts WHERE Id = 'c1002'", "Photos").get(0));
		conn.createStatement().execute("EXEC UpdateOrDeleteContactPhoto Id = 'c1003', Action = 'Delete'");
		// After Delete, Photos reads as SQL null; Arrays.asList allows the null element that
		// List.of would reject.
		assertEquals(java.util.Arrays.asList((String) null), column("SELECT Photos FROM myContacts WHERE Id = 'c1003'", "Photos"));

		// A call made only of literals can run through executeQuery and returns Success as a row.
		rs = conn.prepareCall("{call CopyOtherContactsToMyContacts('c2001', 'names,emailAddresses', 'READ_SOURCE_TYPE_CONTACT')}").executeQuery();
		assertTrue(rs.next());
		assertEquals("true", rs.getString("Success"));
		// The copied other contact c2001 now shows in myContacts.
		assertEquals(List.of("Dave Davis"), column("SELECT FullName FROM myContacts WHERE SearchTerms = 'Dave'", "FullName"));
	}

	@Test
	void appAuthorizationListensOnTheCallbackForTheCode() throws Exception {
		int port;
		// Binding port 0 and then closing the socket finds a port that is free at that moment, to
		// use for the callback.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String callback = "http://localhost:" + port + "/cb";
		// In APP mode, GetOAuthAccessToken waits for the code to reach the callback. It therefore
		// runs on another thread while this thread acts as the browser.
		CompletableFuture<String> token = CompletableFuture.supplyAsync(() -> {
			try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("EXEC GetOAuthAccessToken AuthMode = 'APP', CallbackURL = '" + callback + "'")) {
				rs.next();
				return rs.getString("OAuthAccessToken");
			} catch (SQLException ex) {
				throw new RuntimeException(ex);
			}
		});
		ResultSet rs = conn.createStatement().executeQuery("EXEC GetOAuthAuthorizationURL CallbackURL = '" + callback + "'");
		rs.next();
		// This client follows redirects, so a request to the authorization URL goes on to the
		// callback the driver listens on.
		HttpClient browser = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
		// The listener may not be up yet, and a refused connection throws IOException. The loop
		// therefore retries, sleeping 100 ms after each failure, at most 50 times, until the token
		// task finishes.
		for (int i = 0; i < 50 && !token.isDone(); i++) {
			try {
				browser.send(HttpRequest.newBuilder(URI.create(rs.getString("URL"))).build(), HttpResponse.BodyHandlers.ofString());
			} catch (java.io.IOException ex) {
				Thread.sleep(100);
			}
		}
		// get waits for the task to finish and rethrows any failure it had.
		assertNotNull(token.get());
	}

	@Test
	void licenceProceduresReportTheRefusal() throws Exception {
		// Both license procedures, by EXEC and by call syntax, must fail with a message saying
		// they were refused, and must leave no license file behind.
		for (String sql : List.of("EXEC Sys_ActivateLicense ProductKey = 'K', FileLocation = 'lic.txt'",
				"{call Sys_InstallTrialLicense('me', 'me@example.test', 'lic.txt')}")) {
			SQLException ex = assertThrows(SQLException.class, () -> conn.prepareCall(sql).execute());
			assertTrue(ex.getMessage().contains("refused"), ex.getMessage());
		}
		assertFalse(Files.exists(Path.of("lic.txt")));
	}

	@Test
	void aNewGroupIsATableOnlyAfterTheCacheIsCleared() throws Exception {
		// The table list is cached. A newly inserted group is missing until Sys_ClearMetadataCache
		// runs, after which it appears as a table with the contact columns.
		assertFalse(column("SELECT TableName FROM Sys_Tables", "TableName").contains("Golf"));
		update("INSERT INTO ContactGroups (Name) VALUES ('Golf')");
		assertFalse(column("SELECT TableName FROM Sys_Tables", "TableName").contains("Golf"));
		conn.createStatement().execute("EXEC Sys_ClearMetadataCache");
		assertTrue(column("SELECT TableName FROM Sys_Tables", "TableName").containsAll(List.of("Golf", "myContacts", "Friends")));
		assertTrue(conn.getMetaData().getColumns(null, null, "Golf", "HomeEmailAddresses").next());
	}

	@Test
	void metadataDescribesResultsAndParameters() throws Exception {
		// Parameter metadata is available before execution; the second marker binds to
		// MemberCount, hence INTEGER.
		PreparedStatement ps = conn.prepareStatement("SELECT Id, MemberCount, MetadataUpdatedTime FROM ContactGroups WHERE Id = ? AND MemberCount = ?");
		ParameterMetaData pmd = ps.getParameterMetaData();
		assertEquals(2, pmd.getParameterCount());
		assertEquals(Types.INTEGER, pmd.getParameterType(2));
		ps.setString(1, "friends");
		ps.setInt(2, 5);
		// Result metadata follows the selected columns: MetadataUpdatedTime is a TIMESTAMP, and
		// each column reports its table.
		ResultSetMetaData md = ps.executeQuery().getMetaData();
		assertEquals(3, md.getColumnCount());
		assertEquals(Types.TIMESTAMP, md.getColumnType(3));
		assertEquals("ContactGroups", md.getTableName(1));
		// The callable metadata describes all ten procedure parameters even though the SQL has a
		// single marker. Parameter 8 is OUT and parameter 1 does not accept nulls.
		pmd = conn.prepareCall("{call GetOAuthAccessToken(?)}").getParameterMetaData();
		assertEquals(10, pmd.getParameterCount());
		assertEquals(ParameterMetaData.parameterModeOut, pmd.getParameterMode(8));
		assertEquals(ParameterMetaData.parameterNoNulls, pmd.isNullable(1));
	}
}
