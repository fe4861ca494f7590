/*
 * Shows one brokerage movement and the stop it is working on, and lets the user act on it from the
 * menu: clear that stop or the whole movement, cancel it, assign or clear a carrier or trailer,
 * split it or unsplit it. onCreate reads the Movement from the launching Intent and picks the next
 * uncleared stop, or else the destination stop, to fill the form. It then starts two background
 * threads that load the dispatch control record and the stop's order and customer into fields the
 * later checks read. Each server action calls WebServiceQuery on a new thread and hands UI work
 * back through a main-looper Handler. Any empty message to that Handler dismisses the shared
 * ProgressDialog pd, and posted runnables update fields, show toasts or finish the screen. Carrier
 * changes can go on to look up and send an EDI tender through sendTenderInfo when the user holds
 * the EDI logistics permission, and the caller learns whether anything changed from the boolean
 * "result" extra.
 */
package com.tms.android.dsp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.ar.Customer;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.general.Permissions;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.DateTimeEdit;
import com.tms.android.lib.ThumbEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.parsers.DispatchControlParser;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Form state lives in instance fields that both the UI thread and the worker threads read and
 * write. The worker threads change views only through runnables posted to handler, apart from
 * reading field text.
 */
public class BrokerageDispatchActivity extends ActionBarActivity {
    /**
     * Plain text fields filled from the chosen stop in onCreate. type shows the stop's type
     * description.
     */
    EditText editMovementId, editLocationId, editLocationName, editLocationAddress, 
        editLocationCsz, editScheduledArrivalEarly, editScheduledArrivalLate, type;
    /**
     * The only dates sent to the server when a stop is cleared. dialogClickListener, clearMovement
     * and updateStatusToAvailable can also set them from code.
     */
    DateTimeEdit editActualArrival, editActualDeparture;
    /**
     * Each ThumbEdit's button opens the picker Intent the field builds itself. The picked id comes
     * back in the "result" extra, and onActivityResult writes it into the field.
     */
    ThumbEdit editCarrierId, editTrailerId;
    /**
     * status shows the stop's status, while moveStatus only displays the movement's status and is
     * disabled in onCreate.
     */
    Spinner status, moveStatus;
    /**
     * delayCode and delayComments are set only from the service failure screen's result and are
     * added to the clear-stop query. unassignmentReason starts empty, is filled by the reason
     * prompt, and the worker threads replace it with its URL-encoded form.
     */
    String delayCode, delayComments,
        unassignmentReason = "";
    /**
     * Request codes for startActivityForResult. Together with the two service failure codes
     * declared further down, every value from 0 to 6 is used once, so onActivityResult can tell
     * the screens apart.
     */
    public static final int CARRIER_REQUEST_CODE = 0, TRAILER_REQUEST_CODE=3,
            SPLIT_STOP_SELECTION_CODE = 5, SPLIT_REQUEST_CODE = 4, 
            EDI_REQUEST = 6;
    /**
     * isCompletedClearing stops the status listener from offering "set dates to now" once code has
     * changed the status. isMovementChanged becomes the "result" extra returned to the caller.
     * leaveTrailerAssigned holds the answer to the trailer prompt, which cancelMovement sends.
     */
    boolean isCompletedClearing = false, isMovementChanged = false, 
            leaveTrailerAssigned = false;
    /**
     * The launching Intent; its "move" extra is the movement this screen works on.
     */
    Intent i;
    DataFormatter formatter;
    ProgressDialog pd;
    /**
     * Text color that enableDates(false) gives to the date fields.
     */
    int disabledTextColor;
    /**
     * The movement being dispatched. Its status code ("A", "D") and override payee id decide which
     * menu items show and which checks apply.
     */
    Movement move;
    Resources res;
    /**
     * Stays null until the dispatch control thread stores a parsed record. onOptionsItemSelected
     * refuses every action while it is null.
     */
    DispatchControl dispatchControl;
    /**
     * Set by getCustomerForStop on a background thread. While it is null, isOrderOnHold returns
     * false and isServiceFailure skips the shipper-stop test.
     */
    Order order;
    /**
     * The next uncleared stop, or the destination stop if none is left. Clearing a stop and the
     * service failure test both act on this one stop.
     */
    Stop stop;
    /**
     * Fetched in the background. When it carries its own service failure option, that option and
     * its grace period replace the dispatch control values in isServiceFailure.
     */
    Customer customer;
    Permissions perms;
    
    /**
     * Builds the form from the "move" extra, wires the pickers and the status listener, then
     * starts the two background loads. onCreate returns before either load finishes, so the menu
     * actions must cope with dispatchControl, order and customer still being null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brokerage_dispatch);
        i = getIntent();
        move = (Movement)i.getSerializableExtra("move");

        res = getResources();
        formatter = new DataFormatter(this);
        res = getResources();
        // Read once here and used whenever enableDates greys out the date fields.
        disabledTextColor = res.getColor(R.color.disabled_text);
        
        editMovementId = (EditText)findViewById(R.id.movementId);
        
        moveStatus = (Spinner)findViewById(R.id.movementStatus);
        // The movement status is display only. The user changes the stop status instead.
        moveStatus.setEnabled(false);
        
        editLocationId = (EditText)findViewById(R.id.locationId);
        editLocationName = (EditText)findViewById(R.id.locationName);
        editLocationAddress = (EditText)findViewById(R.id.locationAddress);
        editLocationCsz = (EditText)findViewById(R.id.locationCsz);
        
        editCarrierId = (ThumbEdit)findViewById(R.id.carrierId);
        // The thumb kind decides what the picker lists. Clicking the button starts that picker
        // with CARRIER_REQUEST_CODE, and the chosen id comes back through onActivityResult.
        editCarrierId.setThumbKind("CARRIER_DISPATCH");
        editCarrierId.setTitle("Carriers");
        editCarrierId.setButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(editCarrierId.getIntent(), 
                        CARRIER_REQUEST_CODE);
            }
        });
        
        editTrailerId = (ThumbEdit)findViewById(R.id.trailerId);
        // Same wiring as the carrier field, but the result arrives under TRAILER_REQUEST_CODE.
        editTrailerId.setThumbKind("TRAILER");
        editTrailerId.setTitle("Trailers");
        editTrailerId.setButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(editTrailerId.getIntent(), 
                        TRAILER_REQUEST_CODE);
            }
        });
                
        editScheduledArrivalEarly = (EditText) findViewById(R.id.scheduledArrivalEarly);
        editScheduledArrivalLate = (EditText) findViewById(R.id.scheduledArrivalLate);
        editActualArrival = (DateTimeEdit) findViewById(R.id.actualArrival);
        editActualDeparture = (DateTimeEdit) findViewById(R.id.actualDeparture);
        status = (Spinner) findViewById(R.id.status);
        // Without an assigned carrier the stop status cannot be changed. assignCarrier enables it
        // again on success, and clearCarrierFields disables it.
        if(move.getCarrier() == null) {
            setStatusEnabled(false);
        }
        // The listener also fires for selections set from code. That is why updateStatusToCleared
        // sets isCompletedClearing before it moves the selection to position 1, so the prompt
        // below does not appear after a successful clear.
        status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                String tmp = parent.getSelectedItem().toString();
              // When cleared is picked before the movement is cleared, offer to fill in the actual dates with now
                if("Cleared".equals(tmp) && isCompletedClearing == false && !"D".equals(move.getStatus())) { 
                    new AlertDialog.Builder(BrokerageDispatchActivity.this)
                    .setMessage("Would you like to set the actual arrival and departure times to now?")
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .show();
                }
                
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        type = (EditText) findViewById(R.id.type);
            
        if(move != null) {
            editMovementId.setText(move.getId());

            // The movement converts its own status code into a position in the spinner's entries,
            // using the app resources.
            moveStatus.setSelection(move.getStatusIndex(getResources()));
            
            // The carrier shown is the movement's override payee id. Later checks compare this
            // text against that id to detect a carrier change.
            editCarrierId.setText(move.getOverridePayeeId());
            if(move.getTrailer1() != null)
                editTrailerId.setText(move.getTrailer1().getId());
            
            // Retrieve data based on next uncleared stop.
            stop = move.getNextUnclearedStop();
            // If every stop is already cleared, the destination stop is shown.
            if(stop == null)
                stop = move.getDestinationStop();
            if(stop != null) {
                editLocationId.setText(stop.getLocationId());
                editLocationName.setText(stop.getLocationName());
                editLocationAddress.setText(stop.getAddress());
                editLocationCsz.setText(stop.getCityStateZip());
                editScheduledArrivalEarly.setText(stop.getScheduledArrivalEarly());
                editScheduledArrivalLate.setText(stop.getScheduledArrivalLate());
                editActualArrival.setDate(stop.getActualArrivalAsDate());
                editActualDeparture.setDate(stop.getActualDepartureAsDate());
        
                // The stop status is matched by its description text against the
                // stop_status_no_null array, so the description must equal one of those entries
                // for the right position to be selected.
                List<String> statusArray = Arrays.asList(res.getStringArray(R.array.stop_status_no_null));
                int i = statusArray.indexOf(stop.getStatusDescr());
                status.setSelection(i);
                // A stop already cleared ("D") keeps its status spinner from taking focus.
                if("D".equals(stop.getStatus())){
                    status.setFocusable(false);
                }
                
                type.setText(stop.getTypeDescr());
            }
        }
        
        // A cleared movement cannot have its actual dates edited, so both date fields are disabled
        // and greyed.
        if("D".equals(move.getStatus())) {
            enableDates(false);
        }
        // The two loads run at the same time on separate threads. Their results land in
        // dispatchControl, order and customer whenever the server replies.
        getDispatchControlSettings();
        getCustomerForStop();
    }

    /**
     * Runs when the menu is first built and again after each invalidateOptionsMenu call. It hides
     * items according to the status and carrier of the movement read from the launching Intent.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Movement move = (Movement)getIntent().getSerializableExtra("move");

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.brokerage_dispatch, menu);
        
        // get rid of menu items that aren't available in older releases
        if(LoadMaster.SERVICE_VERSION < 6) {
            menu.setGroupVisible(R.id.menuGroup_brokerage_dispatch_release6, false);
        }

        //get rid of some of the menu items that aren't appropriate.

        for(int i=0; i < menu.size(); i++){
            switch (menu.getItem(i).getItemId()) {
            // Clear stop and clear movement stay visible only when the movement is not cleared and
            // has a carrier. For example, status "A" with payee "C1" breaks out and stays visible,
            // while status "D" falls through and is hidden.
            case R.id.menuClearStop:
            case R.id.menuClearMovement:
                 //if dispatched, don't allow. If a movement isn't assigned to a carrier,
                 // don't allow clear stop/movement
                if(!"D".equals(move.getStatus()) && !Util.isEmptyString(move.overridePayeeId)){
                    break;
                };
                //hide
                menu.getItem(i).setVisible(false);
                break;
            case R.id.menuCancelMovement:
                //if no carrier assigned, don't allow cancellation
                if(Util.isEmptyString(move.getOverridePayeeId())){
                    menu.getItem(i).setVisible(false);
                };
                break;
            // Unsplit is offered only when the destination stop's type is "SD".
            case R.id.menuUnsplitMovement:
                //if the typeDescr of the destination stop is not a Split Stop, don't allow unsplit
                if(!"SD".equals(move.getDestinationStop().getType())){
                     menu.getItem(i).setVisible(false);
                 };
                 break;
            // Clearing the carrier needs a carrier and an available ("A") movement. Every other
            // case falls through to hide the item.
            case R.id.menuClearCarrierAssignment:
                if(!Util.isEmptyString(move.overridePayeeId) && "A".equals(move.getStatus())){
                    break;
                }
                //hide
                menu.getItem(i).setVisible(false);
                break;
            case R.id.menuUpdateCarrier:
                //don't allow update (reassignment) of available movements
                if(!"A".equals(move.getStatus())) {
                    menu.getItem(i).setVisible(false);
                }
                break;
            // Clearing a trailer likewise needs a trailer on the movement and status "A".
            case R.id.menuClearTrailer:
                if(move.getTrailer1() != null && "A".equals(move.getStatus())){
                    break;
                }
                menu.getItem(i).setVisible(false);
                break;
            case R.id.menuUpdateTrailer:
                if(!"A".equals(move.getStatus()))
                    menu.getItem(i).setVisible(false);
                break;
            }
        }
        // Returning true shows the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All actions depend on the dispatch control record, since isOrderOnHold and the reason
        // prompts read it. Until it arrives, the user only gets a toast.
        if(dispatchControl == null){
            showMessageToast("Unable to retrieve dispatch control settings. Please reload this screen to try again.");
            return true;
        }
        switch (item.getItemId()) {
        case R.id.menuClearStop:
            verifyAndDispatch();
            break;
        case R.id.menuCancelMovement:
            checkAndCancelMovement();
            break;
        case R.id.menuSplitMovement:
            splitMovement();
            break;
        case R.id.menuUnsplitMovement:
            unsplitMovement();
            break;
        case R.id.menuClearCarrierAssignment:
            checkAndClearCarrierAssignment();
            break;
        case R.id.menuUpdateCarrier:
            checkAndUpdateCarrierAssignment();
            break;
        case R.id.menuClearTrailer:
            clearTrailer();
            break;
        case R.id.menuUpdateTrailer:
            assignCompanyTrailer();
            break;
        case R.id.menuClearMovement:
            verifyAndClearMovement();
            break;
        default:
            break;
        };
        return true;
            
    }

    /**
     * Fetches information for the dispatch control record
     */
    private void getDispatchControlSettings() {
        // The worker thread stores the parsed record straight into dispatchControl. Menu handlers
        // read that field later on the UI thread.
        try {
            Thread t = new Thread(){
                public void run(){
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    WebServiceQuery ws = 
                            new WebServiceQuery(BrokerageDispatchActivity.this, "", 
                                    WebServiceQuery.DISPATCH_CONTROL);
                    TmsResponse response = ws.callWebService();
                    // An empty body leaves dispatchControl null, so every menu action keeps
                    // showing the "reload" toast.
                    if (!Util.isEmptyString(response.getBody())) {
                        dispatchControl = new DispatchControlParser().parseDataSet(response.getBody());
                    } else {
                        showMessageToast("Unable to get dispatch control record.");
                    }
                }
            };
            t.start();
        } catch (Exception ex) {
            Log.e("Loadmaster", "Unable to get dispatch control record. " + ex.getMessage());
            showMessageToast("Unable to get dispatch control record.");
        }
    }

    private void verifyAndDispatch() {
        // The checks run in a fixed order: hold, departure present, arrival not after departure,
        // carrier present, service failure. The first one that fails shows its toast and stops the
        // dispatch.
        if(isOrderOnHold()) {
            showMessageToast("This order is on hold due to " + order.getHoldReason());
        } else {
            // Both date edit boxes lose focus before the checks below read their dates.
            if(editActualArrival.getEditText().hasFocus())
                editActualArrival.getEditText().clearFocus();
            
            if(editActualDeparture.getEditText().hasFocus())
                editActualDeparture.getEditText().clearFocus();
            
            if(editActualDeparture.getDate() == null) {
                showMessageToast("Actual departure date cannot be null.");
            } else if(!isArrivalBeforeDeparture()) {
                showMessageToast("Actual arrival must be before actual departure.");
            } else if (Util.isEmptyString(editCarrierId.getText())) {
                showMessageToast("Carrier ID is required to dispatch this movement.");
            } else if (isServiceFailure()) {
                Intent serviceFailureIntent = new Intent();
                serviceFailureIntent.setClass(getApplicationContext(), ServiceFailureActivity.class);
                serviceFailureIntent.putExtra("stopId", stop.getId());
                startActivityForResult(serviceFailureIntent, SERVICE_FAILURE_REQUEST_CODE);
            } else {
                dispatchMovement();
            }
        }
    }
    
    private boolean isOrderOnHold() {
        // True only when dispatch control blocks dispatch of held orders and the stop's order is
        // known and on hold. A null order, before the customer lookup finds it or when the stop
        // has no order, counts as not held.
        return (dispatchControl.isPreventDspHold() && order != null && order.isOnHold());
    }

    private void verifyAndClearMovement() {
        if(isOrderOnHold()) {
            showMessageToast("This order is on hold due to " + order.getHoldReason());
        } else {
            // Clearing the whole movement checks only the hold and the carrier. The server uses
            // the current date and time, so the date fields are not validated here.
            if (Util.isEmptyString(editCarrierId.getText())) {
                showMessageToast("Carrier ID is required to dispatch this movement.");
            } else {
                // clearMovement runs only from this dialog's Yes button.
                new AlertDialog.Builder(BrokerageDispatchActivity.this)
                .setMessage("This will clear the entire movement (all stops) with the current date and time. Are you sure you want to continue?")
                .setPositiveButton("Yes", clearMovementListener)
                .setNegativeButton("No", clearMovementListener)
                .show();
            }
        }
    }
    
    /**
     * Sends the movement id to CLEAR_MOVEMENT on a worker thread. On success it marks the screen
     * cleared, sets both dates to now and returns to the caller through onBackPressed.
     */
    private void clearMovement() {
        pd = ProgressDialog.show(BrokerageDispatchActivity.this, "", 
                "Clearing the current movement...");
        Thread t = new Thread(){
            public void run(){
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                try {
                    
                    WebServiceQuery ws = 
                            new WebServiceQuery(BrokerageDispatchActivity.this, 
                                    move.getId(), 
                                    WebServiceQuery.CLEAR_MOVEMENT);
                    TmsResponse response = ws.callWebService();
                    
                    // Any response code below 400 counts as success.
                    if(response != null && response.getCode() < 400){
                        // Runnables posted to handler run in the order they were posted on the
                        // main thread. The status update and the new dates therefore happen before
                        // the progress dialog is dismissed and before FinishedActivityRunnable
                        // closes the screen.
                        updateStatusToCleared();
                        handler.post(new Runnable() {
                            public void run() {
                                // Set both actual dates to the time of clearing.
                                editActualArrival.setDate(new Date());
                                editActualDeparture.setDate(new Date());
                            }
                        });
                        handler.sendEmptyMessage(0);
                        showMessageToast("Movement successfully cleared.");    
                        // Set before the finishing runnable is queued, so onBackPressed returns
                        // true in the "result" extra.
                        isMovementChanged = true;
                        handler.post(new FinishedActivityRunnable());
                    } else if (response != null) {
                        showMessageToast("Unable to clear movement. "+ response.getBody());
                    } else {
                        showMessageToast("Unable to clear movement for unknown reason.");
                    }
                    
                    // Every path ends with at least one empty message. Repeated messages each call
                    // pd.dismiss again, and dismissing a dialog that is no longer showing does
                    // nothing.
                    handler.sendEmptyMessage(0);
                } catch(Exception e) {
                    Log.e("Loadmaster", "Unable to clear movement due to " + e.getMessage());
                    showMessageToast("Unable to clear movement.");
                }
                handler.sendEmptyMessage(0);
            }
        };
        t.start();
    }
    
    /**
     * Clears only the current stop, sending its id, the actual dates and any delay data to
     * CLEAR_BROKERAGE_STOP, and finishes the screen on success.
     */
    private void dispatchMovement() {
        pd = ProgressDialog.show(BrokerageDispatchActivity.this, "", 
                "Clearing the current stop...", true);
        Thread t = new Thread(){
            public void run(){
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                try {
                    // The query starts with the stop id and the required departure date. For
                    // example, stop "S1" with only a departure gives "S1?departureDate=" followed
                    // by DataFormatter.dateXmlConvert of that date.
                    StringBuilder queryString = new StringBuilder(stop.getId() +
                            "?departureDate=" + DataFormatter.dateXmlConvert(editActualDeparture.getDate()));
                    
                    // The arrival date, delay code and delay comments are added only when present.
                    // The delay values exist only after the service failure screen returns.
                    if(editActualArrival.getDate() != null) 
                        queryString.append("&arrivalDate=" + 
                                DataFormatter.dateXmlConvert(editActualArrival.getDate()));
                    if(!Util.isEmptyString(delayCode))
                        queryString.append("&delayCode=" + delayCode);
                    if(!Util.isEmptyString(delayComments)) {
                        // URLEncoder uses form encoding, which turns spaces into "+". Replacing
                        // them with "%20" turns "late truck" into "late%20truck" instead of
                        // "late+truck".
                        delayComments = URLEncoder.encode(delayComments, "UTF-8").replace("+", "%20");
                        queryString.append("&delayComments=" + delayComments);
                    }
                    WebServiceQuery ws = 
                            new WebServiceQuery(BrokerageDispatchActivity.this, 
                                    queryString.toString(), 
                                    WebServiceQuery.CLEAR_BROKERAGE_STOP);
                    TmsResponse response = ws.callWebService();
                    // Only a 406 reply shows the server's message. Every other failure shows the
                    // generic text.
                    if (response != null && response.getCode() < 400) {
                        handler.sendEmptyMessage(0);
                            updateStatusToCleared();
                        showMessageToast("Stop successfully cleared.");
                        isMovementChanged = true;
                        handler.post(new FinishedActivityRunnable());
                    } else if (response != null && response.getCode() == 406) {
                        showMessageToast("Unable to clear stop. " + response.getBody());
                    } else {
                        showMessageToast("Unable to clear stop for unknown reason.");
                    }
                    handler.sendEmptyMessage(0);
                } catch(Exception e) {
                    Log.e("Loadmaster", "Unable to clear stop due to " + e.getMessage());
                    showMessageToast("Unable to clear stop.");
                }
                handler.sendEmptyMessage(0);
            }
        };
        t.start();
    }
    
    /**
     * Answers the "set times to now?" prompt from the status spinner. Yes fills only the date
     * fields that are empty and keeps any date already entered. No changes nothing.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                if(Util.isEmptyString(editActualArrival.getText()))
                    editActualArrival.setDate(new Date());
                if(Util.isEmptyString(editActualDeparture.getText()))
                    editActualDeparture.setDate(new Date());
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            }
        }
    };
    
   /**
    * Confirmation for clearing the whole movement. Only Yes starts clearMovement.
    */
   DialogInterface.OnClickListener clearMovementListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                clearMovement();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            }
        }
    };    


    /**
     * Bound to the main looper, so runnables posted from worker threads run on the UI thread. Any
     * message, whatever its what value, dismisses pd. Each action assigns pd before starting its
     * thread, so it is set by the time a message arrives.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };
    
    /**
     * Collects a free-text reason, stores it in postrun and runs postrun on the UI thread. Cancel
     * just closes the dialog, so the action waiting on the reason never starts. An empty answer
     * still continues, with an empty reason.
     */
    private void promptForUnassignmentReason(final PromptRunnable postrun) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        alert.setMessage("Reason for unassignment?");
        final EditText input = new EditText(this);
        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
               String value = input.getText().toString();
               dialog.dismiss();
               postrun.setValue(value);
               postrun.run();
           }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

        alert.show();
    }
    
    /**
     * Can be called from any thread, because the toast is posted to the main handler and shown 500
     * ms later. It uses the application context, so it does not depend on this activity still
     * being open.
     */
    private void showMessageToast(final String msg) {
        handler.postDelayed(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }, 500);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. For example, backing out of the service
        // failure screen leaves the stop uncleared.
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
            case CARRIER_REQUEST_CODE :
                editCarrierId.setText(data.getStringExtra("result"));
                break;
            case SERVICE_FAILURE_REQUEST_CODE :
                delayCode = data.getStringExtra("code");
                delayComments = data.getStringExtra("comments");
                
                // Only response to the service failure screen to complete the dispatch message.
                dispatchMovement();
                break;
            case TRAILER_REQUEST_CODE :
                editTrailerId.setText(data.getStringExtra("result"));
                break;
            // A finished split is reported to this screen's caller, with the split screen's
            // message if it sent one, and this screen closes.
            case SPLIT_REQUEST_CODE :
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result",true);
                if(data.hasExtra("msg")) {
                    returnIntent.putExtra("msg", data.getStringExtra("msg"));
                }
                setResult(RESULT_OK,returnIntent);     
                finish(); 
                break;
                
            case SPLIT_STOP_SELECTION_CODE:
                // The local stop hides the field of the same name, so the stop shown on this
                // screen stays unchanged. The picked stop becomes the split point for
                // CreateSplitStopActivity.
                Stop stop = (Stop) data.getSerializableExtra("stop");
                Intent splitIntent = new Intent();
                splitIntent.setClass(getApplicationContext(), CreateSplitStopActivity.class);
                splitIntent.putExtra("splitBeforeStop", stop);
                splitIntent.putExtra("move", move);
                startActivityForResult(splitIntent, SPLIT_REQUEST_CODE);
                break; 
            case EDI_REQUEST :
                //this method will return the result, and the activity monitoring
                //the results is already using the msg provided.
                finishOk("");
                break;
            }
        }
    }

    /**
     * Returns true when either date is missing, so the null-departure check elsewhere catches that
     * case. Equal times pass. Arrival 10:00 with departure 09:00 gives compareTo below 0, which
     * returns false.
     */
    public boolean isArrivalBeforeDeparture() {

        if(editActualDeparture.getDate() == null || editActualArrival.getDate() == null)
            return true;
        
        return (editActualDeparture.getDate().compareTo(editActualArrival.getDate()) < 0) ? false : true;       
      
    }
    
    public void checkAndCancelMovement() {
        // Blocked only for an available movement with no carrier. Otherwise the flow is: optional
        // reason prompt, then the trailer prompt, then cancelMovement.
        if ("A".equals(move.getStatus()) && Util.isEmptyString(move.getOverridePayeeId())) {
            showMessageToast("Cannot cancel an available movement.");
        } else {
            if(dispatchControl != null && 
                    dispatchControl.isRequireUnassignmentReason()) {
                promptForUnassignmentReason(new PromptRunnable() {
                    public void run() {
                        unassignmentReason = this.getValue();
                        promptForLeavingTrailerAssigned(new TrailerPromptRunnable());

                    }
                });
            } else {
                promptForLeavingTrailerAssigned(new TrailerPromptRunnable());
            }
        }
    }

    
    /**
     * With no trailer, cancelMovement runs at once and leaveTrailerAssigned keeps whatever value
     * it already had, false unless an earlier answer set it. With a trailer, the answer is stored
     * through TrailerPromptRunnable.setValue before the cancel starts.
     */
    private void promptForLeavingTrailerAssigned(final TrailerPromptRunnable trailerPromptRunnable) {
        if(move.getTrailer1() != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("");
            alert.setMessage("Leave trailer assigned to this movement?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
                   dialog.dismiss();
                   trailerPromptRunnable.setValue(true);
                   trailerPromptRunnable.run();
               }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                trailerPromptRunnable.setValue(false);
                trailerPromptRunnable.run();
              }
            });

            alert.show();
        } else {
            cancelMovement();
        }
    }
    
    /**
     * Sends the cancel to CANCEL_BROKERAGE_MOVEMENT. On success it resets the screen to an
     * available movement and, with the EDI logistics permission, starts a cancel tender for the
     * carrier.
     */
    private void cancelMovement() {
        pd = ProgressDialog.show(BrokerageDispatchActivity.this, "", 
                "Canceling movement...", true);
        try {
            Thread t = new Thread(){
                public void run(){
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    
                    // For example, movement "M1" keeping its trailer with reason "no truck" gives
                    // "M1?leaveTrailerAssigned=true&reason=no%20truck".
                    StringBuilder queryString = new StringBuilder(move.getId());
                    queryString.append("?leaveTrailerAssigned=" + (leaveTrailerAssigned ? "true" : "false"));
                    
                    if(!Util.isEmptyString(unassignmentReason)) {
                        try{
                            // The field itself is replaced by its encoded form, so the reason is
                            // sent encoded exactly once per call.
                            unassignmentReason =  URLEncoder.encode(unassignmentReason, "UTF-8");
                            unassignmentReason = unassignmentReason.replace("+", "%20");
                        } catch (Exception e) { /* Do nothing */ }
                        queryString.append("&reason=" + unassignmentReason);
                    }

                    WebServiceQuery ws = 
                            new WebServiceQuery(BrokerageDispatchActivity.this,
                                    queryString.toString(), 
                                    WebServiceQuery.CANCEL_BROKERAGE_MOVEMENT);
                    TmsResponse response = ws.callWebService();
                    if (response!= null && response.getCode() < 400) {
                        updateStatusToAvailable();
                        showMessageToast("Movement successfully canceled.");
                        ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
                        if(new Permissions(BrokerageDispatchActivity.this).isAllowed(Permissions.PERMS_EDI_LOGISTICS)) {
                            handler.post(new Runnable() {
                                public void run() {
                                    pd.dismiss();
                                    // updateStatusToAvailable empties the carrier field but leaves
                                    // the movement's override payee id as it was. That still-set
                                    // id is the carrier this cancel tender goes to.
                                    sendTenderInfo(EdiLogisticsTenderInfo.PURPOSE_CANCEL, move.getOverridePayeeId());
                                }
                            });
                        }
                    } else if (response!= null && response.getCode() == 406) {
                        showMessageToast("Unable to cancel movement. " + response.getBody());
                    } else {
                        showMessageToast("Unable to cancel movement for unknown reason.");
                    }
                    handler.sendEmptyMessage(0);
                }

            };
            t.start();
        } catch(Exception ex) {
            Log.e("Loadmaster", "Unable to cancel movement. " + ex.getMessage());
            showMessageToast("Unable to cancel movement.");
        }
    }
    
    /**
     * Asks for an unassignment reason first when dispatch control requires one, then clears the
     * carrier.
     */
    private void checkAndClearCarrierAssignment() {
        if (Util.isEmptyString(move.getOverridePayeeId())) {
            showMessageToast("No carrier ID was previously assigned to this movement.");
        } 
        if(dispatchControl != null && 
                dispatchControl.isRequireUnassignmentReason()) {
            promptForUnassignmentReason(new PromptRunnable() {
                public void run() {
                    unassignmentReason = this.getValue();
                    clearCarrierAssignment();
                }
            });
        } else {
            clearCarrierAssignment();
        }
    }
    
    private void clearCarrierAssignment() {        
        // The carrier id is kept before the clear so a cancel tender can still go to the carrier
        // being removed.
        final String oldCarrierId = move.getOverridePayeeId();
        pd = ProgressDialog.show(BrokerageDispatchActivity.this, "", 
                "Clearing previous carrier assignment...", true);
        Thread t = new Thread(){
            public void run(){
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                try {
                    if(!Util.isEmptyString(unassignmentReason)) {
                        try{
                            unassignmentReason =  URLEncoder.encode(unassignmentReason, "UTF-8");
                            unassignmentReason = unassignmentReason.replace("+", "%20");
                        } catch (Exception e) { /* Do nothing */ }
                    }
                    // "?reason=" is always added, even for an empty reason. Movement "M1" with no
                    // reason gives "M1?reason=". clearCarrierFields resets the field to "" after a
                    // successful clear.
                    unassignmentReason = "?reason=" + unassignmentReason;
                    WebServiceQuery ws = 
                            new WebServiceQuery(BrokerageDispatchActivity.this, 
                                    move.getId() + unassignmentReason, 
                                    WebServiceQuery.CLEAR_CARRIER);
                    TmsResponse response = ws.callWebService();
                    if (response != null && response.getCode() < 400) {
                        showMessageToast("Carrier successfully cleared from movement.");
                        // The local reset of the movement and form runs on the UI thread through
                        // the handler.
                        clearCarrierFields();
                        ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
                        if(new Permissions(BrokerageDispatchActivity.this).isAllowed(Permissions.PERMS_EDI_LOGISTICS)) {
                            handler.post(new Runnable() {
                                public void run() {
                                    pd.dismiss();
                                    sendTenderInfo(EdiLogisticsTenderInfo.PURPOSE_CANCEL, oldCarrierId);
                                }
                            });
                        }
                    } else {
                        showMessageToast("Unable to clear carrier from movement."
                                + (response == null ? "" : response.getBody()));
                    }
                    handler.sendEmptyMessage(0);
                    
                } catch (Exception e) {
                    Log.e("Loadmaster", "Unable to clear carrier due to; " + e.getMessage());
                    handler.sendEmptyMessage(0);
                    showMessageToast("Unable to clear carrier from movement.");
                }
            }
        };
        t.start();
    }

    /**
     * There are four cases: no carrier picked; the same carrier as now; a change away from an
     * existing carrier when a reason is required, which prompts first; and everything else,
     * including a first assignment, which assigns directly.
     */
    private void checkAndUpdateCarrierAssignment() {
        if (Util.isEmptyString(editCarrierId.getText().toString())) {
            showMessageToast("You must select a carrier to assign.");
        } else if (!Util.isEmptyString(move.getOverridePayeeId()) && 
                move.getOverridePayeeId().equals(editCarrierId.getText().toString())) {
            showMessageToast("Carrier assignment was not changed.");
        } else if(!Util.isEmptyString(move.getOverridePayeeId()) && 
                !move.getOverridePayeeId().equals(editCarrierId.getText().toString()) && 
                dispatchControl != null && 
                dispatchControl.isRequireUnassignmentReason()) {
            promptForUnassignmentReason(new PromptRunnable() {
                public void run() {
                    unassignmentReason = this.getValue();
                    assignCarrier();
                }
            });
        } else {
            assignCarrier();
        }
    }
    
    /**
     * Drops the carrier from the movement and the form, resets the reason and locks the stop
     * status again. All of it runs on the UI thread.
     */
    private void clearCarrierFields() {
        handler.post(new Runnable() {
            public void run()  {
                move.setCarrier(null);
                move.setOverridePayeeId("");
                editCarrierId.setText("");
                unassignmentReason = "";
                isMovementChanged = true;
                setStatusEnabled(false);
            }
        });
        
    }
    
    private void clearTrailerFields() {
        handler.post(new Runnable() {
            public void run()  {
                editTrailerId.setText("");
                isMovementChanged = true;
            }
        });
    }
    
    /**
     * Marks the movement cleared ("D") and selects spinner position 1. isCompletedClearing is set
     * first so the status listener does not offer to reset the dates.
     */
    private void updateStatusToCleared() {
        handler.post(new Runnable() {
            public void run()  {
                move.setStatus("D");
                isCompletedClearing = true;
                status.setSelection(1);
                isMovementChanged = true;
                enableDates(false);
            }
        });
    }
    
    /**
     * Disabling also greys the date text with disabledTextColor. Enabling sets it back to black.
     */
    private void enableDates(boolean enabled) {
        editActualArrival.setEnabled(enabled);
        editActualDeparture.setEnabled(enabled);

        if(enabled){
            editActualArrival.getEditText().setTextColor(Color.BLACK);
            editActualDeparture.getEditText().setTextColor(Color.BLACK);
        } else {
            editActualArrival.getEditText().setTextColor(disabledTextColor);
            editActualDeparture.getEditText().setTextColor(disabledTextColor);
        }
    }
    
    /**
     * Marks the movement available ("A"), selects spinner position 0 and empties the dates and the
     * carrier field. The dates are then unlocked and the menu is rebuilt.
     */
    private void updateStatusToAvailable() {
        handler.post(new Runnable() {
            public void run()  {
                move.setStatus("A");
                isCompletedClearing = true;
                status.setSelection(0);
                isMovementChanged = true;
                editActualArrival.setDate(null);
                editActualDeparture.setDate(null);
                editCarrierId.setText("");
                enableDates(true);
                ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
            }
        });
        
    }
    
    /**
     * Assigns the carrier in the field to the movement through ASSIGN_CARRIER. With the EDI
     * logistics permission, it cancels the previous carrier's tender and then tenders the new
     * carrier.
     */
    private void assignCarrier() {
        pd = ProgressDialog.show(BrokerageDispatchActivity.this, "", 
                "Updating carrier assignment...", true);
        final String oldCarrierId = move.getOverridePayeeId();
        Thread t = new Thread(){
            public void run(){
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                try {
                    // For example, movement "M1" and carrier "C2" with no reason gives
                    // "M1?carrierId=C2". A reason is added as "&reason=" plus its encoded text.
                    StringBuilder queryString = new StringBuilder(move.getId() +
                            "?carrierId=" + editCarrierId.getText().toString());
                    if(!Util.isEmptyString(unassignmentReason)) {
                        try{
                            unassignmentReason =  URLEncoder.encode(unassignmentReason, "UTF-8");
                            unassignmentReason = unassignmentReason.replace("+", "%20");
                        } catch (Exception e) { /* Do nothing */ }
                        queryString.append("&reason=" + unassignmentReason);
                    }
                    WebServiceQuery ws = 
                            new WebServiceQuery(BrokerageDispatchActivity.this,
                                    queryString.toString(), 
                                    WebServiceQuery.ASSIGN_CARRIER);
                    TmsResponse response = ws.callWebService();
                    if (response != null && response.getCode() < 400) {
                        
                        handler.post(new Runnable() {
                            public void run () {
                                pd.dismiss();
                            }
                        });
                        
                        // The movement takes the new carrier id before any tender work, so later
                        // tenders see the new assignment.
                        move.setOverridePayeeId(editCarrierId.getText().toString());
                        handler.post(new Runnable() {
                            public void run() {
                                setStatusEnabled(true);
                            }
                        });
                        showMessageToast("Carrier sucessfully assigned to movement.");
                        isMovementChanged = true;
                        ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
                        if(new Permissions(BrokerageDispatchActivity.this).isAllowed(Permissions.PERMS_EDI_LOGISTICS)) {
                            // The previous carrier's cancel runs here on this worker thread before
                            // the new tender is queued, so the two happen in that order.
                            if(!Util.isEmptyString(oldCarrierId)) {
                                sendCancelTender(oldCarrierId);
                            }
                            handler.post(new Runnable() {
                                public void run() {
                                    sendTenderInfo(EdiLogisticsTenderInfo.PURPOSE_ORIGINAL, editCarrierId.getText().toString());
                                }
                            });
                        }
                    } else if (response != null && response.getCode() == 406) {
                        showMessageToast(response.getBody());
                    } else {
                        showMessageToast("Unable to assign carrier for unknown reason.");
                    }
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    Log.e("Loadmaster", "Unable to assign carrier due to: " + e.getMessage());
                    showMessageToast("Unable to assign carrier.");
                }
                handler.sendEmptyMessage(0);
            }
            
            // Looks up the old carrier's tender and sends a cancel only when the lookup has no
            // error and the tender is set to send automatically. Otherwise nothing is sent and no
            // message is shown.
            private void sendCancelTender(final String oldCarrierId) {
                handler.post(new Runnable() {
                    public void run () {
                        pd = ProgressDialog.show(BrokerageDispatchActivity.this, "", 
                            "Getting previous carrier tender information...");
                    }
                });
                final EdiLogisticsTenderInfo info = 
                        EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), move, oldCarrierId);
                
                handler.post(new Runnable() {
                    public void run () {
                        pd.dismiss();
                    }
                });
                
                if (Util.isEmptyString(info.getError()) && info.isAutoSendTender() ) {
                    handler.post(new Runnable() {
                        public void run () {
                            pd = ProgressDialog.show(BrokerageDispatchActivity.this, "", 
                                    "Sending cancel tender...");
                        }
                    });
                    
                    // The movement holds the old carrier id only while the cancel query string is
                    // built. It gets the new id back before the call is made.
                    move.setOverridePayeeId(oldCarrierId);
                    WebServiceQuery ws = 
                            new WebServiceQuery(BrokerageDispatchActivity.this, 
                                    info.getAutoSendQueryString(move, EdiLogisticsTenderInfo.PURPOSE_CANCEL, true), 
                                    WebServiceQuery.EDI_CANCEL_TENDER);
                    move.setOverridePayeeId(editCarrierId.getText().toString());
                    TmsResponse response = ws.callWebService();
                    handler.post(new Runnable() {
                        public void run () {
                            pd.dismiss();
                        }
                    });
                    
                    showMessageToast(response.getBody());

                }
            }
        };
        t.start();
    }
    
    /**
     * Back always returns RESULT_OK with whether the movement changed. FinishedActivityRunnable
     * uses this same path to close the screen after a success.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result",isMovementChanged);
        setResult(RESULT_OK,returnIntent);        
        super.onBackPressed();
    }
    
    /**
     * This is used to know when the activity needs to show a service failure screen to gather
     * comments as part of the stop dispatch
     */
    public boolean isServiceFailure(){
        
        // Starts from "N" with no grace period when the dispatch control record is missing. A
        // customer with its own non-empty option replaces both the option and the grace period.
        String serviceFailureOption = "N";
        boolean isFailure = false;
        int gracePeriod = 0;
        
        if(dispatchControl != null) {
            serviceFailureOption = dispatchControl.getServiceFailures();
            gracePeriod = dispatchControl.getGracePeriod();
        }
        
        // Now check if there's a customer overriding the default service failure behavior.
        if(customer != null && 
                !Util.isEmptyString(customer.getServiceFailures())) {
            serviceFailureOption = customer.getServiceFailures();
            gracePeriod = customer.getGracePeriod();
        }
        
        // We only care about late arrivals of stops that are not a split stop or a return stop.
        // As well as shipper and consignee stops (depending on the options needed).
        
        if(!"N".equals(serviceFailureOption) && 
                !("SP".equals(stop.getType()) || 
                        "SD".equals(stop.getType()) || "R".equals(stop.getType()) ||
                        stop.getType().startsWith("V")) &&
            !("A".equals(serviceFailureOption) && order != null && stop.getId().equals(order.getShipperStopId())) &&
            !("P".equals(serviceFailureOption) && ("SO".equals(stop.getType()) || "AD".equals(stop.getType())) || 
             ("D".equals(serviceFailureOption) && ("PU".equals(stop.getType()) || "AP".equals(stop.getType()))))){
                Date scheduledArrival;
                // The late scheduled arrival is used when present, otherwise the early one.
                if(!Util.isEmptyString(editScheduledArrivalLate.getText().toString())) {
                    scheduledArrival = formatter.dateFromDateTimeString(editScheduledArrivalLate.getText().toString());
                } else {
                    scheduledArrival = formatter.dateFromDateTimeString(editScheduledArrivalEarly.getText().toString());
                }
                
                Calendar cal = Calendar.getInstance();
                cal.setTime(scheduledArrival);
                // The grace period is added in minutes. For example, a scheduled 08:00 with 30
                // minutes of grace gives a limit of 08:30.
                cal.add(Calendar.MINUTE, gracePeriod);
                
                Date scheduledArrivalLate = cal.getTime();
                Date actualArrival = editActualArrival.getDate();
                // With no arrival, the departure date is used instead. verifyAndDispatch has
                // already required it to be present.
                if(actualArrival == null) {
                    actualArrival = editActualDeparture.getDate();
                }
                // Only an arrival strictly after the limit is a failure. With a limit of 08:30, an
                // arrival at 08:45 is a failure and one at 08:20 is not.
                if(actualArrival.compareTo(scheduledArrivalLate) > 0){
                    isFailure = true;
                }
        } 
        
        return isFailure;
    }
    
    /**
     * Finds the order of the current stop and fetches that order's customer.
     */
    public void getCustomerForStop() {
        // Finds the stop's order among the movement's orders, then fetches that order's customer.
        // order is set even if the customer fetch fails, so the hold check can still use it.
        Thread t = new Thread() {
            public void run() {
                try {
                    String orderId = stop.getOrderId();
                    // A stop with no order id leaves both order and customer null.
                    if(Util.isEmptyString(orderId)) /* If no order Id, return no order */
                        return;
                        
                    String customerId = "";
                    for(Order tmpOrder : move.getOrders()){
                        if(orderId.equals(tmpOrder.getId())){
                            order = tmpOrder;
                            customerId = tmpOrder.getCustomerId();
                            break;
                        }
                    }
                    
                    if(Util.isEmptyString(customerId)) /* If no customer Id, stop here. */
                        return;
                    WebServiceQuery ws = new WebServiceQuery(BrokerageDispatchActivity.this, 
                            customerId, WebServiceQuery.CUSTOMER_DETAIL);
                    TmsResponse response = ws.callWebService();
                    // Only a 200 reply is parsed, and only its first customer is kept. Other codes
                    // leave customer null and show no message.
                    if(response != null && response.getCode() == 200) {
                        CustomerParser parser = new CustomerParser(WebServiceQuery.CUSTOMER_DETAIL);
                        List<Customer> customers = parser.parseDataSet(response.getBody());
                        if(customers != null && customers.size() > 0) {
                            customer = customers.get(0);
                        } else {
                            showMessageToast("Unable to get customer settings. Customer overrides will be ignored.");
                        }
                    }
                } catch (Exception ex) {
                    Log.e("Loadmaster", "Unable to get customer details. " + ex.getMessage());
                    showMessageToast("Unable to get customer settings. Customer overrides will be ignored.");
                }
            }
        };
        t.start();
    }

    /**
     * setValue also copies the answer into leaveTrailerAssigned, which cancelMovement reads when
     * it builds its query. Running it starts the cancel.
     */
    class TrailerPromptRunnable implements Runnable {
        private boolean value;
        void setValue(boolean newValue) {
            this.value = newValue;
            leaveTrailerAssigned = newValue;
        }
        boolean getValue() {
             return this.value;
        }
        public void run() {
            cancelMovement();
        }
    }
    
    /**
     * The reason prompt stores the typed text here before running it. Callers subclass it
     * anonymously and override run to read the text with getValue.
     */
    class PromptRunnable implements Runnable {
         private String value;
         void setValue(String newValue) {
             this.value = newValue;
         }
         String getValue() {
             return this.value;
         }
         public void run() {
            run();
         }
    }
    
    /**
     * Posted to handler so the screen closes on the UI thread, after any updates posted before it,
     * and with the result that onBackPressed sets.
     */
    class FinishedActivityRunnable implements Runnable {
        public void run() {
           onBackPressed();
        }
    }

    /**
     * Sends the picked trailer to CHANGE_EQUIPMENT with equipment type "L". For example, "M1" and
     * "T9" give "M1?equipmentId=T9&equipmentType=L".
     */
    private void assignCompanyTrailer() {
        if (Util.isEmptyString(editTrailerId.getText().toString())) {
            showMessageToast("You must select a trailer to be assigned.");
        } else {
            pd = ProgressDialog.show(BrokerageDispatchActivity.this, "", 
                    "Updating trailer assignment...", true);
            Thread t = new Thread(){
                public void run(){
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    try {
                        
                        StringBuilder queryString = new StringBuilder(move.getId());
                        queryString.append("?equipmentId=" +editTrailerId.getText().toString());
                        queryString.append("&equipmentType=L");
                        WebServiceQuery ws = 
                                new WebServiceQuery(BrokerageDispatchActivity.this,
                                        queryString.toString(), 
                                        WebServiceQuery.CHANGE_EQUIPMENT);
                        TmsResponse response = ws.callWebService();
                        if (response != null && response.getCode() < 400) {
                            showMessageToast("Trailer sucessfully assigned to movement.");
                            isMovementChanged = true;
                            ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
                        } else if(response != null) {
                            showMessageToast(response.getBody());
                        } else {
                            showMessageToast("Unable to assign trailer for unknown reason.");
                        }
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        Log.e("Loadmaster", "Unable to assign trailer due to: " + e.getMessage());
                        showMessageToast("Unable to assign trailer.");
                    }
                    handler.sendEmptyMessage(0);
                }
            };
            t.start();
        }
    }
    
    /**
     * Clears the trailer through CLEAR_ALL_PREASSIGNMENTS using only the movement id. On success
     * it empties the trailer field on the UI thread.
     */
    private void clearTrailer() {
        pd = ProgressDialog.show(BrokerageDispatchActivity.this, "", 
                    "Clearing trailer assignment...", true);
        Thread t = new Thread(){
            public void run(){
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                try {  
                    WebServiceQuery ws = 
                            new WebServiceQuery(BrokerageDispatchActivity.this, 
                                    move.getId(),
                                    WebServiceQuery.CLEAR_ALL_PREASSIGNMENTS);
                    TmsResponse response = ws.callWebService();
                    if (response != null && response.getCode() < 400) {
                        showMessageToast("Trailer sucessfully cleared from movement.");
                        clearTrailerFields();
                        ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
                    } else if(response != null){
                        showMessageToast(response.getBody());
                    } else {
                        showMessageToast("Unable to clear trailer for unknown reason.");
                    }
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    Log.e("Loadmaster", "Unable to clear trailer due to: " + e.getMessage());
                    showMessageToast("Unable to clear trailer.");
                }
                handler.sendEmptyMessage(0);
            }
        };
        t.start();
        
    }

    private void splitMovement() {
        // With exactly two stops, the split point is the destination stop and the split screen
        // opens at once. Otherwise the user first picks a stop, and onActivityResult opens the
        // split screen with that stop.
        if(move.getStops().size() == 2) {
            Intent splitIntent = new Intent();
            splitIntent.setClass(getApplicationContext(), CreateSplitStopActivity.class);
            splitIntent.putExtra("splitBeforeStop", move.getDestinationStop());
            splitIntent.putExtra("move", move);
            startActivityForResult(splitIntent, SPLIT_REQUEST_CODE);
        } else {
            Intent stopSelectionIntent = new Intent();
            stopSelectionIntent.setClass(getApplicationContext(), SplitStopSelectionActivity.class);
            stopSelectionIntent.putExtra("move", move);
            startActivityForResult(stopSelectionIntent, SPLIT_STOP_SELECTION_CODE);
        }
    }
        
    /**
     * Unsplit the movement.
     */
    private void unsplitMovement() {
        // The progress dialog is dismissed as soon as the server replies. On success, a
        // carrier-assigned movement with the EDI logistics permission sends a change tender.
        // Otherwise the screen closes through onBackPressed.
        pd = ProgressDialog.show(BrokerageDispatchActivity.this, "", 
                "Unsplitting the movement...", true);
        Thread t = new Thread(){
            public void run(){
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                try {
                    WebServiceQuery ws = 
                            new WebServiceQuery(BrokerageDispatchActivity.this, move.getId(), 
                                    WebServiceQuery.UNSPLIT_MOVE);
                    TmsResponse response = ws.callWebService();
                    handler.sendEmptyMessage(0);
                    if(response != null && response.getCode() < 400){
                        showMessageToast("Movement successfully unsplit.");
                        isMovementChanged = true;
                        // If this movement is assigned to a carrier, the EDI tender
                        // is sent again as a change.
                        if(!Util.isEmptyString(move.getOverridePayeeId()) && 
                                new Permissions(BrokerageDispatchActivity.this).isAllowed(Permissions.PERMS_EDI_LOGISTICS)){
                            handler.post(new Runnable() {
                                public void run() {
                                    sendTenderInfo(EdiLogisticsTenderInfo.PURPOSE_CHANGE, move.getOverridePayeeId());
                                }
                            });
                        } else {
                            handler.post(new FinishedActivityRunnable());
                        }
                    } else if (response != null) {
                        showMessageToast(response.getBody());
                    }
                } catch(Exception e) {
                    handler.sendEmptyMessage(0);
                    Log.e("Loadmaster", "Unable to unsplit movement due to: " + e.getMessage());
                    showMessageToast("Unable to unsplit movement. " + e.getMessage());
                }
            }
        };
        t.start();
    }
    
    private void setStatusEnabled(final boolean enabled) {
        if(!enabled) {
            status.setEnabled(false);
            // TODO: Set colors
        } else {
            status.setEnabled(true);
            // TODO: Reset colors
        }
    }
    
    /**
     * Request code 1 goes with the service failure screen started from verifyAndDispatch.
     */
    public static final int SERVICE_FAILURE_REQUEST_CODE = 1,
            SERVICE_FAILURE_CANCEL_MOVEMENT_REQUEST_CODE = 2;
    
    /**
     * Must be called on the UI thread because it shows a ProgressDialog. The tender lookup and any
     * sending run on a new thread, and the screen ends through finishOk or the EDI result.
     */
    private void sendTenderInfo(final String purpose, final String carrierId) {
        pd = ProgressDialog.show(BrokerageDispatchActivity.this, "", 
                "Getting carrier tender information...");
        
        Thread t = new Thread(new Runnable() {
             public void run () {
                 final EdiLogisticsTenderInfo info = 
                         EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), move, carrierId);
                 
                 handler.post(new Runnable() {
                     public void run() {
                         pd.dismiss();
                     }
                 });
                 // A lookup error closes the screen with an empty message and sends nothing.
                 if(!Util.isEmptyString(info.getError())){
                     /* on a tender lookup error the activity finishes
                      * without sending or showing a tender
                      */
                     handler.post(new Runnable() {
                         public void run() {
                            finishOk("");
                         }
                     });
                 } else {
                     // For an original tender, the movement takes the carrier in the field, and
                     // the purpose description is set before the query string is built.
                     if(EdiLogisticsTenderInfo.PURPOSE_ORIGINAL.equals(purpose)) {
                         move.setOverridePayeeId(editCarrierId.getText().toString());
                         info.setPurposeDescr(EdiLogisticsTenderInfo.PURPOSE_ORIGINAL);
                     }
                     if(info.isAutoSendTender()) {
                        handler.post(new Runnable() {
                            public void run() {
                                pd = ProgressDialog.show(BrokerageDispatchActivity.this, "", 
                                        "Sending EDI tender...");
                            }
                        });
                        
                        WebServiceQuery ws = null; 
                        // Change and original tenders resend the saved tender; other purposes send a new EDI message.
                        if(purpose.equals(EdiLogisticsTenderInfo.PURPOSE_CHANGE) ||
                                purpose.equals(EdiLogisticsTenderInfo.PURPOSE_ORIGINAL)) {
                            ws = new WebServiceQuery(BrokerageDispatchActivity.this, 
                                    info.getAutoSendQueryString(move, purpose, true), 
                                    WebServiceQuery.EDI_NON_CANCEL_TENDER);
                        } else {
                            // Put the carrier back on the movement before building the query string
                            move.setOverridePayeeId(carrierId);
                            ws = new WebServiceQuery(BrokerageDispatchActivity.this, 
                                    info.getAutoSendQueryString(move, purpose, true), 
                                    WebServiceQuery.EDI_CANCEL_TENDER);
                        }
                        TmsResponse response = ws.callWebService();
                        // After a cancel the movement holds no carrier id again.
                        if(purpose.equals(EdiLogisticsTenderInfo.PURPOSE_CANCEL)){
                            move.setOverridePayeeId("");
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                pd.dismiss();
                            }
                        });
                        
                        // The server's reply becomes the message returned to the caller. A null
                        // reply returns a prompt to retry by hand.
                        if(response != null) {
                            finishOk(response.getBody());
                        } else {
                            finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
                        }
                     } else {
                        // A tender that is not sent automatically is opened in
                        // OutboundLoadTenderActivity for the user, except for a cancel, where
                        // nothing more happens and the screen stays open.
                        if(!purpose.equals(EdiLogisticsTenderInfo.PURPOSE_CANCEL)) {
                            handler.post(new Runnable() {
                                public void run() {
                                    Intent i = new Intent();
                                    i.setClass(getApplicationContext(), OutboundLoadTenderActivity.class);
                                    i.putExtra("move", move);
                                    i.putExtra("info", info);
                                    startActivityForResult(i, EDI_REQUEST);
                                }
                            });
                        }
                     }
                 }
            }
        });
        t.start();
    }
             
    /**
     * Returns RESULT_OK with the changed flag and a message, then closes the screen. The caller
     * reads both extras.
     */
    private void finishOk(String msg) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result",isMovementChanged);
        returnIntent.putExtra("msg", msg);
        setResult(RESULT_OK,returnIntent);        
        finish();
    }

}
