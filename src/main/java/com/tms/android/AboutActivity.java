/*
 * Fills an about screen with app, service and stored version numbers, device traffic totals,
 * device id, server URL, company and current user, all read once in onCreate from the package
 * manager, default shared preferences and the MetaData passed in the launching intent. When
 * MetaData is present, the company and user lines can become clickable. The company line opens
 * CompanyActivity with the matched Company. The user line fetches user details on a worker thread,
 * then posts parsing and the UserActivity launch back through uiHandler, with the progress bar
 * shown meanwhile.
 */
package com.tms.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tms.android.general.Company;
import com.tms.android.general.CompanyActivity;
import com.tms.android.general.MetaData;
import com.tms.android.general.Permissions;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.UserParser;

import java.util.List;

public class AboutActivity extends ActionBarActivity {
	MetaData meta;
	ProgressBar pb;
	Permissions perms;
	/**
	 * Created with the activity on the main thread, so runnables posted here from worker threads
	 * run on the UI thread and may touch views.
	 */
	Handler uiHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		Intent i = getIntent();
		// May be null when the intent carries no "meta" extra; the company and user lines below
		// check for that before using it.
		meta = (MetaData) i.getSerializableExtra("meta");
		
		pb = (ProgressBar)findViewById(R.id.progressBar);
		pb.setVisibility(ProgressBar.GONE);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		perms = new Permissions(this);
		
		String lmeVersion = "unknown";
		try {
			// Joins two stored ints with a dot, e.g. 5 and 2 give "5.2"; absent keys give "0.0",
			// and a stored value of another type throws, leaving "unknown".
			lmeVersion = Integer.valueOf(prefs.getInt("lmeVersion", 0)).toString()+"."+Integer.valueOf(prefs.getInt("lmeRevision",0)).toString();
		}
		catch (Exception e) {};
		
		// Any exception in this block skips all remaining view setup, so the later views keep
		// their layout defaults.
		try {
			PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo("com.tms.android", 128);

			TextView tvAppVersion = (TextView)findViewById(R.id.appVersion);
			tvAppVersion.setText(pinfo.versionName);
			
			TextView tvBuildNumber = (TextView) findViewById(R.id.appBuildNumber);
			tvBuildNumber.setText(String.valueOf(pinfo.versionCode));
			
			TextView tvServiceVersion = (TextView)findViewById(R.id.serviceVersion);
			tvServiceVersion.setText(LoadMaster.SERVICE_VERSION+"."+LoadMaster.SERVICE_REVISION);
			
			TextView tvLMEVersion = (TextView)findViewById(R.id.loadmasterVersion);
			tvLMEVersion.setText(lmeVersion);
			
			TextView tvTransmitDataUsage = (TextView)findViewById(R.id.transmitDataUsage);
			TextView tvReceiveDataUsage = (TextView)findViewById(R.id.receiveDataUsage);

			TextView tvDeviceId = (TextView)findViewById(R.id.deviceId);
			tvDeviceId.setText(new WebServiceQuery(this).getDeviceId());
			tvTransmitDataUsage.setText(humanReadableByteCount(TrafficStats.getTotalTxBytes(), false));
			tvReceiveDataUsage.setText(humanReadableByteCount(TrafficStats.getTotalRxBytes(), false));

			TextView tvUrl = (TextView)findViewById(R.id.url);
			tvUrl.setText(prefs.getString("server", "unknown"));
				
			TextView tvCompanyId = (TextView)findViewById(R.id.companyID);
			 
			// Shows the stored company id (default "TMS"), followed by " - " and the company name
			// when meta's company id matches one of its listed companies.
			tvCompanyId.setText(prefs.getString("companyId", "TMS")+(meta == null ? "" : this.getFormattedCompanyName(meta)));
			// With no meta or no companies, the line is styled as plain text and gets no click
			// handler.
			if (meta == null || meta.getCompanies().size() < 1) {
				tvCompanyId.setTextColor(Color.BLACK);
			} else {
				tvCompanyId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent companyViewIntent = new Intent();
						companyViewIntent.setClass(getApplicationContext(), CompanyActivity.class);
						companyViewIntent.putExtra("company", getCurrentCompany(meta));
						startActivity(companyViewIntent);
					}
				});
			}
			TextView tvCurrentUser = (TextView)findViewById(R.id.currentUser);
			tvCurrentUser.setText(prefs.getString("currentUser", "unknown"));
			if (meta != null) {
				tvCurrentUser.setText(meta.getCurrentUser().getId()+" - "+meta.getCurrentUser().getName());
			}
			// The user line is clickable only when meta exists, a real user is shown rather than
			// "unknown", and the PERMS_USER permission is granted.
			if ((meta==null) || tvCurrentUser.getText().toString().equalsIgnoreCase("unknown") || !perms.isAllowed(Permissions.PERMS_USER)) {
				tvCurrentUser.setTextColor(Color.BLACK);
			} else {
				tvCurrentUser.setFocusable(true);
				tvCurrentUser.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final User u = meta.getCurrentUser();
						pb.setVisibility(ProgressBar.VISIBLE);
						Thread t = new Thread() {
							public void run() {
								Looper.prepare(); //For Preparing Message Pool for the child Thread
								try {
									WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), u.getId(), WebServiceQuery.USER_DETAIL);
									final TmsResponse response = ws.callWebService();
									// An empty body skips the launch, but the dismiss posted at
									// the end still hides the progress bar.
									if (!Util.isEmptyString(response.getBody())) {
										//It adds code to the active thread's message queue.
										uiHandler.post(new Runnable() {											
									        public void run() {
									        	UserParser uParser = new UserParser(WebServiceQuery.USER_DETAIL,"");
												List<User> user = uParser.parseDataSet(response.getBody());
												// No parsed user means no screen opens; the dismiss
												// runnable posted after this one still hides the
												// progress bar.
												if (user.isEmpty()) {
													return;
												}
												Intent userActivity = new Intent();
												userActivity.setClass(getApplicationContext(), UserActivity.class);
												userActivity.putExtra("data", user.get(0));
										    	pb.setVisibility(ProgressBar.GONE);
												startActivity(userActivity);
									        }
									    });
									}
								} catch (Exception e) {
									Log.e("Loadmaster","Unable to parse results");
								}
								// Posted after the result runnable, so on the same queue it runs
								// afterwards, and it also runs when the web call threw.
								uiHandler.post(new DismissProgressBarRunnable()); //Stop the progress bar
							}
						};
						t.start();
					}
				});
			}
		
		} catch (Exception e) {
			Log.e("Loadmaster", "Unable to get application version details.");
		}
	}

	/**
	 * Picks the largest power of the unit not above the value and formats with one decimal.
	 * Example: 1536 bytes with si false gives exp 1, prefix "Ki", 1536/1024 = 1.5, so "1.5 KiB";
	 * with si true, exp 1, prefix "k", "1.5 kB". Values below the unit, including negatives such
	 * as -1, print as whole bytes.
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    String s;
	    if (bytes < unit) {
	    	s = bytes + " B";
	    }
	    else {
		    int exp = (int) (Math.log(bytes) / Math.log(unit));
		    // exp is at most 6 for any long, so index 5 ('E') is the last prefix ever needed.
		    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
		    s = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	    }
	    return s;
	}

	
	private String getFormattedCompanyName(MetaData meta) {
		Company company = getCurrentCompany(meta);
		return company == null ? "" : " - "+company.getName();
	}
	
	/**
	 * Returns the first company whose id equals meta's company id, or null when none matches.
	 */
	private Company getCurrentCompany(MetaData meta) {
		for (Company company : meta.getCompanies()) {
			if (meta.getCompanyId().equals(company.getId())) {
				return company;
			}
		}
		return null;
	}
	
	//Hides the progress bar on the UI thread
	private class DismissProgressBarRunnable implements Runnable {
	    public void run() {
	    	pb.setVisibility(ProgressBar.GONE);
	    }
	}
}
