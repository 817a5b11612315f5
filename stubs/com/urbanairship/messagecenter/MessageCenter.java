/*
 * Stand-in for Urban Airship's message center (urbanairship-message-center is served by no registry).
 * Its inbox lives in memory and holds the messages the push integration delivered.
 */
package com.urbanairship.messagecenter;

public class MessageCenter {
	private static final MessageCenter shared = new MessageCenter();
	private final Inbox inbox = new Inbox();

	public static MessageCenter shared() {
		return shared;
	}

	public Inbox getInbox() {
		return inbox;
	}
}
