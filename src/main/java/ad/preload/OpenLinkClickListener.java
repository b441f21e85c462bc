/*
 * Dialog button handler that dismisses the dialog, then hands its fixed URL to
 * MIXViewActivity.openUrl.
 */
package ad.preload;

import android.content.DialogInterface;

final class OpenLinkClickListener implements DialogInterface.OnClickListener {
	private final String url;
	
	OpenLinkClickListener(final String url) {
		this.url = url;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		MIXViewActivity.openUrl(url);
	}
}
