/*
 * Shows a short "No records to display." toast for every message it handles, whatever the message
 * carries, using the application context.
 */
package com.tms.android.lib;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tms.android.LoadMaster;

public class EmptyListHandler extends Handler {

	@Override
    public void handleMessage(Message msg) {
        Toast.makeText(LoadMaster.getLoadmasterContext(), "No records to display.", Toast.LENGTH_SHORT).show();
}

}
