/*
 * Splash screen that animates a loading image and asks for any missing runtime permissions. After
 * a two-second delay it sets the Crashlytics user identifier and opens the phone or tablet login
 * screen. onCreate records the size class and the image view that onStart's animation and the
 * delayed login rely on. onStart then starts the animation and either requests permissions or
 * schedules login, and onRequestPermissionsResult schedules login or finishes on a denial. onStop
 * cancels the pending login and the animation, so nothing navigates until onStart runs again.
 */
package com.zendelix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.tools.DeviceIdUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class IndexActivity extends Activity {
    private final boolean CONFIG_ENABLE_GCM = false;
    /**
     * The timer and its task belong to each instance, so one instance cannot stop another's.
     * stopDisplayLoadingImage nulls the timer, which lets the next start create a new one.
     */
    private TimerTask mDisplayLoadingTimerTask;
    private static TimerTask mGoLoginTimerTask;
    private static String TAG = "IndexActivity";
    private static Timer mGoLoginTimer;
    private Timer mDisplayLoadingTimer;
    /**
     * Taken from has_two_panes, not from the current rotation. It also picks the pad or the phone
     * login screen.
     */
    protected boolean mIsLandscape;
    /**
     * The request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_ALL = 0;
    /**
     * onCreate casts getApplicationContext() to this type, so the application must be declared
     * with this class or the cast throws.
     */
    private MySpotCamGlobalVariable gAppDataMgr;
    private ImageView mLoadingImage;
    private Context mContext;
    /**
     * Created on the main thread with the activity, so the delayed login runs on the main thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Posted with a 2000 ms delay once every requested permission is granted.
     */
    private final Runnable mLoginRunnable = new Runnable() {

        @Override
        public void run() {
            DBLog.d(TAG, "mLoginRunnable Run");



            // On Android 8 and later, READ_PHONE_STATE gates this path. Without it the runnable
            // returns early, and no login screen opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Above Android 9 the id comes from DeviceIdUtil. On 8 and 9 it comes from
                // Build.getSerial(), which needs READ_PHONE_STATE, and below 8 from the
                // Build.SERIAL field.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                    Crashlytics.setUserIdentifier(DeviceIdUtil.getDeviceId(IndexActivity.this));
                } else {
                    Crashlytics.setUserIdentifier(Build.getSerial());
                }
            } else {
                Crashlytics.setUserIdentifier(Build.SERIAL);
            }
            Class clazz = mIsLandscape ? com.zendelix.pad.LoginActivity.class
                    : com.zendelix.phone.LoginActivity.class;
            // finish() below removes the splash, so Back from the login screen does not return
            // here.
            Intent j = new Intent(IndexActivity.this, clazz);
            IndexActivity.this.startActivity(j);
            IndexActivity.this.finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();



        // Get system default language
        gAppDataMgr.setLanguage(Locale.getDefault().getLanguage());

        // Android 4.2 and later read the density from the configuration, and earlier versions read
        // it from the default display's metrics.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            gAppDataMgr.setDPI(getResources().getConfiguration().densityDpi);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            gAppDataMgr.setDPI(metrics.densityDpi);
        }

        mContext = IndexActivity.this;

        // Orientation is locked to landscape where has_two_panes is true and to portrait
        // otherwise.
        mIsLandscape = getResources().getBoolean(R.bool.has_two_panes);
        if (mIsLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.index_page);
        // image2 is the view that the loading animation swaps frames into.
        mLoadingImage = (ImageView) findViewById(R.id.image2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts before the permission check, so the animation keeps running while the permission
        // dialog is shown.
        startDisplayLoadingImage();
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
        };

        // Collects only the permissions not yet granted, so the dialog asks for just those.
        List<String> permissionList = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(IndexActivity.this, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSIONS[0]);
        }
        if (ContextCompat.checkSelfPermission(IndexActivity.this, PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSIONS[1]);
        }
        if (ContextCompat.checkSelfPermission(IndexActivity.this, PERMISSIONS[2]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSIONS[2]);
        }
        if (ContextCompat.checkSelfPermission(IndexActivity.this, PERMISSIONS[3]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSIONS[3]);
        }
        if (ContextCompat.checkSelfPermission(IndexActivity.this, PERMISSIONS[4]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSIONS[4]);
        }
        if (ContextCompat.checkSelfPermission(IndexActivity.this, PERMISSIONS[5]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSIONS[5]);
        }
        // When anything is missing, login is scheduled from onRequestPermissionsResult instead.
        if (!permissionList.isEmpty()) {
            DBLog.d(TAG, "permissionList.isNotEmpty");
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_ALL);
        } else {
            DBLog.d(TAG, "permissionList.isEmpty");
            mHandler.postDelayed(mLoginRunnable, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending runnable keeps the login screen from opening after this screen has
        // stopped.
        mHandler.removeCallbacks(mLoginRunnable);
        stopDisplayLoadingImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing when no timer exists. A cancelled Timer throws if asked to schedule again,
     * which is why a fresh one is needed.
     */
    private void stopDisplayLoadingImage() {
        if (mDisplayLoadingTimer != null) {
            mDisplayLoadingTimerTask.cancel();
            mDisplayLoadingTimer.cancel();
            mDisplayLoadingTimer.purge();
            mDisplayLoadingTimer = null;
        }
    }

    private void startDisplayLoadingImage() {
        DBLog.d(TAG, "startDisplayLoadingImage");
        // The null check keeps a repeated onStart from adding a second timer.
        if (mDisplayLoadingTimer == null) {
            mDisplayLoadingTimer = new Timer();
            mDisplayLoadingTimerTask = new TimerTask() {
                // The frame index runs from 0 to 4 and is read and changed only inside the
                // UI-thread runnable.
                int count = 0;

                @Override
                public void run() {

                    // Timer runs its task on its own thread, so the view change is posted to the
                    // UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            switch (count) {
                                case 0:
                                    mLoadingImage.setImageResource(R.drawable.loading_00);
                                    break;
                                case 1:
                                    mLoadingImage.setImageResource(R.drawable.loading_01);
                                    break;
                                case 2:
                                    mLoadingImage.setImageResource(R.drawable.loading_02);
                                    break;
                                case 3:
                                    mLoadingImage.setImageResource(R.drawable.loading_03);
                                    break;
                                case 4:
                                    mLoadingImage.setImageResource(R.drawable.loading_04);
                                    break;
                            }
                            count++;
                            // Wraps after the fifth frame: count 4 shows loading_04, becomes 5 and
                            // resets to 0.
                            if (count > 4) {
                                count = 0;
                            }
                        }
                    });
                }
            };
            // With no initial delay and one frame every 200 ms, the five frames loop once per
            // second.
            mDisplayLoadingTimer.schedule(mDisplayLoadingTimerTask, 0, 200);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_ALL) {

            DBLog.d(TAG, "String size" + permissions.length);
            boolean allow = grantResults.length > 0;
            // A single denial finishes the activity. An empty result array is treated as a
            // denial.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    allow = false;
                }
            }
            if (allow) {
                // Removing first ensures that only one login run is pending, even if one was
                // queued earlier.
                mHandler.removeCallbacks(mLoginRunnable);
                mHandler.postDelayed(mLoginRunnable, 2000);
            } else {
                Toast.makeText(this, "Some requested permission denied", Toast.LENGTH_SHORT).show();
                // Finishing ends the splash without continuing to login.
                finish();
            }
        }
    }
}
