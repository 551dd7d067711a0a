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
import java.util.*;
import java.util.concurrent.Executors;

public class DaakApiServer {

	static final String ROOT = "/app/daak_v1/DaakAPI", UPLOADS = "/app/daak_v1/daak_uploads/";

	static class User {
		int id;
		String name = "", email = "", password = "", mobile = "", gender = "", city = "", postCode = "",
				birthday = "", gcmId = "", accountType = "", verified = "", apiKey, pin;
		Double lat, lng;
	}

	static class Req {
		int id, owner;
		long time;
		boolean closed;
		final Set<Integer> accepted = new LinkedHashSet<>();
	}

	final List<User> users = new ArrayList<>();
	final List<Req> requests = new ArrayList<>();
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
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "daak-api");
			t.setDaemon(true);
			return t;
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

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
			if (path.startsWith(UPLOADS) && method.equals("GET")) {
				String name = path.substring(UPLOADS.length());
				File f = imageDir == null ? null : new File(imageDir, name);
				if (f != null && name.matches("IMG_\\d{1,9}\\.jpg") && f.isFile()) {
					send(ex, 200, "image/jpeg", Files.readAllBytes(f.toPath()));
				} else {
					send(ex, 404, null, null);
				}
				return;
			}
			if (!path.equals(ROOT) && !path.startsWith(ROOT + "/")) {
				send(ex, 404, null, null);
				return;
			}
			List<String> segments = new ArrayList<>();
			for (String s : path.substring(ROOT.length()).split("/")) if (!s.isEmpty()) segments.add(s);
			Map<String, Object> data;
			try {
				Charset cs = method.equals("GET") ? StandardCharsets.UTF_8 : charset(ex);
				String raw = method.equals("GET") ? ex.getRequestURI().getRawQuery() : new String(ex.getRequestBody().readNBytes(1 << 20), cs);
				Map<String, String> q = form(raw, cs);
				data = api(method, segments.toArray(new String[0]), q);
			} catch (IllegalArgumentException e) {
				data = reply(400, "Malformed request");
			}
			if (data == null) {
				send(ex, 404, null, null);
			} else {
				send(ex, 200, "application/json; charset=utf-8", json(Map.of("Data", data)).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Charset charset(HttpExchange ex) {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null) for (String part : type.split(";")) {
			part = part.trim();
			if (part.regionMatches(true, 0, "charset=", 0, 8)) try {
				return Charset.forName(part.substring(8).replace("\"", "").trim());
			} catch (IllegalArgumentException e) {
				break;
			}
		}
		return StandardCharsets.UTF_8;
	}

	static Map<String, String> form(String s, Charset cs) {
		Map<String, String> m = new HashMap<>();
		if (s != null) for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs));
		}
		return m;
	}

	synchronized Map<String, Object> api(String m, String[] p, Map<String, String> q) {
		int n = p.length;
		if (n == 2 && p[0].equals("app") && p[1].equals("latest")) return m.equals("GET") ? reply(200, "OK", "latest_version", latestVersion) : null;
		if (n == 0 || !p[0].equals("user")) return null;
		if (n == 1) return m.equals("GET") ? login(q) : m.equals("POST") ? register(q) : m.equals("PUT") ? updateProfile(q) : null;
		if (n == 2 && p[1].equals("resetpassword")) return m.equals("POST") ? forgotPassword(q) : m.equals("PUT") ? resetPassword(q) : null;
		if (n == 2 && p[1].equals("location")) return m.equals("GET") ? locations(q) : null;
		if (n == 3 && p[1].equals("request") && num(p[2])) {
			if (!m.equals("GET")) return null;
			Req r = request(Integer.parseInt(p[2]));
			return r == null ? reply(404, "Unknown request", "ACCEPTED_IDS", List.of()) : reply(200, "OK", "ACCEPTED_IDS", new ArrayList<>(r.accepted));
		}
		if (n < 3 || !num(p[1])) return null;
		User u = user(Integer.parseInt(p[1]));
		String what = p[2] + " " + m + " " + n;
		if (what.equals("stringAddress GET 3")) {
			double[] c = coords(q);
			return c == null ? reply(400, "Invalid coordinates") : reply(200, "OK", "ADDRESS", address(c));
		}
		if (what.equals("location PUT 3")) {
			double[] c = coords(q);
			if (u == null) return reply(404, "Unknown user");
			if (c == null) return reply(400, "Invalid coordinates");
			u.lat = c[0];
			u.lng = c[1];
			return reply(200, "Location updated");
		}
		if (what.equals("request POST 3")) {
			double[] c = coords(q);
			if (u == null || !u.apiKey.equals(q.get("api_key"))) return reply(401, "Invalid api key");
			if (c == null) return reply(400, "Invalid coordinates");
			u.lat = c[0];
			u.lng = c[1];
			Req r = new Req();
			r.id = requests.size() + 1;
			r.owner = u.id;
			r.time = System.currentTimeMillis() / 1000;
			requests.add(r);
			return reply(200, "Request created", "request_id", r.id, "TIME", r.time, "ADDRESS", address(c));
		}
		if (what.equals("response POST 3")) {
			Req r = request(toInt(q.get("request_id")));
			if (u == null) return reply(404, "Unknown user");
			if (r == null) return reply(404, "Unknown request");
			if (r.closed) return reply(410, "Request is closed");
			return r.accepted.add(u.id) ? reply(200, "You accepted the request") : reply(200, "You already accepted this request");
		}
		if (what.equals("request PUT 4") && num(p[3])) {
			Req r = request(Integer.parseInt(p[3]));
			if (r == null) return reply(404, "Unknown request");
			if (u == null || r.owner != u.id) return reply(403, "Not your request");
			r.closed = true;
			return reply(200, "Request closed");
		}
		return null;
	}

	Map<String, Object> register(Map<String, String> q) {
		String email = q.getOrDefault("email", "").trim(), password = q.getOrDefault("password", "");
		if (email.isEmpty() || password.isEmpty()) return reply(400, "Email and password are required");
		if (byEmail(email) != null) return reply(409, "Email is already registered");
		User u = new User();
		u.id = users.size() + 1;
		u.email = email;
		u.password = password;
		u.apiKey = token(32, 16);
		u.name = q.getOrDefault("name", "");
		u.mobile = q.getOrDefault("mobile", "");
		u.gender = q.getOrDefault("gender", "");
		u.city = q.getOrDefault("city", "");
		u.verified = q.getOrDefault("verified", "");
		u.gcmId = q.getOrDefault("gcm_reg_id", "");
		u.accountType = q.getOrDefault("account_type", "");
		double[] c = coords(q);
		if (c != null) {
			u.lat = c[0];
			u.lng = c[1];
		}
		users.add(u);
		return reply(200, "Registration successful");
	}

	Map<String, Object> login(Map<String, String> q) {
		User u = byEmail(q.getOrDefault("email", ""));
		if (u == null || !u.password.equals(q.get("password"))) return reply(401, "Wrong email or password");
		if (!q.getOrDefault("gcm_reg_id", "").isEmpty()) u.gcmId = q.get("gcm_reg_id");
		return reply(200, "Login successful", "user_id", u.id, "api_key", u.apiKey, "name", u.name, "mobile", u.mobile,
				"email", u.email, "gender", u.gender, "city", u.city, "post_code", u.postCode, "birthday", u.birthday);
	}

	Map<String, Object> updateProfile(Map<String, String> q) {
		User u = byKey(q.get("api_key"));
		if (u == null) return reply(401, "Invalid api key");
		u.name = q.getOrDefault("name", u.name);
		u.mobile = q.getOrDefault("mobile", u.mobile);
		u.gender = q.getOrDefault("gender", u.gender);
		u.city = q.getOrDefault("city", u.city);
		u.postCode = q.getOrDefault("post_code", u.postCode);
		u.birthday = q.getOrDefault("birthday", u.birthday);
		return reply(200, "Profile updated");
	}

	Map<String, Object> forgotPassword(Map<String, String> q) {
		User u = byEmail(q.getOrDefault("email", ""));
		if (u == null) return reply(404, "No account with that email");
		u.pin = token(6, 10);
		System.out.println("MAIL to " + u.email + ": your Daak PIN is " + u.pin);
		System.out.flush();
		return reply(200, "A validation PIN has been sent to your email", "API_KEY", u.apiKey);
	}

	Map<String, Object> resetPassword(Map<String, String> q) {
		User u = byKey(q.get("api_key"));
		String password = q.getOrDefault("password", "");
		if (u == null) return reply(401, "Invalid api key");
		if (u.pin == null || !u.pin.equals(q.get("validation_pin"))) return reply(401, "Wrong validation PIN");
		if (password.isEmpty()) return reply(400, "Password is required");
		u.password = password;
		u.pin = null;
		return reply(200, "Password changed");
	}

	Map<String, Object> locations(Map<String, String> q) {
		Req r = request(toInt(q.get("request_id")));
		if (r == null) return reply(404, "Unknown request", "LOCATIONS", List.of());
		if (r.closed) return reply(410, "Request is closed", "LOCATIONS", List.of());
		List<Object> list = new ArrayList<>();
		for (String id : q.getOrDefault("user_id", "").split(",")) {
			User u = user(toInt(id.trim()));
			if (u != null && u.lat != null) list.add(reply(-1, null, "LATITUDE", u.lat, "LONGITUDE", u.lng));
		}
		return reply(200, "OK", "LOCATIONS", list);
	}

	User user(int id) {
		return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
	}

	Req request(int id) {
		return id >= 1 && id <= requests.size() ? requests.get(id - 1) : null;
	}

	User byEmail(String email) {
		for (User u : users) if (u.email.equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	User byKey(String key) {
		for (User u : users) if (u.apiKey.equals(key)) return u;
		return null;
	}

	String token(int length, int radix) {
		StringBuilder b = new StringBuilder();
		while (b.length() < length) b.append(Character.forDigit(random.nextInt(radix), radix));
		return b.toString();
	}

	static boolean num(String s) {
		return s.matches("\\d{1,9}");
	}

	static int toInt(String s) {
		return s != null && num(s) ? Integer.parseInt(s) : -1;
	}

	static double[] coords(Map<String, String> q) {
		try {
			double lat = Double.parseDouble(q.get("latitude").trim()), lng = Double.parseDouble(q.get("longitude").trim());
			return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String address(double[] c) {
		return String.format(Locale.ROOT, "Lat %.5f, Lng %.5f", c[0], c[1]);
	}

	/** Data with STATUS and MESSAGE first (left out when status is -1), then the given key/value pairs. */
	static Map<String, Object> reply(int status, String message, Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		if (status != -1) {
			m.put("STATUS", status);
			m.put("MESSAGE", message);
		}
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof Collection) {
			for (Object e : (Collection<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (o == null) return "null";
		b.append('"');
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c == '\n') b.append("\\n");
			else if (c == '\r') b.append("\\r");
			else if (c == '\t') b.append("\\t");
			else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}
}
