/*
 * Stand-in for the organisation's business server: the app update check
 * (/templet/default/MobileVersionUpdate.jsp), the package download (/download/upgrade.apk)
 * and its description page (/download/whatsnew.html), from data versions.newest.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class VersionPages implements HttpHandler {

	static final String CHECK_PATH = "/templet/default/MobileVersionUpdate.jsp";
	static final String DOWNLOAD_PATH = "/download/";
	static final String APK = "upgrade.apk";
	static final String WHATSNEW = "whatsnew.html";

	private final StandInServer server;

	VersionPages(StandInServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Versions.Version newest = server.data().versions.newest;
		if (path.equals(CHECK_PATH)) {
			check(exchange, newest);
		} else if (path.equals(DOWNLOAD_PATH + APK)) {
			Http.send(exchange, 200, "application/vnd.android.package-archive", apk(newest));
		} else if (path.equals(DOWNLOAD_PATH + WHATSNEW)) {
			Http.send(exchange, 200, "text/html; charset=UTF-8", whatsNew(newest).getBytes("UTF-8"));
		} else {
			Http.notFound(exchange);
		}
	}

	/** apkURL = "<download url>`<description page url>" and apkDesc when newest is newer, else both "". */
	private void check(HttpExchange exchange, Versions.Version newest) throws IOException {
		int appCode;
		try {
			appCode = Integer.parseInt(Http.query(exchange).get("versionCode").trim());
		} catch (RuntimeException e) {
			appCode = 0;
		}
		String base = Http.baseUrl(exchange, server.port());
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("succeed", "true");
		if (newest != null && newest.code > appCode) {
			reply.put("apkURL", base + DOWNLOAD_PATH + APK + "`" + base + DOWNLOAD_PATH + WHATSNEW);
			reply.put("apkDesc", newest.desc);
		} else {
			reply.put("apkURL", "");
			reply.put("apkDesc", "");
		}
		String json = new GsonBuilder().disableHtmlEscaping().create().toJson(reply);
		Http.send(exchange, 200, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
	}

	/** A small zip naming the version (no real package is needed). */
	private static byte[] apk(Versions.Version newest) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write((newest.code + " " + newest.name + "\n" + newest.desc + "\n").getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	private static String whatsNew(Versions.Version newest) {
		String name = Http.escape(newest.name);
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Version " + name
				+ "</title></head>\n<body><h3>Version " + name + "</h3>\n<p>" + Http.escape(newest.desc)
				+ "</p></body></html>\n";
	}
}
