/*
 * Tests the phone's camera list screen end to end: signing in, reading the rows the list adapter
 * binds, and following taps to the screens they open. The row helper binds a row through the
 * adapter and stores its position in a tag. tapRow uses that position to click the row the way the
 * ListView would. The tests check the bound views and the Intent extras that are started, and they
 * also check the same cameras in the application object. Each test tracks activities from setUp
 * and closes them in tearDown.
 */
package com.zendelix.phone;

import static com.zendelix.AccountSteps.*;
import static com.zendelix.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Camera-list jobs on the phone (the viewer tile exists on the pad only). */
@RunWith(AppTestRunner.class)
public class CameraListJobsTest {
    @Before
    public void setUp() {
        cloud();
        LiveSteps.trackActivities();
    }

    @After
    public void tearDown() {
        LiveSteps.closeActivities();
    }

    /**
     * The camera list is the ListFragment tagged "tab1" in the main activity's support fragment
     * manager. The casts assume an AppCompatActivity and a ListFragment under that tag.
     */
    static ListView list(Activity main) {
        return ((ListFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("tab1")).getListView();
    }

    /** The row of the named camera, bound as the list shows it. */
    static View row(ListView list, String name) {
        // getView with a null convertView inflates and binds a new row on every call, so the
        // returned view is a detached copy and not one of the list's children.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.myspotcam_listview_item_title)).getText().toString())) {
                // The adapter position is kept in the view's tag under the title id so that tapRow
                // can read it back. For example, the fourth row carries 3.
                v.setTag(R.id.myspotcam_listview_item_title, i);
                return v;
            }
        }
        // With no row of that title the test fails and the message names the camera.
        throw new AssertionError("no row " + name);
    }

    static void tapRow(ListView list, String name) {
        View v = row(list, name);
        int position = (Integer) v.getTag(R.id.myspotcam_listview_item_title);
        // The position is passed as both position and id, so the item click listener gets the same
        // index the adapter bound.
        list.performItemClick(v, position, position);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownSharedAndOfflineCamerasAreListed() {
        ListView list = list(signedIn());
        // Seven cameras in all: the user's own, shared and offline ones.
        assertEquals(7, list.getAdapter().getCount());
        View living = row(list, "Living Room");
        assertEquals(View.VISIBLE, living.findViewById(R.id.myspotcam_listview_setting_btn).getVisibility());
        // On the user's own camera the gear shows and the subscribe button is INVISIBLE, so it
        // keeps its space. The shared row checked below is the reverse, with the gear GONE.
        assertEquals(View.INVISIBLE, living.findViewById(R.id.myspotcam_listview_subscribe_btn).getVisibility());
        assertEquals(View.VISIBLE, row(list, "Front Door").findViewById(R.id.myspotcam_listview_battery).getVisibility());
        View garage = row(list, "Garage");
        assertEquals(list.getContext().getString(R.string.PhoneMyspotcam_Item_Offline_Text),
                ((TextView) garage.findViewById(R.id.myspotcam_listview_item_warn_text)).getText().toString());
        // The offline status is drawn: white text where the row shows it, not hidden by the (empty) picture.
        TextView warn = garage.findViewById(R.id.myspotcam_listview_item_warn_text);
        // The row is detached, so it is measured and laid out by hand. Width is exactly the list's
        // width and the height is unspecified, so the row takes its natural height. Without
        // layout, getWidth and getHeight would be zero and createBitmap would fail.
        garage.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        garage.layout(0, 0, garage.getMeasuredWidth(), garage.getMeasuredHeight());
        Bitmap drawn = Bitmap.createBitmap(garage.getWidth(), garage.getHeight(), Bitmap.Config.ARGB_8888);
        // With GraphicsMode NATIVE the canvas rasterizes real pixels, so the bitmap can be read
        // back.
        garage.draw(new Canvas(drawn));
        int white = 0;
        // The scan covers the warning text's bounds, taken relative to its parent, inside the
        // drawn row. A pixel counts as white when both red and blue exceed 160, so a dark or empty
        // picture drawn over the text would give too few.
        for (int x = warn.getLeft(); x < warn.getRight(); x++) {
            for (int y = warn.getTop(); y < warn.getBottom(); y++) {
                if (Color.red(drawn.getPixel(x, y)) > 160 && Color.blue(drawn.getPixel(x, y)) > 160) white++;
            }
        }
        assertTrue("white pixels " + white, white > 20);
        View shared = row(list, "Shop Counter");
        assertEquals(View.VISIBLE, shared.findViewById(R.id.myspotcam_listview_subscribe_btn).getVisibility());
        assertEquals(View.GONE, shared.findViewById(R.id.myspotcam_listview_setting_btn).getVisibility());
        // The application object holds the parsed camera list, and it must agree with the
        // adapter's seven rows.
        MySpotCamGlobalVariable app = (MySpotCamGlobalVariable) list.getContext().getApplicationContext();
        assertEquals(7, app.getSpotCamDataList().size());
        assertEquals("20011", app.getpCid(5));
    }

    @Test
    public void anAccountWithoutCamerasIsTold() {
        // This account has no cameras, so the sign-in below loads an empty list.
        CloudServer.data().addAccount("Empty", "empty@example.com", "empty123");
        Activity login = next(launch(true));
        signIn(login, "empty@example.com", "empty123");
        Activity main = next(login);
        // The list loads asynchronously, so the test polls until the "no cameras" toast appears
        // and only then checks the adapter.
        waitUntil("the empty list", () -> login.getString(R.string.no_myspotcam).equals(toast()));
        assertEquals(0, list(main).getAdapter().getCount());
    }

    @Test
    public void tappingARowOpensTheCameraInItsTimeZone() {
        Activity main = signedIn();
        tapRow(list(main), "Front Yard");
        Intent cam = started(main);
        assertEquals(IpCamFragmentActivity.class.getName(), cam.getComponent().getClassName());
        assertEquals("20002", cam.getStringExtra("cid"));
        assertEquals("SWA010T170300102", cam.getStringExtra("sn"));
        // Front Yard sits in UTC+8, so its offset is 8 × 3600 = 28800 seconds. The same value is
        // also stored on the application object.
        assertEquals(8 * 3600, cam.getIntExtra("timeoffset", 0));
        assertEquals(8 * 3600, ((MySpotCamGlobalVariable) main.getApplication()).getTimeOffset());
    }

    @Test
    public void theGearOpensTheCameraSettings() {
        Activity main = signedIn();
        row(list(main), "Nursery").findViewById(R.id.myspotcam_listview_setting_btn).performClick();
        Intent settings = started(main);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("20003", settings.getStringExtra("cid"));
        // The default of -1 tells a missing extra apart from a real value, so 1 shows the plan
        // days were sent.
        assertEquals(1, settings.getIntExtra("plandays", -1));
    }

    /** The list never marks a promo row (setIsGrowthHack has no caller), so the test adds one. */
    @Test
    public void promoRowOpensTheUpgradePageOfTheChosenCamera() throws Exception {
        Activity main = signedIn();
        ListView list = list(main);
        MySpotCamListItem promo = new MySpotCamListItem();
        // Both flags are set so that the adapter binds this item with the promo layout instead of
        // a camera row.
        promo.setIsGrowthHack(true);
        promo.setShowGrowthHack(true);
        @SuppressWarnings("unchecked")
        ArrayAdapter<MySpotCamListItem> adapter = (ArrayAdapter<MySpotCamListItem>) list.getAdapter();
        adapter.add(promo);
        // The last position is the promo item just added.
        View row = adapter.getView(adapter.getCount() - 1, null, list);
        assertEquals(main.getString(R.string.GrowthHack_Title), ((TextView) row.findViewById(R.id.text_title)).getText().toString());

        // The dialog count is taken before the click so that dialogAfter only considers dialogs
        // shown after it.
        int before = shown();
        row.findViewById(R.id.btn_growthhack_upgradenow).performClick();
        AlertDialog choose = dialogAfter(before);
        assertEquals(5, choose.getListView().getAdapter().getCount());
        // Choosing entry 1 and confirming builds the upgrade URL for that camera. Its path ends in
        // 20002, Front Yard's cid, and the page served for that URL names Front Yard.
        choose.getListView().performItemClick(null, 1, 1);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity web = next(main);
        assertTrue(web instanceof WebViewActivity);
        String url = loadedUrl(web);
        assertEquals("https://partner.videohub.example/upgrade/mobile_upgrade_index/10001/20002?lang=en", url);
        assertTrue(page(url).contains("Front Yard"));
    }

    /** The phone never adds the Now On Air tab, so the test puts its fragment on the main screen. */
    @Test
    public void nowOnAirSearchesAndOpensAPublicCamera() {
        Activity main = signedIn();
        NowOnAirFragment onAir = new NowOnAirFragment();
        ((AppCompatActivity) main).getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, onAir).commitNow();
        waitUntil("the public cameras", () -> onAir.getListAdapter().getCount() == 2);

        EditText search = onAir.getView().findViewById(R.id.EditSreach);
        search.setText("harbour");
        // Only an ACTION_DOWN of Enter is dispatched, and that is enough to start the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil("the search result", () -> onAir.getListAdapter().getCount() == 1);
        ListView list = onAir.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent cam = started(main);
        assertEquals(IpCamFragmentActivity.class.getName(), cam.getComponent().getClassName());
        assertEquals("20021", cam.getStringExtra("cid"));
        assertEquals(3, cam.getIntExtra("plandays", -1));
        // The default of -1 tells a missing extra from zero, so this proves the public camera is
        // opened with an explicit offset of 0.
        assertEquals(0, cam.getIntExtra("timeoffset", -1));
    }
}
