/*
 * Pairs a single-line text field with a lock button, with the text starting disabled. If the
 * stored permissions allow PERMS_MAX_PAY_OVERRIDE, each press toggles whether the text can be
 * edited and swaps the locked and unlocked icons. Otherwise the button gets no listener and the
 * whole control is disabled.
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
import com.tms.android.general.Permissions;

public class LockEdit extends LinearLayout
{
	private EditText _text;
	private ImageButton _button;
	/**
	 * Empty intent handed out by getIntent; nothing in this class fills it.
	 */
	private Intent i = new Intent();

	public LockEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		createChildControls(context);
		// Must follow createChildControls, which creates _text. It locks the text even for users
		// allowed to unlock it, matching the initial locked icon.
		setEditEnabled(false);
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

	public void setEditEnabled(boolean enabled)
	{
		_text.setEnabled(enabled);
	}

	public void setButtonEnabled(boolean enabled)
	{
		_button.setEnabled(enabled);
	}

	@Override
	public void setFocusable(boolean enabled)
	{
		_button.setFocusable(enabled);
		_text.setFocusable(enabled);
	}

	/**
	 * Forwards to both children without calling the layout's own setEnabled.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		setEditEnabled(enabled);
		setButtonEnabled(enabled);
	}

	public EditText getEditText()
	{
		return _text;
	}

	private void createChildControls(Context context)
	{
		setBackgroundColor(getResources().getColor(R.color.full_alpha));
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		_text = new EditText(context);
		_text.setSingleLine();
		_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_text.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		addView(_text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));

		_button = new ImageButton(context);
		_button.setImageResource(R.drawable.locked);
		_button.setAdjustViewBounds(true);
		// mutate keeps the alpha of 65 from changing a background drawable shared with other
		// views.
		_button.getBackground().mutate().setAlpha(65);
		_button.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Permissions are read once, from the "perms" preference with 0 when missing, so later
		// changes do not affect an existing view.
		long perms = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext()).getLong("perms", 0L);

		// Permission bit that allows unlocking the field
		if (Permissions.isAllowed(perms, Permissions.PERMS_MAX_PAY_OVERRIDE))
		{
			_button.setOnClickListener(
					new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							boolean isEnabled;

							// Flips the text's current enabled state, then sets the icon to match
							// the new state.
							if (!_text.isEnabled()) isEnabled = true;
							else isEnabled = false;

							_text.setEnabled(isEnabled);

							if (isEnabled) _button.setImageResource(R.drawable.unlocked);
								else _button.setImageResource(R.drawable.locked);
						}
					}
					);
		}
		else setEnabled(false);

		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_TOP, _text.getTop());
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, _text.getBottom());

		addView(_button, buttonLayoutParams);
	}
}
