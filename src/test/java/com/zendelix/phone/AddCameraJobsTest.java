package com.zendelix.phone;

import static com.zendelix.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zendelix.AccountSteps;
import com.zendelix.AppTestRunner;
import com.zendelix.LiveSteps;
import com.zendelix.R;
import com.zendelix.phone.addcamera.AddCameraActivity;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.widget.ExtendedEditTextView;
import com.zendelix.stubs.CameraApStub;
import com.zendelix.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The add-camera wizard on the phone, against the cloud stand-in and a camera's
 * access point (CameraApStub). The phone sees the camera's Wi-Fi and a home network; it joins the
 * network the app enables, as its Wi-Fi does.
 */
@RunWith(AppTestRunner.class)
public class AddCameraJobsTest {
    public static final String CAMERA_SSID = "NS-CAM01";
    public static final String HOME = "HomeNet";
    public static final String HOME_KEY = "home-pass-1";
    public static final String NEW_SN = "NSB000T180100201";
    /** The seed's Nursery camera (cid 20003) of the demo account. */
    public static final String OWN_SN = "NSB000T170400103";

    public static CameraApStub camera;

    @Before
    public void setUp() {
        cloud();
        wifiAround();
        cameraSetting();
    }

    @After
    public void tearDown() throws Exception {
        if (camera != null) camera.close();
        camera = null;
    }

    @Test
    public void setupAddsACameraThatShowsInTheList() {
        startCamera(NEW_SN, "");
        ActivityController<? extends Activity> main = signIn();
        FragmentActivity w = wizard(main, R.drawable.menu_setup_selector);
        walkToStep15(w, true);
        save(w, HOME_KEY);
        at(w, "1602");
        tap(w, R.id.layout_next_btn);
        nextWhenPictured(w);
        at(w, "21");
        tap(w, R.id.checkBox1);
        tap(w, R.id.layout_next_btn);
        at(w, "26");
        waitUntil("the time zones", () -> texts(w).toString().contains("Tokyo"));
        // The support link opens the contact page.
        tap(w, R.id.text_support);
        Intent web = shadowOf(w).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://vendor.example/contact/", web.getStringExtra("url"));
        ((ExtendedEditTextView) w.findViewById(R.id.cameraNameText)).setText("Porch");
        tap(w, R.id.layout_watch_now_btn);
        waitUntil("the wizard to close", w::isFinishing);
        assertEquals(HOME, camera.ssid());
        assertEquals(8, camera.auth());
        main.restart().resume();
        waitUntil("the new camera in the list", () -> listed(main.get()).contains("Porch"));
    }

    @Test
    public void wrongWifiPasswordTakesPage11() {
        startCamera(NEW_SN, "");
        FragmentActivity w = wizard(signIn(), R.drawable.menu_setup_selector);
        walkToStep15(w, true);
        List<String> trail = trail(w);
        save(w, "wrong-pass");
        // Page 11 checks the camera again at once; the phone is still on its Wi-Fi, so back to 14.
        at(w, "14");
        assertEquals(Arrays.asList("11", "14"), trail);
        assertNull(camera.ssid());
        assertFalse(CloudServer.data().setupSns.containsKey(NEW_SN));
    }

    /** Bound to another account: page 12, which signs in again; bound to this one: 13, then 14. */
    @Test
    public void uidCheckPicksThePageByTheCamerasAccount() throws Exception {
        startCamera(NEW_SN, "10002");
        ActivityController<? extends Activity> main = signIn();
        FragmentActivity w = wizard(main, R.drawable.menu_setup_selector);
        walkToStep09(w, true);
        joinEnabledNetwork();
        at(w, "12");
        tap(w, R.id.layout_loginother_btn);
        Intent login = shadowOf(w).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("RESULT_CODE_RELOGIN", false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());

        camera.close();
        startCamera(OWN_SN, "10001");
        join(HOME); // the phone back on its own network
        main.restart().resume();
        FragmentActivity again = wizard(main, R.drawable.menu_setup_selector);
        walkToStep09(again, true);
        joinEnabledNetwork();
        at(again, "13");
        tap(again, R.id.layout_change_wifi_btn);
        at(again, "14");
        assertEquals(1, ((MySpotCamGlobalVariable) RuntimeEnvironment.getApplication()).getCameraActivated());
    }

    @Test
    public void changeMovesACameraToAnotherWifi() {
        startCamera(OWN_SN, "10001");
        FragmentActivity w = wizard(signIn(), R.drawable.menu_change_selector);
        walkToStep15(w, false);
        save(w, HOME_KEY);
        at(w, "1602");
        tap(w, R.id.layout_next_btn);
        nextWhenPictured(w);
        waitUntil("the wizard to close", w::isFinishing);
        assertEquals(HOME, camera.ssid());
    }

    @Test
    public void switchAccountAtStep02OpensLoginAgain() {
        FragmentActivity w = wizard(signIn(), R.drawable.menu_setup_selector);
        tap(w, R.id.layout_lets_go_btn);
        at(w, "02");
        assertTrue(texts(w).toString().contains(EMAIL));
        tap(w, R.id.layout_no_switch_btn);
        Intent login = shadowOf(w).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("RESULT_CODE_RELOGIN", false));

        // Use now, then the user cancels the wait and leaves before the login answers.
        LiveSteps.trackActivities();
        w.findViewById(R.id.layout_use_now_btn).performClick();
        ShadowDialog.getLatestDialog().cancel();
        w.onBackPressed();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(w);
        system.callActivityOnStop(w);
        system.callActivityOnDestroy(w);
        LiveSteps.awaitAnswers();
    }

    /** No step leads to the model picker, so it is shown through the wizard's own setFragment. */
    @Test
    public void modelPickerSetsTheCameraModel() {
        FragmentActivity w = wizard(signIn(), R.drawable.menu_change_selector);
        ((AddCameraActivity) w).setFragment(100);
        at(w, "100");
        tap(w, R.id.cam_ring);
        tap(w, R.id.layout_lets_go_btn);
        at(w, "0101");
        assertEquals(AddCameraActivity.SPOTCAM_RING, ((AddCameraActivity) w).getCamModule());
        assertTrue(texts(w).contains(w.getString(R.string.add_cam01_ringpage01_text)));
    }

    /** Step 16 moves on only once the phone has left the camera's Wi-Fi. */
    @Test
    public void step16WaitsUntilThePhoneLeavesTheCameraWifi() {
        FragmentActivity w = wizard(signIn(), R.drawable.menu_setup_selector);
        ((AddCameraActivity) w).setFragment(16);
        at(w, "16");
        join(CAMERA_SSID);
        tap(w, R.id.layout_next_btn);
        assertEquals(w.getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
        at(w, "16");
        join(HOME);
        tap(w, R.id.layout_next_btn);
        at(w, "1602");
    }

    /** The preview fallback 22 (picture, then Next to 26) and its retry pages 24 and 25. */
    @Test
    public void previewFallbackSteps() {
        synchronized (CloudServer.data()) {
            CloudServer.data().setupSns.put(NEW_SN, "10001");
        }
        FragmentActivity w = wizard(signIn(), R.drawable.menu_setup_selector);
        AddCameraActivity a = (AddCameraActivity) w;
        a.setSn(NEW_SN);
        a.setFragment(24);
        at(w, "24");
        tap(w, R.id.text_click_here);
        at(w, "25");
        tap(w, R.id.layout_reset_wifi_btn);
        at(w, "20");
        a.setFragment(25);
        at(w, "25");
        tap(w, R.id.layout_tryagain_btn);
        nextWhenPictured(w);
        at(w, "26");
    }

    // --- shared steps (also used by the pad's test) ---

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The Wi-Fi networks in the phone's reach: the camera's open access point and a WPA2 home. */
    public static void wifiAround() {
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(CAMERA_SSID, "02:1a:11:00:00:01", "[ESS]", -40, 2437),
                ShadowScanResult.newInstance(HOME, "02:1a:11:00:00:02", "[WPA2-PSK-CCMP][ESS]", -55, 2412)));
    }

    /** Points the app's camera access point settings at this machine (where the hosts file puts the service). */
    public static String cameraSetting() {
        try {
            String host = InetAddress.getByName(CloudServer.CAMERA_HOST).getHostAddress();
            System.setProperty("camera.ap.host", host);
            System.setProperty("camera.ap.ring.host", host);
            return host;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A camera in setup mode on this machine, bound to uid ("" = new), that can reach the home network. */
    public static CameraApStub startCamera(String sn, String uid) {
        try {
            camera = new CameraApStub(cameraSetting(), sn, uid, Map.of(HOME, HOME_KEY), CloudServer.data());
            System.setProperty("camera.ap.port", Integer.toString(camera.port()));
            return camera;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the phone's Wi-Fi does after the app's enableNetwork(id, true): it joins that network. */
    public static void joinEnabledNetwork() {
        waitUntil("the app to enable the camera's Wi-Fi", () -> {
            Pair<Integer, Boolean> last = shadowOf(wifi()).getLastEnabledNetwork();
            return last != null && last.second
                    && shadowOf(wifi()).getWifiConfiguration(last.first).SSID.contains(CAMERA_SSID);
        });
        wifi().reconnect();
    }

    /** The phone joins the named network (as after the user picks it in the system settings). */
    public static void join(String ssid) {
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = "\"" + ssid + "\"";
        wifi().enableNetwork(wifi().addNetwork(c), true);
        wifi().reconnect();
    }

    /** Signs in as the demo user and returns Main's controller. */
    public static ActivityController<? extends Activity> signIn() {
        Activity login = next(launch(true));
        ((ExtendedEditTextView) login.findViewById(R.id.usrNameTextField)).setText(EMAIL);
        ((ExtendedEditTextView) login.findViewById(R.id.passwordTextField)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        ActivityController<? extends Activity> main = started(login);
        waitUntil("the camera list", () -> texts(main.get()).contains("Living Room")
                || listed(main.get()).contains("Living Room"));
        return main;
    }

    /** Opens the drawer entry with this image and returns the wizard it starts; Main stops. */
    public static FragmentActivity wizard(ActivityController<? extends Activity> main, int image) {
        ListView drawer = main.get().findViewById(R.id.right_drawer);
        ListAdapter items = drawer.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((Map<?, ?>) items.getItem(i)).get("img").equals(image)) {
                drawer.performItemClick(items.getView(i, null, drawer), i, i);
                FragmentActivity w = (FragmentActivity) started(main.get()).get();
                main.pause().stop();
                return w;
            }
        }
        throw new AssertionError("no drawer entry");
    }

    /** Builds the next activity the given one starts, as next() does, keeping its controller. */
    static ActivityController<? extends Activity> started(Activity from) {
        Intent found = AccountSteps.started(from);
        try {
            return Robolectric.buildActivity(Class.forName(found.getComponent().getClassName())
                    .asSubclass(Activity.class), found).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** 01 (or 0101) → 02 → 07 → 08 help → 07 → 09. */
    public static void walkToStep09(FragmentActivity w, boolean addMode) {
        at(w, addMode ? "01" : "0101");
        tap(w, R.id.layout_lets_go_btn);
        at(w, "02");
        tap(w, R.id.layout_use_now_btn);
        at(w, "07");
        tapLink(w, R.id.text_press_here);
        at(w, "08");
        tap(w, R.id.layout_setup_btn);
        at(w, "07");
        tap(w, R.id.layout_next_btn);
        at(w, "09");
    }

    /** … 09 → the phone joins the camera → 14 → the home network → 15. */
    public static void walkToStep15(FragmentActivity w, boolean addMode) {
        walkToStep09(w, addMode);
        joinEnabledNetwork();
        at(w, "14");
        pickHome(w);
    }

    /** Step 14: picks the home network from the scan → 15. */
    public static void pickHome(FragmentActivity w) {
        ListView list = w.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (HOME.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("wifi_ssid"))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        at(w, "15");
    }

    /** Step 15: the Wi-Fi password, then save. */
    public static void save(FragmentActivity w, String password) {
        ((ExtendedEditTextView) w.findViewById(R.id.passwordTextField)).setText(password);
        tap(w, R.id.layout_save_btn);
    }

    /** Step 17 or 22: waits for the camera's picture, then Next. */
    public static void nextWhenPictured(FragmentActivity w) {
        waitUntil("the camera's picture", () -> {
            View next = w.findViewById(R.id.layout_next_btn);
            return next != null && next.getVisibility() == View.VISIBLE;
        });
        tap(w, R.id.layout_next_btn);
    }

    /** Waits until the wizard shows step (AddCameraFragment{step}) resumed. */
    public static void at(FragmentActivity w, String step) {
        waitUntil("step " + step, () -> {
            Fragment f = w.getSupportFragmentManager().findFragmentById(R.id.main_add_camera_layout);
            return f != null && f.isResumed() && f.getClass().getSimpleName().equals("AddCameraFragment" + step);
        });
    }

    /** The texts of every row of the window's lists, as the user sees them scrolling. */
    public static List<String> listed(Activity a) {
        List<String> out = new ArrayList<>();
        rows(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void rows(View v, List<String> out) {
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                textsOf(list.getAdapter().getView(i, null, list), out);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rows(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void textsOf(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textsOf(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The steps the wizard shows from now on, in order. */
    public static List<String> trail(FragmentActivity w) {
        List<String> steps = new ArrayList<>();
        w.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                steps.add(f.getClass().getSimpleName().replace("AddCameraFragment", ""));
            }
        }, false);
        return steps;
    }

    public static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(0);
    }

    /** Taps the link inside a text. */
    public static void tapLink(Activity a, int id) {
        TextView t = a.findViewById(id);
        ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class)[0].onClick(t);
        idle(0);
    }
}
