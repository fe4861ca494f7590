package com.tms.android.dsp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.WebServiceQuery;

/**
 * Fired by the alarm MovementActivity sets when it locks a movement: unlocks the movement named
 * in the "movementId" extra through the service once the lock time has run out.
 */
public class MovementUnlockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String movementId = intent.getStringExtra("movementId");
		final Context appContext = context.getApplicationContext();
		// Keeps the broadcast, and so the process, alive until the unlock call has finished.
		final PendingResult result = goAsync();

		// The service may not be called on the main thread.
		Thread t = new Thread() {
			public void run() {
				WebServiceQuery ws = new WebServiceQuery(appContext, movementId, WebServiceQuery.UNLOCK_MOVEMENT);
				TmsResponse response = ws.callWebService();
				if (response == null || response.getCode() == 0 || response.getCode() >= 400) {
					Log.e("Loadmaster", "Unable to unlock movement " + movementId + ".");
				}
				result.finish();
			}
		};
		t.start();
	}
}
