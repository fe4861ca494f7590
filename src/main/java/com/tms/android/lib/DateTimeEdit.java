/*
 * Edits a date and time in a single-line text field and keeps a Date alongside the text. Typed
 * characters pass through a shared DateInputFilter. When the field loses focus, convertEnteredText
 * parses its text with LmeDate, reparses that result with DataFormatter and calls setDate. setDate
 * stores the Date and rewrites the text in the date-time layout chosen by the time-format
 * preference, so a successful edit leaves the text in that layout.
 */
package com.tms.android.lib;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tms.android.R;

import java.util.Date;

/**
 * DateTimeEdit
 * 
 * Custom view for Date Time editing
 * 
 */
public class DateTimeEdit extends LinearLayout {
	private static Context      context;
	/**
	 * Every instance shares this one filter array.
	 */
	static InputFilter[] dateFilter = new InputFilter[] {new DateInputFilter()};
	private static DataFormatter formatter = new DataFormatter(context);
	private EditText            _text;
	private Date                date;

	public DateTimeEdit(Context _context, AttributeSet attrs) {
		super(_context, attrs);

		context = _context;
		createChildControls(_context);
	}

	public DateTimeEdit(Context _context) {
		super(_context);

		context = _context;
		createChildControls(_context);
	}

	public EditText getEditText() {
		return _text;
	}

	private void createChildControls(Context context) {

		this.setBackgroundColor(getResources().getColor(R.color.full_alpha));
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		_text = new EditText(context);

		_text.setSingleLine();
		_text.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_text.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_text.setFilters(dateFilter);

		_text.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Conversion runs only when focus is lost, so text that is typed but never left
				// stays unparsed, and getDate still returns the old value.
				if (! hasFocus)
					convertEnteredText(_text.getText().toString());
				
			}
		});
		this.addView(_text, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
	}

	public String getText() {
		return _text.getText().toString();
	}

	public void setText(String val) {
		_text.setText(val);
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date val) {
		this.date = val;
		_text.setText(formatter.dateOutConvert(val, false));
	}

	/**
	 * Toggles focusability rather than the enabled state, so the text stays readable but cannot be
	 * edited by touch.
	 */
	public void setEditEnabled(boolean value) {
		this._text.setFocusable(value);
		this._text.setFocusableInTouchMode(value);
	}

	public void setEnabled(boolean value) {
		this.setEditEnabled(value);
	}

	public void setSearchMode() {
		_text.setEnabled(true);
	}

	public void setEditMode() {
		_text.setFocusable(false);
	}

	public void setDisplayMode() {
		_text.setFocusable(false);
	}

    public void convertEnteredText(String inValue) {
    	// Empty text clears both the stored Date and the field.
    	if (!Util.isEmptyString(inValue)) {
    		try {
    			LmeDate ld = LmeDate.convertStringToDateTime(inValue);
    			// If the LmeDate string is not in a layout that dateFromDateTimeString accepts,
    			// that method returns null and the field is cleared.
    			setDate(formatter.dateFromDateTimeString(ld.toString()));
    		}
    		catch (Exception e) {
    			// On a parse exception the previous date is kept and its text is shown again.
    			Log.e("Loadmaster", String.valueOf(e.getMessage()));
    			setDate(date);
    		}
    	}
    	else 
    		setDate(null);
    }

}
