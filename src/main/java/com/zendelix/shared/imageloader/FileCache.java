package com.zendelix.shared.imageloader;

import android.content.Context;

import java.io.File;

/**
 * The disk cache of downloaded images: a folder in the app's cache dir, one file per url named
 * from the url's hashCode.
 */
public class FileCache {

    private static final String CACHE_DIR_NAME = "image_cache";

    private File mCacheDir;

    public FileCache(Context context) {
        mCacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    public File getFile(String url) {
        return new File(mCacheDir, String.valueOf(url.hashCode()));
    }

    public void clear() {
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }
}
