package com.zendelix.shared;

import static com.zendelix.AccountSteps.*;
import static com.zendelix.AppTestSupport.*;
import static com.zendelix.shared.SettingsJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zendelix.AppTestRunner;
import com.zendelix.LiveSteps;
import com.zendelix.R;
import com.zendelix.ShadowDrawingSurfaceView;
import com.zendelix.ShadowRealTabHost;
import com.zendelix.phone.IpCamFragmentActivity;
import com.zendelix.phone.MakePublicActivity;
import com.zendelix.phone.MakePublicShareActivity;
import com.zendelix.phone.Share1Activity;
import com.zendelix.phone.Share2Activity;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.widget.ExtendedEditTextView;
import com.zendelix.shared.widget.ExtendedTextCompoundView;
import com.zendelix.stubs.cloud.CloudData;
import com.zendelix.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sharing a camera: on the phone from the live view's share button, and on the pad. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SharingJobsTest {
    @Before
    public void setUp() {
        cloud();
        LiveSteps.trackActivities();
    }

    @After
    public void tearDown() {
        LiveSteps.closeActivities();
        ShadowDrawingSurfaceView.reset();
    }

    /** Taps the camera's row in the list: its live view. */
    static IpCamFragmentActivity open(Activity main, String name) {
        // Rows are matched by exact, case-sensitive name and only the first match is clicked, with
        // its index passed as both position and id; the activity that next() returns is cast to
        // the live view.
        drain(main);
        ListView list = main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MySpotCamListItem) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return (IpCamFragmentActivity) next(main);
            }
        }
        // Reached when no row's name matches, including when the adapter is empty.
        throw new AssertionError("no camera " + name);
    }

    /** Sign-in, the camera's live view and its share button: the screen it opens. */
    static Activity share(String name) {
        IpCamFragmentActivity cam = open(signedIn(), name);
        // Existence is checked first because findViewById returns null until the view is in the
        // layout; the button must also be shown and enabled before the tap below.
        waitUntil("the share button", () -> cam.findViewById(R.id.imgShareBtn) != null
                && cam.findViewById(R.id.imgShareBtn).isShown() && cam.findViewById(R.id.imgShareBtn).isEnabled());
        tap(cam, R.id.imgShareBtn);
        // The screen depends on the camera's state: the invitation form when nothing is shared
        // yet, and the share list when there are viewers or invitations.
        return next(cam);
    }

    /** Types the address and sends the invitation with the message left blank. */
    static void invite(Activity form, String email) {
        ((ExtendedEditTextView) form.findViewById(R.id.email_address_input_text)).setText(email);
        // The message body is never set, so the first test expects the sent mail to begin with the
        // body field's hint text.
        tap(form, R.id.layout_send_btn);
    }

    /** The rows of the share list once it shows the given number of people. */
    static List<ExtendedTextCompoundView> rows(Activity list, int count) {
        ListView view = list.findViewById(R.id.share_list_view);
        // The adapter is checked for null because the list can be read before it has one; only an
        // exact count ends the wait.
        waitUntil(count + " rows", () -> view.getAdapter() != null && view.getAdapter().getCount() == count);
        List<ExtendedTextCompoundView> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each row is requested from the adapter with no view to reuse, so these are fresh
            // views; callers that need updated state call rows() again rather than rereading
            // these.
            rows.add(view.getAdapter().getView(i, null, view).findViewById(R.id.extendedCompoundText));
        }
        return rows;
    }

    static void shareWithFriend(String cid) {
        synchronized (CloudServer.data()) {
            // User 10002 gets a share at level 3 and is added to the subscribers, which makes it a
            // listed viewer.
            camera(cid).shares.put("10002", 3);
            camera(cid).subscribers.add("10002");
        }
    }

    @Test
    public void firstShareInvitesByEmailAndListsTheInvitation() {
        Activity form = share("Living Room");
        assertTrue(form instanceof Share1Activity);
        // The talk box is ticked before sending, and the recorded invitation level of 3 is checked
        // against that choice.
        tap(form, R.id.checkbox_talk);
        invite(form, "guest@example.org");
        Activity list = next(form);
        assertTrue(list instanceof Share2Activity);
        // The form finishes when the list opens, so going back from the list does not return to
        // it.
        assertTrue(form.isFinishing());
        ExtendedTextCompoundView row = rows(list, 1).get(0);
        assertEquals("guest@example.org", row.getText());
        assertEquals(3, (int) data(() -> camera("20001").invites.get("guest@example.org")));
        // The newest mail is taken as the invitation, since it is the last one the cloud stored.
        CloudData.Mail mail = data(() -> CloudServer.data().mails.get(CloudServer.data().mails.size() - 1));
        assertEquals("guest@example.org", mail.to);
        String hint = ((ExtendedEditTextView) form.findViewById(R.id.email_body_input_text)).getHint();
        // The mail body doubles as the assertion message so that a failure shows it.
        assertTrue(mail.body, mail.body.startsWith(hint));
        Property saved = new Property(form);
        saved.LoadBasicData();
        // A successful first invitation leaves FIRSTINVITE set to "OK" in the form's saved basic
        // data.
        assertEquals("OK", saved.getBasicValue("FIRSTINVITE"));
    }

    @Test
    public void inviteWithoutAnEmailIsRefusedAndTheFormComesBack() {
        Activity form = share("Living Room");
        invite(form, "");
        Activity list = next(form);
        // The app moves on whatever the reply; the list is empty, so it opens the form again.
        assertTrue(next(list) instanceof Share1Activity);
        assertTrue(list.isFinishing());
        // An empty address produces neither an invitation nor a mail.
        assertTrue(data(() -> camera("20001").invites.isEmpty() && CloudServer.data().mails.isEmpty()));
    }

    @Test
    public void viewersAreListedBlockedReopenedAndRemoved() {
        shareWithFriend("20001");
        synchronized (CloudServer.data()) {
            // A pending invitation at level 2 is added beside the friend's share, so the list
            // should hold two rows.
            camera("20001").invites.put("guest@example.org", 2);
        }
        Activity list = share("Living Room");
        assertTrue(list instanceof Share2Activity);
        List<ExtendedTextCompoundView> rows = rows(list, 2);
        // The viewer with a share is listed before the pending invitation.
        assertEquals(Arrays.asList("friend@example.com", "guest@example.org"), Arrays.asList(rows.get(0).getText(), rows.get(1).getText()));

        CheckBox block = rows.get(0).findViewById(R.id.checkBox1);
        block.performClick();
        // Ticking the row's box blocks the viewer in the cloud, which also removes their right to
        // see the camera.
        waitUntil("blocked", () -> data(() -> camera("20001").blocked.contains("10002")));
        assertFalse(data(() -> camera("20001").canSee("10002")));
        // The list is re-read because the row views taken earlier do not reflect the refresh.
        waitUntil("the row blocked", () -> ((CheckBox) rows(list, 2).get(0).findViewById(R.id.checkBox1)).isChecked());
        // The same box is clicked a second time to lift the block.
        block.performClick();
        waitUntil("reopened", () -> data(() -> camera("20001").canSee("10002")));

        // The row's remove button drops the share entirely; only the invitation is left.
        rows.get(0).findViewById(R.id.bollX1).performClick();
        waitUntil("one row left", () -> ((ListView) list.findViewById(R.id.share_list_view)).getAdapter().getCount() == 1);
        assertFalse(data(() -> camera("20001").shares.containsKey("10002")));
        assertEquals("guest@example.org", rows(list, 1).get(0).getText());
    }

    /** Making a camera public has no entry in the app (its button is hidden): the screen is opened directly. */
    @Test
    public void makePublicGivesTheOnAirLinkToCopyAndShare() {
        // What the system grants at install: the normal permissions the manifest asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The screen is then built straight from an intent that carries the camera id, owner id
        // and serial number.
        signedIn();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MakePublicActivity.class)
                .putExtra("cid", "20001").putExtra("uid", "10001").putExtra("sn", "SWA000T170200101");
        // Left while the requests run: the wait closes with the screen, and the late link opens nothing.
        ActivityController<MakePublicActivity> left = Robolectric.buildActivity(MakePublicActivity.class, start).setup();
        // The access box must be ticked; before that the make-public button is not shown, as the
        // second screen shows below.
        tap(left.get(), R.id.accessCheckBox);
        left.get().findViewById(R.id.layout_make_public_btn).performClick();
        // The wait dialog is captured so that it can be checked after the screen is destroyed.
        Dialog wait = ShadowDialog.getLatestDialog();
        left.pause().stop().destroy();
        assertFalse(wait.isShowing());
        waitUntil("public", () -> data(() -> camera("20001").published) == 1);
        // The publication's answer, then that of the link it asks for.
        LiveSteps.awaitAnswers();
        LiveSteps.awaitAnswers();
        // Nothing is started from the destroyed screen once both answers have arrived.
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // A second screen for the same camera goes through the flow to the end.
        Activity confirm = Robolectric.buildActivity(MakePublicActivity.class, start).setup().get();
        assertFalse(confirm.findViewById(R.id.layout_make_public_btn).isShown());
        tap(confirm, R.id.accessCheckBox);
        tap(confirm, R.id.layout_make_public_btn);
        Activity share = next(confirm);
        assertTrue(share.toString(), share instanceof MakePublicShareActivity);
        // The link is the host server address followed by the owner id and the camera id, the same
        // two values the intent carries.
        String link = confirm.getString(R.string.host_server_ip) + "/onair/video/10001/20001";
        assertEquals(link, share.getIntent().getStringExtra("shareLink"));
        assertEquals(1, (int) data(() -> camera("20001").published));
        assertEquals(link, ((ExtendedEditTextView) share.findViewById(R.id.publink)).getText());

        tap(share, R.id.copylink);
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip holds the link as a URI rather than as plain text.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        assertEquals(link, toast());
        // Without a Facebook app the SDK shares through its own web dialog.
        tap(share, R.id.fbShareBtn);
        assertEquals("com.facebook.FacebookActivity", started(share).getComponent().getClassName());
        tap(share, R.id.twShareBtn);
        // The second share button passes the link appended unencoded to the share URL.
        assertEquals("http://twitter.com/intent/tweet?url=" + link, started(share).getStringExtra("url"));

        // The "public" box starts ticked; unticking it is sent as 2.
        assertTrue(((CheckBox) share.findViewById(R.id.pub_checker)).isChecked());
        tap(share, R.id.pub_checker);
        waitUntil("unlisted", () -> data(() -> camera("20001").published) == 2);
        tap(share, R.id.layout_finish_btn);
        // Finishing goes back to the camera's live view.
        assertEquals(IpCamFragmentActivity.class.getName(), started(share).getComponent().getClassName());
    }

    /** On the pad the player's share button checks publication first and opens the list, which falls back to the form. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void padShareOpensTheListThenTheForm() {
        // The qualifiers above give a large landscape screen, so the pad screens are used.
        Activity main = signedIn();
        drain(main);
        // The top-left camera tile opens that camera's player.
        tap(main, R.id.camera_view_image_top_left);
        Activity cam = next(main);
        waitUntil("the share button", () -> cam.findViewById(R.id.btn_share) != null && cam.findViewById(R.id.btn_share).isShown());
        tap(cam, R.id.btn_share);
        Activity list = next(cam);
        assertTrue(list instanceof com.zendelix.pad.Share2Activity);
        // No one has been invited yet, so the list opens the form straight away.
        Activity form = next(list);
        assertTrue(form instanceof com.zendelix.pad.Share1Activity);
        invite(form, "guest@example.org");
        // Sending from the pad form goes back to the pad list.
        assertTrue(next(form) instanceof com.zendelix.pad.Share2Activity);
        assertTrue(data(() -> camera("20001").invites.containsKey("guest@example.org")));
    }
}
