/*
 * Stand-in for Urban Airship's contact (urbanairship-core is served by no registry): keeps the named user it
 * is identified as and the attributes applied to it, for a run to read back; nothing is sent anywhere.
 */
package com.urbanairship.contact;

import com.urbanairship.channel.AttributeEditor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Contact {
	private volatile String namedUserId;
	private final Map<String, Object> attributes = new ConcurrentHashMap<>();

	public void identify(String namedUserId) {
		this.namedUserId = namedUserId;
	}

	public String getNamedUserId() {
		return namedUserId;
	}

	public AttributeEditor editAttributes() {
		return new AttributeEditor(attributes);
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
