/*
 * Starts a WebView download once per URL, keeping seen URLs in a shared set and showing a toast
 * that says whether a download began or is already running.
 */
package ad.preload;

import android.content.Context;
import android.webkit.DownloadListener;
import android.widget.Toast;

final class DownloadStartListener implements DownloadListener {

	private final Context context;
	
	DownloadStartListener(Context context) {
		super();
		this.context = context;
	}

	
	@Override
	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// A URL already in the set only gets a "downloading" toast, so repeated clicks start no
		// second task.
		if(MIXViewActivity.pendingUrls.contains(url)) {
			Toast.makeText(MIXViewActivity.current, "正在下载...", Toast.LENGTH_SHORT).show();
		} else {
			MIXViewActivity.pendingUrls.add(url);
			
			Toast.makeText(MIXViewActivity.current, "开始下载...", Toast.LENGTH_SHORT).show();
			
			//start download
			new DownloadTask(context).execute(url);
		}
	}
	
}
