package com.tms.android.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts the barcode scanner app and reads its reply, through the ZXing integration library.
 */
public class ZxingIntegrator {

	private final IntentIntegrator integrator;

	public ZxingIntegrator(Activity activity) {
		integrator = new IntentIntegrator(activity);
	}

	public AlertDialog initiateScan() {
		return integrator.initiateScan();
	}

	/**
	 * Null when the reply is not a scan result.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		com.google.zxing.integration.android.IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		return result == null ? null : new IntentResult(result);
	}
}
