/*
 * Downloads a city SQLite database from the configured server and lets the user toggle whether the
 * local copy is used. On creation it checks for a previously downloaded file at a fixed
 * external-storage path, shows its path and modified date, and enables the checkbox only when that
 * file exists. The download runs on a background thread, which then checks the file, opens and
 * closes it as a database, and posts a status notification that reopens this screen. The checkbox
 * stores its state in the "localCityDBEnabled" default preference.
 */
package com.tms.android.dsp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FileDownloader;

import java.io.File;
import java.util.Date;

public class CityDownloadActivity extends ActionBarActivity {
    
	private Button btnDownload;
	/**
	 * Built at field initialisation from the LoadMaster context; it formats the file's
	 * last-modified date.
	 */
	DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_download);
        
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        editor = settings.edit();

        btnDownload = (Button)findViewById(R.id.btnDownload);
        CheckBox isLocalCityDBEnabled = (CheckBox)findViewById(R.id.checkEnableLocalCityDB);
        TextView fileLocation = (TextView)findViewById(R.id.cityDBLocation);
        TextView fileDate = (TextView) findViewById(R.id.cityDBDownloadDate);
        
        // The checkbox stays disabled unless the file check below finds a downloaded database.
        isLocalCityDBEnabled.setEnabled(false);
        
        try {
        	// If the file is absent, the layout's default texts and button label remain.
        	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tms.android/files/city.sqlite");	
        	if(file.exists()){
        		fileLocation.setText(file.getAbsolutePath());
        	    final Long lastModified = file.lastModified();
        	    fileDate.setText(formatter.dateOutConvert(new Date(lastModified), false));
        	    btnDownload.setText("Update local database");
        	    isLocalCityDBEnabled.setEnabled(true);
        	}
        }catch (Exception e){
        	Log.i("Loadmaster", e.getMessage().toString());
        }
        
        btnDownload.setOnClickListener(new View.OnClickListener() {    	
			public void onClick(View v) 
			{
				downloadDB();
			}		
		});
        
        // The saved value is applied before the listener is attached, so this initial setChecked
        // writes nothing.
        isLocalCityDBEnabled.setChecked(settings.getBoolean("localCityDBEnabled",false));
        isLocalCityDBEnabled.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
        	@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				// Both branches store isChecked; commit writes synchronously on the UI thread.
				if(isChecked){
					editor.putBoolean("localCityDBEnabled", true);
					editor.commit();
				}
				else{
					editor.putBoolean("localCityDBEnabled", false);
					editor.commit();
				}
			}
		});
	}
	
	 private void downloadDB()
	    {
			// The server base URL comes from the "server" preference and falls back to "unknown"
			// when unset.
			final String baseUrl = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext()).getString("server", "unknown");
			
			Toast.makeText(getApplicationContext(), "Downloading the City File in the background.", Toast.LENGTH_SHORT).show();
    		
    		Thread t = new Thread() {   
			  public void run() {
				  // Example: a server value of "srv" requests "srv/cities/db"; success is judged
				  // only by whether the returned file name exists.
				  String fileName = FileDownloader.getDownloadLargeFile(baseUrl + "/cities/db", "city.", "sqlite");

				  SQLiteDatabase db = null;
			        
		          //Open local database
				  File file = new File(fileName);		          		         
		          if(file.exists()) {	        
		        	  notifyUser(true);
			          // The notification goes out before the open; the database is then closed
			          // right away below.
			          db = SQLiteDatabase.openOrCreateDatabase(file, null);
		          } else {
		        	  notifyUser(false);
		          }
		          
		          //Close the connection to the database
        		  if(db != null && db.isOpen())
        			  db.close();
			  }
			};
			t.start();    		
	    }
	 
	 /**
	  * Called from the download thread; it posts a system notification rather than touching views.
	  */
	 private void notifyUser(boolean downloadSucceeded)
	 {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		int icon = R.drawable.notification_icon; // icon from resources
		CharSequence tickerText = downloadSucceeded ? "City database successfully downloaded." : "City database could not be downloaded. Please try again later.";              
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(icon, tickerText, when);
		
		Context context = getApplicationContext();
		CharSequence contentTitle = "LoadMaster";
		CharSequence contentText = tickerText;
		Intent notificationIntent = new Intent(this, CityDownloadActivity.class);
		
		// Tapping the notification opens a new CityDownloadActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		
		// A fixed id of 1 means each new download result replaces the previous notification.
		final int HELLO_ID = 1;
		
		mNotificationManager.notify(HELLO_ID, notification);
	 }
}
