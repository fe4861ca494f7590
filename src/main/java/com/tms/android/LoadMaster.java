/*
 * Main screen activity that links each area button to its own search or menu screen, then loads
 * metadata from the web service on a worker thread. A successful load fills static fields other
 * screens read (service version, permission bits, current user and company, multi-currency flag),
 * writes them to default shared preferences and fills the company list. A main-looper handler then
 * runs the UI steps in order: title, warnings, button visibility, menu rebuild and version check.
 * Choosing another company saves its id and reruns the whole load.
 */
package com.tms.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tms.android.ar.CustomerSearchActivity;
import com.tms.android.drs.CarrierSearchActivity;
import com.tms.android.dsp.CityDownloadActivity;
import com.tms.android.dsp.LocationSearchActivity;
import com.tms.android.dsp.MovementSearchActivity;
import com.tms.android.dsp.OrderSearchActivity;
import com.tms.android.dsp.report.VitalSignsMenuActivity;
import com.tms.android.edi.EdiMenuActivity;
import com.tms.android.equip.DriverSearchActivity;
import com.tms.android.equip.TractorSearchActivity;
import com.tms.android.equip.TrailerSearchActivity;
import com.tms.android.general.Company;
import com.tms.android.general.MetaData;
import com.tms.android.general.MultiCurrencyPreferences;
import com.tms.android.general.Permissions;
import com.tms.android.general.UserSearchActivity;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.mc.McMenuActivity;
import com.tms.android.parsers.MetaDataParser;
import com.tms.android.rapidalert.RapidAlertListActivity;
import com.tms.android.sysadmin.UtilitiesMenuActivity;

public class LoadMaster extends ActionBarActivity {

	public static final String TAG = "Loadmaster";
	/**
	 * Holds the most recently created instance, set in onCreate; it stays null until the first
	 * onCreate in the process, and dialogs in showWarnings are built on it.
	 */
	private static Context LOADMASTER;

    /**
     * Set by each successful metadata load and 0 before one in a new process. It gates buttons
     * (below 2, 5 and 6), the menu group (below 5), the warning (exactly 1), push registration
     * (above 2) and the store dialog (above 6).
     */
    public static int SERVICE_VERSION;
    public static int SERVICE_REVISION;
	/**
	 * Permission bit set read through Permissions.isAllowed for every button and for push
	 * registration; it keeps its default of 0 until a load sets it.
	 */
	public static long PERMS;
    /**
     * Replaced only when the metadata carries a current user; otherwise the previous value stays.
     */
    public static String CURRENT_USER;
    /**
     * Set by a load from the metadata and also directly by the company picker before its reload.
     */
    public static Company CURRENT_COMPANY;

    /**
     * Both flags start true. Each setter also overwrites BUTTONS_ENABLED, so the setter called
     * last decides it: setIsDeviceAuthorized(false) followed by setIsServiceAvailable(true) leaves
     * the buttons enabled.
     */
    static boolean IS_DEVICE_AUTHORIZED = true;
    static boolean IS_SERVICE_AVAILABLE = true;
    static boolean BUTTONS_ENABLED = true;

    /**
     * When a load sets this true, a thread running MultiCurrencyPreferences is started.
     */
    public static boolean MULTI_CURRENCY_ENABLED = false;
	
	DataFormatter formatter;
	
	Button btnCustomer;
    Button btnLocation;
	Button btnOrder;
	Button btnMovements;
	Button btnTractors;
	Button btnTrailers;
	Button btnDrivers;
    Button btnCarriers;
    Button btnUsers;
	Button btnRapidAlert;
    Button btnEdi;
    Button btnMcMenu;
    Button btnVitalSignsMenu;
    Button btnUtilitiesMenu;

    Button btnPrivacyPolicy;
	
	/**
	 * Created by setPreferences for each load and dismissed on the main thread on both the success
	 * and the failure path.
	 */
	ProgressDialog pd;
	
	/**
	 * Null until a load succeeds in this instance; handed to the About screen as an extra, even
	 * while still null.
	 */
	MetaData meta;
	
	/**
	 * Shared by the company picker spinner; cleared at the start of every load and refilled from
	 * the worker thread.
	 */
	ArrayAdapter<Company> companyAdapter;

    /**
     * Default shared preferences; the worker thread writes the loaded values here and the company
     * picker writes the chosen company id.
     */
    SharedPreferences settings;
	
	/**
	 * Bound to the main looper so worker-thread results reach the UI. A plain message (the failure
	 * path) only closes the progress dialog; the success path posts a Runnable instead, which
	 * never reaches handleMessage.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
		}
	};

    public static Context getLoadmasterContext() {
        return LOADMASTER;
    }
	
	/**
	 * Sets authorization and the enabled state together; buttons only pick up the new state at the
	 * next setButtonsVisible.
	 */
	public static void setIsDeviceAuthorized(boolean isAuthorized) {
		IS_DEVICE_AUTHORIZED = isAuthorized;
		BUTTONS_ENABLED = isAuthorized;
	}

	public static boolean isDeviceAuthorized() {
		return IS_DEVICE_AUTHORIZED;
	}
	
	/**
	 * Same pairing as setIsDeviceAuthorized, so either setter can re-enable buttons the other
	 * disabled.
	 */
	public static void setIsServiceAvailable(boolean isAvailable) {
		LoadMaster.IS_SERVICE_AVAILABLE = isAvailable;
		BUTTONS_ENABLED = isAvailable;
	}
	
	public static boolean isServiceAvailable() {
		return IS_SERVICE_AVAILABLE;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // Assigned first so getLoadmasterContext returns this activity when later dialogs are
        // built on it.
        LOADMASTER = this;

		formatter = new DataFormatter(this);
		
		setContentView(R.layout.activity_loadmaster);
		
		// The adapter must exist before setPreferences, which clears it and then fills it from the
		// worker thread.
		companyAdapter = new ArrayAdapter<Company>(this, android.R.layout.simple_spinner_item);
		companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Needed before setPreferences, because the worker thread writes the loaded values into
        // it.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The customer and location listeners log any failure to start their screen; the remaining
		// listeners let exceptions propagate.
		btnCustomer = (Button) findViewById(R.id.btnCustomers);
		btnCustomer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent customerSearchActivity = new Intent();
					customerSearchActivity.setClass(getApplicationContext(), CustomerSearchActivity.class);
					startActivity(customerSearchActivity);
				} catch (Exception ex) {
					Log.e(TAG, ex.toString());
				}
			}
		});

        btnLocation = (Button) findViewById(R.id.btnLocation);
        btnLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent locationSearchActivity = new Intent();
                    locationSearchActivity.setClass(getApplicationContext(), LocationSearchActivity.class);
                    startActivity(locationSearchActivity);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        });
		
		btnOrder = (Button) findViewById(R.id.btnOrders);
		btnOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent orderSearchActivity = new Intent();
				orderSearchActivity.setClass(getApplicationContext(), OrderSearchActivity.class);
				startActivity(orderSearchActivity);
			}
		});
		
		btnMovements = (Button) findViewById(R.id.btnMovements);
		btnMovements.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent movementSearchActivity = new Intent();
				movementSearchActivity.setClass(getApplicationContext(), MovementSearchActivity.class);
				startActivity(movementSearchActivity);
			}
		});
		
		btnTractors = (Button) findViewById(R.id.btnTractors);
		btnTractors.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent tractorSearchActivity = new Intent();
				tractorSearchActivity.setClass(getApplicationContext(), TractorSearchActivity.class);
				startActivity(tractorSearchActivity);
			}
		});
		
		btnTrailers = (Button) findViewById(R.id.btnTrailers);
		btnTrailers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent trailerSearchActivity = new Intent();
				trailerSearchActivity.setClass(getApplicationContext(), TrailerSearchActivity.class);
				startActivity(trailerSearchActivity);
			}
		});
		
		btnDrivers = (Button) findViewById(R.id.btnDrivers);
		btnDrivers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent driverSearchActivity = new Intent();
				driverSearchActivity.setClass(getApplicationContext(), DriverSearchActivity.class);
				startActivity(driverSearchActivity);
			}
		});
        btnCarriers = (Button) findViewById(R.id.btnCarriers);
		btnCarriers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent carrierSearchActivity = new Intent();
				carrierSearchActivity.setClass(getApplicationContext(), CarrierSearchActivity.class);
				startActivity(carrierSearchActivity);
			}
		});
        btnUsers = (Button) findViewById(R.id.btnUsers);
		btnUsers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent userSearchActivity = new Intent();
				userSearchActivity.setClass(getApplicationContext(), UserSearchActivity.class);
				startActivity(userSearchActivity);
			}
		});

        btnRapidAlert = (Button) findViewById(R.id.btnRapidAlert);
        btnRapidAlert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent rapidAlertListActivity = new Intent();
                rapidAlertListActivity.setClass(getApplicationContext(), RapidAlertListActivity.class);
                startActivity(rapidAlertListActivity);
            }
        });

        btnEdi = (Button) findViewById(R.id.btnEdi);
        btnEdi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent ediMenuActivity = new Intent();
                ediMenuActivity.setClass(getApplicationContext(), EdiMenuActivity.class);
                startActivity(ediMenuActivity);
            }
        });

        btnMcMenu = (Button) findViewById(R.id.btnMobileComm);
        btnMcMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mcMenu = new Intent();
                mcMenu.setClass(getApplicationContext(), McMenuActivity.class);
                startActivity(mcMenu);
            }
        });

        btnVitalSignsMenu = (Button) findViewById(R.id.btnVitalSigns);
        btnVitalSignsMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent reportsMenu = new Intent();
                reportsMenu.setClass(getApplicationContext(), VitalSignsMenuActivity.class);
                startActivity(reportsMenu);
            }
        });

        btnUtilitiesMenu = (Button) findViewById(R.id.btnUtilities);
        btnUtilitiesMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sysMenu = new Intent();
                sysMenu.setClass(getApplicationContext(), UtilitiesMenuActivity.class);
                startActivity(sysMenu);
            }
        });

        btnPrivacyPolicy = (Button) findViewById(R.id.btnPrivacyPolicy);
        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uriUrl = Uri.parse(getString(R.string.privacy_url));
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });

        // Runs last, after every button field is found, because the success path calls
        // setButtonsVisible, which touches all of them.
        setPreferences();
	}
	
	/**
	 * Example: a loaded version of 7 raises the store dialog, while 6 or lower does nothing. The
	 * meta check keeps a version left in the static field by an earlier instance from triggering
	 * it before this instance has loaded.
	 */
	private void checkServiceVersionForApp() {
		// Offer the compatible app in the store when the service is too new for this app
		if (meta != null && SERVICE_VERSION > 6) {
			showDownloadDialog();
		}
	}
	
	/**
	 * The positive button opens a market URI for a fixed package id; when no installed app handles
	 * that URI the ActivityNotFoundException is caught and only a warning is logged. Cancel just
	 * closes the dialog.
	 */
	private AlertDialog showDownloadDialog() {
		AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
		downloadDialog.setTitle("Incompatible version");
		downloadDialog.setMessage("This app requires LoadMaster/PowerBroker version 12.1 or lower. Would you like to be taken to the correct version in the app store?");
		downloadDialog.setPositiveButton("Go to Google Play!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				String packageName = "com.tms.android.twelve.two";
				Uri uri = Uri.parse("market://details?id=" + packageName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Log.w(TAG, "Google Play is not installed; cannot install " + packageName);
				}
			}
		});
		downloadDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		return downloadDialog.show();
	}

	private void setButtonsVisible() {

		// Every area button is shown again first, so a company change that reloads more flags
		// brings back the buttons an earlier load hid.
		for (Button b : new Button[] { btnCustomer, btnLocation, btnOrder, btnMovements, btnTractors, btnTrailers,
				btnDrivers, btnCarriers, btnUsers, btnRapidAlert, btnEdi, btnMcMenu, btnVitalSignsMenu, btnUtilitiesMenu }) {
			b.setVisibility(View.VISIBLE);
		}
		// Each area follows the same pattern: hidden when its permission bit is not allowed, while
		// its enabled state always follows BUTTONS_ENABLED, whether or not it is visible.
		if (!Permissions.isAllowed(PERMS, Permissions.PERMS_CUSTOMER)) {
			btnCustomer.setVisibility(View.GONE);
		}
		btnCustomer.setEnabled(BUTTONS_ENABLED);
        if (!Permissions.isAllowed(PERMS, Permissions.PERMS_LOCATION)) {
            btnLocation.setVisibility(View.GONE);
        }
        btnLocation.setEnabled(BUTTONS_ENABLED);
		if (!Permissions.isAllowed(PERMS, Permissions.PERMS_ORDER)) {
			btnOrder.setVisibility(View.GONE);
		}
		btnOrder.setEnabled(BUTTONS_ENABLED);
        if (!Permissions.isAllowed(PERMS, Permissions.PERMS_MOVEMENT)) {
            btnMovements.setVisibility(View.GONE);
        }
		btnMovements.setEnabled(BUTTONS_ENABLED);
		if (!Permissions.isAllowed(PERMS, Permissions.PERMS_TRACTOR)) {
			btnTractors.setVisibility(View.GONE);
		}
		btnTractors.setEnabled(BUTTONS_ENABLED);
		if (!Permissions.isAllowed(PERMS, Permissions.PERMS_TRAILER)) {
			btnTrailers.setVisibility(View.GONE);
		}
		btnTrailers.setEnabled(BUTTONS_ENABLED);
		if (!Permissions.isAllowed(PERMS, Permissions.PERMS_DRIVER)) {
			btnDrivers.setVisibility(View.GONE);
		}
		btnDrivers.setEnabled(BUTTONS_ENABLED);
        if (!Permissions.isAllowed(PERMS, Permissions.PERMS_CARRIER)) {
            btnCarriers.setVisibility(View.GONE);
        }
        btnCarriers.setEnabled(BUTTONS_ENABLED);
        if (!Permissions.isAllowed(PERMS, Permissions.PERMS_USER)) {
            btnUsers.setVisibility(View.GONE);
        }
        btnUsers.setEnabled(BUTTONS_ENABLED);
		if (!Permissions.isAllowed(PERMS, Permissions.PERMS_RAPID_ALERT)) {
			btnRapidAlert.setVisibility(View.GONE);
		}
		btnRapidAlert.setEnabled(BUTTONS_ENABLED);
        if (!Permissions.isAllowed(PERMS, Permissions.PERMS_EDI)) {
            btnEdi.setVisibility(View.GONE);
        }
        btnEdi.setEnabled(BUTTONS_ENABLED);
        // Shown when either the messaging or the position bit is allowed, and hidden only when
        // both are missing.
        if (!Permissions.isAllowed(PERMS, Permissions.PERMS_MC_MESSAGE)
                && !Permissions.isAllowed(PERMS, Permissions.PERMS_MC_POSITION)) {
            btnMcMenu.setVisibility(View.GONE);
        }
        btnMcMenu.setEnabled(BUTTONS_ENABLED);
        // As with the mobile communication button, either of the two vital signs bits is enough to
        // keep it visible.
        if (!Permissions.isAllowed(PERMS, Permissions.PERMS_VITAL_SIGNS_ASSET)
                && !Permissions.isAllowed(PERMS, Permissions.PERMS_VITAL_SIGNS_BROKERAGE)) {
            btnVitalSignsMenu.setVisibility(View.GONE);
        }
        btnVitalSignsMenu.setEnabled(BUTTONS_ENABLED);
        if (!Permissions.isAllowed(PERMS, Permissions.PERMS_APPLICATION_UNLOCK)) {
            btnUtilitiesMenu.setVisibility(View.GONE);
        }

        Log.i(TAG, "Service version: " + SERVICE_VERSION);
        // These checks run after the permission checks, so they can only hide buttons. Version 1
        // hides all fourteen area buttons; version 3 hides only vital signs, location and
        // utilities; version 5 hides only utilities; from 6 on only permissions decide.
        if (SERVICE_VERSION < 2) {
            findViewById(R.id.btnOrders).setVisibility(View.GONE);
            findViewById(R.id.btnCustomers).setVisibility(View.GONE);
            findViewById(R.id.btnMovements).setVisibility(View.GONE);
            findViewById(R.id.btnTractors).setVisibility(View.GONE);
            findViewById(R.id.btnTrailers).setVisibility(View.GONE);
            findViewById(R.id.btnDrivers).setVisibility(View.GONE);
            findViewById(R.id.btnCarriers).setVisibility(View.GONE);
            findViewById(R.id.btnUsers).setVisibility(View.GONE);
            findViewById(R.id.btnRapidAlert).setVisibility(View.GONE);
            findViewById(R.id.btnEdi).setVisibility(View.GONE);
            findViewById(R.id.btnMobileComm).setVisibility(View.GONE);
        }
        if (SERVICE_VERSION < 5) {
            findViewById(R.id.btnVitalSigns).setVisibility(View.GONE);
            findViewById(R.id.btnLocation).setVisibility(View.GONE);
        }

        if (SERVICE_VERSION < 6) {
            findViewById(R.id.btnUtilities).setVisibility(View.GONE);
        }

	}
	
	/**
	 * Starts a metadata load: the device id lookup and its ANDROID_ID fallback run on the main
	 * thread and any exception there is only logged, then the request runs on a new worker thread.
	 */
	private void setPreferences() {
		
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);  
			String allIds = "";
			String deviceId = mTelephonyMgr.getDeviceId();
			Log.d(getString(R.string.tag), "deviceId=" + deviceId);
			if (deviceId == null) {
				String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
				allIds += android_id;
			}
			
		} catch (Exception ex) {
			Log.e(getString(R.string.tag), ex.getMessage());
		}
		
		// Cleared before each reload so a company change does not leave the previous list's
		// entries alongside the new ones.
		companyAdapter.clear();
		// Shown on the main thread before the worker starts; the handler closes it whichever way
		// the request ends.
		pd = ProgressDialog.show(this, "", "Loading company and user information...");
		Thread t = new Thread() {
			public void run() {
				
				Looper.prepare(); //For Preparing Message Pool for the child Thread
				
				// The request blocks this worker thread until the service answers.
				WebServiceQuery ws = new WebServiceQuery(LoadMaster.this,"",WebServiceQuery.METADATA);
                TmsResponse response = ws.callWebService();
                
                // A null response or a code of 400 or above leaves meta and the static fields as
                // they were; the handler then only closes the progress dialog.
                if (response != null && response.getCode() < 400) {
                	MetaDataParser metaParser = new MetaDataParser();
                	// Parsed on the worker thread; the static fields below are filled from it
                	// before any UI step runs.
                	meta = metaParser.parseDataSet(response.getBody());
					SERVICE_VERSION = meta.getServiceVersion();
                    SERVICE_REVISION = meta.getServiceRevision();
                    MULTI_CURRENCY_ENABLED = meta.getMultiCurrencyEnabled();
                    PERMS = meta.getPerms();

                    if (meta.getCurrentUser() != null) {
                        CURRENT_USER = meta.getCurrentUser().getId();
                    }
                    // CURRENT_COMPANY is assigned before the loop, so it survives if reading the
                    // company list throws; companies added before the exception remain in the
                    // adapter.
                    try {
                        CURRENT_COMPANY = meta.getCurrentCompany();
                        for (Company c : meta.getCompanies()) {
                            companyAdapter.add(c);
                        }
                    } catch (Exception ex) {
                        // no company?
                    }

                    // All keys go out in one commit. An exception at any put, such as a missing
                    // current user, skips the commit, so no key from this load is saved and only
                    // the error is logged.
                    try {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("time_format", meta.getCurrentUser().getTimeFormat());
                        editor.putInt("service_version", SERVICE_VERSION);
                        editor.putInt("service_revision", SERVICE_REVISION);
                        editor.putInt("lmeVersion", meta.getLmeVersion());
                        editor.putInt("lmeRevision", meta.getLmeRevision());
                        editor.putString("currentUser", meta.getCurrentUser().getId());
                        // The saved company id is replaced with whatever id the service reports,
                        // including after a company change.
                        editor.putString("companyId", meta.getCompanyId());
                        editor.putLong("perms", PERMS);
                        editor.putLong("imagingPerms", meta.getImagingPerms());
                        editor.putBoolean("multiCurrencyEnabled", MULTI_CURRENCY_ENABLED);
                        editor.putString("phoneFormat", meta.getPhoneFormat());
                        editor.putString("phoneFormatDescr", meta.getPhoneFormatDescr());
                        editor.commit();
                    } catch (Exception ex) {
                        Log.e(TAG, "Unable to set preferences.");
                    }

                    if (MULTI_CURRENCY_ENABLED) {
                        try {
                            // The multi-currency load runs on its own thread and is not awaited,
                            // so the UI steps below can run before it ends.
                            Thread t = new Thread(MultiCurrencyPreferences.getInstance());
                            t.start();
                        } catch (Exception ex) {
                            Log.i(TAG, "Unable to set multi-currency preferences");
                        }
                    }
                	
                	// Order matters: the progress dialog closes first, then warnings, button
                	// visibility, the menu, and finally the version check, which can raise the
                	// store dialog.
                	handler.post(new Runnable() {
                		public void run() {
                			pd.dismiss();
                			// The title changes only when both company and user are present;
                			// otherwise the previous title stays.
                			if (meta != null && meta.getCurrentCompany() != null && meta.getCurrentUser() != null) {
                				setTitle(meta.getCurrentCompany().getName());
                			}
                			showWarnings();
                			setButtonsVisible();
                			// Rebuilds the options menu so onCreateOptionsMenu sees the version
                			// this load just stored.
                			supportInvalidateOptionsMenu();

                            checkServiceVersionForApp();
                        }
                	});
                } else {
                	// Failure path: only the progress dialog closes. No warnings appear, the title
                	// stays and the buttons keep their current visibility.
                	handler.sendEmptyMessage(0);
                }
			}
		};
		t.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.loadmaster, menu);

        // This reads the static version when the menu is built; if that happens before the load
        // finishes, it holds the previous value, which is 0 in a new process, and the finished
        // load builds the menu again.
        if (SERVICE_VERSION < 5) {
            menu.setGroupVisible(R.id.menuGroup_main_5, false);
        }

		return true;
	}
	
	/**
	 * Returns true for every item, including ids not handled by the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_server:
				showSettings();
				break;
			case R.id.menu_about:
				Intent i = new Intent();
				// meta is null here if no load has succeeded yet in this instance.
				i.putExtra("meta", meta);
				i.setClass(getApplicationContext(), AboutActivity.class);
				startActivity(i);
				break;
			case R.id.menu_change_company:
				changeCompany();
				break;
			case R.id.menu_download_city_db:
				downloadCityDB();
                break;
		}
		return true;
	}
	
	/**
	 * Shows a company picker over the shared adapter, so it lists the companies from the latest
	 * load. OK sets the current company, saves its id and reruns the full load, which replaces the
	 * adapter contents, the static fields and the title.
	 */
	private void changeCompany() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		 
		alert.setTitle("Change Company");
		
		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_change_company, (ViewGroup) findViewById(R.id.changeCompanyLayout));
		alert.setView(dialogLayout);
		
		// Spinner to pick the company
		final Spinner companySpinner = (Spinner) dialogLayout.findViewById(R.id.company);
		// Because the spinner shares the adapter, it is empty after a load that failed or had no
		// companies.
		companySpinner.setAdapter(companyAdapter);
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Company c = (Company) companySpinner.getSelectedItem();
				// A failed load leaves the list empty and nothing to change to.
				if (c == null) {
					return;
				}
				CURRENT_COMPANY = c;
				
				SharedPreferences.Editor editor = settings.edit();
                editor.putString("companyId", c.getId());
                editor.commit();

				// Reloading here shows the progress dialog again and repeats every UI step,
				// warnings included.
				setPreferences();
			}
		});
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			  // Canceled.
			}
		});
		 
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	private void showSettings() {
		Intent i = new Intent(this, Preferences.class);
		startActivity(i);
	}
	
	/**
	 * Requests push registration only when the rapid alert bit is allowed and the notifications
	 * preference is on; that preference counts as true while unset.
	 */
	private void registerForC2DM() {
		
		if (
            Permissions.isAllowed(PERMS, Permissions.PERMS_RAPID_ALERT)
            && PreferenceManager.getDefaultSharedPreferences(LOADMASTER).getBoolean("notifications", true)) {

			// Token and build number are read from a private preference file named by a string
			// resource.
			SharedPreferences gcmPrefs = getLoadmasterContext().getSharedPreferences(getString(R.string.GCM_KEY), Context.MODE_PRIVATE);

			// get app version for registration token
			int versionCode = 0;
			// If the package lookup fails, versionCode stays 0 and is compared as such below.
			try {
				PackageInfo pinfo;
				pinfo = getLoadmasterContext().getPackageManager().getPackageInfo("com.tms.android",
						PackageManager.GET_META_DATA);
				versionCode = pinfo.versionCode;
			} catch (PackageManager.NameNotFoundException ex) {
				ex.printStackTrace();
			}

			// Registration runs when no token is stored or the stored build differs from this one,
			// for example a stored build of 41 with a current versionCode of 42.
			if (gcmPrefs.getString(getString(R.string.REGISTRATION_KEY), null) == null
					|| gcmPrefs.getInt(getString(R.string.LAST_GCM_BUILD), 0) != versionCode) {
				// gcm.register blocks on the network, so it runs in an AsyncTask off the main
				// thread; any failure is only logged.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... voids) {
						try {
							GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
							gcm.register(getString(R.string.GCM_SENDER));
						} catch (Exception ex) {
							Log.e(TAG, "Unable to register for GCM. " + ex.getMessage());
						}
						return null;
					}
				}.execute();
			}
		}
	}
	
	private void downloadCityDB() {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), CityDownloadActivity.class);
		startActivity(i);
	}
	
	/**
	 * Authorization is checked first, and the else-if means at most one of the two dialogs
	 * appears. Neither dialog can be cancelled, and its OK button finishes this activity.
	 */
	private void showWarnings() {
		if (!IS_DEVICE_AUTHORIZED) {
			AlertDialog.Builder builder = new AlertDialog.Builder(LoadMaster.getLoadmasterContext());
			builder.setMessage("You are not authorized to access the LoadMaster service.\n\n" +
						   "Your LoadMaster administrator will need to create a new " +
						   "registration invitation.\n\nAfter this invitation has been created, " +
						   "you can register again.")
					.setCancelable(false)
					.setNeutralButton("OK", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int id) { 
						   LoadMaster.this.finish(); 
						} 
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (!IS_SERVICE_AVAILABLE || SERVICE_VERSION == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getLoadmasterContext());
			builder.setMessage("Service is not available.\nContact your system administrator.")
					.setCancelable(false)
					.setNeutralButton("OK", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int id) { 
						   LoadMaster.this.finish(); 
						} 
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

		// Runs whether or not a dialog appeared; with BUTTONS_ENABLED false, as after
		// setIsDeviceAuthorized(false) was the last setter called, no registration is attempted.
		if (BUTTONS_ENABLED && SERVICE_VERSION > 2) {
			registerForC2DM();
		}
	}
	
}
