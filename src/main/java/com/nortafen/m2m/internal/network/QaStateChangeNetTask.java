package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.internal.log.Log;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts a QA state-change report as a URL-encoded form.
 */
public class QaStateChangeNetTask extends NetworkTask {
    private static final String logTag = "vendor." + QaStateChangeNetTask.class.getSimpleName();

    public QaStateChangeNetTask(QaStateChangeNetTask$Request request) {
        super(request);
    }

    @Override
    protected HttpRequest createRequest() {
        // Because this URI is absolute https, run picks the secure host on port 443.
        HttpPost httppost = new HttpPost("https://m2m-api.vendor.example/qa/state-change");
        List parms = new LinkedList();

		// The "" + prefix turns a null field into the text "null" instead of failing.
		parms.add(new BasicNameValuePair("uuid", "" + ((QaStateChangeNetTask$Request) request).uuid));
		parms.add(new BasicNameValuePair("inst_id", "" + ((QaStateChangeNetTask$Request) request).instanceId));
		parms.add(new BasicNameValuePair("inst_sign", "" + ((QaStateChangeNetTask$Request) request).instanceSign));
		parms.add(new BasicNameValuePair("newState", "" + ((QaStateChangeNetTask$Request) request).newState));
		parms.add(new BasicNameValuePair("lastState", "" + ((QaStateChangeNetTask$Request) request).lastState));
        // push_token carries deviceId and is left out when deviceId is null.
        if (((QaStateChangeNetTask$Request) request).deviceId != null) {
			parms.add(new BasicNameValuePair("push_token", ((QaStateChangeNetTask$Request) request).deviceId));
        }
		// Signature and push token are left out of the log.
		Log.error(logTag, "QaStateChangeNetTask Parms - newState=" + ((QaStateChangeNetTask$Request) request).newState
				+ ", lastState=" + ((QaStateChangeNetTask$Request) request).lastState);

        try {
			httppost.setEntity(new UrlEncodedFormEntity(parms));
        } catch (UnsupportedEncodingException uee) {
            Log.errorWithThrowable(logTag, "Exception:", uee);
        }

        return httppost;
    }

    /**
     * This does not override NetworkTask's private handleResponse. It is reached only through
     * parseResult on a 200.
     */
    protected QaStateChangeNetTask$Result handleResponse(HttpResponse response) throws NetworkTask$Exception {
        JSONObject json = parseJson(response);

        try {
            return new QaStateChangeNetTask$Result(((QaStateChangeNetTask$Request) request).context, json);
        } catch (Exception e) {
            throw new NetworkTask$Exception(e);
        }
    }

    @Override
    protected NetworkTask$Result parseResult(HttpResponse response) throws NetworkTask$Exception {
        return handleResponse(response);
    }

}
