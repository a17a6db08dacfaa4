package com.zendelix;

import static com.zendelix.AccountSteps.*;
import static com.zendelix.AppTestSupport.*;
import static com.zendelix.PushJobsTest.*;
import static com.zendelix.stubs.rtmp.ShadowRtmpLiveNative.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Process;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Door ring jobs: a type-19 push for the seed's ring camera (Front Door). */
@RunWith(AppTestRunner.class)
public class DoorRingJobsTest {
    /**
     * Filled by the create listener in creation order; the tests read index 0 as the ring tone's
     * player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The latest screen's controller, kept so a test can take one screen through pause, stop and
     * destroy before ring() builds another.
     */
    private ActivityController<DoorRingActivity> ring;

    @Before
    public void setUp() {
        cloud();
        // The host's part: the device's media framework reads the ring tone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records every MediaPlayer the app creates, so the tests can ask whether the tone is
        // still playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Has to come before any screen opens, so that tearDown can close everything the test left
        // open.
        LiveSteps.trackActivities();
    }

    @After
    public void tearDown() {
        LiveSteps.closeActivities();
    }

    /** The doorbell pushes; the service opens the ring screen itself. */
    private DoorRingActivity ring() {
        FcmFirebaseMessagingService service = push(data(FRONT_DOOR, "19", "Someone is at the door"));
        // Robolectric only records the started intent, so the screen is built from it here, as the
        // system would do.
        ring = Robolectric.buildActivity(DoorRingActivity.class, shadowOf(service).getNextStartedActivity()).setup();
        DoorRingActivity screen = ring.get();
        // The ring screen signs in behind a dialog; the wait ends once the newest dialog is
        // dismissed.
        waitUntil("the sign-in", () -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** Drags the handle sideways by the given pixels, as a finger does over a few frames. */
    private static void slide(View handle, float by) {
        int[] at = new int[2];
        // The centre is taken in screen coordinates, so the events fall on the handle itself.
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            // With by = 900, the moves land at x + 300, x + 600 and x + 900, at 20, 40 and 60 ms
            // after the press.
            handle.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x + by * i / 3, y, 0));
            idle(20);
        }
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + by, y, 0));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void touch(View button, int action) {
        // The press lands at (1, 1) inside the view, so the view's own touch handler gets it, not
        // a click.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void doorbellPushOpensTheRingingScreen() throws Exception {
        signedIn();
        DoorRingActivity screen = ring();
        // The ring screen replaces the task rather than stacking on top of the camera list.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, screen.getIntent().getFlags());
        assertEquals(0, shadowOf(notifications()).size());
        int overLock = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        // Masking keeps only the two lock-screen bits, so other window flags do not affect the
        // check.
        assertEquals(overLock, screen.getWindow().getAttributes().flags & overLock);
        assertTrue(players.get(0).isPlaying());
        assertEquals(Arrays.asList("Watch", "Ignore"), texts(screen));

        // With the app in the background, the ring comes as a full-screen notification that opens
        // the same screen.
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo();
        // Reporting the app's own process as cached makes it see itself in the background, which
        // switches the ring to a notification.
        away.pid = Process.myPid();
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(away));
        FcmFirebaseMessagingService service = push(data(FRONT_DOOR, "19", "Someone is at the door"));
        assertNull(shadowOf(service).getNextStartedActivity());
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("Someone is at the door", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the full-screen intent has to open the same screen, for the camera that pushed.
        n.fullScreenIntent.send();
        Intent opened = shadowOf(service).getNextStartedActivity();
        assertEquals(DoorRingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(FRONT_DOOR, opened.getStringExtra("cid"));
    }

    @Test
    public void watchAndTalkToTheDoor() {
        List<ContentValues> gallery = LiveSteps.legacyMediaStore();
        signedIn();
        DoorRingActivity screen = ring();
        slide(screen.findViewById(R.id.watch_text), screen.getWindow().getDecorView().getWidth());
        waitUntil("the live picture", () -> getOpenPath() != null);
        // The stream path is built from the camera id and the demo user's 10001 suffix.
        assertEquals("rtmp://partner.videohub.example/live/live-" + FRONT_DOOR + "-10001", getOpenPath());
        assertFalse(players.get(0).isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.accept_layout).getVisibility());
        waitUntil("two-way audio", () -> getTwowayState() == TWOWAY_INITIALISED);
        assertEquals("partner.videohub.example:1935", getTwowayServer());

        View mic = screen.findViewById(R.id.mic_image);
        touch(mic, MotionEvent.ACTION_DOWN);
        assertEquals(TWOWAY_STARTED, getTwowayState());
        touch(mic, MotionEvent.ACTION_UP);
        assertEquals(TWOWAY_STOPPED, getTwowayState());

        int before = shown();
        screen.findViewById(R.id.snapshot_image).performClick();
        // The snapshot dialog's message is the saved file's path.
        String picture = message(dialogAfter(before));
        assertTrue(new File(picture).isFile());
        // The legacy store was registered before signing in, so its first row is this picture.
        assertEquals(picture, gallery.get(0).getAsString(MediaStore.MediaColumns.DATA));

        screen.findViewById(R.id.stop_image).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Ignore closes the screen and the sound stops; left alone, it closes after about 30 s. */
    @Test
    public void ignoreOrLetItRingOut() {
        signedIn();
        DoorRingActivity ignored = ring();
        // A negative width drags the ignore handle all the way to the left.
        slide(ignored.findViewById(R.id.ingrone_text), -ignored.getWindow().getDecorView().getWidth());
        assertTrue(ignored.isFinishing());
        // Destroying the finished screen stops its tone and lets ring() build a fresh screen.
        ring.pause().stop().destroy();
        assertFalse(players.get(0).isPlaying());

        DoorRingActivity left = ring();
        long start = System.currentTimeMillis();
        // Virtual and real time move together, 100 ms per step, for at most 40 s.
        while (!left.isFinishing() && System.currentTimeMillis() - start < 40000) {
            idle(100);
            sleep(100);
        }
        assertTrue(left.isFinishing());
        // More than 25 s must pass, which shows the screen did not close early on its own.
        assertTrue(System.currentTimeMillis() - start > 25000);
    }

    /** On the pad, watch and ignore are taps. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void padWatchAndIgnoreAreTaps() {
        signedIn();
        DoorRingActivity watched = ring();
        // The pad layout reacts to a plain click, with no slide.
        watched.findViewById(R.id.watch_text).performClick();
        LiveSteps.waitForLive(FRONT_DOOR);
        watched.findViewById(R.id.stop_image).performClick();
        assertTrue(watched.isFinishing());
        ring.pause().stop().destroy();

        DoorRingActivity ignored = ring();
        ignored.findViewById(R.id.ingrone_text).performClick();
        assertTrue(ignored.isFinishing());
    }
}
