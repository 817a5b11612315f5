/*
 * Stand-in for Urban Airship's attribute editor (urbanairship-core is served by no registry): the values set
 * are applied together to the attributes it edits.
 */
package com.urbanairship.channel;

import java.util.HashMap;
import java.util.Map;

public class AttributeEditor {
	private final Map<String, Object> attributes;
	private final Map<String, Object> pending = new HashMap<>();

	public AttributeEditor(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	public AttributeEditor setAttribute(String key, int value) {
		pending.put(key, value);
		return this;
	}

	public void apply() {
		attributes.putAll(pending);
	}
}
