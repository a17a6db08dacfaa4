/*
 * Forwards log messages to Crashlytics at the matching android.util.Log priority. Each method
 * passes only when LOG_LEVEL is at least its threshold. At the current 6 every level passes, and 0
 * would block all of them.
 */
package com.zendelix.shared;

import com.crashlytics.android.Crashlytics;

public class DBLog {

    /**
     * Compared against the thresholds below; a value of 4, for example, keeps e, w, i and d but
     * drops v.
     */
    private static int LOG_LEVEL=6;

    private static int ERROR=1;
    private static int WARN=2;
    private static int INFO=3;
    private static int DEBUG=4;
    private static int VERBOSE=5;
    private static int ALL_PRINT=6;
    private static int ALL_BLOCK=0;

    public static void e(String c,String m){
        if(LOG_LEVEL>=ERROR) {
            Crashlytics.log(android.util.Log.ERROR,c,m);
        }
    }

    public static void w(String c, String m){
        if(LOG_LEVEL>=WARN){
            Crashlytics.log(android.util.Log.WARN,c,m);
        }
    }

    public static void i(String c, String m){
        if(LOG_LEVEL>=INFO){
            Crashlytics.log(android.util.Log.INFO,c,m);
        }
    }

    public static void d(String c,String m){
        if(LOG_LEVEL>=DEBUG){
            Crashlytics.log(android.util.Log.DEBUG,c,m);
        }
    }

    public static void v(String c,String m){
        if(LOG_LEVEL>=VERBOSE){
            Crashlytics.log(android.util.Log.VERBOSE,c,m);
        }
    }

}
