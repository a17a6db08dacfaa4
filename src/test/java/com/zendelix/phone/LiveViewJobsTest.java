/*
 * Drives the phone's camera screen end to end under Robolectric: each test signs in (or opens a
 * camera from an event notification), opens one camera's IpCamFragmentActivity, waits for its
 * stream, then acts through taps, drags and dialogs and checks both the views and the camera's
 * cloud record. setUp calls cloud() and trackActivities() before every test and tearDown calls
 * closeActivities() after it. Private helpers at the bottom wrap signing in, opening a camera,
 * picking a date and time, and reading single fields of a camera's record through data(...), while
 * change(...) edits that record before or during a test. Camera ids such as 20001 and the user id
 * 10001 tie UI actions to the records checked.
 */
package com.zendelix.phone;

import static com.zendelix.AppTestSupport.*;
import static com.zendelix.LiveSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zendelix.AppTestRunner;
import com.zendelix.EventIndexActivity;
import com.zendelix.R;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.rtmp.RtmpLiveNative;
import com.zendelix.shared.widget.DateTimeDialog;
import com.zendelix.shared.widget.ExtendedEditTextView;
import com.zendelix.shared.widget.PresetView;
import com.zendelix.shared.widget.RtmpSurfaceView;
import com.zendelix.shared.widget.TimelineView;
import com.zendelix.stubs.cloud.CloudData;
import com.zendelix.stubs.rtmp.ShadowRtmpLiveNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

/** Live view, replay, camera control, plans and prompts on the phone. */
@RunWith(AppTestRunner.class)
public class LiveViewJobsTest {
    @Before
    public void setUp() {
        cloud();
        trackActivities();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including a failed one.
        closeActivities();
    }

    /** Live from the list, then mute, pinch-zoom and a snapshot. */
    @Test
    public void liveViewMuteZoomAndSnapshot() {
        IpCamFragmentActivity cam = openFromList(signIn(), "Living Room");
        waitForLive("20001");
        waitUntil("the date caption", () -> !text(cam, R.id.textDataViewTop).isEmpty());
        // The live stream record is keyed "live-<camera id>-<user id>", here camera 20001 opened
        // by user 10001; its kind "live" sets it apart from the replay30 and playback clips other
        // tests wait for.
        assertEquals("live", stream("20001", "live-20001-10001").kind);

        // The sound button toggles the music stream's mute, so two taps must return to unmuted;
        // checking both directions catches a button that only mutes.
        AudioManager audio = (AudioManager) cam.getSystemService(Context.AUDIO_SERVICE);
        tap(cam.findViewById(R.id.imgSound));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        tap(cam.findViewById(R.id.imgSound));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        RtmpSurfaceView video = find(cam.findViewById(R.id.view_rtmp), RtmpSurfaceView.class);
        // The surface view's width before the pinch is the baseline the zoom is measured against.
        int width = video.getWidth();
        pinch(video, 180, 300);
        waitUntil("a zoomed picture", () -> video.getWidth() > width);
        // The zoom is bounded: the view grows, but never past twice its starting width.
        assertTrue(video.getWidth() <= 2 * width);

        // The gallery rows are taken before the snapshot; index 0 is then expected to hold the new
        // picture's path.
        java.util.List<android.content.ContentValues> gallery = legacyMediaStore();
        tap(cam.findViewById(R.id.imgShot));
        AlertDialog saved = dialogShowing(cam.getString(R.string.toast_snapshot_info));
        // The saved dialog's message is the picture's file path, so the file can be checked on
        // disk: its name starts with the user id and it is not empty.
        File picture = new File(shadowOf(saved).getMessage().toString());
        assertTrue(picture.getName().startsWith("10001"));
        assertTrue(picture.length() > 0);
        assertEquals(picture.getPath(), gallery.get(0).getAsString(android.provider.MediaStore.MediaColumns.DATA));
    }

    /** An offline camera opens without a stream and without replay. */
    @Test
    public void offlineCameraOpensWithoutAStream() {
        IpCamFragmentActivity cam = openFromList(signIn(), "Garage");
        GoLiveFragment live = goLive(cam);
        waitUntil("offline mode", () -> live.getPlayMode() == GoLiveFragment.PLAY_MODE_OFFLINE);
        // The 1.5 s pause gives any late open call time to happen before checking that none was
        // made for 20005; String.valueOf turns a null path into "null", so a run that opened
        // nothing also passes.
        sleep(1500);
        assertFalse(String.valueOf(ShadowRtmpLiveNative.getOpenPath()).contains("-20005-"));
        // With the camera offline the 30 s replay button is disabled.
        assertFalse(cam.findViewById(R.id.img30sBtn).isEnabled());
    }

    /** A doorbell shows its last picture and goes live when tapped, with two-way audio set up. */
    @Test
    public void ringCameraPlaysWhenTapped() {
        IpCamFragmentActivity cam = openFromList(signIn(), "Front Door");
        waitUntil("the play button", () -> cam.findViewById(R.id.ring_play_btn).isShown());
        assertTrue(cam.findViewById(R.id.ring_play_image).isShown());
        // Before the tap no stream of 20004 has been opened; only its last picture and the play
        // button show.
        assertFalse(String.valueOf(ShadowRtmpLiveNative.getOpenPath()).contains("-20004-"));
        tap(cam.findViewById(R.id.ring_play_btn));
        waitForLive("20004");
        // After going live the two-way state reaches INITIALISED, not STARTED: audio is set up,
        // but nobody is talking yet.
        waitUntil("two-way audio set up", () -> ShadowRtmpLiveNative.getTwowayState() == ShadowRtmpLiveNative.TWOWAY_INITIALISED);
        assertFalse(cam.findViewById(R.id.ring_play_btn).isShown());
    }

    /** The owner talks (music muted meanwhile) and stops. */
    @Test
    public void ownerTalksToTheCamera() {
        IpCamFragmentActivity cam = openFromList(signIn(), "Living Room");
        waitForLive("20001");
        AudioManager audio = (AudioManager) cam.getSystemService(Context.AUDIO_SERVICE);
        // The third child of the tab widget (index 2) is the talk tab.
        View talk = ((TabWidget) cam.findViewById(android.R.id.tabs)).getChildTabViewAt(2);
        tap(talk);
        // No wait is used, so the two-way start and the music mute must both happen within the tap
        // itself.
        assertEquals(ShadowRtmpLiveNative.TWOWAY_STARTED, ShadowRtmpLiveNative.getTwowayState());
        assertEquals("partner.videohub.example:1935", ShadowRtmpLiveNative.getTwowayServer());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        tap(talk);
        assertEquals(ShadowRtmpLiveNative.TWOWAY_STOPPED, ShadowRtmpLiveNative.getTwowayState());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    /** A viewer of a public camera unsubscribes and subscribes again; talking is not offered. */
    @Test
    public void viewerSubscribesButCannotTalk() {
        IpCamFragmentActivity cam = openFromList(signIn(), "Harbour View");
        waitForLive("20021");
        TextView subscribe = cam.findViewById(R.id.image_btn_subscribe);
        assertTrue(subscribe.isShown());
        // While subscribed the button reads Btn_UnSubscribed, and after the tap it reads
        // Btn_Subscribed, so the label names the action the next tap will take.
        assertEquals(cam.getString(R.string.Btn_UnSubscribed), subscribe.getText().toString());
        tap(subscribe);
        assertEquals(cam.getString(R.string.Btn_Subscribed), subscribe.getText().toString());
        // The label flips at once, but the subscriber list is only updated later, hence the wait.
        waitUntil("unsubscribed", () -> !subscribers("20021").contains("10001"));
        tap(subscribe);
        waitUntil("subscribed again", () -> subscribers("20021").contains("10001"));

        tap(((TabWidget) cam.findViewById(android.R.id.tabs)).getChildTabViewAt(2));
        // For a viewer the talk tab leaves two-way at NONE: it is never even set up.
        assertEquals(ShadowRtmpLiveNative.TWOWAY_NONE, ShadowRtmpLiveNative.getTwowayState());
    }

    /** The last 30 s play from their start and seek; with the camera offline there is no video. */
    @Test
    public void thirtySecondReplay() {
        IpCamFragmentActivity cam = openFromList(signIn(), "Living Room");
        waitForLive("20001");
        // With alive set to 0 the 30 s button brings up the no-video dialog instead of a clip; its
        // negative button dismisses it.
        change(d -> d.camera("20001").alive = 0);
        tap(cam.findViewById(R.id.img30sBtn));
        dialogShowing(cam.getString(R.string.No_Video_Title_Playback)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        change(d -> d.camera("20001").alive = 1);
        tap(cam.findViewById(R.id.img30sBtn));
        // The clip starts about 30 s before now: at now = 1,000,000 s its second must lie within
        // 10 s of 999,970.
        CloudData.Stream clip = waitForStream("replay30", "20001");
        assertTrue(Math.abs(clip.second - (System.currentTimeMillis() / 1000 - 30)) < 10);
        // RtmpLiveNative.getTime() reports milliseconds, so it is divided by 1000 before comparing
        // it with the clip's second.
        waitUntil("the clip's time", () -> Math.abs(Long.parseLong(RtmpLiveNative.getTime()) / 1000 - clip.second) < 10);
        long start = clip.second;
        assertTrue(cam.findViewById(R.id.seekBarLinear).isShown());

        SeekBar bar = cam.findViewById(R.id.seekBar);
        // A touch at the middle of the bar must give a progress strictly between 5 and 25; the
        // seek then moves the clip to start plus that progress, e.g. progress 15 plays from start
        // + 15.
        touch(bar, bar.getWidth() / 2f);
        int at = bar.getProgress();
        assertTrue(at > 5 && at < 25);
        waitUntil("the seek", () -> stream("20001", clip.name).second == start + at);
    }

    /** Dragging the timeline back plays the recording there, faster and slower, then live again. */
    @Test
    public void timelineReplayAndSpeed() {
        IpCamFragmentActivity cam = openFromList(signIn(), "Living Room");
        waitForLive("20001");
        TimelineView timeline = cam.findViewById(R.id.myspotcam_timeline_view);
        // The drag is made only once the timeline reports recordings.
        waitUntil("the recordings on the timeline", timeline::isHasRecord);
        drag(timeline, 60, 6, 120);
        CloudData.Stream replay = waitForStream("playback", "20001");
        long now = System.currentTimeMillis() / 1000;
        // The replay must start more than 10 minutes and less than 6 hours before now, and fall
        // inside a recorded piece.
        assertTrue(replay.second < now - 600 && replay.second > now - 6 * 3600);
        assertTrue(recorded("20001", replay.second));
        // The go-live button shows only while a recording is playing.
        assertTrue(cam.findViewById(R.id.goLiver).isShown());

        View faster = cam.findViewById(R.id.btn_video_accelerator);
        View slower = cam.findViewById(R.id.btn_video_decelerator);
        // At normal speed the slower button is hidden; each faster tap doubles the speed, 1 to 2
        // to 4 to 8.
        assertFalse(slower.isShown());
        tap(faster);
        waitUntil("speed 2", () -> stream("20001", replay.name).speed == 2);
        assertTrue(slower.isShown());
        tap(faster);
        tap(faster);
        waitUntil("speed 8", () -> stream("20001", replay.name).speed == 8);
        // At speed 8 the faster button hides, and one slower tap halves the speed back to 4.
        assertFalse(faster.isShown());
        tap(slower);
        waitUntil("speed 4", () -> stream("20001", replay.name).speed == 4);

        tap(cam.findViewById(R.id.goLiver));
        waitForLive("20001");
    }

    /** A day and time from the clock icon plays from there; a time after now stays live. */
    @Test
    public void jumpToADateAndTime() {
        IpCamFragmentActivity cam = openFromList(signIn(), "Living Room");
        waitForLive("20001");
        long now = System.currentTimeMillis() / 1000;
        // A time one day ahead lies in the future, so after 2 s the fragment is still in live
        // mode.
        pickTime(cam, now + 86400);
        idle(2000);
        assertEquals(GoLiveFragment.PLAY_MODE_LIVE, goLive(cam).getPlayMode());

        // Rounds a day ago down to the hour and adds 10 minutes: 1,000,123 becomes 277 × 3600 =
        // 997,200, plus 600 gives 997,800.
        long yesterday = (now - 86400) / 3600 * 3600 + 600;
        pickTime(cam, yesterday);
        long second = waitForStream("playback", "20001").second;
        // The replay's start may differ from the picked time by less than 120 s.
        assertTrue("replay at " + second + " for " + yesterday, Math.abs(second - yesterday) < 120);
    }

    /** Swiping the EVA camera's picture pans it; the panel pans, homes, stops, tours and sets the speed. */
    @Test
    public void panTiltAndThePtzPanel() {
        IpCamFragmentActivity cam = openFromList(signIn(), "Front Yard");
        waitForLive("20002");
        RtmpSurfaceView video = find(cam.findViewById(R.id.view_rtmp), RtmpSurfaceView.class);
        // A swipe a third of the picture's width is expected to record exactly one move, to the
        // left.
        drag(video, video.getWidth() / 3f, 5, 20);
        waitUntil("a pan to the left", () -> ptzMoves("20002").size() == 1);
        String move = ptzMoves("20002").get(0);
        // Moves are recorded as "<direction> <amount>".
        assertTrue(move, move.startsWith("left "));
        waitUntil("the arrow", () -> cam.findViewById(R.id.lefTextAngle).isShown());
        // substring(5) drops "left " (five characters), leaving the angle, which the arrow shows
        // with a degree sign.
        assertEquals(move.substring(5) + "\u00b0", text(cam, R.id.lefTextAngle));

        tap(cam.findViewById(R.id.ptzPanelopener));
        assertTrue(cam.findViewById(R.id.myspotcam_ptz_panel).isShown());
        for (int id : new int[]{R.id.ptzimgPan, R.id.ptzimgHome, R.id.ptzimgStop, R.id.ptzimgTour}) {
            tap(cam.findViewById(id));
        }
        // The swipe's one move plus the four buttons' commands make five entries; subList(1, 5)
        // holds the buttons' commands in tap order.
        waitUntil("four commands", () -> ptzMoves("20002").size() == 5);
        assertEquals("[pan 0, home 0, stop 0, tour 1]", ptzMoves("20002").subList(1, 5).toString());
        SeekBar speed = cam.findViewById(R.id.speedo);
        // A touch at the bar's left end is expected to set the camera's speed value to 2.
        touch(speed, 0);
        waitUntil("the fastest speed", () -> ptzSpeed("20002") == 2);
    }

    /** A preset is saved under a name, which shows whole in its slot, gone to and deleted. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ptzPresets() {
        // The fixed 360 × 640 dp xhdpi screen and native graphics mode give real layout and text
        // measuring, which the fit check below needs.
        IpCamFragmentActivity cam = openFromList(signIn(), "Front Yard");
        waitForLive("20002");
        tap(cam.findViewById(R.id.ptzPanelopener));
        // The slot preset_2 is stored at index 1 of the presets array, and going to it records
        // "preset 2".
        PresetView preset = cam.findViewById(R.id.preset_2);
        tap(preset.findViewById(R.id.sendAddPreset));
        // The latest dialog is the name prompt the add button opened.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = find((ViewGroup) name.getWindow().getDecorView(), EditText.class);
        field.setText("Gate");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the preset saved", () -> "Gate".equals(preset(1)));
        EditText label = preset.findViewById(R.id.preset_name);
        Rect shown = new Rect();
        assertTrue("the name is on screen", label.getGlobalVisibleRect(shown));
        // The name's visible width must cover both paddings plus the measured text width, so no
        // letter of "Gate" is cut off.
        assertTrue("the name fits", shown.width() >= label.getTotalPaddingLeft() + label.getTotalPaddingRight()
                + label.getPaint().measureText(label.getText().toString()));
        tap(preset.findViewById(R.id.sendMovePreset));
        waitUntil("the camera at the preset", () -> ptzMoves("20002").contains("preset 2"));
        tap(preset.findViewById(R.id.sendDeletePreset));
        // A deleted slot holds the empty string.
        waitUntil("the preset deleted", () -> "".equals(preset(1)));
        waitUntil("the add button back", () -> preset.findViewById(R.id.sendAddPreset).isShown());

        // A save the camera refuses (an empty name) leaves the slot empty.
        tap(preset.findViewById(R.id.sendAddPreset));
        field.setText("");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The slot checks run only after awaitAnswers() returns.
        awaitAnswers();
        assertTrue(preset.findViewById(R.id.sendAddPreset).isShown());
        assertEquals("", label.getText().toString());
    }

    /** Opened from a notification before the list has loaded, the owner gets the plan offer. */
    @Test
    public void oneFreeDayAndMoreDays() {
        // Camera 20005 is made alive first, since it is the offline camera in the other tests.
        change(d -> d.camera("20005").alive = 1);
        IpCamFragmentActivity cam = openFromNotification("20005", "SWA002T170600105");
        waitForLive("20005");
        assertTrue(cam.findViewById(R.id.upgradeR).isShown());
        // The keep-alive count before enabling is the baseline; enabling one day restarts live,
        // which shows as exactly one more keep-alive.
        int requests = stream("20005", "live-20005-10001").keepAlives;
        tap(cam.findViewById(R.id.btn_enable_one_day));
        waitUntil("one day of recording", () -> pbdays("20005") == 1);
        waitUntil("live restarted", () -> stream("20005", "live-20005-10001").keepAlives == requests + 1);
        // A second tap leaves pbdays at 1: the free day is not granted twice.
        tap(cam.findViewById(R.id.btn_enable_one_day));
        idle(1000);
        assertEquals(1, pbdays("20005"));

        tap(cam.findViewById(R.id.btn_enable_more));
        // More days opens the plan screen for the same camera, passed as the "cid" extra.
        Activity plans = next(cam);
        assertTrue(plans instanceof NVRPlanActivity);
        assertEquals("20005", plans.getIntent().getStringExtra("cid"));
    }

    /** The firmware prompt; remind me later turns it off. */
    @Test
    public void firmwarePromptRemindLater() {
        newFirmware("20001");
        IpCamFragmentActivity cam = openFromList(signIn(), "Living Room");
        AlertDialog prompt = dialogShowing(cam.getString(R.string.Message_Update_Available));
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Remind me later sets the camera's alertuser to 0 and closes the prompt.
        waitUntil("the reminder off", () -> alertUser("20001") == 0);
        assertFalse(prompt.isShowing());
    }

    /** Upgrading from the prompt shows each step until the camera runs the new firmware. */
    @Test
    public void firmwareUpgrade() {
        newFirmware("20001");
        IpCamFragmentActivity cam = openFromList(signIn(), "Living Room");
        dialogShowing(cam.getString(R.string.Message_Update_Available)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ProgressDialog progress = progressBarShowing();
        assertTrue(progress.isShowing());
        // The upgrade gets up to 25 s to reach step 33 and then up to 60 s to reach 100.
        waitLong("step 33", 25000, () -> progress.getProgress() == 33);
        waitLong("done", 60000, () -> progress.getProgress() == 100);
        assertEquals(cam.getString(R.string.Firmware_Touch_To_Leave), shadowOf(progress).getMessage().toString());
        // The camera ends on the version newFirmware set as latest.
        assertEquals("2.0070", (Object) data(d -> d.camera("20001").version));
    }

    /** When the camera cannot take the upgrade the request fails and says so. */
    @Test
    public void firmwareUpgradeRefused() {
        newFirmware("20001");
        IpCamFragmentActivity cam = openFromList(signIn(), "Living Room");
        AlertDialog prompt = dialogShowing(cam.getString(R.string.Message_Update_Available));
        // The camera goes offline after the prompt shows but before it is accepted, so the upgrade
        // request fails and its progress is set to -1.
        change(d -> d.camera("20001").alive = 0);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogShowing(cam.getString(R.string.Firmware_Update_Request_Failed));
        assertEquals(-1, (Object) data(d -> d.camera("20001").upgradeProgress));
    }

    /** A new SD card is formatted from the prompt. */
    @Test
    public void sdCardPromptFormats() {
        // An sdcard value of 0 brings up the format prompt; after formatting starts the value is
        // -3.
        change(d -> d.camera("20001").sdcard = 0);
        IpCamFragmentActivity cam = openFromList(signIn(), "Living Room");
        dialogShowing(cam.getString(R.string.Sdcard_format_dialog_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogShowing(cam.getString(R.string.Sdcard_Formatting_dialog_title));
        assertEquals(-3, (Object) data(d -> d.camera("20001").sdcard));
    }

    /** A failed card's prompt, put off with remind me later. */
    @Test
    public void sdCardPromptRemindLater() {
        // An sdcard value of -1 with sdcardRemind 0 brings up the failed-card prompt.
        change(d -> {
            d.camera("20001").sdcard = -1;
            d.camera("20001").sdcardRemind = 0;
        });
        IpCamFragmentActivity cam = openFromList(signIn(), "Living Room");
        AlertDialog prompt = dialogShowing(cam.getString(R.string.Sdcard_Fail_dialog_title));
        // The neutral button is remind me later; it sets sdcardRemind to 1.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil("remind later", () -> sdcardRemind("20001") == 1);
        waitUntil("the prompt closed", () -> !prompt.isShowing());
    }

    /** Held in landscape with auto-rotate on, the video fills the screen and its controls hide until touched. */
    @Test
    public void landscapeLayout() {
        Activity main = signIn();
        // Auto-rotate is switched on and "+land" adds landscape to the current qualifiers before
        // the camera opens, so the camera screen is created in landscape.
        Settings.System.putInt(main.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        RuntimeEnvironment.setQualifiers("+land");
        IpCamFragmentActivity cam = openFromList(main, "Living Room");
        waitForLive("20001");
        assertFalse(cam.getSupportActionBar().isShowing());
        assertFalse(cam.findViewById(android.R.id.tabhost).isShown());
        View controls = cam.findViewById(R.id.imgLinear);
        // The controls hide on their own within 15 s; a tap on the video shows them again at once.
        waitLong("the controls hidden", 15000, () -> controls.getVisibility() == View.INVISIBLE);
        tap(find(cam.findViewById(R.id.view_rtmp), RtmpSurfaceView.class));
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    // ---- steps ----

    /** Signs in as the demo user and waits for the camera list. */
    private static Activity signIn() {
        // next(...) returns the activity the given one started: launching leads to login, and
        // signing in leads to the camera list.
        Activity login = next(launch(true));
        typeCredentials(login);
        Activity main = next(login);
        // The list counts as loaded once the "Living Room" row's text appears.
        waitUntil("the camera list", () -> texts(main).contains("Living Room"));
        return main;
    }

    /**
     * Fills in EMAIL and PASSWORD and presses login; the caller must fetch the activity that login
     * starts.
     */
    private static void typeCredentials(Activity login) {
        ((ExtendedEditTextView) login.findViewById(R.id.usrNameTextField)).setText(EMAIL);
        ((ExtendedEditTextView) login.findViewById(R.id.passwordTextField)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Taps the camera's row in the list, as a user opens a camera. */
    private static IpCamFragmentActivity openFromList(Activity main, String name) {
        ListView list = main.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((MySpotCamListItem) adapter.getItem(i)).getName())) {
                // performItemClick needs the row's child view, whose index is the adapter position
                // minus the first visible position, e.g. position 3 with first visible 1 is child
                // 2.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
                return (IpCamFragmentActivity) next(main);
            }
        }
        // A name that matches no row fails the test with the missing camera's name.
        throw new AssertionError("no camera " + name);
    }

    /**
     * Signs in and, before the camera list has loaded, taps an event notification of the camera
     * (EventIndexActivity signs in again with the saved credentials and opens it).
     */
    private static IpCamFragmentActivity openFromNotification(String cid, String sn) {
        Activity login = next(launch(true));
        typeCredentials(login);
        waitUntil("signed in", () -> {
            // Robolectric's getNextStartedActivity removes the intent it returns, so the list
            // activity is never built and the camera list never loads.
            Intent started = shadowOf(login).getNextStartedActivity();
            return started != null && started.getComponent() != null;
        });
        // The intent carries the camera id, user 10001 and the serial, as a notification tap
        // would; setup() then creates, starts and resumes EventIndexActivity.
        Intent tap = new Intent(login, EventIndexActivity.class).putExtra("cid", cid).putExtra("uid", "10001").putExtra("sn", sn);
        Activity index = org.robolectric.Robolectric.buildActivity(EventIndexActivity.class, tap).setup().get();
        return (IpCamFragmentActivity) next(index);
    }

    private static GoLiveFragment goLive(IpCamFragmentActivity cam) {
        // The live fragment is looked up by its tag "tab1".
        return (GoLiveFragment) cam.getSupportFragmentManager().findFragmentByTag("tab1");
    }

    /** Opens the clock icon's dialog and picks the camera-local day and time of the instant. */
    private static void pickTime(IpCamFragmentActivity cam, long second) {
        tap(cam.findViewById(R.id.timeChooser));
        DateTimeDialog dialog = null;
        // The loop keeps the last shown DateTimeDialog that is still showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DateTimeDialog && d.isShowing()) {
                dialog = (DateTimeDialog) d;
            }
        }
        // The app's time offset in seconds is added to the instant and the fields are read in UTC,
        // giving the camera's wall-clock time: with offset 3600 an instant at 12:00 UTC sets the
        // picker to 13:00.
        int offset = ((MySpotCamGlobalVariable) cam.getApplicationContext()).getTimeOffset();
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        local.setTimeInMillis((second + offset) * 1000L);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(local.get(Calendar.YEAR),
                local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        TimePicker time = dialog.findViewById(R.id.timePicker);
        time.setHour(local.get(Calendar.HOUR_OF_DAY));
        time.setMinute(local.get(Calendar.MINUTE));
        dialog.findViewById(R.id.dialogButton).performClick();
        // A short idle after confirming lets the pick take effect before the caller checks
        // anything.
        idle(100);
    }

    // ---- the stand-in's data ----

    private static CloudData.Stream stream(String cid, String name) {
        // Returns the stream record with that name, or whatever the map yields when none exists.
        return data(d -> d.camera(cid).streams.get(name));
    }

    private static java.util.List<String> subscribers(String cid) {
        // The set is copied into a new list, so callers compare against a snapshot rather than a
        // collection that may still change.
        return data(d -> new java.util.ArrayList<>(d.camera(cid).subscribers));
    }

    private static java.util.List<String> ptzMoves(String cid) {
        return data(d -> new java.util.ArrayList<>(d.camera(cid).ptzMoves));
    }

    private static int ptzSpeed(String cid) {
        return data(d -> d.camera(cid).ptzSpeed);
    }

    private static String preset(int i) {
        // Always reads camera 20002, the pan-and-tilt camera these tests use; i is the zero-based
        // slot index.
        return data(d -> d.camera("20002").presets[i]);
    }

    private static int pbdays(String cid) {
        return data(d -> d.camera(cid).pbdays);
    }

    private static int alertUser(String cid) {
        return data(d -> d.camera(cid).alertuser);
    }

    private static int sdcardRemind(String cid) {
        return data(d -> d.camera(cid).sdcardRemind);
    }

    private static boolean recorded(String cid, long second) {
        return data(d -> {
            // Each piece is a [start, end) pair: a piece [1000, 1600) contains second 1000 but not
            // 1600.
            for (long[] piece : d.pieces.get(cid)) {
                if (second >= piece[0] && second < piece[1]) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The camera's firmware is behind and its owner asked to be reminded. */
    private static void newFirmware(String cid) {
        // latestVersion is set to the version firmwareUpgrade expects afterwards, and alertuser 1
        // makes the prompt appear when the camera opens.
        change(d -> {
            d.camera(cid).latestVersion = "2.0070";
            d.camera(cid).alertuser = 1;
        });
    }

    // ---- the user's hands and eyes ----

    private static String text(Activity a, int id) {
        CharSequence t = ((TextView) a.findViewById(id)).getText();
        // A null text is returned as an empty string, so callers can call isEmpty() or equals() on
        // it.
        return t == null ? "" : t.toString();
    }
}
