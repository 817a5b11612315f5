/*
 * Reads one serialized object from a private app file on its own thread and reports to the
 * handler: a message with what 1 carries the object, and what 0 carries the exception, a missing
 * file included; context, fileName and handler must be set before start.
 */
package com.nortafen.m2m.internal.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

class InternalStorageUtility$2 extends Thread {
    Context context;
    String fileName;
    Handler handler;

    public void run() {
        Message msg = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object data = ois.readObject();
            ois.close();
            msg = Message.obtain(handler, 1, data);
        } catch (FileNotFoundException e) {
            msg = Message.obtain(handler, 0, e);
        } catch (Exception e2) {
            msg = Message.obtain(handler, 0, e2);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        handler.sendMessage(msg);
    }
}
