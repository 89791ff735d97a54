/*
 * Stand-in for the school web platform (see SERVER.md): a small HTTP server that the app reaches as its
 * HTTP proxy. It loads the seed data of stubs/seed into memory and really filters, pages, adds and edits it.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds each seed table as an in-memory list of Gson objects. Every request goes through serve,
 * which either builds a JSON answer from these lists or serves a file under the seed directory.
 * The add and edit endpoints change the lists in place, and those changes last only as long as the
 * process.
 */
public class SchoolServer {

	private final HttpServer server;
	private final File seedDir;
	/**
	 * Each list comes from one seed file and is loaded once in the constructor; records holds
	 * scarecords.json. The student and parent endpoints mutate these lists directly.
	 */
	private final List<JsonObject> schools, classes, parents, students, news, homework, records, ads;

	/**
	 * All eight seed files are read before the socket is bound, so a missing or malformed file
	 * fails construction and no server is started.
	 */
	private SchoolServer(int port, File seedDir) throws IOException {
		this.seedDir = seedDir;
		schools = load("schools.json");
		classes = load("classes.json");
		parents = load("parents.json");
		students = load("students.json");
		news = load("news.json");
		homework = load("homework.json");
		records = load("scarecords.json");
		ads = load("ads.json");
		// Binds only the loopback address. Port 0 lets the system pick a free port, which getPort
		// then reports, and a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// No executor: requests are handled one at a time on the server's thread, so no locking is needed.
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
	}

	public static SchoolServer start(int port) {
		// The seed directory is resolved relative to the process's working directory.
		return start(port, new File("stubs/seed"));
	}

	public static SchoolServer start(int port, File seedDir) {
		try {
			return new SchoolServer(port, seedDir);
		} catch (IOException e) {
			// Wraps the checked IOException so that callers of start need no throws clause.
			throw new RuntimeException(e);
		}
	}

	public int getPort() {
		// Reads the port actually bound, which differs from the requested one when 0 was passed.
		return server.getAddress().getPort();
	}

	public void stop() {
		// A delay of 0 stops at once, without waiting for exchanges in progress.
		server.stop(0);
	}

	public static void main(String[] args) {
		// With no argument the port is 0, so the printed port is the one the system chose. The
		// HttpServer's thread keeps the process alive after main returns.
		SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("SchoolServer listening on " + s.getPort());
	}

	private List<JsonObject> load(String name) throws IOException {
		// Each seed file must hold a JSON array of objects, since getAsJsonArray and
		// getAsJsonObject throw on anything else.
		String text = new String(Files.readAllBytes(new File(seedDir, name).toPath()), StandardCharsets.UTF_8);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : JsonParser.parseString(text).getAsJsonArray())
			list.add(e.getAsJsonObject());
		return list;
	}

	private void serve(HttpExchange ex) throws IOException {
		// Absolute-form targets ("POST http://host/site/...") arrive here with their path intact.
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		int code = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out;
		try {
			// Query and body parameters share one map. The body is parsed second, so a body key
			// overwrites the same query key.
			Map<String, String> q = params(ex);
			JsonElement answer = answer(path, q);
			if (answer != null) {
				out = answer.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				// A path that is not an API path maps to a file under seedDir, because
				// File(parent, child) joins the leading-slash path beneath the parent.
				File f = new File(seedDir, path);
				// Any path containing ".." is refused before the file is looked up.
				if (path.contains("..") || !f.isFile()) {
					code = 404;
					type = "text/plain; charset=UTF-8";
					out = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
				} else {
					type = contentType(path);
					out = Files.readAllBytes(f.toPath());
				}
			}
		} catch (Exception e) {
			// Any exception becomes a 500 whose body is the exception's toString. This includes a
			// NumberFormatException from a missing or non-numeric parameter.
			e.printStackTrace();
			code = 500;
			type = "text/plain; charset=UTF-8";
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// The whole body is buffered first, so its exact length is sent as a fixed Content-Length.
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/**
	 * The body is read to its end for every method, including GET, so the request input is drained
	 * before the response is written.
	 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), q);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at end of stream, and the > 0 test stops the loop there.
		for (int n; (n = in.read(buf)) > 0; )
			body.write(buf, 0, n);
		parse(new String(body.toByteArray(), StandardCharsets.UTF_8), q);
		return q;
	}

	/**
	 * Splits on & and then on the first =, so "a=b=c" gives key a and value "b=c". A pair without
	 * = gets an empty value, and a repeated key keeps its last value. URLDecoder also turns + into
	 * a space.
	 */
	private static void parse(String s, Map<String, String> q) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			q.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	/**
	 * The type is chosen from the lower-cased extension, so "A.PNG" is served as image/png;
	 * unknown extensions fall back to application/octet-stream.
	 */
	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".mp4")) return "video/mp4";
		if (p.endsWith(".mp3")) return "audio/mpeg";
		if (p.endsWith(".json")) return "application/json; charset=UTF-8";
		if (p.endsWith(".html")) return "text/html; charset=UTF-8";
		return "application/octet-stream";
	}

	/** The JSON answer of an API path, or null when the path is not one (then a seed file is served). */
	private JsonElement answer(String path, Map<String, String> q) {
		// Paths outside /site/mobile/ become the empty string, which matches no branch, so null is
		// returned.
		String p = path.startsWith("/site/mobile/") ? path.substring("/site/mobile/".length()) : "";
		// News is filtered by catalogId, schoolId and auditState. An absent parameter means no
		// filter on that field, and schoolId "0" matches every school.
		if (p.equals("cms_news/getJsonRows.do")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			String school = q.get("schoolId");
			for (JsonObject n : news)
				if (is(n, "catalogId", q.get("catalogId")) && ("0".equals(school) || is(n, "schoolId", school))
						&& is(n, "auditState", q.get("auditState")))
					rows.add(n);
			return page(rows, q, "ctime");
		} else if (p.equals("jsand_homework/getJsonRows.do")) {
			return page(select(homework, "classId", q.get("classId")), q, "ctime");
		} else if (p.equals("jsand_scarecord/getJsonRows.do")) {
			return page(select(records, "studentId", q.get("studentId")), q, "eventTime");
		} else if (p.equals("cms_ads/getJsonRows.do")) {
			// Ads have no filter; only sorting and paging apply.
			return page(ads, q, "mtime");
		} else if (p.equals("jsand_school/getSchools.do")) {
			// Without a key the empty string is used, and every name contains it, so all schools
			// are listed.
			String key = q.containsKey("key") ? q.get("key") : "";
			JsonArray a = new JsonArray();
			for (JsonObject s : schools)
				if (s.get("name").getAsString().contains(key))
					a.add(idName(s));
			return a;
		} else if (p.equals("jsand_school/getClasses.do")) {
			JsonArray a = new JsonArray();
			for (JsonObject c : select(classes, "schoolId", q.get("schoolId")))
				a.add(idName(c));
			return a;
		} else if (p.equals("jsand_student/add.do")) {
			// The checks run in order: the school exists, the class exists and belongs to that
			// school, and the card number mid is not already bound. The first failure is answered
			// with success false.
			JsonObject school = find(schools, q.get("schoolId")), c = find(classes, q.get("classId"));
			if (school == null)
				return feedback(false, "学校不存在");
			if (c == null || !is(c, "schoolId", q.get("schoolId")))
				return feedback(false, "班级不存在");
			if (!select(students, "mid", q.get("mid")).isEmpty())
				return feedback(false, "该卡号已被绑定");
			// The new id is one more than the largest existing id, so ids 3, 7 and 5 give 8, and
			// an empty list gives 1.
			long id = 0;
			for (JsonObject s : students)
				id = Math.max(id, s.get("id").getAsLong());
			JsonObject s = new JsonObject();
			s.addProperty("id", id + 1);
			s.addProperty("name", q.get("name"));
			// sex and parentsId must parse as numbers, otherwise the parse throws and serve
			// answers 500.
			s.addProperty("sex", Integer.parseInt(q.get("sex")));
			s.addProperty("gps", "");
			s.addProperty("tel", "");
			s.addProperty("mid", q.get("mid"));
			s.addProperty("cardType", 1);
			s.addProperty("classId", c.get("id").getAsLong());
			s.addProperty("schoolId", school.get("id").getAsLong());
			s.addProperty("parentsId", Long.parseLong(q.get("parentsId")));
			students.add(s);
			return feedback(true, "添加成功");
		} else if (p.equals("jsand_student/edit.do")) {
			JsonObject s = find(students, q.get("id"));
			if (s == null)
				return feedback(false, "学生不存在");
			// Only name and sex change. If the name parameter is absent, addProperty stores a JSON
			// null.
			s.addProperty("name", q.get("name"));
			s.addProperty("sex", Integer.parseInt(q.get("sex")));
			return feedback(true, "修改成功");
		} else if (p.equals("jsand_student/getStudents.do")) {
			// String.valueOf turns a missing parentsId into the text "null". It is compared as
			// that text rather than being treated as no filter.
			return children(String.valueOf(q.get("parentsId")));
		} else if (p.equals("jsand_student/setTel.do")) {
			JsonObject s = find(students, q.get("id"));
			if (s == null)
				return feedback(false, "学生不存在");
			s.addProperty("tel", q.get("tel"));
			return feedback(true, "设置成功");
		} else if (p.equals("jsand_parents/login.do")) {
			// valueOf likewise keeps a missing cellphone from selecting every parent. Parents may
			// share a cellphone, and the first one whose password matches is logged in.
			for (JsonObject u : select(parents, "cellphone", String.valueOf(q.get("cellphone")))) {
				if (!u.get("password").getAsString().equals(q.get("password")))
					continue;
				JsonObject r = feedback(true, "登录成功");
				JsonObject user = new JsonObject();
				// The reply copies only these five fields, so the stored password never leaves the
				// server.
				for (String f : new String[] { "id", "uuid", "cellphone", "name", "sex" })
					user.add(f, u.get(f));
				r.add("user", user);
				r.add("childs", children(u.get("id").getAsString()));
				return r;
			}
			return feedback(false, "手机号或密码错误");
		} else if (p.equals("jsand_parents/edit.do")) {
			JsonObject u = find(parents, q.get("id"));
			if (u == null)
				return feedback(false, "家长不存在");
			u.addProperty("sex", Integer.parseInt(q.get("sex")));
			return feedback(true, "修改成功");
		} else if (p.equals("jsand_parents/modifyPassword.do")) {
			JsonObject u = find(parents, q.get("id"));
			if (u == null)
				return feedback(false, "家长不存在");
			// The old password must match exactly before the new one is stored.
			if (!u.get("password").getAsString().equals(q.get("oldPassword")))
				return feedback(false, "原密码错误");
			u.addProperty("password", q.get("password"));
			return feedback(true, "密码修改成功");
		}
		return null;
	}

	/** True when value is null (no filter) or the row's field equals it as a number. */
	private static boolean is(JsonObject row, String field, String value) {
		if (value == null)
			return true;
		JsonElement e = row.get(field);
		if (e == null)
			return false;
		// Numeric fields compare as longs, so "7" and "07" both match 7; other fields compare as
		// exact strings.
		return e.getAsJsonPrimitive().isNumber() ? e.getAsLong() == Long.parseLong(value) : e.getAsString().equals(value);
	}

	private static List<JsonObject> select(List<JsonObject> list, String field, String value) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : list)
			if (is(o, field, value))
				r.add(o);
		return r;
	}

	/**
	 * A null id gives null here rather than reaching is, which would treat null as no filter. If
	 * ids repeat, the first in list order wins.
	 */
	private static JsonObject find(List<JsonObject> list, String id) {
		if (id == null)
			return null;
		List<JsonObject> r = select(list, "id", id);
		return r.isEmpty() ? null : r.get(0);
	}

	/** {"total":N,"rows":[...]}: sorted by sort (default field) in dir (DESC unless "ASC"), then one page. */
	private static JsonObject page(List<JsonObject> rows, Map<String, String> q, String defaultSort) {
		// The sort field is read with getAsLong, so it must be a number present in every row being
		// sorted.
		final String sort = q.containsKey("sort") ? q.get("sort") : defaultSort;
		// The sign of -1 reverses the comparison, so without dir=ASC the largest value comes
		// first.
		final int sign = "ASC".equalsIgnoreCase(q.get("dir")) ? 1 : -1;
		// Sorting a copy leaves the seed list in its loaded order.
		List<JsonObject> l = new ArrayList<JsonObject>(rows);
		Collections.sort(l, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return sign * Long.compare(a.get(sort).getAsLong(), b.get(sort).getAsLong());
			}
		});
		// Without a limit, one page holds every row.
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : l.size();
		// Pages count from 1, so page=3 with limit=10 gives indexes 20 to 29. With page=0, from is
		// -10, so the loop starts at 0 but ends before 0 and returns no rows.
		int from = q.containsKey("page") ? (Integer.parseInt(q.get("page")) - 1) * limit : 0;
		JsonArray a = new JsonArray();
		for (int i = Math.max(from, 0); i < l.size() && i < from + limit; i++)
			a.add(l.get(i));
		JsonObject r = new JsonObject();
		// total counts the filtered rows before paging, so a client can work out the number of
		// pages.
		r.addProperty("total", l.size());
		r.add("rows", a);
		return r;
	}

	/**
	 * Each child is reshaped into the nested form the login reply uses. The school name is looked
	 * up by schoolId, class details go under classEntity, and card details go under smartCard.
	 */
	private JsonArray children(String parentsId) {
		JsonArray a = new JsonArray();
		for (JsonObject s : select(students, "parentsId", parentsId)) {
			JsonObject o = new JsonObject();
			for (String f : new String[] { "id", "name", "sex", "gps", "tel", "schoolId" })
				o.add(f, s.get(f));
			o.add("schoolName", find(schools, s.get("schoolId").getAsString()).get("name"));
			JsonObject c = find(classes, s.get("classId").getAsString()), ce = new JsonObject();
			for (String f : new String[] { "id", "uuid", "name", "groupId" })
				ce.add(f, c.get(f));
			o.add("classEntity", ce);
			JsonObject card = new JsonObject();
			card.add("mid", s.get("mid"));
			card.add("type", s.get("cardType"));
			o.add("smartCard", card);
			a.add(o);
		}
		return a;
	}

	private static JsonObject idName(JsonObject o) {
		JsonObject r = new JsonObject();
		r.add("id", o.get("id"));
		r.add("name", o.get("name"));
		return r;
	}

	/**
	 * The shared reply shape for add, edit, password and login requests: a success flag plus a
	 * message.
	 */
	private static JsonObject feedback(boolean success, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("success", success);
		r.addProperty("msg", msg);
		return r;
	}
}
