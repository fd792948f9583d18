/*
 * Opens the phone's messaging or e-mail app with the recipient and text filled in, leaving the
 * user to send.
 */
package com.gallavan.browser.app.Utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a text to the phone's SMS and e-mail apps.
 */
public class MashupAppUtils {

	/**
	 * The smsto scheme with ACTION_SENDTO limits the choice to messaging apps, which read the body
	 * from "sms_body".
	 */
	public static void sendSms(Context context, String to, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	public static void sendEmail(Context context, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(intent);
	}
}
