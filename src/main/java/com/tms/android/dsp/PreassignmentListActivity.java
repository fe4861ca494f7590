/*
 * Lists the preassignments of one tractor, driver or trailer, named by the "params" extra, and
 * lets a permitted user open the movement behind a row. onCreate sets the layout, hides the
 * progress bar, wires the row click only when Permissions allows PERMS_MOVEMENT, then starts
 * getPreassignments. The initial load and each click both run their web query on a new worker
 * thread and hand results back through uiHandler on the main thread. The progress bar is shown
 * before each thread starts and hidden by a runnable posted last. PreassignmentAdapter turns each
 * Preassignment into one list row.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.general.Permissions;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.PreassignmentParser;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PreassignmentListActivity extends ActionBarActivity {

  ListView listViewPreassignments;
  PreassignmentAdapter adapter;
  /**
   * Replaced, not filled, by the worker once parsing succeeds; the adapter holds that new list.
   */
  List<Preassignment> preassignments = new ArrayList<Preassignment>();
  Handler uiHandler = new Handler();
  /**
   * Sent a message when a successful query parses to no rows.
   */
  EmptyListHandler emptyListHandler = new EmptyListHandler();
  Permissions perms;
  ProgressBar pb;

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.generic_list_with_progress );

    pb = (ProgressBar) this.findViewById(R.id.progressBar);
    // Hidden until a query starts; getPreassignments shows it again straight away.
    pb.setVisibility(View.GONE);

    perms = new Permissions(this);

    listViewPreassignments = (ListView) findViewById(R.id.listView);

    // If we're allowed to query for a the intermediate detail, enable on click listener to show it
    if ( perms.isAllowed( Permissions.PERMS_MOVEMENT ) ) {
      listViewPreassignments.setClickable( true );
      listViewPreassignments.setOnItemClickListener(
          new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View v, int position, long id ) {
              final Preassignment pre =
                  (Preassignment) listViewPreassignments.getItemAtPosition( position );
              pb.setVisibility(View.VISIBLE);
              Thread t = new Thread() {
                public void run() {

                  // Prepares a Looper for the worker without running it, so messages queued to it
                  // are not processed.
                  Looper.prepare();

                  try {
                    WebServiceQuery ws =
                        new WebServiceQuery( getApplicationContext(), pre.getMoveId(),
                            WebServiceQuery.MOVEMENT_DETAIL );
                    // The same MOVEMENT_DETAIL constant selects both the query and the parse
                    // format.
                    MovementParser parser = new MovementParser( WebServiceQuery.MOVEMENT_DETAIL );
                    TmsResponse response = ws.callWebService();
                    // A null or failing response throws here and lands in the catch, which only
                    // logs.
                    final List<Movement> movements = parser.parseDataSet( response.getBody() );

                    uiHandler.post( new Runnable() {
                      @Override
                      public void run() {
                        // Only the first parsed movement is sent on, as the "data" extra.
                        if ( movements.size() > 0 ) {
                          Intent movementActivity = new Intent();
                          movementActivity.setClass( getApplicationContext(),
                              MovementActivity.class );
                          movementActivity.putExtra( "data", (Serializable) movements.get( 0 ) );
                          pb.setVisibility(View.GONE);
                          startActivity( movementActivity );
                        } else {
                          Toast.makeText(PreassignmentListActivity.this,
                              "Could not get movement details, please try again.",
                              Toast.LENGTH_SHORT).show();
                        }
                      }
                    } );

                  } catch ( Exception e ) {
                    Log.e("Loadmaster", "Unable to retrieve movement details");
                  }
                  // Posted after the result runnable, so it runs after it on the main thread and
                  // hides the bar whether the query worked, found nothing or threw.
                  uiHandler.post( new Runnable() {
                    @Override
                        public void run() {
                      pb.setVisibility(View.GONE);
                    }
                  } );
                }
              };
              t.start();
            }
          }
      );
    }

    getPreassignments( listViewPreassignments );
  }

  private void getPreassignments( final ListView listViewPreassignments ) {
    pb.setVisibility(View.VISIBLE);
    Thread t = new Thread() {
      public void run() {

        Looper.prepare();

        // Get the kind of equipment we are looking for and its id
        Intent i = getIntent();
        // params[0] is the equipment type code and params[1] its id; both must be present or the
        // worker throws.
        String[] params = i.getExtras().getStringArray( "params" );
        String equipmentType = params[ 0 ];

        // Build the URL for the query
        StringBuilder urlBuilder = new StringBuilder();
        // Any code other than "T" or "D" is treated as a trailer; for example {"D", "42"} builds
        // "/drivers/42/preassignments".
        if ( equipmentType.equals( "T" ) ) {
          urlBuilder.append( "/tractors" );
        } else if ( equipmentType.equals( "D" ) ) {
          urlBuilder.append( "/drivers" );
        } else {
          urlBuilder.append( "/trailers" );
        }
        urlBuilder.append( "/" + params[ 1 ] + "/preassignments" );

        WebServiceQuery ws =
            new WebServiceQuery( getApplicationContext(), urlBuilder.toString(), WebServiceQuery.PREFORMATTED );
        TmsResponse response = ws.callWebService();

        // An empty body leaves the list without an adapter; only the progress bar is hidden.
        if ( !Util.isEmptyString( response.getBody() ) ) {
          PreassignmentParser parser = new PreassignmentParser();
          preassignments = parser.parseDataSet( response.getBody() );

          // Built on the worker but attached to the list only inside the posted runnable, since
          // views must be changed on the main thread.
          adapter = new PreassignmentAdapter( PreassignmentListActivity.this, preassignments );

          // Allow only the message handler to manipulate the UI
          uiHandler.post( new Runnable() {
            @Override
            public void run() {

              listViewPreassignments.setAdapter( adapter );

              if ( preassignments.size() == 0 ) {
                emptyListHandler.sendEmptyMessage( 0 );
              }
            }
          } );
        }

        uiHandler.post( new Runnable() {
          @Override
              public void run() {
            pb.setVisibility(View.GONE);
          }
        } );
      }
    };
    t.start();
  }

  /**
   * Read-only adapter over the list it was given; item ids are the row positions.
   */
  static class PreassignmentAdapter extends BaseAdapter {

    Context context;

    List<Preassignment> preassignments;

    public PreassignmentAdapter( Context context, List<Preassignment> preassignments ) {
      this.context = context;
      this.preassignments = preassignments;
    }

    public int getCount() {
      return preassignments.size();
    }

    public Object getItem( int position ) {
      return preassignments.get( position );
    }

    public long getItemId( int position ) {
      return position;
    }

    /**
     * Reuses convertView when given, inflating preassignment_listrow only for a new row.
     */
    public View getView( int position, View convertView, ViewGroup parent ) {

      Preassignment pre = preassignments.get( position );

      if ( convertView == null ) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE );
        convertView = inflater.inflate( R.layout.preassignment_listrow, null );
      }

      // Populate the text fields with the information regarding the preassignment
      TextView tvSequence = (TextView) convertView.findViewById( R.id.sequence );
      TextView tvOrderId = (TextView) convertView.findViewById( R.id.orderId );
      TextView tvSchedArrival = (TextView) convertView.findViewById( R.id.scheduledArrival );
      TextView tvDriverId = (TextView) convertView.findViewById( R.id.driverId );
      TextView tvTractorId = (TextView) convertView.findViewById( R.id.tractorId );
      TextView tvTrailerId = (TextView) convertView.findViewById( R.id.trailerId );
      TextView tvLoadedDistance = (TextView) convertView.findViewById( R.id.loadedDistance );
      TextView tvEmptyDistance = (TextView) convertView.findViewById( R.id.emptyDistance );
      TextView tvAccepted = (TextView) convertView.findViewById( R.id.isAccepted );
      TextView tvZmitted = (TextView) convertView.findViewById( R.id.isZmitted );
      TextView tvOrigin = (TextView) convertView.findViewById( R.id.origin );
      TextView tvDestination = (TextView) convertView.findViewById( R.id.destination );

      tvSequence.setText( Integer.toString( pre.getSequence() ) );
      tvOrderId.setText( pre.getOrderId() );
      tvSchedArrival.setText( pre.getScheduledArrival() );
      tvDriverId.setText( pre.getDriverId() );
      tvTractorId.setText( pre.getTractorId() );
      tvTrailerId.setText( pre.getTrailerId() );
      setDecimalData( tvLoadedDistance, pre.getLoadedDistance() );
      setDecimalData( tvEmptyDistance, pre.getEmptyDistance() );
      tvAccepted.setText( pre.getIsAcceptedAsString() );
      tvZmitted.setText( pre.getIsZmittedAsString() );
      tvOrigin.setText( pre.getOriginCityStateZip() );
      tvDestination.setText( pre.getDestCityStateZip() );

      return convertView;
    }

    /**
     * Shows a distance: a value numerically equal to -1 shows "Error", a value containing a
     * decimal point shows as is, and a whole number gets ".0". For example, 125 shows "125.0" and
     * 12.5 shows "12.5". A null value leaves the text as it was.
     */
    private void setDecimalData( TextView t, BigDecimal v ) {
      if ( v != null ) {
        try {
          // compareTo ignores scale, unlike equals, so -1 and -1.0 both match.
          if ( v.compareTo( new BigDecimal( -1 ) ) == 0 ) {
            t.setText( "Error" );
          } else {
            // Only whole numbers get a ".0" suffix
            if (v.toString().contains(".")) {
              t.setText(v.toString());
            } else {
              t.setText(v.toString() + ".0");
            }
          }
        } catch ( Exception e ) {
          Log.i("Loadmaster", e.getMessage());
        }
      }
    }
  }
}
