/*
 * Downloads images by URL over HTTPS and keeps the decoded bitmaps in one LRU memory cache that
 * every instance shares, handing each result to a listener through a static handler. displayImage
 * looks the URL up in the cache and posts a hit straight to the listener. A miss starts
 * LoadBitmapTask on the thread pool, which calls getBitmap to stream the response into a file
 * under external storage, decodeFile to decode it, then caches the bitmap and posts it, or posts
 * null on failure. checkCacheStatus creates the cache lazily, and each entry point calls it before
 * the cache is touched.
 */
package com.zendelix.shared.imagelruloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;

import com.zendelix.shared.DBLog;
import com.zendelix.shared.imageloader.FileCache;
import com.zendelix.shared.imageloader.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ImageLruLoader {
    FileCache fileCache;
    private static File mPath = new File(Environment.getExternalStorageDirectory(), "NSCam_Cache");

    private static final String TAG = "ImageLruLoader";
    /**
     * Created during class initialization, so posted callbacks run on the looper of whichever
     * thread first loads this class.
     */
    private static Handler mHandler = new Handler();
    /**
     * One eighth of the maximum heap, in kilobytes to match sizeOf. For example, a 256 MB heap
     * gives 262144 KB / 8 = 32768 KB.
     */
    private static final int MAX_CACHE_MEMORY_SIZE = (int)(Runtime.getRuntime().maxMemory() / 1024 / 8);
    private OnImageLoadedListener mOnImageLoadedListener;
    /**
     * Static so every instance reads and fills the same cache; it is null until checkCacheStatus
     * first runs.
     */
    private static LruCache<String, Bitmap> mLruCache = null;
    private static String[] VERIFY_HOST_NAME_ARRAY ={"imagehost.example"};

    public ImageLruLoader() {
        checkCacheStatus();
    }

    public ImageLruLoader(Context context, OnImageLoadedListener listener) {
        checkCacheStatus();
        mOnImageLoadedListener = listener;
        fileCache = new FileCache(context.getApplicationContext());
    }

    public void setOnImageLoadedListener(OnImageLoadedListener listener) {
        mOnImageLoadedListener = listener;
    }

    /**
     * Builds the cache only while the field is null, so later calls from constructors or
     * displayImage keep the existing entries.
     */
    private static void checkCacheStatus() {
        if(null == mLruCache) {
            DBLog.d(TAG, "[checkCacheStatus] MAX_CACHE_MEMORY_SIZE = " + MAX_CACHE_MEMORY_SIZE + " KB");
            mLruCache = new LruCache<String, Bitmap>(MAX_CACHE_MEMORY_SIZE) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Weighs each entry in whole kilobytes. A 1000x800 RGB_565 bitmap takes
                    // 1,600,000 bytes and counts as 1562, while a bitmap under 1 KB counts as 0.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
    }

    /**
     * Drops every cached bitmap but keeps the cache object, so later loads fill it again.
     */
    public void clearCache() {
        if(null != mLruCache) {
            mLruCache.evictAll();
        }
    }

    /**
     * The cache key is the exact URL string, so URLs that differ by a single character are cached
     * and downloaded separately. Nothing is delivered when no listener is set, though a miss still
     * downloads and caches the image.
     */
    public void displayImage(String url) {
        checkCacheStatus();

        Bitmap bitmap = mLruCache.get(url);
        DBLog.d(TAG, "[getBitmap] mLruCache.size = " + mLruCache.size());
        if(bitmap != null) {
            DBLog.d(TAG, "[displayImage] Bitmap is Cached.");
            if(null != mOnImageLoadedListener) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mOnImageLoadedListener.onImageLoaded(bitmap);
                    }
                });
            }
        }else {
            DBLog.d(TAG, "[displayImage] Bitmap is not Cached.");
            // The thread pool executor lets several URLs download in parallel instead of queuing
            // on the serial default executor.
            new LoadBitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    /**
     * Runs getBitmap off the main thread, then stores the result and reports it to the listener.
     */
    private class LoadBitmapTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            final Bitmap bitmap;
            // One download per url at a time, so no two threads write the same cache file.
            synchronized (params[0].intern()) {
                bitmap = getBitmap(params[0]);
            }
            // A failed load is not put in the cache, since LruCache rejects null values.
            if(null != bitmap) {
                mLruCache.put(params[0], bitmap);
            }

            // The listener is posted to even when the bitmap is null, so callers can tell that the
            // load failed.
            if(null != mOnImageLoadedListener) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mOnImageLoadedListener.onImageLoaded(bitmap);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Any exception or error thrown while fetching or decoding is caught below and turns into a
     * null result.
     */
    private Bitmap getBitmap(String url) {
        // The cache file is named after the URL's hash code, which can be negative, and is
        // overwritten on each download.
        File f = new File(mPath, String.valueOf(url.hashCode()));

        try {
            CertificateFactory.getInstance("X.509");

            // system trust store, used to verify the server certificate chain
            String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            // Initialising with a null KeyStore loads the platform's default trust anchors. The
            // loop below keeps the first X509TrustManager that the factory returns.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(defaultAlgorithm);
            tmf.init((KeyStore) null);
            X509TrustManager defaultTrustManager = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
            final X509TrustManager systemTrustManager = defaultTrustManager;

            // get user defined check client trusted and server trusted
            X509TrustManager m = new X509TrustManager() {
                public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                }

                // Rejects an empty chain or auth type, rejects any auth type other than the four
                // listed, checks the leaf certificate's dates, and only then hands the chain to
                // the system trust manager for path validation.
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    if (chain == null || chain.length == 0) {
                        throw new IllegalArgumentException("Certificate is null or empty");
                    }else if (authType == null || authType.length() == 0) {
                        throw new IllegalArgumentException("Authtype is null or empty");
                    }else if(!authType.equalsIgnoreCase("ECDHE_RSA")
                            && !authType.equalsIgnoreCase("ECDHE_ECDSA")
                            && !authType.equalsIgnoreCase("RSA")
                            && !authType.equalsIgnoreCase("ECDSA")) {
                        throw new CertificateException("Certificate is not trust");
                    }

                    try {
                        chain[0].checkValidity();
                    } catch (Exception e) {
                        throw new CertificateException("Certificate is not valid or trusted");
                    }

                    // If the platform offered no X509TrustManager, every server is rejected.
                    if (systemTrustManager == null) {
                        throw new CertificateException("Certificate is not valid or trusted");
                    }
                    systemTrustManager.checkServerTrusted(chain, authType);
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };

            SSLContext ctx = SSLContext.getInstance("TLS");
            // init the sslContext by at the trust manager
            ctx.init(null, new javax.net.ssl.TrustManager[]{m}, null);

            Bitmap bitmap = null;
            InputStream inputStream;
            DBLog.d(TAG, "---[ImageLruLoader]---");
            double startTime = System.nanoTime();
            URL imageUrl = new URL(url);

            DBLog.d(TAG, "[getBitmap] Image URL:" + url);
            // use HTTPS
            HttpsURLConnection connection = (HttpsURLConnection) imageUrl.openConnection();
            //set the sslContext to the connection
            connection.setSSLSocketFactory(ctx.getSocketFactory());
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String host, SSLSession sslSession) {
                    // An empty host name is refused before any other check.
                    if (TextUtils.isEmpty(host)) {
                        return false;
                    }
                    return !Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(host)
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
                }
            });
            // Connecting and reading each time out after 30 seconds.
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setInstanceFollowRedirects(true);
            inputStream = connection.getInputStream();

            OutputStream os = null;
            try {
                os = new FileOutputStream(f);
                Utils.CopyStream(inputStream, os);
            } finally {
                try {
                    inputStream.close();
                } finally {
                    if (os != null) {
                        os.close();
                    }
                }
            }

            bitmap = decodeFile(f);

            if (bitmap == null) {
                DBLog.d(TAG, "[getBitmap] - bitmap from web is null");
            } else {
                DBLog.d(TAG, "[getBitmap] - bitmap size = " + bitmap.getByteCount() / 1024f + " KB");
            }

            double endTime = System.nanoTime();
            // Converts nanoseconds to milliseconds for the log; 250,000,000 ns becomes 250.0 ms.
            double timeLapsedMilliSec = (endTime - startTime) / 1000000f;
            DBLog.d(TAG, "[getBitmap] Image Get Time: = " + timeLapsedMilliSec + " mSec");
            DBLog.d(TAG, "-------------------");
            return bitmap;
        }catch (Throwable e) {
            e.printStackTrace();

            // After running out of memory, emptying the cache frees bitmaps so that later loads
            // have room.
            if(e instanceof  OutOfMemoryError) {
                mLruCache.evictAll();
            }
        }
        return null;
    }

    /**
     * Returns null when the file is missing or its content cannot be decoded.
     */
    private Bitmap decodeFile(File f) {
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only the image dimensions into o and allocates no pixels.
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(boundsStream, null, o);
            } finally {
                closeQuietly(boundsStream);
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution, and RGB_565 stores two bytes per
            // pixel with no alpha channel.
            o2.inSampleSize = 1;
            o2.inPreferredConfig = Bitmap.Config.RGB_565;
            FileInputStream pixelStream = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(pixelStream, null, o2);
            } finally {
                closeQuietly(pixelStream);
            }
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    /**
     * Closes the stream and ignores any IOException, so the finally blocks in decodeFile can't
     * replace the decode result.
     */
    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
        }
    }
}
