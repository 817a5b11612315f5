package com.nortafen.appswitcher.sidemenu.utils;

import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;

/*****
 * task for the queue
 * reads from the stack queue
 * downloads the image from the URL
 */
class ImageManager$ImageQueueManager implements Runnable {
    final ImageManager manager;

    ImageManager$ImageQueueManager(ImageManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // The loop ends only through interruption: the flag check below, or an
            // InterruptedException from wait.
            while (true) {
                /*
                * Runs on its own thread; pushing and popping on the stack
                * is synchronized on the stack itself
                */

                // thread waits until there are images in the queue to be downloaded
                if (manager.queue.stack.size() == 0) {
                    synchronized (manager.queue.stack) {
                        manager.queue.stack.wait();
                    }
                }
                // Checked again after waking, because cancelRequests may have emptied the stack in
                // the meantime.
                if (manager.queue.stack.size() != 0) {
                    ImageManager$ImageRef imageRef;
                    // to pop the top image stack if on the queue in the thread
                    synchronized (manager.queue.stack) {
                        imageRef = manager.queue.stack.pop();
                    }

                    // download the image from the url
                    Bitmap bitmap = manager.loadBitmap(imageRef.url);
                    // cache the bitmap using url in a hashmap => cache
                    manager.cache.put(imageRef.url, new SoftReference<Bitmap>(bitmap));

                    // ensures the right image is displayed on each imageview using url and tag
                    Object tag = imageRef.imageView.getTag();
                    // The tag must be null or a String. The image is posted only if the view's tag
                    // still equals this URL, so a view rebound to another URL is not overwritten.
                    if (tag != null && ((String) tag).equals(imageRef.url)) {
                        ImageManager$BitmapDisplayer bmpDisplayer = new ImageManager$BitmapDisplayer(manager, bitmap, imageRef.imageView, imageRef.resId);
                        // Views may only be changed on the main thread, so the update is posted to
                        // the main looper of the view's context.
                        Handler mHandler = new Handler(imageRef.imageView.getContext().getMainLooper());
                        mHandler.post(bmpDisplayer);
                    }
                }
                if (Thread.interrupted()) break;
            }
        } catch (InterruptedException e) {
        }
    }
}
