/*
 * Writes one Serializable object to a private app file on its own thread; data, fileName and
 * context must be set before start, and run overwrites any existing file with the Java-serialized
 * object, logging success or failure.
 */
package com.nortafen.m2m.internal.util;

import android.content.Context;

import com.nortafen.m2m.internal.log.Log;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class InternalStorageUtility$1 extends Thread {
    Serializable data;
    String fileName;
    Context context;

    public void run() {
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(data);
                oos.close();
            } finally {
                fos.close();
            }
            Log.verbose("TAG", "Success writing '" + fileName + "' to local storage directory");
        } catch (Exception e) {
            Log.errorWithThrowable("TAG", "Error writing " + data.getClass() + " to " + StringUtil.toQuotedString(fileName), e);
        }
    }
}
