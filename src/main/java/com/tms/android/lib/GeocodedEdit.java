/*
 * The constructor routes every click to launchMap, which acts only while searchMode is false.
 * setSearchMode also switches the text between black and link blue.
 */
package com.tms.android.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.general.Geocodable;
import com.tms.android.general.GeocodedPosition;

// Text field that opens a map of its geocoded position when clicked outside search mode
public class GeocodedEdit extends EditText
{
	Context context;
	Geocodable geo;
	boolean searchMode;

	public GeocodedEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						launchMap();
					}
				}
				);
	}

	/**
	 * searchMode starts false, so clicks open the map even before this is called; the text colour
	 * is only set here.
	 */
	public void setSearchMode(boolean searchMode)
	{
		this.searchMode = searchMode;

		if (searchMode) setTextColor(Color.BLACK);
		else setTextColor(getResources().getColor(R.color.link_blue));
	}

	public void setGeocodable(Geocodable geo)
	{
		this.geo = geo;
	}

	private void launchMap()
	{
		if (!searchMode)
		{
			// setGeocodable must have been called first, as geo is dereferenced unchecked. With no
			// latitude yet, a toast is shown and geocoding is requested instead.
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
}
