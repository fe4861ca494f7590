/*
 * Holds an email address, checks it when the field loses focus and opens an email app when tapped.
 * Both behaviours are switched off while searchMode is true.
 */
package com.tms.android.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class EmailEdit extends EditText {
    /**
     * Defaults to false, so validation and tapping are active until setSearchMode(true) is called.
     */
    boolean searchMode = false;
    Context context;
    public EmailEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                // A failed check only shows a toast and keeps the text.
                if (!searchMode && !hasFocus) 
                    validateEmailAddress();
                
            }
            
        });
        
        setOnClickListener(new OnClickListener() {
        	@Override
            public void onClick(View arg0) {
                if (!searchMode) 
                    launchEmailIntent();
                
            }
        });
    }

    private void validateEmailAddress () {
        if (! isEmailValid())
            Toast.makeText(context, "Email address is not valid", Toast.LENGTH_SHORT).show();
    }
    
    public void setSearchMode(boolean mode) {
        searchMode = mode;
    }

    private void launchEmailIntent () {
    	String email = this.getText().toString();
    	// Empty text does nothing. Otherwise a mailto intent is sent, and a missing handler is
    	// reported by a toast rather than thrown.
    	if (!Util.isEmptyString(email)) {

    		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
    				"mailto", email, null));
    		try {
    			context.startActivity(emailIntent);
    		} catch (ActivityNotFoundException e) {
    			Toast.makeText(context, "No email app available", Toast.LENGTH_SHORT).show();
    		}
    	}
    }
    
    public boolean isEmailValid() {
        boolean result = true;

        // Empty text counts as valid, so an optional field passes.
        if (!Util.isEmptyString(this.getText().toString())) {
        	result = Util.isEmailValid(this.getText().toString());
        }
        
        return result;
    }
}
