/*
 * Sends every ad request through one shared pooled HTTP client that knows only the http scheme,
 * with 10 s connect and 20 s socket timeouts, and keeps one lazily made AdPreloader per tag. fetch
 * buffers each body so the connection goes back to the pool at once, and turns failures into a
 * logged warning and a null result instead of an exception. The screen getters read
 * MIXView.instance's context, so MIXView.initWithID must have run first.
 */
package ad.preload;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.entity.BufferedHttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network and parsing helpers, and one preloader for each ad tag.
 */
final class AdHelper {
	// plain http only: the platform's own org.apache.http classes stand in the way of httpclient's TLS
	private static final HttpClient client = HttpClientBuilder.create()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(20000).build()).build();

	/**
	 * Entries are added by getPreloader and nothing here removes them, so a tag's preloader and
	 * its state last as long as this helper.
	 */
	private final HashMap<String, AdPreloader> preloaders = new HashMap<String, AdPreloader>();

	/**
	 * Synchronized so that a background preload and a show request for the same tag, arriving
	 * together, still share one preloader instead of making two.
	 */
	synchronized AdPreloader getPreloader(String adTag) {
		AdPreloader preloader = preloaders.get(adTag);
		if (preloader == null) {
			preloader = new AdPreloader(adTag);
			preloaders.put(adTag, preloader);
		}
		return preloader;
	}

	AdInfo getAdInfo(String adTag) {
		return getPreloader(adTag).getAd();
	}

	/**
	 * @param okOnly true to take only a 200 response
	 * @return the response, or null when the server can't be reached
	 */
	static HttpResponse fetch(String url, boolean okOnly) {
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getEntity() != null) {
				// read at once, so the connection goes back to the pool
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			// The status is checked only after buffering; with okOnly false any status, such as
			// 404, is handed back, and httpGet ignores it.
			if (okOnly && response.getStatusLine().getStatusCode() != 200) {
				AdLog.warn("Request refused: " + response.getStatusLine(), url);
				return null;
			}
			return response;
		} catch (IOException e) {
			// Timeouts and refused connections arrive here as IOException; callers see only null.
			AdLog.warn("Request failed: " + url, e.toString());
			return null;
		} catch (IllegalArgumentException e) {
			// new HttpGet throws this for a string that is not a valid URI, so a malformed ad URL
			// is logged rather than thrown.
			AdLog.warn("Bad request url: " + url, e.toString());
			return null;
		}
	}

	static void httpGet(String url) {
		fetch(url, false);
	}

	/** Fires a GET on its own thread. */
	static void reportUrl(String url) {
		new HttpGetThread(url).start();
	}

	/**
	 * @return the value of key in the JSON object raw, or null when either is absent
	 */
	static String extract(String raw, String key) {
		if (raw == null) {
			return null;
		}
		try {
			// opt gives null for a missing key and JSONObject.NULL for an explicit null; both come
			// back as null, and other values as their text, so {"n":5} with key n gives "5".
			Object value = new JSONObject(raw).opt(key);
			return value == null || value == JSONObject.NULL ? null : value.toString();
		} catch (JSONException e) {
			AdLog.warn("Not a JSON object: " + raw, e.toString());
			return null;
		}
	}

	/**
	 * @return the JSON object raw as a map, or null for an absent map
	 */
	static HashMap<String, String> parseMap(String raw) {
		if (raw == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Any JSON error, even in one entry, makes the whole result null rather than a partial
		// map; an empty object gives an empty map.
		try {
			JSONObject object = new JSONObject(raw);
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, object.getString(key));
			}
		} catch (JSONException e) {
			AdLog.warn("Not a JSON map: " + raw, e.toString());
			return null;
		}
		return map;
	}

	static int getWidth() {
		return MIXView.instance.context.getResources().getDisplayMetrics().widthPixels;
	}

	static int getHeight() {
		return MIXView.instance.context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Only the language code, such as "en", with no region part.
	 */
	static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
