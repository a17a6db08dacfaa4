/*
 * Runs the tablet player's events panel, timeline editing, films, the drawer's film list, visual
 * search and export against the stub cloud and the shadowed RTMP stream. Most tests sign in and
 * open a camera tile through PadPlayerJobsTest's steps, wait for its live stream, then drive one
 * feature. Each one checks the outcome in the cloud data (films, events, the streams that were
 * opened) or on the shadowed player. Every read of the cloud goes through data(...), and every
 * wait goes through waitUntil, because the app loads and streams in the background. The private
 * steps at the end find the dialogs, event slots and grid items that these screens build.
 */
package com.zendelix.pad;

import static com.zendelix.AppTestSupport.*;
import static com.zendelix.LiveSteps.*;
import static com.zendelix.pad.PadPlayerJobsTest.all;
import static com.zendelix.pad.PadPlayerJobsTest.openTile;
import static com.zendelix.pad.PadPlayerJobsTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendelix.AppTestRunner;
import com.zendelix.R;
import com.zendelix.ShadowDrawingSurfaceView;
import com.zendelix.ShadowRealTabHost;
import com.zendelix.pad.visual_search.VisualSearchActivity;
import com.zendelix.pad.widget.TimelineView;
import com.zendelix.shared.custom.PlaybackItem;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.stubs.cloud.CloudData;
import com.zendelix.stubs.cloud.CloudServer;
import com.zendelix.stubs.cloud.EventFilmApi;
import com.zendelix.stubs.rtmp.ShadowRtmpLiveNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The tablet's events panel, films and visual search, from the launcher. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land",
        shadows = {ShadowDrawingSurfaceView.class, ShadowRealTabHost.class, ShadowRealTabHost.Spec.class})
public class PadEventsFilmsJobsTest {
    // Set in setUp from CloudServer.data() after cloud() has prepared it, and used by the tests
    // that read the cloud directly.
    private CloudData data;

    @Before
    public void setUp() {
        // The external storage is reported as mounted before any screen starts, for the screens
        // here that check it before saving.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cloud();
        data = CloudServer.data();
        trackActivities();
    }

    @After
    public void tearDown() {
        closeActivities();
        // Passing null brings the JVM's own default zone back, undoing the zone that the events
        // test sets.
        TimeZone.setDefault(null);
    }

    /** The events panel shows the newest five, loads older ones from its first page; tapping one replays from there. */
    @Test
    public void eventsPanelReplaysATappedEvent() {
        // The tablet is on summer time now; the times shown are still the camera's own (UTC+8).
        String summer = TimeZone.getTimeZone("Europe/Berlin").inDaylightTime(new Date()) ? "Europe/Berlin" : "Australia/Sydney";
        // Uses Berlin if it is on daylight time now, otherwise Sydney, so the device zone differs
        // from UTC+8 by an amount that includes a summer shift.
        TimeZone.setDefault(TimeZone.getTimeZone(summer));
        IpCamFragmentActivity cam = openTile(signIn(), "Living Room");
        waitForLive("20001");
        View viewEvents = cam.findViewById(R.id.myspotcam_view_events_btn);
        waitUntil("the timeline loaded", viewEvents::isEnabled);
        tap(viewEvents);
        tap(cam.findViewById(R.id.myspotcam_view_toggle_events_btn));
        // A copy taken inside data(...), so later reads are not affected by changes to the cloud
        // list.
        List<EventFilmApi.Event> all = data(d -> new ArrayList<>(d.events.get("20001")));
        List<String> newest = new ArrayList<>();
        // i from 5 down to 1 gives the last five events, oldest first; with 30 events that is
        // indices 25 to 29, the same order the panel lists them.
        for (int i = 5; i >= 1; i--) newest.add(slotTime(all.get(all.size() - i).time));
        waitUntil("the newest events", () -> newest.equals(slots(cam)));

        // The first page (the oldest) loads the next twenty, which go on from the event before the oldest shown.
        ViewPager pager = cam.findViewById(R.id.pad_event_fragment_viewpager);
        pager.setCurrentItem(0, false);
        // After the first page asks for older events, the adapter grows to 8 pages.
        waitUntil("the older events", () -> pager.getAdapter().getCount() == 8);
        pager.setCurrentItem(3, false);
        List<String> older = new ArrayList<>();
        // i from 25 down to 21 gives the five events just before the twenty newest; with 30 events
        // that is indices 5 to 9, shown on page 3.
        for (int i = 25; i >= 21; i--) older.add(slotTime(all.get(all.size() - i).time));
        waitUntil("the older events' newest page", () -> older.equals(slots(cam)));

        // Slot 4 is the last of those five, all.get(size - 21), so the replay has to start at that
        // event's second.
        eventSlots(cam).get(4).performClick();
        CloudData.Stream replay = waitForStream("playback", "20001");
        assertEquals(all.get(all.size() - 21).time, replay.second);
    }

    /** The timeline's edit mode (no entry in the app) saves the marked part as a film; cancel does not. */
    @Test
    public void timelineEditSavesAFilm() {
        IpCamFragmentActivity cam = openTile(signIn(), "Living Room");
        waitForLive("20001");
        TimelineView timeline = cam.findViewById(R.id.myspotcam_timeline_view);
        waitUntil("the recordings on the timeline", () -> !timeline.getRecordEventList().isEmpty());
        int films = data(d -> d.films.size());

        // editMode brings up the edit bar by hand, so the cancel and save buttons can be found and
        // clicked.
        editMode(cam, timeline);
        cam.findViewById(R.id.myspotcam_cancel_btn).performClick();
        // The one-second sleep gives a wrongly saved film time to arrive before the count is
        // compared.
        sleep(1000);
        assertEquals(films, (int) data(d -> d.films.size()));
        editMode(cam, timeline);
        cam.findViewById(R.id.myspotcam_save_btn).performClick();
        assertEquals(cam.getString(R.string.AlertMsg_CreateFilm_Description), ShadowToast.getTextOfLatestToast());
        waitUntil("the film", () -> data(d -> d.films.size()) == films + 1);
        EventFilmApi.Film film = data(d -> d.films.get(films));
        assertEquals("20001", film.cid);
        // expType 0 is what a normal film saved from the timeline gets here; the time-lapse export
        // expects 1.
        assertEquals(0, film.expType);
        assertTrue(film.end > film.start);
        assertFalse(cam.findViewById(R.id.myspotcam_timeline_view_edit).isShown());
    }

    /** The old film player (no entry in the app) plays, renames and deletes a film. */
    @Test
    public void filmPlayerPlaysRenamesAndDeletes() {
        signIn();
        EventFilmApi.Film film = data(d -> d.films.get(0));
        // A one-slot array lets the anonymous callback hand the stream back, since the local it
        // writes to must stay final.
        PlaybackItem[] stream = new PlaybackItem[1];
        new TestAPI().playbackFilmRtmpUrl(film.cid, film.vid, new TestAPI.TestAPICallback<PlaybackItem>() {
            @Override
            public void onComplete(PlaybackItem item) {
                stream[0] = item;
            }

            @Override
            public void onFail() {
            }
        });
        waitUntil("the film's stream", () -> stream[0] != null);
        // What MyFilmFragment, which no screen hosts, passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayFilmActivity.class)
                .putExtra("filmUrl", stream[0].getStreamUrl()).putExtra("duration", stream[0].getDuringTime())
                .putExtra("name", stream[0].getName()).putExtra("filename", film.name)
                .putExtra("startTime", film.start).putExtra("uid", film.uid).putExtra("cid", film.cid)
                .putExtra("vid", film.vid);
        PlayFilmActivity player = Robolectric.buildActivity(PlayFilmActivity.class, intent).setup().get();
        // The player is playing once the shadowed RTMP stream has opened this film's URL; tapping
        // play again stops it and clears the open path.
        waitUntil("the film playing", () -> stream[0].getStreamUrl().equals(ShadowRtmpLiveNative.getOpenPath()));
        tap(player.findViewById(R.id.imgPlayBtn));
        waitUntil("the film stopped", () -> ShadowRtmpLiveNative.getOpenPath() == null);

        EditText name = player.findViewById(R.id.textTopLeft);
        tap(player.findViewById(R.id.imgEditBtn));
        name.setText("Sofa cat");
        // The second tap on the edit button commits the typed name, which the wait then finds
        // stored on the film in the cloud.
        tap(player.findViewById(R.id.imgEditBtn));
        waitUntil("the new name", () -> data(d -> d.films.get(0).name).equals("Sofa cat"));

        tap(player.findViewById(R.id.imgDelBtn));
        waitUntil("the player closing", player::isFinishing);
        // Delete closes the player and removes that same film object from the cloud's list.
        assertFalse(data(d -> d.films.contains(film)));
    }

    /** The drawer's My Film lists the films by camera and plays one. */
    @Test
    public void myFilmsFromTheDrawerPlaysAFilm() {
        Activity main = signIn();
        // Row 1 of the right drawer opens My Film.
        shadowOf((ListView) main.findViewById(R.id.right_drawer)).performItemClick(1);
        MyFilmActivity films = (MyFilmActivity) next(main);
        // Films are grouped by camera first, so "2 Clips" appears before any single film can be
        // tapped.
        waitUntil("the camera groups", () -> texts(films).contains("2 Clips"));
        tapItem(films, "Living Room");
        waitUntil("the camera's films", () -> texts(films).contains("Cat on the sofa"));
        tapItem(films, "Living room day");
        String vid = data(d -> d.films.get(1).vid);
        // String.valueOf turns a null open path into the text "null", so the wait keeps going
        // instead of failing before a stream opens.
        waitUntil("the film's stream", () -> String.valueOf(ShadowRtmpLiveNative.getOpenPath())
                .startsWith("rtmp://partner.videohub.example/film/film-" + vid + "-"));
    }

    /** The player's visual search button, an hour, a minute, its footage. */
    @Test
    public void visualSearchPlaysAMinute() {
        IpCamFragmentActivity cam = openTile(signIn(), "Living Room");
        waitForLive("20001");
        tap(cam.getSupportActionBar().getCustomView().findViewById(R.id.btn_visual_search));
        VisualSearchActivity search = (VisualSearchActivity) next(cam);
        waitUntil("the hours", () -> available(search, 0));
        tapGrid(search, 0);
        // The minute grid is ready once it has more than one item and item 1 is available with a
        // time ending in ":01".
        waitUntil("the minutes", () -> shown(search) > 1 && available(search, 1)
                && ((TextView) grid(search).getChildAt(1).findViewById(R.id.text_time)).getText().toString().endsWith(":01"));
        tapGrid(search, 1);
        CloudData.Stream footage = waitForStream("playback", "20001");
        // 8 * 3600 is a whole number of hours, so this only asks that the start minus 60 s falls
        // on the hour, for example 3600k + 60 seconds.
        assertEquals(0, (footage.second - 60 + 8 * 3600) % 3600);
    }

    /** The player's export makes a time-lapse; a film of unrecorded minutes has no data. */
    @Test
    public void exportMakesATimeLapseAndFindsNoDataInAGap() {
        IpCamFragmentActivity cam = openTile(signIn(), "Living Room");
        waitForLive("20001");
        int films = data(d -> d.films.size());
        Dialog dialog = chooseFilmKind(cam, R.id.makefilm_selection_timelapse, R.id.make_timelapse_video_ok_btn);
        dialog.findViewById(R.id.make_timelapse_video_ok_btn).performClick();
        waitUntil("the time-lapse", () -> data(d -> d.films.size()) == films + 1);
        assertEquals(1, (int) data(d -> d.films.get(films).expType));

        // Minute 52 of the hour two hours ago: the pieces cover minutes 0-50 only.
        long gap = (System.currentTimeMillis() / 3600000 - 2) * 3600 + 52 * 60;
        dialog = chooseFilmKind(cam, R.id.makefilm_selection_normal, R.id.make_normal_video_ok_btn);
        // The pickers take the camera's UTC+8 time, so 08:52 UTC is entered as 16:52.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        c.setTimeInMillis(gap * 1000);
        ((DatePicker) dialog.findViewById(R.id.make_normal_video_start_date)).updateDate(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.make_normal_video_start_time)).setHour(c.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) dialog.findViewById(R.id.make_normal_video_start_time)).setMinute(c.get(Calendar.MINUTE));
        ((NumberPicker) dialog.findViewById(R.id.make_normal_video_duration)).setValue(5);
        dialog.findViewById(R.id.make_normal_video_ok_btn).performClick();
        waitUntil("no data", () -> cam.getString(R.string.Message_Export_No_Data).equals(ShadowToast.getTextOfLatestToast()));
        // The gap export adds nothing, so the count stays at the one time-lapse made above.
        assertEquals(films + 1, (int) data(d -> d.films.size()));
    }

    // ---- steps ----

    /** The player's export button, then the kind of film in the chooser; the film dialog (with its OK button). */
    private static Dialog chooseFilmKind(Activity cam, int kind, int ok) {
        // The chooser is found by the radio id it holds, and the film dialog by its OK button,
        // because both are shown as dialogs.
        cam.findViewById(R.id.btn_export).performClick();
        AlertDialog chooser = (AlertDialog) dialogWith(kind);
        ((RadioButton) chooser.findViewById(kind)).setChecked(true);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialogWith(ok);
    }

    /** The showing dialog that holds a view with the id. */
    private static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        waitUntil("a dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Every shown dialog is checked and a later match overwrites an earlier one, so
                // the last matching dialog in the list wins.
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** What entering the timeline's edit mode would do: the edit bar and its save/cancel buttons. */
    private static void editMode(Activity cam, TimelineView timeline) {
        timeline.setEditMode();
        // Setting edit mode on the timeline alone leaves the bar hidden, so it is shown here by
        // hand.
        cam.findViewById(R.id.myspotcam_timeline_view_edit).setVisibility(View.VISIBLE);
    }

    /** The event slots of the page the panel shows. */
    private static List<View> eventSlots(Activity cam) {
        ViewPager pager = cam.findViewById(R.id.pad_event_fragment_viewpager);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only the page whose left edge equals the pager's scroll position, and that is shown,
            // is the page on screen; the pages kept alongside it are skipped.
            if (page.getLeft() != pager.getScrollX() || !page.isShown()) continue;
            for (View title : all(page, R.id.pad_eventpage_item_title)) {
                View slot = title;
                while (!(slot.getTag() instanceof android.os.Bundle) && slot.getParent() != page) slot = (View) slot.getParent();
                out.add(slot);
            }
        }
        return out;
    }

    private static List<String> slots(Activity cam) {
        List<String> out = new ArrayList<>();
        for (View slot : eventSlots(cam)) out.add(((TextView) slot.findViewById(R.id.pad_eventpage_item_title)).getText().toString());
        return out;
    }

    /** An event's time as the panel shows it, in the camera's zone. */
    private static String slotTime(long second) {
        // "a hh:mm" in the default locale with a fixed GMT+08:00 zone matches the panel's text
        // whatever the device zone is.
        SimpleDateFormat f = new SimpleDateFormat("a hh:mm", Locale.getDefault());
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return f.format(new Date(second * 1000));
    }

    private static void tapItem(Activity films, String text) {
        // The grid fills in later, so the item is waited for before it is tapped.
        waitUntil(text + " in the grid", () -> item(films, text) != null);
        item(films, text).findViewById(R.id.layout_camera_image_item).performClick();
    }

    private static View item(Activity films, String text) {
        RecyclerView grid = films.findViewById(R.id.camera_image_list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            // Items are matched by their left_text label; items not yet laid out are not children,
            // so they are not found.
            if (text.equals(((TextView) v.findViewById(R.id.left_text)).getText().toString())) return v;
        }
        return null;
    }

    private static RecyclerView grid(Activity search) {
        return search.findViewById(R.id.camera_image_list);
    }

    private static int shown(Activity search) {
        // The adapter's count covers every item, while getChildAt only reaches the laid-out ones.
        return grid(search).getAdapter().getItemCount();
    }

    private static boolean available(Activity search, int i) {
        View item = grid(search).getChildAt(i);
        // An item counts as available when it exists and its no-footage image is hidden.
        return item != null && !item.findViewById(R.id.image_none).isShown();
    }

    private static void tapGrid(Activity search, int i) {
        grid(search).getChildAt(i).findViewById(R.id.layout_camera_image_item).performClick();
    }
}
