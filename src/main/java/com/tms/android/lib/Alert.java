package com.tms.android.lib;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message to the user. Callers pass the application context, so a toast is used.
 */
public class Alert {

	public static void showAlert(String title, String message, Context context) {
		String text = Util.isEmptyString(title) ? message : title + "\n" + message;
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
