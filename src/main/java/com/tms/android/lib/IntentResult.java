package com.tms.android.lib;

/**
 * The result of a barcode scan, read from the scanner's reply by ZxingIntegrator.
 */
public class IntentResult {

	private final com.google.zxing.integration.android.IntentResult result;

	IntentResult(com.google.zxing.integration.android.IntentResult result) {
		this.result = result;
	}

	public String getContents() {
		return result.getContents();
	}
}
