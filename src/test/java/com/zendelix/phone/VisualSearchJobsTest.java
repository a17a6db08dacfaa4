package com.zendelix.phone;

import static com.zendelix.AppTestSupport.*;
import static com.zendelix.LiveSteps.closeActivities;
import static com.zendelix.LiveSteps.press;
import static com.zendelix.LiveSteps.trackActivities;
import static com.zendelix.phone.EventsFilmsJobsTest.camera;
import static com.zendelix.phone.EventsFilmsJobsTest.signedIn;
import static com.zendelix.phone.EventsFilmsJobsTest.string;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendelix.AppTestRunner;
import com.zendelix.R;
import com.zendelix.ShadowDrawingSurfaceView;
import com.zendelix.ShadowRealTabHost;
import com.zendelix.phone.visual_search.VisualSearchActivity;
import com.zendelix.stubs.cloud.CloudData;
import com.zendelix.stubs.cloud.CloudServer;
import com.zendelix.stubs.rtmp.ShadowRtmpLiveNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Visual search and its player on the phone, from the launcher. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowDrawingSurfaceView.class, ShadowRealTabHost.class, ShadowRealTabHost.Spec.class})
public class VisualSearchJobsTest {
    /** The seed cameras' UTC offset. */
    private static final long OFFSET = 8 * 3600;

    private CloudData data;

    @Before
    public void setUp() {
        // External storage is there, as on a phone (the snapshot loader keeps its files on it).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cloud();
        data = CloudServer.data();
        trackActivities();
    }

    @After
    public void tearDown() {
        closeActivities();
    }

    /** Today's hours, an hour's minutes, then another day tapped where the row of days draws it. */
    @Test
    public void todaysRecordedHoursAnHoursMinutesThenAnotherDay() {
        VisualSearchActivity search = visualSearch(camera(signedIn(), "Living Room"));
        long now = System.currentTimeMillis() / 1000;
        long midnight = today();
        // A piece in every hour of the day up to now (the first 50 minutes of each).
        int hours = (int) Math.min(24, (now - midnight) / 3600 + 1);
        waitUntil("today's hours", () -> shown(search) == hours && available(search, 0));
        assertEquals("00:00", text(search, 0, R.id.text_time));
        assertTrue(grid(search).getChildAt(0).findViewById(R.id.image_zoom).isShown());

        tap(search, 0);
        int minutes = (int) Math.min(50, (now - midnight) / 60 + 1);
        waitUntil("the hour's minutes", () -> shown(search) == minutes && minuteShown(search, 1));
        assertEquals("00:01", text(search, 1, R.id.text_time));

        // The row of days puts today at position 31, yesterday at 30.
        RecyclerView days = search.findViewById(R.id.recycler_view_picker);
        press(days.findViewHolderForAdapterPosition(30).itemView.findViewById(R.id.day_value));
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        waitUntil("yesterday's hours", () -> shown(search) == 24 && yesterday.equals(text(search, 0, R.id.text_date)));
    }

    @Test
    public void lostSessionClosesVisualSearch() {
        IpCamFragmentActivity cam = camera(signedIn(), "Living Room");
        CloudServer.reset();
        VisualSearchActivity search = visualSearch(cam);
        waitUntil("the search closing", search::isFinishing);
        assertEquals(string(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAMinutePlaysItsFootage() {
        VisualSearchActivity search = visualSearch(camera(signedIn(), "Living Room"));
        waitUntil("today's hours", () -> shown(search) > 0 && available(search, 0));
        tap(search, 0);
        waitUntil("the hour's minutes", () -> minuteShown(search, 1));
        long minute = today() + 60;
        tap(search, 1);
        waitUntil("the footage", () -> String.valueOf(ShadowRtmpLiveNative.getOpenPath())
                .startsWith("rtmp://partner.videohub.example/playback/playback-20001-"));
        String path = ShadowRtmpLiveNative.getOpenPath();
        assertEquals(minute, data.camera("20001").streams.get(path.substring(path.lastIndexOf('/') + 1)).second);
    }

    /** The day the search opens on: the device's date, at the camera's midnight. */
    static long today() {
        return LocalDate.now().toEpochDay() * 86400 - OFFSET;
    }

    /** GoLive's visual search button. */
    static VisualSearchActivity visualSearch(IpCamFragmentActivity cam) {
        waitUntil("the visual search button", () -> cam.findViewById(R.id.btn_visual_search).isShown());
        cam.findViewById(R.id.btn_visual_search).performClick();
        return (VisualSearchActivity) next(cam);
    }

    static RecyclerView grid(Activity search) {
        return search.findViewById(R.id.camera_image_list);
    }

    static int shown(Activity search) {
        return grid(search).getAdapter().getItemCount();
    }

    /** Whether the item's snapshot has loaded (only then it answers a tap). */
    static boolean available(Activity search, int i) {
        View item = grid(search).getChildAt(i);
        return item != null && !item.findViewById(R.id.image_none).isShown();
    }

    /** Whether the item is a minute's snapshot, loaded (it has the play mark). */
    static boolean minuteShown(Activity search, int i) {
        View item = grid(search).getChildAt(i);
        return item != null && item.findViewById(R.id.image_play).isShown();
    }

    static String text(Activity search, int i, int id) {
        return ((TextView) grid(search).getChildAt(i).findViewById(id)).getText().toString();
    }

    static void tap(Activity search, int i) {
        grid(search).getChildAt(i).findViewById(R.id.layout_camera_image_item).performClick();
    }
}
