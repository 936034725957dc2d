/*
 * Stands in for the app's servers (every host in stubs/hosts): one HTTP server (JDK
 * com.sun.net.httpserver) on 127.0.0.1 ports 80 and 8081 that routes on the path, takes the city code
 * from the first label of the host where the app puts it there, and computes every answer from the
 * data set in stubs/data. Accounts, devices and favourites are kept in memory while it runs.
 *
 * Alone (as root, from the project folder; -Dstub.data=DIR for another data folder):
 *   javac -d /tmp/stubcls $(find stubs/server -name '*.java')
 *   java -cp /tmp/stubcls stubserver.StubServer
 * A client reaches it by the app's host names when its JVM gets -Djdk.net.hosts.file=stubs/hosts.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {
	static final String APP = "http://app.realty.example:8081";
	private static final Pattern DETAIL = Pattern.compile("/webservice/fyt(sale|lease|ha|district|street)detail\\.html");
	private static final Pattern IMAGES = Pattern.compile("/webservice/fyt(sale|lease|ha)images\\.html");
	private static final Pattern CHART = Pattern.compile("/fytstat/chart/([12])/(\\w+)");

	private static final class Account {
		String pwd, message;
		int state;
		final Map<String, String> info = new LinkedHashMap<>();
	}

	private static final List<HttpServer> servers = new ArrayList<>();
	private static final Map<String, Account> accounts = new LinkedHashMap<>();
	private static final Map<String, List<Map<String, String>>> favourites = new LinkedHashMap<>();
	private static final Set<String> devices = new HashSet<>();
	private static final List<String> requests = new ArrayList<>();
	private static Data data;
	private static int build;

	private StubServer() {
	}

	/** Loads the data and binds 127.0.0.1:80 and :8081; later calls do nothing. */
	public static synchronized void start() {
		if (!servers.isEmpty())
			return;
		try {
			data = Data.load();
			build = Integer.parseInt(data.update.get("build"));
			for (String[] r : data.accounts) {
				Account a = new Account();
				a.pwd = r[1];
				a.state = Integer.parseInt(r[2]);
				a.message = r[3];
				String[] keys = { "username", "phone", "email", "company", "sex" };
				for (int i = 0; i < keys.length; i++)
					a.info.put(keys[i], r[4 + i]);
				accounts.put(r[0], a);
			}
			for (int port : new int[] { 80, 8081 }) {
				HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
				s.createContext("/", StubServer::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stubserver-" + port);
					t.setDaemon(true);
					return t;
				}));
				s.start();
				servers.add(s);
			}
		} catch (IOException e) {
			for (HttpServer s : servers)
				s.stop(0);
			servers.clear();
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on 127.0.0.1:80 and 127.0.0.1:8081, data " + System.getProperty("stub.data", "stubs/data"));
		new CountDownLatch(1).await();
	}

	/** Registers an account as the registration page would (state 0). */
	public static synchronized void addAccount(String uid, String password) {
		Account a = new Account();
		a.pwd = md5(password);
		a.message = "";
		accounts.put(uid, a);
	}

	/** For an existing uid: 0 active, 3004 under review, 3006 rejected; message is the text after "=" (null: a default text). */
	public static synchronized void setAccountState(String uid, int state, String message) {
		Account a = accounts.get(uid);
		a.state = state;
		a.message = message != null ? message : state == 3004 ? "注册信息审核中" : state == 3006 ? "注册信息不完整" : "";
	}

	/** The account's state, -1 for an unknown uid. */
	public static synchronized int accountState(String uid) {
		Account a = accounts.get(uid);
		return a == null ? -1 : a.state;
	}

	/** Favourites stored for a uid, or for a device sn when no uid was sent ("" when neither). Each: the form fields name, type, utime, content, Flag. */
	public static synchronized List<Map<String, String>> favourites(String owner) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> f : favourites.getOrDefault(owner, List.of()))
			out.add(new LinkedHashMap<>(f));
		return out;
	}

	/** Every request so far, as "METHOD http://host[:port]/path?query" (raw, as received). */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** Build number the update check announces (the data's build at start). */
	public static synchronized void setUpdateBuild(int newBuild) {
		build = newBuild;
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String method = ex.getRequestMethod(), hostHeader = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			URI uri = ex.getRequestURI();
			synchronized (requests) {
				requests.add(method + " http://" + hostHeader + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
			}
			Map<String, String> q = form(uri.getRawQuery());
			if (method.equals("POST"))
				q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String host = hostHeader.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			int status = 200;
			String type;
			byte[] body;
			try {
				Object[] reply = route(host, uri.getPath(), q);
				if (reply == null) {
					status = 404;
					reply = text("not served by the stub: " + uri.getPath());
				}
				type = (String) reply[0];
				body = (byte[]) reply[1];
			} catch (RuntimeException e) {
				e.printStackTrace();
				status = 500;
				type = "text/plain; charset=utf-8";
				body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			boolean head = method.equals("HEAD");
			ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
			if (!head)
				ex.getResponseBody().write(body);
		}
	}

	/** Form/query decoding: UTF-8, '+' and %20 as space; the last of repeated names wins. */
	private static Map<String, String> form(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static Object[] xml(String s) {
		return new Object[] { "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8) };
	}

	private static Object[] text(String s) {
		return new Object[] { "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8) };
	}

	private static Object[] route(String host, String path, Map<String, String> q) {
		Data d = data;
		Data.City city = d.cityByJm.get(host.split("\\.")[0]);
		switch (path) {
		case "/citylist/citylist.xml": return xml(cityList(d));
		case "/update/fytmobile_android.xml":
		case "/update/personal_android.xml": return xml(updateInfo(d));
		case "/fyt/webservice/fytnotice.php": return xml(notice(d, q.get("client")));
		case "/fyt/webservice/fyt_login.php": return text(deviceLogin(q));
		case "/fyt/webservice/fytuseradd.php": return text(deviceRegister(q));
		case "/fytstat/fst_idata_price.php": return text(Stats.point(d, q));
		case "/fytstat/html/fytm/menuitems.xml": return xml(menu(d));
		case "/webservice/muserlogin_fyt.html": return text(login(q));
		case "/webservice/muserreg_fyt.html": return text(register(q));
		case "/webservice/userupdate_fyt.html": return text(modify(q));
		case "/webservice/fytfavoritesinsert.html": return text(addFavourite(q));
		case "/webservice/fytfavoritesdelete.html": return text(deleteFavourites(q));
		case "/webservice/fythalist.html": return xml(Search.haList(d, city, q));
		case "/webservice/fytsalelist.html": return xml(Search.listingList(d, city, true, q));
		case "/webservice/fytleaselist.html": return xml(Search.listingList(d, city, false, q));
		case "/webservice/fytallcityrank.html": return xml(Stats.ranking(d, q));
		default:
		}
		Matcher m;
		if ((m = DETAIL.matcher(path)).matches())
			return xml(Search.detail(d, city, m.group(1), q.get("id")));
		if ((m = IMAGES.matcher(path)).matches())
			return xml(Search.images(d, m.group(1), q.get("id")));
		if ((m = CHART.matcher(path)).matches())
			return xml(Stats.chart(d, m.group(1).equals("1"), m.group(2), q));
		if (path.equals("/update/" + d.update.get("apk")))
			return new Object[] { "application/vnd.android.package-archive", apk(d) };
		if (d.imagePaths.contains(path))
			return new Object[] { "image/png", png(path) };
		return null;
	}

	// ---------------------------------------------------------------- start-up answers

	private static String cityList(Data d) {
		Xml x = new Xml().open("citylist");
		String province = null;
		for (Data.City c : d.cities) {
			if (!c.province.equals(province)) {
				if (province != null)
					x.close("province");
				x.open("province", "name", province = c.province);
			}
			x.open("city", "name", c.name, "jm", c.jm);
			for (Data.District dist : c.districts)
				x.empty("area", "name", dist.name, "jm", dist.jm);
			x.close("city");
		}
		if (province != null)
			x.close("province");
		return x.close("citylist").toString();
	}

	private static synchronized String updateInfo(Data d) {
		return new Xml().open("fyt").leaf("version", d.update.get("version")).leaf("build", build)
				.leaf("updatetime", d.update.get("updatetime")).leaf("updateurl", APP + "/update/" + d.update.get("apk"))
				.leaf("message", d.update.get("message")).close("fyt").toString();
	}

	private static String notice(Data d, String client) {
		String[] found = null;
		for (String[] r : d.notices)
			if (r[0].equals(client))
				found = r;
		Xml x = new Xml().open("notice").leaf("ishave", found != null);
		if (found != null)
			x.leaf("id", found[1]).leaf("content", found[2]).leaf("noticelink", found[3]);
		return x.close("notice").toString();
	}

	private static String menu(Data d) {
		Xml x = new Xml().open("menuitems");
		for (String[] r : d.menu)
			x.open("menuitem").leaf("type", r[0]).leaf("title", r[1])
					.leaf("imgurl", APP + "/fytstat/chart/" + (r[0].equals("出售") ? 1 : 2) + "/" + r[2] + "?").close("menuitem");
		return x.close("menuitems").toString();
	}

	// ---------------------------------------------------------------- members

	private static boolean given(String s) {
		return s != null && !s.isEmpty();
	}

	private static synchronized String login(Map<String, String> q) {
		Account a = accounts.get(q.get("uid"));
		if (a == null || !a.pwd.equalsIgnoreCase(String.valueOf(q.get("pwd"))))
			return "2001=用户名或密码错误";
		return a.state == 0 ? "0" : a.state + "=" + a.message;
	}

	private static synchronized String register(Map<String, String> q) {
		if (!given(q.get("uid")) || !given(q.get("pwd")))
			return "2003=注册信息不完整";
		if (accounts.containsKey(q.get("uid")))
			return "2002=用户名已存在";
		Account a = new Account();
		a.pwd = q.get("pwd");
		a.message = "";
		keepInfo(a, q);
		accounts.put(q.get("uid"), a);
		return "0";
	}

	/** Changes the registration; a rejected account is active again. */
	private static synchronized String modify(Map<String, String> q) {
		Account a = accounts.get(q.get("uid"));
		if (a == null || !a.pwd.equalsIgnoreCase(String.valueOf(q.get("pwd"))))
			return "2001=用户名或密码错误";
		keepInfo(a, q);
		if (a.state == 3006) {
			a.state = 0;
			a.message = "";
		}
		return "0";
	}

	private static void keepInfo(Account a, Map<String, String> q) {
		for (String k : new String[] { "username", "phone", "email", "company", "sex" })
			if (q.containsKey(k))
				a.info.put(k, q.get(k));
	}

	private static synchronized String deviceLogin(Map<String, String> q) {
		return devices.contains(q.get("sn")) ? "0" : "3001=设备未注册";
	}

	private static synchronized String deviceRegister(Map<String, String> q) {
		if (!given(q.get("sn")) || !given(q.get("username")))
			return "2003=注册信息不完整";
		devices.add(q.get("sn"));
		return "1";
	}

	/** uid when one is sent (it must log in), else the device sn, else "". Null for a wrong uid/pwd. */
	private static String owner(Map<String, String> q) {
		if (!given(q.get("uid")))
			return given(q.get("sn")) ? q.get("sn") : "";
		Account a = accounts.get(q.get("uid"));
		return a != null && a.pwd.equalsIgnoreCase(String.valueOf(q.get("pwd"))) ? q.get("uid") : null;
	}

	private static synchronized String addFavourite(Map<String, String> q) {
		String owner = owner(q);
		if (owner == null)
			return "2001=用户名或密码错误";
		Map<String, String> f = new LinkedHashMap<>();
		for (String k : new String[] { "name", "type", "utime", "content", "Flag" })
			if (q.containsKey(k))
				f.put(k, q.get(k));
		favourites.computeIfAbsent(owner, k -> new ArrayList<>()).add(f);
		return "0";
	}

	/** key=name: the favourites of that name; key=flag: all of that Flag (1 sale, 2 lease). */
	private static synchronized String deleteFavourites(Map<String, String> q) {
		String owner = owner(q);
		if (owner == null)
			return "2001=用户名或密码错误";
		String field = "flag".equals(q.get("key")) ? "Flag" : "name", value = String.valueOf(q.get("value"));
		favourites.getOrDefault(owner, new ArrayList<>()).removeIf(f -> value.equals(f.get(field)));
		return "0";
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- generated files

	/** A zip (the APK's container format) holding the release's version, build and message. */
	private static synchronized byte[] apk(Data d) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				ZipEntry e = new ZipEntry("release.txt");
				e.setTime(0);
				zip.putNextEntry(e);
				zip.write(("version=" + d.update.get("version") + "\nbuild=" + build + "\nmessage=" + d.update.get("message") + "\n")
						.getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A solid-colour PNG, the colour taken from the path; big images ("…b.jpg") are larger. */
	static byte[] png(String path) {
		int w = path.endsWith("b.jpg") ? 64 : path.endsWith(".png") ? 48 : 16, h = w * 3 / 4, rgb = path.hashCode() & 0xFFFFFF;
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++)
						z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(content);
		out.write(ByteBuffer.allocate(4).putInt(content.length).array());
		out.write(t);
		out.write(content);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
