// Stand-in for the ad service that ad.preload talks to: a plain HTTP server on this machine that
// serves the ads of a folder (one folder a tag: ad.html with [[[name]]] placeholders, the files they
// name, and headers.properties with the ad's G- headers) and prints one line for each request.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AdServer implements HttpHandler {
	private final HttpServer server;
	private final File ads;
	private final String base;

	private AdServer(HttpServer server, File ads) {
		this.server = server;
		this.ads = ads;
		this.base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Port 0 takes a free one. */
	public static AdServer start(int port, File ads) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		AdServer adServer = new AdServer(http, ads);
		http.createContext("/", adServer);
		http.start();
		return adServer;
	}

	public String url() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			String tag = query.get("tag");
			File dir = new File(ads, String.valueOf(tag));
			if (path.startsWith("/files/")) {
				File file = new File(ads, path.substring("/files/".length()));
				send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
			} else if (path.equals("/imp")) {
				String kind = query.containsKey("time") ? "duration " + query.get("time")
						: query.containsKey("referer") ? "click " + query.get("referer") : "impression";
				report(exchange, kind + " " + tag);
			} else if (path.equals("/fail")) {
				report(exchange, "no material " + tag + " error " + query.get("error"));
			} else if (!path.equals("/open") && !path.equals("/ad")) {
				send(exchange, 404, new byte[0]);
			} else if (!new File(dir, "ad.html").isFile()) {
				System.out.println("ad server: no ad " + tag);
				exchange.getResponseHeaders().add("G-PluType", "-1");
				exchange.getResponseHeaders().add("G-ErrorNum", "1");
				send(exchange, 200, new byte[0]);
			} else {
				serveAd(exchange, path.equals("/ad") ? "direct" : query.get("part"), tag, dir);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0]);
		}
	}

	private void serveAd(HttpExchange exchange, String part, String tag, File dir) throws IOException, JSONException {
		System.out.println("ad server: " + part + " " + tag);
		Properties headers = new Properties();
		InputStream in = new FileInputStream(new File(dir, "headers.properties"));
		try {
			headers.load(in);
		} finally {
			in.close();
		}
		for (String name : headers.stringPropertyNames()) {
			exchange.getResponseHeaders().add(name, headers.getProperty(name));
		}
		String query = "?tag=" + URLEncoder.encode(tag, "UTF-8");
		exchange.getResponseHeaders().add("G-PluType", "1");
		exchange.getResponseHeaders().add("G-ImpInfoUrl", base + "/imp" + query);
		exchange.getResponseHeaders().add("G-FailUrl", base + "/fail" + query);

		String html = new String(Files.readAllBytes(new File(dir, "ad.html").toPath()), "UTF-8");
		JSONObject imgs = new JSONObject();
		JSONObject statics = new JSONObject();
		for (String name : dir.list()) {
			String fileUrl = base + "/files/" + URLEncoder.encode(tag, "UTF-8") + "/" + name;
			if (name.equals("ad.html") || name.equals("headers.properties")) {
				continue;
			} else if (name.matches(".*\\.(png|jpg|gif)")) {
				imgs.put(name, fileUrl);
			} else {
				statics.put(name, fileUrl);
			}
			if (part.equals("direct")) {
				html = html.replace("[[[" + name + "]]]", fileUrl);
			}
		}
		String body = "";
		if (part.equals("direct")) {
			body = html;
		} else if (part.equals("body")) {
			body = new JSONObject().put("html", html).put("imgs", imgs).put("static", statics).toString();
		}
		send(exchange, 200, body.getBytes("UTF-8"));
	}

	private void report(HttpExchange exchange, String line) throws IOException {
		System.out.println("ad server: " + line);
		send(exchange, 200, new byte[0]);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
