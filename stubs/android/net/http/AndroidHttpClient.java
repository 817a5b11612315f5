/*
 * Stand-in for android.net.http.AndroidHttpClient, which lives only in the platform's optional
 * org.apache.http.legacy library and is served by no registry. It hands every call on to
 * Apache HttpClient 4.5 (the library that legacy jar carries). https goes through the JDK's TLS: the
 * android-all jar that Robolectric loads carries the platform's own org.apache.http.conn.ssl.SSLSocketFactory,
 * which HttpClient 4.5 can't use.
 */
package android.net.http;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient implements HttpClient {
	/**
	 * A plain DefaultHttpClient keeps Apache's defaults. The platform's newInstance instead sets
	 * 60-second timeouts, turns redirects off and uses a thread-safe connection manager.
	 */
	private final DefaultHttpClient delegate = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
		delegate.getConnectionManager().getSchemeRegistry().register(new Scheme("https", 443, new TlsSocketFactory()));
	}

	/** TLS sockets from the JDK, checking the host name against the certificate. */
	private static final class TlsSocketFactory implements SchemeLayeredSocketFactory {
		@Override
		public Socket createSocket(HttpParams params) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params) throws IOException {
			Socket plain = socket != null ? socket : new Socket();
			if (local != null) {
				plain.bind(local);
			}
			plain.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
			plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			String host = remote instanceof HttpInetSocketAddress ? ((HttpInetSocketAddress) remote).getHttpHost().getHostName() : remote.getHostName();
			return createLayeredSocket(plain, host, remote.getPort(), params);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String host, int port, HttpParams params) throws IOException {
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
			SSLParameters parameters = tls.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(parameters);
			tls.startHandshake();
			return tls;
		}

		@Override
		public boolean isSecure(Socket socket) {
			return socket instanceof SSLSocket;
		}
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	/**
	 * The context is ignored here, unlike the platform version, which uses it for an SSL session
	 * cache.
	 */
	public static AndroidHttpClient newInstance(String userAgent, Context context) {
		return new AndroidHttpClient(userAgent);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}

	@Override public HttpParams getParams() { return delegate.getParams(); }
	@Override public ClientConnectionManager getConnectionManager() { return delegate.getConnectionManager(); }
	/**
	 * Requests made on the main thread go through here, unlike the platform client, whose
	 * interceptor throws when called on the main looper's thread.
	 */
	@Override public HttpResponse execute(HttpUriRequest request) throws IOException { return delegate.execute(request); }
	@Override public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException { return delegate.execute(request, context); }
	@Override public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException { return delegate.execute(target, request); }
	@Override public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException { return delegate.execute(target, request, context); }
	@Override public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException { return delegate.execute(request, handler); }
	@Override public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException { return delegate.execute(request, handler, context); }
	@Override public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException { return delegate.execute(target, request, handler); }
	@Override public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException { return delegate.execute(target, request, handler, context); }
}
