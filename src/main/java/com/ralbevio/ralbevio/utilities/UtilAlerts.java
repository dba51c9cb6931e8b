package com.ralbevio.ralbevio.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UtilAlerts {

	public interface AlertHandler1 {
		void handleOkButton1();

		void handleCancelButton1();
	}

	/** A confirmation dialog with OK and Cancel, each calling back the handler. */
	public static void createDialogWithHandler1(Context context, String title, String message,
			boolean cancelable, final AlertHandler1 handler) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						handler.handleOkButton1();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						handler.handleCancelButton1();
					}
				}).show();
	}
}
