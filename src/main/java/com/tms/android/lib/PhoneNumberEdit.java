/*
 * Formats the field against the mask in the "phoneFormatDescr" preference whenever it loses focus,
 * and calls the shown number when it is clicked. formatPhoneNumber keeps only the digits and drops
 * a leading 1 unless the text already follows the mask. It then pours the digits into the mask.
 * Search mode turns off both formatting and calling.
 */
package com.tms.android.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tms.android.LoadMaster;

public class PhoneNumberEdit extends EditText
{
	Context context;
	boolean searchMode = false;
	String phoneFormat;
	String phoneFormatDescr;

	public PhoneNumberEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		phoneFormat = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext()).getString("phoneFormat", "2");
		// Read once at construction. In the mask each '5' is a digit slot and every other
		// character is copied literally.
		phoneFormatDescr = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext()).getString("phoneFormatDescr", "(555) 555-5555");

		setOnFocusChangeListener(
			new OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (!hasFocus) format();
				}
			}
			);

		setOnClickListener(
			new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					launchPhoneDialer();
				}
			}
			);
	}

	private void launchPhoneDialer()
	{
		if (!searchMode && !Util.isEmptyString(getText().toString())) {
			try {
				// ACTION_CALL places the call directly rather than opening the dialer, and it uses
				// the text as shown, formatting included.
				context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getText().toString())));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, "No phone app available", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void format()
	{
		if (!searchMode) setText(formatPhoneNumber(this.getText().toString()));
	}

	private String formatPhoneNumber(String dbString)
	{
		String tString;

		tString = removeInvalidChars(dbString);

		// Fewer than 7 digits come back as bare digits, so "555-12" becomes "55512".
		if (Util.isEmptyString(tString)) tString = "";
		else if (tString.length() < 7) { } // Do nothing
		else
		{
			// With the default mask, "18005551234" is not in mask form, so its 1 is dropped,
			// giving "(800) 555-1234". Reformatting "(123) 456-7890" keeps its leading 1 because
			// isFormatted accepts it. Digits that then start with 0 stay bare.
			if (tString.startsWith("1") && !isFormatted(dbString)) tString = tString.substring(1, tString.length());
			if (!tString.startsWith("0"))
			{
				String pFormat = "";

				try
				{
					pFormat = phoneFormatDescr;
				}
				catch (Throwable e)
				{
					Log.e("Loadmaster", e.getMessage());
				}

				if (!Util.isEmptyString(pFormat))
				{
					// Each '5' in the mask is replaced by the next digit; leftover digits become an extension
					int y = 0;
					StringBuffer tmpBuff = new StringBuffer();

					for (int x = 0; x < pFormat.length(); x++)
					{
						if (pFormat.charAt(x) == '5')
						{
							if (y < tString.length())
							{
								tmpBuff.append(tString.charAt(y));
								y++;
							}
						}
						else tmpBuff.append(pFormat.charAt(x));
					}

					// Digits beyond the mask slots follow " x", so "800555123499" becomes "(800)
					// 555-1234 x99". With too few digits the empty slots vanish but the literals
					// stay, so "8005551" becomes "(800) 555-1".
					if (y < tString.length()) tmpBuff.append(" x");

					for (int x = y; x < tString.length(); x++) tmpBuff.append(tString.charAt(x));

					tString = tmpBuff.toString();
				}
			}
		}

		return tString;
	}

	private static String removeInvalidChars(String inString)
	{
		String returnString = null;

		if (Util.isEmptyString(inString)) { }
		else
		{
			StringBuffer result = new StringBuffer(inString.length());

			for (char c: inString.toCharArray())
			{
				if (Character.isDigit(c)) result.append(c);
			}

			returnString = new String(result);
		}

		return returnString;
	}

	private boolean isFormatted(String s)
	{
		if (Util.isEmptyString(phoneFormatDescr)) return false;
		boolean literal = false;
		// Compares position by position over the shorter of mask and text, so a prefix such as
		// "(8" still counts. It returns false when no literal mask character was compared.
		for (int x = 0; x < phoneFormatDescr.length() && x < s.length(); x++)
		{
			char f = phoneFormatDescr.charAt(x);
			char c = s.charAt(x);
			if (f == '5' ? !Character.isDigit(c) : f != c) return false;
			if (f != '5') literal = true;
		}
		return literal;
	}

	public void setSearchMode(boolean searchMode)
	{
		this.searchMode = searchMode;
	}
}
