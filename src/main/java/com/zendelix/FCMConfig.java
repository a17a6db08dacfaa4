/*
 * FCM log tag and the token-refresh local broadcast action name.
 */
package com.zendelix;

public class FCMConfig {
    public static final String TAG = "FCM";

    public final static String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
