package com.tms.android.lib;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Input filter for date and date-time fields: keeps only the characters LmeDate reads.
 */
public class DateInputFilter extends NumberKeyListener {

	private static final char[] ACCEPTED = "0123456789/-: aApPmM".toCharArray();

	@Override
	protected char[] getAcceptedChars() {
		return ACCEPTED;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_DATETIME;
	}
}
