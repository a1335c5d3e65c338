package com.daldato.outerads.ad.base;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Universal Image Loader, initialised once for the process.
 */
public class ImageLoaderHelper {
    private static ImageLoaderHelper sInstance;

    private ImageLoaderHelper(Context context) {
        // init runs only in this constructor, so once per process. The application context keeps
        // no Activity alive.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    }

    /**
     * Synchronized so that two first callers cannot both run init.
     */
    public static synchronized ImageLoaderHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoaderHelper(context);
        }
        return sInstance;
    }

    /** Loads the image in the background; the listener gets the bitmap or the failure. */
    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(uri, options, listener);
    }
}
