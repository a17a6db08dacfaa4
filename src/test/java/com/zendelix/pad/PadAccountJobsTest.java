/*
 * Drives the pad's login, sign-up, account, drawer, back-key and About jobs end to end against the
 * stub cloud, on the large landscape screen set by the qualifiers. Each test starts from
 * launch(true) or signedIn(), follows the app from screen to screen with next(), and checks both
 * what the screens show (dialogs, toasts, texts) and what the stub cloud recorded. setUp prepares
 * the cloud and starts tracking activities before each test, and tearDown closes the tracked ones
 * so no screen outlives its test. myAccount() and text() are static steps that other tests in the
 * package can reuse.
 */
package com.zendelix.pad;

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
import com.zendelix.LiveSteps;
import com.zendelix.R;
import com.zendelix.ShadowRealTabHost;
import com.zendelix.shared.Property;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.ExtendedEditTextView;
import com.zendelix.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

/** Account jobs, About and the session guard on the pad's own screens. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadAccountJobsTest {
    @Before
    public void setUp() {
        // The stub cloud has to be ready before any screen starts, because the screens reach it as
        // soon as they open.
        cloud();
        LiveSteps.trackActivities();
    }

    @After
    public void tearDown() {
        // Closes every activity tracked since setUp, so screens and their background work do not
        // carry over into the next test.
        LiveSteps.closeActivities();
    }

    @Test
    public void startOpensThePadLogin() {
        assertTrue(next(launch(true)) instanceof LoginActivity);
    }

    @Test
    public void signInAfterAWrongPassword() {
        // The launch screen moves on by itself, so the first next() lands on the pad's login
        // screen.
        Activity login = next(launch(true));
        // The count is read before the tap and handed to dialogAfter, so the assertion reads the
        // dialog this sign-in raised and not an earlier one.
        int before = shown();
        signIn(login, EMAIL, "wrong");
        assertEquals(login.getString(R.string.AlertMsg_Wrong_Email_Password), message(dialogAfter(before)));

        // The same login screen is reused after the error dialog, which shows that a failed
        // attempt leaves the form usable.
        signIn(login, EMAIL, PASSWORD);
        Activity main = next(login);
        assertTrue(main instanceof MainFragmentActivity);
        // The grid fills in from the cloud after the screen opens, so the test waits for a known
        // camera name rather than asserting at once.
        waitUntil("the camera grid", () -> texts(main).contains("Living Room"));
    }

    @Test
    public void autoSignIn() {
        signedIn();
        // With a saved session the login screen goes straight on: launch, then login, then the
        // main screen, without any credentials being typed.
        Activity main = next(next(launch(true)));
        assertTrue(main instanceof MainFragmentActivity);
    }

    @Test
    public void forgottenPassword() {
        Activity login = next(launch(true));
        // An empty address is refused on the screen, and the next call with EMAIL is the one that
        // reaches the cloud, as the single mail counted below shows.
        assertEquals("Please enter your e-mail address.", forgotPassword(login, ""));
        assertEquals("Your password has been sent to demo@example.com.", forgotPassword(login, EMAIL));
        assertEquals(1, CloudServer.data().mails.size());
    }

    @Test
    public void createAnAccountAfterFixingThePasswords() {
        Activity login = next(launch(true));
        login.findViewById(R.id.btn_login_2).performClick();
        Activity signUp = next(login);
        assertTrue(signUp instanceof SignUpActivity);
        text(signUp, R.id.usrNameTextField, "New User");
        text(signUp, R.id.emailTextField, "new@example.com");
        text(signUp, R.id.passwordTextField, "secret12");
        // The confirmation differs from the password (secret12 against secret21), which is the
        // case the first create tap has to reject.
        text(signUp, R.id.confirmPasswordTextField, "secret21");
        ((CheckBox) signUp.findViewById(R.id.ccheckBtn)).setChecked(true);
        int before = shown();
        signUp.findViewById(R.id.btn_create).performClick();
        // The account must not exist yet at this point; only the second tap, after the passwords
        // match, creates it.
        assertEquals(signUp.getString(R.string.PadSignup_Confirm_Password_Not_Match), message(dialogAfter(before)));

        // With both fields at secret12 the same tap goes through, returns to the login screen with
        // a toast and stores the account under its new name.
        text(signUp, R.id.confirmPasswordTextField, "secret12");
        signUp.findViewById(R.id.btn_create).performClick();
        Activity back = next(signUp);
        assertTrue(back instanceof LoginActivity);
        assertEquals(back.getString(R.string.toast_signup_confirm_info), toast());
        assertEquals("New User", CloudServer.data().accountByEmail("new@example.com").name);
    }

    /**
     * The sign-up fields are ExtendedEditTextView, so the cast must match that widget for setText
     * to reach it.
     */
    static void text(Activity activity, int id, String text) {
        ((ExtendedEditTextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void termsPage() throws Exception {
        Activity login = next(launch(true));
        login.findViewById(R.id.btn_login_2).performClick();
        Activity signUp = next(login);
        // The terms text beside the checkbox opens the web screen, whose loaded URL is then
        // fetched to check for the terms heading.
        signUp.findViewById(R.id.signup_checkbox_text_1).performClick();
        Activity web = next(signUp);
        assertTrue(web instanceof WebViewActivity);
        assertTrue(page(loadedUrl(web)).contains("Terms of Service"));
    }

    @Test
    public void logOut() {
        Activity main = signedIn();
        drawer(main, R.drawable.menu_logout_selector);
        Intent intent = started(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Logging out clears the user id kept by the web API, and the login screen it starts finds
        // STATUS reset to "0".
        assertNull(new TestAPI().getMyUid());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("0", new Property(login).getValue("STATUS"));
    }

    /**
     * Signs in, opens My Account from the drawer and waits until the cards have loaded, shown by
     * the "Garage" card, before handing the screen back.
     */
    static Activity myAccount() {
        Activity main = signedIn();
        drawer(main, R.drawable.menu_myaccount_selector);
        Activity account = next(main);
        assertTrue(account instanceof MyAccountActivity);
        waitUntil("the account's cameras", () -> texts(account).contains("Garage"));
        return account;
    }

    /** The cards alternate between the two columns. */
    @Test
    public void myAccountInTwoColumns() {
        Activity account = myAccount();
        assertTrue(texts(account).containsAll(List.of("Demo User", EMAIL)));
        // Five cards fill the two columns: the left holds the first, third and fifth, and the
        // right holds the second and fourth.
        assertTrue(textsIn(account.findViewById(R.id.Layout2_SpotInfo_Fragment_Left)).containsAll(List.of("Living Room", "Nursery", "Garage")));
        assertTrue(textsIn(account.findViewById(R.id.Layout2_SpotInfo_Fragment_Right)).containsAll(List.of("Front Yard", "Front Door")));
    }

    @Test
    public void changePassword() {
        Activity account = myAccount();
        int before = shown();
        account.findViewById(R.id.btn_change_password).performClick();
        // The change-password form is itself a dialog, found the same way as any alert.
        AlertDialog form = dialogAfter(before);
        ((EditText) form.findViewById(R.id.changePasswordCurrentTextEdit)).setText(PASSWORD);
        ((EditText) form.findViewById(R.id.changePasswordNewTextEdit)).setText("fresh123");
        ((EditText) form.findViewById(R.id.changePasswordConfirmNewTextEdit)).setText("fresh124");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // fresh123 and fresh124 differ, so the form refuses the change, and the cloud still holds
        // the old password afterwards.
        assertEquals("The new passwords do not match.", message(dialogAfter(shown())));
        assertEquals(PASSWORD, CloudServer.data().accountByEmail(EMAIL).password);
    }

    @Test
    public void removeACamera() {
        Activity account = myAccount();
        int before = shown();
        // The deactivate button sits on the Front Door card, and all three checkboxes in the
        // confirmation must be ticked before the positive button is pressed.
        card((FragmentActivity) account, "Front Door").findViewById(R.id.btn_spotcam_deactivate).performClick();
        AlertDialog confirm = dialogAfter(before);
        for (int box : new int[]{R.id.checkbox_deactivate1, R.id.checkbox_deactivate2, R.id.checkbox_deactivate3}) {
            confirm.findViewById(box).performClick();
        }
        before = shown();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result dialog carries its message in the title, so the test reads it through the
        // dialog's shadow.
        assertEquals("The camera Front Door has been deactivated.", shadowOf(dialogAfter(before)).getTitle().toString());
        // The wait ends only when Front Door is gone and Garage is still listed, so a
        // half-reloaded or empty list cannot pass.
        waitUntil("the cards reloaded", () -> !texts(account).contains("Front Door") && texts(account).contains("Garage"));
    }

    @Test
    public void backTwiceLeaves() {
        Activity login = next(launch(true));
        // A single back press only warns with a toast, and the second press finishes the screen;
        // the main screen follows the same two-step rule.
        back(login);
        assertEquals(login.getString(R.string.MainFragment_Tab_Once_And_Exit_For_Pad), toast());
        back(login);
        assertTrue(login.isFinishing());

        Activity main = signedIn();
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void about() {
        Activity main = signedIn();
        drawer(main, R.drawable.menu_about_selector);
        Activity about = next(main);
        assertTrue(about instanceof AboutActivity);
        // The version line is built from the same format string and build values the About screen
        // uses.
        assertTrue(texts(about).contains(about.getString(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)));
    }

    @Test
    public void screensWithoutASessionGoBackToTheStart() {
        // Each screen is built with no sign-in, so it has to send the user to the start screen and
        // finish itself.
        for (Class<? extends Activity> screen : List.of(MainFragmentActivity.class, MyAccountActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(IndexActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }
}
