/*
 * Checks that values set on one Property and written with Store are read back by a second Property
 * built on the same activity. It also checks that after clearAll a fresh Property reports "0" for
 * the status key rather than the stored status.
 */
package com.zendelix.shared;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zendelix.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PropertyTest {
    @Test
    public void storedCredentialsAreReadBackAndCleared() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Property saved = new Property(activity);
        saved.setValue(Property.KEY_USERNAME, "ann@example.com");
        saved.setValue(Property.KEY_STATUS, Property.STATUS_SAVE_NORMAL);
        saved.Store();

        Property loaded = new Property(activity);
        assertEquals("ann@example.com", loaded.getValue(Property.KEY_USERNAME));
        assertEquals(Property.STATUS_SAVE_NORMAL, loaded.getValue(Property.KEY_STATUS));

        loaded.clearAll();
        assertEquals("0", new Property(activity).getValue(Property.KEY_STATUS));
    }
}
