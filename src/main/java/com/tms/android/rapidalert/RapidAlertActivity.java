/*
 * Shows one alert message, passed in the launching intent under the key "message", as read-only
 * fields, and lets the user confirm it, mark it read or open the record it belongs to. Every
 * server call runs on a new worker thread that builds a WebServiceQuery from the URL-encoded alert
 * or record id. Results reach the screen only through uiHandler, which is created on the main
 * thread. Opening the parent record maps the alert's parent row type to a target screen, a detail
 * query type, a permission and a parser. It then fetches and parses that record before starting
 * the screen and marking the alert read.
 */
package com.tms.android.rapidalert;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.equip.TrailerActivity;
import com.tms.android.general.Permissions;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CarrierParser;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.EdiOrderParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.OrderParser;
import com.tms.android.parsers.TractorParser;
import com.tms.android.parsers.TrailerParser;
import com.tms.android.parsers.UserParser;
import com.tms.android.parsers.XmlParseable;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;

public class RapidAlertActivity extends ActionBarActivity {
	Permissions perms;
	AlertMessage message;
	ProgressBar pb;
	/**
	 * Kept as a field so that onOptionsItemSelected can switch the shown read state to "Yes" after
	 * the user opens the parent record.
	 */
	EditText txtIsRead;
	/**
	 * Created while the activity object is constructed on the main thread, so runnables posted
	 * from worker threads run there, where views and toasts may be touched.
	 */
	Handler uiHandler = new Handler();
	EmptyListHandler emptyListHandler = new EmptyListHandler();	
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.rapid_alert);
		
		// The activity requires a Serializable AlertMessage extra under "message"; the entered-by
		// user is captured as a final so the click listener below can pass it on.
		Intent i = getIntent();
		perms = new Permissions(this);
		message = (AlertMessage) i.getExtras().getSerializable("message");
		final User user = message.getEnteredByUser();
		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(ProgressBar.GONE);
		
		EditText txtAlert = (EditText) findViewById(R.id.alertDescription);
		txtAlert.setText(message.toString());
		
		final EditText txtEnteredBy = (EditText) findViewById(R.id.enteredBy);
		EditText txtCreatedDate = (EditText) findViewById(R.id.createdDate);
		txtCreatedDate.setText(message.getCreatedDate());

		txtIsRead = (EditText) findViewById(R.id.isRead);
		txtIsRead.setText(message.isRead() ? "Yes" : "No");
		
		EditText txtIsConfirmed = (EditText) findViewById(R.id.isConfirmed);
		txtIsConfirmed.setText(message.isConfirmed() ? "Yes" : "No");
		
		EditText txtMessage = (EditText) findViewById(R.id.alertText);
		txtMessage.setText(message.getMessage());
		txtMessage.setSingleLine(false);
		txtMessage.setLines(4);
		
		/**
		 * Prevent all of the fields from being editable.
		 */
		txtAlert.setFocusable(false);
		txtEnteredBy.setFocusable(false);
		txtCreatedDate.setFocusable(false);
		txtIsRead.setFocusable(false);
		txtIsConfirmed.setFocusable(false);
		txtMessage.setFocusable(false);
		
		/**
		 * If the description is longer than the width of the textbox, the end of it is truncated.
		 */
		txtAlert.setEllipsize(TextUtils.TruncateAt.END);
		
		// The entered-by field is filled only when the alert names a user. With PERMS_USER it
		// becomes tappable and opens UserActivity with that user as the "data" extra; otherwise
		// its text is forced to black.
		if ( message.getEnteredByUserId() != null ) {
			txtEnteredBy.setText(message.getEnteredByUser().getName());
			
			if ( perms.isAllowed(Permissions.PERMS_USER) ) {
				txtEnteredBy.setFocusable(true);
				txtEnteredBy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent userActivity = new Intent();
						userActivity.setClass(RapidAlertActivity.this.getApplicationContext(), UserActivity.class);
						userActivity.putExtra("data", user);
						startActivity(userActivity);        	                
					}
				});
			} else {
				txtEnteredBy.setTextColor(Color.BLACK);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rapid_alert, menu);
		
		// The alert is read again from the intent extras rather than from the field, so the menu
		// depends only on what the activity was launched with.
		Intent i = getIntent();
		AlertMessage message = (AlertMessage) i.getExtras().getSerializable("message");
		
		// Only the parent-record item is changed. For a parent row type of "order_id" its title
		// becomes "View Order", and when getPayloadName gives null or an empty string (no type, or
		// an unknown one) the item is hidden.
		for ( int x = 0; x < menu.size(); x++ ) {
			String payLoadName = this.getPayloadName(message.getParentRowType());
			
			if ( menu.getItem(x).getItemId() == R.id.menu_parent_record ) {
				if ( !Util.isEmptyString(payLoadName) ) {
					menu.getItem(x).setTitle("View " + payLoadName);
				} else {
					menu.getItem(x).setVisible(false);
				}
			}
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = getIntent();
		final AlertMessage message = (AlertMessage) i.getExtras().getSerializable("message");
		
		switch ( item.getItemId() ) {
			// Opening the parent record starts a worker that marks the alert read and shows "Yes"
			// at once, without waiting for the server; viewParentRecord then does its own fetch.
			case R.id.menu_parent_record:
				Thread t = new Thread() {
					@Override
					public void run() {
						// Gives the worker a Looper, which Android requires before a Handler or
						// Toast is created on that thread; markAlertRead itself starts a further
						// thread.
						Looper.prepare();
						
						try {
							markAlertRead(message.getId());
						} catch ( Exception e ) {
							android.util.Log.e("LoadMaster", "Unable to mark record read.");
						}
					}
				};
				
				t.start();
				message.setRead(true);
				txtIsRead.setText("Yes");
				viewParentRecord(message.getParentRowType(), message.getParentRowId());
				break;
				
			// Both the read and confirm items report the server's response body as a toast.
			case R.id.menu_rapid_alert_read:
				markAlertRead(message.getId());
				break;
				
			case R.id.menu_rapid_alert_confirm:
				confirmAlert(message.getId());
				break;
		
			default: 
				break;
		}
		
		return true;
	}
	
	/**
	 * Sends "<encoded id>/confirm" as an alert message action and posts the toast through
	 * uiHandler, because the toast must appear on the main thread.
	 */
	public void confirmAlert(final String id) {
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				
				final TmsResponse response;
				
				String messageId;
				
				try {
					// When encoding succeeds, an id such as "A 1" is sent as "A+1"; if encoding
					// throws, the raw id is used as the path segment instead.
					messageId = URLEncoder.encode(id, "UTF-8");
				} catch (Exception e) {
					messageId = id;
				}
				
				/**
				 * Create the query.
				 */
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), messageId + "/confirm", WebServiceQuery.ALERT_MESSAGE_ACTION);
				
				/**
				 * Make the call.
				 */
				response = ws.callWebService();
				
				/**
				 * Display the response. 
				 */
				uiHandler.post( new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), response.getBody(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		
		t.start();
	}
	
	/**
	 * Marks the alert as read without displaying the response.
	 */
	public void markAlertReadInBackgroud(final String id) {
		// Unlike markAlertRead, this never prepares a Looper or touches the UI, and a failing call
		// is only logged, so it can be fired from inside viewParentRecord's worker thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				String messageId;
				
				try {
					messageId = URLEncoder.encode(id, "UTF-8");
				} catch (Exception e1) {
					messageId = id;
				}
				
				try {
					/**
					 * Create the query.
					 */
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), messageId + "/read", WebServiceQuery.ALERT_MESSAGE_ACTION);
					
					/**
					 * Make the call.
					 */
					ws.callWebService();
				} catch (Exception e) {
					android.util.Log.e("Loadmaster", "Unable to mark alert as read.");
				}				
			}
		};
		
		t.start();
	}

	/**
	 * Sends the same "<encoded id>/read" request as markAlertReadInBackgroud, but shows the
	 * server's response body as a toast on the main thread.
	 */
	public void markAlertRead(final String id) {
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				
				final TmsResponse response;
				String messageId;
				
				try {
					messageId = URLEncoder.encode(id, "UTF-8");
				} catch (Exception e) {
					messageId = id;
				}
				
				/**
				 * Create the query.
				 */
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), messageId + "/read", WebServiceQuery.ALERT_MESSAGE_ACTION);
				
				/**
				 * Make the call.
				 */
				response = ws.callWebService();
				
				/**
				 * Display the response. 
			    */
				uiHandler.post( new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), response.getBody(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		
		t.start();
	}
	
	/**
	 * For example, "carrier" gives "You do not have permissions to access the carrier screen."
	 */
	public void showPermissionsNotAllowedToast(String screenName) {
		Toast.makeText(getApplicationContext(), "You do not have permissions to access the " + screenName + " screen.", Toast.LENGTH_SHORT).show();		
	}
	
	/**
	 * Each recognised parent row type, compared ignoring case, picks the target activity, the
	 * detail query type and the required permission. Without that permission the user gets a
	 * toast, and the method returns before any request or progress display. A type that matches no
	 * branch leaves wsType at 0 and no target class set.
	 */
	public void viewParentRecord(String parentRowType, String parentRowId) {
		final Intent i = new Intent();
		String parentRowString;
		
		int wsType = 0;
		
		if ( parentRowType.equalsIgnoreCase("order_id") ) {
			i.setClass(getApplicationContext(), OrderActivity.class);
			wsType = WebServiceQuery.ORDER_DETAIL;
			if ( !perms.isAllowed(Permissions.PERMS_ORDER) ) {
				showPermissionsNotAllowedToast("order");
				return;
			}
		} else if ( parentRowType.equalsIgnoreCase("movement_id") ) {
			i.setClass(getApplicationContext(), MovementActivity.class);
			wsType = WebServiceQuery.MOVEMENT_DETAIL;
			if ( !perms.isAllowed(Permissions.PERMS_MOVEMENT) ) {
				showPermissionsNotAllowedToast("movement");
				return;
			}
		} else if ( parentRowType.equalsIgnoreCase("driver_id") ) {
			i.setClass(getApplicationContext(), DriverActivity.class);
			wsType = WebServiceQuery.DRIVER_DETAIL;
			if ( !perms.isAllowed(Permissions.PERMS_DRIVER) ) {
				showPermissionsNotAllowedToast("driver");
				return;
			}
		} else if ( parentRowType.equalsIgnoreCase("trailer_id") ) {
			i.setClass(getApplicationContext(), TrailerActivity.class);
			wsType = WebServiceQuery.TRAILER_DETAIL;
			if ( !perms.isAllowed(Permissions.PERMS_TRAILER) ) {
				showPermissionsNotAllowedToast("trailer");
				return;
			}
		} else if ( parentRowType.equalsIgnoreCase("tractor_id") ) {
			i.setClass(getApplicationContext(), TractorActivity.class);
			wsType = WebServiceQuery.TRACTOR_DETAIL;
			if ( !perms.isAllowed(Permissions.PERMS_TRACTOR)) {
				showPermissionsNotAllowedToast("tractor");
				return;
			}
		} else if ( parentRowType.equalsIgnoreCase("drs_payee_id") ) {
			i.setClass(getApplicationContext(), CarrierActivity.class);
			wsType = WebServiceQuery.CARRIER_DETAIL;
			if ( !perms.isAllowed(Permissions.PERMS_CARRIER) ) {
				showPermissionsNotAllowedToast("carrier");
				return;
			}
		} else if ( parentRowType.equalsIgnoreCase("customer_id") ) {
			i.setClass(getApplicationContext(), CustomerActivity.class);
			wsType = WebServiceQuery.CUSTOMER_DETAIL;
			if ( !perms.isAllowed(Permissions.PERMS_CUSTOMER) ) {
				showPermissionsNotAllowedToast("customer");
				return;
			}
		} else if ( parentRowType.equalsIgnoreCase("users_id") ) {
			i.setClass(getApplicationContext(), UserActivity.class);
			wsType = WebServiceQuery.USER_DETAIL;
			if ( !perms.isAllowed(Permissions.PERMS_USER) ) {
				showPermissionsNotAllowedToast("user");
				return;
			}
		} else if ( parentRowType.equalsIgnoreCase("edi_order_id") ) {
			i.setClass(getApplicationContext(), EdiOrderActivity.class);
			wsType = WebServiceQuery.EDI_ORDER_DETAIL;
			if ( !perms.isAllowed(Permissions.PERMS_EDI) ) {
				showPermissionsNotAllowedToast("load tender");
				return;
			}
		}
		
		try {
			parentRowString = URLEncoder.encode(parentRowId, "UTF-8");
		} catch (Exception e) {
			parentRowString = parentRowId;
		}
		
		// The query and parser are built on the main thread and captured as finals for the worker;
		// the progress bar is shown here and hidden later from the worker through uiHandler.
		final WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), parentRowString, wsType);
		final XmlParseable parser = getParser(wsType);
		pb.setVisibility(ProgressBar.VISIBLE);
		
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				
				try {
					TmsResponse response = ws.callWebService();
					
					// An empty body skips parsing and navigation entirely. Otherwise only the
					// first parsed record is handed to the target screen as the "data" extra, so
					// an empty result list throws from get(0) and ends in the catch.
					if ( !Util.isEmptyString(response.getBody()) ) {
						List<?> resultSet = parser.parseDataSet(response.getBody());
						
						i.putExtra("data", (Serializable) resultSet.get(0));
						uiHandler.post( new Runnable() {
							public void run() {
								pb.setVisibility(ProgressBar.GONE);
							}
						});
						
						/**
						 * Send a request to mark the alert as read in a separate thread.
						 */
						markAlertReadInBackgroud(message.getId());						
						// The alert is marked read only after the record has been fetched and
						// parsed, just before the target screen starts.
						startActivity(i);
					}
				} catch ( Exception e ) {
					// A failure in the call, in parsing or in starting the screen is logged and
					// then signalled through emptyListHandler with message 0.
					android.util.Log.e("Loadmaster", "Unable to display the rapid alert's parent record.");
					emptyListHandler.sendEmptyMessage(0);
				}
				
				// Posted whether or not the fetch succeeded, so the progress bar is hidden once
				// the worker finishes.
				uiHandler.post( new Runnable() {
					public void run() {
						pb.setVisibility(ProgressBar.GONE);
					}
				});
			}
		};
		
		t.start();		
	}
	
	/**
	 * Returns a parser constructed with the same detail type it is keyed on; a type outside the
	 * nine detail types is logged and yields null.
	 */
	private XmlParseable getParser(int wsType) {
		XmlParseable parseable;

		switch ( wsType ) {
			case WebServiceQuery.CUSTOMER_DETAIL:
				parseable = new CustomerParser(WebServiceQuery.CUSTOMER_DETAIL);
				break;
	
			case WebServiceQuery.ORDER_DETAIL:
				parseable = new OrderParser(WebServiceQuery.ORDER_DETAIL);
				break;
				
			case WebServiceQuery.MOVEMENT_DETAIL:
				parseable = new MovementParser(WebServiceQuery.MOVEMENT_DETAIL);
				break;
			
			case WebServiceQuery.CARRIER_DETAIL:
				parseable = new CarrierParser(WebServiceQuery.CARRIER_DETAIL);
				break;
				
			case WebServiceQuery.TRACTOR_DETAIL:
				parseable = new TractorParser(WebServiceQuery.TRACTOR_DETAIL);
				break;
				
			case WebServiceQuery.TRAILER_DETAIL:
				parseable = new TrailerParser(WebServiceQuery.TRAILER_DETAIL);
				break;
				
			case WebServiceQuery.DRIVER_DETAIL:
				parseable = new DriverParser(WebServiceQuery.DRIVER_DETAIL);
				break;
				
			case WebServiceQuery.USER_DETAIL:
				parseable = new UserParser(WebServiceQuery.USER_DETAIL);
				break;
				
			case WebServiceQuery.EDI_ORDER_DETAIL:
				parseable = new EdiOrderParser(WebServiceQuery.EDI_ORDER_DETAIL);
				break;
				
			default:
				android.util.Log.e("Loadmaster", "Unable to determine which parser is needed.");
				parseable = null;
		}
		
		return parseable;
	}

	/**
	 * Maps a parent row type, ignoring case, to the word used in the menu title; for example,
	 * "drs_payee_id" gives "Carrier" and "edi_order_id" gives "Tender". Empty or unrecognised
	 * types return null, which hides the menu item.
	 */
	private String getPayloadName(String parentRowType) {
		if ( Util.isEmptyString(parentRowType) ) {
			return null;
		}
		
		String payLoadName = null;
		
		if ( parentRowType.equalsIgnoreCase("order_id") ) {
			payLoadName = "Order";
		} else if ( parentRowType.equalsIgnoreCase("movement_id") ) {
			payLoadName = "Movement";
		} else if ( parentRowType.equalsIgnoreCase("driver_id") ) {
			payLoadName = "Driver";
		} else if ( parentRowType.equalsIgnoreCase("trailer_id") ) {
			payLoadName = "Trailer";
		} else if ( parentRowType.equalsIgnoreCase("tractor_id") ) {
			payLoadName = "Tractor";
		} else if ( parentRowType.equalsIgnoreCase("drs_payee_id") ) {
			payLoadName = "Carrier";
		} else if ( parentRowType.equalsIgnoreCase("customer_id") ) {
			payLoadName = "Customer";
		} else if ( parentRowType.equalsIgnoreCase("users_id") ) {
			payLoadName = "User";
		} else if ( parentRowType.equalsIgnoreCase("edi_order_id") ) {
			payLoadName = "Tender";
		}
		
		return payLoadName;
	}	
}
