/*
 * Drives the camera settings screens end to end under Robolectric. Each test signs in, opens a
 * camera's settings through its gear, and changes rows, dialogs and sub-screens by simulated taps.
 * It then polls the CloudServer data until the change arrives, and often reopens the settings to
 * see the value read back. The static helpers form a small step language: gear and loaded find a
 * settings screen and wait for it, tap, dialog, press, choose and slide act on views, and stored
 * and data read the camera's server-side config under a lock on that data. Some tests first change
 * camera fields such as uid, sdcard or latestVersion inside that same lock, which makes the server
 * refuse a save or report differently.
 */
package com.zendelix.shared;

import static com.zendelix.AccountSteps.*;
import static com.zendelix.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zendelix.AppTestRunner;
import com.zendelix.LiveSteps;
import com.zendelix.R;
import com.zendelix.phone.NVRPlanActivity;
import com.zendelix.phone.SetAlertActivity;
import com.zendelix.phone.SetAlertEmailActivity;
import com.zendelix.phone.SetMotionMaskActivity;
import com.zendelix.phone.SetScheduleActivity;
import com.zendelix.phone.SetSirenActivity;
import com.zendelix.phone.SetWakeupActivity;
import com.zendelix.phone.SettingActivity;
import com.zendelix.phone.WebViewActivity;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.widget.ExtendedEditTextView;
import com.zendelix.stubs.cloud.CloudData;
import com.zendelix.stubs.cloud.CloudServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.Supplier;

/** Camera settings and alerts on the phone, and on the pad where its path differs. */
@RunWith(AppTestRunner.class)
public class SettingsJobsTest {
    @Before
    public void setUp() {
        cloud();
        LiveSteps.trackActivities();
    }

    @After
    public void tearDown() {
        LiveSteps.closeActivities();
        // Only alertTypesOfASenseCameraKeepItsLimits sets this system property. Clearing it after
        // every test keeps later tests on the default spinner behaviour, even when that test fails
        // partway through.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static CloudData.Camera camera(String cid) {
        // The camera is looked up again on each call, so it reflects what the server data holds
        // right now. Reads that must not overlap a server update go through data(...), which holds
        // the lock.
        return CloudServer.data().camera(cid);
    }

    /** A value of the stand-in's data, read under its lock. */
    static <T> T data(Supplier<T> read) {
        // This locks the same object that the tests lock when they change camera fields. A read
        // here therefore never sees an update that is only half done under that lock.
        synchronized (CloudServer.data()) {
            return read.get();
        }
    }

    /** Waits until the stand-in's config of the camera holds the value. */
    static void stored(String cid, String key, Object value) {
        // Both sides go through String.valueOf, so an int 0 matches a stored 0 or "0". A missing
        // key makes opt return null, which prints as "null", so the wait simply goes on. Example:
        // stored("20001", "led", 0) polls until config.opt("led") prints as "0".
        waitUntil(key + " = " + value, () -> data(() -> String.valueOf(camera(cid).config.opt(key))).equals(String.valueOf(value)));
    }

    /** The list row of the camera: taps its gear and waits for the settings to load. */
    static Activity gear(Activity main, String name) {
        // This clears the screens the main activity started before, so the next started screen
        // taken after the click is the settings screen this click opens.
        drain(main);
        ListView list = main.findViewById(android.R.id.list);
        // The loop walks the adapter rather than the visible children, so a camera is found even
        // when its row is off screen. getView(i, null, list) builds a fresh row only to reach its
        // gear button.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MySpotCamListItem) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.myspotcam_listview_setting_btn).performClick();
                // The first row whose name matches wins, so with duplicate names only the first of
                // those cameras is ever opened.
                return loaded(next(main));
            }
        }
        throw new AssertionError("no camera " + name);
    }

    static Activity loaded(Activity settings) {
        // The serial number and time zone summaries stay empty until the settings arrive. Both
        // being non-empty therefore marks the screen as loaded; any assert made before that point
        // would read blank text.
        waitUntil("the settings", () -> !text(settings, R.id.summary_camera_sn).isEmpty()
                && !text(settings, R.id.summary_time_zone).isEmpty());
        return settings;
    }

    static Activity settings(String name) {
        return gear(signedIn(), name);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    static boolean shownView(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A finger on the view: only a shown, clickable and enabled view takes it. */
    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // A hidden, unclickable or disabled view would still run performClick. This check makes
        // the test fail instead, with the resource's entry name in the message, e.g. "layout_HD
        // takes no tap".
        assertTrue(a.getResources().getResourceEntryName(id) + " takes no tap", v.isShown() && v.isClickable() && v.isEnabled());
        v.performClick();
        idle(0);
    }

    /** Passes over the screens the activity started before (not the one the test is after). */
    static void drain(Activity a) {
        // Each call removes one started intent from the shadow's queue, and the loop ends when the
        // queue is empty. The body has nothing to do, because the call itself does the work.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Taps the row and returns the dialog it opens. */
    static AlertDialog dialog(Activity a, int id) {
        // The count is taken before the tap so that dialogAfter returns the dialog that appears
        // after it, not an older one still on record.
        int before = shown();
        tap(a, id);
        return dialogAfter(before);
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle(0);
    }

    /** Picks the radio button of a choice dialog and confirms it. */
    static void choose(Activity a, int row, int radio) {
        AlertDialog d = dialog(a, row);
        // The radio id must belong to the dialog's own layout. Otherwise findViewById returns null
        // and the click throws.
        d.findViewById(radio).performClick();
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Moves the seek bar as a finger would and lets go. */
    static void slide(Activity a, int id, int progress) {
        SeekBar bar = a.findViewById(id);
        // setProgress on its own only moves the bar and does not signal that the user let go.
        bar.setProgress(progress);
        // Calling onStopTrackingTouch plays the part of the finger lifting. The microphone steps
        // later in the file expect the new level on the server only after this call.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void settingsShowTheCameraAndRenameIt() {
        Activity main = signedIn();
        Activity s = gear(main, "Living Room");
        // On the phone, the gear of a list row opens the phone's SettingActivity; the pad test
        // expects the pad's own class instead.
        assertTrue(s instanceof SettingActivity);
        assertEquals("SWA000T170200101", text(s, R.id.summary_camera_sn));
        assertEquals("Living Room", text(s, R.id.summary_camera_name));
        assertEquals("(UTC+08:00) Taipei", text(s, R.id.summary_time_zone));
        assertEquals(s.getString(R.string.Settings_CloudRecording_Plan7_Title), text(s, R.id.title_cloud_recording));
        assertEquals(String.format(s.getString(R.string.Settings_Sdcard_size), 30), text(s, R.id.title_sdcard_info));
        assertTrue(checked(s, R.id.checkbox_camera));
        // An HD camera has no image quality, siren, speaker or ring sound rows.
        for (int row : new int[]{R.id.layout_image_quality, R.id.layout_siren_sounding, R.id.layout_camera_speaker, R.id.layout_ring_sound}) {
            assertFalse(shownView(s, row));
        }

        // The rename dialog's field is overwritten as a whole with setText, not typed into.
        AlertDialog d = dialog(s, R.id.layout_camera_name);
        ((EditText) d.findViewById(R.id.edittext)).setText("Porch");
        press(d, DialogInterface.BUTTON_POSITIVE);
        waitUntil("the new name", () -> text(s, R.id.summary_camera_name).equals("Porch"));
        // The name is checked in the server's record as well, not only in the row's summary.
        assertEquals("Porch", data(() -> camera("20001").name));

        // A blank name is refused: the row shows what was typed, the camera keeps its name.
        d = dialog(s, R.id.layout_camera_name);
        ((EditText) d.findViewById(R.id.edittext)).setText(" ");
        press(d, DialogInterface.BUTTON_POSITIVE);
        waitUntil("the reply", () -> text(s, R.id.summary_camera_name).equals(" "));
        // Reopening the settings reads the name from the server again. It shows Porch, so the
        // blank name only ever reached the row and not the server.
        assertEquals("Porch", text(gear(main, "Living Room"), R.id.summary_camera_name));
    }

    @Test
    public void togglesAreSentAndComeBack() {
        Activity main = signedIn();
        Activity s = gear(main, "Living Room");
        // The camera row's summary turns to Off at once, before any reply is awaited.
        tap(s, R.id.layout_camera);
        assertEquals(s.getString(R.string.Settings_Off), text(s, R.id.summary_camera));
        tap(s, R.id.layout_status_light);
        tap(s, R.id.layout_video_rotation);
        tap(s, R.id.layout_alert_notification);
        tap(s, R.id.layout_HD);
        // All five values are awaited only after the five taps, so the requests may reach the
        // server in any order.
        stored("20001", "camera", 0);
        stored("20001", "led", 0);
        stored("20001", "img_rotate", 1);
        stored("20001", "alert_on", 0);
        stored("20001", "hd", 0);

        // A fresh settings screen reads the values back from the server: camera, status light,
        // alerts and HD off, rotation on.
        Activity again = gear(main, "Living Room");
        assertEquals(Arrays.asList(false, false, true, false, false), Arrays.asList(checked(again, R.id.checkbox_camera),
                checked(again, R.id.checkbox_status_light), checked(again, R.id.checkbox_video_rotation),
                checked(again, R.id.checkbox_alert_notification), checked(again, R.id.checkbox_HD)));
        // With alerts off, the alert row's summary switches to its off text as well as unticking
        // its box.
        assertEquals(s.getString(R.string.Settings_AlertsNotificationOff), text(again, R.id.summary_alert_notification));
    }

    @Test
    public void choicesAndLevelsOfADoorbellAreSentAndComeBack() {
        Activity main = signedIn();
        Activity s = gear(main, "Front Door");
        // A doorbell has image quality, a chime instead of the speaker and a ring sound, and no sleep.
        assertTrue(shownView(s, R.id.layout_image_quality));
        assertEquals(s.getString(R.string.Settings_CameraChime), text(s, R.id.title_camera_speaker));
        assertTrue(shownView(s, R.id.layout_ring_sound));
        assertFalse(shownView(s, R.id.layout_camera_sleep));

        choose(s, R.id.layout_image_quality, R.id.imgquality_selection_high);
        choose(s, R.id.layout_night_vision, R.id.nightvision_selection_on);
        choose(s, R.id.layout_flicker_reduction, R.id.flickerreduction_selection_60);
        choose(s, R.id.layout_ring_sound, R.id.ringsound_selection_2);
        AlertDialog zones = dialog(s, R.id.layout_time_zone);
        // clickOnItem(2) picks the third zone in the list. The checks below expect tid 3 and the
        // London zone for it.
        shadowOf(zones).clickOnItem(2);
        slide(s, R.id.seekbar_speaker, 4);
        tap(s, R.id.layout_camera_microphone);
        // Turning the microphone off disables its bar, and the server gets level 0, as checked
        // below.
        assertFalse(s.findViewById(R.id.seekbar_microphone).isEnabled());
        stored("20004", "img_quality", 2);
        // Choosing night vision On is sent as two keys: the automatic mode off and manual night
        // vision on.
        stored("20004", "auto_night_vision", 0);
        stored("20004", "night_vision", 1);
        // The 60 Hz flicker choice is stored as 1, and ring sound choice 2 is stored as 2 and
        // shows as the dog barking sound.
        stored("20004", "img_pwrfreq", 1);
        stored("20004", "ring", 2);
        stored("20004", "chime_vl", 4);
        stored("20004", "audio_mic_vl", 0);
        // The time zone is not a config key but the camera's tid field, so it is polled through
        // data directly.
        waitUntil("the zone", () -> data(() -> camera("20004").tid) == 3);

        Activity again = gear(main, "Front Door");
        assertEquals(Arrays.asList(s.getString(R.string.Sensitivity_High), s.getString(R.string.Settings_On),
                        s.getString(R.string.Settings_FlickerReduction_60), s.getString(R.string.Setting_DogBarking_Sound),
                        "(UTC+00:00) Dublin, Edinburgh, Lisbon, London"),
                Arrays.asList(text(again, R.id.summary_image_quality), text(again, R.id.summary_night_vision),
                        text(again, R.id.summary_flicker_reduction), text(again, R.id.summary_ring_sound),
                        text(again, R.id.summary_time_zone)));
        // The speaker level comes back as 4 on the reopened bar, and the microphone box comes back
        // unticked.
        assertEquals(4, ((SeekBar) again.findViewById(R.id.seekbar_speaker)).getProgress());
        assertFalse(checked(again, R.id.checkbox_camera_microphone));

        // Turning the microphone on again restores level 3; the bar then sends its own level.
        tap(again, R.id.layout_camera_microphone);
        stored("20004", "audio_mic_vl", 3);
        slide(again, R.id.seekbar_microphone, 5);
        stored("20004", "audio_mic_vl", 5);
    }

    @Test
    public void alertSwitchGreysTheAlertRowsAndAnOfflineCameraKeepsItsSetting() {
        Activity main = signedIn();
        Activity s = gear(main, "Living Room");
        // Before the switch, the alert rows take clicks; greying them here means they stop being
        // clickable.
        assertTrue(s.findViewById(R.id.layout_alert_sending).isClickable());
        tap(s, R.id.layout_alerts);
        waitUntil("the alert rows greyed", () -> !s.findViewById(R.id.layout_alert_sending).isClickable());
        assertFalse(s.findViewById(R.id.layout_alert_email).isClickable());
        assertFalse(s.findViewById(R.id.layout_alerts_schedule).isClickable());
        // The alert switch is sent as camera_alert_on 0, and a reopened screen shows the box
        // unticked.
        stored("20001", "camera_alert_on", 0);
        assertFalse(checked(gear(main, "Living Room"), R.id.checkbox_alerts));

        // The garage camera is offline: the service refuses, and reopening shows the alerts on.
        Activity garage = gear(main, "Garage");
        tap(garage, R.id.layout_alerts);
        // The box flips to off at once, before any answer comes back from the server.
        assertFalse(checked(garage, R.id.checkbox_alerts));
        // The rows greying marks the answer as handled, so only after this wait is it fair to
        // reopen the screen.
        waitUntil("the reply", () -> !garage.findViewById(R.id.layout_alert_sending).isClickable());
        assertTrue(checked(gear(main, "Garage"), R.id.checkbox_alerts));
        // The server still holds 1 for camera_alert_on, which matches the ticked box on the
        // reopened screen.
        assertEquals(1, (int) data(() -> camera("20005").config.optInt("camera_alert_on")));
    }

    @Test
    public void alertTypesAndTheMotionMaskAreSaved() {
        Activity s = settings("Living Room");
        tap(s, R.id.layout_alert_sending);
        Activity alerts = next(s);
        assertTrue(alerts instanceof SetAlertActivity);
        // These are the stored alert types as the screen first shows them: motion on at high
        // sensitivity, audio off.
        assertTrue(checked(alerts, R.id.motion_checkbox));
        assertTrue(checked(alerts, R.id.vmd_high));
        assertFalse(checked(alerts, R.id.audio_checkbox));

        // The mask switch is sent at once; Edit opens the grid over the camera's picture.
        tap(alerts, R.id.motion_mask_checkbox);
        stored("20001", "vmd_mask", 1);
        tap(alerts, R.id.motion_setting_btn);
        // The started intent is kept because receiveResult below needs that same intent to hand
        // the mask screen's result back to the alert screen.
        Intent maskIntent = started(alerts);
        // The mask screen is built directly from that intent, so the test holds the instance and
        // can read its result code later.
        Activity mask = Robolectric.buildActivity(SetMotionMaskActivity.class, maskIntent).setup().get();
        tap(mask, R.id.motion_mask00);
        tap(mask, R.id.set_save_btn);
        // The expected mask is 64 characters: a 12-character part after tapping the first cell,
        // then 52 zeros.
        String saved = "f8000f8000f8" + "0".repeat(52);
        stored("20001", "vmd_mask_config", saved);
        // Waiting for the latest dialog to close lets the save's answer arrive before the screen
        // is left.
        waitUntil("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        // This item closes the mask screen. Its result code and intent are then passed to the
        // alert screen by hand, as the framework would on return.
        mask.findViewById(R.id.nvrItem1).performClick();
        assertTrue(mask.isFinishing());
        shadowOf(alerts).receiveResult(maskIntent, shadowOf(mask).getResultCode(), shadowOf(mask).getResultIntent());
        tap(alerts, R.id.motion_setting_btn);
        // Opening the mask again carries the saved mask in its extra. toLowerCase lets the screen
        // hand it over in either case.
        assertEquals(saved, started(alerts).getStringExtra("vmd_mask_config").toLowerCase());

        // Done sends the alert types together.
        tap(alerts, R.id.audio_checkbox);
        tap(alerts, R.id.offline_checkbox);
        tap(alerts, R.id.vmd_low);
        // The sensitivity choices act as a group, so picking low unticks high.
        assertFalse(checked(alerts, R.id.vmd_high));
        tap(alerts, R.id.set_alert_done_btn);
        waitUntil("the screen closes", alerts::isFinishing);
        assertEquals(alerts.getString(R.string.Message_Succeed), toast());
        // Audio, off at first, is now on (ad_email 1), offline is now off (0), and low sensitivity
        // is stored as vmd_sen 0.
        assertEquals(Arrays.asList(1, 1, 0, 0), data(() -> Arrays.asList(camera("20001").config.optInt("vmd_email"),
                camera("20001").config.optInt("ad_email"), camera("20001").config.optInt("offline"),
                camera("20001").config.optInt("vmd_sen"))));

        // A save the server refuses is told, and the screen closes once the user has read it.
        tap(s, R.id.layout_alert_sending);
        Activity refused = next(s);
        synchronized (CloudServer.data()) {
            // Giving the camera another uid makes the server refuse the next save from this
            // account.
            camera("20001").uid = "10002";
        }
        int before = shown();
        tap(refused, R.id.set_alert_done_btn);
        AlertDialog told = dialogAfter(before);
        assertEquals(refused.getString(R.string.Message_Unable_To_Update), message(told));
        // On refusal this screen stays open with a dialog, and it only finishes once the dialog's
        // negative button is pressed.
        assertFalse(refused.isFinishing());
        press(told, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());
    }

    @Test
    public void alertEmailsAreAddedSuspendedAndDeleted() {
        Activity s = settings("Living Room");
        tap(s, R.id.layout_alert_email);
        Activity mails = next(s);
        assertTrue(mails instanceof SetAlertEmailActivity);
        ListView list = mails.findViewById(android.R.id.list);
        // The list starts with one row, the single address already in the camera's alert_email
        // array.
        waitUntil("the list", () -> list.getAdapter().getCount() == 1);

        tap(mails, R.id.add_image);
        tap(mails, R.id.set_add_btn);
        // An empty address is refused; the list comes back unchanged.
        waitUntil("the list again", () -> mails.findViewById(android.R.id.list) != null);
        // The generic data(...) returns an Integer, so intValue keeps assertEquals on its int
        // overload.
        assertEquals(1, data(() -> camera("20001").config.optJSONArray("alert_email").length()).intValue());
        for (String mail : new String[]{"family@example.org", "office@example.org"}) {
            tap(mails, R.id.add_image);
            ((ExtendedEditTextView) mails.findViewById(R.id.email_text_field)).setText(mail);
            tap(mails, R.id.set_add_btn);
            waitUntil(mail + " in the list", () -> {
                // The list is looked up again on every poll, because after an add the screen may
                // show a new list view.
                ListView l = mails.findViewById(android.R.id.list);
                return l != null && textsIn(l).contains(mail);
            });
        }
        // The rows as the list shows (and reuses) them: the second is suspended, then the first removed.
        ListView three = mails.findViewById(android.R.id.list);
        waitUntil("three rows", () -> three.getChildCount() == 3);
        // Row indexes follow the adapter order: index 1 holds family, the second address.
        assertEquals("family@example.org", ((TextView) three.getChildAt(1).findViewById(R.id.email_checkbox)).getText().toString());
        three.getChildAt(1).findViewById(R.id.email_checkbox).performClick();
        // Unticking a row sends "0" at the same index of inform, an array that runs in step with
        // alert_email.
        waitUntil("suspended", () -> data(() -> camera("20001").config.optJSONArray("inform").optString(1)).equals("0"));
        three.getChildAt(0).findViewById(R.id.del_image).performClick();
        // The wait checks both the adapter count and the child count, so the views have caught up
        // with the data before the rows are read.
        waitUntil("deleted", () -> three.getAdapter().getCount() == 2 && three.getChildCount() == 2);
        // The pause gives any request still in flight after the delete time to land before the
        // arrays are read.
        LiveSteps.sleep(1000);
        // Deleting the first address also dropped its inform entry, which leaves family suspended
        // ("0") and office active ("1").
        assertEquals("[\"family@example.org\",\"office@example.org\"] [\"0\",\"1\"]", data(() -> camera("20001").config.optJSONArray("alert_email")
                + " " + camera("20001").config.optJSONArray("inform")));
        // The reused row views show the same state as the server: the first row is unticked and
        // the second ticked.
        assertEquals(Arrays.asList(false, true), Arrays.asList(((CheckBox) three.getChildAt(0).findViewById(R.id.email_checkbox)).isChecked(),
                ((CheckBox) three.getChildAt(1).findViewById(R.id.email_checkbox)).isChecked()));
    }

    @Test
    public void sirenOfASenseCameraIsSetWithinItsRange() {
        Activity s = settings("Nursery");
        // A Sense camera has the siren and no cloud plan row.
        assertFalse(shownView(s, R.id.layout_cloud_recording));
        tap(s, R.id.layout_siren_sounding);
        Activity siren = next(s);
        assertTrue(siren instanceof SetSirenActivity);
        // A Sense camera's siren screen shows the speaker row.
        assertTrue(shownView(siren, R.id.layout_camera_speaker));
        tap(siren, R.id.motion_checkbox);
        EditText duration = siren.findViewById(R.id.duration_edit);
        duration.setText("45");
        duration.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(siren.getString(R.string.Message_Siren_ExceedRange), toast());
        // Typing 45 and pressing Done fires the editor action. The screen warns with a toast and
        // clamps the field to 30.
        assertEquals("30", duration.getText().toString());
        tap(siren, R.id.set_siren_done_btn);
        waitUntil("the screen closes", siren::isFinishing);
        // The server gets motion on, audio and temperature off, and sustain 30, the clamped
        // duration rather than the typed 45.
        assertEquals(Arrays.asList(1, 0, 0, 30), data(() -> Arrays.asList(camera("20003").config.optJSONObject("siren").optInt("motion"),
                camera("20003").config.optJSONObject("siren").optInt("audio"), camera("20003").config.optJSONObject("siren").optInt("temperature"),
                camera("20003").config.optInt("sustain"))));
    }

    /** Alert types on a Sense camera: Done sends the sensor limits the camera has. */
    @Test
    public void alertTypesOfASenseCameraKeepItsLimits() throws Exception {
        // As on a device, a spinner calls back only when its selection changes.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        synchronized (CloudServer.data()) {
            // The temperature alert is set on the server before the screen opens, so the box
            // starts ticked.
            camera("20003").config.put("temperature_email", 1);
        }
        Activity s = settings("Nursery");
        tap(s, R.id.layout_alert_sending);
        Activity alerts = next(s);
        // The sensor alerts show with what the camera has.
        assertTrue(shownView(alerts, R.id.temperature_checkbox) && checked(alerts, R.id.temperature_checkbox));
        assertFalse(checked(alerts, R.id.humidity_checkbox));
        // Done is pressed with no change, yet the limits are still sent.
        tap(alerts, R.id.set_alert_done_btn);
        waitUntil("the screen closes", alerts::isFinishing);
        assertEquals(Arrays.asList(1, 0), data(() -> Arrays.asList(camera("20003").config.optInt("temperature_email"),
                camera("20003").config.optInt("humidity_email"))));
        // The server ends with temperature limits of 15 to 30 in unit c and humidity limits of 30
        // to 70.
        assertEquals("{\"lessthan\":15,\"largerthan\":30} c {\"lessthan\":30,\"largerthan\":70}", data(() -> camera("20003").config.optJSONObject("temperature")
                + " " + camera("20003").config.optJSONObject("unit").optString("temperature") + " " + camera("20003").config.optJSONObject("humidity")));
    }

    /** An upgrade's progress shows again when the settings are left and opened again, and goes on to the end. */
    @Test
    public void firmwareUpgradeProgressComesBackWithTheSettings() {
        synchronized (CloudServer.data()) {
            // The camera's version reads as 2.0070 at the end, after the upgrade to the latest
            // firmware.
            camera("20001").latestVersion = "2.0070";
        }
        Activity main = signedIn();
        Activity s = gear(main, "Living Room");
        AlertDialog versions = dialog(s, R.id.layout_camera_fw);
        versions.findViewById(R.id.firmware_selection_latest).performClick();
        press(versions, DialogInterface.BUTTON_POSITIVE);
        ProgressDialog first = LiveSteps.progressBarShowing();
        // waitLong gives the upgrade up to 25 seconds to reach 33 before the screen is left.
        LiveSteps.waitLong("step 33", 25000, () -> first.getProgress() == 33);
        // The user leaves the settings; the system stops and closes the screen.
        back(s);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // The lifecycle is driven by hand in the order pause, stop, destroy, the order the system
        // uses when it ends a screen.
        system.callActivityOnPause(s);
        system.callActivityOnStop(s);
        system.callActivityOnDestroy(s);

        gear(main, "Living Room");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The new settings screen shows a progress dialog still at 33, so the progress outlived
        // the screen that started it.
        assertEquals(33, progress.getProgress());
        // The upgrade then has up to 60 seconds to reach 100.
        LiveSteps.waitLong("done", 60000, () -> progress.getProgress() == 100);
        assertEquals("2.0070", data(() -> camera("20001").version));
    }

    @Test
    public void alertAndCameraSchedulesAreSavedAndComeBack() {
        Activity main = signedIn();
        Activity s = gear(main, "Living Room");
        // The set-schedule row takes no click until the schedule switch is on; the switch itself
        // sends alert_schedule 1.
        assertFalse(s.findViewById(R.id.layout_set_alert_schedule).isClickable());
        tap(s, R.id.layout_alerts_schedule);
        stored("20001", "alert_schedule", 1);
        tap(s, R.id.layout_set_alert_schedule);
        Activity schedule = next(s);
        assertTrue(schedule instanceof SetScheduleActivity);
        assertEquals(s.getString(R.string.SetSchedule_Turn_Alert_Off), text(schedule, R.id.textTitle));
        pickTime(schedule, R.id.set_schedule_setfrom_btn, 8, 30);
        pickTime(schedule, R.id.set_schedule_setto_btn, 17, 45);
        days(schedule, R.id.set_schedule_mon_checkbox, R.id.set_schedule_fri_checkbox);
        tap(schedule, R.id.set_schedule_done_btn);
        waitUntil("the screen closes", schedule::isFinishing);
        // 8:30 to 17:45 on the ticked days is stored as "0830-1745,", while unticked days such as
        // Sunday get "0000-0000,".
        stored("20001", "alert_mon", "0830-1745,");
        stored("20001", "alert_fri", "0830-1745,");
        stored("20001", "alert_sun", "0000-0000,");

        // The camera's off time, all day on Sundays.
        tap(s, R.id.layout_camera_schedule);
        stored("20001", "schedule_on", 1);
        tap(s, R.id.layout_set_camera_schedule);
        Activity off = next(s);
        assertEquals(s.getString(R.string.SetSchedule_Turn_Camera_Off), text(off, R.id.textTitle));
        // Turning off all day with only Sunday ticked stores "0000-2400," for Sunday and the empty
        // range for Monday.
        tap(off, R.id.set_schedule_turnoff_all_checkbox);
        days(off, R.id.set_schedule_sun_checkbox);
        tap(off, R.id.set_schedule_done_btn);
        stored("20001", "schedule_sun", "0000-2400,");
        stored("20001", "schedule_mon", "0000-0000,");

        Activity again = gear(main, "Living Room");
        tap(again, R.id.layout_set_alert_schedule);
        Activity shown = next(again);
        // The saved times come back split into hour and minute fields, with hour 8 shown as "8",
        // not "08".
        assertEquals(Arrays.asList("8", "30", "17", "45", true, true, false), Arrays.asList(
                text(shown, R.id.set_schedule_from_hours_edittext), text(shown, R.id.set_schedule_from_minutes_edittext),
                text(shown, R.id.set_schedule_to_hours_edittext), text(shown, R.id.set_schedule_to_minutes_edittext),
                checked(shown, R.id.set_schedule_mon_checkbox), checked(shown, R.id.set_schedule_fri_checkbox),
                checked(shown, R.id.set_schedule_sun_checkbox)));

        // A save the server refuses (the camera went to another account meanwhile) is told.
        synchronized (CloudServer.data()) {
            camera("20001").uid = "10002";
        }
        tap(shown, R.id.set_schedule_done_btn);
        waitUntil("the screen closes", shown::isFinishing);
        // Here the refusal arrives as a toast and the screen still closes, unlike the alert types
        // screen, which waits on its dialog.
        assertEquals(shown.getString(R.string.Message_Unable_To_Update), toast());
    }

    static void pickTime(Activity schedule, int button, int hour, int minute) {
        // The cast holds only because these buttons open a TimePickerDialog. updateTime then takes
        // the place of turning the dials.
        TimePickerDialog d = (TimePickerDialog) dialog(schedule, button);
        d.updateTime(hour, minute);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Leaves only the given day boxes ticked. */
    static void days(Activity schedule, Integer... ids) {
        // All seven boxes are set on each call, so ticks left from earlier are cleared. ids is an
        // Integer array so that Arrays.asList(ids) is a list of numbers; with an int array,
        // contains would never match.
        for (int id : new int[]{R.id.set_schedule_sun_checkbox, R.id.set_schedule_mon_checkbox, R.id.set_schedule_tues_checkbox,
                R.id.set_schedule_wed_checkbox, R.id.set_schedule_thur_checkbox, R.id.set_schedule_fri_checkbox,
                R.id.set_schedule_sat_checkbox}) {
            ((CheckBox) schedule.findViewById(id)).setChecked(Arrays.asList(ids).contains(id));
        }
    }

    @Test
    public void sleepWakesOnMotionAndAnOfflineCameraRevertsTheBox() {
        Activity main = signedIn();
        Activity s = gear(main, "Living Room");
        assertFalse(checked(s, R.id.checkbox_camera_sleep));
        tap(s, R.id.layout_camera_sleep);
        Activity wake = next(s);
        assertTrue(wake instanceof SetWakeupActivity);
        tap(wake, R.id.vmd);
        // Ticking wake on motion sends vmd 2 right away, before Done is pressed.
        stored("20001", "vmd", 2);
        tap(wake, R.id.set_alert_done_btn);
        assertTrue(wake.isFinishing());

        Activity again = gear(main, "Living Room");
        assertTrue(checked(again, R.id.checkbox_camera_sleep));
        tap(again, R.id.layout_camera_sleep);
        // Tapping the row of a sleeping camera sends vmd 1 and ad 1, and the box unticks.
        stored("20001", "vmd", 1);
        stored("20001", "ad", 1);
        assertFalse(checked(again, R.id.checkbox_camera_sleep));

        Activity garage = gear(main, "Garage");
        tap(garage, R.id.layout_camera_sleep);
        Activity offline = next(garage);
        int before = shown();
        tap(offline, R.id.vmd);
        // The Garage camera is offline, so the first tap on its wake screen is refused with a
        // dialog and the box goes back to unticked.
        assertEquals(offline.getString(R.string.Message_Unable_To_Update), message(dialogAfter(before)));
        assertFalse(checked(offline, R.id.vmd));

        // Done right after a tap: the failure comes back when the screen is already gone.
        offline.findViewById(R.id.ad).performClick();
        offline.findViewById(R.id.set_alert_done_btn).performClick();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(offline);
        system.callActivityOnStop(offline);
        system.callActivityOnDestroy(offline);
        // Once the pending answers are handled, exactly one more dialog has been shown: the
        // failure of the tap made just before Done.
        LiveSteps.awaitAnswers();
        assertEquals(before + 1, shown());
    }

    @Test
    public void cloudPlanPageOpensTheCamerasUpgradePage() throws Exception {
        Activity s = settings("Living Room");
        tap(s, R.id.layout_cloud_recording);
        Activity plan = next(s);
        assertTrue(plan instanceof NVRPlanActivity);
        tap(plan, R.id.btn_upgrade_now);
        Intent web = started(plan);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // The upgrade URL carries uid 10001 and cid 20001 in its path, followed by a lang query.
        assertTrue(url, url.startsWith(s.getString(R.string.host_server_ip) + "/upgrade/mobile_upgrade_index/10001/20001?lang="));
        assertTrue(page(url).contains("Living Room"));
        tap(plan, R.id.btn_learn_more);
        String learnMore = loadedUrl(next(plan));
        assertEquals(s.getString(R.string.host_server_ip) + "/welcome/cloud", learnMore);
        // Learn more opens a fixed cloud page under the same host, and its text is checked through
        // page().
        assertTrue(page(learnMore).contains("Cloud recording keeps your camera's video"));
    }

    @Test
    public void newSdCardIsFormattedOrItsReminderTurnedOff() {
        synchronized (CloudServer.data()) {
            // An sdcard value of 0 on the server makes the settings show the title for a new card.
            camera("20002").sdcard = 0;
        }
        Activity main = signedIn();
        Activity s = gear(main, "Front Yard");
        assertEquals(s.getString(R.string.Settings_Sdcard_New), text(s, R.id.title_sdcard_info));
        AlertDialog d = dialog(s, R.id.title_sdcard_info);
        assertEquals(s.getString(R.string.Sdcard_format_dialog_title), message(d));
        press(d, DialogInterface.BUTTON_NEGATIVE);
        // The negative button turns off the reminder, which shows on the server as sdcardRemind 0.
        waitUntil("no reminder", () -> data(() -> camera("20002").sdcardRemind) == 0);

        Activity later = gear(main, "Front Yard");
        d = dialog(later, R.id.title_sdcard_info);
        int before = shown();
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The positive button starts formatting: a second dialog says so, the server's sdcard
        // becomes -3, and a reopened screen shows the formatting title.
        assertEquals(s.getString(R.string.Sdcard_Formatting_dialog_title), message(dialogAfter(before)));
        assertEquals(-3, (int) data(() -> camera("20002").sdcard));
        Activity again = gear(main, "Front Yard");
        assertEquals(s.getString(R.string.Settings_Sdcard_Formatting), text(again, R.id.title_sdcard_info));
    }

    /** The vitals chart has no entry in the app (the pad's button is hidden): it is hosted directly. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void vitalsChartShowsAWeekOfReadings() {
        signedIn();
        // The screen returned by signedIn is not used. The fragment gets cid, uid and sn directly
        // in its arguments instead.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VitalFragment vitals = new VitalFragment();
        Bundle args = new Bundle();
        args.putString("cid", "20003");
        args.putString("uid", "10001");
        args.putString("sn", "NSB000T170400103");
        vitals.setArguments(args);
        // commitNow attaches the fragment at once, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, vitals).commitNow();
        LineChart chart = vitals.getView().findViewById(R.id.chart);
        waitUntil("the chart", () -> chart.getData() != null);

        for (ILineDataSet set : chart.getData().getDataSets()) {
            assertFalse(set.getLabel(), set.getEntries().isEmpty());
        }
        // Every data set must hold at least one reading, and there must be at least three sets.
        assertTrue(chart.getData().getDataSets().size() >= 3);
        float max = Float.parseFloat(((TextView) vitals.getView().findViewById(R.id.t_max)).getText().toString());
        float min = Float.parseFloat(((TextView) vitals.getView().findViewById(R.id.t_min)).getText().toString());
        // The shown maximum and minimum must lie strictly between 15 and 30, with the maximum
        // above the minimum.
        assertTrue(max + " > " + min, max > min && min > 15 && max < 30);

        chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // A view that has not been measured and laid out has zero size. 800 by 400 gives the chart
        // an area to draw on.
        chart.layout(0, 0, 800, 400);
        Bitmap picture = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(picture));
        int lineColor = chart.getData().getDataSets().get(0).getColor();
        int found = 0;
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 400; y++) {
                int p = picture.getPixel(x, y);
                // A pixel counts when its red, green and blue differences from the first set's
                // colour add up to under 60. For example, a pixel off by 20 in each channel sums
                // to exactly 60 and is not counted.
                if (Math.abs(Color.red(p) - Color.red(lineColor)) + Math.abs(Color.green(p) - Color.green(lineColor))
                        + Math.abs(Color.blue(p) - Color.blue(lineColor)) < 60) found++;
            }
        }
        // More than 100 matching pixels out of the 320000 shows that the first line was really
        // drawn.
        assertTrue("line pixels " + found, found > 100);
    }

    /** On the pad the gear is on the camera's tile and the settings open the pad's own screens. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void padSettingsOpenThePadScreens() {
        Activity main = signedIn();
        drain(main);
        // On the pad the gear is a button on the main screen, not a list row, so gear() is not
        // used. drain above still clears the screens started earlier.
        tap(main, R.id.camera_setting_top_left);
        Activity s = loaded(next(main));
        assertTrue(s instanceof com.zendelix.pad.SettingActivity);
        tap(s, R.id.layout_alert_sending);
        Activity alerts = next(s);
        assertTrue(alerts instanceof com.zendelix.pad.PadSetAlertActivity);
        tap(alerts, R.id.motion_mask_checkbox);
        tap(alerts, R.id.motion_setting_btn);
        Activity mask = next(alerts);
        assertTrue(mask instanceof com.zendelix.pad.SetMotionMaskActivity);
        tap(mask, R.id.set_all_btn);
        tap(mask, R.id.set_save_btn);
        // Set all, then save, stores 60 f characters followed by four zeros.
        stored("20001", "vmd_mask_config", "f".repeat(60) + "0000");
        tap(alerts, R.id.audio_checkbox);
        tap(alerts, R.id.set_alert_done_btn);
        waitUntil("the screen closes", alerts::isFinishing);
        stored("20001", "ad_email", 1);
        tap(s, R.id.layout_alert_email);
        assertTrue(next(s) instanceof com.zendelix.pad.SetAlertEmailActivity);
        tap(s, R.id.layout_camera_sleep);
        assertTrue(next(s) instanceof com.zendelix.pad.SetWakeupActivity);
        // The camera schedule row takes no click until its switch is on, the same as on the phone.
        assertFalse(s.findViewById(R.id.layout_set_camera_schedule).isClickable());
        tap(s, R.id.layout_camera_schedule);
        tap(s, R.id.layout_set_camera_schedule);
        assertTrue(next(s) instanceof com.zendelix.pad.SetScheduleActivity);
        tap(s, R.id.layout_cloud_recording);
        assertTrue(next(s) instanceof NVRPlanActivity);
    }
}
