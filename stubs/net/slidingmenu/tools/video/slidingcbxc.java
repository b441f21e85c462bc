// Stand-in for the outside ad SDK's video manager: a video is ready once the SDK was initialised and
// checked; showing it completes at once.
package net.slidingmenu.tools.video;

import android.content.Context;

import net.slidingmenu.tools.slidingafxc;

public class slidingcbxc {
	public static final int ERROR_NOT_INITIALISED = -1;

	private static slidingcbxc instance;
	private boolean ready = false;

	public static synchronized slidingcbxc getInstance(Context context) {
		if (instance == null) {
			instance = new slidingcbxc();
		}
		return instance;
	}

	/** Checks for a video. */
	public void slibzsd(slidingccxc listener) {
		ready = slidingafxc.isInitialised();
		if (ready) {
			listener.slibosd();
		} else {
			listener.slibnsd(ERROR_NOT_INITIALISED);
		}
	}

	/** Shows the video that a check found. */
	public void slidfsd(Context context, slidingcaxc listener) {
		if (ready) {
			ready = false;
			listener.slibvsd();
		} else {
			listener.slibwsd();
		}
	}

	/** Activity destroyed. */
	public void slibksd() {
		ready = false;
	}
}
