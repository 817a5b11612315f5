/*
 * Reads one serialized object from a private app file on its own thread and reports the result
 * through the given Handler. context, fileName and handler must be set before start(). Exactly one
 * Message is sent, on success or failure, so the receiver's thread never waits for a reply that
 * does not come.
 */
package com.nortafen.m2m.geofence.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

final class InternalStorageUtility$2 extends Thread {

	Context context = null;
	String fileName = null;
	Handler handler = null;

	@Override
	public void run() {
		Object returnObject = null;

		Message message;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
			ObjectInputStream is = new ObjectInputStream(fis);
			returnObject = (Object) is.readObject();
			is.close();
			// The success message is built only after readObject returns. Any exception before
			// that point leaves the message to one of the catch branches.
			message = Message.obtain(handler, 1, returnObject);

		} catch (FileNotFoundException e) {
			// A missing file gets the same what value as any other failure, so the receiver can
			// only tell them apart by the exception's class.
			message = Message.obtain(handler, 0, e);
		} catch (Exception e) {
			message = Message.obtain(handler, 0, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignored) {
				}
			}
		}
		// what 1 carries the read object, what 0 carries the exception
		handler.sendMessage(message);
	}

}
