package com.zendelix.shared.imageloader;

import static com.zendelix.AppTestSupport.cloud;
import static com.zendelix.AppTestSupport.waitUntil;
import static com.zendelix.LiveSteps.change;
import static com.zendelix.LiveSteps.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zendelix.AppTestRunner;
import com.zendelix.stubs.cloud.CloudData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(AppTestRunner.class)
public class ImageLoaderTest {

    /** A thumbnail once loaded is shown from memory, then from disk, until clearCache drops both. */
    @Test
    public void aLoadedThumbnailIsKeptInMemoryAndOnDiskUntilTheCacheIsCleared() {
        cloud();
        Context app = RuntimeEnvironment.getApplication();
        String url = data(d -> CloudData.imageUrl(d.camera("20001")));
        ImageLoader loader = new ImageLoader(app);
        ImageView first = new ImageView(app);
        ImageView play = new ImageView(app);
        play.setVisibility(View.INVISIBLE);
        loader.DisplayImage(url, first, play);
        waitUntil("the thumbnail", () -> first.getDrawable() != null);
        assertEquals(View.VISIBLE, play.getVisibility());
        File onDisk = new FileCache(app).getFile(url);
        assertTrue(onDisk.exists());

        // The server no longer has it: the same loader shows it at once, a new one reads the disk.
        change(d -> d.cameras.remove("20001"));
        ImageView again = new ImageView(app);
        loader.DisplayImage(url, again);
        assertNotNull(again.getDrawable());
        ImageView fromDisk = new ImageView(app);
        new ImageLoader(app).DisplayImage(url, fromDisk);
        waitUntil("the thumbnail from disk", () -> fromDisk.getDrawable() != null);

        // A null url empties the view and hides the play icon.
        loader.DisplayImage(null, first, play);
        assertNull(first.getDrawable());
        assertEquals(View.INVISIBLE, play.getVisibility());

        loader.clearCache();
        assertFalse(onDisk.exists());
        ImageView cleared = new ImageView(app);
        loader.DisplayImage(url, cleared);
        assertNull(cleared.getDrawable());
    }
}
