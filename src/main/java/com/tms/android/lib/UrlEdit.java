/*
 * Text field whose click treats its contents as a URI and opens it with the VIEW action, unless
 * search mode is on or Util.isEmptyString reports the text empty.
 */
package com.tms.android.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class UrlEdit extends EditText
{
	Context context;
	boolean searchMode;
	
	public UrlEdit(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		this.context = context;
		
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				launchUrl();
			}
		});
	}

	private void launchUrl()
	{
		String url = getText().toString();
		
		if(!searchMode && !Util.isEmptyString(url))
		{
		    Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
		    try
		    {
		        context.startActivity(i);
		    }
		    catch(ActivityNotFoundException e)
		    {
		        // No installed app can open this text; leave it as it is.
		    }
		}
	}

	public void setSearchMode(boolean b) 
	{
		searchMode = b;
		
		// Only switching search mode on sets the colour; switching it off leaves the text black.
		if(b)
		{
		    setTextColor(Color.BLACK);
		}
	}
}
