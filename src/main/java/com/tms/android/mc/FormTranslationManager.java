/*
 * Builds the Android views for a form by pairing a newline-separated form definition with
 * pipe-separated message text. Each definition line containing "CAP" becomes a bold label. Every
 * other line becomes an editable box filled from the next message value, and form number "0" adds
 * one more box holding the whole message text.
 */
package com.tms.android.mc;

import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tms.android.LoadMaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormTranslationManager {

	public ArrayList<View> getDynamicViews(String formDef, String messageText, String formNumber) {
		ArrayList<View> viewList = new ArrayList<View>();
		List<String> fields = new ArrayList<String>();
		String[] formText;
		EditText tmpView;
		TextView tmpTextView;
		if (formDef != null) {
			fields = Arrays.asList(formDef.split("\n"));
		}
		if (messageText != null) {
			formText = messageText.split("\\|");
		} else {
			// With no message text a single blank entry is used, which the skip below consumes, so
			// every box starts empty.
			formText = new String[] { " " }; 
		}
		int formTextIndex = 0;
		for (String field : fields) {
			if (field.contains("CAP")) {
				tmpTextView = new TextView(LoadMaster.getLoadmasterContext());
				tmpTextView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
				// The caption is the text after the first "CAP"; -2 and -1 are WRAP_CONTENT and
				// MATCH_PARENT, so Freeform captions fill the parent's height.
				tmpTextView.setText(field.substring(field.indexOf("CAP") + 3));
				tmpTextView.setTypeface(null, Typeface.BOLD);
				if (field.contains("CAP") && field.contains("Freeform")) {
					tmpTextView.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
				}
				viewList.add(tmpTextView);
			} else {
				tmpView = new EditText(LoadMaster.getLoadmasterContext());
				tmpView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				if (formText.length != 0) {
					// A leading blank entry in the message text is skipped
					if (formTextIndex == 0 && (formText[0] == null || formText[0].equals(" ") || formText[0].equals(""))) {
						formTextIndex++;
					}
					// For "|A|B" the split gives "", "A", "B": the blank is skipped and the boxes
					// get A then B, and boxes beyond the last value stay empty.
					if (formTextIndex < formText.length) {
						tmpView.setText(formText[formTextIndex]);
						formTextIndex++;
					}
				}
				viewList.add(tmpView);
			}
		}
		if (formNumber.equals("0")) {
			EditText textBox = new EditText(LoadMaster.getLoadmasterContext());
			textBox.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			textBox.setText(messageText);
			viewList.add(textBox);
		}
		return viewList;
	}
}
