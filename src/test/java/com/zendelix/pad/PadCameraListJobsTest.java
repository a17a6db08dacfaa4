/*
 * Checks the pad's paged camera grid against the stub cloud: how tiles fill the pages, and what
 * tapping a tile, the gear, the subscribe icon or a promo tile does. Each test signs in, finds the
 * page showing a camera with tiles(), and reads tile fields with text(). Taps that open another
 * screen are checked through the Intent that started() returns, by its class and its extras. When
 * the app offers no way to reach a view, such as the promo tile or the public-camera tab, the test
 * builds the fragment or the Intent itself.
 */
package com.zendelix.pad;

import static com.zendelix.AccountSteps.*;
import static com.zendelix.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zendelix.AppTestRunner;
import com.zendelix.LiveSteps;
import com.zendelix.R;
import com.zendelix.ShadowRealTabHost;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Camera-list jobs on the pad's paged grid (four tiles a page). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadCameraListJobsTest {
    @Before
    public void setUp() {
        // The cloud is prepared and activity tracking started before the sign-in that every test
        // here begins with.
        cloud();
        LiveSteps.trackActivities();
    }

    @After
    public void tearDown() {
        // Closes the tracked activities so that no screen or loader runs on into the next test.
        LiveSteps.closeActivities();
    }

    /** The grid page that shows the camera. */
    static View tiles(Activity main, String name) {
        // card() returns the grid page that holds the named camera, so the slot fields of its
        // neighbours can be read from the same view.
        return card((FragmentActivity) main, name);
    }

    @Test
    public void camerasFillPagesOfFour() {
        Activity main = signedIn();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The account's cameras need two pages of four, so the adapter reports 2.
        assertEquals(2, pager.getAdapter().getCount());
        View first = tiles(main, "Living Room");
        assertEquals("Front Door", text(first, R.id.camera_name_bottom_right));
        assertEquals(View.VISIBLE, first.findViewById(R.id.camera_battery_bottom_right).getVisibility());

        pager.setCurrentItem(1);
        waitUntil("the second page", () -> texts(main).contains("Shop Counter"));
        View second = tiles(main, "Garage");
        // On the second page Garage sits top-left shown as offline, and Shop Counter sits
        // top-right with its picture layout hidden and its subscribe icon shown.
        assertEquals(main.getString(R.string.PhoneMyspotcam_Item_Offline_Text), text(second, R.id.camera_disconnect_text_top_left));
        assertEquals("Shop Counter", text(second, R.id.camera_name_top_right));
        assertEquals(View.VISIBLE, second.findViewById(R.id.camera_subcribe_top_right).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.camera_layout_top_right).getVisibility());
        // The bottom-right slot of the second page has no camera, so its whole layout is left
        // invisible rather than removed.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.layout_camera_item_bottom_right).getVisibility());
    }

    static String text(View page, int id) {
        // Both the slot ids and the text are read from the page view, so a wrong id fails here
        // with a ClassCastException or a NullPointerException.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingATileOpensTheCamera() {
        Activity main = signedIn();
        // Front Yard is the top-right tile of its page, so its top-right image is the one to tap.
        tiles(main, "Front Yard").findViewById(R.id.camera_view_image_top_right).performClick();
        Intent cam = started(main);
        assertEquals(IpCamFragmentActivity.class.getName(), cam.getComponent().getClassName());
        assertEquals("20002", cam.getStringExtra("cid"));
        // The time offset is passed in seconds: 8 * 3600 = 28800, meaning UTC+8.
        assertEquals(8 * 3600, cam.getIntExtra("timeoffset", 0));
    }

    /** A finger where the tile draws its gear, in the bar under the picture, opens the camera's settings. */
    @Test
    public void theGearOpensTheCameraSettings() {
        Activity main = signedIn();
        // The gear is reached with a press, not performClick, because the tile handles it through
        // touch.
        LiveSteps.press(tiles(main, "Nursery").findViewById(R.id.camera_setting_bottom_left));
        Intent settings = started(main);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("20003", settings.getStringExtra("cid"));
    }

    /**
     * A viewer's tile shows the subscribe icon, but the grid makes it unclickable and never
     * gives it the toggle (SetSubBtnOnClickListener has no caller), so a tap changes nothing.
     */
    @Test
    public void theSubscribeIconOnATileOnlyShowsTheState() {
        Activity main = signedIn();
        ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        waitUntil("the second page", () -> texts(main).contains("Shop Counter"));
        View icon = tiles(main, "Shop Counter").findViewById(R.id.camera_subcribe_top_right);
        // The icon is checked to be unclickable first; after the tap and a second of idling, the
        // cloud still lists 10001 among the camera's subscribers.
        assertFalse(icon.isClickable());
        icon.performClick();
        idle(1000);
        assertTrue(CloudServer.data().camera("20011").subscribers.contains("10001"));
    }

    /** No list entry ever has the promo flag, so the test hosts a page holding a promo tile. */
    @Test
    public void promoTileOpensTheUpgradePage() throws Exception {
        Activity main = signedIn();
        MySpotCamGlobalVariable app = (MySpotCamGlobalVariable) main.getApplication();
        ArrayList<MySpotCamListItem> all = new ArrayList<>();
        // Rebuilds the full item list from the application's global arrays, index by index, so the
        // promo page has the same neighbours as the real list.
        for (int i = 0; i < app.getSpotCamDataList().size(); i++) {
            all.add(new MySpotCamListItem(app.getpUid()[i], app.getpCid(i), app.getpCName(i), null));
        }
        MySpotCamListItem promo = new MySpotCamListItem();
        promo.setIsGrowthHack(true);
        promo.setShowGrowthHack(true);
        all.add(promo);
        ArrayList<MySpotCamListItem> page = new ArrayList<>();
        page.add(promo);
        // The page holds only the promo tile, so it sits top-left, and the fragment replaces the
        // main content to be shown and clicked.
        MultiCamPageFragment promoPage = MultiCamPageFragment.create(0, page, all, 0, main);
        ((FragmentActivity) main).getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, promoPage).commitNow();
        View tile = promoPage.getView();
        assertEquals(main.getString(R.string.GrowthHack_Title), text(tile, R.id.layout_plan_text_title_top_left));

        int before = shown();
        tile.findViewById(R.id.btn_growthhack_upgradenow_top_left).performClick();
        AlertDialog choose = dialogAfter(before);
        // Position 2 picks the third plan in the chooser list before confirming.
        choose.getListView().performItemClick(null, 2, 2);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity web = next(main);
        assertTrue(web instanceof com.zendelix.phone.WebViewActivity);
        String url = loadedUrl(web);
        // The upgrade URL carries user 10001 and camera 20003, which is Nursery's id, so the
        // fetched page is expected to name Nursery.
        assertEquals("https://partner.videohub.example/upgrade/mobile_upgrade_index/10001/20003?lang=en", url);
        assertTrue(page(url).contains("Nursery"));
    }

    /** The pad's tabs are hidden and have no drawer entry, so the test opens the main screen on tab 2. */
    @Test
    public void nowOnAirOpensAPublicCameraWithItsStream() {
        signedIn();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainFragmentActivity.class)
                .putExtra(MainFragmentActivity.INTENT_BUNDLE_CURRENT_TAB, 1);
        Activity main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
        waitUntil("the public cameras", () -> texts(main).containsAll(java.util.List.of("Harbour View", "City Square")));
        tiles(main, "City Square").findViewById(R.id.camera_view_image_top_right).performClick();
        Intent cam = started(main);
        assertEquals(IpCamFragmentActivity.class.getName(), cam.getComponent().getClassName());
        assertEquals("20022", cam.getStringExtra("cid"));
        assertTrue(cam.getStringExtra("liveUrl").startsWith("rtmp://"));
        assertEquals(3600, cam.getIntExtra("timeoffset", 0));
    }
}
