package com.nortafen.m2m.data;

/**
 * Build constants of the SDK: the release and build numbers sent with every request.
 */
public class Constants_BuildGenerated {
	public static final String m2mRelease = "415";

	public static final int m2mBuild = 411;
}
