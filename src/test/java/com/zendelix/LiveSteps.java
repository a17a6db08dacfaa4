package com.zendelix;

import static com.zendelix.AppTestSupport.idle;
import static com.zendelix.AppTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zendelix.stubs.cloud.CloudData;
import com.zendelix.stubs.cloud.CloudServer;
import com.zendelix.stubs.rtmp.ShadowRtmpLiveNative;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

/** What the live-view tests of both UIs share: fingers on the screen, dialogs, streams. */
public final class LiveSteps {
    public static final String LIVE = "rtmp://partner.videohub.example/live/";

    private static final List<Activity> OPENED = new CopyOnWriteArrayList<>();
    private static final AtomicInteger WORKING = new AtomicInteger();

    private LiveSteps() {
    }

    /**
     * Call when a test starts: notes each activity the app opens and counts the app's background
     * tasks (its HTTP requests), for closeActivities.
     */
    public static void trackActivities() {
        OPENED.clear();
        WORKING.set(0);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            WORKING.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    WORKING.decrementAndGet();
                }
            });
        });
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                OPENED.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                OPENED.remove(activity);
            }
        });
    }

    /**
     * Call when a test ends: leaves the activities still open, newest first, as a user leaving
     * the app does (their timers and threads stop), lets the requests already sent answer while
     * the screens are still there, then closes them, so that nothing runs on into the next test.
     */
    public static void closeActivities() {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        List<Activity> open = new ArrayList<>(OPENED);
        for (int i = open.size() - 1; i >= 0; i--) {
            try {
                system.callActivityOnPause(open.get(i));
            } catch (RuntimeException e) {
                // the app's own teardown of a screen; nothing to keep from it
            }
        }
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            try {
                sleep(50);
            } catch (RuntimeException e) {
                // a late answer to a screen already left can fail in the app's own code
            }
            quiet = WORKING.get() == 0 ? quiet + 1 : 0;
        }
        for (int i = open.size() - 1; i >= 0; i--) {
            try {
                system.callActivityOnStop(open.get(i));
                system.callActivityOnDestroy(open.get(i));
            } catch (RuntimeException e) {
                // as above
            }
        }
        OPENED.clear();
        ShadowDrawingSurfaceView.reset();
    }

    /** Waits until the app's requests have answered and their answers have run on the main thread. */
    public static void awaitAnswers() {
        waitUntil("the app's requests to answer", () -> WORKING.get() == 0);
        idle(0);
    }

    /** The screen the app opened last and still has (after a rotation, the new one). */
    public static Activity newest() {
        return OPENED.get(OPENED.size() - 1);
    }

    /**
     * Puts in the media store of the devices the app was written for (before Android 10), which
     * takes a new picture's file path (_data); Robolectric's, like later Android releases, refuses
     * it. Returns the rows it is given.
     */
    public static List<ContentValues> legacyMediaStore() {
        LegacyMediaStore store = new LegacyMediaStore();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return store.rows;
    }

    private static final class LegacyMediaStore extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Waits for the demo user's live stream of the camera in the native player. */
    public static void waitForLive(String cid) {
        waitUntil("the live stream", () -> (LIVE + "live-" + cid + "-10001").equals(ShadowRtmpLiveNative.getOpenPath()));
    }

    /** Waits for a stream of the kind ("playback", "replay30") of the camera and returns it. */
    public static CloudData.Stream waitForStream(String kind, String cid) {
        String prefix = "/" + kind + "-" + cid + "-";
        waitUntil("a " + kind + " stream", () -> String.valueOf(ShadowRtmpLiveNative.getOpenPath()).contains(prefix));
        String url = ShadowRtmpLiveNative.getOpenPath();
        return data(d -> d.camera(cid).streams.get(url.substring(url.lastIndexOf('/') + 1)));
    }

    /** Reads the stand-in's data while holding its lock. */
    public static <T> T data(Function<CloudData, T> read) {
        CloudData d = CloudServer.data();
        synchronized (d) {
            return read.apply(d);
        }
    }

    /** Changes the stand-in's data while holding its lock. */
    public static void change(Consumer<CloudData> edit) {
        CloudData d = CloudServer.data();
        synchronized (d) {
            edit.accept(d);
        }
    }

    /** Like waitUntil, for longer waits. */
    public static void waitLong(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            sleep(100);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The alert dialog now showing this title or message. */
    public static AlertDialog dialogShowing(String text) {
        AlertDialog[] found = new AlertDialog[1];
        waitUntil("a dialog saying " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()) {
                    ShadowAlertDialog s = shadowOf((AlertDialog) d);
                    if (text.equals(String.valueOf(s.getMessage())) || text.equals(String.valueOf(s.getTitle()))) {
                        found[0] = (AlertDialog) d;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** The progress dialog with a bar (not the spinning wait dialog) now showing. */
    public static ProgressDialog progressBarShowing() {
        ProgressDialog[] found = new ProgressDialog[1];
        waitUntil("a progress bar", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing() && !((ProgressDialog) d).isIndeterminate()) {
                    found[0] = (ProgressDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger down and up on the view's centre. */
    public static void tap(View v) {
        touch(v, v.getWidth() / 2f);
    }

    /** A finger down and up on the window at the view's drawn centre: the view on top there gets it. */
    public static void press(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        v.getRootView().dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, y, x));
        v.getRootView().dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, y, x));
        idle(150);
    }

    /** A finger down and up at x on the view's middle line. */
    public static void touch(View v, float x) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, y, x));
        v.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, y, x));
        idle(150);
    }

    /**
     * One finger from the view's centre moved dx to the right in steps, a pause between them,
     * and held still before it lifts so that it does not fling.
     */
    public static void drag(View v, float dx, int steps, long pause) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, y, x));
        long at = t;
        for (int i = 1; i <= steps; i++) {
            at += pause;
            v.dispatchTouchEvent(event(t, at, MotionEvent.ACTION_MOVE, y, x + dx * i / steps));
            sleep(pause);
        }
        at += 300;
        sleep(300);
        v.dispatchTouchEvent(event(t, at, MotionEvent.ACTION_MOVE, y, x + dx));
        v.dispatchTouchEvent(event(t, at + 10, MotionEvent.ACTION_UP, y, x + dx));
        idle(100);
    }

    /** Two fingers on the view's middle line spreading from one span to another. */
    public static void pinch(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float c = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, y, c - from / 2));
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        v.dispatchTouchEvent(event(t, t + 10, second, y, c - from / 2, c + from / 2));
        float span = from;
        long at = t + 10;
        for (int i = 1; i <= 10; i++) {
            span = from + (to - from) * i / 10;
            at += 20;
            v.dispatchTouchEvent(event(t, at, MotionEvent.ACTION_MOVE, y, c - span / 2, c + span / 2));
        }
        int up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        v.dispatchTouchEvent(event(t, at + 20, up, y, c - span / 2, c + span / 2));
        v.dispatchTouchEvent(event(t, at + 30, MotionEvent.ACTION_UP, y, c - span / 2));
        idle(100);
    }

    private static MotionEvent event(long down, long at, int action, float y, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, at, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Lets time pass on the main thread's clock and for the app's own threads. */
    public static void sleep(long millis) {
        idle(millis);
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
