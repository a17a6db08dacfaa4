package com.zendelix;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run as on a device: Robolectric's own shadows keep the tabs to
 * themselves and leave the TabWidget without tab views, which the camera screen's tabs need.
 * Registered for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
