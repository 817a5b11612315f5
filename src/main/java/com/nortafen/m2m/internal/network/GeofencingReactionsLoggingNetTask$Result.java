/*
 * Result that wraps the parsed JSON response and its Context. The logging task builds it before
 * trimming its buffer.
 */
package com.nortafen.m2m.internal.network;

import android.content.Context;

import org.json.JSONObject;

public class GeofencingReactionsLoggingNetTask$Result extends NetworkTask$Result
{
	public GeofencingReactionsLoggingNetTask$Result(Context context, JSONObject response)
	{
		super(context, response);
	}
}
