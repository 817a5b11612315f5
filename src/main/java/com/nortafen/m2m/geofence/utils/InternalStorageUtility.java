package com.nortafen.m2m.geofence.utils;

import android.content.Context;

import com.nortafen.m2m.internal.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class InternalStorageUtility {
	/**
	 * Reads an object that had been previously stored to local storage.
	 * 
	 * NOTE: This will ignore any SIGNATURE VERSION problems and return null.
	 * 
	 * @param context
	 *            The application's android context (i.e. a Service)
	 * @param fileName
	 *            The name of the file to read from
	 * @return The object in the specified fileName if it exists and is readable
	 *         otherwise returns null.
	 */
	public static Object readFromLocalStorage(Context context, String fileName) {

		// Any failure, including a missing file or a changed class version, ends in null, so a
		// missing file and an unreadable one look the same to the caller.
		Object returnObject = null;

		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
			ObjectInputStream is = new ObjectInputStream(fis);
			returnObject = (Object) is.readObject();
			is.close();

		} catch (Exception e) {
			returnObject = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignored) {
				}
			}
		}

		// Will return null if there was any kind of execution error (i.e. if
		// the file was not found).
		return returnObject;

	}

	/**
	 * Returns null on any read failure. Corrupt data, unknown classes and I/O errors are logged at
	 * verbose level; a changed serialization id is not logged.
	 */
	public static Object deserializeObject(byte[] bytes) {
		Object returnObject = null;
		ObjectInputStream is;
		try {
			is = new ObjectInputStream(new ByteArrayInputStream(bytes));
			returnObject = (Object) is.readObject();
			is.close();
		} catch (ClassNotFoundException e) {
			Log.verboseWithThrowable("TAG", "DatabaseManager.deserializeObject", e);
		} catch (StreamCorruptedException e) {
			Log.verboseWithThrowable("TAG", "DatabaseManager.deserializeObject", e);
		} catch (InvalidClassException e) {
			// swallow quietly...this happens when the serialization id of
			// the persisted object changed
			returnObject = null;
		} catch (IOException e) {
			Log.verboseWithThrowable("TAG", "DatabaseManager.deserializeObject", e);
		}

		return returnObject;
	}

	/**
	 * 
	 * Writes a serializable object to local storage.
	 * 
	 * @param context
	 *            The application's android context (i.e. a Service)
	 * @param serializable
	 *            The object to store locally
	 * @param fileName
	 *            The name of the file to write
	 */
	public static void writeToLocalStorage(Context context,
			Serializable serializable, String fileName) {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name, so the file holds only this
			// one object.
			fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			final ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(serializable);
			// Closing flushes the buffered object data, and the success line is logged only after
			// that.
			oos.close();
			fos = null;

			Log.verbose("TAG", "Success writing '"
					+ fileName + "' to local storage directory");

		} catch (Exception e) {
			// Errors are logged and any partly written file is removed, so the caller gets no
			// sign that the write did not happen.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
				context.deleteFile(fileName);
			}
			Log.warn("TAG",
					"Error writing " + serializable.getClass() + " to "
							+ StringUtil.toQuotedString(fileName) + ": "
							+ e.getMessage());

		}
	}

	/**
	 * Returns null if writing fails.
	 */
	public static byte[] serializeObject(Serializable object) {
		byte[] objBytes = null;
		final ByteArrayOutputStream database = new ByteArrayOutputStream();
		try {
			final ObjectOutputStream deserializer = new ObjectOutputStream(
					database);
			deserializer.writeObject(object);
			deserializer.close();
			// The bytes are taken after close, so everything the object stream buffered is
			// included.
			objBytes = database.toByteArray();
		} catch (IOException e) {
			Log.verboseWithThrowable("TAG", "DatabaseManager.serializeObject", e);
		}

		return objBytes;

	}

}
