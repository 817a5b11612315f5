/*
 * Stand-in for the maker's app-list service behind AppSwitcherRequest (https://api.appswitcher.example/index/apps/),
 * which can't be had. A small HTTPS server (the JDK's com.sun.net.httpserver): POST /index/apps/ with the JSON
 * body {"app", "source", "relsno"} answers the JSON array of the maker's apps offered on that source (platform),
 * read from apps.json beside this file, each icon_url (a file name there) made a URL of GET /index/icons/, which
 * answers the placeholder icon.png; a request without "app" is refused with {"exception":{"type","message"}}.
 *
 * Its files are read from the folder named by the system property appswitcher.dir (default stubs/appswitcher,
 * relative to the repository root). HTTPS uses the stand-ins' certificate stubs/backend/localhost.p12 (CN=localhost,
 * password "backend"), which the tests trust (pom.xml argLine). The app reaches it with the system property
 * appswitcher.host set to "localhost:" + getPort().
 *
 * Run on its own (after mvn -B -o -q compile):
 *   java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar appswitcher.AppSwitcherServer [port]
 */
package appswitcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import backend.BackendServer;

public class AppSwitcherServer {

	private final JsonArray apps;
	private final HttpsServer server;

	public static AppSwitcherServer start(int port) {
		try {
			return new AppSwitcherServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("app-list stand-in could not start", e);
		}
	}

	public static void main(String[] args) {
		AppSwitcherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8444);
		System.out.println("App-list stand-in on https://localhost:" + server.getPort() + "/index/apps/");
	}

	private AppSwitcherServer(int port) throws Exception {
		Path dir = Paths.get(System.getProperty("appswitcher.dir", "stubs/appswitcher"));
		apps = JsonParser.parseString(Files.readString(dir.resolve("apps.json"))).getAsJsonObject().getAsJsonArray("apps");
		server = BackendServer.https(dir.resolveSibling("backend").resolve("localhost.p12"), port);
		server.createContext("/index/apps/", this::handle);
		server.createContext("/index/icons/", BackendServer.png(dir.resolve("icon.png")));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JsonElement answer;
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				throw new IllegalArgumentException("POST expected");
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer = list(JsonParser.parseString(body).getAsJsonObject(), exchange.getRequestHeaders().getFirst("Host"));
		} catch (RuntimeException e) {
			status = 400;
			JsonObject details = new JsonObject();
			details.addProperty("type", e.getClass().getSimpleName());
			details.addProperty("message", String.valueOf(e.getMessage()));
			JsonObject error = new JsonObject();
			error.add("exception", details);
			answer = error;
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** The apps offered on the request's source, each without its list of sources and with its icon's URL here. */
	private JsonArray list(JsonObject request, String host) {
		if (!request.has("app")) {
			throw new IllegalArgumentException("app is required");
		}
		String source = request.has("source") ? request.get("source").getAsString() : "android";
		JsonArray result = new JsonArray();
		for (JsonElement element : apps) {
			JsonObject app = element.getAsJsonObject();
			if (app.getAsJsonArray("sources").contains(new JsonPrimitive(source))) {
				JsonObject copy = app.deepCopy();
				copy.remove("sources");
				copy.addProperty("icon_url", "https://" + host + "/index/icons/" + app.get("icon_url").getAsString());
				result.add(copy);
			}
		}
		return result;
	}
}
