package com.nortafen.m2m.internal.network;

import android.annotation.TargetApi;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.nortafen.m2m.internal.ExecutorUtil;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public abstract class NetworkTask implements Runnable {
    static final String logTag = "vendor." + NetworkTask.class.getSimpleName();

    protected NetworkTask$Request request;
    protected NetworkTask$Result result;

    protected HttpRequest httpRequest;
    protected AndroidHttpClient httpClient;
    protected HttpContext httpContext;
    protected HttpHost httpHost;

    private final String userAgent = "Vendor_M2M_v235";
	private final String uuidHeaderName = "M2M_UUID";
	private final String uuidSourceHeaderName = "M2M_UUID_SRC";

    public NetworkTask(NetworkTask$Request request) {
        this.request = request;
    }

	/**
	 * Each add wraps the listener in a new holder, so adding the same listener twice gives two
	 * entries and two callbacks.
	 */
	private Set listeners = new CopyOnWriteArraySet();

	private NetworkTask$Status status = NetworkTask$Status.PENDING;

    /**
     * Only the scheme decides the host. The secure host uses port 443; the plain host keeps the
     * scheme's default port. The setting "sdkapi.url" (a system property) points it at another
     * server, as it does the OkNetworkTask hosts.
     */
    protected HttpHost createHost(boolean isSecure) {
		if (System.getProperty("sdkapi.url") != null) {
			URI server = URI.create(System.getProperty("sdkapi.url"));
			return new HttpHost(server.getHost(), server.getPort(), server.getScheme());
		}
		if (isSecure) {
			return new HttpHost("m2m-api.vendor.example", 443, "https");
		} else {
            return new HttpHost("m2m-api.vendor.example");
		}
    }

    protected abstract HttpRequest createRequest();

    protected abstract NetworkTask$Result parseResult(HttpResponse response) throws NetworkTask$Exception;
	
    public synchronized void addListener(NetworkTask$Listener listener)
    {		
		NetworkTask$RefHolder listenerRef = new NetworkTask$RefHolder(listener);
		listeners.add(listenerRef);			
    }

    /**
     * Only status 200 counts as success. Any other code, including other 2xx, goes to
     * handleErrorResponse and onError. A listener that throws is logged, so the remaining
     * listeners are still called.
     */
    private NetworkTask$Result handleResponse(HttpResponse response) {
		NetworkTask$Result result = null;
        try {
            if (response.getStatusLine().getStatusCode() == 200) {
					if(Log.forcedDebugLog.isEnabled())
                        M2MServiceUtil.logDeviceEntry(request.context, this.getClass().getSimpleName(), String.format("Successful %s %s request: %s", M2MSvcConfig.loadInstance(request.context.getApplicationContext()).getApplicationUuid(), this.getClass().getSimpleName(), getSuccessDescription()));
	                Log.forcedDebugLog.verbose(logTag, "executed a successful " + this.getClass().getSimpleName() + "NetworkTask");
						
	                // Parsing happens before notifying. If it fails, no listener gets onSuccess2;
	                // all of them get onException instead.
	                result = parseResult(response);

					for (Object l : listeners) {
						NetworkTask$RefHolder lRefH = (NetworkTask$RefHolder) l;
						if (lRefH.get() != null) {
		                    try {
								NetworkTask$Listener actualListener = (NetworkTask$Listener) lRefH.get();
		                        actualListener.onSuccess2(response, request, result);
							} catch (Exception e) {
		                        Log.errorWithThrowable(logTag, "Exception in Listener::onSuccess()", e);
		                    }	
						}
	                }
            } else {
					if(Log.forcedDebugLog.isEnabled())
                        M2MServiceUtil.logDeviceEntry(request.context, this.getClass().getSimpleName(), String.format( "Failed %s %s request: %s", M2MSvcConfig.loadInstance(request.context.getApplicationContext()).getApplicationUuid(), this.getClass().getSimpleName(), getFailureDescription()));
                    result = handleErrorResponse(response);
					for (Object l : listeners) {
						NetworkTask$RefHolder lRefH = (NetworkTask$RefHolder) l;
						if (lRefH.get() != null) {
						    try {
		                    NetworkTask$Listener actualListener = (NetworkTask$Listener) lRefH.get();
		                    actualListener.onError(response, request);
							} catch (Exception e) {
		                        Log.errorWithThrowable(logTag, "Exception in Listener::onError()", e);
		                    }								
						}	                    
                	}
                               
            }
        } catch (NetworkTask$Exception e) {
            handleException(e);
            result = null;
        }
		return result;
    }

	/**
	 * A cause of any other type is wrapped, so listeners always receive a NetworkTask$Exception.
	 */
	protected void handleException(Exception e) {
		Log.errorWithThrowable(logTag, "Exception:", e);

		if(Log.forcedDebugLog.isEnabled()) {
			M2MSvcConfig config = M2MSvcConfig.loadInstance(request.context.getApplicationContext());
			M2MServiceUtil.logDeviceEntry(request.context, this.getClass().getSimpleName(), String.format( "%s in %s %s request: %s", e.getClass().getSimpleName(), config.getApplicationUuid(), this.getClass().getSimpleName(), getDescription() + ":error:" + e.getLocalizedMessage()));
		}

        NetworkTask$Exception nte = null;

        if (e instanceof NetworkTask$Exception) {
            nte = (NetworkTask$Exception) e;
        } else {
            nte = new NetworkTask$Exception(e);
        }

		for (Object l : listeners) {
			NetworkTask$RefHolder lRefH = (NetworkTask$RefHolder) l;
			if (lRefH.get() != null) {
				try {
                    NetworkTask$Listener actualListener = (NetworkTask$Listener) lRefH.get();
                    actualListener.onException(nte, request);
				} catch (Exception ie) {
	                Log.errorWithThrowable(logTag, "Exception in Listener::onException()", ie);
				}
			}
        }
	}

    protected String getDescription() {
        return "";
    }

    protected String getFailureDescription() {
        return getDescription();
    }

    protected String getSuccessDescription() {
        return getDescription();
    }

	/**
	 * By default this returns null, so a non-200 response leaves result null. Logging the body
	 * consumes the response stream.
	 */
	protected NetworkTask$Result handleErrorResponse(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        RequestLine requestLine = httpRequest.getRequestLine();
        Log.forcedDebugLog.info(logTag, requestLine.getMethod() + " " + requestLine.getUri() + " returned " + status.getStatusCode() + ":" + status.getReasonPhrase() + " - " + readBody(response));
		return null;
	}

    /**
     * A body that is not a JSON object is rethrown as NetworkTask$Exception.
     */
    protected JSONObject parseJson(HttpResponse response) throws NetworkTask$Exception {
        JSONObject json = null;

        try {
            String responseText = readBody(response);
            json = new JSONObject(responseText);
        } catch (JSONException ex) {
            throw new NetworkTask$Exception(ex);
        }

        return json;
    }

    // Read failures surface as an undeclared NetworkTask$Exception.
    protected String readBody(HttpResponse response) {
        String body = "";

        try {
            HttpEntity responseEntity = response.getEntity();

            Reader responseReader = new InputStreamReader(new BufferedInputStream(responseEntity.getContent()));
            StringBuilder sb = new StringBuilder();

            int read;
            char[] buffer = new char[1024];
            while ((read = responseReader.read(buffer)) != -1) {
                // Only the chars actually read are copied, so a short last chunk adds no stale
                // chars. A 1500-char body is read as 1024 + 476.
                sb.append(Arrays.copyOfRange(buffer, 0, read));
            }

            body = sb.toString();
            Log.forcedDebugLog.verbose(logTag, " class:"+this.getClass().getSimpleName()+" raw response : " + body);
        }
        catch (IOException ioe) {
            throw sneakyThrow(new NetworkTask$Exception(ioe));
        }

        return body;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // This never returns. The return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    private synchronized void setStatus(NetworkTask$Status newStatus) {
        status = newStatus;
		Log.forcedDebugLog.debug("M2MCONN", this.getClass().getSimpleName() + "NetworkTask for package" +   request.context.getPackageName() + "with state " + status);
		// FINISHED also passes this task's class to ExecutorUtil.cancelTask.
		if (newStatus == NetworkTask$Status.FINISHED) {
			ExecutorUtil.cancelTask(this.getClass());
		}
    }

	/**
	 * This returns null unless overridden. The value is passed straight to execute.
	 */
	protected HttpContext createHttpContext() {
		return null;
	}
	

    public synchronized boolean isBusy() {
		Log.forcedDebugLog.verbose(logTag, "current state is " + status);
        // Every status except FINISHED counts as busy, including PENDING before run starts.
        return status==NetworkTask$Status.INITIALIZING
				|| status==NetworkTask$Status.PENDING
				|| status==NetworkTask$Status.REQUESTING
				|| status==NetworkTask$Status.RESPONSE_HANDLING;
    }

    public synchronized NetworkTask$Status getStatus() {
        return status;
    }

    @Override
    public void run() {
        try {
            setStatus(NetworkTask$Status.INITIALIZING);
            httpRequest = createRequest();

			// The UUID headers are added only when State has a value. They are read at run time,
			// not when the request object was built.
			if (State.getInstance().getDeviceUuid() != null) {
				httpRequest.addHeader(uuidHeaderName, State.getInstance().getDeviceUuid());
			} else {
				Log.warn(logTag, "DeviceUUID is Null");
			}
			if (State.getInstance().getDeviceUuidSource() != null) {
				httpRequest.addHeader(uuidSourceHeaderName, State.getInstance().getDeviceUuidSource());
			} else {
				Log.forcedDebugLog.verbose(logTag, "DeviceUUIDSource is Null");
			}

			boolean isSecure = false;
			String uriString = httpRequest.getRequestLine().getUri();
			if (uriString.startsWith("https://")) {
				isSecure = true;
			}
            httpContext = createHttpContext();
            
			if (isSecure) {
				httpHost = createHost(true);
			} else {
				httpHost = createHost(false);
			}


            // A new client is created for each run and closed in finally.
            httpClient = AndroidHttpClient.newInstance(userAgent, null);


			setStatus(NetworkTask$Status.REQUESTING);
            HttpResponse response = null;
				if(Log.forcedDebugLog.isEnabled())
                    M2MServiceUtil.logDeviceEntry(request.context, this.getClass().getSimpleName(), String.format( "Making %s %s request: %s", M2MSvcConfig.loadInstance(request.context.getApplicationContext()).getApplicationUuid(), this.getClass().getSimpleName(), getDescription()));
				Log.forcedDebugLog.verbose(logTag, "executing an " + this.getClass().getSimpleName() + "NetworkTask");
				Log.forcedDebugLog.verbose(logTag, "Executing request: "  +httpRequest.getRequestLine());
                response = httpClient.execute(httpHost, httpRequest, httpContext);
            setStatus(NetworkTask$Status.RESPONSE_HANDLING);
				Log.forcedDebugLog.verbose("DEVTEST", "before response handling");
                result = handleResponse(response);
				Log.forcedDebugLog.verbose("DEVTEST", "response is  " + response);
			
        } catch (ClientProtocolException e) {
            handleException(e);
        } catch (IOException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        } finally {
			if (httpClient != null) {
				// When HttpClient instance is no longer needed,
				// shut down the connection manager to ensure
				// immediate deallocation of all system resources
				httpClient.close();
            }
			if (null != null) {
				// and disconnect
				((HttpURLConnection) null).disconnect();
			}
			// FINISHED is set last, so isBusy stays true until the client is closed.
			setStatus(NetworkTask$Status.FINISHED);
			
        }
    }
}
