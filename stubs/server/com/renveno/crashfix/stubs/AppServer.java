// Stand-in for the app's server (api.example, install.example, download.example): a small HTTP server on
// 127.0.0.1 that computes its answers from the posted g_post_install JSON and its data file
// (stubs/server/data/server.json), and serves the files it builds. It answers as an HTTP proxy too, so
// start() points this JVM at it with the http.proxyHost/http.proxyPort settings.
package com.renveno.crashfix.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServer {
	private static HttpServer server;

	/** Starts the server once and points this JVM's HTTP at it; returns its port. */
	public static synchronized int start() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", AppServer::handle);
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** Its data file: stubs/server/data/server.json, or the one the setting crashfix.server.data names. */
	private static JSONObject data() throws Exception {
		return JSON.parseObject(new String(Files.readAllBytes(new File(System.getProperty("crashfix.server.data", "stubs/server/data/server.json")).toPath()), "UTF-8"));
	}

	private static void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] answer;
			String type = "application/json; charset=utf-8";
			if (path.startsWith("/index/")) {
				JSONObject post = JSON.parseObject(formField(exchange.getRequestBody(), "g_post_install"));
				if (path.equals("/index/g_install")) {
					answer = install(post.getJSONObject("params")).getBytes("UTF-8");
				} else if (path.equals("/index/g_update")) {
					answer = update(post.getJSONObject("body")).getBytes("UTF-8");
				} else if (path.equals("/index/get_hosts")) {
					JSONObject hosts = new JSONObject();
					hosts.put("data", data().getJSONArray("hosts"));
					answer = hosts.toJSONString().getBytes("UTF-8");
				} else {
					answer = null;
				}
			} else {
				type = "application/octet-stream";
				answer = file(path);
			}
			if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private static String formField(InputStream body, String name) throws Exception {
		String form = new String(body.readAllBytes(), "UTF-8");
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		throw new IllegalArgumentException("no " + name);
	}

	/**
	 * The plan for what installgsf/installplay ask (both "0": the whole set): the zip of those apks,
	 * the services moved into /system, Play installed, hosts when the phone can't connect
	 * (timestamp "0"), and a reboot after a move.
	 */
	static String install(JSONObject params) throws Exception {
		JSONObject data = data();
		int sysversion = params.getIntValue("sysversion");
		JSONObject answer = new JSONObject();
		if (sysversion < data.getIntValue("minsdk") || sysversion > data.getIntValue("maxsdk")) {
			JSONObject mode = new JSONObject();
			mode.put("msg", URLEncoder.encode("Android API " + sysversion + " 暂无安装包", "UTF-8"));
			answer.put("mode", mode);
			return answer.toJSONString();
		}
		boolean whole = "0".equals(params.getString("installgsf")) && "0".equals(params.getString("installplay"));
		String set = whole ? "all" : "1".equals(params.getString("installgsf")) ? "gsf" : "play";
		List<JSONObject> apks = apks(set);
		byte[] zip = zip(set);
		String folder = "$sdcard/jaldara/com.renveno.crashfix";
		JSONArray steps = new JSONArray();

		JSONObject download = step("download");
		download.put("url", "http://download.example/gapps/gapps-" + set + ".zip");
		download.put("savepath", folder);
		download.put("md5", md5(zip));
		download.put("size", zip.length);
		download.put("needupzip", 1);
		download.put("name", "谷歌安装包");
		steps.add(download);

		JSONArray moves = new JSONArray();
		JSONArray installs = new JSONArray();
		for (JSONObject apk : apks) {
			if (apk.containsKey("destination")) {
				JSONObject move = new JSONObject();
				move.put("source", folder + "/" + apk.getString("file"));
				move.put("destination", apk.getString("destination"));
				moves.add(move);
			} else {
				installs.add(folder + "/" + apk.getString("file"));
			}
		}
		if (!moves.isEmpty()) {
			steps.add(step("mv").fluentPut("paths", moves));
		}
		if (!installs.isEmpty()) {
			steps.add(step("install").fluentPut("paths", installs));
		}
		if ("0".equals(params.getString("timestamp"))) {
			steps.add(step("host").fluentPut("hosts", data.getJSONArray("hosts")));
		}
		if (!moves.isEmpty()) {
			steps.add(step("reboot").fluentPut("cmd", "reboot"));
		}
		answer.put("data", steps);
		return answer.toJSONString();
	}

	private static JSONObject step(String type) {
		JSONObject step = new JSONObject(true);
		step.put("type", type);
		return step;
	}

	/** "1" for each package whose held apk is newer than the posted version code. */
	static String update(JSONObject body) throws Exception {
		JSONObject codes = new JSONObject();
		for (JSONObject apk : apks("all")) {
			String name = apk.getString("package");
			if (!name.equals("com.google.android.gms")) {
				JSONObject posted = body.getJSONObject(name);
				int installed = posted == null ? 0 : posted.getIntValue("versioncode");
				codes.put(name, apk.getIntValue("versioncode") > installed ? "1" : "0");
			}
		}
		return new JSONObject().fluentPut("data", codes).toJSONString();
	}

	/** The held apks of a set: "gsf" the services, "play" the store, "all" both. */
	private static List<JSONObject> apks(String set) throws Exception {
		List<JSONObject> apks = new ArrayList<JSONObject>();
		for (Object item : data().getJSONArray("apks")) {
			JSONObject apk = (JSONObject) item;
			boolean play = apk.getString("file").endsWith("Play.apk");
			if (set.equals("all") || set.equals("play") == play) {
				apks.add(apk);
			}
		}
		return apks;
	}

	/** A held apk's bytes: its package and version, as the phone stand-in's pm reads nothing more. */
	private static byte[] apk(String packageName, int versionCode) throws Exception {
		return ("apk " + packageName + " " + versionCode + "\n").getBytes("UTF-8");
	}

	private static byte[] zip(String set) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (JSONObject apk : apks(set)) {
			ZipEntry entry = new ZipEntry(apk.getString("file"));
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(apk(apk.getString("package"), apk.getIntValue("versioncode")));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static byte[] file(String path) throws Exception {
		if (path.startsWith("/gapps/gapps-") && path.endsWith(".zip")) {
			String set = path.substring("/gapps/gapps-".length(), path.length() - ".zip".length());
			return set.matches("all|gsf|play") ? zip(set) : null;
		}
		String packageName = data().getJSONObject("files").getString(path);
		return packageName == null ? null : apk(packageName, 1);
	}

	static String md5(byte[] bytes) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}
}
