/*
 * Writes one Serializable object to a private app file on its own thread, using Java
 * serialization. The creator sets context, fileName and serializable before start(). run reads
 * those fields once, only logs the outcome and gives nothing back to the caller.
 */
package com.nortafen.m2m.geofence.utils;

import android.content.Context;

import com.nortafen.m2m.internal.log.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

final class InternalStorageUtility$1 extends Thread {

	Context context = null;
	String fileName = null;
	Serializable serializable = null;

	@Override
	public void run() {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE creates the file or replaces an existing one of that name, rather than
			// appending to it.
			fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			final ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(serializable);
			oos.close();

			Log.verbose("TAG", "Success writing '"
					+ fileName + "' to local storage directory");

		} catch (Exception e) {
			Log.verboseWithThrowable("TAG", "Error writing "
					+ serializable.getClass() + " to "
					+ StringUtil.toQuotedString(fileName), e);
		} finally {
			// Closing fos here also frees the file when the ObjectOutputStream constructor or
			// writeObject throws. A failing close is ignored.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
