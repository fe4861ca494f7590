/*
 * Shows a date as MM/dd/yyyy in a single-line text field and keeps the matching Date alongside it.
 * setDate stores the value and writes its text through the shared DataFormatter. getDate returns
 * the stored value, which setText does not change. In edit mode the field cannot take focus, and a
 * tap opens a date picker whose choice comes back through endDateSetListener into setDate. Display
 * mode removes that tap handler again.
 */
package com.tms.android.lib;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tms.android.R;

import java.util.Calendar;
import java.util.Date;

/**
 * DateEdit
 * 
 * Custom view for Date editing
 * 
 */
public class DateEdit extends LinearLayout {
    /**
     * Static, so every instance overwrites it with the context most recently passed to a
     * constructor.
     */
    private static Context      context;
    /**
     * DataFormatter's constructor ignores its argument, so it makes no difference that the context
     * is unset when this is built.
     */
    private static final DataFormatter formatter = new DataFormatter(context);
    private EditText            _text;
    private Date                date;

    public DateEdit(Context _context, AttributeSet attrs) {
        super(_context, attrs);

        context = _context;
        createChildControls(_context);
    }

    public DateEdit(Context _context) {
        super(_context);

        context = _context;
        createChildControls(_context);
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

        // A weight of 1 lets the text field take the row's spare width.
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
        _text.setText(formatter.dateOutConvert(val, true));
    }

    public void setEditEnabled(boolean value) {
        this._text.setEnabled(value);
    }

    /**
     * Overrides View.setEnabled but only changes the text field, leaving the layout's own enabled
     * state as it was.
     */
    public void setEnabled(boolean value) {
        this.setEditEnabled(value);
    }

    public void setEditFocusable(boolean value) {
        this._text.setFocusable(value);
    }

    public void setSearchMode() {
        _text.setEnabled(true);
    }

    public void setEditMode() {
        // The field cannot take focus, so a tap fires the click listener instead of opening the
        // keyboard.
        _text.setFocusable(false);
        _text.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The picker starts at the stored date, or at the current day when none is set.
                Calendar shown = Calendar.getInstance();
                if (date != null)
                    shown.setTime(date);
                new DatePickerDialog(getContext(), endDateSetListener, shown.get(Calendar.YEAR),
                        shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    public void setDisplayMode() {
        _text.setFocusable(false);
        _text.setOnClickListener(null);
    }
    
    public EditText getEditText() {
        return _text;
    }

    final DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // Reads the picker's values rather than the callback arguments. Date's constructor
            // takes years since 1900 and a zero-based month, which is what getMonth returns.
            setDate(new Date(view.getYear() - 1900, view.getMonth(), view
                    .getDayOfMonth()));
        }
    };
}
