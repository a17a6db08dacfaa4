/*
 * Callback that receives a loaded bitmap, or null when loading failed.
 */
package com.zendelix.shared.imagelruloader;

import android.graphics.Bitmap;

public interface OnImageLoadedListener {
    void onImageLoaded(Bitmap bitmap);
}
