/*
 * Downloads urls[0] off the main thread to the cache path from getFileName, then on the main
 * thread shows a short failure toast or starts an ACTION_VIEW intent with the APK type for the
 * package installer.
 */
package ad.preload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

/**
 * Downloads an ad's app into the cache and opens the package installer on it.
 */
final class DownloadTask extends AsyncTask<String, Void, File> {
	private final Context context;

	DownloadTask(Context context) {
		this.context = context;
	}

	@Override
	protected File doInBackground(String... urls) {
		String path = AdStorage.getFileName(urls[0]);
		String local = AdStorage.downloadFile(urls[0], path);
		// Removed whether or not the download worked, so the URL can be tried again.
		MIXViewActivity.pendingUrls.remove(urls[0]);
		return local.length() == 0 ? null : new File(path);
	}

	@Override
	protected void onPostExecute(File file) {
		if (file == null) {
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
