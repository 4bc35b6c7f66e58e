// Stand-in for the app's account server, used by the tests and for starting the app
// against a local machine. It answers the app's GET requests on /app from the data in
// stubs/server/accounts.json (an in-memory copy; the file is never changed) and serves
// the files in stubs/server/files under /files/<name>.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AccountServer {
	/**
	 * Relative paths resolve against the working directory, so the server must be started from the
	 * project root.
	 */
	private static final Path DATA_FILE = Path.of("stubs/server/accounts.json");
	private static final Path FILES_DIR = Path.of("stubs/server/files");

	private final HttpServer server;
	/**
	 * register and passwordSubmit change this array in memory only; a restart reloads the file.
	 */
	private final JSONArray users;
	private final JSONObject version;
	/**
	 * Maps each issued UUID token to its user object. Tokens never expire, each login or register
	 * adds one, and all are lost on stop.
	 */
	private final Map<String, JSONObject> tokens = new HashMap<>();

	private AccountServer(HttpServer server, JSONObject data) throws JSONException {
		this.server = server;
		this.users = data.getJSONArray("users");
		this.version = data.getJSONObject("version");
	}

	/** Starts the server on 127.0.0.1 at the given port (0 = any free port). */
	public static AccountServer start(int port) throws IOException {
		// Bound to loopback only; a backlog of 0 asks for the system default.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		AccountServer accounts;
		try {
			// The data is read once; a malformed file becomes an IOException, so start fails
			// before any request is served.
			accounts = new AccountServer(http, new JSONObject(Files.readString(DATA_FILE, StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("Bad data file " + DATA_FILE + ": " + e.getMessage(), e);
		}
		// A context matches by path prefix, so handleApp also receives paths like "/apps" and must
		// check the exact path.
		http.createContext("/app", accounts::handleApp);
		http.createContext("/files/", accounts::handleFile);
		http.start();
		return accounts;
	}

	/** The address the app sends its requests to, e.g. "http://127.0.0.1:8080/app". */
	public String url() {
		return base() + "/app";
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handleApp(HttpExchange exchange) throws IOException {
		try {
			if (!"/app".equals(exchange.getRequestURI().getPath())) {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			// Every /app request gets status 200 with a "result" and an "error" member, exactly
			// one of them null. A Failure gives its own message; other errors are prefixed with
			// "Server error: ".
			JSONObject answer = new JSONObject();
			try {
				answer.put("result", answer(query(exchange.getRequestURI().getRawQuery()))).put("error", JSONObject.NULL);
			} catch (Failure e) {
				answer.put("result", JSONObject.NULL).put("error", e.getMessage());
			} catch (JSONException | RuntimeException e) {
				answer.put("result", JSONObject.NULL).put("error", "Server error: " + e);
			}
			send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			// Only building the answer object itself can throw here.
			throw new IOException(e);
		} finally {
			// Closing in finally ends the exchange even when sending throws.
			exchange.close();
		}
	}

	private void handleFile(HttpExchange exchange) throws IOException {
		try {
			String name = exchange.getRequestURI().getPath().substring("/files/".length());
			// A name such as "../accounts.json" normalizes to stubs/server/accounts.json, which
			// fails the startsWith test and gets 404 like a missing file.
			Path file = FILES_DIR.resolve(name).normalize();
			if (!file.startsWith(FILES_DIR) || !Files.isRegularFile(file)) {
				send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			// The type is chosen by extension alone: ".png" or generic bytes.
			String type = name.endsWith(".png") ? "image/png" : "application/octet-stream";
			send(exchange, 200, type, Files.readAllBytes(file));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells HttpExchange there is no body; writing the empty array then adds
		// nothing.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The query parameters (URL-encoded UTF-8, '+' for space); the last of repeated names wins. */
	private static Map<String, String> query(String raw) throws Failure {
		Map<String, String> params = new HashMap<>();
		// Example: "a=1&b=x+y&a=2" gives a=2 and b="x y". A pair without '=' maps its name to "",
		// and a null query gives an empty map.
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			try {
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// A bad percent escape makes URLDecoder throw IllegalArgumentException, which is
				// answered as a Failure naming the pair.
				throw new Failure("Malformed query parameter: " + pair);
			}
		}
		return params;
	}

	/**
	 * Synchronized, so requests read and change users and tokens one at a time.
	 */
	private synchronized Object answer(Map<String, String> p) throws Failure, JSONException {
		// A missing method becomes "" and is answered "Unknown method".
		switch (p.getOrDefault("method", "")) {
			case "login": return login(p);
			case "register": return register(p);
			case "passwordSubmit": return passwordSubmit(p);
			case "listUserInfo": return listUserInfo(p);
			case "start": return versionCheck(p);
			case "listTrack": return listTrack(p);
			default: throw new Failure("Unknown method");
		}
	}

	private JSONObject login(Map<String, String> p) throws Failure, JSONException {
		// Only accounts with an empty platForm can log in this way. An unknown user and a wrong
		// password give the same message, and accounts with an empty password, as register creates
		// them, are always refused.
		JSONObject user = findUser("", p.getOrDefault("username", ""));
		String password = user == null ? "" : user.optString("password");
		if (password.isEmpty() || !password.equals(p.get("password"))) {
			throw new Failure("Wrong phone number or password");
		}
		// The profile holds just these keys; any missing one is sent as "".
		JSONObject profile = pick(user, new JSONObject(), "username", "nickName", "gender", "age", "intro", "distance", "userImg");
		return new JSONObject()
				.put("msgToken", newToken(user))
				.put("appUserInfoResults", new JSONArray().put(profile));
	}

	private JSONObject register(Map<String, String> p) throws Failure, JSONException {
		String openId = p.getOrDefault("username", "");
		String platForm = p.getOrDefault("platForm", "");
		if (openId.isEmpty() || platForm.isEmpty()) {
			throw new Failure("Missing username or platForm");
		}
		// A platform account is keyed by platForm and openId together. A repeat register returns a
		// fresh token for the existing user and leaves its fields unchanged.
		JSONObject user = findUser(platForm, openId);
		if (user == null) {
			user = new JSONObject()
					.put("username", openId)
					.put("password", "")
					.put("platForm", platForm)
					.put("nickName", p.getOrDefault("nickName", ""))
					.put("gender", p.getOrDefault("gender", ""))
					.put("age", "")
					.put("intro", "")
					.put("distance", "0")
					.put("userImg", p.getOrDefault("userImg", ""))
					.put("tracks", new JSONArray());
			users.put(user);
		}
		return new JSONObject().put("msgToken", newToken(user));
	}

	private JSONObject passwordSubmit(Map<String, String> p) throws Failure, JSONException {
		JSONObject user = userOf(p);
		String password = user.optString("password");
		// Accounts with an empty password, which includes every registered platform account, can
		// never change it.
		if (password.isEmpty() || !password.equals(p.get("origPwd"))) {
			throw new Failure("Wrong original password");
		}
		String newPwd = p.getOrDefault("newPwd", "");
		if (newPwd.isEmpty()) {
			throw new Failure("The new password must not be empty");
		}
		user.put("password", newPwd);
		return new JSONObject().put("info", "Password changed");
	}

	private JSONObject listUserInfo(Map<String, String> p) throws Failure, JSONException {
		// The caller's token is echoed back next to the profile fields.
		JSONObject info = new JSONObject().put("msgToken", p.get("msgToken"));
		return pick(userOf(p), info, "nickName", "userImg", "age", "intro", "gender", "distance");
	}

	private JSONObject versionCheck(Map<String, String> p) throws Failure, JSONException {
		int appVersion;
		try {
			appVersion = Integer.parseInt(p.getOrDefault("appVersion", "").trim());
		} catch (NumberFormatException e) {
			throw new Failure("Invalid appVersion");
		}
		// Example with versionCode 5 and minVersionCode 3: appVersion 2 gives needUpdate Y and
		// allowSkip N, 4 gives Y and Y, and 5 gives N and Y.
		JSONObject check = new JSONObject()
				.put("needUpdate", appVersion < version.getInt("versionCode") ? "Y" : "N")
				.put("allowSkip", appVersion < version.getInt("minVersionCode") ? "N" : "Y")
				.put("verDesc", version.optString("verDesc"))
				.put("downloadUrl", version.optString("downloadUrl"));
		return new JSONObject().put("versionCheck", check);
	}

	private JSONObject listTrack(Map<String, String> p) throws Failure, JSONException {
		JSONArray tracks = userOf(p).optJSONArray("tracks");
		List<JSONObject> rides = new ArrayList<>();
		for (int i = 0; tracks != null && i < tracks.length(); i++) {
			rides.add(tracks.getJSONObject(i));
		}
		// Sorted by descending string order of startTime; a ride without one sorts as "" and comes
		// last.
		rides.sort((a, b) -> b.optString("startTime").compareTo(a.optString("startTime")));
		JSONArray list = new JSONArray();
		for (JSONObject ride : rides) {
			list.put(pick(ride, new JSONObject(), "startTime", "duration", "distance"));
		}
		return new JSONObject().put("trackList", list);
	}

	private JSONObject findUser(String platForm, String username) throws JSONException {
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			// Both fields must match exactly, and the first match in file order wins.
			if (user.optString("platForm").equals(platForm) && user.optString("username").equals(username)) {
				return user;
			}
		}
		return null;
	}

	private JSONObject userOf(Map<String, String> p) throws Failure {
		// A missing or unknown token, including one issued before a restart, is refused.
		JSONObject user = tokens.get(p.getOrDefault("msgToken", ""));
		if (user == null) {
			throw new Failure("Please log in again");
		}
		return user;
	}

	private String newToken(JSONObject user) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		return token;
	}

	/** Copies the keys from one object into another; a userImg path such as "/files/avatar.png" becomes a URL on this server. */
	private JSONObject pick(JSONObject from, JSONObject into, String... keys) throws JSONException {
		for (String key : keys) {
			Object value = from.has(key) ? from.opt(key) : "";
			boolean path = key.equals("userImg") && value instanceof String && ((String) value).startsWith("/");
			into.put(key, path ? base() + value : value);
		}
		return into;
	}

	/** A request the server refuses; its message is the "error" text of the answer. */
	private static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;

		Failure(String message) {
			super(message);
		}
	}
}
