/*
 * Builds and shows an alert whose single OK button only dismisses it. The purchase variant passes
 * its arguments straight to the same method, so both alerts look and behave the same.
 */
package com.pridavio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a one-button alert with a title and a message.
 */
public class AlertDialogManager {

	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismissing is all the button does, and the caller gets no callback.
						dialog.dismiss();
					}
				}).show();
	}

	/** The alert shown when the user has too few mic points for what was asked. */
	public void showAlertDialogForPurchase(Context context, String title, String message,
			Boolean status) {
		showAlertDialog(context, title, message, status);
	}
}
