/*
 * Shows the wires recorded for one movement, which arrives as the serializable "move" extra.
 * onCreate starts a background query that fetches and parses the wires, sums their amounts, and
 * posts the total line and a new WireAdapter back to the main thread. The main-looper handler
 * dismisses the progress dialog held in pd whenever it gets a message. Tapping a row opens
 * WireViewActivity with that wire and the move. The create-wire menu item opens WireSendActivity
 * for a result, and a RESULT_OK reply shows a toast and runs the query again.
 */
package com.tms.android.drs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.dsp.Movement;
import com.tms.android.general.Permissions;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.WireParser;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Display list of driver wires associated with this order.
 *
 */
public class WireListActivity extends ActionBarActivity {
  ListView      listViewWires;
  EditText      txtWireTotals;
  /**
   * Each query replaces this list, and both the total text and the adapter read it after parsing.
   */
  List<Wire>    listWires = new ArrayList<Wire>();
  Movement      move;
  WireAdapter   adapter;
  EmptyListHandler emptyListHandler = new EmptyListHandler();
  /**
   * Request code passed to startActivityForResult when opening the send-wire screen.
   */
  static final int    REQUEST_CREATE_WIRE = 0;
  final DataFormatter formatter = new DataFormatter(this);
  /**
   * Holds the most recently shown progress dialog; each query or row tap overwrites it, so the
   * handler dismisses whichever dialog pd refers to when a message arrives.
   */
  ProgressDialog pd; 
  /**
   * Bound to the main looper, so Runnables posted from worker threads run on the UI thread; any
   * message, whatever its what value, dismisses pd.
   */
  private Handler handler = new Handler (Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message message) {
      pd.dismiss();
    }
  };
  Permissions perms;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wire_list);
    
    perms = new Permissions(this);
    
    txtWireTotals = (EditText) findViewById(R.id.txtTotalWires);
    listViewWires = (ListView) findViewById(R.id.wireListView);
    listViewWires.setAdapter(adapter);
    
    Intent i = getIntent();
    // The move extra must be present, because its id is used straight away to start the query.
    move = (Movement) i.getSerializableExtra("move");
    queryForWires(move.getId(), listViewWires, txtWireTotals);
    listViewWires.setClickable(true);
    listViewWires.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        final Wire wire = (Wire) listViewWires.getItemAtPosition(position);
        pd = ProgressDialog.show(WireListActivity.this, "", "Searching", true);
        Thread t = new Thread () {
          public void run () {
            Looper.prepare(); //For Preparing Message Pool for the child Thread
            try {
              // The worker thread only posts back to the main thread, so the Intent is built and
              // the activity started on the UI thread after the dialog-dismiss message is queued.
              handler.post(new Runnable () {
                @Override
                public void run () {
                  Intent wireViewActivity = new Intent();
                  wireViewActivity.setClass(getApplicationContext(), WireViewActivity.class);
                  wireViewActivity.putExtra("wire", wire);
                  wireViewActivity.putExtra("move", move);
                  handler.sendEmptyMessage(0);
                  startActivity(wireViewActivity);
                }
              });
            } catch (Exception e)  {
              Log.e("Loadmaster", "Unable to show wire details");
            }
            // Queued whether or not posting threw, so the dialog is dismissed on both paths.
            handler.sendEmptyMessage(0);
          }
        };
        t.start();     
      }
    });
  }

  /**
   * Query for wires given search criteria.
   * @param movementId
   * @param listViewWires
   * @param txtWireTotals
   */
  private void queryForWires(final String movementId, final ListView listViewWires, final TextView txtWireTotals) {   
    /* Start new thread and execute web service query. */
    pd = ProgressDialog.show(WireListActivity.this, "", "Getting previous wires for this order", true);
    Thread t = new Thread () {
      public void run () {
        Looper.prepare(); //For Preparing Message Pool for the child Thread
        String query;
        try {
          // Encodes the movement id for use as a URL path segment; if encoding throws, the raw id
          // is used.
          query = URLEncoder.encode(movementId, "UTF-8");
        } catch (Exception ex) {
          query = movementId;
        }
        WebServiceQuery ws = new WebServiceQuery(WireListActivity.this.getApplicationContext(), "/wires/move/" + query, WebServiceQuery.PREFORMATTED);
        TmsResponse response = ws.callWebService();
        // With an empty body, neither the list nor the total is updated; only the dismiss message
        // at the end is sent.
        if (!Util.isEmptyString(response.getBody())) {
          WireParser parser = new WireParser();
          listWires = parser.parseDataSet(response.getBody());
          // Wires with a null amount are skipped; for example, amounts 100.00, null and 25.50
          // total 125.50.
          BigDecimal totalAmount = new BigDecimal(0.00);
          // Default used when no wires are returned, so an empty result shows a zero total in this
          // currency.
          String currencyCode = "USD";
          // The total takes its currency code from the first wire only, and amounts are added
          // without comparing their codes.
          if (listWires.size() > 0) {
            for (Wire wire : listWires) {
              if (null != wire.getAmount()) {
                totalAmount = totalAmount.add(wire.getAmount().getValue());
              }
            }
          
            // use the currency value from the first wire in the list
            currencyCode = listWires.get(0).getAmount().getCurrencyCode();
          }
          // convert totalAmount into string with sign/symbol
          final String formattedTotal = DataFormatter.getCurrencyDisplayAmount(totalAmount, currencyCode);

          // Views may only be touched on the main thread, so the text update is posted through the
          // handler.
          handler.post(new Runnable () {
            @Override
            public void run() {
              txtWireTotals.setText("Previous wires: "+ listWires.size() + "    Total: " + formattedTotal); 
            }
          });
          
          // The adapter is built on the worker thread but attached to the ListView inside the
          // posted Runnable.
          adapter = new WireAdapter(WireListActivity.this, listWires);
          handler.post(new Runnable () {
            @Override
            public void run() {
              listViewWires.setAdapter(adapter);
              if (listWires.size() == 0) {
                // Lets the empty-list handler react when the query returned no wires.
                emptyListHandler.sendEmptyMessage(0);
              }
            }
          });
        }
        // The handler queue runs in order, so this dismiss runs after the Runnables posted above.
        handler.sendEmptyMessage(0);
      }
    };
    t.start();
  }

  
  /* (non-Javadoc)
   * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.wire_list, menu);
    
    // show menu options if permission allows
    Permissions perms = new Permissions(this);
    
    // The send-wire group is hidden when the service version is below 5, the user lacks the
    // send-wire permission, or the move already has a transfer-to-settle date.
    if (LoadMaster.SERVICE_VERSION < 5 || !perms.isAllowed(Permissions.PERMS_SEND_WIRE) ||
            !moveOkToSendWire() ) {
      menu.setGroupVisible(R.id.menuGroup_wire_list_5, false);
    }
    
    return true;
  }
  
  /**
   * Return true if move is okay to send wires to Loadmaster.
   */
  private boolean moveOkToSendWire() {
    // A move is open for wires only while its xfer2settleDate is empty.
    return Util.isEmptyString(move.getXfer2settleDate());
  }

  
  /* (non-Javadoc)
   * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent i = getIntent();
    // Reads the move again from the launching Intent instead of using the field set in onCreate.
    Movement move  = (Movement)  i.getExtras().getSerializable("move");
    switch (item.getItemId()) {
    case R.id.menu_create_wire:
      Intent sendWireActivity = new Intent();
      sendWireActivity.setClass(getApplicationContext(), WireSendActivity.class);
      sendWireActivity.putExtra("move", move);
      startActivityForResult(sendWireActivity, REQUEST_CREATE_WIRE);

      break;
    default:
      break;
    }
    return true;
  }
  
  
  /**
   * Respond to data returned from REQUEST_CREATE_WIRE
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // On RESULT_OK the returned Intent is expected to carry a "message" extra; the list is then
    // queried again so the new wire appears.
    if (resultCode == RESULT_OK) {
      // retrieve message from intent
      final String message = data.getStringExtra("message");
      // pause to show result then display Toast message
      displayMessage(message);
      
      // issue query to refresh list
      queryForWires(move.getId(), listViewWires, txtWireTotals);
    }
  }
  
  
  /**
   * Display Toast message
   */
  private void displayMessage(final String message) {
    // The toast is delayed by 500 ms, posted on the main-looper handler.
    handler.postDelayed(new Runnable () {
      @Override
      public void run() {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
      }
    }, 500);
    
  }


  /**
   * Binds each Wire to one wire_listrow view, showing movement, date, driver, payee, amount and
   * order.
   */
  static class WireAdapter extends BaseAdapter {
    List<Wire> wires;
    Context context;

    public WireAdapter(Context context, List<Wire> wires) {
      this.context=context;
      this.wires=wires;
    }

    @Override
    public int getCount() {
      return wires.size();
    }

    @Override
    public Object getItem(int index) {
      return wires.get(index);
    }

    @Override
    public long getItemId(int id) {
      // Uses the position as the item id.
      return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Wire moveManifestWire = wires.get(position);
      
      // Inflate the row layout
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.wire_listrow, null);
      }
      
      TextView tvMoveId  = (TextView) convertView.findViewById(R.id.moveId);
      TextView tvEnteredByDate  = (TextView) convertView.findViewById(R.id.enteredDate);
      TextView tvDriverId  = (TextView) convertView.findViewById(R.id.driverId);
      TextView tvPayeeId  = (TextView) convertView.findViewById(R.id.payeeId);
      TextView tvAmount  = (TextView) convertView.findViewById(R.id.amount);
      TextView tvOrderId  = (TextView) convertView.findViewById(R.id.orderId);


      // Populate subsets of fields contained in row
      tvMoveId.setText(moveManifestWire.getMovementId());
      // The transaction date string comes from the Wire's own DataFormatter conversion.
      tvEnteredByDate.setText(moveManifestWire.getTransactionDate());
      tvDriverId.setText(moveManifestWire.getDriverId());
      tvPayeeId.setText(moveManifestWire.getPayeeId());
      // Calls the amount's display formatting, so this needs a non-null amount on the wire.
      tvAmount.setText(moveManifestWire.getAmountAsString());
      tvOrderId.setText(moveManifestWire.getOrderId());
      

      return convertView;
    }

  }

}
