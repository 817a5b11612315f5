package com.nortafen.appswitcher.sidemenu.utils;

import android.widget.ImageView;

// class containing fields required for queueing the image
class ImageManager$ImageRef {
    final ImageManager manager;
    public String url;
    public ImageView imageView;
    public int resId;

    /**
     * resId is the fallback image shown when the download yields no bitmap.
     */
    public ImageManager$ImageRef(ImageManager manager, String url, ImageView i, int resId) {
        this.manager = manager;
        this.url = url;
        this.imageView = i;
        this.resId = resId;
    }
}
