/*
 * Lets the user enter a callin for a movement and send it to the web service as an XML element.
 * onCreate reads the movement id from the intent and makes the city field open CitySearchActivity;
 * the chosen City comes back through onActivityResult and is kept in city. The send menu item
 * calls sendMessage, which requires text in the city field, builds the request with getXmlData and
 * posts it on a worker thread behind a progress dialog. The response code goes back to handler on
 * the main thread, which dismisses the dialog and finishes with RESULT_OK when the code is between
 * 1 and 399. getXmlData takes the city id from city, which only onActivityResult sets.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.DateTimeEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;

import java.util.Date;

/**
 * Class for user to create a new callin.
 *
 */
public class CallinCreateActivity extends ActionBarActivity {
	
    EditText setpointTempView;
    EditText temperatureView;
    EditText remarksView;
    TextView cityView;
    DateTimeEdit callTime;
    
    Date callDateTime;

    DataFormatter formatter;
    
    /**
     * Written unchanged as the movementId attribute; if the extra is missing it is null, and
     * StringBuilder appends the text "null".
     */
    String   movementId;
    
    /**
     * Created in sendMessage before the worker thread starts, so handler always finds it set when
     * it dismisses it.
     */
    ProgressDialog pd;

    /**
     * Tags the city search request so onActivityResult can tell its result apart.
     */
    static final int REQUEST_CODE = 0;

    /**
     * Runs on the main looper; arg1 carries the web service response code. Codes from 1 to 399 return
     * RESULT_OK to the caller and close this screen; other codes only dismiss the dialog and leave
     * the form open.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
            if(msg.arg1 > 0 && msg.arg1 < 400){
                setResult(RESULT_OK);
                finish();
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callin_create);

		Intent i = getIntent();
		movementId = i.getStringExtra("movementId");
		
		cityView        = (EditText)findViewById(R.id.city);
		setpointTempView   = (EditText)findViewById(R.id.setpointTemp);
		temperatureView = (EditText)findViewById(R.id.temperature);
		remarksView    = (EditText)findViewById(R.id.remarksText);
		callTime       = (DateTimeEdit)findViewById(R.id.callTime);
		
		formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
		
		// Tapping the city field opens the search screen; the field shows the City it returns.
		cityView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getApplicationContext(), CitySearchActivity.class);
				startActivityForResult(i, REQUEST_CODE);
			}
		});
	}
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Runs only on RESULT_OK, so backing out of the search keeps any earlier city
                    // and its text.
                    city = (City)data.getSerializableExtra("CITY"); 
                    cityView.setText(city.toString());
                }
                break;
        }
    }
    
	City city;
	
    private void sendMessage(){
        final String requestText;

        // The check is on the field's text, not on whether city has been set.
        if(Util.isEmptyString(cityView.getText().toString())){
            Toast.makeText(getApplicationContext(), "A city is required to create a callin.", Toast.LENGTH_SHORT).show();
        }else{
            requestText = getXmlData();
            // The final true makes the dialog indeterminate; handler dismisses it whatever the
            // response code.
            pd = ProgressDialog.show(this, "", "Creating callin", true);

            Thread t = new Thread(){
                public void run(){
                    // Gives the worker thread a Looper, which Android requires before a Handler
                    // can be created on that thread.
                    Looper.prepare();

                    try{
                        // The path argument is empty; the XML from getXmlData is sent as the
                        // request body.
                        WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "", WebServiceQuery.CREATE_CALLIN);
                        TmsResponse response = ws.callWebService(requestText);

                        Message msg = new Message();

                        // Copied into arg1 for handler; for example a code of 200 closes the
                        // screen, while 400 or above leaves the form open.
                        msg.arg1 = response.getCode();
                        handler.sendMessage(msg);
                    }catch(Exception ex){
                        // Sending 0 still dismisses the dialog but, being outside 1 to 399, keeps
                        // the screen open.
                        Log.e("Loadmaster", "Unable to parse results");
                        // Reset progress bar
                        handler.sendEmptyMessage(0);
                    }
                }
            };

            t.start();
        }
    }

    
	/**
	 * Build the XML string representation for this object
	 */
	private String getXmlData() {
		StringBuilder builder = new StringBuilder();
		// An entered setpointTemp of "<5" is sent as setpointTemp="&lt;5".
		builder.append("<callin ");
		// movementId and the city id are appended as they are; only the three typed fields go
		// through htmlEncode.
		builder.append("movementId=\"").append(movementId).append("\" ");
		builder.append("cityId=\"").append(city.getId()).append("\" ");
		
		builder.append("callDateTime=\"");
		// The call time comes from the DateTimeEdit widget and is formatted by
		// DataFormatter.dateXmlConvert.
		builder.append(DataFormatter.dateXmlConvert(callTime.getDate()));
		builder.append("\" ");

		// User entered values are escaped so they can't break the XML attributes
		if(!Util.isEmptyString(setpointTempView.getText().toString()))
			builder.append("setpointTemp=\"").append(TextUtils.htmlEncode(setpointTempView.getText().toString())).append("\" ");
		// Each optional attribute is left out entirely when its field is empty.
		if(!Util.isEmptyString(temperatureView.getText().toString()))
			builder.append("temperature=\"").append(TextUtils.htmlEncode(temperatureView.getText().toString())).append("\" ");
		if(!Util.isEmptyString(remarksView.getText().toString()))
			builder.append("remark=\"").append(TextUtils.htmlEncode(remarksView.getText().toString())).append("\" ");
		builder.append("/>");
		
		// With movementId "M1", city id 7 and only remarks "ok" filled in, the result is <callin
		// movementId="M1" cityId="7" callDateTime="..." remark="ok" />.
		return builder.toString();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.report_send, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) { 
        	case R.id.menu_report_send:
               sendMessage();
               break;
		}
        // Returns true for every item, including ones not handled by the switch.
        return true;
    }
}
