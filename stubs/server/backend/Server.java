package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Replacement of the app's backend: answers the form posts sent to /index.php?<endpoint> from the
 * state it holds (State), serves images under /static/ and /share/ and answers the Testin register
 * call POST /cpi/crash. The seed file is read from the system property fanmaum.seed (default
 * stubs/server/seed.json, relative to the working directory).
 */
public class Server {

	private final HttpServer mServer;
	private final State mState;
	private final Map<String, Function<Req, Object>> mRoutes = new HashMap<>();

	/** An uploaded file part. */
	public static class Part {
		public final String filename;
		public final byte[] data;

		Part(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	/** One request: its form fields, its file parts and the member its sskey belongs to. */
	public static class Req {
		public final Map<String, String> p = new LinkedHashMap<>();
		public final Map<String, Part> files = new TreeMap<>();
		public State.Member me;

		public String s(String key) {
			String v = p.get(key);
			return v == null ? "" : v.trim();
		}

		/** A numeric field, -1 when absent or not a number. */
		public long l(String key) {
			try {
				return Long.parseLong(s(key));
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		/** The page number of P-index paging (1, 2, …). */
		public int index() {
			return (int) Math.max(1, l("index"));
		}

		/** The non-blank values of name[0], name[1], … in index order (gaps allowed). */
		public List<String> list(String name) {
			TreeMap<Integer, String> values = new TreeMap<>();
			Pattern key = Pattern.compile(Pattern.quote(name) + "\\[(\\d+)\\]");
			for (Map.Entry<String, String> e : p.entrySet()) {
				Matcher m = key.matcher(e.getKey());
				if (m.matches() && !e.getValue().trim().isEmpty()) {
					values.put(Integer.valueOf(m.group(1)), e.getValue().trim());
				}
			}
			return new ArrayList<>(values.values());
		}

		/** The file parts picture1, picture2, … in number order. */
		public List<Part> pictures() {
			TreeMap<Integer, Part> parts = new TreeMap<>();
			for (Map.Entry<String, Part> e : files.entrySet()) {
				if (e.getKey().matches("picture\\d+") && e.getValue().data.length > 0) {
					parts.put(Integer.valueOf(e.getKey().substring(7)), e.getValue());
				}
			}
			return new ArrayList<>(parts.values());
		}
	}

	private Server(int port, State state) throws IOException {
		mState = state;
		new Members(state).routes(mRoutes);
		new Feed(state).routes(mRoutes);
		new Campaigns(state).routes(mRoutes);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Starts the server on 127.0.0.1 (port 0 = a free port) with a fresh state from the seed file. */
	public static Server start(int port) throws IOException {
		return new Server(port, new State(Paths.get(System.getProperty("fanmaum.seed", "stubs/server/seed.json"))));
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public State state() {
		return mState;
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("fanmaum backend at " + server.baseUrl() + " (app: -Dfanmaum.server=" + server.baseUrl() + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/static/") || path.startsWith("/share/")) {
				serveFile(ex, path.startsWith("/share/") ? path.substring(1) : path.substring(8));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			Object answer;
			if (path.equals("/cpi/crash") && ex.getRequestMethod().equals("POST")) {
				synchronized (mState) {
					answer = mState.register(new String(body, UTF_8));
				}
			} else {
				Function<Req, Object> route = path.equals("/index.php") ? mRoutes.get(ex.getRequestURI().getRawQuery()) : null;
				if (route == null) {
					send(ex, 404, "text/plain", "no such endpoint".getBytes(UTF_8));
					return;
				}
				Req req = parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
				synchronized (mState) {
					req.me = mState.session(req.s("sskey"));
					answer = route.apply(req);
				}
			}
			send(ex, 200, "text/plain; charset=UTF-8", String.valueOf(answer).getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private void serveFile(HttpExchange ex, String rel) throws IOException {
		byte[] data = mState.uploads.get(rel);
		Path dir = mState.root.resolve("static"), file = dir.resolve(rel).normalize();
		if (data == null && file.startsWith(dir) && Files.isRegularFile(file)) {
			data = Files.readAllBytes(file);
		}
		if (data == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String ext = rel.substring(rel.lastIndexOf('.') + 1).toLowerCase();
		send(ex, 200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** Reads an url-encoded or multipart form; repeated `x[]` keys become x[0], x[1], …. */
	static Req parse(String contentType, byte[] body) {
		Req req = new Req();
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (contentType != null && contentType.startsWith("multipart/") && boundary.find()) {
			for (String chunk : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
				int split = chunk.indexOf("\r\n\r\n");
				if (chunk.startsWith("--") || split < 0) {
					continue;
				}
				String head = chunk.substring(0, split), data = chunk.substring(split + 4);
				byte[] bytes = data.substring(0, data.endsWith("\r\n") ? data.length() - 2 : data.length()).getBytes(ISO_8859_1);
				String name = attr(head, "(?:^|[;\\s])name"), file = attr(head, "filename"), charset = attr(head, "charset");
				if (name == null) {
					continue;
				}
				if (file != null) {
					req.files.put(name, new Part(file, bytes));
				} else {
					add(req, name, new String(bytes, charset(charset)));
				}
			}
		} else {
			Charset cs = charset(contentType == null ? null : attr(contentType, "charset"));
			for (String pair : new String(body, cs).split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty()) {
					add(req, URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs));
				}
			}
		}
		return req;
	}

	/** A declared charset, UTF-8 when none (or unknown). */
	private static Charset charset(String name) {
		return name != null && Charset.isSupported(name) ? Charset.forName(name) : UTF_8;
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)" + key + "=\"?([^\";\\r\\n]*)").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static void add(Req req, String key, String value) {
		if (key.endsWith("[]")) {
			String name = key.substring(0, key.length() - 2);
			int i = 0;
			while (req.p.containsKey(name + "[" + i + "]")) {
				i++;
			}
			key = name + "[" + i + "]";
		}
		req.p.put(key, value);
	}

	/** A JSON object from key/value pairs; null is written as JSON null, a collection as an array. */
	public static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				Object v = kv[i + 1];
				o.put((String) kv[i], v == null ? JSONObject.NULL : v instanceof Collection ? arr((Collection<?>) v) : v);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	public static JSONArray arr(Collection<?> items) {
		return new JSONArray(items);
	}

	/** The answers of writes: the app tests the body for "success". */
	public static JSONObject result(boolean ok) {
		return o("Result", ok ? "success" : "fail");
	}
}
