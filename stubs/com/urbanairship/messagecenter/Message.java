/*
 * Stand-in for an Urban Airship message-center message (served by no registry).
 */
package com.urbanairship.messagecenter;

public class Message {
	private final String title;
	private final String body;
	private boolean read;

	Message(String title, String body) {
		this.title = title;
		this.body = body;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public boolean isRead() {
		return read;
	}

	public void markRead() {
		if (read) return;
		read = true;
		MessageCenter.shared().getInbox().notifyUpdated();
	}
}
