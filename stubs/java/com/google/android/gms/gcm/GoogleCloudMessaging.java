/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services, served by no
 * registry). No network: register makes a registration id locally and, as the c2dm service did,
 * hands it to the app in a "com.google.android.c2dm.intent.REGISTRATION" broadcast (extra
 * "registration_id"); unregister sends that broadcast with the extra "unregistered".
 */
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GoogleCloudMessaging {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** Returns the new registration id, which the REGISTRATION broadcast also carries. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0)
			throw new IOException("INVALID_SENDER");
		StringBuilder senders = new StringBuilder();
		for (String sender : senderIds) {
			if (senders.length() > 0)
				senders.append(',');
			senders.append(sender);
		}
		String registrationId = senders + ":" + UUID.randomUUID();
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra("registration_id", registrationId);
		send(intent);
		return registrationId;
	}

	public void unregister() throws IOException {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra("unregistered", context.getPackageName());
		send(intent);
	}

	/**
	 * Sends the broadcast, in the app's package and with that package as its category as the c2dm
	 * service did, to each of the app's receivers that take it, addressed to that receiver by class.
	 */
	private void send(Intent intent) {
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		if (receivers == null || receivers.isEmpty()) {
			context.sendBroadcast(intent);
			return;
		}
		for (ResolveInfo info : receivers) {
			Intent one = new Intent(intent);
			one.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			context.sendBroadcast(one);
		}
	}
}
