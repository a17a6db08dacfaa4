/*
 * Robolectric tests for push alerts: a Firebase data message is built as the host would deliver it
 * and passed straight to a freshly created FcmFirebaseMessagingService. Each test then reads the
 * notification the service posted and, by firing its PendingIntent, follows the tap through
 * EventIndexActivity to the camera, the sign-in, or a screen that closes. setUp clears Firebase's
 * cached instances before cloud() runs and tracks activities for tearDown to close. The last test
 * writes a stored push token where FirebaseInstanceId reads it, then checks that sign-in sends it
 * to the cloud stub and that a relogin deletes it.
 */
package com.zendelix;

import static com.zendelix.AccountSteps.*;
import static com.zendelix.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zendelix.phone.IpCamFragmentActivity;
import com.zendelix.phone.LoginActivity;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.stubs.cloud.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Push jobs: a push is the host's part, handed to the app's messaging service. */
@RunWith(AppTestRunner.class)
public class PushJobsTest {
    /**
     * The Living Room camera's cid; the upgrade and camera assertions rely on it.
     */
    static final String LIVING_ROOM = "20001";
    static final String FRONT_DOOR = "20004";

    @Before
    public void setUp() {
        // Firebase starts afresh on this run's application, as at process start.
        FirebaseApp.clearInstancesForTest();
        // Without clearing, an instance cached from an earlier test would keep pointing at that
        // test's application.
        FirebaseInstanceId.clearInstancesForTest();
        cloud();
        LiveSteps.trackActivities();
    }

    @After
    public void tearDown() {
        LiveSteps.closeActivities();
    }

    /** A data message as Firebase hands it over: every key the service reads. */
    static Bundle data(String cid, String type, String text) {
        Bundle b = new Bundle();
        b.putString("uid", "10001");
        b.putString("cid", cid);
        // An unknown cid, such as the 20099 used below, gets an empty serial instead of a null
        // lookup.
        b.putString("sn", CloudServer.data().camera(cid) == null ? "" : CloudServer.data().camera(cid).sn);
        b.putString("event_type", type);
        b.putString("published", "0");
        b.putString("type", type);
        b.putString("alive", "1");
        // Seconds, not milliseconds: the current time in milliseconds is divided by 1000.
        b.putString("event_time", String.valueOf(System.currentTimeMillis() / 1000));
        // The alert text travels under "price"; the tests expect it back as the notification's
        // EXTRA_TEXT.
        b.putString("price", text);
        return b;
    }

    /** Delivers the message to the manifest's messaging service and returns the service. */
    static FcmFirebaseMessagingService push(Bundle data) {
        // A new service is created for each push, and onMessageReceived is called directly instead
        // of going through Firebase delivery.
        FcmFirebaseMessagingService service = Robolectric.buildService(FcmFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the alert: its PendingIntent starts what it holds. */
    private static Intent tap(Notification n) throws PendingIntent.CanceledException {
        n.contentIntent.send();
        // send() starts the activity through the application, so the intent is read from the
        // application's shadow rather than from an activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eventAlertBecomesANotification() {
        push(data(LIVING_ROOM, "1", "Motion detected at Living Room"));
        // Alerts are posted under id 1, so each later push replaces this one rather than adding a
        // second notification.
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("Motion detected at Living Room", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name_2),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        NotificationChannel channel = notifications().getNotificationChannel("NsCam");
        assertEquals(n.getChannelId(), channel.getId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());

        // A push without "published" is dropped: the alert above stays as it was.
        Bundle incomplete = data(LIVING_ROOM, "1", "Sound detected at Living Room");
        incomplete.remove("published");
        push(incomplete);
        // Still one notification, and its text is unchanged, so the push missing "published"
        // posted nothing.
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("Motion detected at Living Room",
                shadowOf(notifications()).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A push without "event_time" takes the time it was sent.
        Bundle untimed = data(LIVING_ROOM, "1", "Sound detected at Living Room");
        untimed.remove("event_time");
        push(untimed);
        assertEquals("Sound detected at Living Room",
                shadowOf(notifications()).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void tappingTheAlertSignsInAndOpensTheCamera() throws Exception {
        signedIn();
        // The app was closed: its new process has the saved sign-in but not the signed-in user.
        ((MySpotCamGlobalVariable) RuntimeEnvironment.getApplication()).setMyUid(null);
        push(data(LIVING_ROOM, "1", "Motion detected at Living Room"));
        Intent tapped = tap(shadowOf(notifications()).getNotification(1));
        assertEquals(EventIndexActivity.class.getName(), tapped.getComponent().getClassName());

        ActivityController<EventIndexActivity> index = Robolectric.buildActivity(EventIndexActivity.class, tapped).setup();
        Activity cam = next(index.get());
        assertTrue(cam instanceof IpCamFragmentActivity);
        assertFalse(cam.isFinishing());
        assertEquals(LIVING_ROOM, cam.getIntent().getStringExtra("cid"));
        // 8 * 3600 is 28800 seconds, the offset the camera screen is expected to receive.
        assertEquals(8 * 3600, cam.getIntent().getIntExtra("timeoffset", 0));
        // EventIndexActivity only routes the tap, finishing once the camera screen is started.
        assertTrue(index.get().isFinishing());
        LiveSteps.waitForLive(LIVING_ROOM);
    }

    /** Without a saved account the alert opens the sign-in; for a camera not in the list it closes. */
    @Test
    public void alertWithoutAnAccountOrForAnotherCamera() throws Exception {
        // No signedIn() call precedes this push, so the tap finds no saved account and is expected
        // to lead to LoginActivity.
        push(data(LIVING_ROOM, "1", "Motion detected at Living Room"));
        ActivityController<EventIndexActivity> index =
                Robolectric.buildActivity(EventIndexActivity.class, tap(shadowOf(notifications()).getNotification(1))).setup();
        assertEquals(LoginActivity.class.getName(), started(index.get()).getComponent().getClassName());

        signedIn();
        // Cid 20099 is not among the account's cameras, so data() gives it an empty serial and the
        // screen is expected to close.
        push(data("20099", "1", "Motion detected"));
        ActivityController<EventIndexActivity> other =
                Robolectric.buildActivity(EventIndexActivity.class, tap(shadowOf(notifications()).getNotification(1))).setup();
        waitUntil("the screen to close", () -> other.get().isFinishing());
        // Drains every intent the screen started; each one must have no component, so no app
        // screen was opened for the unknown camera.
        for (Intent opened; (opened = shadowOf(other.get()).getNextStartedActivity()) != null; ) {
            assertNull(opened.getComponent());
        }
    }

    @Test
    public void pushTokenGoesWithTheSignInAndReloginDeletesIt() throws Exception {
        // The host's part: Play services issued this token earlier, and Firebase keeps it in its store.
        FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
        Context app = RuntimeEnvironment.getApplication();
        // The stored entry carries the installed versionCode, so it matches the app being tested.
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", new JSONObject()
                        .put("token", "token-from-play-services").put("appVersion", version)
                        .put("timestamp", System.currentTimeMillis()).toString())
                .commit();
        // commit() writes synchronously, so the token is already stored when getToken reads it
        // here.
        assertEquals("token-from-play-services", iid.getToken());

        Activity main = signedIn();
        // Signing in is expected to send the stored token to the cloud stub's account 10001.
        assertEquals("token-from-play-services", CloudServer.data().accounts.get("10001").token);

        drawer(main, R.drawable.menu_logout_selector);
        Intent relogin = started(main);
        // The logout item starts the sign-in screen with the relogin flag set, which is what
        // triggers the token deletion.
        assertTrue(relogin.getBooleanExtra(LoginActivity.RESULT_CODE_RELOGIN, false));
        Robolectric.buildActivity(LoginActivity.class, relogin).setup();
        // The deletion runs asynchronously, so the test polls until getToken returns null.
        waitUntil("the token deleted", () -> iid.getToken() == null);
    }
}
