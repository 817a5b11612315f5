package com.nortafen.m2m;

import org.json.JSONObject;

/**
 * Receives the SDK's events. The app sets its own subclass with M2MBeaconMonitor.setListener;
 * every method does nothing here but record the current event type and impression id.
 */
public class M2MListener {
    private String currentEventType;
    private String impressionId;

    public void onStartM2MService() {
    }

    public void onM2MServiceStopped() {
    }

    public void onError(JSONObject error) {
    }

    public void onDetection(JSONObject detection) {
    }

    public void onM2mDecisionWithData(JSONObject data) {
    }

    public void engagementReceived() {
    }

    public void engagementPreloaded() {
    }

    public void engagementShowing() {
    }

    public void engagementDismissed() {
    }

    public void engagementNotAvailable() {
    }

    public void unload() {
    }

    /**
     * An engagement failed to load with that error code.
     */
    public void onError(int errorCode) {
    }

    public void setCurrentEventType(String currentEventType) {
        this.currentEventType = currentEventType;
    }

    public String getCurrentEventType() {
        return currentEventType;
    }

    public void setImpressionId(String impressionId) {
        this.impressionId = impressionId;
    }

    public String getImpressionId() {
        return impressionId;
    }
}
