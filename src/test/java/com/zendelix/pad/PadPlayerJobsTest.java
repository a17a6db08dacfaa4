/*
 * Drives the tablet's camera player end to end under Robolectric in a landscape tablet
 * configuration. Every test signs in through the login screen, then calls openTile to page through
 * the main screen's pager to the tile with a given camera name and tap its picture. The test then
 * checks the player through its views, the RTMP shadow's recorded state and the cloud data read
 * with data() or set with change(). The remaining helpers search view trees and count drawn pixels
 * on the timeline surface.
 */
package com.zendelix.pad;

import static com.zendelix.AppTestSupport.*;
import static com.zendelix.LiveSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zendelix.AppTestRunner;
import com.zendelix.R;
import com.zendelix.ShadowDrawingSurfaceView;
import com.zendelix.shared.widget.ExtendedEditTextView;
import com.zendelix.stubs.cloud.CloudData;
import com.zendelix.stubs.rtmp.ShadowRtmpLiveNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The tablet player (MySpotCamPlayerActivity in IpCamFragmentActivity): jobs on the pad. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadPlayerJobsTest {
    /**
     * NAMES and PICTURES are parallel: index i in both names the same quadrant of a four-tile
     * page, so openTile taps the picture at the index where it matched the name label.
     */
    private static final int[] NAMES = {R.id.camera_name_top_left, R.id.camera_name_top_right,
            R.id.camera_name_bottom_left, R.id.camera_name_bottom_right};
    private static final int[] PICTURES = {R.id.camera_view_image_top_left, R.id.camera_view_image_top_right,
            R.id.camera_view_image_bottom_left, R.id.camera_view_image_bottom_right};

    @Before
    public void setUp() {
        cloud();
        // Paired with closeActivities() in tearDown, which JUnit runs after each test even when
        // the test fails.
        trackActivities();
    }

    @After
    public void tearDown() {
        closeActivities();
    }

    /** A tile opens the live picture; the owner takes a snapshot and talks. */
    @Test
    public void liveSnapshotAndTalk() {
        IpCamFragmentActivity cam = openTile(signIn(), "Living Room");
        waitForLive("20001");
        View snapshot = cam.findViewById(R.id.btn_snapshot);
        waitUntil("the snapshot button", snapshot::isEnabled);
        // The folder is resolved before the tap. The check below keeps only jpg names that begin
        // with the signed-in uid 10001 and expects exactly one, so any earlier matching file in
        // that folder would break the count.
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        tap(snapshot);
        assertEquals(cam.getString(R.string.toast_snapshot_info), ShadowToast.getTextOfLatestToast());
        File[] saved = pictures.listFiles((dir, name) -> name.startsWith("10001") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        View talk = cam.findViewById(R.id.btn_talk);
        waitUntil("the talk button", talk::isEnabled);
        AudioManager audio = (AudioManager) cam.getSystemService(Context.AUDIO_SERVICE);
        tap(talk);
        // The button toggles. The first tap must start two-way audio and mute the music stream,
        // and the second must stop it and unmute.
        assertEquals(ShadowRtmpLiveNative.TWOWAY_STARTED, ShadowRtmpLiveNative.getTwowayState());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        tap(talk);
        assertEquals(ShadowRtmpLiveNative.TWOWAY_STOPPED, ShadowRtmpLiveNative.getTwowayState());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    /** An offline camera's tile opens the player without a stream. */
    @Test
    public void offlineCameraHasNoStream() {
        openTile(signIn(), "Garage");
        // A fixed wait, since there is no event to wait for when nothing opens. String.valueOf
        // turns a null open path into "null", so the check also passes when no stream was ever
        // opened.
        sleep(2000);
        assertFalse(String.valueOf(ShadowRtmpLiveNative.getOpenPath()).contains("-20005-"));
    }

    /** A doorbell shows its last picture and plays when tapped. */
    @Test
    public void ringCameraPlaysWhenTapped() {
        IpCamFragmentActivity cam = openTile(signIn(), "Front Door");
        View play = cam.findViewById(R.id.ring_play_btn);
        waitUntil("the play button", play::isShown);
        // Before the tap, no stream for 20004 may be open, so the doorbell connects only on
        // demand.
        assertFalse(String.valueOf(ShadowRtmpLiveNative.getOpenPath()).contains("-20004-"));
        tap(play);
        waitForLive("20004");
        // Live video alone is not enough. The two-way audio must also reach the initialised state
        // before the play button is expected to be hidden.
        waitUntil("two-way audio set up", () -> ShadowRtmpLiveNative.getTwowayState() == ShadowRtmpLiveNative.TWOWAY_INITIALISED);
        assertFalse(play.isShown());
    }

    /** A viewer of a public camera unsubscribes and subscribes; there is no talk button. */
    @Test
    public void viewerSubscribes() {
        IpCamFragmentActivity cam = openTile(signIn(), "Harbour View");
        waitForLive("20021");
        assertFalse(cam.findViewById(R.id.btn_talk).isShown());
        TextView label = cam.findViewById(R.id.btn_subscribe_text);
        // The label starts as Btn_UnSubscribed and reads Btn_Subscribed right after one tap, while
        // the cloud drops uid 10001 from the camera's subscribers. The label is asserted at once,
        // but the server record is awaited.
        assertEquals(cam.getString(R.string.Btn_UnSubscribed), label.getText().toString());
        tap(cam.findViewById(R.id.btn_subscribe));
        assertEquals(cam.getString(R.string.Btn_Subscribed), label.getText().toString());
        waitUntil("unsubscribed", () -> !data(d -> d.camera("20021").subscribers.contains("10001")));
        tap(cam.findViewById(R.id.btn_subscribe));
        waitUntil("subscribed again", () -> data(d -> d.camera("20021").subscribers.contains("10001")));
    }

    /** The day buttons replay the same time of day on an earlier day; Today goes live. */
    @Test
    public void dayButtons() {
        IpCamFragmentActivity cam = openTile(signIn(), "Living Room");
        waitForLive("20001");
        // Epoch seconds taken once live is up. The replay must start within an hour of the same
        // moment one day earlier, e.g. now = 1,000,000 gives a target of 913,600, and any
        // replay.second from 910,001 to 917,199 passes.
        long now = System.currentTimeMillis() / 1000;
        Button yesterday = cam.findViewById(R.id.day6_btn);
        assertEquals(cam.getString(R.string.MySpotCamPlayer_Yesterday), yesterday.getText().toString());
        tap(yesterday);
        CloudData.Stream replay = waitForStream("playback", "20001");
        assertTrue("replay at " + replay.second, Math.abs(replay.second - (now - 86400)) < 3600);
        Button goLive = cam.findViewById(R.id.myspotcam_golive_btn);
        // Once a replay plays, the go-live button's text switches to GoLive_Btn_GoLive.
        waitUntil("the go-live button", () -> cam.getString(R.string.GoLive_Btn_GoLive).equals(goLive.getText().toString()));

        // day6_btn is Yesterday, so day7_btn is the last day button, and tapping it must bring the
        // live stream back.
        tap(cam.findViewById(R.id.day7_btn));
        waitForLive("20001");
    }

    /** The timeline shows the recordings as bars; dragging it back plays the recording there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timelineReplay() {
        IpCamFragmentActivity cam = openTile(signIn(), "Living Room");
        waitForLive("20001");
        View viewEvents = cam.findViewById(R.id.myspotcam_view_events_btn);
        waitUntil("the timeline loaded", viewEvents::isEnabled);
        tap(viewEvents);
        SurfaceView timeline = cam.findViewById(R.id.myspotcam_timeline_view);
        // The top-left pixel of the time_b drawable serves as the colour of a recording bar.
        // Native graphics mode makes the decoded bitmap and the surface drawing hold real pixels
        // to compare.
        int record = BitmapFactory.decodeResource(cam.getResources(), R.drawable.time_b).getPixel(0, 0);
        // More than 1000 matching pixels means bars have been drawn, not just a stray pixel of
        // that colour.
        waitUntil("record bars drawn", () -> shownPixels(timeline, record) > 1000);
        drag(timeline, timeline.getWidth() / 10f, 6, 100);
        CloudData.Stream replay = waitForStream("playback", "20001");
        long now = System.currentTimeMillis() / 1000;
        // The replay must be at least five minutes and less than a day in the past, e.g. now =
        // 100,000 accepts 13,601 to 99,699.
        assertTrue("replay at " + replay.second, replay.second < now - 300 && replay.second > now - 86400);
    }

    /** The owner of an EVA camera pans it by dragging the picture. */
    @Test
    public void panByDragging() {
        IpCamFragmentActivity cam = openTile(signIn(), "Front Yard");
        waitForLive("20002");
        sleep(1000);
        View picture = cam.findViewById(R.id.RelativePlayerViewInside);
        drag(picture, picture.getWidth() / 4f, 5, 20);
        // Exactly one PTZ move must be recorded for camera 20002, so a single drag must not send
        // several moves.
        waitUntil("a pan", () -> data(d -> d.camera("20002").ptzMoves.size()) == 1);
        String move = data(d -> d.camera("20002").ptzMoves.get(0));
        assertTrue(move, move.startsWith("left "));
        waitUntil("the arrow", () -> cam.findViewById(R.id.lefTextAngle).isShown());
        // The move is recorded as "left " plus a value, and substring(5) drops those five
        // characters, so a move "left 30" must show "30°" in the left angle label.
        assertEquals(move.substring(5) + "°", ((TextView) cam.findViewById(R.id.lefTextAngle)).getText().toString());
    }

    /** The firmware prompt starts the upgrade, whose steps the progress bar follows. */
    @Test
    public void firmwarePromptAndUpgrade() {
        // Sets a newer latest version and alertuser 1 before the player opens, so the firmware
        // prompt appears as it starts.
        newFirmware("20001");
        IpCamFragmentActivity cam = openTile(signIn(), "Living Room");
        dialogShowing(cam.getString(R.string.Firmware_New_Released)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ProgressDialog progress = progressBarShowing();
        waitUntil("the upgrade started", () -> data(d -> d.camera("20001").upgradeProgress) == 0);
        // waitLong allows 25 s and then 60 s because the upgrade runs in steps. The dialog must
        // pass through 33 before reaching 100.
        waitLong("step 33", 25000, () -> progress.getProgress() == 33);
        waitLong("done", 60000, () -> progress.getProgress() == 100);
        // After the upgrade, the camera reports the version that newFirmware set as latest.
        assertEquals("2.0070", data(d -> d.camera("20001").version));
    }

    /** Remind me later turns the reminder off. */
    @Test
    public void firmwarePromptRemindLater() {
        newFirmware("20001");
        IpCamFragmentActivity cam = openTile(signIn(), "Living Room");
        AlertDialog prompt = dialogShowing(cam.getString(R.string.Firmware_New_Released));
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button must clear alertuser in the cloud, so the prompt is not raised
        // again.
        waitUntil("the reminder off", () -> data(d -> d.camera("20001").alertuser) == 0);
        assertFalse(prompt.isShowing());
    }

    /** A failed SD card's prompt; cancel asks for no more reminders. */
    @Test
    public void sdCardPromptCancel() {
        // An sdcard value of -1 set before the player opens makes it show the SD card failure
        // prompt.
        change(d -> d.camera("20001").sdcard = -1);
        IpCamFragmentActivity cam = openTile(signIn(), "Living Room");
        AlertDialog prompt = dialogShowing(cam.getString(R.string.Sdcard_Fail_dialog_title));
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil("no more reminders", () -> data(d -> d.camera("20001").sdcardRemind) == 0);
        waitUntil("the prompt closed", () -> !prompt.isShowing());
    }

    /** View events shows the timeline, the toggle adds the events panel, close all returns. */
    @Test
    public void eventPanels() {
        IpCamFragmentActivity cam = openTile(signIn(), "Living Room");
        waitForLive("20001");
        View controls = cam.findViewById(R.id.myspotcam_control_layout);
        View timeline = cam.findViewById(R.id.myspotcam_timeline_layout);
        View events = cam.findViewById(R.id.myspotcam_video_event_preview_layout);
        View viewEvents = cam.findViewById(R.id.myspotcam_view_events_btn);
        assertTrue(controls.isShown());
        waitUntil("the timeline loaded", viewEvents::isEnabled);
        // The panels change in three steps. View events swaps the controls for the timeline, the
        // toggle adds the events panel beside the timeline, and close all brings the controls and
        // the view-events button back.
        tap(viewEvents);
        assertTrue(timeline.isShown());
        assertFalse(controls.isShown());
        assertFalse(events.isShown());
        tap(cam.findViewById(R.id.myspotcam_view_toggle_events_btn));
        assertTrue(events.isShown());
        assertTrue(timeline.isShown());
        tap(cam.findViewById(R.id.myspotcam_view_toggle_close_all_events_btn));
        assertTrue(controls.isShown());
        assertFalse(events.isShown());
        assertTrue(viewEvents.isShown());
    }

    // ---- steps ----

    static Activity signIn() {
        Activity login = next(launch(true));
        assertTrue(login instanceof LoginActivity);
        ((ExtendedEditTextView) login.findViewById(R.id.usrNameTextField)).setText(EMAIL);
        ((ExtendedEditTextView) login.findViewById(R.id.passwordTextField)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        Activity main = next(login);
        // Returns only once a tile name is on screen, so openTile does not search the pager before
        // its tiles are filled.
        waitUntil("the camera tiles", () -> texts(main).contains("Living Room"));
        return main;
    }

    /** Swipes to the camera's page of tiles and taps its picture. */
    static IpCamFragmentActivity openTile(Activity main, String name) {
        // Each page is selected without animation and given 200 ms to lay out. A label counts only
        // if shown, because the pager may keep off-screen pages in the view tree, and every page
        // repeats the same ids, hence the search with all().
        ViewPager pager = find(main.getWindow().getDecorView(), ViewPager.class);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            idle(200);
            for (int tile = 0; tile < NAMES.length; tile++) {
                for (View v : all(main.getWindow().getDecorView(), NAMES[tile])) {
                    if (v.isShown() && name.equals(((TextView) v).getText().toString())) {
                        // pageOf climbs to the first ancestor that contains the picture id, which
                        // is the matched label's own page, so findViewById returns the picture of
                        // that tile rather than one from another page.
                        tap(pageOf(v, PICTURES[tile]).findViewById(PICTURES[tile]));
                        return (IpCamFragmentActivity) next(main);
                    }
                }
            }
        }
        // Reached when no shown label on any page carries the name.
        throw new AssertionError("no tile " + name);
    }

    /**
     * Depth-first and pre-order: the root comes first if it matches, then each child's matches in
     * child order. The result is empty, never null, when nothing matches.
     */
    static java.util.List<View> all(View root, int id) {
        java.util.List<View> out = new java.util.ArrayList<>();
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The nearest ancestor that holds a view with the id. */
    private static View pageOf(View v, int id) {
        View p = v;
        // findViewById also checks the view itself, so the loop stops at v when v has the id. Some
        // ancestor of v must contain the id.
        while (p.findViewById(id) == null) {
            p = (View) p.getParent();
        }
        return p;
    }

    /** The pixels of the colour in what shows of the view's surface. */
    private static int shownPixels(SurfaceView v, int color) {
        Bitmap drawn = ShadowDrawingSurfaceView.drawing(v);
        int n = 0;
        // Counts only rows inside the view's height, across the full drawing width. A 300-row
        // drawing in a 200-pixel-high view scans rows 0 to 199, and a null drawing counts 0.
        for (int y = 0; drawn != null && y < Math.min(drawn.getHeight(), v.getHeight()); y++) {
            int[] row = new int[drawn.getWidth()];
            drawn.getPixels(row, 0, row.length, 0, y, row.length, 1);
            for (int p : row) if (p == color) n++;
        }
        return n;
    }

    /**
     * Sets the latest version and alertuser to 1, so the player's firmware prompt appears when it
     * opens.
     */
    private static void newFirmware(String cid) {
        change(d -> {
            d.camera(cid).latestVersion = "2.0070";
            d.camera(cid).alertuser = 1;
        });
    }
}
