/*
 * Dialog button handler that dismisses the dialog, then passes its fixed URL to
 * MIXViewActivity.confirmOpenUrl.
 */
package ad.preload;

import android.content.DialogInterface;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
	private final String url;
	
	OpenUrlClickListener(String url) {
		this.url = url;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		MIXViewActivity.confirmOpenUrl(url);
	}
}
