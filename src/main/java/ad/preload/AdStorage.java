/*
 * Keeps the ad cache in a "mixview" folder of the app's private files directory, with the template
 * version in private shared preferences. Downloads are named from the URL's hash and last segment;
 * each ad's body (.html) and local-file list (.json) sit in a folder per adKey, named from objId
 * and updateTime, so a changed objId or update time finds no cached entry. All paths come from
 * MIXView.instance's context.
 */
package ad.preload;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad cache in the app's own storage: downloaded files, and for each tag the body and info of
 * its ad, kept under the ad's objId and update time.
 */
final class AdStorage {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String PREFS = "ad.preload";
	private static final String TP_VER = "tpVer";

	private static Context context() {
		return MIXView.instance.context;
	}

	static String getCacheDir() {
		return new File(context().getFilesDir(), "mixview").getPath();
	}

	/** The local path for the file at url. */
	static String getFileName(String url) {
		// The hex hash of the whole URL keeps files of the same name from different URLs apart, so
		// two different app.apk links give two names that both end in "_app.apk".
		return new File(getCacheDir(), Integer.toHexString(url.hashCode()) + "_" + Uri.parse(url).getLastPathSegment())
				.getPath();
	}

	/**
	 * @return the local file's URL, or "" when the download fails
	 */
	static String downloadFile(String url, String path) {
		// okOnly is true, so an error page is never saved as the file.
		HttpResponse response = AdHelper.fetch(url, true);
		if (response == null) {
			return "";
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				response.getEntity().writeTo(out);
			} finally {
				// Closed in finally so the file handle is released even when writeTo fails.
				out.close();
			}
		} catch (IOException e) {
			AdLog.warn("Download failed: " + url, e.toString());
			// The partial file is removed so later isFile checks, as in isAdComplete, do not take
			// it as downloaded.
			file.delete();
			return "";
		}
		return Uri.fromFile(file).toString();
	}

	static int getTpVer() {
		return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(TP_VER, -1);
	}

	static void setTpVer(int tpVer) {
		context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(TP_VER, tpVer).commit();
	}

	static void deleteRecursively(File file) {
		// listFiles is null for a plain file, which ends the recursion; children go first so each
		// directory is empty when it is deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	private static File adFile(AdInfo adInfo, String ext) {
		// Uri.encode keeps each key inside one path segment; adKey "default" and objId "9" give
		// mixview/default/9_ followed by updateTime and the extension.
		return new File(new File(getCacheDir(), Uri.encode(adInfo.adKey)), Uri.encode(adInfo.objId) + "_"
				+ adInfo.updateTime + ext);
	}

	private static boolean write(File file, String text) {
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), text.getBytes(UTF8));
			return true;
		} catch (IOException e) {
			AdLog.warn("Cache write failed: " + file, e.toString());
			return false;
		}
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), UTF8);
		} catch (IOException e) {
			// A missing file comes back as null, which the callers read as not cached.
			return null;
		}
	}

	/** Keeps the ad's local files (path to URL). */
	static boolean saveAdInfo(AdInfo adInfo, JSONObject localMappings) {
		return write(adFile(adInfo, ".json"), localMappings.toString());
	}

	/** True when every local file of the ad is still there. */
	static boolean isAdComplete(AdInfo adInfo) {
		// No list, unreadable JSON or any listed path that is not a file gives false; an empty
		// list gives true.
		String raw = read(adFile(adInfo, ".json"));
		if (raw == null) {
			return false;
		}
		try {
			JSONObject files = new JSONObject(raw);
			for (Iterator<String> paths = files.keys(); paths.hasNext();) {
				if (!new File(paths.next()).isFile()) {
					return false;
				}
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	static boolean saveAdBody(AdInfo adInfo) {
		return write(adFile(adInfo, ".html"), adInfo.content);
	}

	static boolean isAdCached(AdInfo adInfo) {
		// Checks only the body, not the files that isAdComplete looks at.
		return adFile(adInfo, ".html").isFile();
	}

	/** @return the cached body, or null */
	static String loadAdBody(AdInfo adInfo) {
		return read(adFile(adInfo, ".html"));
	}
}
