/*
 * Java-serialization helpers that move an object to and from a File or a byte array. Each failure
 * is logged at verbose level and swallowed. The readers and toBytes return null, and
 * writeObjectToFile returns nothing, so the caller must treat null as failure. fromBytes expects
 * bytes produced by toBytes.
 */
package com.nortafen.m2m.internal;

import android.annotation.SuppressLint;

import com.nortafen.m2m.internal.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Utility methods for IO.
 * 
 */
@SuppressLint("NewApi")
public final class IoUtil {
	private static final String logTag = IoUtil.class.getCanonicalName();

	/**
	 * Static helpers only, so no instances are made.
	 */
	private IoUtil() {
	}

	public static Object readObjectFromFile(File file) {
		FileInputStream fileIn = null;
		ObjectInputStream objectIn = null;
		try {
			Object obj;
			try {
				fileIn = new FileInputStream(file);
				objectIn = new ObjectInputStream(fileIn);
				obj = objectIn.readObject();
			} finally {
				if (objectIn != null) {
					objectIn.close();
				}
				if (fileIn != null) {
					fileIn.close();
				}
			}
			return obj;

		} catch (IOException e) {
			Log.verboseWithThrowable(logTag, "IOException", e);
			return null;
		} catch (ClassNotFoundException e) {
			Log.verboseWithThrowable(logTag, "ClassNotFoundException", e);
			return null;
		}
	}

	public static void writeObjectToFile(File file, Serializable object) {
		FileOutputStream fileOut = null;
		ObjectOutputStream objectOut = null;

		try {
			try {
				// The result is ignored: for an existing file, FileOutputStream truncates it
				// anyway.
				file.createNewFile();
				fileOut = new FileOutputStream(file);
				objectOut = new ObjectOutputStream(fileOut);
				objectOut.writeObject(object);
			} finally {
				if (objectOut != null) {
					objectOut.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			}

		} catch (IOException e) {
			Log.verboseWithThrowable(logTag, "IOException", e);
		}
	}

	/**
	 * The object serialized, or null when it can't be.
	 */
	public static byte[] toBytes(Serializable object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Try-with-resources flushes and closes objectOut before toByteArray, so the array holds
		// the complete stream.
		try (ObjectOutputStream objectOut = new ObjectOutputStream(bytes)) {
			objectOut.writeObject(object);
		} catch (IOException e) {
			Log.verboseWithThrowable(logTag, "IOException", e);
			return null;
		}
		return bytes.toByteArray();
	}

	/**
	 * The object read back from toBytes, or null when it can't be.
	 */
	public static Object fromBytes(byte[] data) {
		try (ObjectInputStream objectIn = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return objectIn.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Log.verboseWithThrowable(logTag, e.getClass().getSimpleName(), e);
			return null;
		}
	}
}
