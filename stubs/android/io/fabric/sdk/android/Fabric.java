// Stands in for Fabric's io.fabric.sdk.android.Fabric (the Fabric SDK is served by no registry here):
// a plain stand-in that keeps the context and kits it is given and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private final Context mContext;
    private final Kit[] mKits;

    private Fabric(Context context, Kit[] kits) {
        mContext = context;
        mKits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(context, kits);
    }
}
