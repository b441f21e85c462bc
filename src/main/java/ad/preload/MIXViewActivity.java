/*
 * Shows the html passed to loadContent in a JavaScript-enabled WebView at baseUrl, using tracking
 * fields that are set in statics before the screen starts. Each link the page follows counts as a
 * click: the listener is told, the click is reported with its referer, and the URL opens after the
 * confirmations that the "1" flags ask for. onDestroy reports the duration, clears
 * MIXView.isShowing and tells the listener.
 */
package ad.preload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The ad screen: shows the html of the ad that AdLoadThread loaded, reports its impression, clicks
 * and duration.
 */
public class MIXViewActivity extends Activity {
	static String trackUrl;
	static String adName;
	static String baseUrl;
	static String confirmDownloadFlag;
	static String referer;
	static String confirmGotoFlag;

	static long impressionTime;
	/**
	 * The static confirmOpenUrl and openUrl act on this screen, so they reach the last one
	 * created.
	 */
	static MIXViewActivity current;

	/** The downloads under way. */
	static final Set<String> pendingUrls = Collections.synchronizedSet(new HashSet<String>());

	private static String content;

	private WebView webView;

	static void loadContent(String html) {
		content = html;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setDownloadListener(new DownloadStartListener(this));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				adClicked(url);
				// true stops the WebView from following the link itself.
				return true;
			}
		});
		webView.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
		setContentView(webView);

		current = this;
		impressionTime = System.currentTimeMillis();
		new ImpressionThread(trackUrl).start();
	}

	private void adClicked(String url) {
		if (MIXView.getListener() != null) {
			MIXView.getListener().mixViewDidClickedAd(adName);
		}
		new HttpGetBuilderThread(new StringBuilder(trackUrl + "&referer=" + Uri.encode(referer))).start();
		// With confirmGotoFlag "1" nothing opens until the dialog is answered.
		if ("1".equals(confirmGotoFlag)) {
			new AlertDialog.Builder(this).setMessage("是否打开链接？")
					.setPositiveButton("确定", new OpenUrlClickListener(url))
					.setNegativeButton("取消", new DismissDialogListener()).show();
		} else {
			confirmOpenUrl(url);
		}
	}

	static void confirmOpenUrl(String url) {
		// Only the ad's download URL with confirmDownloadFlag "1" gets this second question, so
		// with both flags set a download needs two yes answers.
		if (url.equals(MIXView.downloadUrl) && "1".equals(confirmDownloadFlag)) {
			new AlertDialog.Builder(current).setMessage("是否下载？")
					.setPositiveButton("确定", new OpenLinkClickListener(url))
					.setNegativeButton("取消", new DismissDialogListener()).show();
		} else {
			openUrl(url);
		}
	}

	/** The download URL goes to the page, which downloads it; any other opens in the browser. */
	static void openUrl(String url) {
		if (url.equals(MIXView.downloadUrl)) {
			// The download URL is loaded into the page, whose download listener then receives the
			// file.
			current.webView.loadUrl(url);
		} else {
			current.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	protected void onDestroy() {
		new AdDurationThread(System.currentTimeMillis()).start();
		MIXView.isShowing = false;
		if (MIXView.getListener() != null) {
			MIXView.getListener().mixViewDidClosed(adName);
		}
		super.onDestroy();
	}
}
