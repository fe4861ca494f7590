/*
 * Builds a one-row input control: a single-line text field that stretches across the row, followed
 * by an image button, plus an Intent aimed at ThumbListActivity. Both constructors set the
 * Intent's target class first and then create the children, so every other method can assume the
 * field and button exist. setThumbKind and setTitle copy their values into the Intent as the
 * "kind" and "title" extras. The widget never starts the Intent itself; callers fetch it with
 * getIntent and wire the button through setButtonOnClickListener.
 */
package com.tms.android.lib;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tms.android.R;
import com.tms.android.general.ThumbListActivity;

public class ThumbEdit extends LinearLayout 
{
	private String title;
	private String thumbKind;
	private EditText _text;
	private ImageButton _button;
	/**
	 * One Intent lives as long as the widget and getIntent returns this same object, so extras a
	 * caller adds there and the ones set by the setters end up together.
	 */
	private Intent i = new Intent();

	public ThumbEdit(Context context) 
	{
		super(context);
		// The target class is set once here, before any extras, and nothing later changes it.
		i.setClass(context.getApplicationContext(), ThumbListActivity.class);
		createChildControls(context);
	}

	public ThumbEdit(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		i.setClass(context.getApplicationContext(), ThumbListActivity.class);
		createChildControls(context);
	}

	public String getThumbKind() {
		return thumbKind;
	}
	public void setThumbKind(String thumbKind) {
		this.thumbKind = thumbKind;
		// putExtra replaces the earlier value under the same key, so calling this again changes
		// the kind rather than adding a second one, keeping the field and the extra equal.
		i.putExtra("kind", thumbKind);
	}
	
	public void setTitle(String title) {
		this.title = title;
		i.putExtra("title", title);
	}
	
	public String getText() 
	{
		return _text.getText().toString();
	}
	
	public void setText(String text) 
	{
		_text.setText(text);
	}
	
	public Intent getIntent() 
	{
		return i;
	}
	
	public void setEditEnabled(boolean e)
	{
		_text.setEnabled(e);
	}
	
	public void setButtonEnabled(boolean b)
	{		
		_button.setEnabled(b);
	}
 
	public void setFocusable(boolean b) 
	{
 		_button.setFocusable(b);
 		_text.setFocusable(b);
	}
	
	public void setEnabled(boolean b) 
	{
		setEditEnabled(b);
		setButtonEnabled(b);
	}
	
	public void setButtonOnClickListener(OnClickListener l) 
	{
		_button.setOnClickListener(l);
	}
	
	public EditText getEditText() 
	{
		return _text;
	}
	
	public void setThumbVisible(boolean b) 
	{
		if(!b) 
		{
			_button.setVisibility(View.GONE);
		} 
		else 
		{
			_button.setVisibility(View.VISIBLE);
		}
	}
	
	private void createChildControls(Context context) 
	{		
		this.setBackgroundColor(getResources().getColor(R.color.full_alpha));
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		
		_text = new EditText(context);
		_text.setSingleLine();
		_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_text.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
		// Weight 1.0 while the button carries no weight lets the field take whatever width the
		// button leaves over.
		this.addView(_text, new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));		

		_button = new ImageButton(context);
		_button.setImageResource(R.drawable.mag);
		_button.setAdjustViewBounds(true);
		// mutate() gives this button its own background state, so lowering alpha to 65 of 255
		// fades only this button and not other views sharing that drawable.
		_button.getBackground().mutate().setAlpha(65);
		_button.setScaleType(ImageView.ScaleType.CENTER_CROP);		
		
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		p.addRule(RelativeLayout.ALIGN_TOP, _text.getTop());
		p.addRule(RelativeLayout.ALIGN_BOTTOM, _text.getBottom());
		
		this.addView(_button, p);
	}
}
