/*
 * Replacement for the app's backend, which can't be had: a small working server written from what
 * the app sends and reads (the endpoints under Api.URL = http://api.example/app). The JVM runs with
 * http.proxyHost / http.proxyPort pointing here, so the app's requests arrive as proxy requests and
 * are routed on the request path. State is kept in memory and seeded from data.json in this folder;
 * images are served from this folder and from what the app uploads.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {

	/** Folder holding data.json and the images (the working directory is the project root). */
	public static File dir = new File("stubs/server");
	/** Where images are served; data.json refers to the same address. */
	public static final String IMAGES = "http://api.example/app/images/";

	private static ReplacementServer running;

	interface Route {
		Object handle(ReplacementServer s, Req r) throws Exception;
	}

	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final HttpServer http;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();

	// State (reseeded by reset()).
	public Model.Seed data;
	public final List<Model.Member> members = new ArrayList<Model.Member>();
	/** sessionId -> member id */
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** phone -> the last SMS code sent to it */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final List<Model.Reminder> reminders = new ArrayList<Model.Reminder>();
	public final List<Model.Address> addresses = new ArrayList<Model.Address>();
	public final List<Model.Collect> collections = new ArrayList<Model.Collect>();
	public final List<Model.Post> posts = new ArrayList<Model.Post>();
	public final List<Model.Comment> comments = new ArrayList<Model.Comment>();
	public final List<Model.Confession> confessions = new ArrayList<Model.Confession>();
	/** "1:<goods id>", "2:<special id>", "3:<post id>", "r:<recommend id>" -> ids of the members who like it */
	public final Map<String, Set<Integer>> likes = new HashMap<String, Set<Integer>>();
	public final List<Model.Feedback> feedback = new ArrayList<Model.Feedback>();
	public final List<Model.Notice> notices = new ArrayList<Model.Notice>();
	public final List<Model.ScoreRecord> scoreRecords = new ArrayList<Model.ScoreRecord>();
	public final List<Model.Order> orders = new ArrayList<Model.Order>();
	public final List<Model.Contact> contacts = new ArrayList<Model.Contact>();
	/** goods id -> views (GOODS_RECORD) and "go to buy" taps (NOTE_GOTOBUY_TIMES) */
	public final Map<String, Integer> goodsViews = new HashMap<String, Integer>();
	public final Map<String, Integer> buyClicks = new HashMap<String, Integer>();
	/** name -> bytes of the images the app uploaded */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int lastId;

	/** Starts the server on http.proxyPort (or returns the one already running). */
	public static synchronized ReplacementServer start() {
		if (running == null) {
			try {
				running = new ReplacementServer(Integer.getInteger("http.proxyPort"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return running;
	}

	private ReplacementServer(int port) throws IOException {
		Accounts.register(this);
		Goods.register(this);
		Feed.register(this);
		SignIn.register(this);
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", ex -> serve(ex));
		http.start();
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Forgets everything the app wrote and reseeds the catalogue from data.json. */
	public synchronized void reset() {
		try {
			data = gson.fromJson(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
					StandardCharsets.UTF_8), Model.Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		members.clear(); sessions.clear(); smsCodes.clear(); reminders.clear(); addresses.clear();
		collections.clear(); posts.clear(); comments.clear(); confessions.clear(); likes.clear();
		feedback.clear(); notices.clear(); scoreRecords.clear(); orders.clear(); contacts.clear();
		goodsViews.clear(); buyClicks.clear(); uploads.clear();
		lastId = 0;
	}

	void route(String path, Route r) {
		routes.put(path, r);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("/app/images/")) {
				body = image(path.substring("/app/images/".length()));
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
				type = body.length > 3 && body[1] == 'P' && body[2] == 'N' ? "image/png" : "image/jpeg";
			} else {
				Route route = path.startsWith("/app/") ? routes.get(path.substring(4)) : null;
				Object out;
				if (route == null) {
					out = fail("接口不存在");
				} else {
					Req req = new Req(ex);
					try {
						synchronized (this) {
							out = route.handle(this, req);
						}
					} catch (NotLoggedIn e) {
						out = notLoggedIn();
					}
				}
				if (out instanceof String) {
					type = "text/html; charset=utf-8";
					body = ((String) out).getBytes(StandardCharsets.UTF_8);
				} else {
					body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = gson.toJson(fail("服务器错误")).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private synchronized byte[] image(String name) throws IOException {
		if (uploads.containsKey(name)) {
			return uploads.get(name);
		}
		File f = new File(dir, name);
		if (name.contains("/") || !name.endsWith(".png") || !f.isFile()) {
			return null;
		}
		return Files.readAllBytes(f.toPath());
	}

	/** Keeps an uploaded image and returns the address it is served at. */
	String store(String prefix, Req.Part part) {
		String name = prefix + (++lastId) + (part.filename.endsWith(".png") ? ".png" : ".jpg");
		uploads.put(name, part.data);
		return IMAGES + name;
	}

	/** One request: the query string, the form or multipart fields, and the uploaded files. */
	static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, Part> files = new LinkedHashMap<String, Part>();

		static class Part {
			String filename;
			byte[] data;
		}

		Req(HttpExchange ex) throws IOException {
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) {
				multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void form(String s) throws UnsupportedEncodingException {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length + 2; // past the delimiter and its CRLF
				int next = indexOf(body, delim, start);
				if (next < 0) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = new byte[next - 2 - (headEnd + 4)]; // the part ends with CRLF
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				String name = attribute(head, "name");
				String filename = attribute(head, "filename");
				if (filename != null) {
					Part p = new Part();
					p.filename = filename;
					p.data = data;
					files.put(name, p);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static String attribute(String head, String key) {
			Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer:
			for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}

		/** The value sent, or "" when missing. */
		String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	// ---- members and sessions ----

	/** The member of the request's sessionId, or null. */
	Model.Member member(Req r) {
		return member(r.get("sessionId"));
	}

	/** The member of the request's sessionId; without one the request is answered with notLoggedIn(). */
	Model.Member loggedIn(Req r) {
		Model.Member m = member(r);
		if (m == null) {
			throw new NotLoggedIn();
		}
		return m;
	}

	@SuppressWarnings("serial")
	static class NotLoggedIn extends RuntimeException {
	}

	public synchronized Model.Member member(String sessionId) {
		Integer id = sessions.get(sessionId);
		return id == null ? null : memberById(id);
	}

	public synchronized Model.Member memberById(int id) {
		return find(members, m -> m.id == id);
	}

	/** Creates a member; a new member gets a welcome notice and the service's first feedback lines. */
	public synchronized Model.Member newMember(String platform, String account, String password, String nickname, String portrait) {
		Model.Member m = new Model.Member();
		m.id = members.size() + 1;
		m.platform = platform;
		m.account = account;
		m.password = password;
		m.nickname = nickname.isEmpty() ? "爱意" + (account.length() > 4 ? account.substring(account.length() - 4) : account) : nickname;
		m.portrait = portrait.isEmpty() ? data.defaultPortrait : portrait;
		members.add(m);
		notice(m.id, "欢迎来到爱意", "你好，" + m.nickname + "！在这里记下重要的日子，也为Ta挑一份心意。");
		for (String line : data.feedbackWelcome) {
			Accounts.addFeedback(this, m.id, "1", "0", line);
		}
		return m;
	}

	/** Opens a session for the member and returns its id. */
	public String login(Model.Member m) {
		String id = new BigInteger(128, random).toString(16);
		sessions.put(id, m.id);
		return id;
	}

	void notice(int memberId, String title, String content) {
		Model.Notice n = new Model.Notice();
		n.id = nextId();
		n.memberId = memberId;
		n.title = title;
		n.content = content;
		n.time = now();
		notices.add(n);
	}

	// ---- likes ----

	public synchronized boolean liked(String key, int memberId) {
		Set<Integer> s = likes.get(key);
		return s != null && s.contains(memberId);
	}

	public synchronized int likeCount(String key) {
		Set<Integer> s = likes.get(key);
		return s == null ? 0 : s.size();
	}

	void setLike(String key, int memberId, boolean on) {
		Set<Integer> s = likes.get(key);
		if (s == null) {
			s = new HashSet<Integer>();
			likes.put(key, s);
		}
		if (on) {
			s.add(memberId);
		} else {
			s.remove(memberId);
		}
	}

	// ---- helpers ----

	int nextId() {
		return ++lastId;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The failure every screen handles: false success, status "error", and a message to show. */
	static Map<String, Object> fail(String msg) {
		return map("success", false, "status", "error", "msg", msg);
	}

	static Map<String, Object> notLoggedIn() {
		return fail("用户未登录");
	}

	/** Page `page` (1-based) of `size` items. */
	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(page - 1, 0) * size;
		if (from >= all.size()) {
			return Collections.emptyList();
		}
		return all.subList(from, Math.min(from + size, all.size()));
	}

	/** The first item that matches, or null. */
	static <T> T find(List<T> list, Predicate<T> p) {
		for (T t : list) {
			if (p.test(t)) {
				return t;
			}
		}
		return null;
	}

	/** The items that match, in order. */
	static <T> List<T> filter(List<T> list, Predicate<T> p) {
		List<T> r = new ArrayList<T>();
		for (T t : list) {
			if (p.test(t)) {
				r.add(t);
			}
		}
		return r;
	}

	/** Newest first. */
	static <T> List<T> reversed(List<T> list) {
		List<T> r = new ArrayList<T>(list);
		Collections.reverse(r);
		return r;
	}
}
