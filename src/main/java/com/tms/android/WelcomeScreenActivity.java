/*
 * Guides first-time device registration before handing off to the LoadMaster activity. On create,
 * a stored server URL launches the app at once; otherwise a worker thread asks the public-URL
 * service for a previous registration and, failing that, falls back to the invitation link the
 * activity was opened with. Invitations arrive from that link or from a barcode scan, are parsed
 * by InvitationURL, confirmed by the user, then sent to the invitation's base URL.
 * handleRegistrationResults maps the reply text to the next screen state and saves the server URL.
 * Worker threads return to the UI thread through uiHandler, and the scan button's listener is
 * swapped as the state changes.
 */
package com.tms.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class WelcomeScreenActivity extends ActionBarActivity {
	ProgressBar pb;
	Button scanButton, cancelButton;
	TextView welcomeMessage;
	SharedPreferences settings;
	ProgressDialog pd;
	/**
	 * Data URI from the launching intent; examined only after the lookup finds no previous
	 * registration.
	 */
	Uri regKey;
	Handler uiHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_screen);
		pb = (ProgressBar)findViewById(R.id.progressBar);
		pb.setVisibility(ProgressBar.GONE);
		welcomeMessage = (TextView) findViewById(R.id.dynamicWelcomeMessage);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		scanButton = (Button) findViewById(R.id.scanButton);

		settings = PreferenceManager.getDefaultSharedPreferences(this);		
		regKey = getIntent().getData();
		// With a server already saved, the app launches and this activity finishes, so regKey is
		// never examined.
		if (!Util.isEmptyString(settings.getString("server", null))) {
			launchTheApp();
		} else {
			getServerUrlFromMcleod();
		}
		scanButton.setOnClickListener(new ScanClickListener());
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WelcomeScreenActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.welcome_screen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.menu_email_device_id:
        	sendEmail();
        	break;
        case R.id.menu_email_sales:
        	emailSales();
        	break;
        default:
            break;
        }
		return true;
	}
	private class ScanClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The scan result comes back through onActivityResult.
			IntentIntegrator scanner = new IntentIntegrator(WelcomeScreenActivity.this);
			scanner.initiateScan();			
		}
	}
	private class GetStartedClickedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			launchTheApp();
		}
	}
	private void handleRegistrationResults(String results, InvitationURL invitation) {
		if (!Util.isEmptyString(results)) {
			// "ACTIVE" must match exactly, while the already-registered text matches
			// case-insensitively; both save the base URL so the app can connect after
			// launchTheApp.
			if (results.equals("ACTIVE") || results.equalsIgnoreCase("Device ID is already registered.")) {
				welcomeMessage.setText(getString(R.string.TMSWelcomeMessageThankYouReadyNow));
				scanButton.setText(getString(R.string.welcome_button_get_started));
				setServerUrl(invitation.getBaseURL());
				scanButton.setOnClickListener(new GetStartedClickedListener());
			} else if (results.equals("INACTIVE")) {
				welcomeMessage.setText(getString(R.string.TMSWelcomeMessageThankYou));
				setServerUrl(invitation.getBaseURL());
				scanButton.setText("OK");
				scanButton.setOnClickListener(new GetStartedClickedListener());
			} else if (results.equals("Invitation not found.")) {
				welcomeMessage.setText(getString(R.string.TMSWelcomeMessageExpired));
				scanButton.setText("OK");
				// Clearing the listener leaves the OK button doing nothing.
				scanButton.setOnClickListener(null);
			} else {
				welcomeMessage.setText(getString(R.string.TMSWelcomeMessageScan));
				scanButton.setText(getString(R.string.welcome_button_scan));
				scanButton.setOnClickListener(new ScanClickListener());
			}
		} else {
			welcomeMessage.setText(getString(R.string.TMSWelcomeMessageScan));
			scanButton.setText(getString(R.string.welcome_button_scan));
			scanButton.setOnClickListener(new ScanClickListener());
		}
	}
	private void sendEmail() {
		StringBuilder subject = new StringBuilder();
		subject.append("Please set me up for accessing LoadMaster from my phone.  My Device ID is ");
		//Get the deviceId (IMEI/AndroidID)
		String deviceId = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// May return null or throw; both cases fall back to ANDROID_ID, and the "" + prefix
			// turns a null id into the text "null".
			deviceId = telephonyManager.getDeviceId();
			Log.d(getString(R.string.tag), "deviceId="+deviceId);
			if (deviceId == null) {
				deviceId = "" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		} catch (Exception ex) {
			Log.e(getString(R.string.tag), "Unable to read device ID", ex);
			deviceId = "" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		
		subject.append(deviceId);
		subject.append(".");
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		 
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Set me up for using LoadMaster mobile.");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,subject.toString());                
		 
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	/**
	 *  Email Sales
	 */
	private void emailSales() {
		String subject = "Hi, I'm interested in the Vendor 2010 Smartphone application.";
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		         
		emailIntent.setType("plain/text");
		String[] toAddress = new String[1];
		toAddress[0] = "sales@vendor.example";
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toAddress);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Vendor 2010 Smartphone");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,subject);                
		 
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));		
	}
	private void launchTheApp() {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), LoadMaster.class);
		startActivity(i);
		// Finishing removes the welcome screen from the back stack, so Back from the app does not
		// return here.
		finish();
	}
	private void setServerUrl(String url) {
		Log.i(getString(R.string.tag), "Setting server URL");
		// Values without an http or https scheme are ignored silently, leaving any existing server
		// setting; commit writes synchronously, so the value is stored before the caller
		// continues.
		if (url.startsWith("https://") || url.startsWith("http://")) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("server", url);
			editor.commit();
		}
	}

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	   // parseActivityResult gives null for unrelated requests, and a cancelled scan has no
	   // contents; both are ignored.
	   if (scanResult != null && !Util.isEmptyString(scanResult.getContents())) {
	       // handle scan result
	       Log.d("Loadmaster", "Scan results: "+scanResult.getContents());
	       InvitationURL invitation = new InvitationURL(scanResult.getContents());
	       startConfirmation(invitation);
	   }
	}
	private void startConfirmation(final InvitationURL invitation) {
		// An invitation without a base URL leaves the screen unchanged.
		if (!Util.isEmptyString(invitation.getBaseURL())) {
			welcomeMessage.setText("You have been invited to connect your device to "+invitation.getCompanyName()+". Please confirm this invitation to connect.");
			scanButton.setText(getString(R.string.welcome_button_confirm));
			scanButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					confirmRegistration(invitation);
				}
			});
		}
		
	}
	private void tryClickedRegistrationLink() {
		// Only data URIs beginning with "tms" are treated as invitation links.
		if (regKey != null && regKey.toString().startsWith("tms")) {
			InvitationURL invitation = new InvitationURL(regKey.toString());
			startConfirmation(invitation);
		}
	}
	/**
	 * Holds the three fields pulled from an invitation string; the key names are fixed, and any
	 * field absent from the string stays null.
	 */
	private class InvitationURL {
		String baseURL;
		String companyName;
		String invitation;
		String INVITATION = "invitation";
		String COMPANY_NAME = "companyName";
		String BASE_URL = "baseURL";
		
		public InvitationURL(String invitationString) {
			parseURL(invitationString);
		}

		/**
		 * @return the invitation
		 */
		public String getInvitation() {
			return invitation;
		}

		/**
		 * @return the companyName
		 */
		public String getCompanyName() {
			return companyName;
		}

		/**
		 * @return the baseURL
		 */
		public String getBaseURL() {
			return baseURL;
		}
		
		private void parseURL(String invitationString) {
			// Splits on ?, & and =, then treats each token matching a key as the key and the next
			// token as its URL-decoded value. Example: "x?invitation=a%2Bb&companyName=Big+Co"
			// yields tokens x, invitation, a%2Bb, companyName, Big+Co, so invitation becomes "a+b"
			// and companyName "Big Co". A base URL containing ?, & or = must be percent-encoded or
			// it is cut at that character.
			String[] tokens = invitationString.split("[\\?&=]");
			try {
				// Stops one short of the end so tokens[i+1] exists; a trailing key without a value
				// is ignored, and a repeated key keeps its last value.
				for (int i = 0 ; i<tokens.length - 1 ; i++) {
					if (INVITATION.equals(tokens[i])) {
						this.invitation=URLDecoder.decode(tokens[i+1],"UTF-8");
					} else if (COMPANY_NAME.equals(tokens[i])) {
						this.companyName=URLDecoder.decode(tokens[i+1],"UTF-8");
					} else if (BASE_URL.equals(tokens[i])) {
						this.baseURL=URLDecoder.decode(tokens[i+1],"UTF-8");
					}
				}
			} catch (UnsupportedEncodingException e) {
				Log.d("Loadmaster", e.getMessage());
			}
		}
	}
	private void confirmRegistration(final InvitationURL invitation) {
		pb.setVisibility(ProgressBar.VISIBLE);
		String encodedInvitation="";
		try {
			// A missing invitation token sends an empty parameter; UTF-8 is a standard Java
			// charset, so the fallback is not reached in practice.
			encodedInvitation = invitation.getInvitation() == null ? "" : URLEncoder.encode(invitation.getInvitation(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedInvitation = invitation.getInvitation();
		}
		// The registration path and encoded invitation are appended straight to the parsed base
		// URL.
		final String registerUrl = invitation.baseURL+"/registration/registerDevice?invitation="+encodedInvitation;
		Thread t = new Thread() {
			public void run() {
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), registerUrl, WebServiceQuery.MANUAL_REGISTRATION);
				final TmsResponse response = ws.callWebService();
				// Hidden before the result check so the bar clears even when the response is
				// dropped.
				uiHandler.post(new Runnable() {
			        public void run() {
			        	pb.setVisibility(ProgressBar.GONE);
			        }
			    });
				// A null response or a code of 500 or above leaves the screen in its confirm state
				// with no message.
				if (response!= null && response.getCode()<500) {
			    	uiHandler.post(new Runnable() {
				        public void run() {
							handleRegistrationResults(response.getBody(), invitation);
				        }
				    });
				}
			}
		};
		t.start();
	} 
	private void getServerUrlFromMcleod() {
		// Indeterminate dialog, dismissed from the worker thread through uiHandler once the lookup
		// ends.
		pd = ProgressDialog.show(this, "", "Checking for previous registration...",true);
		Thread t = new Thread() {
			public void run() {
				WebServiceQuery ws = new WebServiceQuery(WelcomeScreenActivity.this, "", WebServiceQuery.PUBLIC_URL);
				TmsResponse response = ws.callWebService();

				String serverUrl = "";
				try {
					// A null response throws here and is caught, leaving serverUrl empty.
					serverUrl = response.getBody();
				} catch (Exception e) {
					Log.d(getString(R.string.tag), "Unable to set previous registration information.");
				}
			
				uiHandler.post(new Runnable() {
			        public void run() {
			        	pd.dismiss();
			        }
			    });
				if (!Util.isEmptyString(serverUrl) && (serverUrl.startsWith("https://") || serverUrl.startsWith("http://"))) {
					// Saved on the worker thread before launchTheApp is posted, so the next
					// activity sees the stored URL.
					setServerUrl(serverUrl);
					uiHandler.post(new Runnable() {
				        public void run() {
							launchTheApp();
				        }
				    });
				} else {
					Log.d("Loadmaster", "Unable to find existing registration");
					uiHandler.post(new Runnable() {
				        public void run() {
							// The link from the launching intent is tried only when no previous
							// registration was found.
							tryClickedRegistrationLink();
				        }
				    });
				}
			}
		};
		t.start();
	}
	
}
