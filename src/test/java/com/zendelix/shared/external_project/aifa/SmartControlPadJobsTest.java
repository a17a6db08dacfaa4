package com.zendelix.shared.external_project.aifa;

import static com.zendelix.AppTestSupport.*;
import static com.zendelix.shared.external_project.aifa.SmartControlSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.zendelix.AppTestRunner;
import com.zendelix.R;
import com.zendelix.ShadowDrawingSurfaceView;
import com.zendelix.ShadowRealTabHost;
import com.zendelix.pad.MainFragmentActivity;
import com.zendelix.pad.external_project.aifa.ControlPanelActivity;
import com.zendelix.pad.external_project.aifa.InstallFlowActivity;
import com.zendelix.stubs.AifaRelayStub;
import com.zendelix.stubs.EsptouchDeviceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Smart control on the pad, where its screens differ from the phone's: installing, opening and using the panel, removing the controller. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "th-sw800dp-w1280dp-h800dp-land")
public class SmartControlPadJobsTest {
    /** Drawer position of Smart Device on the pad in Thai. */
    private static final int SMART_DEVICE = 4;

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
        Activity flow = drawer(signIn(), SMART_DEVICE);
        assertTrue(flow instanceof InstallFlowActivity);
        toPage03(flow, "secret99");
        flow.findViewById(R.id.aifa_btn_next).performClick();
        waitUntil("page 04", () -> flow.findViewById(R.id.aifa_install04_btn_done) != null);
        // controller looks up by mac, so the installed entry must carry the device stub's BSSID as
        // its mac.
        waitUntil("the controller on the account", () -> controller(EsptouchDeviceStub.BSSID) != null);
        assertEquals("secret99", EsptouchDeviceStub.password());
    }

    @Test
    public void openThePanelFromATileAndPressPower() throws Exception {
        Activity panel = openPanelFromTile();
        assertTrue(panel instanceof ControlPanelActivity);
        // pairCode returns only after the success toast and after the panel shows the relay's
        // temperature.
        pairCode(panel, "1101");
        press(panel.findViewById(R.id.btn_power));
        // The mode text changing to Auto is the visible sign that the press was handled, so the
        // relay state is read only after it.
        waitUntil("the mode", () -> panel.getString(R.string.Aifa_Control_Panel_Mode_Auto)
                .equals(text(panel, R.id.text_control_mode)));
        assertTrue(AifaRelayStub.state(MAC).getBoolean("power"));
    }

    @Test
    public void removeTheController() {
        Activity panel = openPanelFromTile();
        panel.findViewById(R.id.btn_right).performClick();
        // Cleared so that awaitToast cannot match the success toast of an earlier step.
        ShadowToast.reset();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitToast(panel.getString(R.string.Message_Succeed));
        // Answering the question leads back to the main screen, and the cloud should no longer
        // list the seeded controller.
        assertTrue(next(panel) instanceof MainFragmentActivity);
        assertNull(controller(MAC));
    }

    /** Signs in, taps the first camera's tile and its controller button: the connected panel. */
    private static Activity openPanelFromTile() {
        Activity main = signIn();
        View name = find(main.getWindow().getDecorView(), "Living Room");
        View tile = name;
        // Walks up from the camera's label until an ancestor contains the top-left image, and
        // treats that ancestor as the tile.
        while (tile.findViewById(R.id.camera_view_image_top_left) == null) {
            tile = (View) tile.getParent();
        }
        tile.findViewById(R.id.camera_view_image_top_left).performClick();
        Activity panel = tapControllerButton(next(main));
        // Waits until the temperature field reads "25" and no dialog is showing.
        awaitPanel(panel, "25");
        return panel;
    }
}
