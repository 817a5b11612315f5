/*
 * Builds the POST request body for reporting an app or push event. Callers first set the event
 * name, timestamp, type value and impression id on the task. addRequestParams then copies those
 * into the JSON object it is given, adding the last known user location and an event request id
 * from RequestID.
 */
package com.nortafen.m2m.internal.network

import com.nortafen.m2m.internal.State
import com.nortafen.m2m.internal.geofence.LocationManager
import com.nortafen.m2m.internal.log.Log
import org.json.JSONObject

class LogEventNetTask : PostNetworkTask() {
    override fun getPath(): String {
        return "/log/event"
    }

    override fun addRequestParams(json: JSONObject?): JSONObject? {
        // Fields are written only into a non-null object; with null nothing is added and only the
        // log line runs.
        if (json != null) {
            json.put("event_name", eventName)
            if (typeValue != null) {
                json.put("type_value", typeValue)
            }
            if (impressionId != null) {
                // A push_received event sends its impression id under inm_push_id, and every other
                // event name uses impression_id. The nullable equals returns false for a null
                // name, so that case takes the else branch.
                if (eventName.equals(pushReceivedEvent)) {
                    json.put("inm_push_id", impressionId)
                } else {
                    json.put("impression_id", impressionId)
                }
            }
            Json.putUserLocation(json, LocationManager.getInstance(State.getInstance().context).lastUserLocation)
            json.put("eventRequestId", RequestID.nextEventRequestId())
            json.put("event_timestamp", eventTimestamp)
        }

        Log.error(TAG, "LogEventNetTask Parms - $json")

        return null
    }

    var typeValue: String? = null
    var impressionId: String? = null

    private var eventName:String? = null
    fun setEventName(eventName:String?){
        this.eventName = eventName
    }

    private var eventTimestamp:Long? = null
    fun setEventTimestamp(eventTimestamp:Long?){
        this.eventTimestamp = eventTimestamp
    }

    companion object {
        private val TAG = "sdk." + DeviceLogEventNetTask::class.java.simpleName
        val appOpenEvent: String = "app_open"
        val appCloseEvent: String = "app_close"
        val pushReceivedEvent: String = "push_received"
        val pushTappedEvent: String = "push_tapped"
    }
    override fun getHost(): String? {
        return "api.example"
    }
}
