/*
 * Runs WebServiceQuery against a JDK HttpServer bound to a free local port, with the app's
 * "server" preference pointed at its /ws path before each test. The handler records each request's
 * method and URI in seen and keeps the last Content-Type, companyId and deviceId headers and the
 * body in fields. It replies with the code held in replyCode and a body naming that code. call()
 * clears seen, sends one query and returns its first request line, or null when nothing reached
 * the server.
 */
package com.tms.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** WebServiceQuery against a real local HTTP listener: the path and method per query type, headers, replies. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceQueryTest {

	private HttpServer server;
	private final List<String> seen = new ArrayList<>();
	/**
	 * Every request overwrites these, so each one reflects only the latest call.
	 */
	private String contentType, companyHeader, deviceHeader, body;
	/**
	 * Read on each request, so a test can change it between queries to get other statuses.
	 */
	private int replyCode = 200;
	private Context context;

	@Before
	public void listen() throws Exception {
		// Port 0 lets the system pick a free port; the real one is read back from getAddress()
		// when the preference is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			companyHeader = exchange.getRequestHeaders().getFirst("companyId");
			deviceHeader = exchange.getRequestHeaders().getFirst("deviceId");
			// The body is read in full, so a POST's XML can be compared exactly.
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = ("reply " + replyCode).getBytes(StandardCharsets.UTF_8);
			// The declared length matches the reply bytes, and closing the stream ends the
			// exchange.
			exchange.sendResponseHeaders(replyCode, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("server", "http://127.0.0.1:" + server.getAddress().getPort() + "/ws").commit();
	}

	@After
	public void stop() {
		// Stopping with no delay releases the port before the next test's listener starts.
		server.stop(0);
	}

	private String call(int type, String query, String xml) {
		seen.clear();
		new WebServiceQuery(context, query, type).callWebService(xml);
		return seen.isEmpty() ? null : seen.get(0);
	}

	@Test
	public void eachQueryTypeFormsItsPathAndMethod() {
		// Each line pairs a query type and its argument with the method and path the server saw
		// under /ws.
		assertEquals("GET /ws/customers?name=ACME", call(WebServiceQuery.CUSTOMER_LIST, "ACME", null));
		assertEquals("GET /ws/customers/C1", call(WebServiceQuery.CUSTOMER_DETAIL, "C1", null));
		assertEquals("GET /ws/orders?wildcard=0101", call(WebServiceQuery.ORDER_LIST, "0101", null));
		assertEquals("GET /ws/metadata", call(WebServiceQuery.METADATA, "", null));
		assertEquals("PUT /ws/movements/M1/rateConf", call(WebServiceQuery.RATE_CONFIRMATION, "M1/rateConf", null));
		assertEquals("PUT /ws/mcmessages/confirm/7", call(WebServiceQuery.MCMESSAGE_CONFIRM, "7", null));
		assertEquals("POST /ws/customers/search", call(WebServiceQuery.ADVANCED_CUSTOMER_SEARCH, "", "<customerSearch/>"));
		assertEquals("POST /ws/carrierDispatch/assign/M1", call(WebServiceQuery.ASSIGN_CARRIER, "M1", null));
		assertEquals("GET /ws/dispatch/checkTrailerPreassignments/M1",
				call(WebServiceQuery.CHECK_TRAILER_PREASSIGNMENTS, "M1", null));
		assertEquals("POST /ws/drivers/update", call(WebServiceQuery.UPDATE_DRIVER, "", "<driverPost/>"));
		assertEquals("GET /ws/thumbs/DRIVER_ALL", call(WebServiceQuery.THUMB_QUERY, "DRIVER_ALL", null));
		// spaces in the query are escaped, nothing else is
		assertEquals("GET /ws/cities?name=NEW%20YORK", call(WebServiceQuery.CITY_LIST, "name=NEW YORK", null));
		// PREFORMATTED appends the caller's whole path to the server
		assertEquals("GET /ws/orders/O1/deliveryReceipt", call(WebServiceQuery.PREFORMATTED, "/orders/O1/deliveryReceipt", null));
		// MANUAL_REGISTRATION takes the whole URL from the caller and PUTs it
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws/registration/registerDevice?invitation=A";
		// The URL carries the listener's own port so the request lands here; only the method and
		// the path after the host show in seen.
		assertEquals("PUT /ws/registration/registerDevice?invitation=A", call(WebServiceQuery.MANUAL_REGISTRATION, url, null));
	}

	@Test
	public void headersAndBody() {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("companyId", "TMSB").commit();
		// ADVANCED_USER_SEARCH carries an XML body, so both the Content-Type and companyId headers
		// show on this request.
		call(WebServiceQuery.ADVANCED_USER_SEARCH, "", "<userSearch name=\"J\"/>");
		assertEquals("TMSB", companyHeader);
		assertEquals("application/xml;charset=UTF-8", contentType);
		assertEquals("<userSearch name=\"J\"/>", body);
		// no telephony device id here: the Android ID stands in
		assertEquals("device-7", deviceHeader);

		// an empty companyId sends no header; no body sends no Content-Type
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("companyId", "").commit();
		call(WebServiceQuery.USER_LIST, "J", null);
		assertNull(companyHeader);
		assertNull(contentType);
	}

	@Test
	public void repliesAndFailures() {
		// The no-argument callWebService returns a TmsResponse that holds the status and the body.
		TmsResponse ok = new WebServiceQuery(context, "C1", WebServiceQuery.CUSTOMER_DETAIL).callWebService();
		assertEquals(200, ok.getCode());
		assertEquals("reply 200", ok.getBody());

		// 406 reads the error body
		replyCode = 406;
		TmsResponse refused = new WebServiceQuery(context, "C1", WebServiceQuery.CUSTOMER_DETAIL).callWebService();
		assertEquals(406, refused.getCode());
		assertEquals("reply 406", refused.getBody());

		// any other error status leaves the response unset
		replyCode = 500;
		TmsResponse failed = new WebServiceQuery(context, "C1", WebServiceQuery.CUSTOMER_DETAIL).callWebService();
		// A 500 yields a response object with code 0 and no body, not null.
		assertEquals(0, failed.getCode());
		assertNull(failed.getBody());

		// no server configured: the metadata query is refused before any network access
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("server").commit();
		// seen is cleared by hand here because call() is not used for this query.
		seen.clear();
		assertNull(new WebServiceQuery(context, "", WebServiceQuery.METADATA).callWebService());
		assertTrue(seen.isEmpty());
	}
}
