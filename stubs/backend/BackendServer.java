/*
 * Stand-in for the app's own backend, the server behind LBConstants.getApiHost() that BaseRequest
 * posts JSON to (it can't be had). A small working HTTPS server (the JDK's com.sun.net.httpserver)
 * doing the work of each endpoint the request classes of com.nortafen.listbliss.network call.
 * Accounts, players, sessions, lists, items, categories, ratings and share tokens live in memory;
 * the master categories, products, auto-complete items, coupons and share template are read from
 * data.json beside this file; each coupon's image URL is GET /coupon/image/ here, which answers the
 * placeholder coupon.png. Nothing is paid here: /app/init answers is_subscriber and
 * is_pro_user 0, and /account/subscribe verifies no receipt.
 *
 * Its files are read from the folder named by the system property backend.dir (default
 * stubs/backend, relative to the working directory, the repository root).
 *
 * HTTPS uses localhost.p12 in that folder: a self-signed certificate for CN=localhost (SAN
 * dns:localhost, ip:127.0.0.1), store and key password "backend". A client trusts it with
 *   -Djavax.net.ssl.trustStore=stubs/backend/localhost.p12
 *   -Djavax.net.ssl.trustStorePassword=backend -Djavax.net.ssl.trustStoreType=PKCS12
 * (or the same three System.setProperty calls before its first https request), and reaches it as
 * host "localhost:" + getPort().
 *
 * Run on its own (after mvn -B -o -q compile):
 *   java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar backend.BackendServer [port]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
	private static final char[] PASSWORD = "backend".toCharArray();
	private static final String DTIME = "yyyy-MM-dd HH:mm:ss";
	/** Player fields kept by account calls and sync and answered by sync as "player". */
	private static final String[] PROFILE = {"first_name", "last_name", "locale", "timezone", "gender", "zip_code", "year_born", "opt_in", "currency", "sales_tax"};

	/** A refusal, answered as {"exception":{"type","message","code"}}. */
	static class Failure extends Exception {
		final String type;

		Failure(String type, String message) {
			super(message);
			this.type = type;
		}
	}

	/** A stored document (item or category) and the revision of its last change. */
	static class Doc {
		final JsonObject json = new JsonObject();
		long rev;
	}

	static class ListDoc extends Doc {
		final Set<String> members = new HashSet<>();
		final Map<String, Doc> items = new LinkedHashMap<>();
		final Map<String, Doc> categories = new LinkedHashMap<>();
	}

	/** json holds the profile; the account fields stay out of every answer. */
	static class Player extends Doc {
		final String uuid;
		String login, password, networkId, resetToken, relsno, lastSeen;
		JsonObject device;
		final Map<String, Doc> categories = new LinkedHashMap<>();

		Player(String uuid) {
			this.uuid = uuid;
		}
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final JsonObject data;
	private final String loaded = now();
	private final HttpsServer server;
	private final Map<String, Player> players = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, ListDoc> lists = new LinkedHashMap<>();
	private final Map<String, String> shareTokens = new HashMap<>();
	private final Map<String, JsonObject> products = new LinkedHashMap<>();
	private final Map<String, Map<String, Float>> ratings = new HashMap<>();
	/** Feedback on items of no known upc (a new item is flagged before it is saved), by item uuid. */
	private final Map<String, JsonObject> feedback = new LinkedHashMap<>();
	private long revision;

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in could not start", e);
		}
	}

	public static void main(String[] args) {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		System.out.println("Backend stand-in on https://localhost:" + server.getPort());
	}

	private BackendServer(int port) throws Exception {
		Path dir = Paths.get(System.getProperty("backend.dir", "stubs/backend"));
		data = JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
		for (JsonElement product : data.getAsJsonArray("products")) {
			products.put(str(product.getAsJsonObject(), "upc"), product.getAsJsonObject());
		}
		server = https(dir.resolve("localhost.p12"), port);
		server.createContext("/", this::handle);
		server.createContext("/coupon/image/", png(dir.resolve("coupon.png")));
		server.start();
	}

	/** Answers every request with the PNG file, a stand-in's placeholder image. */
	public static HttpHandler png(Path file) {
		return exchange -> {
			byte[] image = Files.readAllBytes(file);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.getResponseHeaders().set("Last-Modified",
					DateTimeFormatter.RFC_1123_DATE_TIME.format(Files.getLastModifiedTime(file).toInstant().atOffset(ZoneOffset.UTC)));
			exchange.sendResponseHeaders(200, image.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(image);
			}
		};
	}

	/** An HTTPS server on this machine's loopback with the localhost certificate of the key store. */
	public static HttpsServer https(Path keyStoreFile, int port) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStoreFile)) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return server;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer;
		synchronized (this) {
			JsonObject result;
			try {
				JsonObject request = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
				result = answer(exchange.getRequestURI().getPath(), request, exchange.getRequestHeaders().getFirst("Host"));
			} catch (Failure f) {
				status = 400;
				result = exception(f.type, f.getMessage());
			} catch (RuntimeException e) {
				status = 400;
				result = exception(e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
			}
			answer = gson.toJson(result);
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private JsonObject answer(String path, JsonObject request, String host) throws Failure {
		switch (path) {
			case "/app/init": return init(request);
			case "/player/heartbeat": return heartbeat(request);
			case "/document/sync": return sync(request);
			case "/account/create": return createAccount(request);
			case "/account/login": return login(request);
			case "/account/social-login": return socialLogin(request);
			case "/player/save": return savePlayer(request);
			case "/account/reset-password": return resetPassword(request);
			case "/account/delete": return deleteAccount(request);
			case "/account/subscribe":
				// Billing isn't rebuilt: no receipt is ever verified, so the player stays unpaid.
				throw new Failure("ReceiptNotVerified", "The purchase could not be verified.");
			case "/item/auto-complete": return autoComplete();
			case "/item/scan": return scan(request);
			case "/product/fetch": return fetchProducts(request);
			case "/item/rate": return rate(request);
			case "/item/edit-product": return editProduct(request);
			case "/coupon/get-all": return coupons(host);
			case "/list/share": return share(request, host);
			case "/list/share-template": return shareTemplate(request);
			case "/list/use-share-token": return useShareToken(request);
			default: throw new Failure("NotFound", "No endpoint " + path);
		}
	}

	// --- players and accounts ---

	/** Records the device and release of a player; the answer carries the server's settings. */
	private JsonObject init(JsonObject request) {
		if (str(request, "player_uuid") != null) {
			Player player = seen(request);
			player.device = obj(request, "device");
		}
		JsonObject answer = new JsonObject();
		// Nothing here ever verifies a purchase, so no player is a subscriber or pro user.
		answer.addProperty("is_subscriber", 0);
		answer.addProperty("is_pro_user", 0);
		answer.add("ad", data.get("ad"));
		answer.add("settings", data.get("settings"));
		JsonObject modified = only("auto_complete_items", new JsonPrimitive(loaded));
		modified.add("share_template", only("text", new JsonPrimitive(loaded)));
		answer.add("mod_dtime", modified);
		answer.add("categories", data.get("categories"));
		return answer;
	}

	private JsonObject heartbeat(JsonObject request) {
		JsonObject answer = new JsonObject();
		if (str(request, "player_uuid") != null) {
			answer.addProperty("player_uuid", seen(request).uuid);
		}
		answer.addProperty("server_dtime", now());
		return answer;
	}

	private JsonObject createAccount(JsonObject request) throws Failure {
		String login = str(request, "login");
		if (login == null || str(request, "password") == null) {
			throw new Failure("MissingField", "An email address and a password are needed.");
		}
		if (byLogin(login) != null) {
			throw new Failure("AccountExists", "An account already exists for this email address.");
		}
		Player player = newAccount(str(request, "player_uuid"));
		player.login = login;
		player.password = str(request, "password");
		player.json.addProperty("email", login);
		copy(request, player.json, PROFILE);
		player.rev = ++revision;
		return signedIn(player);
	}

	private JsonObject login(JsonObject request) throws Failure {
		Player player = byLogin(str(request, "login"));
		if (player == null || player.password == null || !player.password.equals(str(request, "password"))) {
			throw new Failure("LoginFailed", "The email address or password is not correct.");
		}
		return signedIn(player);
	}

	/** Facebook can't be asked, so the network id names the account. */
	private JsonObject socialLogin(JsonObject request) throws Failure {
		String networkId = str(request, "network_id");
		if (networkId == null) {
			throw new Failure("MissingField", "No network id was sent.");
		}
		Player player = null;
		for (Player p : players.values()) {
			if (networkId.equals(p.networkId)) {
				player = p;
			}
		}
		if (player == null) {
			player = newAccount(str(request, "player_uuid"));
			player.networkId = networkId;
		}
		copy(request, player.json, PROFILE);
		player.rev = ++revision;
		return signedIn(player);
	}

	private JsonObject savePlayer(JsonObject request) throws Failure {
		Player player = session(request);
		String login = str(request, "login");
		if (login != null && !login.equalsIgnoreCase(player.login)) {
			if (byLogin(login) != null) {
				throw new Failure("AccountExists", "An account already exists for this email address.");
			}
			player.login = login;
			player.json.addProperty("email", login);
		}
		String password = str(request, "password");
		if (player.password == null) {
			player.password = password;
		} else if (!player.password.equals(password)) {
			throw new Failure("InvalidPassword", "The password is not correct.");
		}
		copy(request, player.json, PROFILE);
		player.rev = ++revision;
		return only("player_uuid", new JsonPrimitive(player.uuid));
	}

	/** No mail goes out from here; the reset token is kept on the account. */
	private JsonObject resetPassword(JsonObject request) throws Failure {
		Player player = byLogin(str(request, "login"));
		if (player == null) {
			throw new Failure("UnknownLogin", "No account exists for this email address.");
		}
		player.resetToken = UUID.randomUUID().toString();
		return only("login", new JsonPrimitive(player.login));
	}

	private JsonObject deleteAccount(JsonObject request) throws Failure {
		Player player = session(request);
		// the app sends the SHA-1 hex of the typed password
		String password = str(request, "validation");
		if (password != null) {
			if (player.password == null || !password.equals(sha1(player.password))) {
				throw new Failure("InvalidPassword", "The password is not correct.");
			}
		} else if (player.networkId == null || !player.networkId.equals(str(request, "network_id"))) {
			throw new Failure("InvalidNetwork", "This account is not linked to that network account.");
		}
		players.remove(player.uuid);
		sessions.values().removeIf(player.uuid::equals);
		lists.values().removeIf(list -> list.members.remove(player.uuid) && list.members.isEmpty());
		shareTokens.values().removeIf(listUuid -> !lists.containsKey(listUuid));
		return only("deleted", new JsonPrimitive(true));
	}

	private Player seen(JsonObject request) {
		Player player = players.computeIfAbsent(str(request, "player_uuid"), Player::new);
		player.relsno = str(request, "relsno");
		player.lastSeen = now();
		return player;
	}

	/** The device's player becomes the account unless it already is another one. */
	private Player newAccount(String playerUuid) {
		Player player = playerUuid == null ? null : players.get(playerUuid);
		if (player == null || player.login != null || player.networkId != null) {
			playerUuid = playerUuid == null || player != null ? UUID.randomUUID().toString() : playerUuid;
			player = new Player(playerUuid);
			players.put(playerUuid, player);
		}
		return player;
	}

	private Player byLogin(String login) {
		for (Player player : players.values()) {
			if (player.login != null && player.login.equalsIgnoreCase(login)) {
				return player;
			}
		}
		return null;
	}

	private JsonObject signedIn(Player player) {
		String session = UUID.randomUUID().toString();
		sessions.put(session, player.uuid);
		JsonObject answer = only("player_uuid", new JsonPrimitive(player.uuid));
		answer.addProperty("session_uuid", session);
		return answer;
	}

	/** The player of the request's session; a player_uuid sent beside it must be that player. */
	private Player session(JsonObject request) throws Failure {
		String playerUuid = sessions.get(String.valueOf(str(request, "session_uuid")));
		String sent = str(request, "player_uuid");
		if (playerUuid == null || sent != null && !sent.equals(playerUuid)) {
			throw new Failure("InvalidSession", "Your session has expired. Please log in again.");
		}
		return players.get(playerUuid);
	}

	// --- sync ---

	/**
	 * Stores what the device sends (player, master categories, lists with their categories and
	 * items) under a new revision, then answers everything of the player's that changed after the
	 * device's last_sync_rev, with the new revision and time.
	 */
	private JsonObject sync(JsonObject request) throws Failure {
		Player player = session(request);
		JsonElement lastRev = request.get("last_sync_rev");
		long since = lastRev == null || lastRev.isJsonNull() ? 0 : lastRev.getAsLong();
		long rev = ++revision;
		String now = now();
		JsonObject document = obj(request, "document");
		if (document != null) {
			JsonObject sentPlayer = obj(document, "player");
			if (sentPlayer != null) {
				copy(sentPlayer, player.json, PROFILE);
				player.rev = rev;
			}
			for (JsonElement category : arr(document, "categories")) {
				put(player.categories, "cat_uuid", category.getAsJsonObject(), rev);
			}
			for (JsonElement element : arr(document, "lists")) {
				JsonObject sent = element.getAsJsonObject();
				String listUuid = str(sent, "list_uuid");
				ListDoc list = lists.get(listUuid);
				if (list == null && listUuid != null) {
					list = new ListDoc();
					list.json.addProperty("list_uuid", listUuid);
					list.json.addProperty("create_dtime", now);
					list.members.add(player.uuid);
					lists.put(listUuid, list);
				} else if (list == null || !list.members.contains(player.uuid)) {
					continue; // neither the player's own list nor one shared with the player
				}
				copy(sent, list.json, "name", "type", "status");
				list.json.addProperty("mod_dtime", now);
				list.rev = rev;
				for (JsonElement category : arr(sent, "categories")) {
					put(list.categories, "cat_uuid", category.getAsJsonObject(), rev);
				}
				for (JsonElement sentItem : arr(sent, "items")) {
					Doc item = put(list.items, "item_uuid", sentItem.getAsJsonObject(), rev);
					if (item != null) {
						item.json.addProperty("list_uuid", listUuid);
						if (!item.json.has("create_dtime")) {
							item.json.addProperty("create_dtime", now);
						}
						item.json.addProperty("mod_dtime", now);
					}
				}
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("last_sync_dtime", now);
		answer.addProperty("last_sync_rev", revision);
		if (player.rev > since) {
			answer.add("player", player.json);
		}
		JsonArray categories = changed(player.categories, since);
		if (categories.size() > 0) {
			answer.add("categories", categories);
		}
		JsonArray changedLists = new JsonArray();
		for (ListDoc list : lists.values()) {
			JsonObject json = list.members.contains(player.uuid) ? listJson(list, since) : null;
			if (json != null) {
				changedLists.add(json);
			}
		}
		if (changedLists.size() > 0) {
			answer.add("lists", changedLists);
		}
		return answer;
	}

	/** Applies the sent fields to the document with the sent uuid, creating it when new. */
	private static Doc put(Map<String, Doc> docs, String key, JsonObject sent, long rev) {
		String uuid = str(sent, key);
		if (uuid == null) {
			return null;
		}
		Doc doc = docs.computeIfAbsent(uuid, k -> new Doc());
		for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
			JsonElement value = field.getValue();
			if (!value.isJsonNull()) {
				// Dates come as the device's Date.toString(); they are kept in the answered format.
				if (field.getKey().endsWith("_dtime") && value.isJsonPrimitive()) {
					value = new JsonPrimitive(dtime(value.getAsString()));
				}
				doc.json.add(field.getKey(), value);
			}
		}
		doc.rev = rev;
		return doc;
	}

	private static JsonArray changed(Map<String, Doc> docs, long since) {
		JsonArray changed = new JsonArray();
		for (Doc doc : docs.values()) {
			if (doc.rev > since) {
				changed.add(doc.json);
			}
		}
		return changed;
	}

	/** The list's fields with its categories and items changed after since; null if none did. */
	private static JsonObject listJson(ListDoc list, long since) {
		JsonArray categories = changed(list.categories, since);
		JsonArray items = changed(list.items, since);
		if (list.rev <= since && categories.size() == 0 && items.size() == 0) {
			return null;
		}
		JsonObject json = list.json.deepCopy();
		if (categories.size() > 0) {
			json.add("categories", categories);
		}
		if (items.size() > 0) {
			json.add("items", items);
		}
		return json;
	}

	// --- sharing ---

	private JsonObject share(JsonObject request, String host) throws Failure {
		Player player = session(request);
		String listUuid = str(request, "list_uuid");
		ListDoc list = lists.get(listUuid);
		if (list == null || !list.members.contains(player.uuid)) {
			throw new Failure("UnknownList", "This list has not been saved to your account yet.");
		}
		String token = UUID.randomUUID().toString();
		shareTokens.put(token, listUuid);
		String url = "https://" + host + "/list/open?token=" + token;
		JsonObject answer = only("token_uuid", new JsonPrimitive(token));
		answer.addProperty("share_url", url);
		answer.addProperty("subject", "Shared list: " + str(list.json, "name"));
		answer.add("body", only("text", new JsonPrimitive("{list}\n\nOpen this list in the app: " + url)));
		return answer;
	}

	/** The whole list of a share token; a signed-in player becomes one of its members. */
	private JsonObject useShareToken(JsonObject request) throws Failure {
		String listUuid = shareTokens.get(String.valueOf(str(request, "token_uuid")));
		ListDoc list = listUuid == null ? null : lists.get(listUuid);
		if (list == null) {
			throw new Failure("InvalidToken", "This list has been deleted or the share link is no longer valid.");
		}
		if (str(request, "session_uuid") != null && list.members.add(session(request).uuid)) {
			// every member's next sync carries the whole list again
			list.rev = ++revision;
			list.items.values().forEach(item -> item.rev = revision);
			list.categories.values().forEach(category -> category.rev = revision);
		}
		return only("list", listJson(list, -1));
	}

	private JsonObject shareTemplate(JsonObject request) throws Failure {
		JsonObject template = obj(data.getAsJsonObject("shareTemplate"), String.valueOf(str(request, "type")));
		if (template == null) {
			throw new Failure("UnknownTemplate", "No share template of type " + str(request, "type"));
		}
		return template;
	}

	/** The coupons of data.json, each with the URL of its image on this server. */
	private JsonObject coupons(String host) {
		JsonObject coupons = data.getAsJsonObject("coupons").deepCopy();
		for (Map.Entry<String, JsonElement> category : coupons.entrySet()) {
			for (JsonElement coupon : category.getValue().getAsJsonArray()) {
				JsonObject json = coupon.getAsJsonObject();
				json.addProperty("image_url", "https://" + host + "/coupon/image/" + str(json, "coupon_id") + ".png");
			}
		}
		return only("coupons", coupons);
	}

	// --- products ---

	private JsonObject autoComplete() {
		JsonObject answer = data.getAsJsonObject("autoComplete").deepCopy();
		for (JsonElement item : answer.getAsJsonArray("items")) {
			rated(item.getAsJsonObject());
		}
		return answer;
	}

	/** An unknown code is a failure, which the scanner hands back as a code without a product. */
	private JsonObject scan(JsonObject request) throws Failure {
		JsonObject product = products.get(String.valueOf(str(request, "upc")));
		if (product == null) {
			throw new Failure("NotFound", "No product is known for this code.");
		}
		return only("item", rated(product.deepCopy()));
	}

	private JsonObject fetchProducts(JsonObject request) {
		JsonObject found = new JsonObject();
		for (JsonElement upc : arr(request, "upc")) {
			JsonObject product = products.get(upc.getAsString());
			found.add(upc.getAsString(), product == null ? only("error", new JsonPrimitive("not found")) : rated(product.deepCopy()));
		}
		return only("products", found);
	}

	/** One rating per player and product (the upc, else the item name); answers the new average. */
	private JsonObject rate(JsonObject request) throws Failure {
		request = withStoredItem(request);
		String rating = str(request, "rating");
		String key = ratingKey(request);
		if (rating == null || key == null) {
			throw new Failure("MissingField", "A rating and an item name or upc are needed.");
		}
		ratings.computeIfAbsent(key, k -> new HashMap<>()).put(String.valueOf(str(request, "player_uuid")), Float.valueOf(rating));
		return rated(new JsonObject(), key);
	}

	/**
	 * A player's correction of a product, or a request for a missing one, goes into the table; the
	 * feedback on an item whose upc isn't known is kept under the item.
	 */
	private JsonObject editProduct(JsonObject request) throws Failure {
		request = withStoredItem(request);
		String upc = str(request, "upc");
		String itemUuid = str(request, "item_uuid");
		if (upc == null && itemUuid == null) {
			throw new Failure("MissingField", "A upc or item_uuid is needed.");
		} else if (upc == null) {
			JsonObject kept = feedback.computeIfAbsent(itemUuid, k -> new JsonObject());
			request.entrySet().forEach(field -> kept.add(field.getKey(), field.getValue()));
			return only("feedback", kept);
		}
		JsonObject product = products.computeIfAbsent(upc, k -> only("upc", new JsonPrimitive(upc)));
		copy(request, product, "name", "description", "category_name");
		if (str(request, "descr") != null) {
			product.addProperty("description", str(request, "descr"));
		}
		return only("product", product);
	}

	/**
	 * The app sends an item's changed fields only, so the rest (name, upc) comes from the item as
	 * the last sync stored it.
	 */
	private JsonObject withStoredItem(JsonObject request) {
		String itemUuid = str(request, "item_uuid");
		for (ListDoc list : lists.values()) {
			Doc item = itemUuid == null ? null : list.items.get(itemUuid);
			if (item != null) {
				JsonObject merged = item.json.deepCopy();
				request.entrySet().forEach(field -> merged.add(field.getKey(), field.getValue()));
				return merged;
			}
		}
		return request;
	}

	private JsonObject rated(JsonObject product) {
		return rated(product, ratingKey(product));
	}

	private JsonObject rated(JsonObject json, String key) {
		Map<String, Float> given = key == null ? null : ratings.get(key);
		if (given != null && !given.isEmpty()) {
			float sum = 0;
			for (float rating : given.values()) {
				sum += rating;
			}
			json.addProperty("avg_rating", sum / given.size());
			json.addProperty("num_ratings", given.size());
		}
		return json;
	}

	private static String ratingKey(JsonObject json) {
		String name = str(json, "name");
		return str(json, "upc") != null ? str(json, "upc") : name == null ? null : name.toLowerCase(Locale.ROOT);
	}

	// --- JSON and dates ---

	private static JsonObject exception(String type, String message) {
		JsonObject exception = new JsonObject();
		exception.addProperty("type", type);
		exception.addProperty("message", message);
		exception.addProperty("code", type);
		return only("exception", exception);
	}

	private static JsonObject only(String key, JsonElement value) {
		JsonObject json = new JsonObject();
		json.add(key, value);
		return json;
	}

	private static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String key : keys) {
			JsonElement value = from.get(key);
			if (value != null && !value.isJsonNull()) {
				to.add(key, value);
			}
		}
	}

	private static String str(JsonObject json, String key) {
		JsonElement value = json == null ? null : json.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static JsonObject obj(JsonObject json, String key) {
		JsonElement value = json == null ? null : json.get(key);
		return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
	}

	private static JsonArray arr(JsonObject json, String key) {
		JsonElement value = json.get(key);
		return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
	}

	private static String sha1(String text) {
		try {
			return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat(DTIME).format(new Date());
	}

	/** A date in the answered format, read from that format or from Date.toString(). */
	private static String dtime(String sent) {
		for (String pattern : new String[] {DTIME, "EEE MMM dd HH:mm:ss zzz yyyy"}) {
			try {
				return new SimpleDateFormat(DTIME).format(new SimpleDateFormat(pattern, Locale.US).parse(sent));
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return sent;
	}
}
