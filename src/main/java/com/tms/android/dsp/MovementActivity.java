/*
 * Shows one movement in a swipeable pager of general, override or brokerage, stops and orders
 * pages, and runs actions on it from the options menu. The movement travels as the serializable
 * "data" extra of the launching intent held in i, which serves as the shared current copy:
 * refreshes and lock changes write a new Movement back into it, and the menu, page titles and
 * setupDisplay reread it. Network work runs on new threads that call WebServiceQuery and post
 * results back through uiHandler, which hides the progress bar or dismisses the shared dialog pd.
 * A successful child dispatch or pay screen, a brokerage flag change or an unlock calls
 * requeryMovementData, which reloads the movement and then setupDisplay to push it into the
 * fragments and rebuild the menu. In search mode the pager has two pages and the advanced search
 * item turns both pages' fields into search XML.
 */
package com.tms.android.dsp;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.drs.WireListActivity;
import com.tms.android.dsp.report.RateConfirmationSendActivity;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.general.Permissions;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.mc.McUnit;
import com.tms.android.parsers.DispatchControlParser;
import com.tms.android.parsers.McUnitParser;
import com.tms.android.parsers.MovementParser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MovementActivity extends ActionBarActivity {

	/**
	 * Builds the pages; setupDisplay updates its brokerage flag, which picks the second page's
	 * title.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	ViewPager mViewPager;

	transient SharedPreferences prefs;

	/**
	 * Working copy used by lock, unlock, lock requests and extra pay; requeryMovementData reloads
	 * it from i and then replaces it with the parsed server result.
	 */
	Movement movement;

	/**
	 * Backs the unit spinner in both zmit dialogs; getDefaultMcUnit fills it before either dialog
	 * opens.
	 */
	ArrayAdapter<McUnit> unitAdapter;
	
	/**
	 * Public and static, so it points to the progress bar of the most recently created instance;
	 * shown during flag changes and lock operations.
	 */
	public static ProgressBar pb;
	
	/**
	 * True whenever the launching intent has a "searchMode" extra, whatever its value.
	 */
	boolean searchMode;
	
	/**
	 * The launching intent; besides the launch data, it stores the current movement under "data"
	 * for every later reader.
	 */
	Intent i;

	/**
	 * Set by the pager adapter in getItem and instantiateItem; performSearch reads its layout and
	 * brokerage spinner.
	 */
	MovementGeneralFragment gFrag;

	/**
	 * Set by the pager adapter like gFrag; may still be null or without a layout when a search
	 * starts.
	 */
	MovementOverrideFragment oFrag;
	
	/**
	 * One shared dialog: each show replaces it, and DissmissProgressDialogRunnable dismisses
	 * whichever one is current when it runs.
	 */
	private ProgressDialog pd;
	
	/**
	 * Used to post or delay toasts, including from worker threads.
	 */
	private final Handler toastHandler = new Handler();
	
	/**
	 * Static, so each onCreate replaces it; read by the menu setup and isOkForOtherPay.
	 */
	static Permissions perms;
	
	/**
	 * Used for both the dispatch screens and carrier pay, so a success from either triggers a
	 * requery.
	 */
	static final int DISPATCH_REQUEST_CODE = 0;
	
	/**
	 * Static and shared by all instances; worker threads post UI work and progress dismissals
	 * through it.
	 */
	static Handler uiHandler = new Handler();

	/**
	 * Notification choices from the lock request dialog, sent as the notificationType query value
	 * by requestLock.
	 */
	static final int REQUEST_LOCK_NO = 1;
	static final int REQUEST_LOCK_YES = 2;
	static final int REQUEST_LOCK_EMAIL = 3;
	static final int REQUEST_LOCK_RAPID_ALERT = 4;
	
	/**
	 * Converts the dispatch control lock minutes into milliseconds for the unlock alarm.
	 */
	static final long ONE_MINUTE_IN_MILLIS = 60000;
	
	/**
	 * Handled in onActivityResult exactly like DISPATCH_REQUEST_CODE.
	 */
	public static final int EXTRA_PAY_REQUEST = 1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_view_pager);

		i = getIntent();
		// Later code mostly rereads the "data" extra rather than this field, so updates are put
		// back into i under the same key.
		movement = (Movement) i.getSerializableExtra("data");
		
		pb = (ProgressBar) findViewById(R.id.progressBar);		
		// Hidden until background work starts.
		pb.setVisibility(View.GONE);

		unitAdapter = new ArrayAdapter<McUnit>(this,
				android.R.layout.simple_spinner_item);
		
		perms = new Permissions(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Only the presence of the extra matters.
		searchMode = i.hasExtra("searchMode");

		// Create the adapter that will return a fragment for each of the
		// primary sections of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager(), searchMode);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		
	}

	/**
	 * Gives other code access to the adapter and its brokerage flag.
	 */
	public SectionsPagerAdapter getPagerAdapter() {
		return mSectionsPagerAdapter;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.movement, menu);

		// Outside search mode, items are hidden by service version, permissions and movement
		// state; in search mode only the three version groups are hidden.
		if (!i.hasExtra("searchMode")) {
			// Reads the stored "data" extra, which requery and lock code keep current, so
			// rebuilding the menu reflects the latest movement.
			Movement move = (Movement) i.getExtras().getSerializable("data");

			// Each group needs a minimum service version; for example, at version 4 the checks for
			// 3 and 4 pass and only group 6 is hidden.
			if (LoadMaster.SERVICE_VERSION < 3) {
				menu.setGroupVisible(R.id.menuGroup_movement_3, false);
			}
			if (LoadMaster.SERVICE_VERSION < 4) {
				menu.setGroupVisible(R.id.menuGroup_movement_4, false);
			}
			if (LoadMaster.SERVICE_VERSION < 6) {
				menu.setGroupVisible(R.id.menuGroup_movement_6, false);
			}
				
			// Items start visible; each case can only hide its item, and ids without a case stay
			// as inflated.
			for (int x = 0; x < menu.size(); x++) {
				switch (menu.getItem(x).getItemId()) {
					// Advanced search belongs to search mode and is never offered for an existing
					// movement.
					case R.id.menu_advanced_search:
						menu.getItem(x).setVisible(false);
						break;
					case R.id.menu_images:
						// Check permissions here
						if (!perms.isImagingAllowed(Permissions.PERMS_IMAGING_MOVEMENT)) {
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.menu_callins:
						if (!perms.isAllowed(Permissions.PERMS_CALLIN)) {
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.menu_zmit_load:
						// Zmit actions are for asset moves only; onOptionsItemSelected repeats the
						// brokerage check.
						if (!perms.isAllowed(Permissions.PERMS_ZMIT_LOAD) ||  move.isBrokerage) {
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.menu_zmit_route:
						if (!perms.isAllowed(Permissions.PERMS_ZMIT_ROUTE) ||  move.isBrokerage) {
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.menu_view_wire:
						if (!perms.isAllowed(Permissions.PERMS_WIRE)) {
							menu.getItem(x).setVisible(false);
						}
						else {
							// Viewing wires needs a carrier on a brokerage move or a first driver
							// on an asset move.
							if (move.isBrokerage() && move.getCarrier() == null) {
								menu.getItem(x).setVisible(false);
							}
							else if (!move.isBrokerage() && move.getDriver1() == null) {
								menu.getItem(x).setVisible(false);
							}
						}
						break;
					case R.id.menu_send_confirmation:
						// Rate confirmations are offered only for brokerage moves with the
						// confirmation permission.
						if (!move.isBrokerage || !perms.isAllowed(Permissions.PERMS_LOAD_CONFIRMATION)) {
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.menu_dispatch:
						// Status "V" hides dispatch; the permission checks below can hide it too
						// but never show it again.
						if ("V".equals(move.getStatus())) {
							menu.getItem(x).setVisible(false);
						}
						if (move.isBrokerage && !perms.isAllowed(Permissions.PERMS_CARRIER_DISPATCH)) {
							menu.getItem(x).setVisible(false);
						}
						else if (!move.isBrokerage && !perms.isAllowed(Permissions.PERMS_ASSET_DISPATCH)) {
							menu.getItem(x).setVisible(false);
						}							
						break;					
					case R.id.set_brokerage_flag:
						// Only status "A" moves with the permission see this item; for brokerage
						// moves the title changes to offer conversion back to asset.
						if (!"A".equals(move.getStatus()) || !perms.isAllowed(Permissions.PERMS_UPDATE_MOVEMENT_BROKERAGE)) {
							menu.getItem(x).setVisible(false);
						}
						else {
							if (move.isBrokerage)
								menu.getItem(x).setTitle("Convert to Asset");
						}
						break;
					case R.id.lockMovement: 
						// Allow the user to lock a movement if it is brokerage && the current user does not hold its lock
						if (!move.isBrokerage || !perms.isAllowed(Permissions.PERMS_CARRIER_DISPATCH) || !"A".equals(move.getStatus())
							|| (!Util.isEmptyString(move.getLockedUserId())) && move.getLockedUserId().equals(LoadMaster.CURRENT_USER) 
							) {
							menu.getItem(x).setVisible(false);
						}
						break;
					case R.id.unlockMovement: 
						// Allow the user to unlock a movement if it is brokerage && the current user holds its lock
						if (!move.isBrokerage || !perms.isAllowed(Permissions.PERMS_CARRIER_DISPATCH) || !"A".equals(move.getStatus())
							|| (!Util.isEmptyString(move.getLockedUserId())) && !move.getLockedUserId().equals(LoadMaster.CURRENT_USER)
							|| Util.isEmptyString(move.getLockedUserId()) 
							) {
								menu.getItem(x).setVisible(false);
						}
						break;            
					case R.id.menu_carrier_pay:
						// Carrier pay is hidden for asset moves and once a settle transfer date is
						// set.
						if (!movement.isBrokerage || !Util.isEmptyString(move.getXfer2settleDate())) {
							menu.getItem(x).setVisible(false);
						}
						break; 
					case R.id.send_tender:
					case R.id.send_cancel_tender:
						// Both tender items stay visible only with an override payee and the EDI
						// logistics permission; every other case hides them.
						if (!Util.isEmptyString(move.getOverridePayeeId()) && perms.isAllowed(Permissions.PERMS_EDI_LOGISTICS)) {
							
						}
						else {
							menu.getItem(x).setVisible(false);
						}
						break;
					default:
						break;
				}
			}
		}
		else {
			menu.setGroupVisible(R.id.menuGroup_movement_3, false);
			menu.setGroupVisible(R.id.menuGroup_movement_4, false);
			menu.setGroupVisible(R.id.menuGroup_movement_6, false);	
		}


		// Returning true shows the menu.
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Rereads the stored movement so each action works on the latest copy written back by
		// requery or lock code.
		Intent i = getIntent();
		final Movement move = (Movement) i.getExtras().getSerializable("data");
		// moveId is null when no movement is stored; only the zmit branches use it.
		String moveId = (move != null ? move.getId() : null);

		switch (item.getItemId()) {
			case R.id.menu_advanced_search:
				performSearch();
				break;
			case R.id.menu_callins:
				Intent callinListActivity = new Intent();
				callinListActivity.setClass(getApplicationContext(), CallinListActivity.class);
				// The callin list receives the record type "M" and the movement id.
				String[] params = {"M", move.getId()};
				callinListActivity.putExtra("params", params);
				callinListActivity.putExtra("movement", move);
				startActivity(callinListActivity);
				break;
			case R.id.menu_images:
				Intent imagesIntent = new Intent();
				imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
				imagesIntent.putExtra("type", "M");
				imagesIntent.putExtra("id", move.getId());
				startActivity(imagesIntent);
				break;
			case R.id.menu_zmit_load:
				// Repeats the asset-only check from menu setup before loading units.
				if (!move.isBrokerage) {
					getDefaultMcUnit(moveId, true);
				}
				break;
			case R.id.menu_zmit_route:
				if (!move.isBrokerage) {
					getDefaultMcUnit(moveId, false);
				}
				break;
			case R.id.menu_view_wire:
				Intent viewWireIntent = new Intent();
				viewWireIntent.setClass(getApplicationContext(), WireListActivity.class);
				viewWireIntent.putExtra("move", move);
				startActivity(viewWireIntent);
			 	break;
			case R.id.menu_send_confirmation:
				Intent sendConfirmationActivity = new Intent();
				sendConfirmationActivity.setClass(getApplicationContext(), RateConfirmationSendActivity.class);
				sendConfirmationActivity.putExtra("movementId", move.getId());
				startActivity(sendConfirmationActivity);
				break;
			case R.id.menu_dispatch:
				// Make sure the move is not locked
				if ( move.isBrokerage && !Util.isEmptyString(move.getLockedUserId()) && !(LoadMaster.CURRENT_USER.equalsIgnoreCase(move.getLockedUserId()))) {
					 showLockRequestDialog();
					 break;
				}
				else {
					Intent dispatchIntent = new Intent();
					if (move.isBrokerage) {
						dispatchIntent.putExtra("move", move);
						dispatchIntent.setClass(getApplicationContext(), BrokerageDispatchActivity.class);
					}
					else {
						dispatchIntent.putExtra("move", move);
						dispatchIntent.setClass(getApplicationContext(), AssetDispatchActivity.class);
					}
					// onActivityResult requeries the movement when the dispatch screen reports
					// success.
					startActivityForResult(dispatchIntent, DISPATCH_REQUEST_CODE);
				}
				break;
			case R.id.set_brokerage_flag:
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        	// Wording follows the current flag; Yes leads to the trailer question in
	        	// showSetBrokerageFlagDialog.
	        	alert.setMessage(move.isBrokerage ? "Are you sure you want to convert this load to asset?" : "Are you sure you want to convert this move to brokerage?");
	            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
	                public void onClick(DialogInterface dialog, int which) {
	                	showSetBrokerageFlagDialog(move);
	                }
	            });
	        	alert.setNegativeButton("No", new DialogInterface.OnClickListener(){
	                public void onClick(DialogInterface dialog, int which) {
	                    // Do nothing
	                }
	        	});
	        	alert.setCancelable(true);
	        	alert.show();
				break;
			case R.id.lockMovement:
				// get this movement's lock status
				if (Util.isEmptyString(move.getLockedUserId())) { // no current lock exists, so lock the movement
					lockMovement();
				} else if (!move.getLockedUserId().equals(LoadMaster.CURRENT_USER)) { // a lock exists on this movement. show options to add pending request.
					showLockRequestDialog();
				} else {
					showMessageToast("You already have a lock on this movement.");
				}
				break;
				
			case R.id.unlockMovement:
				// if movement is not locked there is nothing to do.
				if (!Util.isEmptyString(move.getLockedUserId())) {
					if (!move.getLockedUserId().equals(LoadMaster.CURRENT_USER)) {
						showMessageToast("You do not have the current lock on this movement.");
					} else {
						unlockMovement();
					}
				}
				
				break;
			case R.id.menu_carrier_pay:
				Intent carrierPayIntent = new Intent();
				carrierPayIntent.setClass(getApplicationContext(), CarrierPayActivity.class);
				carrierPayIntent.putExtra("move", move);
				// Shares the dispatch request code so a successful pay change also requeries.
				startActivityForResult(carrierPayIntent, DISPATCH_REQUEST_CODE);
				break;	
				
			case R.id.send_tender:
				// A null purpose keeps the tender's own purpose; the cancel item passes
				// PURPOSE_CANCEL instead.
				sendTenderInfo(move, null);
				break;
				
			case R.id.send_cancel_tender:
				sendTenderInfo(move, EdiLogisticsTenderInfo.PURPOSE_CANCEL);
				break;
			default:
				break;
		}
   
		// Every selection is reported handled, including ids with no case.
		return true;
	}

	/**
	 * Gets the next tender information and opens the outbound load tender screen
	 */
	private void sendTenderInfo(final Movement move, final String purpose) {
		// Shown before the worker starts; the worker posts its dismissal once the lookup returns.
		pd = ProgressDialog.show(this, "", "Getting carrier tender information...");
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// The tender lookup is a network call, so it runs on this worker thread for the
				// movement's override payee.
				final EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), move, move.getOverridePayeeId());
				
				// Posted before either outcome is handled, so the dialog closes whether the tender
				// screen or the error dialog follows.
				uiHandler.post(new DissmissProgressDialogRunnable());				
				
				// A non-empty error shows that message in a dialog instead of opening the tender
				// screen.
				if (!Util.isEmptyString(info.getError())) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							showTenderNotRequiredDialog(info.getError());
						}
					});
				}
				else {
					
					if (EdiLogisticsTenderInfo.PURPOSE_CANCEL.equals(purpose)) {
						// The cancel constant is set as the purpose description before the info
						// reaches the tender screen.
						info.setPurposeDescr(EdiLogisticsTenderInfo.PURPOSE_CANCEL);
					}
					
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent();
							i.setClass(MovementActivity.this, OutboundLoadTenderActivity.class);
							i.putExtra("move", move);
							i.putExtra("info", info);
							
							startActivity(i);
						}
					});
				}
				
			}
		});
		
		t.start();
	}
	
	/**
	 * Shows the given message with a single OK button that just closes the dialog.
	 */
	public void showTenderNotRequiredDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);               
        builder.setMessage(msg);
        builder.setPositiveButton("OK", null);
        AlertDialog ad = builder.create();
        ad.show();
    }
	
	private void performSearch() {
		// Values from the general page go in first, so on duplicate keys the override page's
		// values win.
		HashMap<String, String> map = new HashMap<String, String>();
		map.putAll(Util.getSearchValuesAsMap(gFrag.getLayout()));
		// The override page may not exist yet; then only the general page's fields are searched.
		if (oFrag != null && oFrag.getLayout() != null) {
			map.putAll(Util.getSearchValuesAsMap(oFrag.getLayout()));			
		}
		// The brokerage status spinner's choice is passed separately from the field map.
		String xml = Movement.buildSearchXml(map, getResources(), 
				(BrokerageStatus) gFrag.brokerageStatus.getSelectedItem());
		
		Log.d("Loadmaster", xml);
		
		Intent searchIntent = new Intent();
		searchIntent.setClass(getApplicationContext(), MovementSearchActivity.class);
		searchIntent.putExtra("params", xml);
		startActivity(searchIntent);
	}

	/**
	 * Asks whether to keep the trailer assigned if there is one, then flips the move's brokerage flag.
	 */
	private void showSetBrokerageFlagDialog(final Movement move) {

		// The trailer question is asked only when a first trailer is assigned; otherwise the flag
		// flips with leaveTrailerAssigned false.
		if(move.getTrailer1() != null){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    	alert.setMessage("Leave trailer assigned to this movement?");
	        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which) {
	            	setBrokerageFlag(move.getId(), (!move.isBrokerage()), true);
	            }
	        });
	    	alert.setNegativeButton("No", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which) {
	            	setBrokerageFlag(move.getId(), (!move.isBrokerage()), false);
	            }
	    	});
	    	alert.setCancelable(true);
	    	alert.show();
		}

		else{
			// Same flip as !move.isBrokerage().
			setBrokerageFlag(move.getId(), (move.isBrokerage() ? false : true), false);
		}
	}

	private void setBrokerageFlag(final String movementId, final boolean isBrokerage, final boolean leaveTrailerAssigned){

		pb.setVisibility(View.VISIBLE);

		Thread t = new Thread() {
			public void run() {					
				try {
					// Example: id "123" converted to brokerage keeping the trailer gives
					// "123/setBrokerageFlag?isBrokerage=true&leaveTrailerAssigned=true".
					String query = movementId + "/setBrokerageFlag?isBrokerage=" + isBrokerage + "&leaveTrailerAssigned=" + leaveTrailerAssigned;
					WebServiceQuery ws = new WebServiceQuery(MovementActivity.this, query, WebServiceQuery.GENERIC_MOVEMENTS_POST);
					final TmsResponse response = ws.callWebService();

					// Any response code below 400 counts as success.
					if (response != null && response.getCode() < 400) {

						// Requery movement data
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								pb.setVisibility(View.GONE);
								// The requery reloads the movement and redraws pages, titles and
								// menu for the new flag.
								requeryMovementData();
							}
						});
					}
					else {
						// Display error message
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								pb.setVisibility(View.GONE);
								// The failure toast appears half a second after the bar is hidden.
								toastHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "Unable to change brokerage flag.", Toast.LENGTH_SHORT).show();
									}
								}, 500);
							}
						});
					}
				} catch (final Exception ex) {
					Log.e("Loadmaster", "Unable to change brokerage flag. " + ex.toString());
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							pb.setVisibility(View.GONE);
						}
					});
				}
			}
		};
		t.start();				

	}
	
	private void zmitLoadInfo() {
		Intent i = getIntent();
		// Rereads the stored movement so the request uses its current id.
		final Movement move = (Movement) i.getExtras().getSerializable("data");
		final String moveId = move.getId();

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Zmit Load Info");

		LayoutInflater inflater = getLayoutInflater();
		
		// The spinner in this layout shares unitAdapter, which getDefaultMcUnit filled before
		// calling here.
		final View dialogLayout = inflater.inflate(R.layout.zmit_load_info, (ViewGroup) findViewById(R.id.zmitLoadLayout));
		
		alert.setView(dialogLayout);

		final Spinner unit = (Spinner) dialogLayout.findViewById(R.id.unitNumber);
		unit.setAdapter(unitAdapter);
		
		final CheckBox fuelOptCheck = (CheckBox) dialogLayout.findViewById(R.id.fuelOpt);
		
		// The fuel option row is hidden when Util.versionLessThan(this, 9, 3) is true; the
		// checkbox value is still sent.
		if (Util.versionLessThan(this, 9, 3)) {
			dialogLayout.findViewById(R.id.fuelOptTableRow).setVisibility(View.GONE);
		}
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// With no unit selected, OK just closes the dialog and nothing is sent.
				if (unit.getSelectedItem() == null) {
					return;
				}
				// Example: a unit printing as "T12", move "123" and the box checked give
				// "T12/123/true".
				final String value = unit.getSelectedItem().toString() + "/" + moveId + "/" + fuelOptCheck.isChecked();

				pd = ProgressDialog.show(MovementActivity.this, "", "Sending load info...", true);

				Thread t = new Thread() {
					public void run() {
						// Gives this worker thread its own Looper.
						Looper.prepare();
						
						// Stays empty if the call throws, so the toast then shows empty text.
						String result = "";
						
						try {

							WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), value, WebServiceQuery.ZMIT_LOAD);
							TmsResponse response = ws.callWebService();
							result = response.getBody();
						}
						catch (Exception e) {
							Log.e("Loadmaster", "Unable to zmit load info.");
						}
						
						// The progress dialog closes first; the server's reply body is toasted a
						// second later.
						uiHandler.post(new DissmissProgressDialogRunnable());
						final String returnMessage = result;
						toastHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), returnMessage, Toast.LENGTH_SHORT).show();
							}
						}, 1000);
					}
				};
				t.start();				
			}
		});
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		AlertDialog a = alert.create();
		a.show();

	}

	/**
	 * Same flow as zmitLoadInfo, but the request has no fuel option and uses the route query type.
	 */
	private void zmitRoute() {
		Intent i = getIntent();
		final Movement move = (Movement) i.getExtras().getSerializable("data");
		final String moveId = move.getId();

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Zmit Route Info");

		LayoutInflater inflater = getLayoutInflater();
		
		final View dialogLayout = inflater.inflate(R.layout.zmit_load_info, (ViewGroup) findViewById(R.id.zmitLoadLayout));
		
		alert.setView(dialogLayout);

		final Spinner input = (Spinner) dialogLayout.findViewById(R.id.unitNumber);
		input.setAdapter(unitAdapter);
		
		// The fuel option row is always hidden for routes.
		dialogLayout.findViewById(R.id.fuelOptTableRow).setVisibility(View.GONE);
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				if (input.getSelectedItem() == null) {
					return;
				}
				// Example: unit "T12" and move "123" give "T12/123".
				final String value = input.getSelectedItem().toString() + "/" + moveId;

				pd = ProgressDialog.show(MovementActivity.this, "", "Sending route info...", true);
				
				Thread t = new Thread() {
					public void run() {
						Looper.prepare();
						
						String result = "";
						
						try {

							WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), value, WebServiceQuery.ZMIT_ROUTE);
							TmsResponse response = ws.callWebService();
							result = response.getBody();
						}
						catch (Exception e) {
							Log.e("Loadmaster", "Unable to zmit route info.");
						}
						
						uiHandler.post(new DissmissProgressDialogRunnable());
						final String returnMessage = result;
						toastHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), returnMessage, Toast.LENGTH_SHORT).show();
							}
						}, 1000);
					}
				};
				t.start();					
			}
		});
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		alert.show();
	}
	

	/**
	 * Called on getDefaultMcUnit's worker thread when no default unit comes back, so its web call
	 * runs off the UI thread.
	 */
	private void getAvailableTractors(final boolean isLoadInfo) {
		unitAdapter.clear();
		
		try {

			WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "", WebServiceQuery.MCUNIT_LIST);
			final TmsResponse response = ws.callWebService();

			// An empty body leaves the adapter empty, so the dialog opens with no units.
			if (!Util.isEmptyString(response.getBody())) {

				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						// Parsing and adapter changes are posted to uiHandler and run there, ahead
						// of the dialog that getDefaultMcUnit posts later.
						McUnitParser parser = new McUnitParser(WebServiceQuery.MCUNIT_LIST);
						List<McUnit> units = parser.parseDataSet(response.getBody());

						if (units != null) {
							unitAdapter.clear();
							// A new McUnit is added as the first spinner entry, ahead of the
							// parsed units.
							unitAdapter.add(new McUnit());
							for (McUnit u : units) {
								unitAdapter.add(u);
							}
						}
					}
				});
			}
		} catch (Exception e) {
			// Dismisses the progress dialog on failure; getDefaultMcUnit's worker posts a further
			// dismissal afterwards.
			uiHandler.post(new DissmissProgressDialogRunnable());
			Log.e("Loadmaster", "Unable to parse results");
		}
	}

	/**
	 * Shows a progress dialog, asks for the movement's default unit and, if the body is empty,
	 * falls back to the full unit list, then opens the matching zmit dialog. All steps post to the
	 * same uiHandler in order, so the adapter is filled before the dialog runs.
	 */
	private void getDefaultMcUnit(final String moveId, final boolean isLoadInfo) {
		unitAdapter.clear();
		pd = ProgressDialog.show(this, "", "Populating MC Unit", true);
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				try {

					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), moveId, WebServiceQuery.MCUNIT_MOVEMENT_DEFAULT);
					final TmsResponse response = ws.callWebService();

					if (!Util.isEmptyString(response.getBody())) {
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								// The default-unit reply is parsed with the detail parser type.
								McUnitParser parser = new McUnitParser(WebServiceQuery.MCUNIT_DETAIL);
								List<McUnit> units = parser.parseDataSet(response.getBody());
								if (units != null) {
									unitAdapter.clear();
									for (McUnit u : units) {
										unitAdapter.add(u);
									}
								}
							}
						});
					}
					else {
						getAvailableTractors(isLoadInfo);
					}
				}
				catch (Exception e) {
					uiHandler.post(new DissmissProgressDialogRunnable());
					Log.e("Loadmaster", "Unable to parse results");
				}

				uiHandler.post(new DissmissProgressDialogRunnable());
				// The zmit dialog opens whatever the outcome, with whatever units the adapter
				// holds by then.
				if (isLoadInfo) {
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							zmitLoadInfo();
						}
					});
				}
				else {
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							zmitRoute();
						}
					});
				}
			}
		};
		t.start();
	}	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with returned data is acted on; cancels and empty results change nothing.
		if (resultCode == RESULT_OK && data != null) {
			String msg = null;
			if (data.hasExtra("msg")) {
				msg = data.getStringExtra("msg");
			}
			
			switch (requestCode) {
			// Dispatch, carrier pay and extra pay share handling, and reload only when the child
			// returns "result" true.
			case DISPATCH_REQUEST_CODE:
			case EXTRA_PAY_REQUEST:
				if (data.getBooleanExtra("result", false)) {

					// Display message if one was passed back
					if (!Util.isEmptyString(msg)) {
						final String s = msg;
						// An optional "msg" from the child screen is toasted before the reload.
						toastHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();								
							}
						});
					}
					// requery movement data here so that updates on dispatch
					// tab reflect the new data.
					requeryMovementData();
					Log.i("Loadmaster", "Data reloaded!");
				} else {
					Log.i("Loadmaster", "Data not reloaded!");
				}
				break;
				
			default:
				break;
			}
		}
	}
/**
 * requeryMovementData - Requeries the movement in background
 * 
 * This is not using the specific movement dialog because all we want to do is requery the dispatch data within
 * the activity, not start a brand new activity from scratch
 */	
	private void requeryMovementData() {
		pd = ProgressDialog.show(this, "", "Refreshing movement data...");
		// Reloads the field from the stored extra so the request uses the id of the latest stored
		// movement.
		movement = (Movement) i.getSerializableExtra("data");

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();

				try {
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), movement.getId(), WebServiceQuery.MOVEMENT_DETAIL);
					TmsResponse response = ws.callWebService();

					// An empty body jumps to the catch block with this message.
					if (Util.isEmptyString(response.getBody())) {
						throw new Exception("no movement data received from server.");
					}

					MovementParser mParser = new MovementParser(WebServiceQuery.MOVEMENT_DETAIL);
					List<Movement> singleMovement = mParser.parseDataSet(response.getBody());

					// The movement is replaced only when the parser returns at least one;
					// otherwise the old copy stays and the display still refreshes.
					if (singleMovement.size() > 0) {
						movement = singleMovement.get(0);
						// Written back to the intent so the menu, page titles and setupDisplay
						// read the new data.
						i.putExtra("data", movement);
					}

					// The display refresh runs 500 ms later on uiHandler.
					uiHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							setupDisplay();
						}
					}, 500);

				} catch (Exception ex) {
					Log.e("Loadmaster", "Unable to reload movement data due to " + ex.getMessage());
					// Failure shows a toast asking for a manual requery; the dialog is still
					// dismissed below because that line follows the try/catch.
					showMessageToast("Unable to reload movement data. Please requery the movement manually.");
				}

				uiHandler.post(new DissmissProgressDialogRunnable());
			}
		};
		t.start();
	}

	public void setupDisplay() {
		// Reads the movement last stored in the intent.
		Movement move = (Movement) i.getSerializableExtra("data");
    	
		// Update the fragment with the new data and then trigger the data to be diplayed
    	mSectionsPagerAdapter.setIsBrokerage(move.isBrokerage());
    	
		// Both fragments are reached through static getInstance and get the updated intent before
		// redrawing, so they read the new data.
		MovementGeneralFragment.getInstance().setIntent(i);
		MovementOverrideFragment.getInstance().setIntent(i);
		
		MovementGeneralFragment.getInstance().setupDisplay();
    	MovementOverrideFragment.getInstance().setupDisplay();	
    	    	  
    	// The override page's details switch between brokerage and asset fields.
    	MovementOverrideFragment.getInstance().setOverrideTabDetails(move.isBrokerage());
    	
    	// Finally notify the pager adapter that the data has changed
    	mSectionsPagerAdapter.notifyDataSetChanged();
    	
    	// invalidateOptionsMenu exists on Activity only from API 11, so older devices skip the
    	// menu rebuild here.
    	if (Build.VERSION.SDK_INT > 10) {
    		invalidateOptionsMenu();
    	}
	}
	
	/**
	 * Shows a short toast after a brief delay.
	 */
	
	private void showMessageToast(final String msg) {
		// Posts through uiHandler after 500 ms, so worker threads can call it directly.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		}, 500);
	}

	/**
	 * Dismisses the shared pd current when it runs, not the dialog that existed when it was
	 * posted.
	 */
	class DissmissProgressDialogRunnable implements Runnable {

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			pd.dismiss();			
		}

	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Set once in the constructor; fixes the page count at two when true.
		 */
		boolean searchMode = false;
		
		/**
		 * Updated by setupDisplay; with the stored movement it picks the second page's title.
		 */
		boolean isBrokerage = false;
		
		public SectionsPagerAdapter(FragmentManager fm, boolean searchMode) {
			super(fm);
			this.searchMode = searchMode;
		}

		public void setIsBrokerage(boolean isBrokerage) {
	    	this.isBrokerage = isBrokerage;
	    }

	    public boolean isBrokerage() {
	        return this.isBrokerage;
	    }

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = null;
			// Pages are general, override, stops and orders; creating the first two also records
			// them for performSearch.
			switch (position) {
			case 0:
				fragment = new MovementGeneralFragment();
				gFrag = (MovementGeneralFragment) fragment;
				break;
			case 1:
				fragment = new MovementOverrideFragment();
				oFrag = (MovementOverrideFragment) fragment;
				break;
			case 2:
				// Positions 2 and 3 give null in search mode, and position 3 also below service
				// version 5; getCount keeps those positions out of range.
				if (!searchMode) {
					fragment = new StopsListFragment();
				}
				break;
			case 3:
				if (!searchMode) {
					if(LoadMaster.SERVICE_VERSION >= 5){
						fragment = new OrdersListFragment();
					}					
				}
				break;
			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base adapter returns existing fragments from the FragmentManager without calling
			// getItem, so gFrag and oFrag are also refreshed here.
			Object item = super.instantiateItem(container, position);
			if( item instanceof MovementGeneralFragment){
				gFrag = (MovementGeneralFragment) item;
			}else if( item instanceof MovementOverrideFragment){
				oFrag = (MovementOverrideFragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			// Show 3 or 4 pages if not in search mode. Only two needed otherwise.
			return (searchMode ? 2 : LoadMaster.SERVICE_VERSION < 5 ? 3 : 4);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Reads the stored movement so titles follow requery and lock updates.
			Movement movement = (Movement) MovementActivity.this.i.getSerializableExtra("data");
			
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.activity_general_general_title).toUpperCase(l);
			case 1:
				// The brokerage title is used when either the stored movement or the adapter flag
				// says brokerage.
				return ((movement != null && movement.isBrokerage) || isBrokerage 
					? getString(R.string.activity_move_brokerage_title).toUpperCase(l)
					: getString(R.string.activity_move_override_title).toUpperCase(l));
			case 2:
				return getString(R.string.activity_order_stops_list_title).toUpperCase(l);
			case 3:
				return getString(R.string.activity_move_orders_list_title).toUpperCase(l);
			}
			// Positions outside 0 to 3 have no title.
			return null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Clear the instance of the fragments
		MovementGeneralFragment.clearInstance();
		MovementOverrideFragment.clearInstance();
	    super.onBackPressed();
	}

	/**
	 *  Locks the movement so others can't use it.
	 */
	public void lockMovement() {
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {	
				Looper.prepare();
				DispatchControl control = null;
				// get the dispatch control record to use default lock time
				WebServiceQuery ws = new WebServiceQuery(MovementActivity.this, "", WebServiceQuery.DISPATCH_CONTROL);
				TmsResponse response = ws.callWebService();
				// An empty body leaves control null, which ends the lock attempt with a toast.
				if (!Util.isEmptyString(response.getBody())) {
					DispatchControlParser parser = new DispatchControlParser();
					control = parser.parseDataSet(response.getBody());
				}
				if (control == null) {
					showMessageToast("Unable to get dispatch control record.");
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							pb.setVisibility(View.GONE);
						}
					});
					return;
				}
				
				// lock movement
				WebServiceQuery ws1 = new WebServiceQuery(MovementActivity.this, movement.getId(), WebServiceQuery.LOCK_MOVEMENT);
				response = ws1.callWebService();
				
				// set unlock time to current time plus default dispatch control minutes.
				long t = (new Date()).getTime();
	            final Date unlockDate=new Date(t + (control.getLockClockMinutes() * ONE_MINUTE_IN_MILLIS));
	            long when = unlockDate.getTime();
	            
	            // check response code and set alarm to unlock based on time returned from dispatch controls by default.
	            if (response != null && response.getCode() == 0) { // Error occurred and movement was not locked.
	            	showMessageToast("Unable to lock movement.");
	            } else if (response != null && response.getCode() < 400) { // Lock successful, set alarm to unlock movement
	            	
	            	uiHandler.post(new Runnable() {

						@Override
						public void run() {
							DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
							// Shows the current user and unlock time on the override page, and
							// stores the holder in the movement and intent so the menu swaps Lock
							// for Unlock.
							MovementOverrideFragment.getInstance().lockedUserId.setText(LoadMaster.CURRENT_USER);
							movement.setLockedUserId(LoadMaster.CURRENT_USER);
							i.putExtra("data", movement);
							MovementOverrideFragment.getInstance().unlockTime.setText(formatter.dateOutConvert(unlockDate, false));
							invalidateOptionsMenu();
						}
	            	});
	            	
		            AlarmManager alarm = (AlarmManager) MovementActivity.this.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		    		Intent alarmIntent = new Intent(MovementActivity.this, MovementUnlockReceiver.class);
		    		alarmIntent.putExtra("movementId", movement.getId());
		    		// The movement id, parsed as an int, is the request code, so each movement has
		    		// one alarm; the id must be numeric or parseInt throws.
		    		PendingIntent pendingIntent = PendingIntent.getBroadcast(MovementActivity.this.getApplicationContext(), 
		    				Integer.parseInt(movement.getId()), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    		// RTC_WAKEUP fires at the wall-clock unlock time, waking the device if needed.
		    		alarm.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
	            } else if (response != null) { // Lock failed
	            	showMessageToast(response.getBody());
	            }
	            
	            // The bar is hidden 500 ms later on every path past the control check.
	            uiHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pb.setVisibility(View.GONE);
						
					}
				}, 500);				
			}
		};
		t.start();				
		
	}
	
	/**
	 * unlockMovement()
	 * 
	 * Unlocks the movement, cancels its unlock alarm and requeries the movement.
	 */
	private void unlockMovement() {
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {	
				Looper.prepare();
				
				WebServiceQuery ws = new WebServiceQuery(MovementActivity.this, movement.getId(), WebServiceQuery.UNLOCK_MOVEMENT);
				TmsResponse response = ws.callWebService();
				
				// Any code below 400 counts as success.
				if (response != null && response.getCode() < 400) {
					uiHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							pb.setVisibility(View.GONE);
							
							// unset alarm if movement is unlocked manually.
				            AlarmManager alarm = (AlarmManager) MovementActivity.this.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				    		// Intent target and request code match lockMovement's, so cancel finds
				    		// and removes the same pending alarm.
				    		Intent alarmIntent = new Intent(MovementActivity.this, MovementUnlockReceiver.class);
				    		alarmIntent.putExtra("movementId", movement.getId());
				    		PendingIntent pendingIntent = PendingIntent.getBroadcast(MovementActivity.this.getApplicationContext(), 
				    				Integer.parseInt(movement.getId()), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				    		alarm.cancel(pendingIntent);
							
							// The requery brings back the cleared lock fields and rebuilds the
							// menu.
							requeryMovementData();
						}
		            	}, 500);	
				} else {
					// On failure the alarm is left in place.
					showMessageToast("Unable to unlock movement.");
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							pb.setVisibility(View.GONE);
						}
					});
				}
					
			}
		};
		t.start();
	}
	
	private void showLockRequestDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Add pending lock request");
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_add_pending_movement__lock, (ViewGroup) findViewById(R.id.dialogPendingMoveLock));
        alert.setView(dialogLayout);
 
        // Created before the listeners are wired so each button can dismiss it.
        final AlertDialog alertDialog = alert.create();
 
        // Each of the four buttons sends its notification type, then closes the dialog.
        Button no = (Button) dialogLayout.findViewById(R.id.pendingLockNo);
        Button yes = (Button) dialogLayout.findViewById(R.id.pendingLockYes);
        Button email = (Button) dialogLayout.findViewById(R.id.pendingLockEmail);
        Button rapidAlert = (Button) dialogLayout.findViewById(R.id.pendingLockRapidAlert);
        
        no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestLock(REQUEST_LOCK_NO);
				alertDialog.dismiss();
			}
		});
        
        yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestLock(REQUEST_LOCK_YES);
				alertDialog.dismiss();
			}
		});
        
        email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestLock(REQUEST_LOCK_EMAIL);
				alertDialog.dismiss();
			}
		});
        
        rapidAlert.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestLock(REQUEST_LOCK_RAPID_ALERT);
				alertDialog.dismiss();
			}
		});
        
        alertDialog.show();
	}
	
	private void requestLock(final int notificationType) {
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {	
				Looper.prepare();
				
				// Example: movement "123" with the email choice gives "123?notificationType=3".
				WebServiceQuery ws = new WebServiceQuery(MovementActivity.this, (movement.getId() + "?notificationType=" + notificationType ), WebServiceQuery.REQUEST_MOVEMENT_LOCK);
				TmsResponse response = ws.callWebService();
				
				// Here success needs a code above 0 and below 400, so 0 counts as failure.
				if (response != null && response.getCode() > 0 && response.getCode() < 400) {
					showMessageToast("Lock request successful.");
					
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The menu is rebuilt half a second after a successful request.
							invalidateOptionsMenu();
						}
					}, 500);
					
				} else {
					showMessageToast("Unable to place lock request.");
				}
				
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						pb.setVisibility(View.GONE);
					}
				});
			}
		};
		t.start();
	}
	
	public boolean isOkForOtherPay() {
		// False in search mode or below service version 6; otherwise it needs the driver extra pay
		// permission on asset moves or the carrier one on brokerage moves.
		boolean result = false;
		
		if (!searchMode) {
			if (LoadMaster.SERVICE_VERSION >= 6) {			
				if (!movement.isBrokerage() && perms.isAllowed(Permissions.PERMS_DRIVER_EXTRA_PAY)) {
					result = true;
				} else if (movement.isBrokerage() && perms.isAllowed(Permissions.PERMS_CARRIER_EXTRA_PAY)) {
					result = true;
				}
			}
		}
		
		return result;
	}
	
	public void launchOtherPayActivity() {
        Intent payIntent = new Intent();
        payIntent.setClass(getApplicationContext(), ExtraPayListActivity.class);
        payIntent.putExtra("move", movement);
        // onActivityResult handles this result like dispatch, reloading the movement on success.
        startActivityForResult(payIntent, MovementActivity.EXTRA_PAY_REQUEST);
	}
}
