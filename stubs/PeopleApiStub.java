// A stand-in for the Google People API v1, the Google OAuth sign-in endpoints and the licence server,
// for trying and testing the driver on this machine. Not the real services: everything is kept in memory.
// Run: java -cp target/googlecontacts-jdbc.jar stubs/PeopleApiStub.java <port> [data.json]

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Function;

/**
 * Serves an in-memory imitation of the People API v1 contact and contact-group calls, together
 * with an OAuth authorize and token endpoint, photo downloads and a licence endpoint, on a
 * loopback-only HttpServer. handle reads the whole request body and then calls route while holding
 * the instance lock, so the shared maps of groups, people, other contacts, photos, codes and
 * refresh tokens see one request at a time. route dispatches by path, and api builds a key from
 * the method and a path pattern that picks the handler. Each handler returns JSON, and handle
 * turns ApiError or IllegalArgumentException into a Google-style error body. Handlers that change
 * a group or person call touch, which sets a new random etag and update time.
 */
public class PeopleApiStub {
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final String MY_CONTACTS = "contactGroups/myContacts";
	private static final String USER_GROUP = "USER_CONTACT_GROUP";
	private static final String DEFAULT_SCOPE = "https://www.googleapis.com/auth/contacts";
	private static final String UNAUTHENTICATED = "Request is missing required authentication credential."
			+ " Expected OAuth 2 access token, login cookie or other valid authentication credential.";
	private static final String LICENCE_REFUSED = "The licence server refused the request: this build cannot be activated.";
	private static final Set<String> PERSON_FIELDS = Set.of("addresses", "ageRanges", "biographies", "birthdays", "calendarUrls", "fileAses",
			"clientData", "coverPhotos", "emailAddresses", "events", "externalIds", "genders", "imClients", "interests", "locales",
			"locations", "memberships", "metadata", "miscKeywords", "names", "nicknames", "occupations", "organizations",
			"phoneNumbers", "photos", "relations", "sipAddresses", "skills", "urls", "userDefined");
	private static final Set<String> READ_ONLY_FIELDS = Set.of("ageRanges", "coverPhotos", "metadata", "photos");
	private static final Set<String> OTHER_CONTACT_FIELDS = Set.of("emailAddresses", "metadata", "names", "phoneNumbers", "photos");
	private static final Set<String> COPY_FIELDS = Set.of("emailAddresses", "names", "phoneNumbers");
	private static final List<String> NAME_PARTS = List.of("honorificPrefix", "givenName", "middleName", "familyName", "honorificSuffix");

	private final Map<String, ObjectNode> groups = new LinkedHashMap<>();
	private final Map<String, ObjectNode> people = new LinkedHashMap<>();
	private final Map<String, ObjectNode> otherContacts = new LinkedHashMap<>();
	private final Map<String, byte[]> photos = new HashMap<>();
	private final Map<String, String> authCodes = new HashMap<>();
	private final Map<String, String> refreshTokens = new HashMap<>();
	private final Random random = new SecureRandom();
	private final HttpServer server;
	private int photoVersion;

	public static void main(String[] args) {
		PeopleApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
		System.out.println("People API stub listening on http://localhost:" + stub.getPort());
	}

	public static PeopleApiStub start(int port, String dataFile) {
		try {
			PeopleApiStub stub = new PeopleApiStub(port, dataFile);
			stub.server.start();
			return stub;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private PeopleApiStub(int port, String dataFile) throws IOException {
		ObjectNode my = JSON.createObjectNode().put("resourceName", MY_CONTACTS);
		touch(my);
		// Only myContacts is created here, so the stub starts with a single system group, unlike a
		// real Google account, which also has other system groups such as starred.
		groups.put(MY_CONTACTS, my.put("groupType", "SYSTEM_CONTACT_GROUP").put("name", "myContacts").put("formattedName", "My Contacts"));
		if (dataFile != null) load(JSON.readTree(new File(dataFile)));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	private void load(JsonNode data) {
		for (JsonNode g : data.path("contactGroups")) {
			ObjectNode group = g.deepCopy();
			group.remove(List.of("memberResourceNames", "memberCount"));
			String rn = text(group, "resourceName");
			String etag = text(group, "etag");
			group.put("resourceName", rn == null ? newGroupName() : rn);
			touch(group);
			if (etag != null) group.put("etag", etag);
			if (!group.has("groupType")) group.put("groupType", USER_GROUP);
			if (!group.has("formattedName")) group.put("formattedName", text(group, "name"));
			groups.put(group.get("resourceName").asText(), group);
		}
		for (JsonNode p : data.path("people")) addPerson(people, text(p, "resourceName"), (ObjectNode) p);
		for (JsonNode p : data.path("otherContacts")) addPerson(otherContacts, text(p, "resourceName"), (ObjectNode) p);
	}

	private record Reply(int status, String type, byte[] body, Map<String, String> headers) {}

	private static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		final String status;

		ApiError(int code, String status, String message) {
			super(message, null, false, false);
			this.code = code;
			this.status = status;
		}
	}

	private static ApiError bad(String message) {
		return new ApiError(400, "INVALID_ARGUMENT", message);
	}

	private static ApiError notFound() {
		return new ApiError(404, "NOT_FOUND", "Requested entity was not found.");
	}

	private static Reply json(int status, JsonNode node) {
		try {
			return new Reply(status, "application/json; charset=UTF-8", JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(node), Map.of());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Reply errorReply(int code, String status, String message) {
		ObjectNode root = JSON.createObjectNode();
		root.putObject("error").put("code", code).put("message", message).put("status", status);
		return json(code, root);
	}

	/**
	 * No quota or rate limit is applied to any request here, unlike the real People API, which
	 * enforces per-project quotas.
	 */
	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			byte[] raw = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				reply = route(ex, raw);
			}
		} catch (ApiError e) {
			reply = errorReply(e.code, e.status, e.getMessage());
		} catch (IllegalArgumentException e) {
			reply = errorReply(400, "INVALID_ARGUMENT", String.valueOf(e.getMessage()));
		} catch (RuntimeException e) {
			reply = errorReply(500, "INTERNAL", String.valueOf(e));
		}
		try {
			reply.headers().forEach(ex.getResponseHeaders()::set);
			if (reply.type() != null) ex.getResponseHeaders().set("Content-Type", reply.type());
			ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
			if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
		} finally {
			ex.close();
		}
	}

	private Reply route(HttpExchange ex, byte[] raw) {
		String method = ex.getRequestMethod().toUpperCase();
		String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		if (method.equals("POST") && override != null && !override.isBlank()) method = override.trim().toUpperCase();
		String path = ex.getRequestURI().getPath();
		Map<String, List<String>> q = form(ex.getRequestURI().getRawQuery());
		if (path.equals("/license") || path.startsWith("/license/")) return json(403, JSON.createObjectNode().put("error", LICENCE_REFUSED));
		// The authorize step redirects straight back with a code and shows no sign-in or consent
		// page as Google does; client_id is only checked for presence and is never matched to a
		// registered client or redirect URI.
		if (path.equals("/oauth/authorize")) return authorize(q);
		// The token endpoint ignores client_id, client_secret and redirect_uri, which Google's
		// token endpoint checks, so any caller holding a valid code or refresh token gets an
		// access token.
		if (path.equals("/oauth/token")) return token(method, form(new String(raw, StandardCharsets.UTF_8)));
		// Photos are served by this same server, whereas real photo URLs returned by Google point
		// at Google's separate image host.
		if (path.startsWith("/photos/")) {
			byte[] bytes = photos.get(path.substring("/photos/".length()));
			if (bytes == null) throw notFound();
			boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
			return new Reply(200, png ? "image/png" : "application/octet-stream", bytes, Map.of());
		}
		if (!path.startsWith("/v1/")) throw notFound();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		// Any non-blank bearer value is accepted, including one that was never issued by the token
		// endpoint, and its scope is not checked, unlike the real API, which answers unknown or
		// expired tokens with 401.
		boolean bearer = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) && !auth.substring(7).isBlank();
		if (!bearer) throw new ApiError(401, "UNAUTHENTICATED", UNAUTHENTICATED);
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host == null || host.isBlank() ? "localhost:" + getPort() : host);
		return json(200, api(method, path.substring(4), q, parse(raw), base));
	}

	private JsonNode api(String method, String rest, Map<String, List<String>> q, ObjectNode body, String base) {
		int colon = rest.lastIndexOf(':') > rest.lastIndexOf('/') ? rest.lastIndexOf(':') : rest.length();
		String[] seg = rest.substring(0, colon).split("/");
		String id = seg.length > 1 ? seg[0] + "/" + seg[1] : null;
		String key = method + " " + seg[0] + (seg.length > 1 ? "/*" : "")
				+ (seg.length > 2 ? "/" + String.join("/", Arrays.copyOfRange(seg, 2, seg.length)) : "") + rest.substring(colon);
		return switch (key) {
			case "GET contactGroups" -> page(groups.values(), q, "contactGroups", "totalItems", g -> groupView(g, 0));
			case "GET contactGroups:batchGet" -> batchGet(q, groups, "contactGroup", g -> groupView(g, intParam(q, "maxMembers", 0)));
			case "POST contactGroups" -> createGroup(body.path("contactGroup"));
			case "GET contactGroups/*" -> groupView(find(groups, id), intParam(q, "maxMembers", 0));
			case "PUT contactGroups/*" -> updateGroup(find(groups, id), body);
			case "DELETE contactGroups/*" -> deleteGroup(find(groups, id), "true".equalsIgnoreCase(param(q, "deleteContacts")));
			case "POST contactGroups/*/members:modify" -> modifyMembers(find(groups, id), body);
			case "GET people:batchGet" -> batchGet(q, people, "person", personView(mask(q, "personFields", PERSON_FIELDS, true)));
			case "POST people:createContact" -> createContact(body, mask(q, "personFields", PERSON_FIELDS, false));
			case "GET people:searchContacts" -> search(people.values(), q, PERSON_FIELDS);
			// syncToken, requestSyncToken and sortOrder are ignored here, although the real
			// connections.list supports them. Every call returns the full list in insertion order,
			// with no sync token.
			case "GET people/*/connections" -> connections(id, q);
			case "GET people/*" -> {
				ObjectNode p = find(people, id);
				yield personView(mask(q, "personFields", PERSON_FIELDS, true)).apply(p);
			}
			case "PATCH people/*:updateContact" -> updateContact(find(people, id), body, q);
			case "DELETE people/*:deleteContact" -> deleteContact(find(people, id));
			case "PATCH people/*:updateContactPhoto" -> updatePhoto(find(people, id), body, base);
			case "DELETE people/*:deleteContactPhoto" -> deletePhoto(find(people, id), mask(q, "personFields", PERSON_FIELDS, false));
			case "GET otherContacts" -> page(otherContacts.values(), q, "otherContacts", "totalSize",
					personView(mask(q, "readMask", OTHER_CONTACT_FIELDS, true)));
			case "GET otherContacts:search" -> search(otherContacts.values(), q, OTHER_CONTACT_FIELDS);
			case "POST otherContacts/*:copyOtherContactToMyContactsGroup" -> copyOtherContact(find(otherContacts, id), body);
			default -> throw notFound();
		};
	}

	private ObjectNode batchGet(Map<String, List<String>> q, Map<String, ObjectNode> store, String key, Function<ObjectNode, JsonNode> view) {
		List<String> names = new ArrayList<>();
		for (String v : q.getOrDefault("resourceNames", List.of())) {
			Arrays.stream(v.split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(names::add);
		}
		if (names.isEmpty() || names.size() > 200) throw bad("Give between 1 and 200 resourceNames parameters.");
		ObjectNode out = JSON.createObjectNode();
		ArrayNode responses = out.putArray("responses");
		for (String name : names) {
			ObjectNode r = responses.addObject().put("requestedResourceName", name);
			ObjectNode found = store.get(name);
			if (found != null) r.set(key, view.apply(found));
			if (key.equals("person")) r.put("httpStatusCode", found != null ? 200 : 404);
			if (found == null) r.putObject("status").put("code", 5).put("message", "Requested entity was not found.");
		}
		return out;
	}

	private ObjectNode groupView(ObjectNode g, int maxMembers) {
		ObjectNode out = g.deepCopy();
		List<String> members = members(g.get("resourceName").asText());
		out.put("memberCount", members.size());
		if (maxMembers > 0 && !members.isEmpty()) members.stream().limit(maxMembers).forEach(out.putArray("memberResourceNames")::add);
		return out;
	}

	private List<String> members(String group) {
		return people.values().stream().filter(p -> groupsOf(p).contains(group)).map(p -> p.get("resourceName").asText()).toList();
	}

	private JsonNode createGroup(JsonNode in) {
		String name = checkName(text(in, "name"), null);
		String rn = newGroupName();
		ObjectNode g = JSON.createObjectNode().put("resourceName", rn);
		touch(g);
		g.put("groupType", USER_GROUP).put("name", name).put("formattedName", name);
		if (in.hasNonNull("clientData")) g.set("clientData", in.get("clientData").deepCopy());
		groups.put(rn, g);
		return groupView(g, 0);
	}

	private String checkName(String name, ObjectNode self) {
		if (name == null || name.isBlank()) throw bad("contactGroup.name is required and must not be empty.");
		for (ObjectNode g : groups.values()) {
			boolean same = name.trim().equalsIgnoreCase(g.path("name").asText()) || name.trim().equalsIgnoreCase(g.path("formattedName").asText());
			if (same && g != self) throw bad("A contact group named \"" + name.trim() + "\" already exists.");
		}
		return name.trim();
	}

	private JsonNode updateGroup(ObjectNode g, ObjectNode body) {
		JsonNode in = body.path("contactGroup");
		if (!USER_GROUP.equals(g.path("groupType").asText())) throw bad("System contact groups cannot be updated.");
		checkEtag(g, text(in, "etag"), "contactGroup");
		String mask = text(body, "updateGroupFields");
		Set<String> fields = mask(mask == null ? "name" : mask, "updateGroupFields", Set.of("name", "clientData"), true);
		String name = fields.contains("name") ? checkName(text(in, "name"), g) : null;
		if (name != null) g.put("name", name).put("formattedName", name);
		if (fields.contains("clientData") && in.hasNonNull("clientData")) g.set("clientData", in.get("clientData").deepCopy());
		else if (fields.contains("clientData")) g.remove("clientData");
		touch(g);
		return groupView(g, 0);
	}

	private JsonNode deleteGroup(ObjectNode g, boolean deleteContacts) {
		String rn = g.get("resourceName").asText();
		if (!USER_GROUP.equals(g.path("groupType").asText())) throw bad("System contact groups cannot be deleted.");
		for (String member : members(rn)) {
			if (deleteContacts) deleteContact(people.get(member));
			else setMember(people.get(member), rn, false);
		}
		groups.remove(rn);
		return JSON.createObjectNode();
	}

	private JsonNode modifyMembers(ObjectNode g, ObjectNode body) {
		String rn = g.get("resourceName").asText();
		if (rn.equals(MY_CONTACTS) && !body.path("resourceNamesToRemove").isEmpty()) throw bad("Contacts cannot be removed from contactGroups/myContacts.");
		Set<String> notFound = new LinkedHashSet<>();
		for (String list : List.of("resourceNamesToAdd", "resourceNamesToRemove")) {
			for (JsonNode n : body.path(list)) {
				if (people.containsKey(n.asText())) setMember(people.get(n.asText()), rn, list.endsWith("Add"));
				else notFound.add(n.asText());
			}
		}
		ObjectNode out = JSON.createObjectNode();
		if (!notFound.isEmpty()) notFound.forEach(out.putArray("notFoundResourceNames")::add);
		return out;
	}

	private void setMember(ObjectNode p, String group, boolean member) {
		Set<String> set = groupsOf(p);
		if (!(member ? set.add(group) : set.remove(group))) return;
		writeMemberships(p, set);
		touch(p);
	}

	private ObjectNode addPerson(Map<String, ObjectNode> store, String rn, ObjectNode fields) {
		checkPersonBody(fields);
		while (rn == null || store.containsKey(rn)) rn = (store == people ? "people/c" : "otherContacts/c") + (random.nextLong() & Long.MAX_VALUE);
		ObjectNode p = JSON.createObjectNode().put("resourceName", rn);
		touch(p);
		for (Map.Entry<String, JsonNode> e : fields.properties()) {
			if (PERSON_FIELDS.contains(e.getKey()) && !Set.of("metadata", "memberships").contains(e.getKey())) p.set(e.getKey(), e.getValue().deepCopy());
		}
		if (store == people) {
			Set<String> set = new LinkedHashSet<>(List.of(MY_CONTACTS));
			set.addAll(requestedGroups(fields.path("memberships")));
			writeMemberships(p, set);
		}
		tidy(p);
		store.put(rn, p);
		return p;
	}

	private JsonNode createContact(ObjectNode body, Set<String> fields) {
		body.remove(READ_ONLY_FIELDS);
		return personView(fields).apply(addPerson(people, null, body));
	}

	private JsonNode updateContact(ObjectNode p, ObjectNode body, Map<String, List<String>> q) {
		Set<String> updatable = new TreeSet<>(PERSON_FIELDS);
		updatable.removeAll(READ_ONLY_FIELDS);
		Set<String> update = mask(q, "updatePersonFields", updatable, true);
		Set<String> fields = mask(q, "personFields", PERSON_FIELDS, false);
		checkPersonBody(body);
		String etag = text(body, "etag") != null ? text(body, "etag") : text(body.path("metadata").path("sources").path(0), "etag");
		if (etag == null) throw bad("Request must set person.etag or person.metadata.sources.etag for the source that is being updated.");
		checkEtag(p, etag, "person");
		Set<String> memberships = new LinkedHashSet<>(List.of(MY_CONTACTS));
		if (update.contains("memberships")) memberships.addAll(requestedGroups(body.path("memberships")));
		for (String f : update) {
			if (f.equals("memberships")) writeMemberships(p, memberships);
			else if (body.path(f).isEmpty()) p.remove(f);
			else p.set(f, body.get(f).deepCopy());
		}
		touch(p);
		tidy(p);
		return personView(fields).apply(p);
	}

	private JsonNode deleteContact(ObjectNode p) {
		writeMemberships(p, Set.of());
		people.remove(p.get("resourceName").asText());
		photos.remove(id(p.get("resourceName").asText()));
		return JSON.createObjectNode();
	}

	private JsonNode connections(String rn, Map<String, List<String>> q) {
		if (!"people/me".equals(rn)) throw bad("Only people/me is supported as the resource name for connections.");
		Set<String> fields = mask(q, "personFields", PERSON_FIELDS, true);
		return page(people.values(), q, "connections", "totalPeople", personView(fields)).put("totalItems", people.size());
	}

	private JsonNode updatePhoto(ObjectNode p, ObjectNode body, String base) {
		Set<String> fields = mask(text(body, "personFields"), "personFields", PERSON_FIELDS, false);
		String data = text(body, "photoBytes");
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(Objects.toString(data, "").replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
		} catch (IllegalArgumentException e) {
			throw bad("Invalid value at 'photo_bytes' (TYPE_BYTES), Base64 decoding failed.");
		}
		if (bytes.length == 0) throw bad("photoBytes is required and must hold the image, Base64-encoded.");
		String id = id(p.get("resourceName").asText());
		photos.put(id, bytes);
		p.putArray("photos").addObject().put("url", base + "/photos/" + id + "?v=" + ++photoVersion).put("default", false);
		touch(p);
		tidy(p);
		ObjectNode out = JSON.createObjectNode();
		out.set("person", personView(fields).apply(p));
		return out;
	}

	private JsonNode deletePhoto(ObjectNode p, Set<String> fields) {
		photos.remove(id(p.get("resourceName").asText()));
		p.remove("photos");
		touch(p);
		ObjectNode out = JSON.createObjectNode();
		if (fields != null) out.set("person", personView(fields).apply(p));
		return out;
	}

	private JsonNode copyOtherContact(ObjectNode other, ObjectNode body) {
		Set<String> copy = mask(text(body, "copyMask"), "copyMask", COPY_FIELDS, true);
		Set<String> fields = mask(text(body, "readMask"), "readMask", PERSON_FIELDS, false);
		ObjectNode contact = JSON.createObjectNode();
		for (String f : copy) {
			if (!other.has(f)) continue;
			ArrayNode items = other.get(f).deepCopy();
			items.forEach(item -> ((ObjectNode) item).remove("metadata"));
			contact.set(f, items);
		}
		return personView(fields).apply(addPerson(people, null, contact));
	}

	private JsonNode search(Collection<ObjectNode> store, Map<String, List<String>> q, Set<String> allowed) {
		Function<ObjectNode, JsonNode> view = personView(mask(q, "readMask", allowed, true));
		int size = intParam(q, "pageSize", 10);
		size = size == 0 ? 10 : Math.min(size, 30);
		String query = Objects.toString(param(q, "query"), "").trim().toLowerCase();
		ObjectNode out = JSON.createObjectNode();
		ArrayNode results = out.putArray("results");
		for (ObjectNode p : store) {
			if (!query.isEmpty() && results.size() < size && matches(p, query)) results.addObject().set("person", view.apply(p));
		}
		return out;
	}

	private static boolean matches(ObjectNode p, String query) {
		List<String> values = new ArrayList<>();
		for (JsonNode name : p.path("names")) {
			for (String part : List.of("displayName", "unstructuredName", "givenName", "middleName", "familyName", "honorificPrefix", "honorificSuffix")) {
				values.add(name.path(part).asText());
			}
			values.add(name.path("givenName").asText() + " " + name.path("familyName").asText());
		}
		p.path("emailAddresses").forEach(e -> values.add(e.path("value").asText()));
		String digits = query.matches("[0-9+()\\-. ]+") ? query.replaceAll("\\D", "") : "";
		for (JsonNode phone : p.path("phoneNumbers")) {
			String value = phone.path("value").asText();
			if (!digits.isEmpty() && value.replaceAll("\\D", "").contains(digits)) return true;
			values.add(value);
		}
		return values.stream().anyMatch(v -> v.toLowerCase().contains(query));
	}

	private static Function<ObjectNode, JsonNode> personView(Set<String> fields) {
		return p -> {
			ObjectNode out = JSON.createObjectNode();
			for (Map.Entry<String, JsonNode> e : p.properties()) {
				String k = e.getKey();
				if (k.equals("resourceName") || k.equals("etag") || fields == null || fields.contains(k)) out.set(k, e.getValue().deepCopy());
			}
			return out;
		};
	}

	private static void checkPersonBody(ObjectNode body) {
		for (Map.Entry<String, JsonNode> e : body.properties()) {
			String k = e.getKey();
			JsonNode v = e.getValue();
			if (k.equals("resourceName") || k.equals("etag") || (k.equals("metadata") && v.isObject())) continue;
			if (!PERSON_FIELDS.contains(k)) throw bad("Invalid JSON payload received. Unknown name \"" + k + "\" at 'person': Cannot find field.");
			boolean ok = v.isNull() || v.isArray();
			for (JsonNode item : v) ok &= item.isObject();
			if (!ok || k.equals("metadata")) throw bad("Invalid value at 'person." + k + "': expected " + (ok ? "an object." : "a list of objects."));
		}
	}

	private Set<String> requestedGroups(JsonNode memberships) {
		Set<String> set = new LinkedHashSet<>();
		for (JsonNode m : memberships) {
			JsonNode cgm = m.path("contactGroupMembership");
			String rn = text(cgm, "contactGroupResourceName");
			if (rn == null && text(cgm, "contactGroupId") != null) rn = "contactGroups/" + text(cgm, "contactGroupId");
			if (rn != null && !groups.containsKey(rn)) throw bad("Contact group " + rn + " in memberships does not exist.");
			if (rn != null) set.add(rn);
		}
		return set;
	}

	private static Set<String> groupsOf(ObjectNode p) {
		Set<String> set = new LinkedHashSet<>();
		for (JsonNode m : p.path("memberships")) set.add(m.path("contactGroupMembership").path("contactGroupResourceName").asText());
		return set;
	}

	private void writeMemberships(ObjectNode p, Set<String> names) {
		Set<String> before = groupsOf(p);
		ArrayNode list = p.putArray("memberships");
		for (String g : names) {
			ObjectNode m = list.addObject();
			m.putObject("metadata").putObject("source").put("type", "CONTACT").put("id", id(p.get("resourceName").asText()));
			m.putObject("contactGroupMembership").put("contactGroupId", id(g)).put("contactGroupResourceName", g);
		}
		if (names.isEmpty()) p.remove("memberships");
		Set<String> changed = new HashSet<>(before);
		changed.addAll(names);
		for (String g : changed) {
			if (before.contains(g) != names.contains(g) && groups.containsKey(g)) touch(groups.get(g));
		}
	}

	private static void tidy(ObjectNode p) {
		String rn = p.get("resourceName").asText();
		for (Map.Entry<String, JsonNode> e : p.properties()) {
			boolean first = true;
			for (JsonNode item : e.getValue().isArray() ? e.getValue() : JSON.createArrayNode()) {
				ObjectNode o = (ObjectNode) item;
				if (!o.has("metadata")) {
					ObjectNode m = o.putObject("metadata");
					if (first) m.put("primary", true);
					m.putObject("source").put("type", rn.startsWith("otherContacts/") ? "OTHER_CONTACT" : "CONTACT").put("id", id(rn));
				}
				first = false;
				String type = text(o, "type");
				if (type != null && !o.has("formattedType")) o.put("formattedType", Character.toUpperCase(type.charAt(0)) + type.substring(1));
				if (e.getKey().equals("names")) formName(o);
			}
		}
	}

	private static void formName(ObjectNode name) {
		StringJoiner full = new StringJoiner(" ");
		for (String part : NAME_PARTS) {
			if (text(name, part) != null && !text(name, part).isBlank()) full.add(text(name, part).trim());
		}
		String display = full.length() > 0 ? full.toString() : text(name, "unstructuredName");
		if (display != null) name.put("displayName", display);
	}

	private Reply authorize(Map<String, List<String>> q) {
		String redirect = param(q, "redirect_uri");
		String state = param(q, "state");
		String missing = param(q, "client_id") == null ? "client_id" : redirect == null ? "redirect_uri" : null;
		if (missing != null) return plainText(400, "Error 400: invalid_request\nMissing required parameter: " + missing);
		if (!"code".equals(Objects.toString(param(q, "response_type"), "code"))) {
			return plainText(400, "Error 400: invalid_request\nUnsupported response_type: " + param(q, "response_type"));
		}
		String code = token(24);
		authCodes.put(code, Objects.toString(param(q, "scope"), DEFAULT_SCOPE));
		String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + URLEncoder.encode(code, StandardCharsets.UTF_8)
				+ (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8));
		return new Reply(302, null, new byte[0], Map.of("Location", location));
	}

	private Reply token(String method, Map<String, List<String>> f) {
		ObjectNode out = JSON.createObjectNode();
		if (!method.equals("POST")) return json(405, out.put("error", "invalid_request").put("error_description", "Use POST."));
		String grant = param(f, "grant_type");
		if ("authorization_code".equals(grant) && authCodes.containsKey(param(f, "code"))) {
			String scope = authCodes.remove(param(f, "code"));
			String refresh = token(32);
			refreshTokens.put(refresh, scope);
			out.put("access_token", "ya29." + token(32)).put("refresh_token", refresh);
			return json(200, out.put("expires_in", 3599).put("token_type", "Bearer").put("scope", scope));
		}
		if ("refresh_token".equals(grant) && refreshTokens.containsKey(param(f, "refresh_token"))) {
			out.put("access_token", "ya29." + token(32)).put("expires_in", 3599).put("token_type", "Bearer");
			return json(200, out.put("scope", refreshTokens.get(param(f, "refresh_token"))));
		}
		return json(400, out.put("error", "invalid_grant").put("error_description", "Bad Request"));
	}

	private static Reply plainText(int status, String text) {
		return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8), Map.of());
	}

	private ObjectNode page(Collection<ObjectNode> items, Map<String, List<String>> q, String key, String total, Function<ObjectNode, JsonNode> view) {
		List<ObjectNode> all = new ArrayList<>(items);
		int size = intParam(q, "pageSize", 100);
		size = size == 0 ? 100 : Math.min(size, 1000);
		String pageToken = Objects.toString(param(q, "pageToken"), "");
		int from = pageToken.isEmpty() ? 0 : pageToken.matches("\\d{1,9}") ? Integer.parseInt(pageToken) : -1;
		if (from < 0 || from > all.size()) throw bad("Page token is not valid: " + pageToken);
		int to = Math.min(all.size(), from + size);
		ObjectNode out = JSON.createObjectNode();
		ArrayNode list = out.putArray(key);
		all.subList(from, to).forEach(item -> list.add(view.apply(item)));
		out.put(total, all.size());
		if (to < all.size()) out.put("nextPageToken", String.valueOf(to));
		return out;
	}

	private static Set<String> mask(Map<String, List<String>> q, String param, Set<String> allowed, boolean required) {
		return mask(param(q, param), param, allowed, required);
	}

	private static Set<String> mask(String value, String param, Set<String> allowed, boolean required) {
		String what = param.endsWith("Mask") ? param : param + " mask";
		Set<String> set = new LinkedHashSet<>();
		for (String s : value == null ? new String[0] : value.split(",")) {
			String f = s.trim().startsWith("person.") ? s.trim().substring(7) : s.trim();
			if (!f.isEmpty() && !allowed.contains(f)) {
				throw bad("Invalid " + what + " path: \"" + f + "\". Valid paths are: " + String.join(", ", new TreeSet<>(allowed)) + ".");
			}
			if (!f.isEmpty()) set.add(f);
		}
		if (set.isEmpty() && required) throw bad(what + " is required. Please specify one or more valid paths.");
		return set.isEmpty() ? null : set;
	}

	private static void checkEtag(ObjectNode node, String etag, String what) {
		if (etag != null && !etag.equals(node.path("etag").asText())) {
			throw new ApiError(400, "FAILED_PRECONDITION", "Request " + what + ".etag is different than the current " + what
					+ ".etag. Clear local cache and get the latest " + what + ".");
		}
	}

	private void touch(ObjectNode node) {
		String etag = token(12);
		String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
		String rn = node.path("resourceName").asText();
		node.put("etag", etag);
		if (rn.startsWith("contactGroups/")) {
			node.putObject("metadata").put("updateTime", now).put("deleted", false);
			return;
		}
		ObjectNode metadata = node.putObject("metadata");
		metadata.putArray("sources").addObject().put("type", rn.startsWith("otherContacts/") ? "OTHER_CONTACT" : "CONTACT")
				.put("id", id(rn)).put("etag", etag).put("updateTime", now);
		metadata.put("objectType", "PERSON");
	}

	private static ObjectNode find(Map<String, ObjectNode> store, String rn) {
		ObjectNode node = store.get(rn);
		if (node == null) throw notFound();
		return node;
	}

	private static ObjectNode parse(byte[] raw) {
		if (new String(raw, StandardCharsets.UTF_8).isBlank()) return JSON.createObjectNode();
		try {
			if (JSON.readTree(raw) instanceof ObjectNode o) return o;
		} catch (IOException e) {
			throw bad("Invalid JSON payload received. " + e.getMessage().lines().findFirst().orElse(""));
		}
		throw bad("Invalid JSON payload received. Expected a JSON object.");
	}

	private static Map<String, List<String>> form(String s) {
		Map<String, List<String>> map = new LinkedHashMap<>();
		for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			map.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static String param(Map<String, List<String>> q, String name) {
		List<String> values = q.get(name);
		return values == null || values.isEmpty() || values.get(0).isBlank() ? null : values.get(0);
	}

	private static int intParam(Map<String, List<String>> q, String name, int def) {
		String v = param(q, name);
		if (v != null && !v.trim().matches("\\d{1,9}")) throw bad("Invalid value for " + name + ": \"" + v + "\" (expected a non-negative integer).");
		return v == null ? def : Integer.parseInt(v.trim());
	}

	private static String text(JsonNode node, String field) {
		JsonNode v = node.get(field);
		return v == null || v.isNull() || v.asText().isEmpty() ? null : v.asText();
	}

	private static String id(String rn) {
		return rn.substring(rn.indexOf('/') + 1);
	}

	private String token(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	private String newGroupName() {
		String rn = "contactGroups/" + Long.toHexString(random.nextLong() | Long.MIN_VALUE);
		return groups.containsKey(rn) ? newGroupName() : rn;
	}
}
