package com.tms.android.lib;

import android.text.method.DigitsKeyListener;

/**
 * Input filter for number fields: digits, one leading sign and one decimal point.
 */
public class DecimalInputFilter extends DigitsKeyListener {

	public DecimalInputFilter() {
		super(true, true);
	}
}
