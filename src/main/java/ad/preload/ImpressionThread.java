/*
 * Records an ad impression off the UI thread. It decodes the stored tracking URL, appends screen
 * size, language and OS version, sends the request, then tells the listener the ad was shown.
 */
package ad.preload;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

final class ImpressionThread extends Thread {
	
	private final String encodedUrl;
	
	ImpressionThread(final String encodedUrl) {
		super();
		
		this.encodedUrl = encodedUrl;
	}
	
	@Override
	public final void run() {
		try {
			final String pure = URLDecoder.decode(encodedUrl, "UTF-8");
			
			if(pure != null) {
				StringBuilder builder = new StringBuilder();
				// Language and OS version are form-encoded, then each "+" becomes "%20", so "en
				// US" is sent as "en%20US"; width and height go in unencoded.
				builder.append(pure)
				       .append("&width=" + AdHelper.getWidth())
				       .append("&height=" + AdHelper.getHeight())
				       .append("&os_lang=" + URLEncoder.encode(AdHelper.getLanguage()).replaceAll("\\+", "%20"))
				       .append("&os_ver=" + URLEncoder.encode(Build.VERSION.RELEASE).replaceAll("\\+", "%20"));
				
				AdHelper.httpGet(builder.toString());
									
				if(MIXView.getListener() != null) {
					MIXView.getListener().mixViewDidShowAd(MIXViewActivity.adName);
				}
				
				AdLog.info("impression successful.");
			}
		} catch (UnsupportedEncodingException e) {
			if(MIXView.getListener() != null) {
				MIXView.getListener().mixViewDidFailtoShowAd(MIXViewActivity.adName);
			}
		}
	}
}
