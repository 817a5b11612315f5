package com.nortafen.appswitcher.sidemenu.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

// used to display bitmap in the UI thread
class ImageManager$BitmapDisplayer implements Runnable {
    final ImageManager manager;
    Bitmap bitmap;
    ImageView imageView;
    int resId;

    public ImageManager$BitmapDisplayer(ImageManager manager, Bitmap bitmap, ImageView imageView, int resId) {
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
