/*
 * Sends one HTTP request to the configured server and wraps the status code and body in a
 * TmsResponse. The three-argument constructor builds the request state in a fixed order.
 * setHeaders fills the device and app header values, setUrl turns the query type into an endpoint
 * prefix and HTTP method, and setTimeout reads the timeout from shared preferences. callWebService
 * (text or XML body) or sendImage (raw bytes) then joins endPoint and query into a URL, attaches
 * the headers, and unpacks a gzip or plain response. Outcomes that point to an unauthorized device
 * or an unavailable service are reported through static flags on LoadMaster, not through the
 * return value.
 */
package com.tms.android.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tms.android.LoadMaster;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class WebServiceQuery {
	/**
	 * Appended to endPoint to form the URL. When endPoint is null, it is used as the whole URL.
	 */
	private String query;
	private Context context;
	/**
	 * Prefix chosen by setUrl. Many prefixes end in "=", "/" or "?" so the caller's query supplies
	 * the final value. It stays null when setUrl has no case for the query type.
	 */
	private String endPoint;
	private String deviceId;
	private String model;
	private String name;
	private String appVersion;
	/**
	 * Refreshed from the package's versionCode at the start of each call. At 0 the appBuildNumber
	 * header is left out.
	 */
	private int appBuildNumber = 0;
	private String companyId;
	private int queryType;
	/**
	 * Only setUrl changes this. It stays GET for any query type whose case does not set it.
	 */
	private int requestType = REQUEST_TYPE_GET;
	/**
	 * Milliseconds, used for both the connect and the read timeout. Only setTimeout and the
	 * fixed-endpoint branch in callWebService assign it, so with the one-argument constructor it
	 * stays 0, which HttpURLConnection treats as waiting without limit.
	 */
	int timeout;

	/**
	 * Values for requestType. callWebService maps PUT and POST to setRequestMethod and leaves the
	 * connection's default method for GET.
	 */
	public static final int REQUEST_TYPE_GET = 0;
	public static final int REQUEST_TYPE_PUT = 1;
	public static final int REQUEST_TYPE_POST = 2;

	/**
	 * Query types passed to the constructor. setUrl maps each one to an endpoint prefix and, for
	 * some, a non-GET method. NEW_IMAGE also selects the image content type in callWebService.
	 */
	public static final int CUSTOMER_LIST = 0;
	public static final int CUSTOMER_DETAIL = 1;
	public static final int ORDER_LIST = 2;
	public static final int ORDER_DETAIL = 3;
	public static final int PUBLIC_URL = 4;
	public static final int MOVEMENT_DETAIL = 5;
	public static final int CARRIER_DETAIL = 6;
	public static final int MOVEMENT_LIST = 7;
	public static final int TRACTOR_LIST = 8;
	public static final int TRACTOR_DETAIL = 9;
	public static final int TRAILER_LIST = 10;
	public static final int TRAILER_DETAIL = 11;
	public static final int DRIVER_LIST = 12;
	public static final int DRIVER_DETAIL = 13;
	public static final int CARRIER_LIST = 14;
	public static final int SALESPERSON_DETAIL = 15;
	public static final int METADATA = 16;
	public static final int USER_LIST = 17;
	public static final int USER_DETAIL = 18;
	public static final int ANNOUNCEMENTS = 19;
	public static final int MCMESSAGE_LIST = 20;
	public static final int MCMESSAGE_DETAIL = 21;
	public static final int MCMESSAGE_CONFIRM = 22;
	public static final int MCMESSAGE_FORWARD = 23;
	public static final int MCUNIT_LIST = 24;
	public static final int MCUNIT_DETAIL = 25;
	public static final int MCFORM_LIST = 26;
	public static final int MCMESSAGE_CREATE = 27;
	public static final int ZMIT_LOAD= 28;
	public static final int ZMIT_ROUTE= 29;
	public static final int ALERT_MESSAGE_LIST= 30;
	public static final int ALERT_MESSAGE_DETAIL= 31;
	public static final int ALERT_MESSAGE_ACTION= 32;
	public static final int UPDATE_PUSH_TOKEN= 33;
	public static final int PREFORMATTED = 34;
	public static final int STOP = 35;
	public static final int COMMENT_LIST= 36;
	public static final int EDI_ORDER_LIST= 37;
	public static final int EDI_ORDER_DETAIL= 38;
	public static final int EDI_ORDER_EXPRESS= 39;
	public static final int EDI_ORDER_REPLY= 40;
	public static final int OTHER_CHARGE_LIST= 41;
	public static final int EDI_STOP= 42;
	public static final int CALLIN= 43;
	public static final int EDI_MAKE_ORDER= 44;
	public static final int DOCUMENT_DESIGNER_TEMPLATES= 45;
	public static final int MCUNIT_MOVEMENT_DEFAULT= 46;
	public static final int RATE_CONFIRMATION= 47;
	public static final int MC_POSITIONS_LIST = 48;
	public static final int MC_POSITIONS_DETAIL = 49;
	public static final int AUTO_REGISTER = 50;
	public static final int DAILY_SNAPSHOT_PROFILES = 51;
	public static final int GEOCODE = 52;
	public static final int VITAL_SIGNS_DATA = 53;
	public static final int BROKERAGE_VITAL_SIGNS_DATA = 54;
	public static final int DAILY_BROK_PROFILES = 55;
	public static final int LOCATION_LIST = 56;
	public static final int LOCATION_DETAILS = 57;
	public static final int COMMENT_TYPES_LIST = 58;
	public static final int COMMENT_CREATE = 59;
	public static final int CITY_LIST = 60;
	public static final int CITY_DETAIL = 61;
	public static final int CREATE_CALLIN = 62;
	public static final int WIRE_CODES = 63;
	public static final int SEND_WIRE = 64;
	public static final int CLEAR_PUSH_TOKEN = 65;
	public static final int ADVANCED_USER_SEARCH = 66;
	public static final int ADVANCED_CUSTOMER_SEARCH = 67;
	public static final int ADVANCED_TRACTOR_SEARCH = 68;
	public static final int ADVANCED_TRAILER_SEARCH = 69;
	public static final int ADVANCED_DRIVER_SEARCH = 70;
	public static final int ADVANCED_CARRIER_SEARCH = 71;
	public static final int ADVANCED_LOCATION_SEARCH = 72;
	public static final int ZMIT_WIRE = 73;
	public static final int ADVANCED_ORDER_SEARCH = 74;
	public static final int ADVANCED_EDI_ORDER_SEARCH = 75;
	public static final int BROKERAGE_STATUS_CODES_LIST = 76;
	public static final int ADVANCED_MOVEMENT_SEARCH = 77;
	public static final int CURRENCY_TYPE_LIST = 78;
	public static final int CURRENCY_CONTROL = 79;
	public static final int FUEL_CARDS = 80;
	public static final int THUMB_QUERY = 81;
	public static final int DISPATCH_CONTROL = 82;
	public static final int CLEAR_CARRIER = 83;
	public static final int ASSIGN_CARRIER = 84;
	public static final int CLEAR_BROKERAGE_STOP = 85;
	public static final int CLEAR_MOVEMENT = 86;
	public static final int CANCEL_BROKERAGE_MOVEMENT = 87;
	public static final int CHANGE_EQUIPMENT = 88;
	public static final int CLEAR_ALL_PREASSIGNMENTS = 89;
	public static final int CANCEL_ASSET_MOVEMENT = 90;
	public static final int CHECK_TRAILER_PREASSIGNMENTS = 91;
	public static final int PREASSIGN_EQUIPMENT = 92;
	public static final int CLEAR_ASSET_STOP = 93;
	public static final int SPLIT_MOVE = 94;
	public static final int EMPTY_TO_CORRECT = 95;
	public static final int UNSPLIT_MOVE = 96;
	public static final int IMAGES_LIST = 97;
	public static final int GENERIC_MOVEMENTS_POST = 98;
	public static final int LOCKS_LIST = 99;
	public static final int CLEAR_LOCK = 100;
	public static final int LOCK_MOVEMENT = 101;
	public static final int UNLOCK_MOVEMENT = 102;
	public static final int REQUEST_MOVEMENT_LOCK = 103;
	public static final int UPDATE_CARRIER_PAY = 104;
	public static final int DRIVER_EXTRA_PAY_LIST = 105;
	public static final int DRIVER_EXTRA_PAY_DETAIL = 106;
	public static final int DEDUCT_CODE_E_LIST = 107;
	public static final int CREATE_EXTRA_PAY = 108;
	public static final int UPDATE_CUSTOMER = 109;
	public static final int EDI_NEXT_TENDER_INFO = 110;
	public static final int EDI_NON_CANCEL_TENDER = 111;
	public static final int EDI_CANCEL_TENDER = 112;
	public static final int MANUAL_REGISTRATION = 113;
	public static final int UPDATE_TRAILER = 114;
	public static final int UPDATE_TRACTOR = 115;
	public static final int UPDATE_DRIVER = 116;
	public static final int UPDATE_USER = 117;
	public static final int UPDATE_CARRIER = 118;
	public static final int UPDATE_LOCATION = 119;
	public static final int NEW_IMAGE = 120;


    /**
     * Sets only the context and the placeholder version. setHeaders, setUrl and setTimeout are not
     * run, so query, endPoint, the device headers and companyId stay null and timeout stays 0
     * until set another way.
     */
    public WebServiceQuery(Context context) {
		this.context = context;
		appVersion = "unknown";
	}

	public WebServiceQuery(Context context, String query, int queryType) {
		this.query = query;
		this.context = context;
		// Default, replaced by setHeaders when the package lookup succeeds.
		appVersion = "unknown";
		// Must run before setUrl. The UPDATE_PUSH_TOKEN case builds its path from deviceId, which
		// setHeaders assigns.
		setHeaders();
		this.queryType = queryType;
		setUrl(queryType);
		setTimeout();
	}

	/**
	 * Sends no body. For GET-type queries this makes a plain request with no output stream.
	 */
	public TmsResponse callWebService() {
		return callWebService(null);
	}

	/**
	 * Resets the two LoadMaster flags, builds the URL, sends the optional body, and reads the
	 * response. Every exception is caught and logged, so callers get a TmsResponse whose setCode
	 * and setBody were never called, not a thrown error. The only path that returns null is the
	 * metadata shortcut.
	 */
	public TmsResponse callWebService(String xml) {

		TmsResponse tmsResponse = new TmsResponse();
		try{
			PackageInfo pinfo;
			// Looked up again on every call. If the package is not found, appBuildNumber keeps its
			// earlier value and the stack trace is printed.
			pinfo = context.getPackageManager().getPackageInfo("com.tms.android", PackageManager.GET_META_DATA);
			appBuildNumber = pinfo.versionCode;


		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		HttpURLConnection httpCon = null;
		try {

			// Both flags go back to true at the start of each call, so one successful request
			// clears a failure state left by an earlier one. The catch block below can lower them
			// again.
			LoadMaster.setIsDeviceAuthorized(true);
			LoadMaster.setIsServiceAvailable(true);

			// This string appears only when the "server" preference is missing (setUrl's "unknown"
			// default) and the query type is METADATA. The device is then marked unauthorized and
			// null is returned without any network access.
			if(endPoint != null && endPoint.equals("unknown/metadata")){
				LoadMaster.setIsDeviceAuthorized(false);
				return null;
			}else {

				// These two values are exactly the fixed endpoints set for PUBLIC_URL and
				// ANNOUNCEMENTS. The 5000 ms value overwrites the field, so it stays in force for
				// any later call on this instance.
				if (endPoint != null && (endPoint.equals("https://m.vendor-portal.example/ws/customerDevices") || endPoint.equals("https://m.vendor-portal.example/ws/announcements"))) {
					timeout = 5000;
				}

				URL url;
				// Only spaces are encoded. For example, endPoint base + "/customers?name=" with
				// query "big red" gives base + "/customers?name=big%20red". Other reserved
				// characters pass through unchanged.
				if (endPoint == null){
					url = new URL(query.replace(" ", "%20"));
				}else{
					url = new URL((endPoint + query).replace(" ", "%20"));
				}

				Log.d("Loadmaster", url.toString());

				httpCon = (HttpURLConnection) url.openConnection();

				httpCon.setDoInput(true);
				// Both timeouts use the same value. A connect or read timeout throws and ends up
				// in the outer catch.
				httpCon.setConnectTimeout(timeout);
				httpCon.setReadTimeout(timeout);
				// addRequestProperty with a null value, possible for deviceId, model or name, is
				// left to HttpURLConnection's own handling.
				httpCon.addRequestProperty("deviceId", deviceId);
				httpCon.addRequestProperty("model", model);
				httpCon.addRequestProperty("name", name);
				httpCon.addRequestProperty("systemName", "Android");
				httpCon.addRequestProperty("appVersion", appVersion);

				// A build number of 0 means no package info has been read yet, so the header is
				// left out instead of sent as "0".
				if (appBuildNumber > 0) {
					httpCon.addRequestProperty("appBuildNumber",
							String.valueOf(appBuildNumber));
				}
				// Add the user agent
				httpCon.addRequestProperty("User-Agent", "Android");
				// Because the request asks for gzip itself, the Content-Encoding header is checked
				// below and the body is unwrapped by hand.
				httpCon.addRequestProperty("Accept-Encoding", "gzip");


				// companyId is sent only when setHeaders found a non-empty stored value.
				if (!Util.isEmptyString(companyId)) {

					httpCon.addRequestProperty("companyId", companyId);

				}

				// Any other requestType leaves the connection's default method.
				if (requestType == REQUEST_TYPE_PUT) {
					httpCon.setRequestMethod("PUT");
				} else if (requestType == REQUEST_TYPE_POST) {
					httpCon.setRequestMethod("POST");
				}

				// A null or empty body skips the output stream entirely. The request then carries
				// no Content-Type.
				if (!Util.isEmptyString(xml)) {

					if (queryType == NEW_IMAGE){
						httpCon.addRequestProperty("Content-Type", "image/jpeg");
					}else {
						httpCon.addRequestProperty("Content-Type", "application/xml;charset=UTF-8");
					}

					// Once output is enabled, HttpURLConnection sends a request still on its GET
					// default as POST. So a GET-type query given a body goes out as POST.
					httpCon.setDoOutput(true);
					// The body is always encoded as UTF-8 text, matching the charset in the XML
					// content type.
					Writer out = new OutputStreamWriter(
							httpCon.getOutputStream(), "UTF-8");
					try {
						out.write(xml);
					} finally {
						// Closing in finally releases the writer even if write throws. The
						// exception still reaches the outer catch.
						out.close();
					}
				}

				// For error statuses this returns the code without throwing. The later
				// getInputStream call is what throws.
				int responseCode = httpCon.getResponseCode();

				String xmlResponse = null;

				String contentEncoding = httpCon
						.getHeaderField("Content-Encoding");

				// In the gzip branch there is no 406/409 fallback, so an error status raised by
				// getInputStream goes straight to the outer catch.
				if (!Util.isEmptyString(contentEncoding)
						&& contentEncoding.equalsIgnoreCase("gzip")) {
					xmlResponse = convertStreamToString(new GZIPInputStream(httpCon.getInputStream()));
				} else {
					// getInputStream throws for error status codes. For 406 and 409 only, the
					// server's error body is read instead and returned with the code. Any other
					// error status is rethrown.
					try{
						xmlResponse = convertStreamToString(httpCon
								.getInputStream());
					}catch (IOException e){
						if (responseCode == 406 || responseCode == 409){
							xmlResponse = convertStreamToString(httpCon
									.getErrorStream());
						}else{
							throw e;
						}
					}
				}

				// Only reached on success. Failed calls disconnect in the catch below.
				httpCon.disconnect();

				// Only reached on success or on a 406/409 error body, so callers see those two
				// codes with the server's body.
				tmsResponse.setCode(responseCode);
				tmsResponse.setBody(xmlResponse);
			}
		} catch (Exception e) {
			// Every failure ends here, including a malformed URL, timeouts, non-406/409 error
			// statuses and a null query.
			Log.e("Loadmaster", "exception", e);
			if (httpCon != null) {
				httpCon.disconnect();
			}

			// The two checks look at the exception's text and are independent. One exception can
			// lower either flag, both, or neither.
			if (e.toString().contains("No authentication challenges found")){
				Log.i("Loadmaster", "Device not authorized result from web service.");
				LoadMaster.setIsDeviceAuthorized(false);
			}
			if (e.toString().contains("Service Temporarily Unavailable")){
				Log.i("Loadmaster", "Service not available.");
				LoadMaster.setIsServiceAvailable(false);
			}


		}

		return tmsResponse;
	}

	/**
	 * Posts raw bytes, for example JPEG image data, to the URL built from endPoint and query, and
	 * reads the reply the same way as callWebService. It differs in three ways: the method is
	 * always POST, the LoadMaster flags are never reset to true here, and neither the metadata
	 * shortcut nor the 5000 ms timeout override applies.
	 */
	public TmsResponse sendImage(byte[] imageData) {

		TmsResponse tmsResponse = new TmsResponse();
		try{
			PackageInfo pinfo;
			pinfo = context.getPackageManager().getPackageInfo("com.tms.android", PackageManager.GET_META_DATA);
			appBuildNumber = pinfo.versionCode;


		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		HttpURLConnection httpCon = null;
		try {

			URL url;
			// Builds the URL the same way as callWebService. Spaces become %20, and a null
			// endPoint makes query the full URL.
			if (endPoint == null){
				url = new URL(query.replace(" ", "%20"));
			}else{
				url = new URL((endPoint + query).replace(" ", "%20"));
			}

			Log.d("Loadmaster", url.toString());

			httpCon = (HttpURLConnection) url.openConnection();

			httpCon.setDoInput(true);
			httpCon.setConnectTimeout(timeout);
			httpCon.setReadTimeout(timeout);
			httpCon.addRequestProperty("deviceId", deviceId);
			httpCon.addRequestProperty("model", model);
			httpCon.addRequestProperty("name", name);
			httpCon.addRequestProperty("systemName", "Android");
			httpCon.addRequestProperty("appVersion", appVersion);
			if (appBuildNumber > 0) {
				httpCon.addRequestProperty("appBuildNumber",
						String.valueOf(appBuildNumber));
			}
			// Add the user agent
			httpCon.addRequestProperty("User-Agent", "Android");
			httpCon.addRequestProperty("Accept-Encoding", "gzip");


			if (!Util.isEmptyString(companyId)) {

				httpCon.addRequestProperty("companyId", companyId);

			}

			// Set explicitly, so the requestType chosen by setUrl is ignored for this method.
			httpCon.setRequestMethod("POST");

			httpCon.addRequestProperty("Content-Type", "image/jpeg");

			httpCon.setDoOutput(true);
			// The bytes are written unchanged, with no text encoding, unlike the Writer used in
			// callWebService.
			OutputStream dos = httpCon.getOutputStream();

			dos.write(imageData);

			dos.flush();
			dos.close();

			int responseCode = httpCon.getResponseCode();

			String xmlResponse = null;

			String contentEncoding = httpCon
					.getHeaderField("Content-Encoding");

			// The same gzip and 406/409 handling as callWebService. A compressed error response is
			// not recovered.
			if (!Util.isEmptyString(contentEncoding)
					&& contentEncoding.equalsIgnoreCase("gzip")) {
				xmlResponse = convertStreamToString(new GZIPInputStream(httpCon.getInputStream()));
			} else {
				try{
					xmlResponse = convertStreamToString(httpCon
							.getInputStream());
				}catch (IOException e){
					// Same 406 and 409 handling as callWebService: those statuses return the error
					// body, and other error statuses rethrow.
					if (responseCode == 406 || responseCode == 409){
						xmlResponse = convertStreamToString(httpCon
								.getErrorStream());
					}else{
						throw e;
					}
				}
			}

			httpCon.disconnect();

			// Set only on success or on a 406/409 body. After an exception the response is
			// returned without a code or body.
			tmsResponse.setCode(responseCode);
			tmsResponse.setBody(xmlResponse);

		} catch (Exception e) {
			Log.e("Loadmaster", "exception", e);
			if (httpCon != null) {
				httpCon.disconnect();
			}

			// Only lowers the flags. Because sendImage never raises them, a true value still comes
			// from an earlier callWebService.
			if (e.toString().contains("No authentication challenges found")){
				Log.i("Loadmaster", "Device not authorized result from web service.");
				LoadMaster.setIsDeviceAuthorized(false);
			}
			if (e.toString().contains("Service Temporarily Unavailable")){
				Log.i("Loadmaster", "Service not available.");
				LoadMaster.setIsServiceAvailable(false);
			}


		}

		return tmsResponse;
	}

	/**
	 * The "timeout" preference is stored as a string of milliseconds, defaulting to "30000". A
	 * value that is not a number makes Integer.parseInt throw NumberFormatException, which escapes
	 * the constructor.
	 */
	private void setTimeout(){
		timeout = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(context).getString("timeout",
				"30000"));
	}



	/**
	 * Copies the stream in 100-byte reads until read returns -1, then closes it. An empty stream
	 * yields "". Closing a GZIPInputStream also closes the connection stream it wraps.
	 */
	private static String convertStreamToString(InputStream is)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[100];
		int i;
		while ((i = is.read(b)) != -1) {
			baos.write(b, 0, i);
		}
		is.close();
		// ByteArrayOutputStream.toString() decodes with the platform default charset, not a
		// charset taken from the response headers.
		return baos.toString();
	}

	/**
	 * Sets endPoint and, for some types, requestType. It reads the "server" preference each time,
	 * so the endpoint reflects the setting when the object is built, not when the call is made.
	 */
	private void setUrl(int queryType) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Without a stored server, every prefix starts with the literal "unknown". callWebService
		// checks for that only for METADATA.
		String baseUrl = prefs.getString("server", "unknown");

		// There is no default branch. A type with no case leaves endPoint null, so the caller's
		// query must be a full URL. For example, ORDER_DETAIL with query "123" gives base +
		// "/orders/123".
		switch (queryType) {

            case CUSTOMER_LIST:
            {
                endPoint = baseUrl + "/customers?name=";
                break;
            }

            case CUSTOMER_DETAIL:
            {
                endPoint = baseUrl + "/customers/";
                break;
            }

            case ORDER_LIST:
            {
                endPoint = baseUrl + "/orders?wildcard=";
                break;
            }

            case ORDER_DETAIL:
            {
                endPoint = baseUrl + "/orders/";
                break;
            }

            case MOVEMENT_LIST:
            {
                endPoint = baseUrl + "/movements?wildcard=";
                break;
            }

            case MOVEMENT_DETAIL:
            {
                endPoint = baseUrl + "/movements/";
                break;
            }

            case TRACTOR_LIST:
            {
                endPoint = baseUrl + "/tractors?wildcard=";
                break;
            }

            case TRACTOR_DETAIL:
            {
                endPoint = baseUrl + "/tractors/";
                break;
            }

            case TRAILER_LIST:
            {
                endPoint = baseUrl + "/trailers?wildcard=";
                break;
            }

            case TRAILER_DETAIL:
            {
                endPoint = baseUrl + "/trailers/";
                break;
            }

            case DRIVER_LIST:
            {
                endPoint = baseUrl + "/drivers?name=";
                break;
            }

            case DRIVER_DETAIL:
            {
                endPoint = baseUrl + "/drivers/";
                break;
            }

            case USER_LIST:
            {
                endPoint = baseUrl + "/users?wildcard=";
                break;
            }

            case USER_DETAIL:
            {
                endPoint = baseUrl + "/users/";
                break;
            }

            case CARRIER_LIST:
            {
                endPoint = baseUrl + "/carriers?name=";
                break;
            }

            case CARRIER_DETAIL:
            {
                endPoint = baseUrl + "/carriers/";
                break;
            }

            case SALESPERSON_DETAIL:
            {
                endPoint = baseUrl + "/salespersons/";
                break;
            }

            case METADATA:
            {
                endPoint = baseUrl + "/metadata";
                break;
            }

            case MC_POSITIONS_LIST:
            {
                endPoint = baseUrl + "/mcmessages/positions";
                break;
            }

            case MCMESSAGE_LIST:
            {
                endPoint = baseUrl + "/mcmessages";
                break;
            }

            case MCMESSAGE_DETAIL:
            {
                endPoint = baseUrl + "/mcmessages/";
                break;
            }

            case DOCUMENT_DESIGNER_TEMPLATES:
            {
                endPoint = baseUrl + "/movements/customTemplates";
                break;
            }

            // Same prefix as MOVEMENT_DETAIL. The PUT method is what tells the two apart.
            case RATE_CONFIRMATION:
            {
                // The order of these two assignments does not matter. Each case sets both fields
                // independently before break.
                requestType = REQUEST_TYPE_PUT;
                endPoint = baseUrl + "/movements/";
                break;
            }

            case MCMESSAGE_CONFIRM:
            {
                endPoint = baseUrl + "/mcmessages/confirm/";
                requestType = REQUEST_TYPE_PUT;
                break;
            }

            case MCMESSAGE_FORWARD:
            {
                endPoint = baseUrl + "/mcmessages/forward/";
                requestType = REQUEST_TYPE_PUT;
                break;
            }

            case MCUNIT_LIST:
            {
                endPoint = baseUrl + "/mcmessages/units";
                break;
            }

            case MCUNIT_DETAIL:
            {
                endPoint = baseUrl + "/mcmessages/units/";
                break;
            }

            case MCUNIT_MOVEMENT_DEFAULT:
            {
                // Ends in "=", so the query must be just the movement id value.
                endPoint = baseUrl + "/mcmessages/units/q?movementId=";
                break;
            }

            case MC_POSITIONS_DETAIL:
            {
                endPoint = baseUrl + "/mcmessages/positions/";
                break;
            }

            case MCFORM_LIST:
            {
                endPoint = baseUrl + "/mcmessages/forms?vendorId=";
                break;
            }

            case MCMESSAGE_CREATE:
            {
                endPoint = baseUrl + "/mcmessages";
                requestType = REQUEST_TYPE_PUT;
                break;
            }

            case ALERT_MESSAGE_LIST:
            {
                endPoint = baseUrl + "/alerts/messages";
                break;
            }

            case ZMIT_LOAD:
            {
                endPoint = baseUrl + "/mcmessages/zmitLoad/";
                requestType = REQUEST_TYPE_PUT;
                break;
            }

            case ZMIT_WIRE:
            {
                endPoint = baseUrl + "/wires/";
                requestType = REQUEST_TYPE_PUT;
                break;
            }

            case ZMIT_ROUTE:
            {
                endPoint = baseUrl + "/mcmessages/zmitRoute/";
                requestType = REQUEST_TYPE_PUT;
                break;
            }

            case ALERT_MESSAGE_DETAIL:
            {
                endPoint = baseUrl + "/alerts/messages/";
                break;
            }

            // Same path as ALERT_MESSAGE_DETAIL, told apart only by the PUT method.
            case ALERT_MESSAGE_ACTION:
            {
                endPoint = baseUrl + "/alerts/messages/";
                requestType = REQUEST_TYPE_PUT;
                break;
            }

            // An absolute endpoint that ignores the server preference. callWebService compares
            // endPoint to this exact string to apply its 5000 ms timeout.
            case PUBLIC_URL:
            {
                endPoint = "https://m.vendor-portal.example/ws/customerDevices";
                break;
            }

            case ANNOUNCEMENTS:
            {
                endPoint = "https://m.vendor-portal.example/ws/announcements";
                break;
            }

            case CALLIN:
            {
                endPoint = baseUrl + "/callins/";
                break;
            }

            // The bare base URL, so the query must start with the full path and its parameters.
            case PREFORMATTED:
            {
                endPoint = baseUrl ;
                break;
            }

            case STOP:
            {
                endPoint = baseUrl + "/stops/";
                break;
            }

            case COMMENT_LIST:
            {
                endPoint = baseUrl + "/comments/";
                break;
            }

            case COMMENT_CREATE:
            {
                endPoint = baseUrl + "/comments/";
                requestType = REQUEST_TYPE_PUT;
                break;
            }

            case EDI_ORDER_LIST:
            {
                endPoint = baseUrl + "/ediOrder?wildcard=";
                break;
            }

            case EDI_ORDER_DETAIL:
            {
                endPoint = baseUrl + "/ediOrder/";
                break;
            }

            case EDI_ORDER_EXPRESS:
            {
                endPoint = baseUrl + "/ediOrder/ltx?userId=";
                break;
            }

            case EDI_ORDER_REPLY:
            {
                requestType = REQUEST_TYPE_PUT;
                endPoint = baseUrl + "/ediOrder/";
                break;
            }

            case EDI_STOP:
            {
                endPoint = baseUrl + "/ediStops/";
                break;
            }

            case EDI_MAKE_ORDER:
            {
                requestType = REQUEST_TYPE_PUT;
                endPoint = baseUrl + "/ediOrder/";
                break;
            }

            // An empty, not null, endPoint. callWebService then uses "" + query, so the query must
            // be a full URL, as in the null case.
            case AUTO_REGISTER:
            {
                endPoint = "";
                requestType = REQUEST_TYPE_PUT;
                break;
            }

            case DAILY_SNAPSHOT_PROFILES:
            {
                endPoint = baseUrl + "/vitalSigns/profiles";
                break;
            }

            case GEOCODE:
            {
                // Ends in "?", so the query supplies the whole parameter string, such as
                // "a=1&b=2".
                endPoint = baseUrl + "/geocode?";
                break;
            }

            case VITAL_SIGNS_DATA:
            {
                endPoint = baseUrl + "/vitalSigns/data?id=";
                break;
            }

            case BROKERAGE_VITAL_SIGNS_DATA:
            {
                endPoint = baseUrl + "/vitalSigns/brokerage/data?id=";
                break;
            }

            case DAILY_BROK_PROFILES:
            {
                endPoint = baseUrl + "/vitalSigns/brokerage/profiles";
                break;
            }

            case LOCATION_LIST:
            {
                endPoint = baseUrl + "/locations?name=";
                break;
            }

            case LOCATION_DETAILS:
            {
                endPoint = baseUrl + "/locations/";
                break;
            }

            case COMMENT_TYPES_LIST:
            {
                endPoint = baseUrl + "/comments/commentTypes";
                break;
            }

            case CITY_LIST:
            {
                // Like GEOCODE, the query supplies every parameter after the "?".
                endPoint = baseUrl + "/cities?";
                break;
            }

            case CITY_DETAIL:
            {
                endPoint = baseUrl + "/cities/";
                break;
            }

            case CREATE_CALLIN:
            {
                endPoint = baseUrl + "/callins";
                requestType = REQUEST_TYPE_PUT;
                break;
            }

            case WIRE_CODES:
            {
                endPoint = baseUrl + "/wires/wireServiceCodes";
                break;
            }

            case SEND_WIRE:
            {
                endPoint = baseUrl + "/wires";
                requestType = REQUEST_TYPE_PUT;
                break;
            }

            case ADVANCED_USER_SEARCH: {
                endPoint = baseUrl + "/users/search";
                requestType = REQUEST_TYPE_POST;
                break;
            }
            case ADVANCED_CUSTOMER_SEARCH: {
                endPoint = baseUrl + "/customers/search";
                requestType = REQUEST_TYPE_POST;
                break;
            }
            case ADVANCED_TRACTOR_SEARCH:{
                endPoint = baseUrl + "/tractors/search";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case ADVANCED_TRAILER_SEARCH:{
                endPoint = baseUrl + "/trailers/search";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case ADVANCED_DRIVER_SEARCH:{
                endPoint = baseUrl + "/drivers/search";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case ADVANCED_CARRIER_SEARCH:{
                endPoint = baseUrl + "/carriers/search";
                requestType = REQUEST_TYPE_POST;
                break;
            }
            case ADVANCED_LOCATION_SEARCH:{
                endPoint = baseUrl + "/locations/search";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case CLEAR_PUSH_TOKEN:{
                // Not compared in callWebService's timeout check, so it uses the preference
                // timeout, not 5000 ms.
                endPoint = "https://m.vendor-portal.example/ws/customerDevices/clearPushToken";
                requestType = REQUEST_TYPE_PUT;
                break;
            }

            case UPDATE_PUSH_TOKEN: {
                // deviceId is read here, so it must already be set. The three-argument constructor
                // ensures this by calling setHeaders first. The query then supplies only the token
                // value after "pushToken=".
                endPoint = "https://m.vendor-portal.example/ws/customerDevices/" + deviceId
                        + "/updatePushToken?pushToken=";
                requestType = REQUEST_TYPE_PUT;
                break;
            }

            case ADVANCED_ORDER_SEARCH: {
                endPoint = baseUrl + "/orders/search";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case ADVANCED_EDI_ORDER_SEARCH: {
                endPoint = baseUrl + "/ediOrder/search";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case BROKERAGE_STATUS_CODES_LIST: {
                endPoint = baseUrl + "/movements/brokerageStatusCodes";
                break;
            }

            case ADVANCED_MOVEMENT_SEARCH: {
                endPoint = baseUrl + "/movements/search";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case CURRENCY_TYPE_LIST: {
                endPoint = baseUrl + "/currency/currencyTypes";
                break;
            }

            case CURRENCY_CONTROL: {
                endPoint = baseUrl + "/currency/currencyControl";
                break;
            }

            case FUEL_CARDS: {
                endPoint = baseUrl + "/fuelCards/";
                break;
            }

            case THUMB_QUERY: {
                endPoint = baseUrl + "/thumbs/";
                break;
            }

            case DISPATCH_CONTROL: {
                endPoint = baseUrl + "/dispatch/dispatchControl";
                break;
            }

            case CLEAR_CARRIER: {
                endPoint = baseUrl + "/carrierDispatch/clearCarrier/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case ASSIGN_CARRIER: {
                endPoint = baseUrl + "/carrierDispatch/assign/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case CLEAR_BROKERAGE_STOP: {
                endPoint = baseUrl + "/carrierDispatch/clearStop/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case CLEAR_MOVEMENT: {
                endPoint = baseUrl + "/carrierDispatch/deliver/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case CANCEL_BROKERAGE_MOVEMENT: {
                endPoint = baseUrl + "/carrierDispatch/cancel/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case CHANGE_EQUIPMENT: {
                endPoint = baseUrl + "/dispatch/changeEquipment/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case CLEAR_ALL_PREASSIGNMENTS: {
                endPoint = baseUrl + "/dispatch/clearPreassignments/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case CANCEL_ASSET_MOVEMENT: {
                endPoint = baseUrl + "/dispatch/cancel/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case CHECK_TRAILER_PREASSIGNMENTS: {
                endPoint = baseUrl + "/dispatch/checkTrailerPreassignments/";
                break;
            }

            case PREASSIGN_EQUIPMENT: {
                endPoint = baseUrl + "/dispatch/assign/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case CLEAR_ASSET_STOP: {
                endPoint = baseUrl + "/dispatch/clearStop/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case SPLIT_MOVE: {
                endPoint = baseUrl + "/dispatch/split/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case EMPTY_TO_CORRECT: {
                endPoint = baseUrl + "/dispatch/emptiesToCorrect";
                break;
            }

            case UNSPLIT_MOVE: {
                endPoint = baseUrl + "/dispatch/unsplit/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case IMAGES_LIST: {
                endPoint = baseUrl + "/images/";
                break;
            }

            case GENERIC_MOVEMENTS_POST: {
                endPoint = baseUrl + "/movements/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case LOCKS_LIST: {
                endPoint = baseUrl + "/sysadmin/locks";
                break;
            }

            case CLEAR_LOCK: {
                endPoint = baseUrl + "/sysadmin/locks/unlock";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case LOCK_MOVEMENT: {
                endPoint = baseUrl + "/carrierDispatch/lockMovement/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case UNLOCK_MOVEMENT: {
                endPoint = baseUrl + "/carrierDispatch/unlock/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case REQUEST_MOVEMENT_LOCK: {
                endPoint = baseUrl + "/carrierDispatch/addPendingLock/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case UPDATE_CARRIER_PAY: {
                endPoint = baseUrl + "/carrierDispatch/setPay/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            // Both types share one prefix and GET. The query supplies the differing path.
            case DRIVER_EXTRA_PAY_LIST:
            case DRIVER_EXTRA_PAY_DETAIL:{
                endPoint = baseUrl + "/movements/";
                break;
            }

            case DEDUCT_CODE_E_LIST: {
                endPoint = baseUrl + "/payroll/deductCodes";
                break;
            }

            // The same prefix as the two cases above, but sent as POST.
            case CREATE_EXTRA_PAY:{
                endPoint = baseUrl + "/movements/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case UPDATE_CUSTOMER:{
                endPoint = baseUrl + "/customers/update";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case EDI_NEXT_TENDER_INFO: {
                endPoint = baseUrl + "/carrierDispatch/logisticsTender/getNextTenderInfo/";
                break;
            }

            case EDI_NON_CANCEL_TENDER: {
                endPoint = baseUrl + "/carrierDispatch/logisticsTender/sendNonCancelTender/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            case EDI_CANCEL_TENDER: {
                endPoint = baseUrl + "/carrierDispatch/logisticsTender/sendCancelTender/";
                requestType = REQUEST_TYPE_POST;
                break;
            }

            // Sets only the method. endPoint stays null, so the query is used as the full URL and
            // sent as PUT.
            case MANUAL_REGISTRATION:{
                requestType = REQUEST_TYPE_PUT;
                break;
            }
            case UPDATE_TRAILER: {
                endPoint = baseUrl + "/trailers/update";
                requestType = REQUEST_TYPE_POST;
                break;
            }
            case UPDATE_TRACTOR: {
                endPoint = baseUrl + "/tractors/update";
                requestType = REQUEST_TYPE_POST;
                break;
            }
            case UPDATE_DRIVER: {
                endPoint = baseUrl + "/drivers/update";
                requestType = REQUEST_TYPE_POST;
                break;
            }
            case UPDATE_USER: {
                endPoint = baseUrl + "/users/update";
                requestType = REQUEST_TYPE_POST;
                break;
            }
            case UPDATE_CARRIER: {
                endPoint = baseUrl + "/carriers/update";
                requestType = REQUEST_TYPE_POST;
                break;
            }
            case UPDATE_LOCATION: {
                endPoint = baseUrl + "/locations/update";
                requestType = REQUEST_TYPE_POST;
                break;
            }
            case NEW_IMAGE: {
                // The bare base URL, as for PREFORMATTED, but with POST. callWebService also
                // switches the content type to image/jpeg for this type.
                endPoint = baseUrl;
                requestType = REQUEST_TYPE_POST;
                break;
            }

		}

	}

	/**
	 * Fills the values that callWebService and sendImage send as request headers. Device values
	 * come from the OS build fields, the version from the package manager, and the company from
	 * shared preferences.
	 */
	private void setHeaders() {

		deviceId = getDeviceId();
		// Build.MODEL and Build.DEVICE are fixed per device, so these never change between calls.
		model = Build.MODEL;
		name = Build.DEVICE;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.tms.android", PackageManager.GET_META_DATA);

			// Holds the numeric versionCode as text, so appVersion and appBuildNumber carry the
			// same number when both are sent. If the lookup fails, the "unknown" default set by
			// the constructor stays.
			appVersion = Integer.toString(pInfo.versionCode);

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Loadmaster", "Unable to get app version");
		}
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Only a stored, non-null value is copied, so companyId stays null otherwise. An empty
			// stored string is kept but is skipped when headers are added. Any exception from the
			// preference read is swallowed and companyId is left as it was.
			if (prefs.getString("companyId", null) != null) {

				companyId = prefs.getString("companyId", "");

			}
		} catch (Exception e) {

		}

	}

	/**
	 * Tries the telephony device ID first. If reading it throws, for example when the permission
	 * is missing, the error is logged and the Android ID is used instead.
	 */
	public String getDeviceId(){
		// Starts empty so a failed telephony read falls into the fallback check below.
		String tempDeviceId = "";


		try{
			final TelephonyManager tmTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Can return null, which the fallback check handles the same way as empty.
			tempDeviceId = tmTelephony.getDeviceId();
		}catch (Exception e){
				Log.e("Loadmaster", e.getMessage());
		}

		// fall back to the Android ID when no usable device ID is available
		if (tempDeviceId == null || tempDeviceId.isEmpty() || tempDeviceId.equals("000000000000000")) {
			// The fallback is taken for a null, empty, or 15-zero value from telephony.
			tempDeviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}


		// Logged at info level on every call. setHeaders runs this once per three-argument
		// construction.
		Log.i("Loadmaster",  "Device ID: " + tempDeviceId );

		return tempDeviceId;

	}

	/**
	 * Reads the same "server" preference as setUrl, with the same "unknown" default, so both agree
	 * on the base.
	 */
	public String getBaseUrl(){

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString("server", "unknown");
	}
}
