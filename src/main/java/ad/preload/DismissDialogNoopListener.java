package ad.preload;

import android.content.DialogInterface;

final class DismissDialogNoopListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int arg) {
		dialog.dismiss();
	}
}
