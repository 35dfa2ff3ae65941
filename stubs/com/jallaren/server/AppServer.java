// Stand-in for the app's server (accounts, contact backup, update/policy/member checks) and its billing service, on this machine.
package com.jallaren.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small HTTP server answering the client's commands (POST /cmd/<id>?params, body = upload) with
 * flat XML, from what it was sent and what it stores. start() runs it on 127.0.0.1 and points the
 * setting "cm.server.url" at it. Billing answers unpaid (PaymentResult 401) unless a test calls
 * setPaid(true).
 */
public class AppServer {
	public static final String PROPERTY = "cm.server.url";
	private static HttpServer server;
	private static boolean paid;
	/** account name -> Base64 password */
	static final Map<String, String> accounts = new HashMap<String, String>();
	/** account name -> content type -> stored backup */
	static final Map<String, Map<String, byte[]>> backups = new HashMap<String, Map<String, byte[]>>();
	/** uid -> user type (32 = free, 70 = member) */
	static final Map<String, Integer> members = new HashMap<String, Integer>();
	/** data module id (1 trash-SMS rules, 2 black/white list, 3 yellow page) -> version */
	static final Map<String, String> modules = new LinkedHashMap<String, String>();
	/** subscription option id -> text */
	static final Map<String, String> options = new LinkedHashMap<String, String>();
	/** open payments: sequence id -> option id */
	static final Map<String, String> payments = new HashMap<String, String>();
	static final AtomicInteger seq = new AtomicInteger(1000);
	static final byte[] WEB_KEY = "cm-web-code-key!".getBytes(StandardCharsets.US_ASCII);
	static int latestVersion = 0;
	static String latestVersionName = "";
	static byte[] latestPackage;

	static {
		options.put("1_30", "VIP member, 1 month");
		options.put("2_365", "VIP member, 12 months");
	}

	public static synchronized int start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", AppServer::handle);
			server.start();
			// -Dcm.server.app=CODE:NAME:FILE: the server holds that package as the newest version
			String[] app = System.getProperty("cm.server.app", "").split(":", 3);
			if (app.length == 3) {
				try {
					publishApp(Integer.parseInt(app[0]), app[1], java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(app[2])));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		int port = server.getAddress().getPort();
		System.setProperty(PROPERTY, "http://127.0.0.1:" + port);
		return port;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			System.clearProperty(PROPERTY);
		}
	}

	public static synchronized void setPaid(boolean p) {
		paid = p;
	}

	/** What the server holds as the newest data module versions and app version. */
	public static synchronized void publish(String moduleId, String version) {
		modules.put(moduleId, version);
	}

	public static synchronized void publishApp(int versionCode, String versionName) {
		latestVersion = versionCode;
		latestVersionName = versionName;
	}

	/** The new version with its package, which the update download (command 4100, Download=1) hands out. */
	public static synchronized void publishApp(int versionCode, String versionName, byte[] apk) {
		publishApp(versionCode, versionName);
		latestPackage = apk;
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		byte[] body = readAll(ex.getRequestBody());
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "text/xml; charset=UTF-8";
		int status = 200;
		synchronized (AppServer.class) {
			StringBuilder x = new StringBuilder();
			if (path.startsWith("/cmd/")) {
				int cmd;
				try {
					cmd = Integer.parseInt(path.substring(5));
				} catch (NumberFormatException e) {
					cmd = 0;
				}
				if (cmd == 4125 && login(p) && stored(p) != null) {
					out = stored(p);
					type = "application/octet-stream";
				} else if (cmd == 4100 && "1".equals(p.get("Download")) && latestPackage != null && latestVersion > parse(p.get("verid"))) {
					out = latestPackage;
					type = "application/octet-stream";
				} else {
					if (!command(cmd, p, body, x)) {
						status = 404;
					}
					out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>" + x + "</Response>").getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.equals("/web/m") || path.equals("/member/m") || path.equals("/pay")) {
				type = "text/html; charset=UTF-8";
				out = page(path, p).getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				out = new byte[0];
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static boolean command(int cmd, Map<String, String> p, byte[] body, StringBuilder x) {
		String user = p.get("Username");
		String uid = p.containsKey("uid") ? p.get("uid") : "0";
		switch (cmd) {
		case 4120: // check user name
			if (!isEmail(user)) {
				code(x, "-1");
			} else if (accounts.containsKey(user)) {
				code(x, "-2");
				el(x, "Message", suggestions(user));
			} else {
				code(x, "0");
			}
			return true;
		case 4121: // create account
			if (!isEmail(user) || decode(p.get("Password")).length() < 6) {
				code(x, "-2");
			} else if (accounts.containsKey(user)) {
				code(x, "-1");
			} else {
				accounts.put(user, p.get("Password"));
				code(x, "0");
			}
			return true;
		case 4122: // log in
			code(x, login(p) ? "0" : "-1");
			return true;
		case 4123: // change password
			if (login(p) && decode(p.get("NewPassword")).length() >= 6) {
				accounts.put(user, p.get("NewPassword"));
				code(x, "0");
			} else {
				code(x, "-1");
			}
			return true;
		case 4124: // store a backup
			if (login(p)) {
				Map<String, byte[]> m = backups.get(user);
				if (m == null) {
					backups.put(user, m = new HashMap<String, byte[]>());
				}
				m.put(contentType(p), body);
				code(x, "0");
				el(x, "Size", String.valueOf(body.length));
			} else {
				code(x, "-1");
			}
			return true;
		case 4125: // restore: no backup or wrong account
			code(x, login(p) ? "-3" : "-1");
			return true;
		case 4099: // policy (data) update
		case 4114: // yellow page update
			code(x, "0");
			modules(x, p, cmd == 4114 ? new String[] {"3"} : new String[] {"1", "2"});
			return true;
		case 4100: // app update
			code(x, "0");
			if (latestVersion > parse(p.get("verid"))) {
				x.append("<Message type=\"1\">").append(esc("Version " + latestVersionName + " is available.")).append("</Message>");
				el(x, "Version", String.valueOf(latestVersion));
			}
			return true;
		case 4103: // member status
			code(x, "0");
			status(x, uid);
			return true;
		case 4108: // subscribe
			return subscribe(p, uid, x);
		case 4111: // unsubscribe: the one option, once chosen, ends the membership
			code(x, "0");
			if (p.get("OptionSelected") == null) {
				x.append("<Option id=\"0\">").append(esc("Cancel the membership")).append("</Option>");
			} else {
				members.remove(uid);
				x.append("<Message type=\"1\">").append(esc("The membership is cancelled.")).append("</Message>");
				status(x, uid);
			}
			return true;
		case 4107: // payment message code
		case 4126: // billing: confirm a payment
			if (!payments.containsKey(p.get("SeqId"))) {
				code(x, "-1");
			} else {
				code(x, "0");
				el(x, "SeqId", p.get("SeqId"));
				el(x, "PaymentResult", paid ? "402" : "401");
			}
			return true;
		default:
			return false;
		}
	}

	private static boolean subscribe(Map<String, String> p, String uid, StringBuilder x) {
		String option = p.get("OptionSelected");
		String seqId = p.get("SeqId");
		if (p.containsKey("PaymentResult") && payments.containsKey(seqId)) {
			if (paid) {
				members.put(uid, Integer.valueOf(70));
				payments.remove(seqId);
				code(x, "0");
			} else {
				code(x, "-1");
				x.append("<Message type=\"1\">").append(esc("The payment was not received.")).append("</Message>");
			}
			status(x, uid);
		} else if (option == null || !options.containsKey(option)) {
			code(x, "0");
			for (Map.Entry<String, String> o : options.entrySet()) {
				x.append("<Option id=\"").append(esc(o.getKey())).append("\">").append(esc(o.getValue())).append("</Option>");
			}
		} else {
			String id = String.valueOf(seq.incrementAndGet());
			payments.put(id, option);
			code(x, "0");
			el(x, "OperationType", "5");
			el(x, "SeqId", id);
			el(x, "Title", options.get(option));
			el(x, "WapRechargeUrl", System.getProperty(PROPERTY, "") + "/pay?SeqId=" + id);
			el(x, "CheckTimes", "3");
			el(x, "CheckInterval", "5");
		}
		return true;
	}

	/** The pages the app opens in the browser: the backed-up contacts, the member page, the WAP payment. */
	private static String page(String path, Map<String, String> p) {
		StringBuilder h = new StringBuilder("<html><body>");
		if (path.equals("/pay")) {
			h.append(payments.containsKey(p.get("SeqId")) ? (paid ? "Payment received." : "Payment not completed.") : "Unknown payment.");
			return h.append("</body></html>").toString();
		}
		String[] code = decrypt(p.get("code")).split("#", 3);
		Map<String, String> account = new HashMap<String, String>();
		if (code.length == 3) {
			account.put("Username", code[0]);
			account.put("Password", code[1]);
		}
		if (!login(account)) {
			h.append("The account could not be verified.");
		} else if (path.equals("/member/m")) {
			h.append(esc(code[0])).append(": user type ").append(members.containsKey(p.get("uid")) ? members.get(p.get("uid")) : 32);
		} else {
			byte[] vcf = stored(account);
			h.append("<h1>").append(esc(code[0])).append("</h1><ul>");
			for (String line : vcf == null ? new String[0] : new String(vcf, StandardCharsets.UTF_8).split("\r?\n")) {
				if (line.startsWith("FN:") || line.startsWith("TEL")) {
					h.append(line.startsWith("FN:") ? "<li>" : " ").append(esc(line.substring(line.indexOf(':') + 1)));
				}
			}
			h.append("</ul>");
		}
		return h.append("</body></html>").toString();
	}

	/** The hex code the app makes with its web-code cipher (AES, the key both sides hold). */
	private static String decrypt(String hex) {
		try {
			byte[] b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(WEB_KEY, "AES"));
			return new String(c.doFinal(b), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	private static void status(StringBuilder x, String uid) {
		Integer t = members.get(uid);
		el(x, "UserType", String.valueOf(t == null ? 32 : t));
	}

	private static void modules(StringBuilder x, Map<String, String> p, String[] ids) {
		for (String id : ids) {
			String sent = p.get(id.equals("1") ? "TrashSMSDBVersion" : id.equals("2") ? "BlackWhiteListDBVersion" : "YellowPageVersion");
			String held = modules.get(id);
			if (held != null && held.compareTo(sent == null ? "" : sent) > 0) {
				x.append("<Module id=\"").append(id).append("\" version=\"").append(esc(held)).append("\"/>");
				x.append("<Message type=\"1\">").append(esc("New data (version " + held + ") is available.")).append("</Message>");
			}
		}
	}

	private static boolean login(Map<String, String> p) {
		String pwd = accounts.get(p.get("Username"));
		return pwd != null && pwd.equals(p.get("Password"));
	}

	private static byte[] stored(Map<String, String> p) {
		Map<String, byte[]> m = backups.get(p.get("Username"));
		return m == null ? null : m.get(contentType(p));
	}

	private static String contentType(Map<String, String> p) {
		return p.containsKey("ContentType") ? p.get("ContentType") : "CM_VCARD";
	}

	private static String suggestions(String user) {
		int at = user.indexOf('@');
		StringBuilder sb = new StringBuilder();
		for (int i = 1, n = 0; n < 3; i++) {
			String s = user.substring(0, at) + i + user.substring(at);
			if (!accounts.containsKey(s)) {
				sb.append(n++ == 0 ? "" : ",").append(s);
			}
		}
		return sb.toString();
	}

	private static boolean isEmail(String s) {
		return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static String decode(String b64) {
		try {
			return new String(Base64.getDecoder().decode(b64 == null ? "" : b64), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static void code(StringBuilder x, String code) {
		el(x, "Code", code);
	}

	private static void el(StringBuilder x, String tag, String text) {
		x.append('<').append(tag).append('>').append(esc(text)).append("</").append(tag).append('>');
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}
}
