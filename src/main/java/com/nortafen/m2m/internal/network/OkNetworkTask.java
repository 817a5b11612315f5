/*
 * Runs one JSON API call as a Runnable. run() builds the request, sending the URL, the subclass
 * body and device headers past the static interceptors, then executes it synchronously on one
 * shared static OkHttpClient. A 2xx reply is parsed into responseJson and checked by
 * handleResponse, which reads the "status" block, runs any "actions" and passes "data" to
 * processData before success is dispatched. A failure at any stage becomes an M2MError sent
 * through dispatchError, which notifies interceptors on the calling thread and the error listener
 * on the main looper. A server error code of -2002 hands retry to M2MServiceUtil.doInit2 as its
 * callback, so the same task can run again, at most three times.
 */
package com.nortafen.m2m.internal.network;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.ActionHandlerFactoryException;
import com.nortafen.m2m.internal.data.DecisionData;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.M2MException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the host, path, body and extra headers; the state held here belongs to one
 * task instance and is overwritten each time run() executes it again.
 */
public abstract class OkNetworkTask implements Runnable {
    /**
     * PostNetworkTask labels its body with this type unless it uses form encoding.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Shared by every task. The constructor creates it lazily under the class lock, and
     * applyRequestUrl or initHttpClient can replace it for all later tasks.
     */
    private static OkHttpClient httpClient;

    /**
     * Every traversal synchronizes on this list. Changes made through getRequestInterceptors need
     * the same lock, or an iteration in progress can hit a concurrent modification.
     */
    private static List requestInterceptors = new ArrayList();

    private SuccessListener successListener;

    /**
     * Names the action handlers built from the response, and is the event type reported when no
     * interstitial ads come back.
     */
    protected TaskType taskType = TaskType.MOMENTS_AD;

    /**
     * Set by hasValidStatus from the response's "status" block; stays null when the response has
     * no such block.
     */
    public Status status = null;

    /**
     * When true, dispatchSuccess also runs handleNoInterstitialAds on the stored responseJson.
     */
    public boolean checkActionsOnFinish = false;

    /**
     * Cleared when an HTTP reply succeeds and on every network or parse error; set again by retry.
     */
    private boolean retryable = true;

    private boolean sniffAndTell = false;

    /**
     * Counts re-runs after a -2002 error; handleResponse stops retrying once it reaches 3.
     */
    private int retryCount = 0;

    private boolean stateFlag = false;

    /**
     * The class-level lock makes sure that tasks constructed at the same time create only one
     * client.
     */
    public OkNetworkTask() {
        synchronized (OkNetworkTask.class) {
            if (httpClient == null) {
                initHttpClient();
            }
        }
    }

    /**
     * Records whether the task may be retried, logs the failure and dispatches it with the
     * caller's code: run uses -110 for timeouts, -10 for unknown hosts and -100 for other I/O or
     * parsing failures. An unknown host is reported with a readable message instead of the
     * exception text.
     */
    private void handleNetworkError(Exception exception1, int i, Boolean boolean1) {
        retryable = boolean1;
        Log.fileLog.error("sdk.M2M-Network", getClass().getSimpleName() + ":NetworkException(" + exception1.getClass().getSimpleName() + "):" + exception1.getMessage());
        String s1 = exception1.getMessage();
        if (exception1 instanceof UnknownHostException) {
            s1 = "Having trouble connecting to the server. Please try again later";
        }
        dispatchError(new M2MError(i, s1));
    }

    private String baseHost = null;
    /**
     * Falls back to a fixed host when the subclass returns null; applyRequestUrl reads baseHost
     * afterwards.
     */
    private void resolveHost() {
        baseHost = getHost();
        if (baseHost == null) {
            baseHost = "api.example";
        }
    }

    /**
     * Returns true only when the status block has a result of at least 0. On success the actions
     * run before processData, and getJSONObject("data") throws when "data" is missing, which
     * parseResponse reports as -101 improper JSON.
     */
    private boolean handleResponse(JSONObject jsonobject) throws JSONException {
        boolean flag = hasValidStatus(jsonobject);
        if (flag) {
            String msg = successMessageFor(getClass().getSimpleName());
            if (msg.length() > 1) {
                Log.forcedLog.info("sdk.M2M", msg);
            }
            JSONArray jsonArray = extractActions(jsonobject);
            if (jsonArray != null) {
                Log.debug("sdk.M2M", "handle actions array: " + jsonArray.toString());
                executeActions(jsonArray);
            }
            processData(jsonobject.getJSONObject("data"));
            return flag;
        }
        // status is still null only when the response has no "status" key or it failed to parse.
        if (status == null) {
            dispatchError(new M2MError(-99, "No Status Block in the Response"));
            Log.error("sdk.M2M-Network", "Missing Staus Block");
            return flag;
        }
        // The default error uses the status result and message; an "error" object below may
        // replace it.
        String s1 = status.message;
        if (s1 == null) {
            s1 = "Unknown Server Error";
        }
        M2MError m2merror = new M2MError(status.code, s1);
        if (jsonobject.has("error")) {
            JSONObject jsonobject1 = jsonobject.getJSONObject("error");
            if (jsonobject1 != null) {
                // A missing code becomes -100, which falls to the last branch.
                int i = jsonobject1.optInt("code", -100);

                // PublisherInitNetTask and its subclasses are excluded, so the init request never
                // starts another init. Once retryCount reaches 3, control falls through and the
                // status-based error is dispatched.
                if (i == -2002 && !PublisherInitNetTask.class.isAssignableFrom(this.getClass())) {
                    // -2002 requires a publisher init, after which this request is retried
                    if (retryCount < 3) {
                        final M2MError firstError = m2merror;
                        // Returning early without dispatching means listeners hear only the
                        // outcome of the re-run. If the init fails, the original server error is
                        // reported.
                        M2MServiceUtil.doInit2(State.getInstance().getContext(), this::retry,
                                e -> onRetryError(firstError, e));
                        return flag;
                    }
                } else if (i == -3002 || i == -3001) {
                    String msg = jsonobject1.optString("message", "Invalid App UUID");
                    m2merror = new M2MError(i, msg);
                } else {
                    // When there is no "message", the status-based error is kept with the status
                    // code rather than i. For example, error {code: 5} with no message yields
                    // M2MError(status.code, status message).
                    if (jsonobject1.has("message")) {
                        String msg = jsonobject1.optString("message", s1);
                        m2merror = new M2MError(i, msg);
                    }
                }
            }
        }
        dispatchError(m2merror);
        return flag;
    }

    /**
     * Reports the error from the original request; the error from the init call is not passed on.
     */
    private void onRetryError(M2MError firstError, M2MError secondError) {
        dispatchError(firstError);
    }

    /**
     * Runs on the main thread through the post in dispatchError.
     */
    private void notifyError(M2MError m2merror) {
        errorListener.onError(m2merror);
    }

    private void notifySuccess() {
        successListener.onSuccess();
    }

    /**
     * Sets status as a side effect. optInt returns 0 when "result" is missing, so a block such as
     * {} counts as valid.
     */
    private boolean hasValidStatus(JSONObject jsonobject) {
        boolean isValid = false;
        try {
            if (jsonobject.has("status")) {
                status = new Status(jsonobject.getJSONObject("status"));
                if (status.code >= 0) {
                    isValid = true;
                }
            }
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        return isValid;
    }

    public void setErrorListener(ErrorListener error) {
        errorListener = error;
    }

    public void setSniffAndTell(boolean sniffAndTell) {
        this.sniffAndTell = sniffAndTell;
    }

    public void setSuccessListener(SuccessListener successlistener) {
        successListener = successlistener;
    }

    public boolean isRetryable() {
        return retryable;
    }

    /**
     * Interceptors run first, on the calling thread, and each exception is logged so one failing
     * interceptor does not stop the rest. The listener call is posted to the main looper.
     */
    public void dispatchError(M2MError m2merror) {
        synchronized (requestInterceptors) {
            Iterator interceptors = requestInterceptors.iterator();

            while (interceptors.hasNext()) {
                RequestInterceptor i = (RequestInterceptor) interceptors.next();
                try {
                    i.onError(this, m2merror);
                } catch (Exception exception1) {
                    Log.fileLog.errorWithThrowable("sdk.M2M-Network", "Exception", exception1);
                }
            }
        }

        // The listener is read only when the posted runnable runs on the main thread.
        if (errorListener != null) {
            (new Handler(Looper.getMainLooper())).post(() -> OkNetworkTask.this.notifyError(m2merror));
        }
    }

    /**
     * The success listener is posted to the main looper, while the interstitial check runs at once
     * on the worker thread.
     */
    public void dispatchSuccess() {
        if (successListener != null) {
            (new Handler(Looper.getMainLooper())).post(() -> OkNetworkTask.this.notifySuccess());
        }
        if (checkActionsOnFinish) {
            handleNoInterstitialAds();
        }
    }

    /**
     * Hook for subclasses that receives the response's "data" object; it does nothing by default.
     */
    public void processData(JSONObject object) throws JSONException {
    }

    /**
     * Returns data.actions, or null when it is missing. While scanning, it stores the whole
     * response for any queue_interstitial action and starts sniff-and-tell for any sniff-and-tell
     * action.
     */
    public JSONArray extractActions(JSONObject jsonResponse) {
        JSONArray jsonarray = null;
        JSONObject dataJson = jsonResponse.optJSONObject("data");
        if (dataJson != null) {
            if (dataJson.has("actions")) {
                jsonarray = dataJson.optJSONArray("actions");
                if (jsonarray != null) {
                    Log.fileLog.verbose("sdk.M2M-Network", "Check for complete action payload");

                    // The fields step sits inside this loop, so it runs once per element. With an
                    // empty actions array, DecisionData fields are left untouched.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        // Entries that are not objects skip the type checks but still go through
                        // the fields step below.
                        if (jsonarray.optJSONObject(i) != null) {
                            try {
                                if ("queue_interstitial".equalsIgnoreCase(jsonarray.optJSONObject(i).optString("type"))) {
                                    Log.fileLog.verbose("sdk.M2M-Network", "Seting complete action payload, " + jsonResponse.toString());
                                    State.getInstance().getDecisionData().setCompleteActionPayload(jsonResponse.toString());
                                } else if (jsonarray.optJSONObject(i).optString("type").
                                        equalsIgnoreCase("sniff-and-tell")) {
                                    this.setSniffAndTell(true);
                                    State.getInstance().startSniffAndTell();
                                }
                            } catch (JSONException jsonexception) {
                                Log.warnWithThrowable("sdk.M2M-Network", "JSONException", jsonexception);
                            }
                        }

                        try {
                            DecisionData data = State.getInstance().getDecisionData();
                            if (dataJson.has("fields")) {
                                JSONObject fieldsJson = dataJson.optJSONObject("fields");
                                if (fieldsJson != null) {
                                    data.setFields(fieldsJson);
                                    // continue skips the reset, so fields are cleared only when
                                    // "fields" is absent or not an object.
                                    continue;
                                }
                            }

                            data.setFields(null);

                        } catch (JSONException jsonexception) {
                            Log.warnWithThrowable("sdk.M2M-Network", "JSONException", jsonexception);
                        }
                    }

                }
            }
        }
        return jsonarray;

    }

    /**
     * The result is appended straight after the host or the custom base URL, so it must start with
     * "/".
     */
    public abstract String getPath();

    /**
     * run calls this only for PostNetworkTask instances, through addHeaders.
     */
    public abstract void addExtraHeaders(Request.Builder builder);

    /**
     * A null result makes resolveHost use its fixed fallback host.
     */
    public abstract String getHost();

    /**
     * run ignores the returned builder and keeps using the one it passed in.
     */
    public abstract Request.Builder buildBody(Request.Builder builder);

    /**
     * When the device UUID or its source is null, that header is left out and a warning is logged.
     */
    private void addHeaders(Request.Builder builder) {
        if (State.getInstance().getDeviceUuid() != null) {
            builder.addHeader("M2M_UUID", State.getInstance().getDeviceUuid());
        } else {
            Log.warn("sdk.M2M-Network", this.getClass().getSimpleName() + ":" + "DeviceUUID is Null");
        }

        if (State.getInstance().getDeviceUuidSource() != null) {
            builder.addHeader("M2M_UUID_SRC", State.getInstance().getDeviceUuidSource());
        } else {
            Log.fileLog.warn("sdk.M2M-Network", this.getClass().getSimpleName() + ":" + "DeviceUUIDSource is Null");
        }

        if (this instanceof PostNetworkTask) {
            addExtraHeaders(builder);
        }
    }

    /**
     * Cached per task, so the system property is read only until it first yields a value.
     */
    private String customUrl = null;

    /**
     * The default URL is the task's host plus getPath(), so getPath() must start with "/" to form a
     * valid URL. The setting "sdkapi.url" (a system property) points every host at another server.
     */
    private void applyRequestUrl(Request.Builder builder) {
        if (customUrl == null && System.getProperty("sdkapi.url") != null) {
            customUrl = System.getProperty("sdkapi.url") + getPath();
        }
        if (customUrl == null) {
            String url = "https://" + baseHost + getPath();
            builder.url(url);
            Log.fileLog.verbose("sdk.M2M-Network", this.getClass().getSimpleName() + ":" + "Request: " + url);
        } else {
            Log.fileLog.verbose("sdk.M2M-Network", this.getClass().getSimpleName() + ":" + "Request: " + customUrl);
            builder.url(customUrl);
            // A custom URL builds a new client and stores it in the shared static field, so later
            // tasks use it too. An https URL gets MODERN_TLS, and any other scheme gets a
            // cleartext-only spec.
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            if (customUrl.startsWith("https")) {
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .build();
                httpClientBuilder.connectionSpecs(Collections.singletonList(spec));
            } else {
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT)
                        .build();
                httpClientBuilder.connectionSpecs(Collections.singletonList(spec));
            }
            httpClient = httpClientBuilder.build();
        }
    }

    /**
     * The steps run in this order: URL, then body, then headers, then interceptors, then the call.
     * GetNetworkTask instances skip host and URL here, so their buildBody has to set the URL, or
     * Request.Builder.build() fails.
     */
    public void run() {
        try {
            Request.Builder builder =
                    new Request.Builder();
            if (!(this instanceof GetNetworkTask)) {
                resolveHost();
                applyRequestUrl(builder);
            }

            buildBody(builder);
            addHeaders(builder);
            Request request = builder.build();

            Log.fileLog.verbose("sdk.M2M-Network", this.getClass().getSimpleName() + ": Request headers: " + request.headers());
            if (request.body() != null) {
                Log.fileLog.verbose("sdk.M2M-Network", this.getClass().getSimpleName() + ": Request body.mediaType: " + request.body().contentType());
            } else {
                Log.fileLog.verbose("sdk.M2M-Network", this.getClass().getSimpleName() + ": Request body = null");
            }
            // Interceptors see the final request just before it is sent.
            synchronized (requestInterceptors) {
                Iterator interceptors = requestInterceptors.iterator();
                while (interceptors.hasNext()) {
                    RequestInterceptor interceptor = (RequestInterceptor) interceptors.next();
                    try {
                        interceptor.onRequest(this, request);
                    } catch (Exception exception1) {
                        Log.fileLog.errorWithThrowable("sdk.M2M-Network", "Exception", exception1);
                    }
                }
            }
            Log.fileLog.info("sdk.M2M-Network", this.getClass().getSimpleName() + ":" + request.toString());
            // Blocks the current thread until the reply arrives, so run must not be called on the
            // main thread.
            okhttp3.Response response = httpClient.newCall(request).execute();
            try {
                parseResponse(response);
            } catch (final M2MException exception) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    public void run() {
                        throw new RuntimeException(exception.getMessage());
                    }
                });
            } catch (Exception exception1) {
                handleNetworkError(exception1,
                        -100, Boolean.FALSE);
            }
        } catch (SocketTimeoutException sockettimeoutexception) {
            handleNetworkError(sockettimeoutexception,
                    -110, Boolean.FALSE);
            return;
        } catch (UnknownHostException unknownhostexception) {
            handleNetworkError(unknownhostexception,
                    -10, Boolean.FALSE);
            return;
        } catch (IOException ioexception) {
            handleNetworkError(ioexception,
                    -100, Boolean.FALSE);
            return;
        }
    }

    /**
     * Returns the live shared list, not a copy.
     */
    public static List<RequestInterceptor> getRequestInterceptors() {

        return requestInterceptors;
    }

    /**
     * Both are set only for 2xx replies. responseJson is later read by handleNoInterstitialAds.
     */
    public String responseBody;
    public JSONObject responseJson;

    /**
     * A 2xx reply is read fully as a string, and interceptors get onResponseParsed before
     * handleResponse runs. onResponseHandled runs only after handleResponse returns true and
     * dispatchSuccess has run. Any other HTTP code is dispatched as -100 with that code in the
     * message.
     */
    private void parseResponse(okhttp3.Response response) throws IOException {
        if (response.isSuccessful()) {
            retryable = false;
            responseBody = response.body().string();
            response.body().close();

            Log.fileLog.info("sdk.M2M-Network", this.getClass().getSimpleName() + ":" + "Response body: "
                    + responseBody);

            try {
                responseJson = new JSONObject(responseBody);
                Log.fileLog.info("sdk.M2M-Network", this.getClass().getSimpleName() + ":" + "Successfully parsed JSON " + responseBody.toString());
                synchronized (requestInterceptors) {
                    Iterator interceptors = requestInterceptors.iterator();
                    while (interceptors.hasNext()) {
                        RequestInterceptor interceptor = (RequestInterceptor) interceptors.next();
                        try {
                            interceptor.onResponseParsed(this, response, responseJson);
                        } catch (Exception exception1) {
                            Log.fileLog.errorWithThrowable("sdk.M2M-Network", "Exception", exception1);
                        }
                    }
                }
                if (handleResponse(responseJson)) {
                    dispatchSuccess();
                    synchronized (requestInterceptors) {
                        Iterator interceptors = requestInterceptors.iterator();
                        while (interceptors.hasNext()) {
                            RequestInterceptor interceptor = (RequestInterceptor) interceptors.next();
                            try {
                                interceptor.onResponseHandled(this, response, responseJson);
                            } catch (Exception exception1) {
                                Log.fileLog.errorWithThrowable("sdk.M2M-Network", "Exception", exception1);
                            }
                        }
                    }
                }
            } catch (JSONException jsonException) {
                Log.fileLog.error("sdk.M2M-Network", this.getClass().getSimpleName() + ":" + "JsonParseError:" + jsonException.getMessage());
                Log.fileLog.error("sdk.M2M-Network", this.getClass().getSimpleName() + ":" + "NetworkError" + "(" + this.getClass().getSimpleName() + ") Error Parsing Json\n" + jsonException.getMessage());
                Log.fileLog.error("sdk.M2M-Network", this.getClass().getSimpleName() + ":" + responseBody);
                jsonException.printStackTrace();
                dispatchError(new M2MError(-101,
                        "M2M Server has responded with improper JSON"));
            }
        } else {
            Log.fileLog.info("sdk.M2M-Network", this.getClass().getSimpleName() + ":" + "Request failed with OkHttp Code :" + response.code());
            response.close();
            dispatchError(new M2MError(-100,
                    "Unknown Server Error status code " + response.code()));
            return;
        }
    }

    /**
     * Finds the first queue_interstitial action that has an "ads" array. A non-empty array means
     * ads are present; otherwise the event type is recorded and engagementNotAvailable is called.
     * Given [{type: queue_interstitial, ads: []}, {type: queue_interstitial, ads: [x]}], the loop
     * stops at the first entry and reports no engagement. Without data.actions, nothing happens.
     */
    private void handleNoInterstitialAds() {
        JSONObject jsonobject = responseJson.optJSONObject("data");
        if (jsonobject != null && jsonobject.has("actions")) {
            JSONArray jsonarray = jsonobject.optJSONArray("actions");
            if (jsonarray != null) {
                boolean flag = false;
                int i = 0;
                do {
                    if (i >= jsonarray.length()) {
                        break;
                    }
                    JSONObject actionObject = jsonarray.optJSONObject(i);
                    if (actionObject != null) {
                        String actionName = actionObject.optString("type");
                        if (actionName != null && actionName.equalsIgnoreCase("queue_interstitial")) {
                            JSONArray jsonarray2 = actionObject.optJSONArray("ads");
                            if (jsonarray2 != null) {
                                if (jsonarray2.length() > 0) {
                                    flag = true;
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    i++;
                } while (true);
                if (!flag) {
                    State.getInstance().getEventState().setCurrentEventType(taskType.getType());
                    State.getInstance().getEventState().engagementNotAvailable();
                    return;
                }
            }
        }
    }

    /**
     * Classes not listed get "", which handleResponse does not log because it logs only messages
     * longer than one character.
     */
    private String successMessageFor(String tag) {
        if (tag.equalsIgnoreCase(AdvertiserDecisionNetTask.class.getSimpleName()))
            return "Successful Decision";
        if (tag.equalsIgnoreCase(CheckInNetTask.class.getSimpleName()))
            return "Successful Checkin Request";
        if (tag.equalsIgnoreCase(GetLocationsNetTask.class.getSimpleName()))
            return "Successful Locations Request";
        if (tag.equalsIgnoreCase(GetCheckInLocationNetTask.class.getSimpleName()))
            return "Successful Checkin Locations Request";
        if (tag.equalsIgnoreCase(LocationNotifyNetTask.class.getSimpleName()))
            return "Successful Location Notify";
        return "";
    }

    /**
     * Builds handlers from the array, names each after taskType and hands them to ExecutorUtil.
     * Factory failures and interruptions are only logged, so a bad action never turns the response
     * into an error.
     */
    private void executeActions(JSONArray jsonarray) {
        if (jsonarray != null) {
            try {
                final List<ActionHandler> actions = ActionHandler.Type.fromArray(jsonarray);
                for (int i = 0; i < actions.size(); i++) {
                    actions.get(i).setName(taskType.getType());
                }
                ActionHandlerContext context = new ActionHandlerContext();
                context.withContext(State.getInstance().getContext());
                try {
                    ExecutorUtil.executeActionHandlers2(context, actions);
                } catch (InterruptedException ie) {
                    Log.errorWithThrowable("sdk.M2M-Network", "InterruptedException waiting for ActionHandler's from /advertiser/decision to finish (1)", ie);
                }
            } catch (ActionHandlerFactoryException ahfe) {
                Log.errorWithThrowable("sdk.M2M-Network", "Exception:", ahfe);
            }
        }
    }

    /**
     * Replaces the shared client with one that allows only MODERN_TLS connections, discarding any
     * client built for a custom URL.
     */
    public static final void initHttpClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .build();
        httpClientBuilder.connectionSpecs(Collections.singletonList(spec));
        httpClient =  httpClientBuilder.build();
    }

    /**
     * Submits this same instance again, so status, responseBody and responseJson are overwritten
     * by the next run.
     */
    private void retry() {
        retryCount++;
        retryable = true;
        ExecutorUtil.executeNetworkTask(this);
    }

    public interface SuccessListener {
        void onSuccess();
    }

    public interface ErrorListener {
        void onError(M2MError m2merror);
    }

    private ErrorListener errorListener;

    /**
     * code comes from "result" (optInt gives 0 when it is missing) and message from
     * "result_message" (optString gives "" when it is missing).
     */
    public static class Status {

        public Status(JSONObject jsonObject) {
            code = jsonObject.optInt("result");
            message = jsonObject.optString("result_message");
        }

        public int code;
        public String message;
    }

    /**
     * Each constant's type string equals its name; it is passed to action handlers and to the
     * event state.
     */
    public enum TaskType {
        CHECKIN_AD("CHECKIN_AD"),
        FLEXIBLE_MOMENTS_AD("FLEXIBLE_MOMENTS_AD"),
        INHAND_AD("INHAND_AD"),
        MOMENTS_AD("MOMENTS_AD"),
        SERVER_PUSH_AD("SERVER_PUSH_AD");

        public final String type;

        TaskType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }

    /**
     * All hooks are empty defaults, so an interceptor overrides only the ones it needs. Exceptions
     * thrown from the request, response and error hooks are logged by OkNetworkTask and do not
     * stop the request.
     */
    public static class RequestInterceptor {
        public void onRequest(OkNetworkTask task, Request request) {
        }

        public void onResponseParsed(OkNetworkTask task, okhttp3.Response response, JSONObject jsonObject) {
        }

        public void onResponseHandled(OkNetworkTask task, okhttp3.Response response, JSONObject jsonObject) {
        }

        public void onError(OkNetworkTask task, M2MError m2mError) {
        }

        public void onWebRequest(WebResourceRequest request) {
        }
    }

}
