// Stand-in for the XP campaign server and the KR analytics server. Start it with the static XpKrServer.start() (port 18960, the one /com/nq/sdk/url.properties names; the Launch driver may call it) or start(port).
package com.ixtetec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * XP (under /xp): gzip JSON {"request":{type,...}} answered by gzip JSON {"response":{...}} with
 * the campaigns it was given: list "campaign" (type 1 on /product/get_list), "reward" (type 1 on
 * /product/reward), "custom" (3, by campaignIds), "promotion" (4), "native" (5, by placementId);
 * uploads (2) are kept; the upgrade check (6) answers what setUpgrade set. Files put with putFile
 * are served to GET /files/NAME. KR (under /kr): zlib XML with every byte XOR 110, answered the
 * same way with Command and Result Success.
 */
public class XpKrServer {

	public static final int DEFAULT_PORT = 18960;

	private final HttpServer server;
	private final Map<String, List<JSONObject>> campaigns = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private JSONObject upgrade = new JSONObject();
	private int deviceCount;

	/** Decoded XP requests ("request" objects) and their paths, in arrival order. */
	public final List<JSONObject> xpRequests = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<String> xpPaths = Collections.synchronizedList(new ArrayList<String>());
	/** Every uploaded event ("actions" entries). */
	public final List<JSONObject> uploadedActions = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Decoded KR request documents. */
	public final List<String> krRequests = Collections.synchronizedList(new ArrayList<String>());

	private XpKrServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/xp/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleXp(exchange);
			}
		});
		server.createContext("/kr", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleKr(exchange);
			}
		});
		server.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] data;
				synchronized (files) {
					data = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
				}
				reply(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static XpKrServer start() throws IOException {
		return start(DEFAULT_PORT);
	}

	/** @param port 0 picks a free port */
	public static XpKrServer start(int port) throws IOException {
		return new XpKrServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** @param list one of campaign, reward, custom, promotion, native */
	public synchronized XpKrServer addCampaign(String list, JSONObject campaign) {
		if (!campaigns.containsKey(list)) {
			campaigns.put(list, new ArrayList<JSONObject>());
		}
		campaigns.get(list).add(campaign);
		return this;
	}

	public synchronized void setUpgrade(int versionCode, String apkUrl, String marketUrl, int intervalDays) throws Exception {
		upgrade = new JSONObject().put("versionCode", versionCode).put("apkUrl", apkUrl).put("marketUrl", marketUrl)
				.put("upgradeInterval", intervalDays);
	}

	/** @return the URL the file is served at */
	public String putFile(String name, byte[] data) {
		synchronized (files) {
			files.put(name, data);
		}
		return getBaseUrl() + "/files/" + name;
	}

	private synchronized JSONArray list(String name, String key, JSONArray wanted) throws Exception {
		JSONArray result = new JSONArray();
		List<JSONObject> items = campaigns.get(name);
		if (items == null) {
			return result;
		}
		for (JSONObject item : items) {
			boolean match = wanted == null;
			for (int i = 0; !match && i < wanted.length(); i++) {
				match = wanted.getString(i).equals(item.optString(key));
			}
			if (match) {
				result.put(new JSONObject(item.toString()));
			}
		}
		return result;
	}

	private void handleXp(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			JSONObject request = new JSONObject(new String(read(new GZIPInputStream(exchange.getRequestBody())), "UTF-8"))
					.getJSONObject("request");
			xpPaths.add(path);
			xpRequests.add(request);
			String type = request.getString("type");
			JSONObject response = new JSONObject().put("type", type).put("returnCode", "0").put("protocol", "5.0.4");
			String deviceId = request.optString("deviceId");
			synchronized (this) {
				response.put("deviceId", deviceId.length() > 0 ? deviceId : "XPDEV" + (++deviceCount));
			}
			JSONObject intervals = new JSONObject().put("successInterval", "24").put("failBgRetryInterval", "1");
			if ("1".equals(type)) {
				response.put("campaignData", list(path.endsWith("/reward") ? "reward" : "campaign", null, null));
			} else if ("3".equals(type)) {
				response.put("campaignData", list("custom", "campaignId", request.optJSONArray("campaignIds")));
			} else if ("4".equals(type)) {
				intervals.put("successInterval", "120");
				response.put("campaignData", list("promotion", null, null));
			} else if ("5".equals(type)) {
				intervals.put("nativeInterval", 120).put("popupInterval", 120);
				response.put("campaignData", list("native", "placementId", request.optJSONArray("placementId")));
			} else if ("2".equals(type)) {
				JSONArray actions = request.optJSONArray("actions");
				for (int i = 0; actions != null && i < actions.length(); i++) {
					uploadedActions.add(actions.getJSONObject(i));
				}
			} else if ("6".equals(type)) {
				synchronized (this) {
					for (String key : new String[] { "versionCode", "apkUrl", "marketUrl" }) {
						if (upgrade.has(key)) {
							response.put(key, upgrade.get(key));
						}
					}
					intervals.put("upgradeInterval", upgrade.optInt("upgradeInterval", 10));
				}
			} else {
				response.put("type", "-1").put("returnCode", "1");
			}
			response.put("connectIntervals", intervals);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(new JSONObject().put("response", response).toString().getBytes("UTF-8"));
			gzip.close();
			reply(exchange, 200, out.toByteArray());
		} catch (Exception e) {
			reply(exchange, 400, new byte[0]);
		}
	}

	private void handleKr(HttpExchange exchange) throws IOException {
		try {
			byte[] body = read(exchange.getRequestBody());
			xor(body);
			String xml = new String(read(new InflaterInputStream(new ByteArrayInputStream(body))), "UTF-8");
			krRequests.add(xml);
			String command = tag(xml, "Command");
			String answer = "<Response><Command>" + command + "</Command><Result>Success</Result>"
					+ ("4".equals(command) ? "<IsValid>true</IsValid>" : "") + "</Response>";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(out);
			deflater.write(answer.getBytes("UTF-8"));
			deflater.close();
			byte[] data = out.toByteArray();
			xor(data);
			reply(exchange, 200, data);
		} catch (Exception e) {
			reply(exchange, 400, new byte[0]);
		}
	}

	private static String tag(String xml, String name) {
		int start = xml.indexOf("<" + name + ">");
		int end = xml.indexOf("</" + name + ">");
		return start < 0 || end < 0 ? "" : xml.substring(start + name.length() + 2, end);
	}

	private static void xor(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			data[i] ^= 110;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int len; (len = in.read(buffer)) != -1;) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
