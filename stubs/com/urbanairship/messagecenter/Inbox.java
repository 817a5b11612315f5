/*
 * Stand-in for Urban Airship's message-center inbox (served by no registry): messages in memory, newest first.
 */
package com.urbanairship.messagecenter;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Inbox {
	private final List<Message> messages = new ArrayList<>();
	private final List<InboxListener> listeners = new CopyOnWriteArrayList<>();

	public void addListener(InboxListener listener) {
		listeners.add(listener);
	}

	public void removeListener(InboxListener listener) {
		listeners.remove(listener);
	}

	public synchronized List<Message> getMessages() {
		return new ArrayList<>(messages);
	}

	public synchronized int getUnreadCount() {
		int unread = 0;
		for (Message m : messages) if (!m.isRead()) unread++;
		return unread;
	}

	/** The push integration hands a delivered message to the inbox. */
	public void deliverPush(String title, String body) {
		Message message = new Message(title, body);
		synchronized (this) {
			messages.add(0, message);
		}
		notifyUpdated();
	}

	void notifyUpdated() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (InboxListener l : listeners) l.onInboxUpdated();
		});
	}
}
