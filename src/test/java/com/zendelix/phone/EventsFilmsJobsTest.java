/*
 * Exercises the Events tab, event playback and export, the film dialogs and the My Films screen
 * against the in-process cloud server, and checks the results in CloudServer.data(). Most tests
 * sign in with signedIn, open a camera with camera, then click through the UI and poll with
 * waitUntil, because loads finish asynchronously. Dialogs are found by the count of dialogs shown
 * before an action (alertAfter) or by a view they hold (dialogWith). Event and film times are Unix
 * seconds, and they are formatted and set in CAMERA_ZONE so they match what the rows and pickers
 * show.
 */
package com.zendelix.phone;

import static com.zendelix.AppTestSupport.*;
import static com.zendelix.LiveSteps.closeActivities;
import static com.zendelix.LiveSteps.sleep;
import static com.zendelix.LiveSteps.trackActivities;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendelix.AppTestRunner;
import com.zendelix.R;
import com.zendelix.ShadowDrawingSurfaceView;
import com.zendelix.ShadowRealTabHost;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.widget.ExtendedEditTextView;
import com.zendelix.stubs.cloud.CloudData;
import com.zendelix.stubs.cloud.CloudServer;
import com.zendelix.stubs.cloud.EventFilmApi;
import com.zendelix.stubs.rtmp.ShadowRtmpLiveNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Events and My Films on the phone, from the launcher. */
@RunWith(AppTestRunner.class)
// A phone screen of 360 x 640 dp at xhdpi, where the camera screen's tab bar is 60 dp tall.
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowDrawingSurfaceView.class, ShadowRealTabHost.class, ShadowRealTabHost.Spec.class})
public class EventsFilmsJobsTest {
    /** The seed cameras' zone, UTC+8. */
    static final TimeZone CAMERA_ZONE = TimeZone.getTimeZone("GMT+08:00");

    // This is the cloud data for the current test. Tests read its events, films and pieces, and
    // change filmQuota and pieces inside synchronized blocks on it.
    private CloudData data;

    @Before
    public void setUp() {
        // External storage is there, as on a phone (the snapshot loader keeps its files on it).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cloud();
        // The data is read only after cloud() has run, so the field refers to what that call
        // leaves in place for this test.
        data = CloudServer.data();
        trackActivities();
    }

    @After
    public void tearDown() {
        closeActivities();
    }

    // ---- events ----

    @Test
    public void eventsTabListsTheDaysEventsNewestFirst() {
        IpCamFragmentActivity cam = camera(signedIn(), "Living Room");
        ListView list = events(cam);
        // The seed events are stored oldest first, so the list's row 0 matches the last entry and
        // row 1 the one before it.
        List<EventFilmApi.Event> all = data.events.get("20001");
        // The first page holds 20 events.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(rowTime(all.get(all.size() - 1).time), rowText(list, 0, R.id.events_listview_motion_date));
        assertEquals(rowTime(all.get(all.size() - 2).time), rowText(list, 1, R.id.events_listview_motion_date));
        // Not a doorbell with a plan: no play or export buttons on the rows.
        assertFalse(list.getChildAt(0).findViewById(R.id.events_list_export_btn).isShown());
        // Scrolling to the end loads the next (older) page.
        while (list.getLastVisiblePosition() < list.getAdapter().getCount() - 1) scrollUp(list);
        // Reaching the last row requests the next page of 20 older events, which brings the count
        // to 40.
        waitUntil("the next page", () -> list.getAdapter().getCount() == 40);
        while (list.getFirstVisiblePosition() < 20) scrollUp(list);
        int first = list.getFirstVisiblePosition();
        // Child 0 is the row at the first visible position. Counting from the newest, that is
        // entry size - 1 - first, so with first = 22 it is entry size - 23.
        assertEquals(rowTime(all.get(all.size() - 1 - first).time), rowText(list, 0, R.id.events_listview_motion_date));

        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        pickDate(cam, twoDaysAgo);
        int newest = 0;
        while (all.get(newest + 1).time <= twoDaysAgo / 1000) newest++;
        // newest changes inside the loop, so an effectively final copy is needed for the lambda.
        int last = newest;
        // The list keeps its scroll position: the first row shown is the first visible position's.
        waitUntil("the events of that day", () -> list.getAdapter().getCount() == 20 && rowTime(all.get(last
                - list.getFirstVisiblePosition()).time).equals(rowText(list, 0, R.id.events_listview_motion_date)));
        assertEquals(day(twoDaysAgo), ((TextView) cam.findViewById(R.id.eventDateText)).getText().toString());

        pickDate(cam, System.currentTimeMillis() - 10 * 86400000L);
        // A day ten days back gives an empty list.
        waitUntil("no events before the plan", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void eventListFailureSendsToSignIn() {
        IpCamFragmentActivity cam = camera(signedIn(), "Living Room");
        // The service forgets the session (e.g. it restarted).
        CloudServer.reset();
        cam.changeLayout(1);
        Intent login = nextIntent(cam);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The sign-in screen is started with FLAG_ACTIVITY_CLEAR_TOP. nextIntent reads the Intent
        // without building the activity.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void tappingAnEventPlaysItsClipFromFiveSecondsBefore() throws Exception {
        IpCamFragmentActivity cam = camera(signedIn(), "Living Room");
        ListView list = events(cam);
        List<EventFilmApi.Event> all = data.events.get("20001");
        // Row 0 is the newest event, and its clip should start 5 s before that event's time.
        long start = all.get(all.size() - 1).time - 5;
        shadowOf(list).performItemClick(0);
        EventPlayFragmentActivity player = (EventPlayFragmentActivity) next(cam);
        waitUntil("the clip", () -> String.valueOf(ShadowRtmpLiveNative.getOpenPath())
                .startsWith("rtmp://partner.videohub.example/playback/playback-20001-"));
        String path = ShadowRtmpLiveNative.getOpenPath();
        // The stream name after the last '/' is looked up in the camera's streams. Its second
        // value is the start second the server was asked for.
        assertEquals(start, data.camera("20001").streams.get(path.substring(path.lastIndexOf('/') + 1)).second);
        SimpleDateFormat caption = new SimpleDateFormat("EEEE,MMM d ,yyyy, hh:mm", Locale.getDefault());
        caption.setTimeZone(CAMERA_ZONE);
        // The clip starts 5 s before the event, which is on a whole minute.
        List<String> minutes = Arrays.asList(caption.format(new Date(start * 1000)), caption.format(new Date((start + 5) * 1000)));
        waitUntil("the clip's time", () -> {
            String shown = ((TextView) player.findViewById(R.id.textDataViewTop)).getText().toString();
            // The caption ends in ":ss" plus a space and AM/PM, six characters that are cut off
            // here. Either minute is accepted. For an event at 10:00:00 the clip starts at
            // 09:59:55, so the caption may read 09:59 or 10:00.
            return shown.length() > 5 && minutes.contains(shown.substring(0, shown.length() - 6));
        });
        // The clip's clock runs with real time: the caption moves on by the time that passes.
        SimpleDateFormat seconds = new SimpleDateFormat("EEEE,MMM d ,yyyy, hh:mm:ss a", Locale.getDefault());
        seconds.setTimeZone(CAMERA_ZONE);
        TextView top = player.findViewById(R.id.textDataViewTop);
        long from = seconds.parse(top.getText().toString()).getTime(), since = System.currentTimeMillis();
        sleep(3000);
        idle(0);
        long played = seconds.parse(top.getText().toString()).getTime() - from, passed = System.currentTimeMillis() - since;
        // Over about 3 s of wall time, the caption's clock must have moved by the same amount
        // within 1.5 s.
        assertTrue(played + " ms played in " + passed + " ms", Math.abs(played - passed) < 1500);
        player.findViewById(R.id.imgPlayBtn).performClick();
        waitUntil("the clip stopped", () -> ShadowRtmpLiveNative.getOpenPath() == null);
        // The first tap on the play button stops the stream. The second reopens it on the very
        // same path.
        player.findViewById(R.id.imgPlayBtn).performClick();
        waitUntil("the clip again", () -> path.equals(ShadowRtmpLiveNative.getOpenPath()));

        // The live button returns to the camera (an intent without extras), still in the camera's time.
        player.getSupportActionBar().getCustomView().findViewById(R.id.item3).performClick();
        IpCamFragmentActivity live = (IpCamFragmentActivity) next(player);
        SimpleDateFormat hour = new SimpleDateFormat("yyyy年MMMdd日EEEEHH", Locale.JAPAN);
        hour.setTimeZone(CAMERA_ZONE);
        // The Japanese pattern ends at the hour, and the last six characters shown after it are
        // cut off. The current hour and the hour five minutes later are both accepted, so an hour
        // that rolls over while waiting still matches.
        List<String> hours = Arrays.asList(hour.format(new Date()), hour.format(new Date(System.currentTimeMillis() + 300000)));
        waitUntil("the camera's time", () -> {
            String shown = ((TextView) live.findViewById(R.id.textDataViewTop)).getText().toString();
            return shown.length() > 6 && hours.contains(shown.substring(0, shown.length() - 6));
        });
    }

    @Test
    public void doorbellEventExportEndsInStartedNoDataOrFailed() {
        IpCamFragmentActivity cam = camera(signedIn(), "Front Door");
        ListView list = events(cam);
        List<EventFilmApi.Event> all = data.events.get("20004");
        long newest = all.get(all.size() - 1).time;
        // The film count is taken before any export, so the new film's index is films.
        int films = data.films.size();

        assertEquals(string(R.string.EventsList_Export_Dialog_Message), export(list, 0));
        EventFilmApi.Film film = data.films.get(films);
        assertEquals("20004", film.cid);
        assertEquals(newest, film.start);
        // An export covers 120 s from the event's time.
        assertEquals(newest + 120, film.end);

        synchronized (data) {
            // With a quota of 0 the export fails, and the message must say so.
            data.filmQuota = 0;
        }
        assertEquals(string(R.string.Message_Export_Failure), export(list, 1));
        synchronized (data) {
            // With the camera's pieces cleared there is no recording to export, so the message
            // reports no data.
            data.pieces.get("20004").clear();
        }
        assertEquals(string(R.string.Message_Export_No_Data), export(list, 1));
        // Only the first export added a film.
        assertEquals(films + 1, data.films.size());
    }

    // ---- films ----

    @Test
    public void normalFilmIsMadeFromTheChosenStart() {
        IpCamFragmentActivity cam = camera(signedIn(), "Living Room");
        // Ten minutes past the hour two hours ago, in the recording.
        long start = (System.currentTimeMillis() / 3600000 - 2) * 3600 + 600;
        Dialog dialog = chooseFilmKind(cam, R.id.makefilm_selection_normal, R.id.make_normal_video_ok_btn);
        setPickers(dialog, R.id.make_normal_video_start_date, R.id.make_normal_video_start_time, start);
        int films = data.films.size();
        dialog.findViewById(R.id.make_normal_video_ok_btn).performClick();
        waitUntil("the film", () -> data.films.size() == films + 1);
        EventFilmApi.Film film = data.films.get(films);
        assertEquals(Arrays.asList("20001", start, start + 300, 300L, 0),
                Arrays.asList(film.cid, film.start, film.end, film.length, film.expType));
        waitUntil("the toast", () -> string(R.string.Message_Export_Progress).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void timeLapseNeedsTwoMinutesOfRange() {
        IpCamFragmentActivity cam = camera(signedIn(), "Living Room");
        int films = data.films.size();
        Dialog dialog = chooseFilmKind(cam, R.id.makefilm_selection_timelapse, R.id.make_timelapse_video_ok_btn);
        // Confirming without touching the pickers uses the dialog's default range, which must span
        // about a day (at least 86400 - 60 s).
        dialog.findViewById(R.id.make_timelapse_video_ok_btn).performClick();
        waitUntil("the time-lapse", () -> data.films.size() == films + 1);
        EventFilmApi.Film film = data.films.get(films);
        assertEquals(1, film.expType);
        assertEquals(60, film.length);
        assertTrue(film.end - film.start >= 86400 - 60);

        long start = System.currentTimeMillis() / 1000 - 3600;
        dialog = chooseFilmKind(cam, R.id.makefilm_selection_timelapse, R.id.make_timelapse_video_ok_btn);
        setPickers(dialog, R.id.make_timelapse_video_start_date, R.id.make_timelapse_video_start_time, start);
        // A range of only 60 s is set here, and it must be rejected with no film made.
        setPickers(dialog, R.id.make_timelapse_video_end_date, R.id.make_timelapse_video_end_time, start + 60);
        int shown = ShadowDialog.getShownDialogs().size();
        dialog.findViewById(R.id.make_timelapse_video_ok_btn).performClick();
        assertEquals(string(R.string.Message_Export_TimeRange_NotValid), message(alertAfter(shown)));
        assertEquals(films + 1, data.films.size());
    }

    @Test
    public void myFilmsShowsTheAccountsFilmsByCamera() {
        MyFilmActivity films = myFilms(signedIn());
        waitUntil("the camera groups", () -> texts(films).contains("2 Clips"));
        List<String> groups = texts(films);
        assertTrue(groups.containsAll(Arrays.asList("Living Room", "Front Yard", "1 Clips")));
        assertFalse(groups.contains("Shop Counter"));
        // 3 hours of storage less the 300 + 120 + 180 s the three films take.
        assertTrue(groups.contains(string(R.string.Storage_Free_Space, (10800 - 600) / 3600f)));
        // Tapping a camera group replaces the grid with that camera's films.
        tapItem(films, "Living Room", R.id.layout_camera_image_item);
        waitUntil("the camera's films", () -> texts(films).contains("Cat on the sofa"));
        assertTrue(texts(films).containsAll(Arrays.asList("Living room day", "Time-Lapse", "00:05:00")));
    }

    @Test
    public void filmButtonOpensTheCamerasFilms() {
        IpCamFragmentActivity cam = camera(signedIn(), "Front Yard");
        waitUntil("the film button", () -> cam.findViewById(R.id.btn_view).isShown());
        cam.findViewById(R.id.btn_view).performClick();
        MyFilmActivity films = (MyFilmActivity) next(cam);
        waitUntil("the camera's films", () -> texts(films).contains("Parcel delivery"));
        // Only Front Yard's films are listed, not Living Room's.
        assertFalse(texts(films).contains("Cat on the sofa"));
        assertEquals("Front Yard", ((TextView) films.findViewById(R.id.name_text)).getText().toString());
    }

    @Test
    public void tappingAFilmPlaysItsStream() {
        MyFilmActivity films = myFilms(signedIn());
        tapItem(films, "Living Room", R.id.layout_camera_image_item);
        tapItem(films, "Cat on the sofa", R.id.layout_camera_image_item);
        // The stream path carries the film's vid, which is looked up by name in the cloud data.
        String vid = standInFilm("Cat on the sofa").vid;
        waitUntil("the film's stream", () -> String.valueOf(ShadowRtmpLiveNative.getOpenPath())
                .startsWith("rtmp://partner.videohub.example/film/film-" + vid + "-"));
        // The player is the DialogFragment tagged "Dialog" that the tap opens.
        View player = ((DialogFragment) films.getSupportFragmentManager().findFragmentByTag("Dialog")).getView();
        assertEquals("Cat on the sofa", ((TextView) player.findViewById(R.id.my_film_player_name)).getText().toString());
        assertEquals("05:00", ((TextView) player.findViewById(R.id.my_film_player_duration)).getText().toString());
    }

    @Test
    public void deletingAFilmAsksFirstAndTheLastOneLeavesNoFilms() {
        MyFilmActivity films = myFilms(signedIn());
        tapItem(films, "Front Yard", R.id.layout_camera_image_item);
        int shown = ShadowDialog.getShownDialogs().size();
        tapItem(films, "Parcel delivery", R.id.image_delete);
        AlertDialog confirm = alertAfter(shown);
        assertEquals(string(R.string.Dialog_Message_AreYouSure), shadowOf(confirm).getTitle().toString());
        // Cancelling must leave the film in the cloud data. idle gives a delete time to happen if
        // it were sent.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        assertNotNull(standInFilm("Parcel delivery"));

        shown = ShadowDialog.getShownDialogs().size();
        tapItem(films, "Parcel delivery", R.id.image_delete);
        alertAfter(shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the film gone", () -> item(films, "Parcel delivery") == null);
        assertNull(standInFilm("Parcel delivery"));
        // The confirm dialog sits at index shown, so the search starts after it to find the dialog
        // saying no films are left.
        assertEquals(string(R.string.Dialog_Message_NoHaveFilm), shadowOf(alertAfter(shown + 1)).getTitle().toString());
    }

    // ---- steps ----

    /** Launcher, sign-in as the seed account, the camera list. */
    static Activity signedIn() {
        Activity login = next(launch(true));
        ((ExtendedEditTextView) login.findViewById(R.id.usrNameTextField)).setText(EMAIL);
        ((ExtendedEditTextView) login.findViewById(R.id.passwordTextField)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        Activity main = next(login);
        // The main screen counts as ready once its texts include a seed camera's name.
        waitUntil("the camera list", () -> texts(main).contains("Living Room"));
        return main;
    }

    /** Taps the camera's row in the list and opens its screen (GoLive tab). */
    static IpCamFragmentActivity camera(Activity main, String name) {
        ListView list = main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names come from the adapter's items rather than from bound views, so rows off screen
            // can be found too.
            if (((MySpotCamListItem) list.getAdapter().getItem(i)).getName().equals(name)) {
                shadowOf(list).performItemClick(i);
                return (IpCamFragmentActivity) next(main);
            }
        }
        throw new AssertionError("no camera " + name);
    }

    /** The camera screen's Events tab, once its rows are laid out. */
    static ListView events(IpCamFragmentActivity cam) {
        // Layout index 1 is the Events tab. The wait ends once the list has laid-out children,
        // which rowText and export rely on.
        cam.changeLayout(1);
        waitUntil("the events", () -> {
            ListView l = cam.findViewById(android.R.id.list);
            return l != null && l.getChildCount() > 0;
        });
        return cam.findViewById(android.R.id.list);
    }

    /** A finger drags the list up by most of its height. */
    static void scrollUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float from = list.getHeight() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 8; i++) {
            // Eight moves, 20 ms apart, each go up by a tenth of the start height. On a 1000 px
            // list the finger goes from 900 to 180, then lifts at 180 after 400 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, from - from * 0.8f * i / 8, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, from * 0.2f, 0));
        idle(100);
    }

    static String rowText(ListView list, int row, int id) {
        View v = list.getChildAt(row);
        // A missing child gives an empty string, so polling callers keep waiting instead of
        // throwing.
        return v == null ? "" : ((TextView) v.findViewById(id)).getText().toString();
    }

    /** An event's time as the rows show it, in the camera's zone. */
    static String rowTime(long second) {
        // The rows use a 12-hour clock with seconds and AM/PM, for example "09:59:55 AM".
        SimpleDateFormat f = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
        f.setTimeZone(CAMERA_ZONE);
        return f.format(new Date(second * 1000));
    }

    static String day(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEEE, MMM d ,yyyy", Locale.getDefault());
        f.setTimeZone(CAMERA_ZONE);
        return f.format(new Date(millis));
    }

    /** The date button, then that day (in the camera's zone) in the picker, then OK. */
    static void pickDate(IpCamFragmentActivity cam, long millis) {
        cam.findViewById(R.id.eventDateImage).performClick();
        Dialog d = dialogWith(R.id.dialogButton);
        // The Calendar month is zero-based, the same as DatePicker.updateDate expects, so it is
        // passed as is.
        Calendar c = cameraCalendar(millis / 1000);
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.dialogButton).performClick();
    }

    static Calendar cameraCalendar(long second) {
        Calendar c = Calendar.getInstance(CAMERA_ZONE);
        c.setTimeInMillis(second * 1000);
        return c;
    }

    /** Taps a row's export button; the message of the dialog that follows. */
    static String export(ListView list, int row) {
        int shown = ShadowDialog.getShownDialogs().size();
        list.getChildAt(row).findViewById(R.id.events_list_export_btn).performClick();
        return message(alertAfter(shown));
    }

    /** The first message dialog (not a wait dialog) shown after the first {@code shown}, still up. */
    static AlertDialog alertAfter(int shown) {
        // A one-element array lets the lambda hand back the dialog it found.
        AlertDialog[] found = new AlertDialog[1];
        waitUntil("a dialog", () -> {
            List<Dialog> all = ShadowDialog.getShownDialogs();
            for (int i = shown; i < all.size() && found[0] == null; i++) {
                Dialog d = all.get(i);
                // ProgressDialog extends AlertDialog, so wait dialogs are skipped explicitly.
                // Dismissed dialogs are skipped as well.
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        // A dialog without a message view yields an empty string.
        return text == null ? "" : text.getText().toString();
    }

    /** GoLive's export button, then the kind of film in the chooser; the film dialog (with its OK button). */
    static Dialog chooseFilmKind(IpCamFragmentActivity cam, int kind, int ok) {
        waitUntil("the export button", () -> cam.findViewById(R.id.btn_export).isShown());
        cam.findViewById(R.id.btn_export).performClick();
        // The chooser is the dialog holding the radio button for the wanted kind.
        AlertDialog chooser = (AlertDialog) dialogWith(kind);
        ((RadioButton) chooser.findViewById(kind)).setChecked(true);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the chooser opens the film dialog, which is found by its OK button.
        return dialogWith(ok);
    }

    /** The showing dialog that holds a view with the id. */
    static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        waitUntil("a dialog", () -> {
            // The loop does not break, so the last matching showing dialog in the list wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Sets a date and a time picker to the second, in the camera's zone. */
    static void setPickers(Dialog dialog, int date, int time, long second) {
        Calendar c = cameraCalendar(second);
        ((DatePicker) dialog.findViewById(date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(time)).setHour(c.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) dialog.findViewById(time)).setMinute(c.get(Calendar.MINUTE));
    }

    /** The next activity the given one starts, not built. */
    static Intent nextIntent(Activity from) {
        Intent[] found = new Intent[1];
        // getNextStartedActivity removes the Intent from the queue, so each call sees a later
        // start.
        waitUntil("an activity started", () -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The drawer's My Film entry (the third row). */
    static MyFilmActivity myFilms(Activity main) {
        // Drawer row 2 is My Film.
        shadowOf((ListView) main.findViewById(R.id.right_drawer)).performItemClick(2);
        return (MyFilmActivity) next(main);
    }

    /** Taps a view of the grid item (camera group or film) whose first line is the text. */
    static void tapItem(Activity films, String text, int view) {
        waitUntil(text + " in the grid", () -> item(films, text) != null);
        item(films, text).findViewById(view).performClick();
    }

    static View item(Activity films, String text) {
        RecyclerView grid = films.findViewById(R.id.camera_image_list);
        // Only children attached to the RecyclerView are searched, so an item scrolled out of view
        // gives null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            if (text.equals(((TextView) v.findViewById(R.id.left_text)).getText().toString())) return v;
        }
        return null;
    }

    static EventFilmApi.Film standInFilm(String name) {
        // The film is looked up by name in the cloud data, and null means it is no longer there.
        for (EventFilmApi.Film f : CloudServer.data().films) if (f.name.equals(name)) return f;
        return null;
    }

    static String string(int id, Object... args) {
        // Formats the resource with the given arguments, as the app's own getString would.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
