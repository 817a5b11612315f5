/*
 * Request that holds the Context and the full URL that the impression task posts to unchanged.
 */
package com.nortafen.m2m.internal.network;

import android.content.Context;

public class ImpressionTrackingNetTask$Request extends NetworkTask$Request
{
	String url;
	
	public ImpressionTrackingNetTask$Request(Context context, String url)
	{
		super(context);
		
		this.url = url;
	}
}
