// Stand-in for the outside ad SDK's spot ad manager: the spot ad is a plain dialog, closed by sliagsd.
package net.slidingmenu.tools.st;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class slidingbyxc {
	public static final int ANIM_ADVANCE = 1;

	private static slidingbyxc instance;
	private AlertDialog dialog;

	public static synchronized slidingbyxc sliawsd(Context context) {
		if (instance == null) {
			instance = new slidingbyxc();
		}
		return instance;
	}

	/** Loads the spot ads. */
	public void slibjsd() {
	}

	/** Spot ad type. */
	public void slicusd(int type) {
	}

	/** Spot ad animation. */
	public void slicfsd(int anim) {
	}

	/** Shows the spot ad. */
	public void slidesd(Context context, final slidingbxxc listener) {
		dialog = new AlertDialog.Builder(context).setMessage("AD").create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				listener.slibrsd();
			}
		});
		dialog.show();
		listener.slibqsd();
	}

	/** Closes the spot ad; true when one was showing. */
	public boolean sliagsd() {
		boolean showing = dialog != null && dialog.isShowing();
		if (showing) {
			dialog.dismiss();
		}
		return showing;
	}

	/** Activity stopped. */
	public void slibssd() {
	}

	/** Activity destroyed. */
	public void slibksd() {
		sliagsd();
		dialog = null;
	}
}
