/*
 * Stand-in for Urban Airship's analytics (urbanairship-core is served by no registry): keeps the custom
 * events tracked, in order, for a run to read back; nothing is uploaded.
 */
package com.urbanairship.analytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Analytics {
	private final List<CustomEvent> events = new CopyOnWriteArrayList<>();

	public void addEvent(CustomEvent event) {
		events.add(event);
	}

	public List<CustomEvent> getEvents() {
		return events;
	}
}
