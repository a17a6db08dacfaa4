// Stands in for Crashlytics' com.crashlytics.android.Crashlytics (Fabric-era SDK, served by no
// registry here): a plain stand-in. log() writes to the Android log; the user identifier and name
// are kept in static fields; nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    static String sUserIdentifier;
    static String sUserName;

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static void setUserName(String name) {
        sUserName = name;
    }
}
