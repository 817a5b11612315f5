package com.nortafen.appswitcher.sidemenu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

/**
 * Loads images for ImageViews on one background thread. It keeps an in-memory soft-reference cache
 * keyed by URL and a file cache in the app cache directory, named by the MD5 of the URL.
 */
public class ImageManager {

    // by creating a soft reference, it can always be removed from cache if memory is low
    HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
    // Thread => a utility for executing the operations in parallel using queue
    Thread thread;

    private Context context;
    // create a queue
    ImageQueue queue = new ImageQueue(this);
    // time in milliseconds during which a cached file is used without checking the server
    private long maxAge;

    private DateFormat dateFormat;
    private File cacheDir;

    public ImageManager(Context context, long maxAge) {
        thread = new Thread(new ImageQueueManager(this));

        this.context = context;
        this.maxAge = maxAge;
        dateFormat = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss zzz", Locale.US);
        // One below normal priority, so downloads yield to the UI thread.
        thread.setPriority(Thread.NORM_PRIORITY - 1);

        cacheDir = context.getCacheDir();

        // create cache directory if not created
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /** Loads a {@link Bitmap} from the file cache, downloading it if missing or modified on the server **/
    final Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            String filename = ImageManager.md5Hash(url);        // generate md5 hash to save as filename
            File f = new File(cacheDir, filename);
            bitmap = BitmapFactory.decodeFile(f.getPath());

            URLConnection con = null;
            if (bitmap != null) {
                /*Bitmap is already present in filesystem. Check the validity of the image. If the image is present
                 *and is still valid then no need to download it again. Save the bandwidth and load immediately */
                Long fileAge = System.currentTimeMillis() - f.lastModified();       // time elapsed since this file was last modified
                // A maxAge of 0 disables the freshness window, so every cached file is revalidated
                // against the server.
                if (maxAge != 0 && fileAge < maxAge) {
                    return bitmap;                          /* file is still fresh, no request needed */
                } else {
                    /* If file age is more than maxAge then check if file needs to be downloaded again */
                    URL u = new URL(url);
                    con = u.openConnection();
                    String lastModified = con.getHeaderField("Last-Modified");
                    // A missing Last-Modified header counts as unmodified; a differently formatted one
                    // throws here, and the whole load then returns null.
                    long docLastModified = (lastModified == null) ? 0 : dateFormat.parse(lastModified).getTime();        // check last modified time on server
                    if (docLastModified <= f.lastModified()) {
                        /* File not modified on server. Update the markers to prevent reattempting the download
                         * for every request */
                        f.setLastModified(new Date().getTime());
                        if (con instanceof HttpURLConnection) ((HttpURLConnection) con).disconnect();
                        return bitmap;                  /* return current bitmap */
                    } else {
                        /* The file has been modified on the server. Delete it and download a fresh bitmap */
                        f.delete();
                    }
                }
            }

            /* If here then download the bitmap */

            URL u = (con == null) ? new URL(url) : null;
            // Reuses the connection opened for revalidation instead of requesting the URL twice.
            con = (con == null) ? u.openConnection() : con;
            InputStream in = con.getInputStream();          // open InputStream
            try {
                bitmap = BitmapFactory.decodeStream(in);        // decode stream into Bitmap
            } finally {
                in.close();
            }

            saveBitmap(bitmap, f);          // save bitmap from stream to file(cache)
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }


    /* Save Bitmap to a file {@link File} */
    private void saveBitmap(Bitmap bitmap, File f) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // PNG is lossless, so the quality value 80 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (null != out) {
                    out.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /** Generate MD5 hash of string,
     *  to save as Image cache filenames **/
    private static String md5Hash(String s) {
        String m = null;

        try {
            MessageDigest mdg = MessageDigest.getInstance("MD5");
            mdg.update(s.getBytes());
            byte[] m0 = mdg.digest();
            StringBuffer hexString = new StringBuffer();
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so each
            // byte becomes exactly two characters. For example, 0x0A gives 266, then "10a", then
            // "0a".
            for (int i = 0; i < m0.length; i++)  hexString.append(Integer.toString((0xFF & m0[i]) + 0x100, 16).substring(1));
            m = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the decimal string hash, so names are shorter and may collide.
            m = Integer.toString(Math.abs(s.hashCode()));
        }
        return m;
    }

    /** enqueue an image **/
    private void enqueueImage(String url, ImageView imageView, int resId) {
        // Compared by identity, so a reused ImageView keeps only its most recent request.
        queue.cancelRequests(imageView);        // stop any ongoing requests for this ImageView
        ImageRef r = new ImageRef(this, url, imageView, resId);

        synchronized (queue.stack) {
            queue.stack.push(r);
            // Wakes the worker, which waits on this same stack when it is empty.
            queue.stack.notifyAll();
        }

        // The worker is started lazily on the first request and only once.
        if (thread.getState() == Thread.State.NEW)  thread.start();
    }

    /**
     * Displays the image passed with imageView passed, as well downloads the image to save locally.
     * The image downloaded is placed on the queue & is processed later.
     *
     * @param  url - http url of image to be downloaded
     * @param  imageView - where this will be displayed later once downloaded
     * @param  resId - resource id of image to be displayed if dowload fails
     */
    public void displayImage(String url, ImageView imageView, int resId) {

        // first try to look up cache,
        // if yes, then get bitmap from cache,
        // if no, download the image from url

        SoftReference<Bitmap> ref;
        synchronized (cache) {
            ref = cache.get(url);
        }
        Bitmap cached = (ref != null) ? ref.get() : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else {

            /* Check if the requested image is available as drawables in application. If yes then set it directly.
            * No need to go in queue if image is available, though cached files can be used and maybe updated from backend,
            * but currently will be simply used as drawables. Also this approach will reduce the on device cache and that will bw better.
            */
            try {
                URI uri = new URI(url);
                String path = uri.getPath();
                String imgName = path.substring(path.lastIndexOf('/') + 1);
                boolean isRes = AppSwitcherUtils.isDrawableResource(context, imgName);

                if (isRes) {
                    int resId1 = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
                    imageView.setImageResource(resId1);
                } else {
                    enqueueImage(url, imageView, resId);
                    // The placeholder shows until the worker posts the downloaded bitmap.
                    imageView.setImageResource(resId);
                }

            } catch (URISyntaxException e) {
                e.printStackTrace();
                imageView.setImageResource(resId);
            }
        }

    }

    // class containing fields required for queueing the image
    static class ImageRef {
        final ImageManager manager;
        public String url;
        public ImageView imageView;
        public int resId;

        /**
         * resId is the fallback image shown when the download yields no bitmap.
         */
        public ImageRef(ImageManager manager, String url, ImageView i, int resId) {
            this.manager = manager;
            this.url = url;
            this.imageView = i;
            this.resId = resId;
        }
    }

    /** all pending requests are stored in a stack **/
    static class ImageQueue {
        /**
         * Requests are popped from the top, so the newest request is served first.
         */
        final ImageManager manager;
        Stack<ImageRef> stack;

        // constructor
        ImageQueue(ImageManager manager) {
            this.manager = manager;
            stack = new Stack<ImageRef>();
        }

        /** Remove all pending requests for a particular ImageView
         * @param imageView {@link android.widget.ImageView}
         */
        public void cancelRequests(ImageView imageView) {
            synchronized (stack) {
            for (int i = 0; i < stack.size(); ) {
                // The index advances only when nothing is removed, because removal shifts later
                // entries down.
                if (stack.get(i).imageView == imageView)    stack.remove(i);
                else                                        i++;
            }
            }
        }
    }

    // used to display bitmap in the UI thread
    static class BitmapDisplayer implements Runnable {
        final ImageManager manager;
        Bitmap bitmap;
        ImageView imageView;
        int resId;

        public BitmapDisplayer(ImageManager manager, Bitmap bitmap, ImageView imageView, int resId) {
            this.manager = manager;
            this.bitmap = bitmap;
            this.imageView = imageView;
            this.resId = resId;
        }

        @Override
        public void run() {
            // A null bitmap means the load failed, so the fallback resource is shown.
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            else
                imageView.setImageResource(resId);
        }
    }

    /*****
     * task for the queue
     * reads from the stack queue
     * downloads the image from the URL
     */
    static class ImageQueueManager implements Runnable {
        final ImageManager manager;

        ImageQueueManager(ImageManager manager) {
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
                    synchronized (manager.queue.stack) {
                        if (manager.queue.stack.size() == 0) {
                            manager.queue.stack.wait();
                        }
                    }
                    // Checked again after waking, because cancelRequests may have emptied the stack in
                    // the meantime.
                    if (manager.queue.stack.size() != 0) {
                        ImageRef imageRef;
                        // to pop the top image stack if on the queue in the thread
                        synchronized (manager.queue.stack) {
                            imageRef = manager.queue.stack.isEmpty() ? null : manager.queue.stack.pop();
                        }
                        if (imageRef == null) continue;

                        // download the image from the url
                        Bitmap bitmap = manager.loadBitmap(imageRef.url);
                        // cache the bitmap using url in a hashmap => cache
                        synchronized (manager.cache) {
                            manager.cache.put(imageRef.url, new SoftReference<Bitmap>(bitmap));
                        }

                        // ensures the right image is displayed on each imageview using url and tag
                        Object tag = imageRef.imageView.getTag();
                        // The tag must be null or a String. The image is posted only if the view's tag
                        // still equals this URL, so a view rebound to another URL is not overwritten.
                        if (tag != null && ((String) tag).equals(imageRef.url)) {
                            BitmapDisplayer bmpDisplayer = new BitmapDisplayer(manager, bitmap, imageRef.imageView, imageRef.resId);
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
}
