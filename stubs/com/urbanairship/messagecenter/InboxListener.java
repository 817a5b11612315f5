/*
 * Stand-in for Urban Airship's message-center inbox listener (served by no registry).
 */
package com.urbanairship.messagecenter;

public interface InboxListener {
	void onInboxUpdated();
}
