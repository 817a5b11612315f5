/*
 * Request that carries only the Android Context, which the logging task uses to load stored
 * reactions and config.
 */
package com.nortafen.m2m.internal.network;

import android.content.Context;

public class GeofencingReactionsLoggingNetTask$Request extends NetworkTask$Request
{
	public GeofencingReactionsLoggingNetTask$Request(Context context)
	{
		super(context);
		this.context = context;
	}
}
