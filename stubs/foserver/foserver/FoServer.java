// Stand-in for the FO back-office server (JSON over HTTP POST) that the app and its libraries call; it cannot be had from any registry.
package foserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * FO server on 127.0.0.1. Login, notices, messages, dictionaries, cities and drafts come from the
 * data file, read again on every request; tickets, key lists per number and removed drafts live in
 * memory. Replies are {"Code":0,"Text":"Success","Item":...} or {"Code":n,"Text":"error"}.
 */
public class FoServer {

	public static final int DEFAULT_PORT = 18777;
	static final String FO_DATE = "yyyy-MM-dd'T'HH:mm:ss";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	private final HttpServer http;
	private final File dataFile;
	private final Map<String, String> tickets = new HashMap<>();
	private final Map<String, JsonArray> keyLists = new HashMap<>();
	private final Set<String> removedDrafts = new HashSet<>();

	private FoServer(HttpServer http, File dataFile) {
		this.http = http;
		this.dataFile = dataFile;
	}

	/** Starts serving on 127.0.0.1:port (0 takes a free port, see getPort). */
	public static FoServer start(int port, File dataFile) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		FoServer server = new FoServer(http, dataFile);
		http.createContext("/", server::handle);
		http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Arguments: port and data file path; runs until the process is ended. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File data = new File(args.length > 1 ? args[1] : "stubs/foserver/sample-data.json");
		FoServer server = start(port, data);
		System.out.println("FO server on http://127.0.0.1:" + server.getPort() + "/ with " + data.getAbsolutePath());
		Thread.currentThread().join();
	}

	/** Replies 500 when the data file or the request cannot be read as JSON. */
	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String reply;
		try {
			JsonObject data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			reply = GSON.toJson(answer(JsonParser.parseString(text).getAsJsonObject(), ex.getRequestURI().getPath(), ex.getLocalAddress().getPort(), data));
		} catch (IOException | RuntimeException e) {
			status = 500;
			reply = "FO server error: " + e;
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (status == 200 ? "application/json" : "text/plain") + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized JsonObject answer(JsonObject req, String path, int port, JsonObject data) {
		JsonObject header = obj(req, "Header");
		JsonObject body = obj(req, "Body");
		String command = str(header, "Command");
		if (path.endsWith("/profile") || "GetApplicationProfile".equals(command)) {
			return profile(data, port);
		}
		if ("LOGINOPEN".equals(command)) {
			return login(data, obj(body, "LoginParam"));
		}
		// "foProxyHandler:NAME", or "foProxyHandler" with Body.CommandName NAME
		String proxy = command == null || !command.startsWith("foProxyHandler") ? null
				: command.contains(":") ? command.substring(command.indexOf(':') + 1) : str(body, "CommandName");
		if ("GET_MESSAGE_LIST".equals(proxy)) {
			// served without a ticket: the app asks before its first login
			return ok(arr(data, "messages"));
		}
		String login = tickets.get(str(header, "Ticket"));
		if (login == null || !users(data).containsKey(login)) {
			return error(2, "Security key is not valid");
		}
		if ("GET_INVOICE_ID".equals(proxy)) {
			return invoice(data, str(body, "docID"));
		}
		if ("ExecuteDocument".equals(command)) {
			return saveKeys(obj(body, "Document"));
		}
		if ("GetData".equals(command)) {
			JsonObject outer = flatten(arr(body, "Params"));
			JsonObject params = flatten(arr(outer, "Params"));
			String name = str(outer, "CommandName");
			if ("HUB_WS_getNotificationsFromDate".equals(name)) {
				return notices(data, str(params, "reg_id"), str(params, "from"));
			} else if ("HUB_WS_GetCitiesWihtStatesWihtCountries".equals(name)) {
				return cities(data, params);
			} else if ("GetDictionary".equals(name)) {
				return dictionary(data, params);
			}
			return error(3, "Unknown data command: " + name);
		}
		if (command == null && obj(body, "operation") != null) {
			return draft(data, obj(body, "operation"));
		}
		return error(3, "Unknown command: " + (proxy != null ? proxy : command));
	}

	/** The whole reply is the profile; every later request goes to foEndpoint + apiEndpoint. */
	private JsonObject profile(JsonObject data, int port) {
		JsonObject reply = ok(null);
		reply.addProperty("timeOut", data.has("timeOut") ? data.get("timeOut").getAsInt() : 30000);
		reply.addProperty("foEndpoint", "http://127.0.0.1:" + port);
		reply.addProperty("apiEndpoint", "/api");
		reply.addProperty("useCompression", false);
		return reply;
	}

	private JsonObject login(JsonObject data, JsonObject param) {
		String login = str(param, "login");
		if (login == null) {
			return error(1, "No credential supplied");
		}
		String psw = users(data).get(login);
		if (psw == null || !psw.equals(str(param, "psw"))) {
			return error(1, "Invalid Login or Password");
		}
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, login);
		JsonObject item = new JsonObject();
		item.addProperty("Ticket", ticket);
		return ok(item);
	}

	/** Keeps the number's owner keys (replacing its former list); the reply header is the executed document. */
	private JsonObject saveKeys(JsonObject document) {
		JsonObject docBody = obj(document, "Body");
		String number = str(obj(docBody, "MobileNumber"), "Number");
		if (number == null || number.isEmpty() || obj(docBody, "OwnerKeys") == null) {
			return error(4, "Mobile number and owner keys are required");
		}
		keyLists.put(number, arr(obj(docBody, "OwnerKeys"), "Rows"));
		JsonObject header = obj(document, "Header") != null ? obj(document, "Header").deepCopy() : new JsonObject();
		String now = format(new Date());
		header.addProperty("ID", UUID.randomUUID().toString());
		header.addProperty("CreateDate", now);
		header.addProperty("ExecuteDate", now);
		header.addProperty("DocumentState_2", 2);
		JsonObject item = new JsonObject();
		item.add("Header", header);
		item.add("Body", docBody);
		return ok(item);
	}

	/** Notices for the VINs the number subscribes, dated after from, oldest first. */
	private JsonObject notices(JsonObject data, String regId, String from) {
		Date after = parse(from);
		if (after == null) {
			return error(6, "Invalid date: " + from);
		}
		Set<String> vins = new HashSet<>();
		keyLists.getOrDefault(regId, new JsonArray()).forEach(key -> vins.add(String.valueOf(str(key.getAsJsonObject(), "OwnerKey")).toUpperCase(Locale.ROOT)));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : arr(data, "notices")) {
			JsonObject notice = e.getAsJsonObject();
			String vin = str(notice, "VehicleVinCode");
			Date date = parse(str(notice, "NotificationDate"));
			if (date == null) {
				return error(9, "Invalid NotificationDate in data: " + str(notice, "DocumentCode"));
			}
			if (vin != null && vins.contains(vin.toUpperCase(Locale.ROOT)) && date.after(after)) {
				JsonObject text = notice.deepCopy();
				text.remove("NotificationDate");
				text.remove("InvoiceId");
				text.addProperty("SubscriberIdentifier", regId);
				JsonObject row = new JsonObject();
				row.addProperty("NotificationDate", format(date));
				row.addProperty("NotificationText", GSON.toJson(text));
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing(r -> str(r, "NotificationDate")));
		return ok(table(rows));
	}

	private JsonObject invoice(JsonObject data, String docId) {
		for (JsonElement e : arr(data, "notices")) {
			JsonObject notice = e.getAsJsonObject();
			if (docId != null && docId.equals(str(notice, "DocumentCode"))) {
				String invoiceId = str(notice, "InvoiceId");
				return invoiceId == null ? error(5, "No invoice for document " + docId) : ok(new JsonPrimitive(invoiceId));
			}
		}
		return error(5, "Document not found: " + docId);
	}

	/** Cities whose name starts with Caption, by name, page Index of Rows rows. */
	private JsonObject cities(JsonObject data, JsonObject params) {
		String caption = str(params, "Caption") != null ? str(params, "Caption").toLowerCase(Locale.ROOT) : "";
		int rows = params.has("Rows") ? params.get("Rows").getAsInt() : 10;
		int index = params.has("Index") ? params.get("Index").getAsInt() : 0;
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : arr(data, "cities")) {
			String name = str(e.getAsJsonObject(), "CityName");
			if (name != null && name.toLowerCase(Locale.ROOT).startsWith(caption)) {
				found.add(e.getAsJsonObject().deepCopy());
			}
		}
		found.sort(Comparator.comparing(c -> str(c, "CityName")));
		List<JsonObject> page = new ArrayList<>();
		for (int i = index * rows; i < Math.min(found.size(), (index + 1) * rows); i++) {
			found.get(i).addProperty("number", i + 1);
			page.add(found.get(i));
		}
		return ok(table(page));
	}

	/**
	 * Dictionary DictionaryGUID; entries only when its lastUpdate differs from oldLastUpdate (or
	 * GetAll), narrowed by ParentValue (an entry's ParentEntryGUID or the start of its caption).
	 */
	private JsonObject dictionary(JsonObject data, JsonObject params) {
		String id = str(params, "DictionaryGUID");
		JsonObject dict = id == null ? null : obj(obj(data, "dictionaries"), id);
		if (dict == null) {
			return error(7, "Unknown dictionary: " + id);
		}
		long last = dict.has("lastUpdate") ? dict.get("lastUpdate").getAsLong() : 0;
		long old = params.has("oldLastUpdate") ? params.get("oldLastUpdate").getAsLong() : 0;
		boolean all = params.has("GetAll") && params.get("GetAll").getAsBoolean();
		String filter = str(params, "ParentValue");
		List<JsonObject> entries = new ArrayList<>();
		for (JsonElement e : all || old != last ? arr(dict, "entries") : new JsonArray()) {
			JsonObject entry = e.getAsJsonObject();
			String caption = str(entry, "EntryCaption");
			if (filter == null || filter.isEmpty() || filter.equals(str(entry, "ParentEntryGUID"))
					|| caption != null && caption.toLowerCase(Locale.ROOT).startsWith(filter.toLowerCase(Locale.ROOT))) {
				entries.add(entry);
			}
		}
		JsonObject lastUpdate = new JsonObject();
		lastUpdate.addProperty("oldLastUpdate", old);
		lastUpdate.addProperty("newLastUpdate", last);
		JsonObject item = new JsonObject();
		item.add("LastUpdate", table(List.of(lastUpdate)).get("Table"));
		item.add("DictionaryEntries", table(entries).get("Table"));
		return ok(item);
	}

	/** DRAFT:REMOVE drops the draft; the Item is the drafts left. */
	private JsonObject draft(JsonObject data, JsonObject operation) {
		String id = str(operation, "id");
		String type = str(operation, "type");
		if (!"DRAFT:REMOVE".equals(type)) {
			return error(3, "Unknown draft operation: " + type);
		}
		JsonArray left = new JsonArray();
		boolean found = false;
		for (JsonElement e : arr(data, "drafts")) {
			String draftId = str(e.getAsJsonObject(), "id");
			if (draftId != null && draftId.equals(id) && !removedDrafts.contains(id)) {
				found = true;
			} else if (!removedDrafts.contains(draftId)) {
				left.add(e);
			}
		}
		if (!found) {
			return error(8, "Draft not found: " + id);
		}
		removedDrafts.add(id);
		return ok(left);
	}

	private static Map<String, String> users(JsonObject data) {
		Map<String, String> users = new HashMap<>();
		for (JsonElement e : arr(data, "users")) {
			users.put(str(e.getAsJsonObject(), "login"), str(e.getAsJsonObject(), "psw"));
		}
		return users;
	}

	private static JsonObject ok(JsonElement item) {
		JsonObject reply = error(0, "Success");
		if (item != null) {
			reply.add("Item", item);
		}
		return reply;
	}

	private static JsonObject error(int code, String text) {
		JsonObject reply = new JsonObject();
		reply.addProperty("Code", code);
		reply.addProperty("Text", text);
		return reply;
	}

	/** {"Table":{"Rows":[...]}} */
	private static JsonObject table(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		rows.forEach(array::add);
		JsonObject table = new JsonObject();
		table.add("Rows", array);
		JsonObject holder = new JsonObject();
		holder.add("Table", table);
		return holder;
	}

	/** [{"a":1},{"b":2}] to {"a":1,"b":2} */
	private static JsonObject flatten(JsonArray array) {
		JsonObject flat = new JsonObject();
		for (JsonElement e : array) {
			if (e.isJsonObject()) {
				e.getAsJsonObject().entrySet().forEach(entry -> flat.add(entry.getKey(), entry.getValue()));
			}
		}
		return flat;
	}

	/** Member key of o when it is an object, else null. */
	private static JsonObject obj(JsonObject o, String key) {
		return o != null && o.get(key) instanceof JsonObject ? o.getAsJsonObject(key) : null;
	}

	/** Member key of o when it is an array, else an empty one. */
	private static JsonArray arr(JsonObject o, String key) {
		return o != null && o.get(key) instanceof JsonArray ? o.getAsJsonArray(key) : new JsonArray();
	}

	/** Member key of o when it is a string, number or boolean, as text, else null. */
	private static String str(JsonObject o, String key) {
		return o != null && o.get(key) instanceof JsonPrimitive ? o.get(key).getAsString() : null;
	}

	/** A date in the FO format, or null. */
	private static Date parse(String date) {
		SimpleDateFormat format = new SimpleDateFormat(FO_DATE, Locale.ROOT);
		format.setLenient(false);
		try {
			return format.parse(String.valueOf(date));
		} catch (ParseException e) {
			return null;
		}
	}

	private static String format(Date date) {
		return new SimpleDateFormat(FO_DATE, Locale.ROOT).format(date);
	}
}
