/*
 * A stand-in of the app's HTTP server (and of Twitter's API for twitter4j), for running and testing
 * here. State lives in memory, loaded from /standin/seed.json; uploads go to a temp dir and are served
 * back under /mouse_link/files/<name>.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
	public static class Tweet {
		public String text, mediaName;
		public byte[] media;
	}

	static class Part {
		final String name;
		final byte[] data;
		Part(String n, byte[] d) { name = n; data = d; }
	}

	static class Fail extends RuntimeException {
		Fail(String m) { super(m); }
	}

	static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\""),
			OAUTH = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	/** Tables by name (users, modes, challenges, battles, votes, requests, tournaments, applications, fights, fuploads, fvotes, audios), records by id. */
	public final Map<String, Map<String, JSONObject>> db = new LinkedHashMap<>();
	public final List<Tweet> tweets = new ArrayList<>();
	public JSONObject ad;
	public Path dir;
	final Map<String, String[]> tokens = new HashMap<>();
	/** The access tokens that oauth/access_token handed out: the only ones a post is taken with. */
	final Set<String> access = new HashSet<>();
	final Map<String, Part> media = new HashMap<>();
	HttpServer http;
	ExecutorService exec;
	String base;
	int seq;

	public static StandInServer start(int port) throws Exception {
		StandInServer s = new StandInServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.base = "http://localhost:" + s.http.getAddress().getPort() + "/mouse_link/";
		s.dir = Files.createTempDirectory("standin");
		s.load();
		s.http.createContext("/", s::handle);
		s.http.setExecutor(s.exec = Executors.newCachedThreadPool());
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		exec.shutdownNow();
		java.io.File[] fs = dir.toFile().listFiles();
		if (fs != null) for (java.io.File f : fs) f.delete();
		dir.toFile().delete();
	}

	public static void main(String[] a) throws Exception {
		System.out.println("Stand-in server at " + start(8090).base);
	}

	public int port() { return http.getAddress().getPort(); }

	public String base() { return base; }

	public Map<String, JSONObject> table(String t) {
		Map<String, JSONObject> m = db.get(t);
		if (m == null) db.put(t, m = new LinkedHashMap<>());
		return m;
	}

	public synchronized JSONObject user(String id) { return table("users").get(id); }

	public synchronized boolean isOnline(String id) { return user(id) != null && user(id).optBoolean("online"); }

	void load() throws Exception {
		JSONObject s = new JSONObject(new String(readAll(StandInServer.class.getResourceAsStream("/standin/seed.json")), StandardCharsets.UTF_8));
		ad = s.getJSONObject("ad");
		JSONArray fs = s.getJSONArray("files");
		for (int i = 0; i < fs.length(); i++) {
			JSONObject f = fs.getJSONObject(i);
			String n = f.getString("name");
			if (n.endsWith(".png")) {
				BufferedImage im = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = im.getGraphics();
				g.setColor(new Color(Integer.parseInt(f.getString("rgb"), 16)));
				g.fillRect(0, 0, 8, 8);
				ImageIO.write(im, "png", dir.resolve(n).toFile());
			} else Files.write(dir.resolve(n), wav(f.getInt("hz")));
		}
		for (Iterator<String> k = s.keys(); k.hasNext();) {
			String t = k.next();
			JSONArray a = s.optJSONArray(t);
			if (a != null && !t.equals("files")) for (int i = 0; i < a.length(); i++) add(t, a.getJSONObject(i));
		}
		rerank();
	}

	static byte[] wav(int hz) {
		int n = 8000;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		for (int i = 0; i < n; i++) b.put((byte) (128 + (i % 2000 < 600 ? 60 * Math.sin(2 * Math.PI * hz * i / 8000.0) : 0)));
		return b.array();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) o.write(b, 0, n);
		in.close();
		return o.toByteArray();
	}

	void handle(HttpExchange x) {
		try {
			String p = x.getRequestURI().getPath().replaceAll("/+", "/"), ct = x.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> f = new HashMap<>();
			Map<String, Part> fl = new HashMap<>();
			if (x.getRequestURI().getRawQuery() != null) form(x.getRequestURI().getRawQuery(), f);
			byte[] body = readAll(x.getRequestBody());
			if (ct != null && ct.startsWith("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
				if (m.find()) multipart(body, m.group(1), f, fl);
			} else if (ct != null && ct.contains("urlencoded")) form(new String(body, StandardCharsets.UTF_8), f);
			if (p.startsWith("/twitter/")) {
				synchronized (this) { twitter(x, p.substring(9), f, fl); }
			} else if (p.startsWith("/mouse_link/files/")) {
				Path fp = dir.resolve(p.substring(18).replace("/", ""));
				if (Files.isRegularFile(fp)) {
					String t = URLConnection.guessContentTypeFromName(fp.toString());
					send(x, 200, Files.readAllBytes(fp), t == null ? "application/octet-stream" : t);
				} else send(x, 404, "not found", "text/plain");
			} else if (p.startsWith("/mouse_link/") && p.split("/").length > 3) {
				String[] s = p.substring(12).split("/");
				Object r;
				synchronized (this) {
					try {
						r = api(s[0] + "/" + s[1], s.length > 2 ? s[2] : "", f, fl);
					} catch (Fail e) {
						r = new JSONObject().put("error", "1").put("msg", e.getMessage());
					}
				}
				send(x, r == null ? 404 : 200, r == null ? "{\"error\":\"1\",\"msg\":\"Unknown service\"}" : r.toString(), "application/json");
			} else send(x, 404, "not found", "text/plain");
		} catch (Exception e) {
			e.printStackTrace();
			try { send(x, 500, new JSONObject().put("error", "1").put("msg", String.valueOf(e)).toString(), "application/json"); } catch (Exception ignored) { }
		}
	}

	static void send(HttpExchange x, int code, Object body, String type) throws Exception {
		byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type.contains("/json") || type.startsWith("text/") ? type + "; charset=utf-8" : type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	static void form(String s, Map<String, String> f) throws Exception {
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static int indexOf(byte[] b, byte[] d, int from) {
		outer:
		for (int i = from; i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
			return i;
		}
		return -1;
	}

	static void multipart(byte[] b, String bd, Map<String, String> f, Map<String, Part> fl) {
		byte[] d = ("--" + bd).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes();
		for (int i = indexOf(b, d, 0); i >= 0;) {
			int s = i + d.length + 2, he = indexOf(b, crlf2, s), n = he < 0 ? -1 : indexOf(b, d, he + 4);
			if (n < 0) break;
			String h = new String(b, s, he - s, StandardCharsets.UTF_8);
			Matcher nm = NAME.matcher(h), fn = FILE.matcher(h);
			byte[] v = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, n - 2));
			if (nm.find()) {
				if (fn.find()) fl.put(nm.group(1), new Part(fn.group(1), v));
				else f.put(nm.group(1), new String(v, StandardCharsets.UTF_8));
			}
			i = n;
		}
	}

	// ---- store helpers

	JSONObject add(String t, JSONObject r) throws Exception {
		Map<String, JSONObject> m = table(t);
		if (r.optString("id").isEmpty()) {
			int max = 0;
			for (String k : m.keySet()) max = Math.max(max, Integer.parseInt(k));
			r.put("id", String.valueOf(max + 1));
		}
		m.put(r.getString("id"), r);
		return r;
	}

	List<JSONObject> all(String t, String... kv) {
		List<JSONObject> l = new ArrayList<>();
		next:
		for (JSONObject r : table(t).values()) {
			for (int i = 0; i < kv.length; i += 2) if (!r.optString(kv[i]).equalsIgnoreCase(kv[i + 1])) continue next;
			l.add(r);
		}
		return l;
	}

	JSONObject find(String t, String... kv) {
		List<JSONObject> l = all(t, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	JSONObject get(String t, String id, String msg) {
		JSONObject r = table(t).get(id);
		need(r != null, msg);
		return r;
	}

	static void need(boolean ok, String msg) {
		if (!ok) throw new Fail(msg);
	}

	static JSONObject rec(Map<String, String> f, String model) throws Exception {
		JSONObject r = new JSONObject();
		String pre = "data[" + model + "][";
		for (Map.Entry<String, String> e : f.entrySet())
			if (e.getKey().startsWith(pre) && e.getKey().endsWith("]")) r.put(e.getKey().substring(pre.length(), e.getKey().length() - 1), e.getValue().trim());
		return r;
	}

	String save(Part p, String def) throws Exception {
		if (p == null || p.data.length == 0) return def;
		String n = (++seq) + "_" + (p.name.isEmpty() ? "file" : p.name.replaceAll("[^A-Za-z0-9._-]", "_"));
		Files.write(dir.resolve(n), p.data);
		return n;
	}

	String url(String n) { return n == null || n.isEmpty() || n.startsWith("http") ? n : base + "files/" + n; }

	static JSONObject ok(Object... kv) throws Exception {
		JSONObject o = new JSONObject().put("error", "0");
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject list(String key, JSONArray a, String empty) throws Exception {
		need(a.length() > 0, empty);
		return ok(key, a);
	}

	static String inc(JSONObject r, String k) throws Exception {
		r.put(k, String.valueOf(r.optInt(k) + 1));
		return r.getString(k);
	}

	void rerank() throws Exception {
		List<JSONObject> us = new ArrayList<>(table("users").values());
		Collections.sort(us, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = b.optInt("win") - a.optInt("win");
				if (c == 0) c = a.optInt("loss") - b.optInt("loss");
				return c != 0 ? c : a.optInt("id") - b.optInt("id");
			}
		});
		for (int i = 0; i < us.size(); i++) us.get(i).put("rank", String.valueOf(i + 1));
	}

	// ---- JSON views

	JSONObject small(JSONObject u) throws Exception {
		return new JSONObject().put("id", u.getString("id")).put("username", u.getString("username")).put("image", url(u.optString("image")));
	}

	JSONObject pub(JSONObject u) throws Exception {
		return small(u).put("email", u.getString("email")).put("group", u.optString("group", "1")).put("mic_point", u.optString("mic_point", "0"));
	}

	JSONObject mode(JSONObject m) throws Exception {
		return new JSONObject().put("id", m.getString("id")).put("title", m.optString("title")).put("name", url(m.optString("name")))
				.put("file_type", m.optString("file_type", "1")).put("type", m.optString("type", "1")).put("user_id", m.optString("user_id"));
	}

	int votesOf(String uid) throws Exception {
		int n = 0;
		for (JSONObject b : all("battles")) {
			if (b.getString("sender_id").equals(uid)) n += b.optInt("sender_votes");
			if (b.getString("reciever_id").equals(uid)) n += b.optInt("reciever_votes");
		}
		return n;
	}

	JSONObject battel(JSONObject b) throws Exception {
		JSONObject o = new JSONObject().put("battel_id", b.getString("id")).put("result", b.optString("result", "0")).put("win_user", b.optString("win_user"));
		for (String side : new String[] {"sender", "reciever"}) {
			JSONObject u = user(b.getString(side + "_id")), m = table("modes").get(b.getString(side + "_battel_id"));
			o.put(side + "_id", u.getString("id")).put(side + "_name", u.getString("username")).put(side + "_image", url(u.optString("image")))
					.put(side + "_battel_id", b.getString(side + "_battel_id")).put(side + "_battel_mode", m == null ? "" : url(m.optString("name")))
					.put(side + "_votes", b.optString(side + "_votes", "0"));
		}
		return o.put("sender_vote_status", o.getString("result")).put("reciever_votes_status", o.getString("result"));
	}

	JSONObject tour(JSONObject t) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : new String[] {"id", "title", "description", "start_date", "end_date", "tournament_starts"}) o.put(k, t.optString(k));
		return o.put("image", url(t.optString("image")));
	}

	JSONObject applicant(String appId) throws Exception {
		JSONObject a = table("applications").get(appId), fu = find("fuploads", "application_id", appId);
		JSONObject u = a == null ? null : user(a.getString("user_id"));
		return new JSONObject().put("id", a == null ? "" : appId).put("user_id", u == null ? "" : u.getString("id"))
				.put("User", u == null ? new JSONObject().put("id", "").put("username", "").put("image", "") : small(u))
				.put("Fupload", new JSONObject().put("application_id", a == null ? "" : appId).put("file", fu == null ? "" : url(fu.getString("file"))));
	}

	JSONObject fight(JSONObject fi) throws Exception {
		String id = fi.getString("id"), one = fi.getString("applicant_one"), two = fi.getString("applicant_two");
		boolean full = find("fuploads", "fight_id", id, "application_id", one) != null && find("fuploads", "fight_id", id, "application_id", two) != null;
		JSONArray fv = new JSONArray();
		for (String app : new String[] {one, two})
			if (find("fvotes", "fight_id", id, "application_id", app) != null) fv.put(new JSONObject().put("application_id", app).put("fight_id", id));
		return new JSONObject().put("Fight", new JSONObject().put("id", id).put("round", fi.optString("round", "1")).put("tournament_id", fi.getString("tournament_id"))
				.put("upload", full ? "no" : "yes")).put("ApplicantOne", applicant(one)).put("ApplicantTwo", applicant(two)).put("Fvote", fv);
	}

	List<JSONObject> fightsOf(String appId) {
		List<JSONObject> l = all("fights", "applicant_one", appId);
		l.addAll(all("fights", "applicant_two", appId));
		return l;
	}

	// ---- the app's endpoints

	Object api(String e, String a, Map<String, String> f, Map<String, Part> fl) throws Exception {
		JSONArray arr = new JSONArray();
		JSONObject r;
		switch (e) {
		case "ads/app_ad":
			return ok("List", new JSONObject().put("Ad", new JSONObject().put("image", url(ad.getString("image"))).put("link", url(ad.getString("link")))));
		case "Users/app_users": {
			r = rec(f, "User");
			need(!r.optString("username").isEmpty() && !r.optString("email").isEmpty() && !r.optString("password").isEmpty(), "Please enter username, email and password.");
			need(find("users", "email", r.getString("email")) == null, "This email is already registered.");
			need(find("users", "username", r.getString("username")) == null, "This username is already taken.");
			r.put("image", save(fl.get("data[User][image]"), "")).put("mic_point", "0").put("win", "0").put("loss", "0").put("spectator", "0").put("online", false);
			add("users", r);
			rerank();
			return ok("msg", "You have registered successfully.", "User", pub(r));
		}
		case "Users/app_login":
			r = find("users", "email", rec(f, "User").optString("email"));
			need(r != null && r.getString("password").equals(rec(f, "User").optString("password")), "Invalid email or password.");
			r.put("online", true);
			return ok("msg", "Login successful.", "User", pub(r));
		case "Users/online_off":
			get("users", a, "User not found.").put("online", false);
			return ok("msg", "You are offline now.");
		case "Users/profile": {
			r = get("users", a, "User not found.");
			for (JSONObject b : all("battles")) if (b.getString("sender_id").equals(a) || b.getString("reciever_id").equals(a)) arr.put(new JSONObject().put("Battel", battel(b)));
			JSONObject o = pub(r).put("battel", arr);
			for (String k : new String[] {"rank", "win", "loss", "spectator"}) o.put(k, r.optString(k, "0"));
			return ok("User", o.put("votes", String.valueOf(votesOf(a))));
		}
		case "Users/celebrity_request": {
			String id = rec(f, "User").optString("id");
			get("users", id, "User not found.");
			need(find("requests", "user_id", id) == null, "Your request has already been sent to admin.");
			add("requests", new JSONObject().put("user_id", id));
			return ok("msg", "Your request has been sent to admin.");
		}
		case "Users/rank_list":
			List<JSONObject> us = new ArrayList<>(table("users").values());
			Collections.sort(us, new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) { return x.optInt("rank") - y.optInt("rank"); }
			});
			for (JSONObject u : us)
				arr.put(new JSONObject().put("User", small(u).put("mic_point", u.optString("mic_point", "0")).put("votes", String.valueOf(votesOf(u.getString("id"))))
						.put("rank", u.getString("rank")).put("win", u.optString("win", "0")).put("loss", u.optString("loss", "0"))));
			return arr;
		case "Users/edit_profile": {
			JSONObject q = rec(f, "User");
			r = get("users", q.optString("id"), "User not found.");
			String un = q.optString("username"), em = q.optString("email");
			need(!un.isEmpty() && !em.isEmpty(), "Please enter username and email.");
			JSONObject o = find("users", "username", un);
			need(o == null || o == r, "This username is already taken.");
			o = find("users", "email", em);
			need(o == null || o == r, "This email is already registered.");
			r.put("username", un).put("email", em).put("image", save(fl.get("data[User][image]"), r.optString("image")));
			return ok("msg", "Your profile has been updated.", "User", pub(r));
		}
		case "Audios/app_audio_list":
			for (JSONObject au : all("audios"))
				arr.put(new JSONObject().put("Audio", new JSONObject().put("id", au.getString("id")).put("audio", url(au.getString("audio"))).put("title", au.getString("title"))));
			return list("list", arr, "No break beats found.");
		case "BattelModes/add_mode":
			r = rec(f, "BattelMode");
			get("users", r.optString("user_id"), "User not found.");
			need(fl.get("data[BattelMode][name]") != null, "Please choose a file to upload.");
			r.put("name", save(fl.get("data[BattelMode][name]"), ""));
			if (r.optString("title").isEmpty()) r.put("title", "Track");
			add("modes", r);
			return ok("msg", "Your track has been uploaded.", "BattelMode", mode(r));
		case "BattelModes/battel_mode_list":
			for (JSONObject m : all("modes", "user_id", a)) arr.put(new JSONObject().put("BattelMode", mode(m)));
			return list("list", arr, "No tracks found. Record a track first.");
		case "BattelModes/celebrity":
			for (JSONObject u : all("users"))
				if (u.optString("celebrity").equals("1") || find("requests", "user_id", u.getString("id")) != null) arr.put(new JSONObject().put("User", small(u)));
			return list("list", arr, "No celebrities in app.");
		case "ChallengerLists/send_challenge": {
			r = rec(f, "ChallengerList");
			String s = r.optString("challenge_sender"), rc = r.optString("challenge_receiver");
			get("users", s, "User not found.");
			get("users", rc, "User not found.");
			need(!s.equals(rc), "You can't challenge yourself.");
			JSONObject m = table("modes").get(r.optString("sender_battel_mode_id"));
			need(m != null && m.optString("user_id").equals(s), "Please select one of your tracks.");
			JSONObject back = find("challenges", "challenge_sender", rc, "challenge_receiver", s, "status", "0");
			if (back != null) {
				back.put("status", "1");
				JSONObject b = add("battles", new JSONObject().put("sender_id", rc).put("reciever_id", s).put("sender_battel_id", back.getString("sender_battel_mode_id"))
						.put("reciever_battel_id", m.getString("id")).put("sender_votes", "0").put("reciever_votes", "0").put("result", "0").put("win_user", "")
						.put("challenge_id", back.getString("id")));
				return ok("msg", "Challenge accepted. Your battle is open for votes.", "Battel", battel(b));
			}
			need(find("challenges", "challenge_sender", s, "challenge_receiver", rc, "status", "0") == null, "You have already challenged this user.");
			add("challenges", r.put("status", "0"));
			return ok("msg", "Your challenge has been sent.");
		}
		case "ChallengerLists/challenger_list":
			for (JSONObject c : all("challenges", "challenge_receiver", a, "status", "0")) {
				JSONObject u = user(c.getString("challenge_sender"));
				if (u != null) arr.put(new JSONObject().put("User", small(u)));
			}
			return ok("list", arr);
		case "ChallengerLists/battel_list":
			for (JSONObject b : all("battles", "result", "0")) arr.put(new JSONObject().put("Battel", battel(b)));
			return list("list", arr, "No battles to vote on right now.");
		case "Votes/voting": {
			r = rec(f, "Vote");
			String uid = r.optString("user_id"), mid = r.optString("battel_mode_id");
			get("users", uid, "User not found.");
			JSONObject b = get("battles", r.optString("challenger_list_id"), "Battle not found.");
			need(b.optString("result").equals("0"), "This battle is closed.");
			String side = mid.equals(b.getString("sender_battel_id")) ? "sender" : mid.equals(b.getString("reciever_battel_id")) ? "reciever" : null;
			need(side != null, "This track is not in the battle.");
			need(find("votes", "user_id", uid, "challenger_list_id", b.getString("id")) == null, "You have already voted in this battle.");
			add("votes", r);
			inc(b, side + "_votes");
			String msg = "Your vote has been counted.";
			int sv = b.optInt("sender_votes"), rv = b.optInt("reciever_votes");
			if (sv + rv >= 3) {
				String w = sv > rv ? "sender" : "reciever", l = sv > rv ? "reciever" : "sender";
				b.put("result", "1").put("win_user", b.getString(w + "_id"));
				inc(user(b.getString(w + "_id")), "win");
				inc(user(b.getString(l + "_id")), "loss");
				rerank();
				msg += " The battle is closed: " + user(b.getString(w + "_id")).getString("username") + " won.";
			}
			return ok("msg", msg, "Battel", battel(b));
		}
		case "Webservices/app_fight_list":
			for (JSONObject t : all("tournaments", "open", "1")) {
				JSONObject o = tour(t);
				arr.put(new JSONObject().put("Fight", o).put("ApplicantOne", o).put("ApplicantTwo", o));
			}
			return list("List", arr, "No tournaments open for registration.");
		case "Webservices/tournament_apply": {
			r = rec(f, "Application");
			String uid = r.optString("user_id"), tid = r.optString("tournament_id");
			get("users", uid, "User not found.");
			need(get("tournaments", tid, "Tournament not found.").optString("open").equals("1"), "Registration for this tournament is closed.");
			need(find("applications", "user_id", uid, "tournament_id", tid) == null, "You have already applied for this tournament.");
			add("applications", r);
			String msg = "You have applied for the tournament.";
			for (JSONObject o : all("applications", "tournament_id", tid))
				if (o != r && fightsOf(o.getString("id")).isEmpty()) {
					add("fights", new JSONObject().put("tournament_id", tid).put("round", "1").put("applicant_one", o.getString("id")).put("applicant_two", r.getString("id")));
					msg += " Your fight is set against " + user(o.getString("user_id")).getString("username") + ".";
					break;
				}
			return ok("msg", msg, "Application", new JSONObject().put("id", r.getString("id")).put("user_id", uid).put("tournament_id", tid));
		}
		case "Webservices/start_tournament_list":
			for (JSONObject t : all("tournaments")) if (find("fights", "tournament_id", t.getString("id")) != null) arr.put(new JSONObject().put("Tournament", tour(t)));
			return list("List", arr, "No tournaments have started yet.");
		case "Webservices/tournament_list_single":
			for (JSONObject fi : all("fights", "tournament_id", a)) arr.put(fight(fi));
			return list("List", arr, "No fights for this tournament.");
		case "Webservices/fight_vote": {
			r = rec(f, "Fvote");
			get("users", r.optString("user_id"), "User not found.");
			JSONObject fi = get("fights", r.optString("fight_id"), "Fight not found.");
			String app = r.optString("application_id");
			need(app.equals(fi.getString("applicant_one")) || app.equals(fi.getString("applicant_two")), "This applicant is not in the fight.");
			need(find("fvotes", "user_id", r.getString("user_id"), "fight_id", fi.getString("id")) == null, "You have already voted in this fight.");
			add("fvotes", r);
			return ok("msg", "Your vote has been counted.");
		}
		case "Webservices/app_my_application":
			for (JSONObject ap : all("applications", "user_id", a)) {
				List<JSONObject> fs = fightsOf(ap.getString("id"));
				JSONObject o = fs.isEmpty() ? new JSONObject().put("Fight", new JSONObject().put("id", "").put("round", "").put("upload", "no"))
						.put("ApplicantOne", applicant(ap.getString("id"))).put("ApplicantTwo", applicant("")) : fight(fs.get(fs.size() - 1));
				arr.put(o.put("Application", new JSONObject().put("id", ap.getString("id")).put("user_id", a).put("tournament_id", ap.getString("tournament_id")))
						.put("Tournament", tour(get("tournaments", ap.getString("tournament_id"), "Tournament not found."))));
			}
			return list("List", arr, "You have not applied for any tournament.");
		case "Webservices/app_my_fight_list":
			for (JSONObject fi : fightsOf(a)) arr.put(fight(fi));
			return list("List", arr, "Your fight has not been set yet.");
		case "Webservices/fight_upload": {
			r = rec(f, "Fupload");
			JSONObject fi = get("fights", r.optString("fight_id"), "Fight not found.");
			String app = r.optString("application_id");
			need(app.equals(fi.getString("applicant_one")) || app.equals(fi.getString("applicant_two")), "This applicant is not in the fight.");
			need(find("fuploads", "fight_id", fi.getString("id"), "application_id", app) == null, "You have already uploaded your file for this fight.");
			need(fl.get("data[Fupload][file]") != null, "Please choose a file to upload.");
			add("fuploads", r.put("file", save(fl.get("data[Fupload][file]"), "")));
			return ok("msg", "Your file has been uploaded.");
		}
		}
		return null;
	}

	// ---- Twitter stand-in

	void twitter(HttpExchange x, String p, Map<String, String> f, Map<String, Part> fl) throws Exception {
		Map<String, String> o = new HashMap<>(f);
		String h = x.getRequestHeaders().getFirst("Authorization");
		// Only the parameters are read; oauth_signature, nonce and timestamp are never checked,
		// whereas Twitter rejects a request whose signature does not match the consumer and token
		// secrets.
		if (h != null) for (Matcher m = OAUTH.matcher(h); m.find();) o.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		String t = o.get("oauth_token"), cb;
		String[] tk = t == null ? null : tokens.get(t);
		switch (p) {
		case "oauth/request_token":
			t = "rt" + (++seq);
			cb = o.get("oauth_callback");
			// With no callback or with oob, a fixed callback is stored and later used for the
			// redirect, whereas Twitter then runs its PIN flow and shows the verifier to the user.
			tokens.put(t, new String[] {"rts" + seq, cb == null || cb.equals("oob") ? "http://www.dummy.com" : cb, "v" + seq});
			send(x, 200, "oauth_token=" + t + "&oauth_token_secret=rts" + seq + "&oauth_callback_confirmed=true", "text/plain");
			return;
		case "oauth/authenticate":
		case "oauth/authorize":
			if (tk == null) break;
			cb = tk[1] + (tk[1].contains("?") ? "&" : "?") + "oauth_token=" + t + "&oauth_verifier=" + tk[2];
			// The page asks for no sign-in or consent and only links to the callback with the
			// token and verifier, whereas Twitter makes the user log in and approve the app first.
			send(x, 200, "<html><body><a href=\"" + cb + "\">Authorize One Mic</a></body></html>", "text/html");
			return;
		case "oauth/access_token":
			if (tk == null || !tk[2].equals(o.get("oauth_verifier"))) break;
			tokens.remove(t);
			access.add("4242-at" + (++seq));
			// Every access token belongs to the same fixed account, whereas Twitter returns the id
			// and screen name of whoever authorized; the token secret handed out here is never
			// checked later.
			send(x, 200, "oauth_token=4242-at" + seq + "&oauth_token_secret=ats" + seq + "&user_id=4242&screen_name=onemic_user", "text/plain");
			return;
		case "1.1/media/upload.json": {
			Part m = fl.get("media");
			// Only a multipart part named media is accepted, whereas Twitter also takes base64
			// media_data and chunked INIT, APPEND and FINALIZE commands, and its reply adds expiry
			// and image or video details.
			if (m == null || !access.contains(t)) break;
			String id = String.valueOf(1000 + (++seq));
			// Uploaded media is kept for as long as the server runs, whereas Twitter drops media
			// that is not attached to a tweet within its expiry time.
			media.put(id, m);
			send(x, 200, new JSONObject().put("media_id", Long.parseLong(id)).put("media_id_string", id).put("size", m.data.length).toString(), "application/json");
			return;
		}
		case "1.1/statuses/update.json":
		case "1.1/statuses/update_with_media.json": {
			// No length limit or duplicate check applies, whereas Twitter rejects an over-long
			// status and the same status posted twice in a row.
			if (!access.contains(t)) break;
			Tweet w = new Tweet();
			w.text = o.get("status");
			// When several media_ids are given, only the first is attached, whereas Twitter
			// attaches up to four images.
			Part m = fl.containsKey("media[]") ? fl.get("media[]") : o.get("media_ids") == null ? null : media.get(o.get("media_ids").split(",")[0]);
			if (m != null) {
				w.mediaName = m.name;
				w.media = m.data;
			}
			tweets.add(w);
			// Every tweet gets the same fixed creation time instead of the time it was posted.
			String d = "Wed Dec 16 01:00:00 +0000 2026";
			JSONObject u = new JSONObject().put("id", 4242).put("id_str", "4242").put("screen_name", "onemic_user").put("name", "One Mic").put("created_at", d);
			// Tweet ids are 5000 plus the number of tweets so far, so they are small and
			// sequential, unlike Twitter's.
			send(x, 200, new JSONObject().put("id", 5000 + tweets.size()).put("id_str", String.valueOf(5000 + tweets.size())).put("text", w.text == null ? "" : w.text)
					.put("created_at", d).put("user", u).toString(), "application/json");
			return;
		}
		}
		// Every failure gets error code 32, including an unknown endpoint called with a valid
		// token, which returns 404 here, whereas Twitter uses other codes such as 34 for a page
		// that does not exist.
		send(x, p.startsWith("oauth/") || !access.contains(t) ? 401 : 404, "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}", "application/json");
	}
}
