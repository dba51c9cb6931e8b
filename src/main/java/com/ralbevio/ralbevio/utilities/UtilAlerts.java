/*
 * Shows an OK/Cancel confirmation dialog and passes each button press to the caller's
 * AlertHandler.
 */
package com.ralbevio.ralbevio.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UtilAlerts {

	/**
	 * The caller implements both methods; each runs on the click of its own button.
	 */
	public interface AlertHandler {
		void handleOkButton();

		void handleCancelButton();
	}

	/** A confirmation dialog with OK and Cancel, each calling back the handler. */
	public static void createDialogWithHandler(Context context, String title, String message,
			boolean cancelable, final AlertHandler handler) {
		// The button labels are fixed English text. When cancelable is true, back or an outside
		// touch dismisses the dialog without calling either handler method. The handler is called
		// only on a click, so a null handler fails only then.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						handler.handleOkButton();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						handler.handleCancelButton();
					}
				}).show();
	}
}
