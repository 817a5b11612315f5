package com.nortafen.m2m.internal.util;

import android.content.Context;

import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.geofence.utils.StringUtil;
import com.nortafen.m2m.internal.log.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**LocationLogger - used to locally store locations where location logs failed to be sent to the remote API.
 * stored locally to facilitate future attempts to upload the location.
 *
 */
public class FailedLocLogger {
	private static final String logTag = "inmarket." + FailedLocLogger.class.getSimpleName();
	private final static String FILENAME = "locationloc";
	private Context context;
	private ArrayList pendingLocations = null;
    /**
     * Singleton. The context passed on the first getInstance call is kept, and later contexts are
     * ignored.
     */
    private static FailedLocLogger instance = null;
    private Object lock = new Object();

	/**
	 * Constructor
	 */
    private FailedLocLogger(Context applicationContext){
		this.context = applicationContext;
	}

	/**
	 * Replaces the whole file with the given list each time. Only the serialization is under the
	 * lock; opening and closing the stream are not. Elements must be Serializable, or the write
	 * fails and is only logged.
	 */
	private void writeLocations(ArrayList locations) {

		try {
			FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				synchronized(lock) {
					oos.writeObject(locations);
				}
				oos.close();
			} finally {
				fos.close();
			}
			Log.verbose(logTag, "Success writing " + locations.size() + " locations to '" + FILENAME + "' to local storage directory");
		} catch (Exception e) {
			Log.errorWithThrowable(logTag,"Error writing LocationLogger to " + StringUtil.toQuotedString(FILENAME),e);
		}
	}

    /**
     * @param applicationContext
     * @return singleton instance of FailedLocLogger
     */
    public static synchronized FailedLocLogger getInstance(Context applicationContext) {
        if (null == FailedLocLogger.instance) {
            FailedLocLogger.instance = new FailedLocLogger(applicationContext);
        }
        return FailedLocLogger.instance;
    }

    private void scheduleSave(final ArrayList locations) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				writeLocations(locations);
			}
		};
		ExecutorUtil.executeTask(runnable);
	}

	/**
	 * logFailedLocation - used to store location information locally, to facilitate future retries.
	 * @param location - UserLocation object which is to be stored (should contain Lat/Long and a time)
	 */
	public void logFailedLocation(UserLocation location) {
		// A null location is ignored. The stored list is read, extended and written back on an
		// action pool thread, so the file changes after this method returns.
		if (null != location) {
			ExecutorUtil.executeTask(new Runnable() {
				@Override
				public void run() {
					synchronized(lock) {
						ArrayList locations = readLocations();

						// add current location
						locations.add(location);

						writeLocations(locations);
					}
				}
			});
		}
	}

	/**
	 * Load the saved locations, if they exist
	 * @return the saved locations, or an empty list if none could be read
	 */
	public ArrayList readLocations() {
		// Returns an empty list when the file is missing, as before the first save, or cannot be
		// read, so callers can always add to it.
		ArrayList locations = new ArrayList();
		try {
			FileInputStream fis = context.openFileInput(FILENAME);
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				ArrayList savedLocations = (ArrayList) ois.readObject();
				if (savedLocations!= null) {
					locations.addAll(savedLocations);
				}
				ois.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
            Log.error(logTag,"Exception: " + e.getLocalizedMessage());
		} catch (Exception e) {
			Log.errorWithThrowable(logTag,"Exception", e);
		}

		return locations;
	}

}
