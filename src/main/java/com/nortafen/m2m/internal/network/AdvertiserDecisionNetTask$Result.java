package com.nortafen.m2m.internal.network;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * A decision result of the SDK's older network API, as AdvertisingDecisionListener reads it: the
 * envelope and the decision's action handlers.
 */
public class AdvertiserDecisionNetTask$Result extends NetworkTask$Result {
	public List actions = new LinkedList();

	public AdvertiserDecisionNetTask$Result(Context context, JSONObject json) {
		super(context, json);
	}
}
