package com.nortafen.m2m.internal.network;

import android.content.Context;

/**
 * A decision request of the SDK's older network API, as AdvertisingDecisionListener reads it.
 */
public class AdvertiserDecisionNetTask$Request extends NetworkTask$Request {
	public AdvertiserDecisionNetTask$Request(Context context) {
		super(context);
	}
}
