package com.zendelix.shared.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.zendelix.shared.DBLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads thumbnails from their URLs off the UI thread, keeps them in a memory cache and on disk
 * (FileCache), and shows them in their ImageView on the UI thread. An ImageView that is asked for
 * another url meanwhile (a recycled list row) does not get the older image.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    /** Budget in KB, an eighth of the heap limit. */
    private static final int MAX_CACHE_MEMORY_SIZE = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

    private static final ExecutorService sExecutorService = Executors.newFixedThreadPool(5, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });

    private LruCache<String, Bitmap> mMemoryCache;
    private FileCache mFileCache;
    /** The url each ImageView was last asked to show. */
    private Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        mFileCache = new FileCache(context.getApplicationContext());
        mMemoryCache = new LruCache<String, Bitmap>(MAX_CACHE_MEMORY_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void DisplayImage(String url, ImageView imageView) {
        DisplayImage(url, imageView, null);
    }

    /**
     * Shows the image of url in imageView. The play icon, when given, is shown only while the
     * view holds a loaded image. A null url clears the view.
     */
    public void DisplayImage(String url, ImageView imageView, ImageView playIcon) {
        if (url == null) {
            mImageViews.remove(imageView);
            imageView.setImageDrawable(null);
            if (playIcon != null) {
                playIcon.setVisibility(View.INVISIBLE);
            }
            return;
        }

        mImageViews.put(imageView, url);
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap != null) {
            showBitmap(bitmap, imageView, playIcon);
            return;
        }

        imageView.setImageDrawable(null);
        if (playIcon != null) {
            playIcon.setVisibility(View.INVISIBLE);
        }
        sExecutorService.submit(new PhotoLoader(url, imageView, playIcon));
    }

    public void clearCache() {
        mMemoryCache.evictAll();
        mFileCache.clear();
    }

    private void showBitmap(Bitmap bitmap, ImageView imageView, ImageView playIcon) {
        imageView.setImageBitmap(bitmap);
        if (playIcon != null) {
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    private boolean imageViewReused(String url, ImageView imageView) {
        String current = mImageViews.get(imageView);
        return current == null || !current.equals(url);
    }

    /**
     * Reads the image from the disk cache, or downloads it there first. Returns null on failure.
     */
    private Bitmap getBitmap(String url) {
        File f = mFileCache.getFile(url);

        Bitmap bitmap = decodeFile(f);
        if (bitmap != null) {
            return bitmap;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setInstanceFollowRedirects(true);
            InputStream is = connection.getInputStream();
            OutputStream os = new FileOutputStream(f);
            Utils.CopyStream(is, os);
            os.close();
            is.close();
            bitmap = decodeFile(f);
        } catch (Throwable e) {
            DBLog.d(TAG, "[getBitmap] " + url + " : " + e);
            if (e instanceof OutOfMemoryError) {
                mMemoryCache.evictAll();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // A download that does not decode is not kept.
        if (bitmap == null) {
            f.delete();
        }
        return bitmap;
    }

    private Bitmap decodeFile(File f) {
        if (!f.exists()) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(f.getPath(), o);
    }

    private class PhotoLoader implements Runnable {
        private final String mUrl;
        private final ImageView mImageView;
        private final ImageView mPlayIcon;

        PhotoLoader(String url, ImageView imageView, ImageView playIcon) {
            mUrl = url;
            mImageView = imageView;
            mPlayIcon = playIcon;
        }

        @Override
        public void run() {
            if (imageViewReused(mUrl, mImageView)) {
                return;
            }
            final Bitmap bitmap;
            // One download per url at a time, so no two threads write the same cache file.
            synchronized (mUrl.intern()) {
                bitmap = getBitmap(mUrl);
            }
            if (bitmap == null) {
                return;
            }
            mMemoryCache.put(mUrl, bitmap);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!imageViewReused(mUrl, mImageView)) {
                        showBitmap(bitmap, mImageView, mPlayIcon);
                    }
                }
            });
        }
    }
}
