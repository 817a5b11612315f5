/*
 * Builds the POST body shared by its subclasses. buildBody collects config values and state such
 * as keywords and the server UUID, then device and client details from addClientParams, which
 * calls the subclass's addRequestParams last. The body is sent as JSON, or form-encoded through
 * Json.toQueryString when useFormEncoding is set. addExtraHeaders adds a signed header, and
 * OkNetworkTask calls it only for PostNetworkTask instances.
 */
package com.nortafen.m2m.internal.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.LocationUtil;
import com.nortafen.m2m.internal.util.M2MUtil;
import com.nortafen.m2m.internal.util.StringExtensionsKt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PostNetworkTask extends OkNetworkTask {

    /**
     * Chooses both the body encoding and its media type in buildBody.
     */
    protected boolean useFormEncoding = false;

    /**
     * The "Z" pattern formats the current offset as, for example, "+0530" or "-0800". Formatting
     * the current date means daylight saving time is included.
     */
    private String getTimezoneOffset() {
        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);
        TimeZone tz = TimeZone.getDefault();
        sdf.setTimeZone(tz);
        Date date = new java.util.Date();
        String tzString = sdf.format(date);
        return tzString;
    }

    /**
     * The header is added only when the config and its instance ID exist. Its value comes from
     * hmacSha256 over the instance ID and the fixed key.
     */
    public void addExtraHeaders(Request.Builder builder) {
        M2MSvcConfig config = M2MSvcConfig.getInstance();
        if (config != null && config.getInstanceId() != null) {
            final String hash_key = "NkRGREM4OUQtMEZCOC00QTMwLTlGMkUtN0JFOTZBNjM2NUQw";
            builder.addHeader("inMarket-hmac", StringExtensionsKt.hmacSha256(config.getInstanceId(), hash_key));
        }
    }

    /**
     * Flags are sent as "1"/"0" strings and client_timestamp is in seconds. addRequestParams runs
     * last, so a subclass can overwrite any key, because put replaces existing values. Its return
     * value is ignored, so the subclass must change the object it is given.
     */
    private JSONObject addClientParams(Context context, JSONObject json) throws JSONException {
        SharedPreferences preferences = context.getSharedPreferences("m2m_state", 0);
        String push_token = preferences.getString("push_token", null);
        if (push_token != null) {
            json.put("push_token", push_token);
        }
        // isBackground and isAppBackground always carry the same value.
        json.put("isBackground", State.getInstance().isInBackground(context) ? "1" : "0");
        json.put("isAppBackground", State.getInstance().isInBackground(context) ? "1" : "0");
        json.put("client_timestamp", System.currentTimeMillis() / 1000L);
        json.put("m2m_rels", "415");
        json.put("m2m_build", String.valueOf(411));
        json.put("request_id", RequestID.nextGeneralRequestId());
        JSONObject jsonClientStatus = new JSONObject();
        jsonClientStatus.put("bt_broken", State.getInstance().isBluetoothBroken());
        json.put("client_status", jsonClientStatus);
        json.put("limit_ad_tracking", State.getInstance().isLimitAdTracking() ? "1" : "0");
        json.put("uuid", State.getInstance().getDeviceUuid());
        json.put("uuid_type", State.getInstance().getDeviceUuidSource());
        json.put("location_permission", LocationUtil.getLocationPermissionStatus(context));
        json.put("precise", LocationUtil.hasFineLocationPermission(context) ? "1" : "0");
        json.put("os_type", "android");
        json.put("device_model", Build.MODEL);
        json.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        json.put("battery_level", PublisherInitNetTask.getBatteryLevel(context));
        json.put("client_timezone_offset", getTimezoneOffset());
        json.put("ext_params", "");
        TelephonyManager tele = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        json.put("carrier", tele.getNetworkOperatorName());
        addRequestParams(json);
        return json;
    }

    @Override
    public Request.Builder buildBody(Request.Builder builder) {
        JSONObject json = new JSONObject();
        Context context = State.getInstance().getContext();

        try {
            M2MSvcConfig config = M2MSvcConfig.getInstance();
            if (config != null) {
                if (config.getInstanceId() != null) {
                    json.put("inst_id", config.getInstanceId());
                    json.put("inst_sign", config.getInstanceIdSignature());
                } else if (!(this instanceof PublisherInitNetTask)){
                    Log.fileLog.error("sdk.M2M-Network", "instanceId is null");
                }
                if (config.getApplicationUuid() != null) {
                    json.put("app_uuid", config.getApplicationUuid());
                }
                if (config.getPublisherUserId() != null) {
                    json.put("pub_uid", config.getPublisherUserId());
                }
                json.put("wait_for_ready", (config.isWaitForReady() ? "1" : "0"));
                json.put("wait_for_ready_flag", (config.isWaitForReady() ? "1" : "0"));
                json.put("demo_mode", (config.isDemoModeOn() ? "1" : "0"));
                json.put("stop_flag", (config.isStopped() ? "1" : "0"));
                json.put("stopped,", (config.isStopped() ? "1" : "0"));
            } else {
                Log.fileLog.error("sdk.M2M-Network", "Config is null");
            }

            if (State.getInstance().getKeywords() != null) {
                // Keywords are converted to a JSONObject and sent as its string form, not as a
                // nested object.
                json.put("keywords", (new JSONObject(State.getInstance().getKeywords())).toString());
            }
            if (State.getInstance().getServerUuid() != null) {
                json.put("server_uuid", State.getInstance().getServerUuid());
            }

            json.put("remote_notifications_enabled", String.valueOf((new M2MUtil(context)).isNotificationEnabled()));

            json = addClientParams(context, json);

        } catch (Exception e) {
            Log.fileLog.error("sdk.M2M-Network", "Error buiding post for " + this.getClass().getSimpleName());
            Log.fileLog.error("sdk.M2M-Network", "Error " + e.getMessage() + ":" + e.getCause());
            e.printStackTrace();
        }

        // The body and its media type follow the same flag, so the content type always matches the
        // encoding.
        String bodyAsString = useFormEncoding ? Json.toQueryString(json) : json.toString();
        Log.fileLog.verbose("sdk.M2M-Network", this.getClass().getSimpleName() +":"+"Request body: "+bodyAsString);
        builder.post(RequestBody.create(useFormEncoding ? FORM_MEDIA_TYPE : JSON_MEDIA_TYPE, bodyAsString));
        return builder;
    }

    /**
     * Called last by addClientParams with the body built so far; only changes made to that object
     * are sent.
     */
    public abstract JSONObject addRequestParams(JSONObject jsonobject) throws JSONException;

}
