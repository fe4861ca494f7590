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
import com.tms.android.parsers.StopNoteParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class StopNoteListActivity.
 * 
 * Shows the stop notes for the selected stop.
 * Switches to a StopNoteActivity when a stop note is selected.
 */
public class StopNoteListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	/** Gui list view. */
	ListView list;
	
	/** web service interaction progress dialog. */
	ProgressDialog pd;
	
	/** models. */
	Stop stop;
	List<StopNote>listNotes = new ArrayList<StopNote>();

	/** Adapter for the Gui list view. */
	StopNoteAdapter adapter;

	/** The empty list handler for Gui list view. */
	EmptyListHandler emptyListHandler = new EmptyListHandler(); 
	
	boolean isEdiStop = false;
	
	/**
	 * Created on the main looper so dismissing the progress dialog runs on the UI thread; any
	 * message dismisses it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
		}
	};
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list);

		// get data from the previous activity and store locally
		Intent i = getIntent();

		// Requires a "stop" extra; "isEdiStop" is optional and defaults to false.
		stop = (Stop)i.getExtras().getSerializable("stop");

		if (i.hasExtra("isEdiStop"))
			isEdiStop = i.getExtras().getBoolean("isEdiStop");

		list = (ListView)findViewById(R.id.listView);
		list.setClickable(true);

		populateNotes(list);
		
		// Still null here, because the fetch runs on a worker thread; the real adapter is attached
		// in the posted runnable.
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	/**
	 * Populate the list view of stop notes.
	 *
	 * @param listView the list view to populate with details of the stop notes
	 */
	private void populateNotes(ListView listView) {
		pd = ProgressDialog.show(this, "", "Searching for stop notes", true);
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();

				WebServiceQuery ws;
				String stopId;
				// query type 42 fetches the notes of an EDI stop, 35 those of a normal stop
				int queryType = WebServiceQuery.STOP;
				if (isEdiStop)
					queryType = WebServiceQuery.EDI_STOP;
				
				try {
					// The id becomes a URL path segment, so it is encoded; if encoding fails the
					// raw id is used.
					stopId = URLEncoder.encode(stop.getId(), "UTF-8");
				}
				catch (Exception e) {
					stopId = stop.getId();
				}
				ws = new WebServiceQuery(getApplicationContext(), stopId + "/stopNotes", queryType);

				TmsResponse response = ws.callWebService();

				// On an empty body no adapter is set and the empty-list handler is not notified,
				// so the list stays blank.
				if (!Util.isEmptyString(response.getBody())) {

					StopNoteParser parser = new StopNoteParser();
					listNotes = parser.parseDataSet(response.getBody());

					adapter = new StopNoteAdapter(StopNoteListActivity.this, listNotes);

					// Views may only be changed on the UI thread, so the adapter is attached
					// through the main-looper handler.
					handler.post(new Runnable() {
						public void run() {
							listView.setAdapter(adapter);

							if (listNotes.size() == 0)
								emptyListHandler.sendEmptyMessage(0);
						}
					});
				}

				// Sent whether or not a body came back, so the dialog closes after every completed
				// call.
				handler.sendEmptyMessage(0);

			}
		};
		t.start();
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StopNote note = (StopNote) adapter.getItem(position);

		Intent stopNoteActivity = new Intent();
		stopNoteActivity.setClass(getApplicationContext(), StopNoteActivity.class);
		stopNoteActivity.putExtra("note", note);
		startActivity(stopNoteActivity);
	}

	static class StopNoteAdapter extends BaseAdapter {
		Context context;
		List<StopNote> notes;

		public StopNoteAdapter(Context context, List<StopNote> notes) {
			this.context = context;
			// Keeps the reference it is given, not a copy.
			this.notes = notes;
		}

		@Override
		public int getCount() {
			return notes.size();
		}

		@Override
		public Object getItem(int position) {
			return notes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StopNote note = notes.get(position);

			// inflate the layout
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.generic_listrow, null);
			}

			// set up the UI here
			TextView tv = (TextView)convertView.findViewById(R.id.listText);
			// Forces one line ending in an ellipsis, so long note text fits a single row.
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setSingleLine();
			tv.setText(note.toString());

			return convertView;
		}
	}
}
