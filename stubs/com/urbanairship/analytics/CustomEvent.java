/*
 * Stand-in for Urban Airship's custom event (urbanairship-core is served by no registry): a name and its
 * string properties.
 */
package com.urbanairship.analytics;

import java.util.HashMap;
import java.util.Map;

public class CustomEvent {
	private final String eventName;
	private final Map<String, String> properties;

	private CustomEvent(String eventName, Map<String, String> properties) {
		this.eventName = eventName;
		this.properties = properties;
	}

	public static Builder newBuilder(String eventName) {
		return new Builder(eventName);
	}

	public String getEventName() {
		return eventName;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public static class Builder {
		private final String eventName;
		private final Map<String, String> properties = new HashMap<>();

		private Builder(String eventName) {
			this.eventName = eventName;
		}

		/**
		 * Only string values are taken here; Airship's builder also takes numbers, booleans and
		 * JSON values.
		 */
		public Builder addProperty(String name, String value) {
			properties.put(name, value);
			return this;
		}

		public CustomEvent build() {
			return new CustomEvent(eventName, properties);
		}
	}
}
