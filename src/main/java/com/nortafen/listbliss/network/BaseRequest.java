/*
 * Provides the shared HTTP plumbing for the requests: an AsyncTask that posts the params map as a
 * UTF-8 JSON body and returns a JSONObject. doInBackground builds the URL from path and secure,
 * reads the reply (gzipped or not) and passes the text to parseResponse, which parses it and runs
 * processResponse. Subclasses override these hooks or onPostExecute, which receives the result on
 * the main thread. Local failures become the same exception-keyed object that subclasses check for
 * in server replies.
 */
package com.nortafen.listbliss.network;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest extends AsyncTask<String, String, JSONObject> {
    private String path;
    private HashMap params;
    /**
     * secure is boxed and has no default. buildUrl unboxes it, so it must be set, by the
     * three-argument constructor or setSecure, before execute.
     */
    private Boolean secure;

    /**
     * Registers an https scheme on port 443 using the default SSL socket factory with the
     * browser-compatible hostname verifier. If setting the verifier throws, the error is ignored
     * and the factory is registered as it is.
     */
    private AndroidHttpClient configureHttps(AndroidHttpClient httpClient) {
        SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
        try {
            sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
        }

        Scheme sch = new Scheme("https", sslFactory, 443);
        httpClient.getConnectionManager().getSchemeRegistry().register(sch);

        return httpClient;
    }
    private String buildUrl() {
        String scheme = "http://";
        if (secure) {
            scheme = "https://";
        }
        return scheme + LBConstants.getApiHost() + path;
    }
    // overrideable callbacks.
    protected void onError(JSONObject response) {}
    protected void onSuccess() {}

    /**
     * For example, an IOException with message "timeout" becomes
     * {"exception":{"type":"java.io.IOException","message":"timeout"}}, which is the shape the
     * subclasses' onError reads.
     */
    protected JSONObject errorResponse(Exception e) {
        HashMap responseParams = new HashMap();
        HashMap exceptionParams = new HashMap();
        exceptionParams.put("type", e.getClass().getName());
        exceptionParams.put("message", e.getLocalizedMessage());
        responseParams.put("exception", new JSONObject(exceptionParams));
        return new JSONObject(responseParams);
    }

    // parse the HTTP response from string into JSONObject. subclasses may override this.
    protected JSONObject parseResponse(String result) {
        JSONObject response;

        LBUtil.logMessage(Log.DEBUG, "response is " + result);

        try {
            // Text that is not valid JSON lands in the catch and becomes an error response, so
            // this returns null only if processResponse does.
            JSONObject output = new JSONObject(result);
            response = processResponse(output);
        } catch (JSONException e) {
            e.printStackTrace();
            response = errorResponse(e);
        }
        return response;
    }

    // called by parseResponse() before onPostExecute(). always just returns the output JSONObject as given.
    // you can override this to transform the JSONObject before passing to onPostExecute if you want.
    protected JSONObject processResponse(JSONObject output) {
        return output;
    }

    public void setPath(String p) {
        this.path = p;
    }
    public void setParams(HashMap p) {
        Log.d("LISTBLISS", "Params keys: " + p.keySet());
        this.params = p;
    }
    public void setSecure(Boolean secure) {
        this.secure = secure;
    }

    /**
     * This constructor leaves path, params and secure unset, so callers who use it must call all
     * three setters before executing.
     */
    public BaseRequest() {
        super();
    }

    public BaseRequest(String path, HashMap params, Boolean secure) {
        super();
        setPath(path);
        setParams(params);
        setSecure(secure);
    }
    @Override
    protected JSONObject doInBackground(String ... args) {
        AndroidHttpClient httpClient = configureHttps(AndroidHttpClient.newInstance("Android"));
        String url = buildUrl();
        HttpPost httpPost = new HttpPost(url);
        JSONObject jsonParams = new JSONObject(params);
        LBUtil.logMessage(Log.DEBUG, "request is " + url + "\nparams " + jsonParams);

        InputStream inputStream;
        StringBuilder stringBuilder = new StringBuilder();
        JSONObject response;

        try {
            // make POST request to the given URL
            StringEntity stringEntity = new StringEntity(jsonParams.toString(), "UTF-8");
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("Accept", "application/json");
            httpPost.addHeader("Accept-Encoding", "gzip");

            HttpResponse httpResponse = httpClient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();

            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
            // Only a gzip Content-Encoding, compared without regard to case, triggers
            // decompression. Any other reply is read as plain text.
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }

            // read InputStream
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            // readLine drops line breaks, so the body is rebuilt as a single line. JSON parsing
            // does not depend on those breaks.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            // parse server response into JSONObject
            response = parseResponse(stringBuilder.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            response = errorResponse(e);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            response = errorResponse(e);
        } catch (IOException e) {
            e.printStackTrace();
            response = errorResponse(e);
        }

        // Closes the client created for this one execution; each call to doInBackground makes its
        // own.
        httpClient.close();
        return response;
    }


}
