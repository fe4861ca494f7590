/*
 * Stand-in for android.net.http.AndroidHttpClient, which left Android at SDK 23 and is served by no
 * registry. It hands each request on to Apache HttpClient 4.5 (DefaultHttpClient). Only the members
 * the app calls: newInstance, execute, close.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

	private final DefaultHttpClient delegate;

	private AndroidHttpClient(String userAgent) {
		delegate = new DefaultHttpClient();
		delegate.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	/** Releases the connections; the client is not used afterwards. */
	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
