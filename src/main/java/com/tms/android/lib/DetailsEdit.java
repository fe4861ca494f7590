/*
 * Pairs a single-line text field with an image button to its right in a horizontal row. The
 * constructor builds both children and then disables the text field, so a new instance shows text
 * that cannot be edited while its button stays enabled. setEnabled and setFocusable apply to both
 * children together, while setEditEnabled and setButtonEnabled each act on one child. getIntent
 * returns the Intent held in the field i.
 */
package com.tms.android.lib;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tms.android.LoadMaster;
import com.tms.android.R;

/**
 * DetailsEdit
 * 
 * Custom view for details editing
 * 
 */
public class DetailsEdit extends LinearLayout {
    private EditText    _text;
    private ImageButton _button;
    private Intent i = new Intent();

    public DetailsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        createChildControls(context);
        setEditEnabled(false);
    }

    public String getText() {
        return _text.getText().toString();
    }

    public void setText(String val) {
        _text.setText(val);
    }

    public android.content.Intent getIntent() {
        return i;
    }

    public void setEditEnabled(boolean value) {
        this._text.setEnabled(value);
    }
    
    public void setButtonEnabled(boolean value) {
        this._button.setEnabled(value);
    }

    /**
     * Overrides View.setFocusable and applies the value to the children, not to the layout itself.
     */
    public void setFocusable (boolean value) {
        this._button.setFocusable(value);
        this._text.setFocusable(value);
        
    }

    /**
     * Like setFocusable, this overrides the View method but only changes the children.
     */
    public void setEnabled(boolean value) {
        this.setEditEnabled(value);
        this.setButtonEnabled(value);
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
        // A weight of 1 gives the text field whatever width the button does not use.
        this.addView(_text, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

        _button = new ImageButton(context);
        _button.setImageResource(R.drawable.list1);
        _button.setAdjustViewBounds(true);
        // mutate gives this button its own background drawable, so the alpha of 65 out of 255 does
        // not change other views that share that drawable.
        _button.getBackground().mutate().setAlpha(65);
        _button.setScaleType(ImageView.ScaleType.CENTER_CROP);

        PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext())
		.getLong("perms", 0L);

        _button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}});

        // The button's width wraps its image and its height fills the row.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        rl.addRule(RelativeLayout.ALIGN_TOP, _text.getTop());
        rl.addRule(RelativeLayout.ALIGN_BOTTOM, _text.getBottom());
        this.addView(_button, rl);
    };    
}
