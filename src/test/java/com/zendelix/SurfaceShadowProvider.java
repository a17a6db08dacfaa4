package com.zendelix;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Destroys the surfaces ShadowDrawingSurfaceView created once each test ends (Robolectric resets
 * only through ShadowProviders), which stops the drawing threads the app runs on them. Registered
 * in META-INF/services/org.robolectric.internal.ShadowProvider; the shadows themselves
 * (ShadowDrawingSurfaceView, ShadowRealTabHost) are registered in robolectric.properties, for
 * every test: named in one test class's @Config only, they leak into the next class's views.
 */
public class SurfaceShadowProvider implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowDrawingSurfaceView.reset();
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
