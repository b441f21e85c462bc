/*
 * Dialog button handler that closes the dialog and does nothing else.
 */
package ad.preload;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
