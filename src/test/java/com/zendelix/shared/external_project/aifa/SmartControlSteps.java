package com.zendelix.shared.external_project.aifa;

import static com.zendelix.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendelix.LiveSteps;
import com.zendelix.R;
import com.zendelix.ShadowDrawingSurfaceView;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.external_project.aifa.esp_touch.EsptouchTask;
import com.zendelix.shared.widget.ExtendedEditTextView;
import com.zendelix.stubs.AifaRelayStub;
import com.zendelix.stubs.EsptouchDeviceStub;
import com.zendelix.stubs.cloud.AifaApi;
import com.zendelix.stubs.cloud.CloudData;
import com.zendelix.stubs.cloud.CloudServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

/** The steps the smart control tests share: the stand-ins, the phone's Wi-Fi and the user's taps. */
final class SmartControlSteps {
    /** The demo account's controller in the seed. */
    static final String MAC = "18fe34d4e5f6";

    private SmartControlSteps() {
    }

    /** The cloud, the relay and the controller waiting to be installed, on this run's address. */
    static void standIns() throws IOException {
        cloud();
        String host = loopback();
        System.setProperty(AifaWebAPI.PROP_RELAY_HOST, host);
        System.setProperty(AifaWebAPI.PROP_RELAY_PORT, String.valueOf(AifaRelayStub.start(host, 0)));
        System.setProperty(EsptouchTask.PROP_HOST, host);
        System.setProperty(EsptouchTask.PROP_PORT, String.valueOf(EsptouchDeviceStub.start(host, 0)));
        onWifi();
        LiveSteps.trackActivities();
    }

    static void stopStandIns() {
        LiveSteps.closeActivities();
        AifaRelayStub.stop();
        EsptouchDeviceStub.stop();
        System.clearProperty(EsptouchTask.PROP_TIMEOUT);
        ShadowDrawingSurfaceView.reset();
    }

    /** The address the hosts file gives the service (each run has its own). */
    static String loopback() throws IOException {
        return InetAddress.getByName(CloudServer.MAIN_HOST).getHostAddress();
    }

    /** The phone is on the home Wi-Fi. */
    private static void onWifi() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Signs in and waits for the camera list (and, in Thai, the controller list). */
    static Activity signIn(String email, String password, String firstCamera) {
        Activity login = next(launch(true));
        ((ExtendedEditTextView) login.findViewById(R.id.usrNameTextField)).setText(email);
        ((ExtendedEditTextView) login.findViewById(R.id.passwordTextField)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Activity main = next(login);
        MySpotCamGlobalVariable g = (MySpotCamGlobalVariable) main.getApplication();
        waitUntil("the camera list", () -> texts(main).contains(firstCamera)
                && (!g.getLanguage().contains("th") || g.getAifaICtrlDeviceList() != null));
        return main;
    }

    static Activity signIn() {
        return signIn(EMAIL, PASSWORD, "Living Room");
    }

    /** Opens the drawer entry at this position. */
    static Activity drawer(Activity main, int position) {
        ListView drawer = main.findViewById(R.id.right_drawer);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        return next(main);
    }

    /** From the first page of the install flow to the third, with the Wi-Fi password typed. */
    static void toPage03(Activity flow, String password) {
        waitUntil("the camera check", () -> !ShadowDialog.getLatestDialog().isShowing());
        flow.findViewById(R.id.aifa_btn_start).performClick();
        waitUntil("page 02 with the network", () -> flow.findViewById(R.id.edit_SSID) != null
                && "HomeNet".equals(((ExtendedEditTextView) flow.findViewById(R.id.edit_SSID)).getText()));
        ((ExtendedEditTextView) flow.findViewById(R.id.edit_Password)).setText(password);
        flow.findViewById(R.id.aifa_btn_save).performClick();
        waitUntil("page 03", () -> flow.findViewById(R.id.aifa_btn_next) != null);
    }

    /** Taps the camera's row in the phone's list. */
    static Activity openCamera(Activity main, String name) {
        View view = find(main.getWindow().getDecorView(), name);
        assertNotNull("no camera " + name, view);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        return next(main);
    }

    /** The camera screen's controller button: the panel it opens, not yet connected. */
    static Activity tapControllerButton(Activity cam) {
        View button = cam.findViewById(R.id.aifa_controller);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return next(cam);
    }

    /** Waits for the panel page showing the controller's state. */
    static void awaitPanel(Activity panel, String temperature) {
        waitUntil("the panel with the controller's state", () -> temperature.equals(text(panel, R.id.text_temperature))
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Signs in, opens a camera and its controller: the connected panel. */
    static Activity openPanel() {
        Activity panel = tapControllerButton(openCamera(signIn(), "Living Room"));
        awaitPanel(panel, "25");
        return panel;
    }

    /** Types the code on the pair page and saves it: back on the panel. */
    static void pairCode(Activity panel, String code) {
        panel.findViewById(R.id.btn_pair).performClick();
        ((ExtendedEditTextView) panel.findViewById(R.id.edittext_code)).setText(code);
        ShadowToast.reset();
        panel.findViewById(R.id.btn_done).performClick();
        awaitToast(panel.getString(R.string.Message_Succeed));
        awaitPanel(panel, String.valueOf(AifaRelayStub.state(MAC).optInt("temperature")));
    }

    /** A finger down and up on the view. */
    static void press(View view) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Back twice at once: the first closes the page's wait dialog, the second leaves the page. */
    static void backTwice(Activity panel) {
        ShadowDialog.getLatestDialog().onBackPressed();
        panel.onBackPressed();
    }

    static void awaitToast(String text) {
        waitUntil("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a message or question (not a progress dialog). */
    static void awaitAlert() {
        waitUntil("a dialog", () -> alert() != null && alert().isShowing());
    }

    /**
     * The message or question shown last. Robolectric leaves the camera screen under the panel
     * running, so its wait dialog (loading the timeline) may be shown after it.
     */
    static Dialog alert() {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (!(all.get(i) instanceof android.app.ProgressDialog)) return all.get(i);
        }
        return null;
    }

    /** Taps a button of the message or question shown last. */
    static void dialogButton(int which) {
        Dialog d = alert();
        View button = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
        button.performClick();
        idle(0);
    }

    /** Picks an entry of the list dialog shown last (not a progress dialog). */
    static void dialogItem(int position) {
        Dialog d = alert();
        ListView list = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((androidx.appcompat.app.AlertDialog) d).getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        idle(0);
    }

    static String dialogMessage() {
        Dialog d = alert();
        return String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A controller the account already has (as if installed earlier). */
    static void ownController(String uid, String mac) {
        CloudData data = CloudServer.data();
        synchronized (data) {
            AifaApi.Device d = new AifaApi.Device();
            d.uid = uid;
            d.mac = mac;
            d.name = "AIFA-WIFIRC-" + mac.substring(6);
            d.phoneInfo = "unknownAAAAAAA";
            data.aifaDevices.add(d);
        }
    }

    static AifaApi.Device controller(String mac) {
        CloudData data = CloudServer.data();
        synchronized (data) {
            for (AifaApi.Device d : data.aifaDevices) {
                if (d.mac.equals(mac)) return d;
            }
            return null;
        }
    }
}
