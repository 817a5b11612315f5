/*
 * Sends an account deletion request and reports the outcome through a local broadcast with the
 * action "DeleteRequestCompleted". onPostExecute passes a non-null JSON response to
 * handleResponse. handleResponse broadcasts "result" = "success" only when no exception key is
 * present and "deleted" is true. In every other case it broadcasts "failure", with whatever
 * message and code it can extract.
 */
package com.nortafen.listbliss.network

import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.nortafen.listbliss.app.ListBliss
import com.nortafen.listbliss.util.LBConstants

import org.json.JSONException
import org.json.JSONObject

internal class DeleteRequest(params: HashMap<String, Any>) : BaseRequest("/account/delete", params, LBConstants.ENABLED_FLAG) {
    private fun sendFailureBroadcast(json: JSONObject) {
        val result = Intent("DeleteRequestCompleted")
        Log.d("DELETE_FAILURE", json.toString())
        // Either key spelling may hold the exception object. If the lookup throws, the catch puts
        // the parser message in "code".
        result.putExtra("result", "failure")
        try  {
            // Example: {"deleted": false} has neither key, so getJSONObject("Exception") throws,
            // and the broadcast carries only the parser message as "code".
            val exception = if (json.has("exception")) json.getJSONObject("exception") else json.getJSONObject("Exception")
            if (exception.has("message")) {
                result.putExtra("message",
                    exception.getString("message"))
            }
            if (exception.has("code")) {
                result.putExtra("code",
                    exception.getString("code"))
            }
        } catch (e: JSONException) {
            result.putExtra("code", e.localizedMessage)
        }
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().applicationContext).sendBroadcast(result)
    }
    private fun sendSuccessBroadcast() {
        val result = Intent("DeleteRequestCompleted")
        result.putExtra("result", "success")
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().applicationContext).sendBroadcast(result)
    }
    private fun handleResponse(json: JSONObject) {
        Log.d("LISTBLISS", "Delete: $json")
        try {
            if (json.has("exception") ||
                json.has("Exception") ) {
                sendFailureBroadcast(json)
                return
            }
            // getBoolean throws JSONException when "deleted" is missing or is not a boolean, and
            // the catch below turns that into a failure.
            if (!json.getBoolean("deleted")) {
                sendFailureBroadcast(json)
                return
            }
            sendSuccessBroadcast()
        } catch (e: JSONException) {
            e.printStackTrace()
            // Parse errors become a failure broadcast built from errorResponse(e) rather than from
            // the response that was received.
            sendFailureBroadcast(errorResponse(e))
        }
    }
    companion object {}
    override fun onPostExecute(json: JSONObject?) {
        // Don't use errorResponse here since the API return an "exception" that we care about
        if (json != null) {
            handleResponse(json)
        }
    }
}
