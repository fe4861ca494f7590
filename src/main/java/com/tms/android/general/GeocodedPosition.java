package com.tms.android.general;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.GeocodedPositionParser;

import java.io.Serializable;
import java.net.URLEncoder;

/**
 * A map position as the geocode service returns it, and the two ways of showing a Geocodable on
 * a map.
 */
public class GeocodedPosition implements Serializable {

	private static final long serialVersionUID = -6203356460183416235L;

	private String latitude;
	private String longitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Opens the map application at the record's latitude and longitude, e.g.
	 * "geo:41.25,-96.01?q=41.25,-96.01".
	 */
	public static void launchMap(Context context, Geocodable geo) {
		String position = geo.getLatitude() + "," + geo.getLongitude();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "Google maps are not available on this device.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the geocode service for the position of the record's address on a worker thread. The
	 * position found is stored in the record and the map opens at it; otherwise a toast tells that
	 * none was found.
	 */
	public static void callGeocodeService(final Context context, final Geocodable geo) throws Exception {
		final String query = "addr1=" + encode(geo.getAddr1()) + "&addr2=" + encode(geo.getAddr2())
				+ "&city=" + encode(geo.getCity()) + "&state=" + encode(geo.getState())
				+ "&zip=" + encode(geo.getZip());
		final Handler handler = new Handler(Looper.getMainLooper());

		Thread t = new Thread() {
			public void run() {
				GeocodedPosition pos = null;
				try {
					WebServiceQuery ws = new WebServiceQuery(context, query, WebServiceQuery.GEOCODE);
					TmsResponse response = ws.callWebService();
					if (response.getCode() < 400 && !Util.isEmptyString(response.getBody())) {
						pos = new GeocodedPositionParser().parseDataSet(response.getBody());
					}
				} catch (Exception e) {
					Log.e("Loadmaster", "Unable to geocode the address: " + e.getMessage());
				}

				final GeocodedPosition found = pos;
				handler.post(new Runnable() {
					public void run() {
						if (found != null && !Util.isEmptyString(found.getLatitude())
								&& !Util.isEmptyString(found.getLongitude())) {
							geo.setLatitude(found.getLatitude());
							geo.setLongitude(found.getLongitude());
							launchMap(context, geo);
						} else {
							Toast.makeText(context, "Unable to find the map position of this address.", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
		t.start();
	}

	/**
	 * A null part is sent empty.
	 */
	private static String encode(String value) throws Exception {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
