package com.zendelix.shared.external_project.aifa;

import static com.zendelix.AppTestSupport.*;
import static com.zendelix.LiveSteps.awaitAnswers;
import static com.zendelix.LiveSteps.newest;
import static com.zendelix.shared.external_project.aifa.SmartControlSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.zendelix.AppTestRunner;
import com.zendelix.R;
import com.zendelix.ShadowDrawingSurfaceView;
import com.zendelix.ShadowRealTabHost;
import com.zendelix.phone.MainFragmentActivity;
import com.zendelix.phone.external_project.aifa.ControlPanelActivity;
import com.zendelix.phone.external_project.aifa.InstallFlowActivity;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.external_project.aifa.esp_touch.EsptouchTask;
import com.zendelix.shared.widget.ExtendedEditTextView;
import com.zendelix.stubs.AifaRelayStub;
import com.zendelix.stubs.EsptouchDeviceStub;
import com.zendelix.stubs.cloud.AifaApi;
import com.zendelix.stubs.cloud.CloudData;
import com.zendelix.stubs.cloud.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Smart control on the phone. The app offers it only in Thai, so
 * the runs use a Thai device locale; the demo account owns a Sense camera and, in the seed, the
 * controller MAC.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "th")
public class SmartControlJobsTest {
    /** The MAC of the controller waiting to be installed (EsptouchDeviceStub). */
    private static final String NEW_MAC = EsptouchDeviceStub.BSSID;
    /** Drawer position of Smart Device in Thai. */
    private static final int SMART_DEVICE = 3;

    @Before
    public void setUp() throws Exception {
        standIns();
    }

    @After
    public void tearDown() {
        stopStandIns();
    }


    @Test
    public void installAControllerFromTheDrawer() {
        // With the Thai locale, the drawer's Smart Device entry opens the install flow.
        Activity flow = drawer(signIn(), SMART_DEVICE);
        assertTrue(flow instanceof InstallFlowActivity);
        // The flow is taken to its Wi-Fi page and given the network password.
        toPage03(flow, "secret99");
        flow.findViewById(R.id.aifa_btn_next).performClick();
        waitUntil("page 04", () -> flow.findViewById(R.id.aifa_install04_btn_done) != null);
        // Provisioning ends with the controller registered on the cloud account.
        waitUntil("the controller on the account", () -> controller(NEW_MAC) != null);
        assertEquals("HomeNet", EsptouchDeviceStub.ssid());
        assertEquals("a0:b1:c2:d3:e4:f5", EsptouchDeviceStub.apBssid());
        assertEquals("secret99", EsptouchDeviceStub.password());
        AifaApi.Device added = controller(NEW_MAC);
        // The controller is bound to the signed-in user, under the name and phone info that the
        // flow reports.
        assertEquals("10001", added.uid);
        assertEquals("AIFA-WIFIRC-a1b2c3", added.name);
        assertEquals("unknownAAAAAAA", added.phoneInfo);
        flow.findViewById(R.id.aifa_install04_btn_done).performClick();
        assertTrue(flow.isFinishing());
    }

    @Test
    public void failedProvisioning() throws Exception {
        // The controller is not waiting to be installed: nobody answers.
        EsptouchDeviceStub.stop();
        // The timeout is cut to 1500 ms so that the task gives up quickly when no device answers.
        System.setProperty(EsptouchTask.PROP_TIMEOUT, "1500");
        Activity flow = drawer(signIn(), SMART_DEVICE);
        toPage03(flow, "secret99");
        flow.findViewById(R.id.aifa_btn_next).performClick();
        // The task's progress dialog remains on screen with the message "Fail" rather than
        // closing.
        waitUntil("the task to give up", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && "Fail".equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
        ProgressDialog outcome = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(outcome.isShowing());
        outcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the outcome to close", () -> !outcome.isShowing());
        // Dismissing the outcome leaves the flow on the same page, with nothing registered.
        assertNotNull(flow.findViewById(R.id.aifa_btn_next));
        assertNull(controller(NEW_MAC));

        // It answers, but the cloud has it on another account: back to the Wi-Fi page.
        ownController("10002", NEW_MAC);
        System.setProperty(EsptouchTask.PROP_PORT, String.valueOf(EsptouchDeviceStub.start(loopback(), 0)));
        // Old toasts are cleared so that the wait matches only one raised by this attempt.
        ShadowToast.reset();
        flow.findViewById(R.id.aifa_btn_next).performClick();
        // The timeout message appears even though the device answered, because the cloud refuses a
        // controller owned by another account.
        awaitToast(flow.getString(R.string.Message_ConnectionTimeOut));
        waitUntil("page 02 again", () -> flow.findViewById(R.id.edit_SSID) != null);
        // The cloud record keeps its first owner.
        assertEquals("10002", controller(NEW_MAC).uid);
    }

    @Test
    public void installNeedsAnOwnSenseCamera() {
        // This account has no Sense camera of its own, so the flow must refuse to install.
        Activity main = signIn("friend@example.com", "friend1234", "Shop Counter");
        Dialog wait;
        // The cloud answers nothing while the test holds its data. The user opens the install flow
        // and turns the phone while the camera list loads.
        synchronized (CloudServer.data()) {
            Activity first = drawer(main, SMART_DEVICE);
            wait = ShadowDialog.getLatestDialog();
            first.recreate();
            // Main-looper work runs while the cloud is still blocked, so the old screen's requests
            // cannot have been answered yet.
            idle(0);
        }
        // The wait dialog went with the old screen; the new one asks again.
        assertFalse("the old screen's wait dialog still shows", wait.isShowing());
        // The newest tracked activity is the one created by recreate().
        Activity flow = newest();
        awaitAlert();
        assertEquals(flow.getString(R.string.Aifa_Message_No_Sense), dialogMessage());
        // The negative button on the refusal closes the flow.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(flow.isFinishing());
    }

    @Test
    @Config(qualifiers = "en")
    public void notOfferedOutsideThai() {
        Activity main = signIn();
        // Outside Thai the drawer has six entries, one fewer than the Thai position above implies,
        // and the camera's controller button is not made visible.
        assertEquals(6, ((ListView) main.findViewById(R.id.right_drawer)).getAdapter().getCount());
        Activity cam = openCamera(main, "Living Room");
        assertNotEquals(View.VISIBLE, cam.findViewById(R.id.aifa_controller).getVisibility());
    }


    @Test
    public void openThePanelFromTheCameraScreen() throws Exception {
        Activity panel = openPanel();
        assertEquals(panel.getString(R.string.Aifa_Control_Panel_Title), text(panel, R.id.text_title));
        // The mode text is empty until a key has been sent.
        assertEquals("", text(panel, R.id.text_control_mode));
        // Opening the panel sends the phone's serial to the relay, which stores it first.
        assertEquals("unknownAAAAAAA", AifaRelayStub.state(MAC).getJSONArray("serials").optString(0));
    }

    @Test
    public void controllerButtonAsksWhichWhenThereAreSeveral() {
        // A second controller on the same account makes the button ask which one to use.
        ownController("10001", "18fe34000002");
        Activity cam = openCamera(signIn(), "Living Room");
        cam.findViewById(R.id.aifa_controller).performClick();
        dialogItem(1);
        Intent started = shadowOf(cam).getNextStartedActivity();
        assertEquals(ControlPanelActivity.class.getName(), started.getComponent().getClassName());
        // Item 1 is the second controller, and its MAC reaches the panel as the device_mac extra.
        assertEquals("18fe34000002", started.getStringExtra("device_mac"));
    }

    @Test
    public void panelOffersRetryWhenTheRelayIsDown() throws Exception {
        // With the relay stopped, the panel cannot connect and offers a retry.
        AifaRelayStub.stop();
        Activity panel = tapControllerButton(openCamera(signIn(), "Living Room"));
        awaitAlert();
        assertEquals(panel.getString(R.string.Aifa_Message_Connect_Fail), dialogMessage());
        // The relay restarts on a new port, and the property is set before the retry so that the
        // retry reaches it.
        System.setProperty(AifaWebAPI.PROP_RELAY_PORT, String.valueOf(AifaRelayStub.start(loopback(), 0)));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // A panel showing 25 means the retry loaded the controller's state.
        awaitPanel(panel, "25");
    }


    @Test
    public void airConditionerKeys() throws Exception {
        Activity panel = openPanel();
        // Without a code the controller cannot send the key.
        ShadowToast.reset();
        press(panel.findViewById(R.id.btn_power));
        awaitToast(panel.getString(R.string.no_network_connection_login));
        assertFalse(AifaRelayStub.state(MAC).getBoolean("power"));

        // Pairing a code lets the keys that follow reach the air conditioner.
        pairCode(panel, "1101");
        press(panel.findViewById(R.id.btn_power));
        waitUntil("the mode", () -> panel.getString(R.string.Aifa_Control_Panel_Mode_Auto)
                .equals(text(panel, R.id.text_control_mode)));
        // Each press of temperature up adds one degree: 25 becomes 26.
        press(panel.findViewById(R.id.btn_temperature_up));
        waitUntil("26 degrees", () -> "26".equals(text(panel, R.id.text_temperature)));
        press(panel.findViewById(R.id.btn_mode));
        waitUntil("cooling", () -> panel.getString(R.string.Aifa_Control_Panel_Mode_Cool)
                .equals(text(panel, R.id.text_control_mode)));
        // The more button shows the sleep and timer keys.
        press(panel.findViewById(R.id.btn_more));
        panel.findViewById(R.id.btn_sleep).performClick();
        waitUntil("the sleep icon", () -> panel.findViewById(R.id.image_sleep).getVisibility() == View.VISIBLE);
        panel.findViewById(R.id.btn_timer).performClick();
        // One press of the timer sets one hour, which the relay stores as 1.
        waitUntil("the timer", () -> "Turns off in 1 h".equals(text(panel, R.id.text_timer_state)));
        JSONObject state = AifaRelayStub.state(MAC);
        assertEquals("cool", state.getString("mode"));
        assertEquals(26, state.getInt("temperature"));
        assertTrue(state.getBoolean("sleep"));
        assertEquals(1, state.getInt("timer"));
    }


    @Test
    public void pairByCodeAndFromTheBrandList() throws Exception {
        Activity panel = openPanel();
        // A code past the int range is refused on the pair page.
        panel.findViewById(R.id.btn_pair).performClick();
        ((ExtendedEditTextView) panel.findViewById(R.id.edittext_code)).setText("2147483648");
        panel.findViewById(R.id.btn_done).performClick();
        assertEquals("Invalid code.", ShadowToast.getTextOfLatestToast());
        // Back leaves the pair page so that pairCode can open it again.
        panel.onBackPressed();
        pairCode(panel, "1101");
        assertEquals(1101, AifaRelayStub.state(MAC).getInt("code"));

        panel.findViewById(R.id.btn_pair).performClick();
        panel.findViewById(R.id.layout_code_list).performClick();
        pickBrand(panel, 1, 0); // D, Daikin
        // The third code offered for the brand fills the pair page, and Done then stores it.
        dialogItem(2);
        waitUntil("the pair page with the code", () -> panel.findViewById(R.id.edittext_code) != null
                && "1103".equals(((ExtendedEditTextView) panel.findViewById(R.id.edittext_code)).getText()));
        ShadowToast.reset();
        panel.findViewById(R.id.btn_done).performClick();
        awaitToast(panel.getString(R.string.Message_Succeed));
        assertEquals(1103, AifaRelayStub.state(MAC).getInt("code"));
    }

    @Test
    public void pairByMatchAndBySearch() throws Exception {
        Activity first = openPanel();
        first.findViewById(R.id.btn_pair).performClick();
        // The user turns the phone while the match starts: its wait dialog goes with the old
        // screen, and the new one opens on the panel.
        first.findViewById(R.id.layout_code_match).performClick();
        // The match's wait dialog is captured before the screen is recreated.
        Dialog wait = ShadowDialog.getLatestDialog();
        first.recreate();
        idle(0);
        assertFalse("the old screen's wait dialog still shows", wait.isShowing());
        Activity panel = newest();
        // The panel comes back on the new screen, and the match is started there again.
        awaitPanel(panel, "25");
        panel.findViewById(R.id.btn_pair).performClick();
        panel.findViewById(R.id.layout_code_match).performClick();
        awaitAlert();
        assertEquals(panel.getString(R.string.Aifa_Code_Matching_Msg_Succeed), dialogMessage());
        // A successful match leaves the relay holding the first code it tried.
        assertEquals(1001, AifaRelayStub.state(MAC).getInt("code"));
        dialogButton(DialogInterface.BUTTON_POSITIVE);

        panel.findViewById(R.id.btn_left).performClick();
        panel.findViewById(R.id.layout_search_by_brand).performClick();
        // Search by brand first asks for confirmation.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the brand list", () -> panel.findViewById(R.id.listview_code) != null);
        pickBrand(panel, 3, 0); // G, Gree
        waitUntil("the search page", () -> panel.findViewById(R.id.text_searching) != null);
        panel.findViewById(R.id.aifa_btn_save).performClick();
        // The search sends the brand's first code, then the power key to try it.
        waitUntil("the first code tried", () -> AifaRelayStub.state(MAC).optBoolean("power"));
        assertEquals(1301, AifaRelayStub.state(MAC).getInt("code"));
        // The relay stalls on the next code (its lock held, as a busy relay), and the user leaves
        // the search before that code's answer times out.
        synchronized (AifaRelayStub.class) {
            // The wait runs while the relay's lock is held, so it must not need the relay; it only
            // reads the panel's text.
            waitUntil("the next code sent", () -> text(panel, R.id.text_code).endsWith("1302"));
            panel.onBackPressed();
            idle(0);
            // 5.5 s is longer than the stalled code's answer timeout, so the timeout fires after
            // the search was left; the idle afterwards runs what it posts, and the test passes if
            // nothing throws.
            Thread.sleep(5500);
            idle(0);
        }
    }

    /**
     * Expands the letter group, converts the packed child position into a flat list position, and
     * clicks the child view at that index with its item id.
     */
    private static void pickBrand(Activity panel, int letter, int brand) {
        waitUntil("the brand list", () -> panel.findViewById(R.id.listview_code) != null);
        ExpandableListView list = panel.findViewById(R.id.listview_code);
        list.expandGroup(letter);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(letter, brand));
        list.performItemClick(list.getChildAt(flat), flat, list.getItemIdAtPosition(flat));
    }


    @Test
    public void learnAKey() throws Exception {
        Activity panel = openPanel();
        learnPower(panel);
        // The first learned key recorded by the relay is power.
        assertEquals("power", AifaRelayStub.state(MAC).getJSONArray("learned").getString(0));
        // Another key, and the user goes back before the controller answers.
        press(panel.findViewById(R.id.btn_temperature_up));
        backTwice(panel);
        // The learned key works without a code (the late answer comes before this one's).
        awaitPanel(panel, "25");
        // Power now works although no code was paired, because the learned key is used.
        press(panel.findViewById(R.id.btn_power));
        waitUntil("the mode", () -> panel.getString(R.string.Aifa_Control_Panel_Mode_Auto)
                .equals(text(panel, R.id.text_control_mode)));
    }

    @Test
    public void clearTheLearnedKeys() throws Exception {
        Activity panel = openPanel();
        learnPower(panel);
        // Remove asks for confirmation, and the positive button clears every learned key.
        panel.findViewById(R.id.btn_remove).performClick();
        ShadowToast.reset();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(panel.getString(R.string.Message_Succeed));
        assertEquals(0, AifaRelayStub.state(MAC).getJSONArray("learned").length());
    }

    /**
     * Opens learning and confirms, waits until the panel's title turns into the learning title,
     * then presses power and waits for the success toast; toasts are cleared first so that an
     * older one cannot match.
     */
    private static void learnPower(Activity panel) {
        panel.findViewById(R.id.btn_learning).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the learning page", () -> panel.getString(R.string.Aifa_Learning_Title).equals(text(panel, R.id.text_title)));
        ShadowToast.reset();
        press(panel.findViewById(R.id.btn_power));
        awaitToast(panel.getString(R.string.Aifa_Learning_Succeed));
    }


    @Test
    public void buttonSchedules() {
        // Another controller of the account has a schedule; this panel does not list it.
        ownController("10001", "18fe34000002");
        CloudData data = CloudServer.data();
        synchronized (data) {
            AifaApi.Schedule other = new AifaApi.Schedule();
            other.dsid = 90;
            other.uid = "10001";
            other.mac = "18fe34000002";
            other.week = "2";
            other.minute = 60;
            data.aifaSchedules.add(other);
        }
        Activity cam = openCamera(signIn(), "Living Room");
        cam.findViewById(R.id.aifa_controller).performClick();
        dialogItem(0);
        Activity panel = next(cam);
        awaitPanel(panel, "25");
        // The user goes back before the list arrives, then opens Schedule again.
        panel.findViewById(R.id.btn_schedule).performClick();
        backTwice(panel);
        awaitAnswers();
        panel.findViewById(R.id.btn_schedule).performClick();
        // The list has loaded once the latest dialog closes; the info text then shows that it is
        // empty.
        waitUntil("the empty list", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.text_info).getVisibility());

        panel.findViewById(R.id.btn_right).performClick();
        dialogItem(0); // Power
        panel.findViewById(R.id.btn_set).performClick();
        TimePickerDialog time = (TimePickerDialog) alert();
        // 7:30 becomes 7 * 60 + 30 = 450 minutes.
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((CheckBox) panel.findViewById(R.id.checkbox_mon)).setChecked(true);
        ((CheckBox) panel.findViewById(R.id.checkbox_wed)).setChecked(true);
        ((CheckBox) panel.findViewById(R.id.checkbox_sun)).setChecked(true);
        panel.findViewById(R.id.btn_done).performClick();
        waitUntil("the schedule in the list", () -> texts(panel).contains("07:30"));
        ListView rows = panel.findViewById(R.id.list_schedule);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(texts(panel).contains(panel.getString(R.string.Aifa_Schedule_Select_Power_Info)));
        AifaApi.Schedule s = schedule();
        assertEquals(0, s.cmdId);
        // Days are stored as numbers with Sunday as 0: Monday, Wednesday and Sunday give "1,3,0".
        assertEquals("1,3,0", s.week);
        assertEquals(7 * 60 + 30, s.minute);
        assertEquals(1, s.enable);

        waitUntil("the row", () -> rows.getChildCount() == 1);
        // The row's switch turns the schedule off, and enable drops to 0 in the cloud.
        rows.getChildAt(0).findViewById(R.id.switch_button).performClick();
        waitUntil("the schedule switched off", () -> schedule().enable == 0);
        rows.getChildAt(0).findViewById(R.id.image_delete).performClick();
        waitUntil("the row gone", () -> rows.getAdapter().getCount() == 0);
        assertNull(schedule());

        // Another schedule, and the user goes back before the cloud answers.
        panel.findViewById(R.id.btn_right).performClick();
        dialogItem(0);
        // The schedule is saved with the page's defaults, and going back before the answer still
        // leaves it stored.
        panel.findViewById(R.id.btn_done).performClick();
        backTwice(panel);
        awaitAnswers();
        assertNotNull(schedule());
    }

    /**
     * Returns the first schedule for the panel's controller, or null when there is none, skipping
     * those of other controllers; it reads under the data lock.
     */
    private static AifaApi.Schedule schedule() {
        CloudData data = CloudServer.data();
        synchronized (data) {
            for (AifaApi.Schedule s : data.aifaSchedules) {
                if (s.mac.equals(MAC)) return s;
            }
            return null;
        }
    }


    @Test
    public void smartRules() {
        Activity panel = openPanel();
        // The smart button is enabled because the account has a Sense camera.
        assertTrue(panel.findViewById(R.id.btn_smart).isEnabled());
        // The user goes back before the list arrives, then opens Smart again.
        panel.findViewById(R.id.btn_smart).performClick();
        backTwice(panel);
        awaitAnswers();
        panel.findViewById(R.id.btn_smart).performClick();
        waitUntil("the empty list", () -> !ShadowDialog.getLatestDialog().isShowing());
        panel.findViewById(R.id.btn_right).performClick();
        Spinner camera = panel.findViewById(R.id.spinner_camera);
        // Only Sense cameras are offered, so the spinner holds just one.
        assertEquals(1, camera.getCount());
        assertEquals("Nursery", camera.getSelectedItem());
        ((Spinner) panel.findViewById(R.id.spinner_button)).setSelection(1); // Fan
        panel.findViewById(R.id.btn_done).performClick();
        // The rule text fills the template's HH and LL placeholders with the default bounds of 50
        // and 0.
        String rule = panel.getString(R.string.Aifa_Smart_Control_Temperature_Between)
                .replace("HH", "50").replace("LL", "0");
        waitUntil("the rule in the list", () -> texts(panel).contains(rule));
        AifaApi.Control c = control();
        // The rule is tied to the chosen camera's serial number and to the Fan command.
        assertEquals("NSB000T170400103", c.sn);
        assertEquals(AifaICtrlCommon.WEB_COMMAND_ID_BUTTON_FAN, c.cmdId);
        assertEquals(0, c.type);
        assertEquals(1, c.enable);

        ListView rows = panel.findViewById(R.id.list_smart_control);
        waitUntil("the row", () -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.switch_button).performClick();
        waitUntil("the rule switched off", () -> control().enable == 0);
        rows.getChildAt(0).findViewById(R.id.image_delete).performClick();
        waitUntil("the row gone", () -> rows.getAdapter().getCount() == 0);
        assertNull(control());

        // Another rule, and the user goes back before the cloud answers.
        panel.findViewById(R.id.btn_right).performClick();
        panel.findViewById(R.id.btn_done).performClick();
        backTwice(panel);
        awaitAnswers();
        assertNotNull(control());

        // The Sense camera has left the app's camera list since the panel opened.
        ((MySpotCamGlobalVariable) panel.getApplication()).getSpotCamDataList()
                .removeIf(cam -> "Nursery".equals(cam.getCameraName()));
        // The add page has no camera to offer, and Done says so.
        panel.findViewById(R.id.btn_right).performClick();
        assertEquals(0, ((Spinner) panel.findViewById(R.id.spinner_camera)).getCount());
        ShadowToast.reset();
        panel.findViewById(R.id.btn_done).performClick();
        // With no camera to offer, Done raises the same message the install flow uses.
        assertEquals(panel.getString(R.string.Aifa_Message_No_Sense), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first stored rule, or null when there is none, reading under the data lock.
     */
    private static AifaApi.Control control() {
        CloudData data = CloudServer.data();
        synchronized (data) {
            return data.aifaControls.isEmpty() ? null : data.aifaControls.get(0);
        }
    }


    @Test
    public void removeTheController() {
        Activity panel = openPanel();
        // On the panel, the right button asks to remove the controller; confirming it deletes the
        // controller from the cloud and returns to the main screen.
        panel.findViewById(R.id.btn_right).performClick();
        ShadowToast.reset();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(panel.getString(R.string.Message_Succeed));
        assertTrue(next(panel) instanceof MainFragmentActivity);
        assertNull(controller(MAC));
    }
}
