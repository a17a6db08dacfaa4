/*
 * Walks the pad's add-camera wizard through setup, change-Wi-Fi, switch-account, model-picker and
 * step-16 paths, reusing the phone test's static steps and state (camera, startCamera, wizard, at,
 * tap and the Wi-Fi helpers). Each test signs in, opens the wizard from a drawer entry, and checks
 * the current step number with at() after each tap. Some tests jump straight to a step through the
 * wizard's own setFragment instead of walking to it. setUp prepares the cloud, the Wi-Fi networks
 * around and the camera settings; tearDown closes any simulated camera a test started.
 */
package com.zendelix.pad;

import static com.zendelix.AppTestSupport.*;
import static com.zendelix.phone.AddCameraJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zendelix.AppTestRunner;
import com.zendelix.R;
import com.zendelix.pad.addcamera.AddCameraActivity;
import com.zendelix.shared.widget.ExtendedEditTextView;
import com.zendelix.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The add-camera wizard on the pad; shared steps are the phone test's. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadAddCameraJobsTest {
    @Before
    public void setUp() {
        // Wi-Fi networks and camera settings are set up after the cloud, since the wizard reads
        // all three.
        cloud();
        wifiAround();
        cameraSetting();
    }

    @After
    public void tearDown() throws Exception {
        // camera is shared static state from the phone test, so it is closed and cleared here to
        // keep a running camera out of the next test.
        if (camera != null) camera.close();
        camera = null;
    }

    @Test
    public void setupAddsACameraThatShowsInTheList() {
        // The simulated camera starts before sign-in, so the wizard can find it when it searches.
        startCamera(NEW_SN, "");
        ActivityController<? extends Activity> main = signIn();
        FragmentActivity w = wizard(main, R.drawable.menu_setup_selector);
        walkToStep09(w, true);
        // The help under "click here" (text and link) and back.
        tap(w, R.id.text_click_here);
        at(w, "10");
        tap(w, R.id.layout_ok_btn);
        at(w, "09");
        tapLink(w, R.id.text_click_here);
        at(w, "10");
        tap(w, R.id.layout_ok_btn);
        at(w, "09");
        // Joining the enabled network is what moves the wizard from step 09 to step 14.
        joinEnabledNetwork();
        at(w, "14");
        pickHome(w);
        save(w, HOME_KEY);
        at(w, "1602");
        tap(w, R.id.layout_next_btn);
        // Step 1602 goes on only once the camera has sent a picture, which nextWhenPictured waits
        // for.
        nextWhenPictured(w);
        at(w, "21");
        tap(w, R.id.checkBox1);
        tap(w, R.id.layout_next_btn);
        at(w, "26");
        waitUntil("the time zones", () -> texts(w).toString().contains("Tokyo"));
        // The support link opens the contact page.
        tap(w, R.id.text_support);
        // The support link leaves the wizard for the phone's web screen, with the contact page
        // passed in the "url" extra.
        Intent web = shadowOf(w).getNextStartedActivity();
        assertEquals(com.zendelix.phone.WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://support.example/contact/", web.getStringExtra("url"));
        ((ExtendedEditTextView) w.findViewById(R.id.cameraNameText)).setText("Porch");
        tap(w, R.id.layout_watch_now_btn);
        waitUntil("the wizard to close", w::isFinishing);
        // Restarting and resuming the main screen makes it fetch the list again, so the new camera
        // can appear.
        main.restart().resume();
        ViewPager pages = main.get().findViewById(R.id.viewPager);
        // The list is paged, so each page is selected in turn and the view loop run with idle(0)
        // before that page's texts are read for "Porch".
        waitUntil("the new camera in the list", () -> {
            for (int i = 0; i < pages.getAdapter().getCount(); i++) {
                pages.setCurrentItem(i);
                idle(0);
                if (texts(main.get()).contains("Porch")) return true;
            }
            return false;
        });
    }

    @Test
    public void changeMovesACameraToAnotherWifi() {
        // OWN_SN is started already bound to account 10001, so the change path applies to it
        // instead of setup.
        startCamera(OWN_SN, "10001");
        FragmentActivity w = wizard(signIn(), R.drawable.menu_change_selector);
        walkToStep15(w, false);
        save(w, HOME_KEY);
        at(w, "1602");
        tap(w, R.id.layout_next_btn);
        nextWhenPictured(w);
        waitUntil("the wizard to close", w::isFinishing);
        // The camera is checked to have joined the HOME network that was saved at step 15.
        assertEquals(HOME, camera.ssid());
    }

    @Test
    public void switchAccountAtStep02OpensThePadLogin() {
        FragmentActivity w = wizard(signIn(), R.drawable.menu_setup_selector);
        tap(w, R.id.layout_lets_go_btn);
        at(w, "02");
        tap(w, R.id.layout_no_switch_btn);
        // The no-switch button starts the pad's login screen and flags it as a re-login through
        // the RESULT_CODE_RELOGIN extra.
        Intent login = shadowOf(w).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("RESULT_CODE_RELOGIN", false));
    }

    /** Hosted through the wizard's own setFragment: the picker, then 24 → 25 → 22 → 26. */
    @Test
    public void modelPickerAndPreviewFallback() {
        // Marks NEW_SN as already set up for account 10001, while holding the cloud data's lock
        // during the write.
        synchronized (CloudServer.data()) {
            CloudServer.data().setupSns.put(NEW_SN, "10001");
        }
        FragmentActivity w = wizard(signIn(), R.drawable.menu_setup_selector);
        AddCameraActivity a = (AddCameraActivity) w;
        // Fragment 100 is the model picker; choosing HD Pro and going on should land on step 02
        // with that model recorded.
        a.setFragment(100);
        at(w, "100");
        tap(w, R.id.cam_hdpro);
        tap(w, R.id.layout_lets_go_btn);
        at(w, "02");
        assertEquals(AddCameraActivity.SPOTCAM_HD_PRO, a.getCamModule());
        a.setSn(NEW_SN);
        a.setFragment(24);
        at(w, "24");
        tap(w, R.id.text_click_here);
        at(w, "25");
        // Trying again from step 25 goes back through the picture wait, which then moves the
        // wizard on to step 26.
        tap(w, R.id.layout_tryagain_btn);
        nextWhenPictured(w);
        at(w, "26");
    }

    /** Step 16 moves on only once the pad has left the camera's Wi-Fi. */
    @Test
    public void step16WaitsUntilThePadLeavesTheCameraWifi() {
        FragmentActivity w = wizard(signIn(), R.drawable.menu_setup_selector);
        ((AddCameraActivity) w).setFragment(16);
        at(w, "16");
        // On the camera's own Wi-Fi the next tap shows the no-network toast and keeps step 16;
        // only after joining HOME does the wizard reach 1602.
        join(CAMERA_SSID);
        tap(w, R.id.layout_next_btn);
        assertEquals(w.getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
        at(w, "16");
        join(HOME);
        tap(w, R.id.layout_next_btn);
        at(w, "1602");
    }
}
