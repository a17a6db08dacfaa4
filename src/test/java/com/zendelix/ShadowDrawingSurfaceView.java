package com.zendelix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the window system does for a SurfaceView and Robolectric leaves out: once the view is
 * attached its surface is created (surfaceCreated, then surfaceChanged with the view's size) and
 * lockCanvas gives a canvas of that size; detaching destroys it. Registered for every test in
 * robolectric.properties; SurfaceShadowProvider calls reset() when a test ends, which destroys the
 * surfaces still alive and so stops the drawing threads the app runs on them.
 */
@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowView {
    private static final List<Holder> LIVE = new CopyOnWriteArrayList<>();
    private static boolean sWarm;

    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (view.isAttachedToWindow() && !holder.created) {
                holder.create();
            }
        });
    }

    @Implementation
    protected void onDetachedFromWindow() {
        holder.destroy();
    }

    /** What the app has drawn on the view's surface so far (under native graphics), or null before it exists. */
    public static Bitmap drawing(SurfaceView v) {
        Holder h = ((ShadowDrawingSurfaceView) Shadow.extract(v)).holder;
        synchronized (h) {
            return h.created ? h.bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
        }
    }

    /** Destroys the surfaces still alive (call when a test ends). */
    public static void reset() {
        for (Holder h : LIVE) {
            try {
                h.destroy();
            } catch (RuntimeException e) {
                // the app's view may already be torn down
            }
        }
        LIVE.clear();
    }

    private class Holder implements SurfaceHolder {
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        private volatile boolean created;
        private Bitmap bitmap;
        private volatile Canvas canvas;

        /** On the main thread, as the system does before the app draws: the canvas, and fonts. */
        void create() {
            if (!sWarm) {
                // The first text and buffer use set up the native graphics library; done from a
                // drawing thread instead, it can abort the JVM.
                Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                new Canvas(b).drawText("0", 0, 8, new Paint());
                b.copyPixelsToBuffer(ByteBuffer.allocate(b.getByteCount()));
                sWarm = true;
            }
            bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            created = true;
            LIVE.add(this);
            for (Callback c : new ArrayList<>(callbacks)) {
                c.surfaceCreated(this);
            }
            for (Callback c : new ArrayList<>(callbacks)) {
                c.surfaceChanged(this, PixelFormat.RGBA_8888, width(), height());
            }
        }

        void destroy() {
            if (!created) {
                return;
            }
            created = false;
            LIVE.remove(this);
            for (Callback c : new ArrayList<>(callbacks)) {
                c.surfaceDestroyed(this);
            }
        }

        private int width() {
            return view.getWidth() > 0 ? view.getWidth() : 1280;
        }

        private int height() {
            return view.getHeight() > 0 ? view.getHeight() : 720;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return created ? canvas : null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, width(), height());
        }

        @Override
        public Surface getSurface() {
            return null;
        }
    }
}
