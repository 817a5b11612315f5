/*
 * Stand-in for Urban Airship's channel (urbanairship-core is served by no registry): an id made on this device.
 */
package com.urbanairship.channel;

import java.util.UUID;

public class AirshipChannel {
	private final String id = UUID.randomUUID().toString();

	public String getId() {
		return id;
	}
}
