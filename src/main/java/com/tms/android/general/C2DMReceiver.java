/*
 * Turns push-service broadcasts into app actions. onReceive routes on the intent action. A message
 * shows a notification that opens the rapid alert list. A registration result either only logs an
 * error, or saves the registration id and installed version code to shared preferences and then
 * sends the token (or a clear request) to the server on a background thread. The context field is
 * overwritten on each broadcast, and the handlers use the parameter passed to them.
 */
package com.tms.android.general;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.rapidalert.RapidAlertListActivity;

/**
 * The Class C2DMReceiver.
 */
public class C2DMReceiver extends BroadcastReceiver{
	
	/** The context. */
	private Context context;
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context inContext, Intent intent) {

		context = inContext;
		// Only the registration and receive actions are handled; a broadcast with any other action
		// does nothing.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		}
	}

	/**
	 * Handle message.
	 *
	 * @param context the context
	 * @param intent the intent
	 */
	private void handleMessage(Context context, Intent intent) {
        
		NotificationManager notMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    int icon = R.drawable.notification_icon;
	    
	    CharSequence contentText =  "New rapid alert messages available.";
	    long when = System.currentTimeMillis();
	    
	    // Falls back to the receiver's application context when the app-wide context is not set,
	    // so the activity intent can still be built.
	    Context appContext = LoadMaster.getLoadmasterContext();
	    if(appContext == null)
	    	appContext = context.getApplicationContext();
	    
	    Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon).setTicker("New Rapid Alert(s)").setWhen(when);
	    Intent notifyIntent = new Intent(appContext, RapidAlertListActivity.class);
	    // Tapping the notification launches RapidAlertListActivity through this pending intent,
	    // with request code 0 and no flags.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
	    Notification notDetails = builder.setContentTitle("New Rapid Alert(s)").setContentText(contentText).setContentIntent(contentIntent).build();
	    
	    // Auto-cancel clears the notification once tapped; the OR-ed defaults add the system
	    // light, vibration and sound on top of the builder settings.
	    notDetails.flags |= Notification.FLAG_AUTO_CANCEL;
	    notDetails.defaults |= Notification.DEFAULT_LIGHTS;
	    notDetails.defaults |= Notification.DEFAULT_VIBRATE;
	    notDetails.defaults |= Notification.DEFAULT_SOUND;
	    notDetails.tickerText = "New Rapid Alert";
	    // Because the id passed to notify is the same for every call, a new alert replaces the one
	    // already shown instead of adding another entry.
	    notMgr.notify(42, notDetails);
	    Log.i("Loadmaster","Rapid Alert Notification Sent.");
	}

	/**
	 * Handle registration.
	 *
	 * @param context the context
	 * @param intent the intent
	 */
	private void handleRegistration(Context context, Intent intent) {
		String reg = intent.getStringExtra("registration_id");
		// When the error extra is present, the error is only logged: nothing is saved and the
		// server is not contacted.
		if (intent.getStringExtra("error") != null) {
			Log.d("c2dm", "registration failed");
			String error = intent.getStringExtra("error");

			if("SERVICE_NOT_AVAILABLE".equals(error))
				Log.d("c2dm", "SERVICE_NOT_AVAILABLE");
			else if("ACCOUNT_MISSING".equals(error)){
				Log.d("c2dm", "ACCOUNT_MISSING");
			}
			else if("AUTHENTICATION_FAILED".equals(error))
				Log.d("c2dm", "AUTHENTICATION_FAILED");
			else if("TOO_MANY_REGISTRATIONS".equals(error))
				Log.d("c2dm", "TOO_MANY_REGISTRATIONS");
			else if("INVALID_SENDER".equals(error))
				Log.d("c2dm", "INVALID_SENDER");
			else if("PHONE_REGISTRATION_ERROR".equals(error))
				Log.d("c2dm", "PHONE_REGISTRATION_ERROR");
		}
		else {
			WebServiceQuery ws = null;

			String unreg = intent.getStringExtra("unregistered");
			// For an unregistration, reg becomes empty, so the saved registration id is blanked
			// and the server is asked to clear the push token.
			if (unreg != null) {
				reg = "";
				Log.d("c2dm", "unregistered");
				ws = new WebServiceQuery(context, "", WebServiceQuery.CLEAR_PUSH_TOKEN);
			}
			else{
				ws = new WebServiceQuery(context, reg, WebServiceQuery.UPDATE_PUSH_TOKEN);
			}

			Log.d("c2dm",reg);
			
			// Stays 0 if the package lookup below fails, and that 0 is what gets saved.
			int versionCode = 0;
			try {
				PackageInfo pinfo = context.getPackageManager().getPackageInfo("com.tms.android", PackageManager.GET_META_DATA);
				versionCode = pinfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} 
			
			// The registration id and version code are written together, and commit writes them
			// before the server report starts.
			SharedPreferences.Editor edit = context.getSharedPreferences(context.getString(R.string.GCM_KEY), Context.MODE_PRIVATE).edit();
			edit.putString(context.getString(R.string.REGISTRATION_KEY), reg);
			edit.putInt(context.getString(R.string.LAST_GCM_BUILD), versionCode);
			edit.commit();
			
			reportBack(ws);
		}
	}
	
	/**
	 * Report back.
	 *
	 * @param ws the ws
	 */
	public void reportBack(WebServiceQuery ws){
		
		final WebServiceQuery wsq = ws;
		
		// The web service call runs on a new thread because onReceive is called on the main
		// thread.
		Thread t = new Thread(){
			@Override
			public void run() {
				TmsResponse response = wsq.callWebService();
				// A non-empty response body is logged as is; an empty body is taken as success.
				if (!Util.isEmptyString(response.getBody())) {
					Log.d("c2dm", response.getBody());
				}
				else
				{
					Log.d("c2dm", "Registration/Unregistration successful");
				}
			}
		};
		
		t.start();

	}
	

}
