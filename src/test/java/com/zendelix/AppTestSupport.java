package com.zendelix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zendelix.stubs.cloud.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests and the start share: the stand-ins, the user's hands and eyes, and waiting. */
public final class AppTestSupport {
    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "demo1234";
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    private AppTestSupport() {
    }

    /**
     * Starts the cloud stand-in (once per JVM) with its seed data, and does what the system does
     * at process start and Robolectric leaves out: it creates the manifest's content provider.
     */
    public static CloudServer cloud() {
        // Under native graphics, the first text and buffer use set up the graphics library's JNI
        // references; done first from one of the app's threads instead, it can abort the JVM.
        Bitmap warm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        new Canvas(warm).drawText("0", 0, 8, new Paint());
        warm.copyPixelsToBuffer(ByteBuffer.allocate(warm.getByteCount()));
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.buildContentProvider(FirebaseInitProvider.class).create("com.zendelix.firebaseinitprovider");
        }
        CloudServer server = CloudServer.start();
        CloudServer.reset();
        return server;
    }

    /** Runs what is due on the main thread, then lets the given (virtual) time pass. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Pumps the main thread until the condition holds, letting its clock run with real time as on a
     * device; background work runs on real threads.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle(20);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The launcher as a user opens it: the permission dialog is answered, then the splash runs. */
    public static Activity launch(boolean grant) {
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        if (grant) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        }
        int[] results = new int[PERMISSIONS.length];
        for (int i = 0; i < PERMISSIONS.length; i++) {
            results[i] = app.checkSelfPermission(PERMISSIONS[i]);
        }
        index.get().onRequestPermissionsResult(0, PERMISSIONS, results);
        idle(2500);
        return index.get();
    }

    /**
     * Waits for the next activity the given one starts and builds it as the system would. Permission
     * requests on the way are the system's dialog, not a screen of the app, and are passed over.
     */
    public static Activity next(Activity from) {
        Intent found = AccountSteps.started(from);
        try {
            Class<? extends Activity> type =
                    Class.forName(found.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, found).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a user can see in the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static boolean granted(String permission) {
        return RuntimeEnvironment.getApplication().checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
