package com.nortafen.m2m.internal.data;

import com.nortafen.m2m.data.Constants_BuildGenerated;

/**
 * This class vends a set of static final data member for m2m
 */
@SuppressWarnings("SpellCheckingInspection")
public final class M2mConstants extends Constants_BuildGenerated {

	/**
	 * These are compile-time constants and are inlined into callers, so a change here takes effect
	 * only after those callers are recompiled.
	 */
	public static final boolean enableLogging = true;

	public static final boolean enableAnalytics = true;

	public enum initReason {M2M_START, M2M_PUBLISHER_USER_ID, M2M_WAIT_FOR_READY, M2M_OTHER, M2M_STOP, M2M_SCANSENSE, M2M_INIT_EXPIRED};

	/**
	 * Device log types; only the types the server lists in device_log_types are sent.
	 */
	public static final class DeviceLogTypes {
		public static final String CAMPAIGN = "campaign";
	}


}
