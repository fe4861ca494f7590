/*
 * Shows the preference screen from resources. Without rapid-alert permission the "notifications"
 * preference is removed; with it, changing that preference starts a background task that registers
 * with Google Cloud Messaging using the sender string resource, or unregisters, and on failure
 * switches the checkbox back.
 */
package com.tms.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tms.android.general.Permissions;

public class Preferences extends PreferenceActivity {
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.preferences);
        
        final Context context = getApplicationContext();
        Permissions perms = new Permissions(context);
        if (!perms.isAllowed(Permissions.PERMS_RAPID_ALERT)) {
	        Preference somePreference = findPreference("notifications");
	        PreferenceScreen preferenceScreen = getPreferenceScreen();
	        preferenceScreen.removePreference(somePreference);
        } else {
            Preference pref = findPreference("notifications");
        	pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					@SuppressWarnings("rawtypes")
					AsyncTask task = new AsyncTask<Object, Void, Void>() {
					    // Set in doInBackground and read in onPostExecute; AsyncTask makes
					    // background writes visible to onPostExecute on the UI thread.
					    private boolean failed;

					    @Override
					    protected void onPostExecute(Void result) {
					        // Since the listener already returned true, the new value was stored;
					        // on failure the box is set to the opposite of newValue to undo it.
					        if (failed && preference instanceof CheckBoxPreference) {
					            ((CheckBoxPreference) preference).setChecked(!Boolean.TRUE.equals(newValue));
					        }
					    }

					    @SuppressWarnings("unchecked")
						@Override
						protected Void doInBackground(Object... arg) {
					        GoogleCloudMessaging gcm;
					        try {
					            gcm = GoogleCloudMessaging.getInstance(context);
					        	// true registers; false or null unregisters; a non-Boolean value
					        	// throws ClassCastException inside the try and counts as a
					        	// failure.
					        	if (((Boolean)arg[0]) != null && ((Boolean) arg[0])) {
						        	gcm.register(Preferences.this.getString(R.string.GCM_SENDER));
					        	} else {
									gcm.unregister();
					        	}
					        } catch (Exception ex) {
					            Log.e("Loadmaster", "Unable to change GCM settings. "+ex.getMessage());
					            failed = true;
					        }
					        return null;
					    }
					};
					task.execute(newValue);
					// Accepts the change at once, before the network call finishes.
					return true;
				}
        		
        	});
        }
    }
    
    
}
