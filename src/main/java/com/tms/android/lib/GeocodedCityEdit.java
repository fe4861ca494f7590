/*
 * Lays out a GeocodedEdit text field and an image button in one row and switches them between
 * search, display and update modes through two flags. Only in display mode, where neither flag is
 * set, does a click on the text open a map for the Geocodable given to setGeocodable; if it has no
 * latitude yet, geocoding is requested first. The button runs whatever listener the caller
 * supplies. The intent aimed at CitySearchActivity is only handed out by getIntent and never
 * started here.
 */
package com.tms.android.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.dsp.City;
import com.tms.android.dsp.CitySearchActivity;
import com.tms.android.general.Geocodable;
import com.tms.android.general.GeocodedPosition;

public class GeocodedCityEdit extends LinearLayout
{
	protected EditText _text;
	protected ImageButton _button;
	protected Intent i = new Intent();
	protected City city;
	protected boolean searchMode;
	protected boolean updateMode;
	protected View.OnClickListener listener;
	protected Context context;
	/**
	 * Kept so createChildControls can pass the layout's XML attributes on to the inner
	 * GeocodedEdit.
	 */
	protected AttributeSet attrs;
	protected Geocodable geo;

	public GeocodedCityEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;

		i.setClass(context.getApplicationContext(), CitySearchActivity.class);

		createChildControls(context);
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

	public void setEditFocusable(boolean enabled)
	{
		_text.setFocusable(enabled);
	}

	public void setButtonEnabled(boolean enabled)
	{
		_button.setEnabled(enabled);
	}

	/**
	 * Forwards to the two children only; the layout's own focusability is left unchanged.
	 */
	@Override
	public void setFocusable(boolean enabled)
	{
		_button.setFocusable(enabled);
		_text.setFocusable(enabled);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		setEditEnabled(enabled);
		setButtonEnabled(enabled);
	}

	public void setButtonOnClickListener(OnClickListener listener)
	{
		this.listener = listener;
		_button.setOnClickListener(listener);
	}

	public OnClickListener getButtonOnClickListener()
	{
		return listener;
	}

	public EditText getEditText()
	{
		return _text;
	}

	/**
	 * A null city clears the field; otherwise the field shows city.toString().
	 */
	public void setCity(City city)
	{
		this.city = city;
		_text.setText("");
		if (this.city != null) _text.setText(city.toString());
	}

	public City getCity()
	{
		return city;
	}

	public void setSearchMode()
	{
		searchMode = true;
		updateMode = false;
		_text.setTextColor(Color.BLACK);
		_button.setVisibility(View.GONE);
	}

	/**
	 * Before any mode method is called, clicks behave as in display mode, but the button stays
	 * visible.
	 */
	public void setDisplayMode()
	{
		searchMode = false;
		updateMode = false;
		_text.setTextColor(context.getResources().getColor(R.color.link_blue));
		_button.setVisibility(View.GONE);
	}

	public void setUpdateMode()
	{
		searchMode = false;
		updateMode = true;
		_text.setTextColor(Color.BLACK);
		_button.setVisibility(View.VISIBLE);
	}

	public void setGeocodable(Geocodable geo)
	{
		this.geo = geo;
	}

	private void launchMap()
	{
		// geo must be set before a display-mode click, because its latitude is read without a null
		// check. An empty latitude shows a toast and starts geocoding instead, and an error from
		// that call is shown as a toast.
		if (!(searchMode || updateMode))
		{
			if (!Util.isEmptyString(geo.getLatitude()))
			{
				GeocodedPosition.launchMap(context, geo);
			}
			else
			{
				Toast.makeText(context, "Getting map position...", Toast.LENGTH_SHORT).show();

				try
				{
					GeocodedPosition.callGeocodeService(context, geo);
				}
				catch(Exception ex)
				{
					Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	protected void createChildControls(Context context)
	{
		setBackgroundColor(getResources().getColor(R.color.full_alpha));
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		_text = new GeocodedEdit(context, attrs);
		_text.setId(Util.generateViewId());
		_text.setSingleLine();
		_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_text.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		// Weight 1 lets the text take all the width the button leaves.
		addView(_text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));

		// This replaces the listener GeocodedEdit installs in its constructor, so these modes, not
		// GeocodedEdit's own search flag, decide what a click does.
		_text.setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						launchMap();
					}
				}
				);

		_button = new ImageButton(context);
		_button.setId(Util.generateViewId());
		_button.setImageResource(R.drawable.mag);
		_button.setAdjustViewBounds(true);
		// mutate gives this button its own background drawable, so the alpha of 65 out of 255 does
		// not fade other views that share it.
		_button.getBackground().mutate().setAlpha(65);
		_button.setScaleType(ImageView.ScaleType.CENTER_CROP);

		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_TOP, _text.getTop());
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, _text.getBottom());

		addView(_button, buttonLayoutParams);
	}
}
