/*
 * Stand-in replacement for the Daak app's API server: it serves only what the app calls
 * (see API.md), on the JDK's own com.sun.net.httpserver, with all state kept in memory.
 */
package daakapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class DaakApiServer {

	static final String ROOT = "/app/daak_v1/DaakAPI";
	static final String UPLOADS = "/app/daak_v1/daak_uploads/";

	static class User {
		int id;
		String name = "", email = "", password = "", mobile = "", gender = "", city = "", postCode = "",
				birthday = "", gcmId = "", accountType = "", verified = "", apiKey, pin;
		Double lat, lng;
	}

	static class Request {
		int id, owner;
		long time;
		boolean closed;
		final Set<Integer> accepted = new LinkedHashSet<>();
	}

	final List<User> users = new ArrayList<>();
	final List<Request> requests = new ArrayList<>();
	final SecureRandom random = new SecureRandom();
	final int latestVersion;
	final File imageDir;

	DaakApiServer(int latestVersion, File imageDir) {
		this.latestVersion = latestVersion;
		this.imageDir = imageDir;
	}

	public static HttpServer start(int port, int latestVersion, File imageDir) throws IOException {
		DaakApiServer daak = new DaakApiServer(latestVersion, imageDir);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", daak::handle);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "daak-api");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		File images = new File(System.getProperty("daak.images", "server-images"));
		HttpServer server = start(Integer.getInteger("daak.port", 8080), Integer.getInteger("daak.latestVersion", 1), images);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.out.println("Daak API stand-in serving " + base + ROOT + " and " + base + UPLOADS + " (images from " + images.getAbsolutePath() + ")");
	}

	void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (path.startsWith(UPLOADS) && method.equals("GET")) {
				sendImage(exchange, path.substring(UPLOADS.length()));
				return;
			}
			if (!path.equals(ROOT) && !path.startsWith(ROOT + "/")) {
				send(exchange, 404, null, null);
				return;
			}
			List<String> segments = new ArrayList<>();
			for (String segment : path.substring(ROOT.length()).split("/")) {
				if (!segment.isEmpty()) {
					segments.add(segment);
				}
			}
			Map<String, Object> data;
			try {
				Charset charset = StandardCharsets.UTF_8;
				String raw = exchange.getRequestURI().getRawQuery();
				if (!method.equals("GET")) {
					charset = charset(exchange);
					raw = new String(exchange.getRequestBody().readAllBytes(), charset);
				}
				data = api(method, segments.toArray(new String[0]), form(raw, charset));
			} catch (IllegalArgumentException e) {
				data = reply(400, "Malformed request");
			}
			if (data == null) {
				send(exchange, 404, null, null);
			} else {
				send(exchange, 200, "application/json; charset=utf-8", json(Map.of("Data", data)).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	/** Serves the file of that name in the image folder, or 404. */
	void sendImage(HttpExchange exchange, String name) throws IOException {
		File file = imageDir == null ? null : new File(imageDir, name);
		if (file != null && file.isFile() && imageDir.equals(file.getParentFile())) {
			send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, null, null);
		}
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** The charset named in the Content-Type of the body (the app sends ISO-8859-1), else UTF-8. */
	static Charset charset(HttpExchange exchange) {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null) {
			return StandardCharsets.UTF_8;
		}
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.regionMatches(true, 0, "charset=", 0, 8)) {
				try {
					return Charset.forName(part.substring(8).replace("\"", "").trim());
				} catch (IllegalArgumentException e) {
					break;
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	static Map<String, String> form(String text, Charset charset) {
		Map<String, String> params = new HashMap<>();
		if (text == null) {
			return params;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
			params.put(name, value);
		}
		return params;
	}

	/** Routes a call below ROOT; null means 404. */
	synchronized Map<String, Object> api(String method, String[] segments, Map<String, String> params) {
		int count = segments.length;
		if (count == 2 && segments[0].equals("app") && segments[1].equals("latest")) {
			return method.equals("GET") ? reply(200, "OK", "latest_version", latestVersion) : null;
		}
		if (count == 0 || !segments[0].equals("user")) {
			return null;
		}
		if (count == 1) {
			if (method.equals("GET")) {
				return login(params);
			}
			if (method.equals("POST")) {
				return register(params);
			}
			if (method.equals("PUT")) {
				return updateProfile(params);
			}
			return null;
		}
		if (count == 2 && segments[1].equals("resetpassword")) {
			if (method.equals("POST")) {
				return forgotPassword(params);
			}
			if (method.equals("PUT")) {
				return resetPassword(params);
			}
			return null;
		}
		if (count == 2 && segments[1].equals("location")) {
			return method.equals("GET") ? locations(params) : null;
		}
		if (count == 3 && segments[1].equals("request") && num(segments[2])) {
			return method.equals("GET") ? acceptedIds(Integer.parseInt(segments[2])) : null;
		}
		if (count < 3 || !num(segments[1])) {
			return null;
		}
		User user = userById(Integer.parseInt(segments[1]));
		String action = segments[2];
		if (count == 3 && action.equals("stringAddress") && method.equals("GET")) {
			double[] coords = coords(params);
			return coords == null ? reply(400, "Invalid coordinates") : reply(200, "OK", "ADDRESS", address(coords));
		}
		if (count == 3 && action.equals("location") && method.equals("PUT")) {
			return updateLocation(user, params);
		}
		if (count == 3 && action.equals("request") && method.equals("POST")) {
			return addRequest(user, params);
		}
		if (count == 3 && action.equals("response") && method.equals("POST")) {
			return addResponse(user, params);
		}
		if (count == 4 && action.equals("request") && method.equals("PUT") && num(segments[3])) {
			return closeRequest(user, Integer.parseInt(segments[3]));
		}
		return null;
	}

	Map<String, Object> register(Map<String, String> params) {
		String email = params.getOrDefault("email", "").trim();
		if (byEmail(email) != null) {
			return reply(409, "Email is already registered");
		}
		User user = new User();
		user.id = users.size() + 1;
		user.email = email;
		user.password = params.getOrDefault("password", "");
		user.apiKey = token(32, 16);
		user.name = params.getOrDefault("name", "");
		user.mobile = params.getOrDefault("mobile", "");
		user.gender = params.getOrDefault("gender", "");
		user.city = params.getOrDefault("city", "");
		user.verified = params.getOrDefault("verified", "");
		user.gcmId = params.getOrDefault("gcm_reg_id", "");
		user.accountType = params.getOrDefault("account_type", "");
		double[] coords = coords(params);
		if (coords != null) {
			user.lat = coords[0];
			user.lng = coords[1];
		}
		users.add(user);
		return reply(200, "Registration successful");
	}

	Map<String, Object> login(Map<String, String> params) {
		User user = byEmail(params.getOrDefault("email", ""));
		if (user == null || !user.password.equals(params.get("password"))) {
			return reply(401, "Wrong email or password");
		}
		if (!params.getOrDefault("gcm_reg_id", "").isEmpty()) {
			user.gcmId = params.get("gcm_reg_id");
		}
		return reply(200, "Login successful", "user_id", user.id, "api_key", user.apiKey, "name", user.name, "mobile", user.mobile,
				"email", user.email, "gender", user.gender, "city", user.city, "post_code", user.postCode, "birthday", user.birthday);
	}

	Map<String, Object> updateProfile(Map<String, String> params) {
		User user = byKey(params.get("api_key"));
		if (user == null) {
			return reply(401, "Invalid api key");
		}
		user.name = params.getOrDefault("name", user.name);
		user.mobile = params.getOrDefault("mobile", user.mobile);
		user.gender = params.getOrDefault("gender", user.gender);
		user.city = params.getOrDefault("city", user.city);
		user.postCode = params.getOrDefault("post_code", user.postCode);
		user.birthday = params.getOrDefault("birthday", user.birthday);
		return reply(200, "Profile updated");
	}

	Map<String, Object> forgotPassword(Map<String, String> params) {
		User user = byEmail(params.getOrDefault("email", ""));
		if (user == null) {
			return reply(404, "No account with that email");
		}
		user.pin = token(6, 10);
		System.out.println("MAIL to " + user.email + ": your Daak PIN is " + user.pin);
		System.out.flush();
		return reply(200, "A validation PIN has been sent to your email", "API_KEY", user.apiKey);
	}

	Map<String, Object> resetPassword(Map<String, String> params) {
		User user = byKey(params.get("api_key"));
		if (user == null) {
			return reply(401, "Invalid api key");
		}
		if (user.pin == null || !user.pin.equals(params.get("validation_pin"))) {
			return reply(401, "Wrong validation PIN");
		}
		user.password = params.getOrDefault("password", "");
		user.pin = null;
		return reply(200, "Password changed");
	}

	Map<String, Object> locations(Map<String, String> params) {
		Request request = requestById(toInt(params.get("request_id")));
		if (request == null) {
			return reply(404, "Unknown request", "LOCATIONS", List.of());
		}
		if (request.closed) {
			return reply(410, "Request is closed", "LOCATIONS", List.of());
		}
		List<Object> list = new ArrayList<>();
		for (String id : params.getOrDefault("user_id", "").split(",")) {
			User user = userById(toInt(id.trim()));
			if (user != null && user.lat != null) {
				list.add(reply(-1, null, "LATITUDE", user.lat, "LONGITUDE", user.lng));
			}
		}
		return reply(200, "OK", "LOCATIONS", list);
	}

	Map<String, Object> acceptedIds(int requestId) {
		Request request = requestById(requestId);
		return request == null ? reply(404, "Unknown request", "ACCEPTED_IDS", List.of()) : reply(200, "OK", "ACCEPTED_IDS", new ArrayList<>(request.accepted));
	}

	Map<String, Object> updateLocation(User user, Map<String, String> params) {
		double[] coords = coords(params);
		if (user == null) {
			return reply(404, "Unknown user");
		}
		if (coords == null) {
			return reply(400, "Invalid coordinates");
		}
		user.lat = coords[0];
		user.lng = coords[1];
		return reply(200, "Location updated");
	}

	Map<String, Object> addRequest(User user, Map<String, String> params) {
		double[] coords = coords(params);
		if (user == null || !user.apiKey.equals(params.get("api_key"))) {
			return reply(401, "Invalid api key");
		}
		if (coords == null) {
			return reply(400, "Invalid coordinates");
		}
		user.lat = coords[0];
		user.lng = coords[1];
		Request request = new Request();
		request.id = requests.size() + 1;
		request.owner = user.id;
		request.time = System.currentTimeMillis() / 1000;
		requests.add(request);
		return reply(200, "Request created", "request_id", request.id, "TIME", request.time, "ADDRESS", address(coords));
	}

	Map<String, Object> addResponse(User user, Map<String, String> params) {
		Request request = requestById(toInt(params.get("request_id")));
		if (user == null) {
			return reply(404, "Unknown user");
		}
		if (request == null) {
			return reply(404, "Unknown request");
		}
		if (request.closed) {
			return reply(410, "Request is closed");
		}
		return request.accepted.add(user.id) ? reply(200, "You accepted the request") : reply(200, "You already accepted this request");
	}

	Map<String, Object> closeRequest(User user, int requestId) {
		Request request = requestById(requestId);
		if (request == null) {
			return reply(404, "Unknown request");
		}
		if (user == null || request.owner != user.id) {
			return reply(403, "Not your request");
		}
		request.closed = true;
		return reply(200, "Request closed");
	}

	User userById(int id) {
		return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
	}

	Request requestById(int id) {
		return id >= 1 && id <= requests.size() ? requests.get(id - 1) : null;
	}

	User byEmail(String email) {
		for (User user : users) {
			if (user.email.equalsIgnoreCase(email.trim())) {
				return user;
			}
		}
		return null;
	}

	User byKey(String key) {
		for (User user : users) {
			if (user.apiKey.equals(key)) {
				return user;
			}
		}
		return null;
	}

	String token(int length, int radix) {
		StringBuilder builder = new StringBuilder();
		while (builder.length() < length) {
			builder.append(Character.forDigit(random.nextInt(radix), radix));
		}
		return builder.toString();
	}

	static boolean num(String text) {
		return text.matches("\\d{1,9}");
	}

	static int toInt(String text) {
		return text != null && num(text) ? Integer.parseInt(text) : -1;
	}

	/** Latitude and longitude from the parameters, or null when either is missing or not a number. */
	static double[] coords(Map<String, String> params) {
		try {
			double lat = Double.parseDouble(params.get("latitude").trim());
			double lng = Double.parseDouble(params.get("longitude").trim());
			return new double[] {lat, lng};
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String address(double[] coords) {
		return String.format(Locale.ROOT, "Lat %.5f, Lng %.5f", coords[0], coords[1]);
	}

	/** Data with STATUS and MESSAGE first (left out when status is -1), then the given key/value pairs. */
	static Map<String, Object> reply(int status, String message, Object... pairs) {
		Map<String, Object> data = new LinkedHashMap<>();
		if (status != -1) {
			data.put("STATUS", status);
			data.put("MESSAGE", message);
		}
		for (int i = 0; i < pairs.length; i += 2) {
			data.put((String) pairs[i], pairs[i + 1]);
		}
		return data;
	}

	static String json(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Number || value instanceof Boolean) {
			return String.valueOf(value);
		}
		StringBuilder builder = new StringBuilder();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				builder.append(builder.length() == 0 ? "{" : ",");
				builder.append(json(String.valueOf(entry.getKey()))).append(':').append(json(entry.getValue()));
			}
			return builder.length() == 0 ? "{}" : builder.append('}').toString();
		}
		if (value instanceof Collection) {
			for (Object element : (Collection<?>) value) {
				builder.append(builder.length() == 0 ? "[" : ",").append(json(element));
			}
			return builder.length() == 0 ? "[]" : builder.append(']').toString();
		}
		builder.append('"');
		for (char ch : value.toString().toCharArray()) {
			if (ch == '"' || ch == '\\') {
				builder.append('\\').append(ch);
			} else if (ch == '\n') {
				builder.append("\\n");
			} else if (ch == '\r') {
				builder.append("\\r");
			} else if (ch == '\t') {
				builder.append("\\t");
			} else if (ch < 0x20) {
				builder.append(String.format("\\u%04x", (int) ch));
			} else {
				builder.append(ch);
			}
		}
		return builder.append('"').toString();
	}
}
