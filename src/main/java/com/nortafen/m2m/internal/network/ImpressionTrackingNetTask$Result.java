/*
 * Result type with no Context and no response. Both are passed to the base class as null.
 */
package com.nortafen.m2m.internal.network;

public class ImpressionTrackingNetTask$Result extends NetworkTask$Result
{
	protected ImpressionTrackingNetTask$Result()
	{
		super(null, null);
	}
}
