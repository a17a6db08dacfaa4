package com.zendelix.stubs.rtmp;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Runs ShadowRtmpLiveNative's resetter after each test: Robolectric 4.18.1 resets only through
 * ShadowProviders, not shadows named in robolectric.properties. Registered in
 * META-INF/services/org.robolectric.internal.ShadowProvider; the shadow itself is registered in
 * robolectric.properties.
 */
public class RtmpShadowProvider implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowRtmpLiveNative.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
