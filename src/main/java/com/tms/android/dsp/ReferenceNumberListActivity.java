/*
 * Loads the reference numbers of the stop passed as the "stop" extra, lists them, and opens
 * ReferenceNumberActivity for a tapped row. populateRefnos shows a progress dialog and queries the
 * regular or the EDI stop service on a worker thread, chosen by the "isEdiStop" extra. Results
 * reach the main thread through handler, which is bound to the main looper. A posted runnable
 * attaches the adapter, and a following message dismisses the dialog. adapter and listRefnos are
 * written by the worker and then read on the main thread by the list and the click handler.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.ReferenceNumberParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReferenceNumberListActivity extends ActionBarActivity implements
    AdapterView.OnItemClickListener {

  ListView list;
  ReferenceNumberAdapter adapter;
  List<ReferenceNumber> listRefnos = new ArrayList<ReferenceNumber>();
  ProgressDialog pd;
  Stop stop;
  EmptyListHandler emptyListHandler = new EmptyListHandler();
  /**
   * Stays false when the "isEdiStop" extra is absent.
   */
  boolean isEdiStop = false;

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.generic_list );

    // Get the stop object that was passed to this screen so we can get reference numbers for it
    Intent i = getIntent();
    stop = (Stop) i.getExtras().getSerializable( "stop" );
    if ( i.hasExtra( "isEdiStop" ) ) {
      isEdiStop = i.getExtras().getBoolean( "isEdiStop" );
    }

    list = (ListView) findViewById( R.id.listView );
    list.setClickable( true );
    populateRefnos( list );
    // The adapter is assigned by the worker thread, so here it may still be null; the posted
    // runnable sets the loaded one later.
    list.setAdapter( adapter );
    list.setOnItemClickListener( this );
  }

  @Override
  protected void onDestroy() {
    // A fetch still running dismisses this dialog again later, which a dismissed dialog ignores
    pd.dismiss();
    super.onDestroy();
  }


  private void populateRefnos( final ListView listView ) {

    // Also assigns pd, which onDestroy and handler dismiss.
    pd = ProgressDialog.show( this, "", "Searching for reference numbers", true );

    Thread t = new Thread() {
      public void run() {

        // Prepares a Looper for the worker without calling loop(), so messages queued to it are
        // not processed.
        Looper.prepare();
        int queryType = WebServiceQuery.STOP; // 35 is a stop's reference numbers if request is for a regular stop

        // If we are showing EDI reference numbers, change the query type
        if ( isEdiStop ) {
          queryType = WebServiceQuery.EDI_STOP; // 42 is a special query for EDI stops
        }

        String stopId;
        try {
          // Encoding keeps the id usable as a path segment, e.g. "A B" becomes "A+B"; if encoding
          // throws, the raw id is used.
          stopId = URLEncoder.encode( stop.getId(), "UTF-8" );
        } catch ( Exception e ) {

          stopId = stop.getId();
        }

        WebServiceQuery ws =
            new WebServiceQuery( getApplicationContext(), stopId + "/referenceNumbers", queryType );
        TmsResponse response = ws.callWebService();

        // An empty body skips the adapter, but the dialog is still dismissed by the message below.
        if ( !Util.isEmptyString( response.getBody() ) ) {
          ReferenceNumberParser parser = new ReferenceNumberParser();
          listRefnos = parser.parseDataSet( response.getBody() );
          adapter =
              new ReferenceNumberAdapter( ReferenceNumberListActivity.this, listRefnos );

          handler.post( new Runnable() {
            @Override
            public void run() {
              listView.setAdapter( adapter );
              if ( listRefnos.size() == 0 ) {
                emptyListHandler.sendEmptyMessage( 0 );
              }
            }
          } );
        }
        // Sent after the adapter runnable was posted to the same main-looper queue, so the list is
        // filled before the dialog closes.
        handler.sendEmptyMessage( 0 );
      }
    };
    t.start();
  }

  /**
   * Dismisses the progress dialog once we're done fetching the reference numbers
   */
  private Handler handler = new Handler( Looper.getMainLooper() ) {

    // Any message closes the dialog; its what and arg values are not read.
    @Override
    public void handleMessage( Message msg ) {
      pd.dismiss();
    }
  };

  /**
   * Read-only adapter over the parsed list; ids are row positions.
   */
  static class ReferenceNumberAdapter extends BaseAdapter {

    Context context;
    List<ReferenceNumber> refnos;

    public ReferenceNumberAdapter( Context c, List<ReferenceNumber> r ) {
      context = c;
      refnos = r;
    }

    public int getCount() {
      return refnos.size();
    }

    public Object getItem( int position ) {
      return refnos.get( position );
    }

    public long getItemId( int position ) {
      return position;
    }

    public View getView( int position, View convertView, ViewGroup parent ) {
      ReferenceNumber refno = refnos.get( position );
      if ( convertView == null ) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE );
        convertView = inflater.inflate( R.layout.generic_listrow, null );
      }
      TextView tv = (TextView) convertView.findViewById( R.id.listText );
      tv.setEllipsize( TextUtils.TruncateAt.END );
      // Each row shows one line, cut with an ellipsis at the end when the text is longer than the
      // row.
      tv.setSingleLine();
      tv.setText( refno.toString() );
      return convertView;
    }
  }

  @Override
  public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
    // Rows exist only once the adapter is attached, so adapter is set by the time a tap arrives.
    ReferenceNumber refno = (ReferenceNumber) adapter.getItem( position );
    Intent refnoActivity = new Intent();
    refnoActivity.setClass( getApplicationContext(), ReferenceNumberActivity.class );
    refnoActivity.putExtra( "refno", refno );
    startActivity( refnoActivity );
  }
}
