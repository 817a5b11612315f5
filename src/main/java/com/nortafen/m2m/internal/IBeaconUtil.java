package com.nortafen.m2m.internal;

import android.content.Context;

import com.nortafen.m2m.internal.radiusnetworks.ibeacon.IBeaconManager;

// Checks the IBeaconManager availability; returns the result as a Boolean,
// or the exception thrown by the check.
public class IBeaconUtil {

	Context context = null;

	public IBeaconUtil(Context context) {
		this.context = context;
	}

	public Object checkBeaconManager() {
		try {
			// The exception is returned instead of thrown, so callers must check with instanceof
			// before casting the result.
			boolean checkBeacon = IBeaconManager.getInstanceForApplication(context).checkAvailability();
			if (checkBeacon == false) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return e;

		}
	};

}
