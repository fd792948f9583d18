package com.gallavan.browser.app.Utility;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Progress dialogs shown while a request runs. With a cancel listener Back cancels the dialog
 * (and the caller its request); without one the dialog cannot be cancelled.
 */
public class DialogUtil {

	public static Dialog createProgressDialog(Context context, String message, DialogInterface.OnCancelListener listener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(listener != null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(listener);
		return dialog;
	}
}
