/*
 * Runs the driver's provider operations against the People API, the OAuth endpoints and a licence
 * server. call() dispatches on operationName, and sysData() handles table access, rewriting group
 * tables into contact operations before reusing call(). Reads go through select(), which picks a
 * single, batch, search or list endpoint from the script's select info, pages with fetch() and
 * turns JSON into rows with read(). Writes build a JSON body from the columns' inupdateName paths.
 * Every HTTP call shares one client and passes through request() or send(), which turn transport
 * failures and error answers into ProviderExceptions.
 */
package ZalleTia;

import java.awt.Desktop;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

/**
 * The operations that the scripts push as googlecontactsv2adoProviderOperationCaller, told apart by
 * the operationName input, and coreInstallLicense. They call the People API, the OAuth endpoints
 * and the licence server at the addresses of the connection's properties.
 */
class ProviderOperationCaller {
	/**
	 * One mapper, shared by the static helpers, parses answers and builds bodies.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * Sent as maxMembers so that a contact group answer lists its members; it is dropped again for
	 * paths that do not start with contactGroups.
	 */
	private static final int MAX_MEMBERS = 100000;
	/**
	 * Resource names per batchGet request: 450 Ids make requests of 200, 200 and 50.
	 */
	private static final int BATCH_SIZE = 200;

	private final DriverConnection conn;
	/**
	 * Follows normal redirects, so a 3xx status reaches the status checks only when the client
	 * declines to follow it.
	 */
	private final HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

	ProviderOperationCaller(DriverConnection conn) {
		this.conn = conn;
	}

	/**
	 * Without operationName the input is a table request and goes to sysData; otherwise the name
	 * picks the branch, and an unknown name fails.
	 */
	List<Map<String, Object>> call(Script script, Map<String, Object> input) throws SQLException {
		String op = (String) input.get("operationName");
		if (op == null) return sysData(input);
		switch (op) {
			case "SelectOp": return select(script, input);
			// Insert builds its body with no current resource, so only the given columns are
			// written; the POST answer is read back as the one row.
			case "InsertOp": return List.of(read(script, request("POST", script.getInfo("insert"), new LinkedHashMap<>(), body(script, input, null, new LinkedHashSet<>())), null));
			case "UpdateOp": return update(script, input);
			case "DeleteOp":
				// Deletion needs a single Id, and the returned row holds only that Id, not data
				// from the answer.
				request("DELETE", script.getInfo("delete").replace("{resourceName}", id(input)), new LinkedHashMap<>(), null);
				return List.of(Map.of("Id", id(input)));
			case "testconnection":
				// A one-item group page is enough to check that the token and address work; no row
				// is returned.
				request("GET", "contactGroups", new LinkedHashMap<>(Map.of("pageSize", 1)), null);
				return new ArrayList<>();
			case "listtablesop": return conn.listTables();
			case "listtablecolumnsop": return conn.listTableColumns((String) input.get("TableName"));
			case "GetOAuthAuthorizationURL": return output("URL", authorizationUrl(script, input));
			case "GetOAuthAccessToken": return accessToken(script, input);
			case "ModifyContactGroupMembers":
				ObjectNode members = JSON.createObjectNode();
				// Comma-separated Id lists become people/ resource names, and a missing list
				// becomes an empty array.
				members.set("resourceNamesToAdd", peopleNames(input.get("ResourceIdsToAdd")));
				members.set("resourceNamesToRemove", peopleNames(input.get("ResourceIdsToRemove")));
				request("POST", "contactGroups/" + id(input) + "/members:modify", new LinkedHashMap<>(), members);
				return output("Success", "true");
			case "UpdateOrDeleteContactPhoto": return photo(input);
			case "CopyOtherContactsToMyContacts":
				ObjectNode copy = JSON.createObjectNode().put("copyMask", (String) input.get("FieldsToCopy"));
				// Sources is a comma list: each trimmed entry becomes one element of the sources
				// array, which withArray creates on first use.
				for (String source : ((String) input.get("Sources")).split(",")) copy.withArray("sources").add(source.trim());
				request("POST", "otherContacts/" + id(input) + ":copyOtherContactToMyContactsGroup", new LinkedHashMap<>(), copy);
				return output("Success", "true");
			default: throw new ProviderException("Unknown operation " + op + ".");
		}
	}

	/** The contact groups' names and resource names. */
	Map<String, String> listGroups() throws SQLException {
		// Group names map to resource names in page order; a repeated name keeps its first
		// position but takes the last resource name.
		Map<String, String> groups = new LinkedHashMap<>();
		for (JsonNode g : fetch("contactGroups", new LinkedHashMap<>(), "/json/contactGroups")) {
			groups.put(g.path("name").asText(), g.path("resourceName").asText());
		}
		return groups;
	}

	/** coreInstallLicense: asks the licence server, and stores the licence it issues at FileLocation. */
	List<Map<String, Object>> installLicense(Map<String, Object> input) throws SQLException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> e : input.entrySet()) {
			// Inputs whose names start with an underscore are left out. Each pair gets a leading
			// ampersand, and the first one is cut off below, so no inputs means an empty body.
			if (!e.getKey().startsWith("_")) form.append('&').append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
		}
		String url = conn.getProperty("LicenseServerURL", "https://licensing.zentrixlabs.com/activate");
		HttpResponse<String> res = send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.length() > 0 ? form.substring(1) : "")));
		// Any status of 300 or more counts as a refusal, with the message taken from errorMessage.
		if (res.statusCode() >= 300) throw new ProviderException("The licence server refused: " + errorMessage(res.body()));
		try {
			// The answer text is written as-is to FileLocation, replacing any file already there.
			Files.writeString(Path.of((String) input.get("FileLocation")), res.body());
		} catch (Exception ex) {
			throw new ProviderException("The licence could not be stored: " + ex.getMessage(), ex);
		}
		return new ArrayList<>();
	}

	/** Sys_Data: the table named by the Table input, a contact group's table or another one. */
	private List<Map<String, Object>> sysData(Map<String, Object> input) throws SQLException {
		String table = (String) input.get("Table");
		String method = (String) input.get("_method");
		Script script = conn.getTableScript(table);
		// A null group resource name marks a table that is not a contact group's; its own script
		// runs it with the request method.
		String group = conn.getGroupResourceName(table);
		if (group == null) return script.run(conn, method, input);
		if (!method.equals("GET")) {
			// Inserting into a group table adds the new contact to that group through Memberships.
			if (method.equals("POST")) input.put("Memberships", group);
			// POST becomes InsertOp, MERGE becomes UpdateOp and any other non-GET method becomes
			// DeleteOp. Setting operationName makes the recursive call dispatch there instead of
			// back to sysData.
			input.put("operationName", method.equals("POST") ? "InsertOp" : method.equals("MERGE") ? "UpdateOp" : "DeleteOp");
			return call(script, input);
		}
		if (input.get("SearchTerms") != null) {
			// memberships is added to the read mask so that each person found can be checked for
			// membership in this group.
			Map<String, Object> query = new LinkedHashMap<>(Map.of("query", input.get("SearchTerms"), "readMask", fieldMask(script, input) + ",memberships"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (JsonNode person : fetch("people:searchContacts", query, "/json/results/person")) {
				for (JsonNode m : person.path("memberships")) {
					// Only people whose memberships include this group's resource name become
					// rows.
					if (m.path("contactGroupMembership").path("contactGroupResourceName").asText().equals(group)) rows.add(read(script, person, null));
				}
			}
			return rows;
		}
		if (input.get("Id") == null) {
			// Without an Id filter, the group is read for its member resource names, and that list
			// becomes the Id filter so select takes the batch path. An empty group gives no rows
			// without a further call.
			JsonNode g = request("GET", group, new LinkedHashMap<>(Map.of("maxMembers", MAX_MEMBERS)), null);
			List<Object> ids = new ArrayList<>();
			for (JsonNode m : g.path("memberResourceNames")) ids.add(m.asText());
			if (ids.isEmpty()) return new ArrayList<>();
			input.put("Id", ids);
		}
		return select(script, input);
	}

	private List<Map<String, Object>> select(Script script, Map<String, Object> input) throws SQLException {
		Map<String, Object> query = new LinkedHashMap<>();
		Object id = null;
		// Filterable columns and inputs that have a value in the input become query parameters.
		// The exception is the resourceName filter, which is kept aside as the Id. A List value
		// picks the filter name for IN.
		for (ColumnInfo c : filterable(script)) {
			Object v = input.get(c.getName());
			if (v == null) continue;
			String filter = filterName(c, v instanceof List);
			if (filter.startsWith("resourceName")) id = v;
			else query.put(filter, v);
		}
		String single = null, batch = null, search = null, list = null;
		// Each endpoint of the select info is classed by its form: the one with {resourceName}
		// reads one resource, :batchGet reads several, :search reads by query, and any other one
		// lists. When there are several of one kind, the last wins.
		for (String ep : script.getInfo("select").split(";")) {
			if (ep.contains("{resourceName}")) single = ep;
			else if (ep.contains(":batchGet")) batch = ep;
			else if (ep.contains(":search")) search = ep;
			else list = ep;
		}
		String spec = script.getInfo("relativexpath");
		String path = list;
		// A list of Ids is read in batches of BATCH_SIZE. The single endpoint's prefix up to its
		// brace, such as people/ from people/{resourceName}, is put before the last part of each
		// Id, and each batch's rows are appended. subrelativexpath is used for the batch answer
		// when the script has one.
		if (id instanceof List<?> ids && batch != null) {
			path = batch;
			spec = script.getInfo("subrelativexpath") != null ? script.getInfo("subrelativexpath") : spec;
			query.putIfAbsent("maxMembers", MAX_MEMBERS);
			String prefix = single.substring(0, single.indexOf('{'));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (int i = 0; i < ids.size(); i += BATCH_SIZE) {
				List<String> names = new ArrayList<>();
				for (Object o : ids.subList(i, Math.min(ids.size(), i + BATCH_SIZE))) names.add(prefix + lastPart(o));
				query.put("resourceNames", names);
				rows.addAll(select(script, path, query, spec, input));
			}
			return rows;
		} else if (id != null && single != null) {
			// One Id reads the single endpoint, with singlerelativexpath for its answer when the
			// script gives one.
			path = single.replace("{resourceName}", lastPart(id));
			query.putIfAbsent("maxMembers", MAX_MEMBERS);
			spec = script.getInfo("singlerelativexpath") != null ? script.getInfo("singlerelativexpath") : spec;
		} else if (query.containsKey("query") && search != null) {
			// A query filter uses the search endpoint when there is one.
			path = search;
		} else if (path == null && script.getInfo("entity") != null) {
			// A script with entity info but no list endpoint borrows the list endpoint and row
			// paths of the PeopleConnectionsInternal script.
			Script people = Script.get(conn.getRegistry(), "PeopleConnectionsInternal.rsd");
			path = people.getInfo("select");
			spec = people.getInfo("relativexpath");
		}
		// No endpoint fits the filters given, as happens for scripts that can only read by Id.
		if (path == null) throw new ProviderException(script.getTitle() + " needs a filter on Id.");
		// maxMembers applies only to contact group paths, so it is dropped elsewhere.
		if (!path.startsWith("contactGroups")) query.remove("maxMembers");
		return select(script, path, query, spec, input);
	}

	private List<Map<String, Object>> select(Script script, String path, Map<String, Object> query, String spec,
			Map<String, Object> input) throws SQLException {
		// people paths take the field mask as personFields, and otherContacts paths take it as
		// readMask. The map belongs to the caller, so batches reuse the value.
		if (path.startsWith("people")) query.put("personFields", fieldMask(script, input));
		if (path.startsWith("otherContacts")) query.put("readMask", fieldMask(script, input));
		String[] parts = spec.split(";");
		List<Map<String, Object>> rows = new ArrayList<>();
		// For entity scripts, the suffix is the part of the script's own last row path beyond its
		// first, rooted at /json: /json/connections and /json/connections/emailAddresses give
		// /json/emailAddresses. Each parent found at the first spec path is searched at that
		// suffix, and each element is read with the parent as fallback for the columns it lacks.
		if (script.getInfo("entity") != null) {
			String[] own = script.getInfo("relativexpath").split(";");
			String suffix = "/json" + normalize(own[own.length - 1]).substring(normalize(own[0]).length());
			for (JsonNode base : fetch(path, query, parts[0])) {
				for (JsonNode row : eval(base, suffix)) rows.add(read(script, row, base));
			}
			return rows;
		}
		// A column that converts to a List, from a JSON array of scalars, turns the row into one
		// copy per item with that column set to the item. A row whose Emails are a and b becomes
		// two rows.
		for (JsonNode row : fetch(path, query, spec)) {
			Map<String, Object> values = read(script, row, null);
			List<Map<String, Object>> expanded = new ArrayList<>(List.of(values));
			for (Map.Entry<String, Object> e : values.entrySet()) {
				if (!(e.getValue() instanceof List<?> items)) continue;
				expanded.clear();
				for (Object item : items) {
					Map<String, Object> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
					copy.putAll(values);
					copy.put(e.getKey(), item);
					expanded.add(copy);
				}
			}
			rows.addAll(expanded);
		}
		return rows;
	}

	private List<Map<String, Object>> update(Script script, Map<String, Object> input) throws SQLException {
		String id = id(input);
		Set<String> fields = new LinkedHashSet<>();
		// This first body call only collects the top-level fields being written; its body is
		// discarded.
		body(script, input, null, fields);
		// The regex keeps the one semicolon-separated select endpoint that contains
		// {resourceName}: people/me/connections;people/{resourceName} gives people/{resourceName},
		// and the Id then replaces the placeholder.
		String single = script.getInfo("select").replaceFirst("^(.*;)?([^;]*\\{resourceName}[^;]*).*$", "$2").replace("{resourceName}", id);
		Map<String, Object> query = new LinkedHashMap<>();
		// The current resource is read with just those fields, so the merge below starts from
		// their whole present values.
		if (single.startsWith("people")) query.put("personFields", String.join(",", fields));
		JsonNode current = request("GET", single, query, null);
		// The second body call starts from the current fields and etag, so fields sent whole keep
		// the parts the statement does not change.
		ObjectNode body = body(script, input, current, fields);
		String path = script.getInfo("update").replace("{resourceName}", id);
		query.clear();
		JsonNode result;
		// Scripts with a wrapper (contact groups) send PUT with updateGroupFields inside the body;
		// the rest send PATCH with updatePersonFields in the query.
		if (wrapper(script) != null) {
			body.put("updateGroupFields", String.join(",", fields));
			result = request("PUT", path, query, body);
		} else {
			query.put("updatePersonFields", String.join(",", fields));
			result = request("PATCH", path, query, body);
		}
		// The update's answer is read back as the single result row.
		return List.of(read(script, result, null));
	}

	/**
	 * The request body of an insert or update, built from the inupdateName paths of the given
	 * columns and inputs. For an update it starts from the whole fields of the current resource,
	 * and a labelled array column replaces only the elements with its label. The top-level fields
	 * written are added to fields.
	 */
	private ObjectNode body(Script script, Map<String, Object> input, JsonNode current, Set<String> fields) throws SQLException {
		String wrapper = wrapper(script);
		ObjectNode body = JSON.createObjectNode();
		// With a wrapper such as contactGroup, fields go inside that object; otherwise they go at
		// the top level.
		ObjectNode obj = wrapper == null ? body : body.putObject(wrapper);
		List<ColumnInfo> written = new ArrayList<>();
		for (ColumnInfo c : all(script)) {
			// A column counts as written when it has a write path and its name is a key of the
			// input, even when the value is null.
			if (c.get("inupdatename") != null && input.containsKey(c.getName())) written.add(c);
		}
		// Field names drop index brackets: names[0]/givenName gives names.
		for (ColumnInfo c : written) fields.add(segments(script, c)[0].replaceAll("\\[\\d+]", ""));
		if (current != null) {
			// etag and the whole present value of every written field are copied, so writing one
			// sub-field of names sends the rest of names unchanged.
			obj.set("etag", current.get("etag"));
			for (String f : fields) {
				if (current.has(f)) obj.set(f, current.get(f).deepCopy());
			}
		}
		for (ColumnInfo c : written) {
			if (!c.is("isarray")) continue;
			ArrayNode arr = obj.withArray(segments(script, c)[0].replaceAll("\\[\\d+]", ""));
			// Elements that the column owns by label are removed so that its values replace them,
			// and walking backwards keeps the indexes valid as elements go. A null value therefore
			// clears those elements.
			for (int i = arr.size() - 1; i >= 0; i--) {
				if (labelled(script, c, arr.get(i))) arr.remove(i);
			}
		}
		// Holds the elements shared by iscustom columns of the same array, keyed by the path's
		// first segment. The i-th value of each such column goes into the same i-th element, so a
		// label column and a value column form pairs.
		Map<String, List<ObjectNode>> custom = new TreeMap<>();
		for (ColumnInfo c : written) {
			Object value = input.get(c.getName());
			String[] path = segments(script, c);
			String key = path[path.length - 1];
			// Plain columns are set at their path: an aggregate column's value is JSON text parsed
			// into a subtree, and other values are converted by jsonValue.
			if (!c.is("isarray")) {
				set(obj, path, c.get("aggregate") != null && value != null ? parse(value.toString()) : jsonValue(value, key));
				continue;
			}
			ArrayNode arr = obj.withArray(path[0].replaceAll("\\[\\d+]", ""));
			List<ObjectNode> pairs = custom.computeIfAbsent(path[0], k -> new ArrayList<>());
			// Array values are split at the column's separator. Each part gets a new element,
			// which is tagged with rel_type as its type for non-custom columns.
			String[] parts = value == null ? new String[0] : value.toString().split(separator(c));
			for (int i = 0; i < parts.length; i++) {
				ObjectNode el = c.is("iscustom") && i < pairs.size() ? pairs.get(i) : arr.addObject();
				if (c.is("iscustom") && i >= pairs.size()) pairs.add(el);
				if (!c.is("iscustom") && c.get("rel_type") != null) el.put("type", c.get("rel_type"));
				el.set(key, jsonValue(parts[i].trim(), key));
			}
		}
		return body;
	}

	/** The common first part of the script's write paths (contactGroup), or null. */
	private static String wrapper(Script script) {
		// The shared first segment is returned only when every column with a write path has a
		// slash and all agree, as with contactGroup/name and contactGroup/clientData; no write
		// paths gives null.
		String first = null;
		for (ColumnInfo c : all(script)) {
			String p = c.get("inupdatename");
			if (p == null) continue;
			if (!p.contains("/") || (first != null && !first.equals(p.substring(0, p.indexOf('/'))))) return null;
			first = p.substring(0, p.indexOf('/'));
		}
		return first;
	}

	/** The column's write path below the wrapper, split at its slashes. */
	private static String[] segments(Script script, ColumnInfo c) {
		String p = c.get("inupdatename");
		String w = wrapper(script);
		// contactGroup/name with wrapper contactGroup gives [name]; without a wrapper the whole
		// path is split.
		return (w == null ? p : p.substring(w.length() + 1)).split("/");
	}

	private static void set(ObjectNode obj, String[] path, JsonNode value) {
		JsonNode node = obj;
		// All but the last segment are walked, creating objects as needed. A segment x[n] names
		// element n of array x, which is padded with empty objects until that element exists, so
		// names[0]/givenName sets names[0].givenName.
		for (int i = 0; i < path.length - 1; i++) {
			String seg = path[i];
			int br = seg.indexOf('[');
			if (br < 0) {
				node = ((ObjectNode) node).with(seg);
				continue;
			}
			ArrayNode arr = ((ObjectNode) node).withArray(seg.substring(0, br));
			int index = Integer.parseInt(seg.substring(br + 1, seg.length() - 1));
			while (arr.size() <= index) arr.addObject();
			node = arr.get(index);
		}
		((ObjectNode) node).set(path[path.length - 1], value);
	}

	private static JsonNode jsonValue(Object value, String key) {
		if (value == null) return JSON.nullNode();
		// A date field takes ISO yyyy-MM-dd text and becomes an object of year, month and day
		// numbers; other text throws DateTimeParseException.
		if (key.equals("date")) {
			LocalDate d = LocalDate.parse(value.toString());
			return JSON.createObjectNode().put("year", d.getYear()).put("month", d.getMonthValue()).put("day", d.getDayOfMonth());
		}
		// SQL dates and timestamps are sent as their toString text, and other values as Jackson
		// converts them.
		return JSON.valueToTree(value instanceof Date || value instanceof Timestamp ? value.toString() : value);
	}

	/** A row: each column of the script read from the JSON element, or from its parent where it lacks one. */
	private Map<String, Object> read(Script script, JsonNode row, JsonNode parent) {
		// Keys ignore case, so later lookups by column name need not match its case.
		Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (ColumnInfo c : script.getColumns()) {
			String internal = c.get("internalname");
			if (internal == null) {
				// A column without internalName is the Id: the last part of resourceName, taken
				// from the row or else from the parent.
				values.put(c.getName(), lastPart(at(row, "resourceName", parent).asText(null)));
			} else if (c.get("aggregate") != null) {
				// aggregate holds a slash path such as /a/b, read here as a.b, and the whole
				// subtree is kept as JSON text.
				JsonNode n = at(row, c.get("aggregate").substring(1).replace('/', '.'), parent);
				values.put(c.getName(), n.isMissingNode() ? null : n.toString());
			} else if (c.is("isarray") || c.get("rel_type") != null) {
				List<String> items = new ArrayList<>();
				// Without iscustom or a valueType of its own, rel_type names the field read of each element.
				String rel = c.get("rel_type");
				// In named mode every element contributes its rel_type field. Otherwise only the
				// elements labelled for this column contribute, giving their valueType field, or
				// their type field when the column has no valueType.
				boolean named = rel != null && !c.is("iscustom") && (c.get("valuetype") == null || rel.equals(c.get("valuetype")));
				for (JsonNode el : at(row, internal, parent)) {
					if (!named && !labelled(script, c, el)) continue;
					String field = named ? rel : c.get("valuetype") != null ? c.get("valuetype") : "type";
					el.fields().forEachRemaining(f -> {
						// Field names match ignoring case. An object value is taken as a year,
						// month and day date and written as yyyy-mm-dd.
						if (f.getKey().equalsIgnoreCase(field)) items.add(f.getValue().isObject() ? date(f.getValue()).toString() : f.getValue().asText());
					});
				}
				// No matching values give null rather than an empty string.
				values.put(c.getName(), items.isEmpty() ? null : String.join(separator(c), items));
			} else {
				values.put(c.getName(), convert(c, at(row, internal, parent)));
			}
		}
		return values;
	}

	/**
	 * Whether an array element belongs to an isArray column: without rel_type, the elements without
	 * a type; for an iscustom column, those whose type is none of the labels of its sibling columns;
	 * else those whose type is the column's rel_type.
	 */
	private static boolean labelled(Script script, ColumnInfo c, JsonNode el) {
		String type = el.path("type").asText(null);
		String rel = c.get("rel_type");
		if (rel == null) return type == null;
		if (!c.is("iscustom")) return rel.equals(type);
		// The labels are the rel_type values of non-custom columns over the same internalName, so
		// an iscustom column must have an internalName here.
		Set<String> labels = new HashSet<>();
		for (ColumnInfo o : script.getColumns()) {
			if (c.get("internalname").equals(o.get("internalname")) && !o.is("iscustom") && o.get("rel_type") != null) labels.add(o.get("rel_type"));
		}
		return type != null && !labels.contains(type);
	}

	private static String separator(ColumnInfo c) {
		String desc = c.getDescription();
		// The separator is also passed to split as a regex, where both a comma and a semicolon are
		// literal.
		return desc != null && desc.contains("separated by comma") ? "," : ";";
	}

	private static Object convert(ColumnInfo c, JsonNode n) {
		// A missing node and JSON null both read as SQL null.
		if (n.isMissingNode() || n.isNull()) return null;
		switch (c.getDataType()) {
			// asInt and asBoolean give 0 and false for text they cannot read.
			case "integer": return n.asInt();
			case "boolean": return n.asBoolean();
			// datetime expects ISO instant text; anything Instant.parse rejects throws
			// DateTimeParseException.
			case "datetime": return Timestamp.from(Instant.parse(n.asText()));
			// date accepts a year-month-day object or yyyy-mm-dd text, and any other text is
			// returned unchanged.
			case "date": return n.isObject() ? date(n) : n.asText().matches("\\d{4}-\\d{2}-\\d{2}") ? Date.valueOf(n.asText()) : n.asText();
			default: break;
		}
		// For other types, an array whose first element is a scalar becomes a list of texts, which
		// select expands into rows. Other scalars give their text, and objects or arrays give
		// their JSON text.
		if (n.isArray() && n.size() > 0 && n.get(0).isValueNode()) {
			List<String> items = new ArrayList<>();
			n.forEach(x -> items.add(x.asText()));
			return items;
		}
		return n.isValueNode() ? n.asText() : n.toString();
	}

	private static Date date(JsonNode n) {
		// Missing parts read as 0: year 0 is accepted, but a missing month or day makes
		// LocalDate.of throw DateTimeException.
		return Date.valueOf(LocalDate.of(n.path("year").asInt(), n.path("month").asInt(), n.path("day").asInt()));
	}

	/** The node at a dotted path (names.0.givenName) of the row, else of the parent. */
	private static JsonNode at(JsonNode row, String dotted, JsonNode parent) {
		JsonNode n = row;
		// Digit-only segments index arrays, so names.0.givenName reads names[0].givenName.
		for (String seg : dotted.split("\\.")) n = seg.matches("\\d+") ? n.path(Integer.parseInt(seg)) : n.path(seg);
		// The parent is tried once, with no parent of its own, and only when the path is missing
		// in the row.
		return n.isMissingNode() && parent != null ? at(parent, dotted, null) : n;
	}

	/** The elements at a /json/a/b path, a * standing for every field, arrays taken element by element. */
	private static List<JsonNode> eval(JsonNode json, String path) {
		List<JsonNode> nodes = new ArrayList<>(List.of(json));
		// Splitting /json/a/b gives an empty string, json, a and b, so the walk starts at index 2
		// and json stands for the root. A bare /json returns the root itself.
		String[] segs = normalize(path).split("/");
		for (int i = 2; i < segs.length; i++) {
			List<JsonNode> next = new ArrayList<>();
			for (JsonNode n : nodes) {
				List<JsonNode> children = new ArrayList<>();
				if (segs[i].equals("*")) n.forEach(children::add);
				else children.add(n.path(segs[i]));
				for (JsonNode ch : children) {
					// Arrays are flattened one level and missing nodes are dropped:
					// /json/connections on an answer with two connections gives both.
					if (ch.isArray()) ch.forEach(next::add);
					else if (!ch.isMissingNode()) next.add(ch);
				}
			}
			nodes = next;
		}
		return nodes;
	}

	private static String normalize(String path) {
		return path.startsWith("/") ? path : "/" + path;
	}

	/** Every page of a GET, the rows taken at the first of the spec's paths that has any. */
	private List<JsonNode> fetch(String path, Map<String, Object> query, String spec) throws SQLException {
		List<JsonNode> rows = new ArrayList<>();
		// The query is copied so that pageToken never leaks into the caller's map.
		Map<String, Object> q = new LinkedHashMap<>(query);
		while (true) {
			JsonNode json = request("GET", path, q, null);
			// The alternatives are tried on each page. The first one with any match supplies that
			// page's rows, and a page with no match adds nothing.
			for (String part : spec.split(";")) {
				List<JsonNode> found = eval(json, part);
				if (!found.isEmpty()) {
					rows.addAll(found);
					break;
				}
			}
			// Paging stops at a missing or empty nextPageToken.
			String token = json.path("nextPageToken").asText("");
			if (token.isEmpty()) return rows;
			q.put("pageToken", token);
		}
	}

	/** personFields or readMask: the selectName, or the first part of the internalName, of the columns used. */
	@SuppressWarnings("unchecked")
	private static String fieldMask(Script script, Map<String, Object> input) {
		Set<String> fields = new LinkedHashSet<>();
		// The requested columns in _columns are tried first, and the script's columns are used
		// only if they yield no field. The input must hold _columns, since List.of rejects null.
		for (List<ColumnInfo> list : List.of((List<ColumnInfo>) input.get("_columns"), script.getColumns())) {
			for (ColumnInfo c : list) {
				String f = c.get("selectname") != null ? c.get("selectname") : c.get("internalname");
				// Only the first dotted part is kept and repeats collapse: names.0.givenName and
				// names.0.familyName give names. resourceName and etag are left out.
				if (f != null && !f.equals("resourceName") && !f.equals("etag")) fields.add(f.split("\\.")[0]);
			}
			if (!fields.isEmpty()) break;
		}
		return String.join(",", fields);
	}

	private static List<ColumnInfo> filterable(Script script) {
		List<ColumnInfo> list = new ArrayList<>();
		for (ColumnInfo c : all(script)) {
			if (c.is("filterable")) list.add(c);
		}
		return list;
	}

	private static List<ColumnInfo> all(Script script) {
		List<ColumnInfo> list = new ArrayList<>(script.getColumns());
		// Columns come first, then inputs.
		list.addAll(script.getInputs());
		return list;
	}

	/** The filterName for = or IN: "resourceName:=;resourceNames:in" names one for each operator. */
	private static String filterName(ColumnInfo c, boolean in) {
		// A pair with no operator fits either operator. When nothing fits, the first pair's name
		// is used, so x:in asked for = gives x.
		for (String pair : c.get("filtername").split(";")) {
			String[] p = pair.split(":");
			if (p.length == 1 || p[1].equals(in ? "in" : "=")) return p[0];
		}
		return c.get("filtername").split(":")[0];
	}

	private static String id(Map<String, Object> input) throws SQLException {
		Object id = input.get("Id");
		// A missing Id or an IN list is refused, as these calls act on one resource.
		if (id == null || id instanceof List) throw new ProviderException("The statement needs one Id.");
		return lastPart(id);
	}

	/** Id is the last part of a resource name: contactGroups/abc has Id abc. */
	private static String lastPart(Object name) {
		if (name == null) return null;
		String s = name.toString();
		// Text with no slash is returned whole.
		return s.substring(s.lastIndexOf('/') + 1);
	}

	private static ArrayNode peopleNames(Object ids) {
		ArrayNode arr = JSON.createArrayNode();
		if (ids != null) {
			for (String id : ids.toString().split(",")) {
				// Blank entries are skipped: people/c1, ,c2 gives people/c1 and people/c2.
				if (!id.isBlank()) arr.add("people/" + lastPart(id.trim()));
			}
		}
		return arr;
	}

	private List<Map<String, Object>> photo(Map<String, Object> input) throws SQLException {
		String action = (String) input.get("Action");
		String id = id(input);
		// Action is compared ignoring case, and Delete needs no body.
		if (action.equalsIgnoreCase("Delete")) {
			request("DELETE", "people/" + id + ":deleteContactPhoto", new LinkedHashMap<>(), null);
			return output("Success", "true");
		}
		if (!action.equalsIgnoreCase("Update")) throw new ProviderException("Action must be Update or Delete.");
		byte[] bytes;
		try {
			Object content = input.get("Content");
			// The photo comes from the first source present: FileSource, then URL, then Content as
			// a stream, bytes or UTF-8 text.
			if (input.get("FileSource") != null) bytes = Files.readAllBytes(Path.of((String) input.get("FileSource")));
			else if (input.get("URL") != null) bytes = http.send(HttpRequest.newBuilder(URI.create((String) input.get("URL"))).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
			else if (content instanceof InputStream in) bytes = in.readAllBytes();
			else if (content != null) bytes = content instanceof byte[] b ? b : content.toString().getBytes(StandardCharsets.UTF_8);
			else throw new ProviderException("Updating a photo needs FileSource, URL or Content.");
		} catch (SQLException ex) {
			// The missing-source error passes through as it is, not wrapped as a read failure.
			throw ex;
		} catch (Exception ex) {
			throw new ProviderException("The photo could not be read: " + ex.getMessage(), ex);
		}
		// The bytes are sent as standard Base64 in photoBytes.
		ObjectNode body = JSON.createObjectNode().put("photoBytes", Base64.getEncoder().encodeToString(bytes));
		request("PATCH", "people/" + id + ":updateContactPhoto", new LinkedHashMap<>(), body);
		return output("Success", "true");
	}

	private String authorizationUrl(Script script, Map<String, Object> input) {
		String scope = (String) input.get("Scope");
		if (scope == null) {
			String desc = script.find("Scope").getDescription();
			// Without a Scope input, the text after the last colon and space of the Scope input's
			// description is used.
			scope = desc.substring(desc.lastIndexOf(": ") + 2).trim();
		}
		// AccessType and Prompt must be present, and they are sent lowercased.
		String url = conn.getProperty("OAuthAuthorizationURL", "https://accounts.google.com/o/oauth2/auth")
				+ "?client_id=" + encode(conn.getProperty("OAuthClientId", "")) + "&redirect_uri=" + encode(callback(input))
				+ "&response_type=code&scope=" + encode(scope) + "&access_type=" + encode(input.get("AccessType").toString().toLowerCase())
				+ "&prompt=" + encode(input.get("Prompt").toString().toLowerCase());
		// state is added only when it is given.
		return input.get("State") == null ? url : url + "&state=" + encode((String) input.get("State"));
	}

	private String callback(Map<String, Object> input) {
		String url = (String) input.get("CallbackURL");
		// The input's CallbackURL wins over the connection's property, which has a built-in local
		// default. The same value goes into the authorization URL and the token request.
		return url != null ? url : conn.getProperty("CallbackURL", "http://localhost:33333");
	}

	/** GetOAuthAccessToken: exchanges a code (WEB: the Verifier; APP: sent to CallbackURL) or, for REFRESH, a refresh token. */
	private List<Map<String, Object>> accessToken(Script script, Map<String, Object> input) throws SQLException {
		Map<String, String> form = new LinkedHashMap<>();
		// Only the exact text REFRESH selects the refresh grant.
		if ("REFRESH".equals(input.get("grant_type"))) {
			form.put("grant_type", "refresh_token");
			form.put("refresh_token", (String) input.get("OAuthRefreshToken"));
		} else {
			form.put("grant_type", "authorization_code");
			// APP mode waits for the code at the callback; other modes take it from Verifier.
			form.put("code", "APP".equalsIgnoreCase((String) input.get("AuthMode")) ? receiveCode(script, input) : (String) input.get("Verifier"));
			form.put("redirect_uri", callback(input));
		}
		form.put("client_id", conn.getProperty("OAuthClientId", ""));
		form.put("client_secret", conn.getProperty("OAuthClientSecret", ""));
		StringBuilder sb = new StringBuilder();
		// Pairs join in insertion order with form encoding, and null values are sent as empty.
		form.forEach((k, v) -> sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(encode(v == null ? "" : v)));
		String url = conn.getProperty("OAuthAccessTokenURL", "https://oauth2.googleapis.com/token");
		HttpResponse<String> res = send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(sb.toString())));
		if (res.statusCode() >= 300) throw new ProviderException("The access token was refused: " + errorMessage(res.body()));
		JsonNode json = parse(res.body());
		Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		// Fields absent from the answer give null, and ExpiresIn stays text.
		row.put("OAuthAccessToken", json.path("access_token").asText(null));
		row.put("OAuthRefreshToken", json.path("refresh_token").asText(null));
		row.put("ExpiresIn", json.path("expires_in").asText(null));
		return List.of(row);
	}

	/** Listens on the CallbackURL for the code that the sign-in page sends there, after opening that page. */
	private String receiveCode(Script script, Map<String, Object> input) throws SQLException {
		URI callback = URI.create(callback(input));
		CompletableFuture<String> code = new CompletableFuture<>();
		HttpServer server = null;
		try {
			// The server listens on the callback's host and port, at its path, or at / when the
			// callback has no path.
			server = HttpServer.create(new InetSocketAddress(callback.getHost(), callback.getPort()), 0);
			server.createContext(callback.getPath().isEmpty() ? "/" : callback.getPath(), ex -> {
				Map<String, String> q = new TreeMap<>();
				String raw = ex.getRequestURI().getRawQuery();
				for (String pair : raw == null ? new String[0] : raw.split("&")) {
					String[] kv = pair.split("=", 2);
					// Only values are URL-decoded. The page is answered before the future
					// completes, and only the first completion counts.
					q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
				byte[] page = "Authorization complete. You may close this window.".getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, page.length);
				ex.getResponseBody().write(page);
				ex.close();
				if (q.containsKey("code")) code.complete(q.get("code"));
				else code.completeExceptionally(new ProviderException("The authorization was refused: " + q.get("error")));
			});
			// The server is started before the browser opens, so the redirect cannot arrive before
			// anything is listening.
			server.start();
			String url = authorizationUrl(script, input);
			// Without a desktop browser, the URL goes to standard error for the user to open by
			// hand.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) Desktop.getDesktop().browse(URI.create(url));
			else System.err.println("Open this URL to authorize the driver: " + url);
			// A wait of more than five minutes ends in TimeoutException.
			return code.get(5, TimeUnit.MINUTES);
		} catch (Exception ex) {
			// An ExecutionException whose cause is already an SQLException, such as the refusal
			// above, passes that cause on; other failures are wrapped.
			throw ExceptionUtil.toSQLException(ex.getCause() instanceof SQLException s ? s : ex);
		} finally {
			// stop(0) closes the server at once, whether or not the code came.
			if (server != null) server.stop(0);
		}
	}

	private static List<Map<String, Object>> output(String name, Object value) {
		// One row of one column, with keys that ignore case.
		Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		row.put(name, value);
		return List.of(row);
	}

	/** A People API call; an error answer becomes a ProviderException with the API's message. */
	private JsonNode request(String method, String path, Map<String, Object> query, JsonNode body) throws SQLException {
		StringBuilder url = new StringBuilder(conn.getProperty("PeopleApiURL", "https://people.googleapis.com/v1/"));
		// A slash is added when the base lacks one, so that base and path join correctly.
		if (url.charAt(url.length() - 1) != '/') url.append('/');
		url.append(path);
		char sep = '?';
		for (Map.Entry<String, Object> e : query.entrySet()) {
			// A List value repeats its key, each part form-encoded: resourceNames a and b give
			// resourceNames=a&resourceNames=b.
			for (Object v : e.getValue() instanceof List<?> l ? l : List.of(e.getValue())) {
				url.append(sep).append(encode(e.getKey())).append('=').append(encode(String.valueOf(v)));
				sep = '&';
			}
		}
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url.toString())).header("Accept", "application/json");
		String token = conn.getProperty("OAuthAccessToken", null);
		// Without OAuthAccessToken, the request is sent with no Authorization header.
		if (token != null) b.header("Authorization", "Bearer " + token);
		if (body != null) b.header("Content-Type", "application/json");
		// Content-Type is set only when there is a body, and calls without one send an empty body.
		b.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toString()));
		HttpResponse<String> res = send(b);
		// The message carries the HTTP status.
		if (res.statusCode() >= 300) throw new ProviderException(errorMessage(res.body()) + " (HTTP " + res.statusCode() + ")");
		return parse(res.body());
	}

	private HttpResponse<String> send(HttpRequest.Builder request) throws SQLException {
		HttpRequest r = request.build();
		try {
			return http.send(r, HttpResponse.BodyHandlers.ofString());
		} catch (InterruptedException ex) {
			// The interrupt flag is set again so that callers can still see it.
			Thread.currentThread().interrupt();
			throw new ProviderException("Interrupted calling " + r.uri() + ".", ex);
		} catch (Exception ex) {
			throw new ProviderException("Could not reach " + r.uri() + ": " + ex, ex);
		}
	}

	private static JsonNode parse(String text) throws ProviderException {
		try {
			// A blank answer, as from a delete, becomes an empty object.
			return text == null || text.isBlank() ? JSON.createObjectNode() : JSON.readTree(text);
		} catch (Exception ex) {
			throw new ProviderException("The answer is not JSON: " + text, ex);
		}
	}

	/** The message of an error answer: Google's error.message, an OAuth error_description, or the text. */
	private static String errorMessage(String text) {
		try {
			JsonNode e = JSON.readTree(text);
			JsonNode err = e.path("error");
			if (err.has("message")) return err.get("message").asText();
			// OAuth errors carry error plus error_description, and the two are joined by a colon.
			if (e.has("error_description")) return err.asText() + ": " + e.get("error_description").asText();
			if (err.isTextual()) return err.asText();
		} catch (Exception ex) {
			// not JSON: the text itself
		}
		// Answers that are not JSON, or JSON without these fields, come back as their text.
		return text;
	}

	private static String encode(String s) {
		// Form encoding turns spaces into +.
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
