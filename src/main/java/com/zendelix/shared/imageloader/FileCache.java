package com.zendelix.shared.imageloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The disk cache of downloaded images, one file per url named from the url's hashCode: the folder
 * NSCam_Cache on external storage, which ImageLruLoader also writes its downloads into, or a
 * folder in the app's cache dir when no external storage is mounted.
 */
public class FileCache {

    private static final String CACHE_DIR_NAME = "NSCam_Cache";

    private File mCacheDir;

    public FileCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mCacheDir = new File(Environment.getExternalStorageDirectory(), CACHE_DIR_NAME);
        } else {
            mCacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        }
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
