/*
 * Exercises the phone's account flows: start-up permissions, sign-in, auto sign-in, forgotten
 * password, sign-up, the terms page, log-out, My Account with password change and camera removal,
 * back-press exit, About, and the guard on screens opened without a session. Tests chain screens
 * with launch and next, fill fields, click buttons and check dialogs, toasts and the cloud's
 * stored data through CloudServer.data(). setUp calls cloud() before each test. myAccount and
 * changePassword are shared helpers, built on signedIn, that other tests here reuse.
 */
package com.zendelix.phone;

import static com.zendelix.AccountSteps.*;
import static com.zendelix.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.zendelix.AppTestRunner;
import com.zendelix.BuildConfig;
import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.ShadowRealTabHost;
import com.zendelix.shared.Property;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.ExtendedEditTextView;
import com.zendelix.stubs.cloud.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Account jobs, About and the session guard on the phone. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {
    @Before
    public void setUp() {
        cloud();
    }

    @Test
    public void startAsksForPermissionsAndOpensLogin() {
        // The permission dialog dismissed: no answers count as a denial.
        Activity dismissed = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Empty permission and result arrays, as when the dialog is dismissed, must still finish
        // the activity.
        dismissed.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertTrue(dismissed.isFinishing());

        Activity denied = launch(false);
        // launch(false) takes the denial path, which must show this toast and finish.
        assertEquals("Some requested permission denied", toast());
        assertTrue(denied.isFinishing());
        idle(3000);
        // After 3 s of idling, every intent the activity started is drained. Each must lack a
        // component, so the app opens no screen after a denial.
        for (Intent i; (i = shadowOf(denied).getNextStartedActivity()) != null; ) assertNull(i.getComponent());

        Activity splash = launch(true);
        Activity login = next(splash);
        assertTrue(login instanceof LoginActivity);
        assertTrue(splash.isFinishing());
        MySpotCamGlobalVariable app = (MySpotCamGlobalVariable) RuntimeEnvironment.getApplication();
        // A fresh start leaves the app's language at "en".
        assertEquals("en", app.getLanguage());
    }

    /** With the sign-in test folded in: a wrong password first, then the right one. */
    @Test
    public void signInShowsTheCameraList() {
        Activity login = next(launch(true));
        // The count from shown() is taken before the action and handed to dialogAfter, the pattern
        // used for each dialog in this class.
        int before = shown();
        signIn(login, EMAIL, "wrong");
        AlertDialog failed = dialogAfter(before);
        assertEquals(login.getString(R.string.AlertMsg_Wrong_Email_Password), message(failed));
        // The negative button closes the error and leaves the login screen open for the retry
        // below.
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        signIn(login, EMAIL, PASSWORD);
        Activity main = next(login);
        assertTrue(main instanceof MainFragmentActivity);
        assertEquals("10001", ((MySpotCamGlobalVariable) main.getApplication()).getMyUid());
        waitUntil("the camera list", () -> texts(main).contains("Living Room"));
        // A STATUS property of "1" marks the signed-in state. The log-out test expects "0" after
        // leaving.
        assertEquals("1", new Property(main).getValue("STATUS"));
    }

    @Test
    public void autoSignInWithTheSavedAccount() {
        signedIn();
        Activity login = next(launch(true));
        Activity main = next(login);
        assertTrue(main instanceof MainFragmentActivity);
        waitUntil("the camera list", () -> texts(main).contains("Living Room"));
    }

    @Test
    public void forgottenPasswordIsMailed() {
        Activity login = next(launch(true));
        // An empty address only gets the prompt message, and no mail is stored.
        assertEquals("Please enter your e-mail address.", forgotPassword(login, ""));
        assertTrue(CloudServer.data().mails.isEmpty());
        assertEquals("Your password has been sent to demo@example.com.", forgotPassword(login, EMAIL));
        assertEquals(EMAIL, CloudServer.data().mails.get(0).to);
    }

    @Test
    public void createAnAccountAfterFixingThePasswords() {
        Activity login = next(launch(true));
        login.findViewById(R.id.btn_login_2).performClick();
        Activity signUp = next(login);
        assertTrue(signUp instanceof SignUpActivity);
        text(signUp, R.id.signup_username_edit, "New User");
        text(signUp, R.id.signup_email_edit, "new@example.com");
        text(signUp, R.id.signup_password_edit, "secret12");
        // The confirmation differs ("secret21" against "secret12"), so Create must refuse with the
        // mismatch dialog and create no account.
        text(signUp, R.id.signup_password2_edit, "secret21");
        ((CheckBox) signUp.findViewById(R.id.signup_checkbox)).setChecked(true);
        int before = shown();
        signUp.findViewById(R.id.signup_create_btn).performClick();
        assertEquals(signUp.getString(R.string.PhoneSignup_Confirm_Password_Not_Match), message(dialogAfter(before)));
        assertNull(CloudServer.data().accountByEmail("new@example.com"));

        // Fixing only the confirmation is enough. The other fields and the ticked box keep their
        // values.
        text(signUp, R.id.signup_password2_edit, "secret12");
        signUp.findViewById(R.id.signup_create_btn).performClick();
        Activity back = next(signUp);
        assertTrue(back instanceof LoginActivity);
        assertEquals(back.getString(R.string.toast_signup_confirm_info), toast());
        signIn(back, "new@example.com", "secret12");
        assertTrue(next(back) instanceof MainFragmentActivity);
    }

    /**
     * The id must name an ExtendedEditTextView, or the cast fails.
     */
    static void text(Activity activity, int id, String text) {
        ((ExtendedEditTextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void termsPageOpensWithoutSignIn() throws Exception {
        Activity login = next(launch(true));
        login.findViewById(R.id.btn_login_2).performClick();
        Activity signUp = next(login);
        signUp.findViewById(R.id.signup_checkbox_text_1).performClick();
        Activity web = next(signUp);
        assertTrue(web instanceof WebViewActivity);
        assertFalse(web.isFinishing());
        String url = loadedUrl(web);
        // The terms page loads the sign_host_server_ip resource as its URL, and its fetched
        // content must contain "Terms of Service".
        assertEquals(web.getString(R.string.sign_host_server_ip), url);
        assertTrue(page(url).contains("Terms of Service"));
    }

    @Test
    public void logOutEndsTheSessionAndForgetsTheAccount() {
        Activity main = signedIn();
        drawer(main, R.drawable.menu_logout_selector);
        Intent intent = started(main);
        // Log-out must start the login screen, clear the uid, and leave STATUS "0". Once that
        // screen is built from the same intent, 2 s pass with no activity started, so it does not
        // sign in again on its own.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(new TestAPI().getMyUid());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("0", new Property(login).getValue("STATUS"));
        idle(2000);
        assertNull(shadowOf(login).getNextStartedActivity());
    }


    @Test
    public void myAccountShowsTheAccountAndItsCameras() {
        Activity account = myAccount();
        assertEquals(View.VISIBLE, account.findViewById(R.id.btn_change_password).getVisibility());
        // one card per own camera; shared ones are not listed
        assertTrue(texts(account).containsAll(List.of("Demo User", EMAIL, "Living Room",
                "Front Yard", "Nursery", "Front Door", "Garage", "(UTC+08:00) Taipei")));
        assertFalse(texts(account).contains("Shop Counter"));
    }

    static Activity myAccount() {
        Activity main = signedIn();
        drawer(main, R.drawable.menu_myaccount_selector);
        Activity account = next(main);
        // Waits for Garage, one of the account's own cameras, so the card list has loaded before a
        // test uses it.
        waitUntil("the account's cameras", () -> texts(account).contains("Garage"));
        return account;
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() {
        Activity account = myAccount();
        // Each call opens the form, fills the current password and the new one twice, saves, and
        // returns the result dialog's message. The stored password changes only on the second
        // call.
        assertEquals("The current password is incorrect.", changePassword(account, "nope", "fresh123"));
        assertEquals("Your password has been changed.", changePassword(account, PASSWORD, "fresh123"));
        assertEquals("fresh123", CloudServer.data().accountByEmail(EMAIL).password);
    }

    static String changePassword(Activity account, String current, String fresh) {
        int before = shown();
        account.findViewById(R.id.btn_change_password).performClick();
        AlertDialog form = dialogAfter(before);
        ((EditText) form.findViewById(R.id.changePasswordCurrentTextEdit)).setText(current);
        ((EditText) form.findViewById(R.id.changePasswordNewTextEdit)).setText(fresh);
        ((EditText) form.findViewById(R.id.changePasswordConfirmNewTextEdit)).setText(fresh);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message(dialogAfter(shown()));
    }

    @Test
    public void removeACameraAfterThreeConfirmations() {
        Activity account = myAccount();
        View garage = card((FragmentActivity) account, "Garage");
        int before = shown();
        garage.findViewById(R.id.btn_spotcam_deactivate).performClick();
        AlertDialog confirm = dialogAfter(before);
        View ok = confirm.getButton(DialogInterface.BUTTON_POSITIVE);
        // Ticking only the first two of the three boxes must keep OK invisible. The third box
        // makes it visible.
        for (int box : new int[]{R.id.checkbox_deactivate1, R.id.checkbox_deactivate2}) {
            confirm.findViewById(box).performClick();
        }
        assertEquals(View.INVISIBLE, ok.getVisibility());
        confirm.findViewById(R.id.checkbox_deactivate3).performClick();
        assertEquals(View.VISIBLE, ok.getVisibility());
        before = shown();
        ok.performClick();
        assertEquals("The camera Garage has been deactivated.", message(dialogAfter(before)));
        waitUntil("the cards reloaded", () -> !texts(account).contains("Garage") && texts(account).contains("Living Room"));
        // Garage is cid 20005, and confirming removes it from the cloud data as well as from the
        // cards.
        assertNull(CloudServer.data().camera("20005"));
    }

    @Test
    public void backTwiceLeaves() {
        Activity login = next(launch(true));
        back(login);
        // The first back press only warns with a toast and keeps the screen. A second press right
        // after it finishes the screen.
        assertEquals(login.getString(R.string.MainFragment_Tab_Once_And_Exit_For_Pad), toast());
        assertFalse(login.isFinishing());
        back(login);
        assertTrue(login.isFinishing());

        Activity main = signedIn();
        back(main);
        // The 5 s idle lets the first press lapse, so leaving then needs two presses in quick
        // succession after it.
        idle(5000);
        back(main);
        assertFalse("a second press after 5 s only warns again", main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() {
        Activity main = signedIn();
        drawer(main, R.drawable.menu_about_selector);
        Activity about = next(main);
        assertTrue(about instanceof AboutActivity);
        // The expected line is the about_version string formatted with the build's version name
        // and code.
        assertTrue(texts(about).contains(about.getString(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)));
    }

    @Test
    public void screensWithoutASessionGoBackToTheStart() {
        // Each screen built with no session must start IndexActivity with FLAG_ACTIVITY_CLEAR_TOP
        // set, then finish.
        for (Class<? extends Activity> screen : List.of(MainFragmentActivity.class, MyAccountActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(IndexActivity.class.getName(), intent.getComponent().getClassName());
            // Masking checks that the clear-top flag is set, whatever other flags the intent
            // carries.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            assertTrue(a.isFinishing());
        }
    }
}
