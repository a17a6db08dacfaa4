/*
 * Shows an incoming ring over the lock screen, plays a ring sound and lets the user accept or
 * dismiss it. Accepting swaps the still image for a live RTMP stream with snapshot and
 * push-to-talk controls. onCreate reads the cid, uid, sn and img extras into static fields and
 * builds the widgets. onResume starts an arrow animation timer that also closes the screen after
 * about 30 seconds; when the stored STATUS is 1 it logs in, asks for the two-way audio address and
 * loads the ring image. startLiveConnection requests a stream URL and starts playback and a
 * one-second keep-alive timer, and onPause tears all of this down.
 */
package com.zendelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.Property;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.imageloader.ImageLoader;
import com.zendelix.shared.rtmp.RtmpLiveNative;
import com.zendelix.shared.tools.DeviceIdUtil;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.RtmpView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorRingActivity extends Activity {
    private String TAG = DoorRingActivity.class.getSimpleName();

    /**
     * Animation timer: the first tick comes 200 ms after start, then one every 400 ms. With the
     * 75-tick limit in startLoadingTimer, the screen closes itself about 200 + 76 × 400 = 30,600
     * ms after the timer starts.
     */
    private static final int LOADING_TIME_DELAY           = 200;
    private static final int LOADING_TIME_INTERVAL        = 400;
    /**
     * The keep-alive timer ticks once a second after a one-second delay, but startRtmpKeepAlive
     * only sends on every fifteenth tick.
     */
    private static final int KEEPALIVE_TIME_DELAY         = 1000;
    private static final int KEEPALIVE_TIME_INTERVAL      = 1000;

    // UI Loading
    private static Timer     mLoadingTimer;
    /**
     * Both timers are static, so every instance of this activity shares them. A non-null
     * mLoadingTimer makes startLoadingTimer do nothing until stopLoadingTimer clears it.
     */
    private static TimerTask mLoadingTimerTask;

    /**
     * Set by startRtmpKeepAlive, then cancelled and cleared by stopLiveConnection; the null check
     * there lets the stop run when no stream was ever started.
     */
    private static Timer     mRtmpTimer;
    private static TimerTask mRtmpTimerTask;
    /**
     * Ticks since the last keep-alive send. It is reset to 0 when a stream starts and after each
     * send.
     */
    private int mKeepAliveCount = 0;

    /**
     * True when the has_two_panes resource is set. It fixes landscape orientation and turns accept
     * and dismiss into plain taps instead of slide gestures.
     */
    protected boolean mIsLandscape;

    // Widget GUI
    private ProgressDialog mDialog = null;
    /**
     * Fixed to UTC in onCreate. It is used both to format snapshot file names and to build the
     * Calendar that reads the stream time.
     */
    private TimeZone mTimeZone;
    private RelativeLayout mAcceptReLayout;
    private RelativeLayout mIngroneReLayout;
    private ImageButton mSnapshotBtn;
    private ImageButton mMicBtn;
    private ImageButton mStopBtn;
    private ImageView mTopImage;
    private ImageView mJpgImage;
    private ImageView mLoadingImage;
    private ImageView mAcceptImage;
    private ImageView mIngroneImage;
    private LinearLayout mAcceptLayout;
    private LinearLayout mWaitLayout;
    private TextView mWatchText;
    private TextView mIngroneText;
    private RtmpView mRtmpView;

    /**
     * The application object, cast in onCreate; it holds the FCM registration id that login sends.
     */
    MySpotCamGlobalVariable gAppDataMgr;
    /**
     * Stored settings; onResume reads STATUS, USERNAME and PASSWORD from it after Load().
     */
    private Property mProperty;

    // Handle for twoway audio ip port
    private String mTwowayAudioIp   = null;
    /**
     * Filled from entries 0 and 1 of the getTwowayAudioUrl result. A null address means it has not
     * arrived, which makes startLiveConnection request it itself.
     */
    private String mTwowayAudioPort = null;
    /**
     * isTwowayAudioEnable tracks whether the mic button is held. isTwowayAudioInit tracks whether
     * native two-way audio was initialised for the current stream; stopLiveConnection clears it so
     * the next stream initialises again.
     */
    private boolean isTwowayAudioEnable = false;
    private boolean isTwowayAudioInit = false;

    private boolean mIsPlayRingWav = true;

    // HTTP handle
    private TestAPI mTestAPI = new TestAPI();

    // Loads the ring snapshot image
    private ImageLoader mImageLoader;

    private MediaPlayer mPlayer = null;

    /**
     * Static, so each new instance's onCreate overwrites them from its launching intent and all
     * instances see the same values.
     */
    private static String mCid;
    private static String mUid;
    private static String mSn;

    private static String mImageUrl;

    // Put a FCM token
    private static String  mRegId;
    /**
     * Credentials and token used by normalLoginProcess. mRegId is also refreshed by FCMRegistor
     * and by the token receiver.
     */
    private static String  mUser;
    private static String  mPwd;
    private WifiManager mWifiMan;

    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;


    /**
     * Counts failed stream URL requests. startLiveConnection retries while this stays below 3,
     * then shows the no-network dialog.
     */
    private int mCmdRetryCounter = 0;

    // Guards two-way audio start/stop
    private Lock mLock = new ReentrantLock();

    // FCM token BroadcastReceiver
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        // Runs when a local broadcast with action sentTokenToServer arrives. It re-reads the token
        // and stores it in the application object without the null check that FCMRegistor makes.
        @Override
        public void onReceive(Context context, Intent intent) {
            mRegId = FirebaseInstanceId.getInstance().getToken();
            DBLog.d(TAG,"onReceive mRegId token: "+mRegId);
            gAppDataMgr.setMyRegId(mRegId);
        }
    };

    @SuppressLint({"NewApi", "DefaultLocale", "UseSparseArrays", "SimpleDateFormat"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags crash reports with the device serial number.
        Crashlytics.setUserIdentifier(Build.SERIAL);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.door_ring_activity_page);

        // Called in onCreate so the window flags are in place before the window first appears.
        unlockScreen();

        mWifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
        
        mProperty = new Property(this);
        mImageLoader = new ImageLoader(this);
        mImageLoader.clearCache();

        // getExtras() must be non-null, or this line throws NullPointerException. A missing key
        // only leaves its field null.
        mCid = getIntent().getExtras().getString("cid");
        mUid = getIntent().getExtras().getString("uid");
        mSn  = getIntent().getExtras().getString("sn");
        mImageUrl = getIntent().getExtras().getString("img");

        mTimeZone = TimeZone.getTimeZone("UTC");

        // The type is derived from the serial number; initWidget uses it to pick the placeholder
        // image.
        mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSn);

        mRtmpView = (RtmpView) findViewById(R.id.view_rtmp);
        mRtmpView.setSpotCamType(MySpotCamGlobalVariable.checkSpotCamType(mSn));
        mRtmpView.enableRtmpSurfaceViewScaleGesture(false);

        mIsLandscape = (getResources().getBoolean(R.bool.has_two_panes));
        if(mIsLandscape)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // instance.
        FCMRegistorMessageReceiver();
        initWidget();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The token is read before the ring starts; a null token leaves the stored id unchanged.
        FCMRegistor();

        // A new player is made on every start and released in onStop, so returning to the screen
        // plays the ring again from the beginning.
        mPlayer = MediaPlayer.create(this, R.raw.doorbellnew);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
            }
        });
        mPlayer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onPause has already stopped the sound if it was playing; this frees the player itself.
        if(mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is reinitialised on every resume because onPause releases it through
        // stopLiveConnection.
        mRtmpView.initial();
        int status;
        mProperty.Load();

        // The animation restarts on each resume with fresh frame and timeout counters, since
        // onPause discards the old task.
        startLoadingTimer();

        // STATUS must hold an integer, or parseInt throws NumberFormatException. Only 1 starts the
        // login; any other value leaves just the placeholder image shown.
        status = Integer.parseInt(mProperty.getValue("STATUS"));
        if(status == Integer.parseInt("1")) {
            mUser = mProperty.getValue("USERNAME");
            mPwd = mProperty.getValue("PASSWORD");
            normalLoginProcess();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Teardown order: the animation timer first, then two-way audio if the mic is held, then
        // the stream and keep-alive timer, and finally the ring sound.
        stopLoadingTimer();

        mIsPlayRingWav = false;

        if(isTwowayAudioEnable)
            stopTwowayAudio();

        stopLiveConnection();

        if(mPlayer != null && mPlayer.isPlaying())
            mPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageReceiver);
    }

    // Wakes the screen and shows the activity over the lock screen
    @SuppressWarnings("deprecation")
    private void unlockScreen(){
        // Dismisses the keyguard and shows over it, turns the screen on and keeps it on while this
        // window is visible, and hides the status bar.
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @SuppressWarnings("deprecation")
    private void initWidget() {
        // controller text
        float textSize = 18.0f;
        // Text size in sp for both the watch and ingrone labels: 10 for Russian, Turkish and
        // Serbian, 14 for French, German, Finnish, Czech, Dutch and Italian, and 18 otherwise.
        String language = Locale.getDefault().getLanguage();
        if(language.equals(new Locale("ru").getLanguage()) ||
                language.equals(new Locale("tr").getLanguage()) ||
                language.equals(new Locale("sr").getLanguage())) {
            textSize = 10.0f;
        } else if(language.equals(new Locale("fr").getLanguage()) ||
                language.equals(new Locale("de").getLanguage()) ||
                language.equals(new Locale("fi").getLanguage()) ||
                language.equals(new Locale("cs").getLanguage()) ||
                language.equals(new Locale("nl").getLanguage()) ||
                language.equals(new Locale("it").getLanguage())) {
            textSize = 14.0f;
        }

        // One indeterminate wait dialog is reused for login and stream start; touching outside it
        // does not close it.
        mDialog = new ProgressDialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setMessage(getString(R.string.dialog_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCanceledOnTouchOutside(false);

        mTopImage = (ImageView)findViewById(R.id.top_image);
        mJpgImage = (ImageView)findViewById(R.id.jpg_image);
        // Only the two ring types get a placeholder here; other types keep whatever the layout
        // sets.
        if(mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING)
            mJpgImage.setImageResource(R.drawable.myaccount__pro_6);
        else if(mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO)
            mJpgImage.setImageResource(R.drawable.myaccount__pro_7);

        mWaitLayout = (LinearLayout)findViewById(R.id.wait_layout);
        mLoadingImage = (ImageView)findViewById(R.id.loading_image);

        mAcceptReLayout = (RelativeLayout)findViewById(R.id.layout_watch_area);
        mWatchText = (TextView) findViewById(R.id.watch_text);
        mWatchText.setTextSize(textSize);
        // In landscape, accepting is a single tap; in portrait it is the slide gesture below.
        if(mIsLandscape) {
            mWatchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsPlayRingWav = false;
                    stopLoadingTimer();

                    startLiveConnection();
                }
            });
        } else {
            // Slide to accept: the label follows the finger rightwards inside mAcceptReLayout.
            // Once its centre reaches the trigger point, it starts the stream exactly once.
            mWatchText.setOnTouchListener(new View.OnTouchListener() {
                boolean isTrigger = false;
                float dX, org_x;
                int org_width;
                boolean isRTL = Locale.getDefault().getLanguage().contains("iw");
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The start position and the offset between finger and view are taken
                            // at touch-down, so the view moves with the finger instead of jumping
                            // under it.
                            if (!isTrigger) {
                                org_width = v.getWidth();
                                org_x = v.getX();
                                dX = v.getX() - event.getRawX();
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (!isTrigger) {
                                Rect rect = new Rect();
                                Rect rect2 = new Rect();
                                // Dragging left of the start position is ignored, and the event is
                                // not consumed.
                                if(event.getRawX() + dX < org_x)
                                    return false;

                                v.getGlobalVisibleRect(rect);
                                mAcceptReLayout.getGlobalVisibleRect(rect2);

                                // The trigger point is the area's right edge minus half the label
                                // width minus 10 px. For an area from x 0 to 600 and a 200 px
                                // label: 300 - 300 + 600 - 100 - 10 = 490.
                                int moveX = rect2.centerX() - rect2.width()/2 + rect2.width() - org_width/2 - 10;
                                // Left of the trigger point the label follows the finger. Beyond
                                // it, the label is pinned so its right edge meets the area's right
                                // edge (0 + 600 - 200 = 400 in the example).
                                if (event.getRawX() < moveX) {
                                    v.animate()
                                            .x(event.getRawX() + dX)
                                            .setDuration(0)
                                            .start();
                                } else {
                                    v.animate()
                                            .x(mAcceptReLayout.getLeft() + rect2.width() - org_width)
                                            .setDuration(0)
                                            .start();
                                }
                                // Compares the label's on-screen centre with the trigger point.
                                // Once reached, isTrigger latches: later moves are ignored and the
                                // label does not snap back on release.
                                if (rect.centerX() >= moveX) {
                                    isTrigger = true;
                                    mIsPlayRingWav = false;
                                    stopLoadingTimer();

                                    startLiveConnection();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (!isTrigger) {
                                // An unfinished slide snaps back to where it started.
                                v.animate()
                                        .x(org_x)
                                        .setDuration(0)
                                        .start();
                            }
                            break;
                        // Other actions, such as cancel, are not consumed and do not snap the
                        // label back.
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }

        mIngroneReLayout = (RelativeLayout)findViewById(R.id.layout_ingrone_area);
        mIngroneText = (TextView) findViewById(R.id.ingrone_text);
        mIngroneText.setTextSize(textSize);
        // Dismissing mirrors accepting: a tap in landscape or a leftward slide in portrait, and
        // either way finish() closes the screen.
        if(mIsLandscape) {
            mIngroneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            mIngroneText.setOnTouchListener(new View.OnTouchListener() {
                boolean isTrigger = false;
                float dX, org_x;
                int org_width;
                boolean isRTL = Locale.getDefault().getLanguage().contains("iw");
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (!isTrigger) {
                                org_width = v.getWidth();
                                org_x = v.getX();
                                dX = v.getX() - event.getRawX();
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (!isTrigger) {
                                Rect rect = new Rect();
                                Rect rect2 = new Rect();

                                // Dragging right of the start position is ignored.
                                if(event.getRawX() + dX > org_x)
                                    return false;

                                v.getGlobalVisibleRect(rect);
                                mIngroneReLayout.getGlobalVisibleRect(rect2);

                                // The trigger point is the area's left edge plus half the label
                                // width plus 10 px. For an area from 0 to 600 and a 200 px label:
                                // 300 - 300 + 100 + 10 = 110.
                                int moveX = rect2.centerX() - rect2.width()/2 + org_width/2 + 10;
                                // Right of that point the label follows the finger; at or left of
                                // it, the label is pinned to the area's left edge.
                                if (event.getRawX() > moveX) {
                                    v.animate()
                                            .x(event.getRawX() + dX)
                                            .setDuration(0)
                                            .start();
                                } else {
                                    v.animate()
                                            .x(mIngroneReLayout.getLeft())
                                            .setDuration(0)
                                            .start();
                                }
                                // Once the label's centre reaches the point the screen finishes,
                                // and isTrigger stops later moves from calling finish() again.
                                if (rect.centerX() <= moveX) {
                                    isTrigger = true;
                                    finish();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (!isTrigger) {
                                v.animate()
                                        .x(org_x)
                                        .setDuration(0)
                                        .start();
                            }
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }

        mAcceptImage = (ImageView)findViewById(R.id.accept_image);
        mIngroneImage = (ImageView)findViewById(R.id.ingrone_image);
        mAcceptLayout = (LinearLayout)findViewById(R.id.accept_layout);

        mSnapshotBtn = (ImageButton) findViewById(R.id.snapshot_image);
        mSnapshotBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                // Snapshots work only once the stream is connected and a picture has arrived;
                // otherwise the tap does nothing.
                if(!mRtmpView.getRtmpIsConnected() || !mRtmpView.getRtmpIsGotPicture())
                    return ;

                // k is the hour from 1 to 24, and m and s are unpadded with no separators, so
                // 9:07:03 becomes 973 after the date part.
                SimpleDateFormat DateFmtHMS = new SimpleDateFormat("yyyy_MM_d_kms", Locale.getDefault());
                DateFmtHMS.setTimeZone(mTimeZone);

                Calendar cal = Calendar.getInstance(mTimeZone, Locale.getDefault());

                String pathToSave = Environment.getExternalStorageDirectory().toString() + "/" +
                        Environment.DIRECTORY_PICTURES;

                // Check whether the pictures folder exists
                File file = new File(Environment.getExternalStorageDirectory() + "/" +
                        Environment.DIRECTORY_PICTURES);

                // No folder yet
                if(!file.exists()) {
                    // It creates a folder
                    if(!file.mkdir()) {
                        // Creation failed, fall back to a relative folder
                        file = new File(Environment.DIRECTORY_PICTURES);
                        // The fallback is the bare relative Pictures path. Only if it can be
                        // created does the save path switch to /Pictures; otherwise the external
                        // path is kept.
                        if(!file.exists()) {
                            // Use the fallback folder if it can be created
                            if(file.mkdir())
                                pathToSave = "/" + Environment.DIRECTORY_PICTURES;
                        }
                    }
                }

                // The stream time must be a decimal count of milliseconds; anything else makes
                // parseLong throw NumberFormatException.
                cal.setTimeInMillis(Long.parseLong(mRtmpView.getRtmpTime()));
                // The file name joins mUid and the formatted time with nothing between them.
                String path = pathToSave + "/" + mUid + DateFmtHMS.format(cal.getTime()) + ".jpg";
                // The gallery row is inserted before the native call writes the file at that path.
                addImageToGallery(path, getApplicationContext());
                RtmpLiveNative.rtmpSnapshot(path);

                // The confirmation dialog shows the full saved path.
                AlertDialog aDialog = new AlertDialog.Builder(DoorRingActivity.this)
                        .create();
                aDialog.setTitle(getString(R.string.toast_snapshot_info));
                aDialog.setCanceledOnTouchOutside(true);
                aDialog.setMessage(path);
                aDialog.setButton(DialogInterface.BUTTON_POSITIVE, (getString(R.string.Common_Confirmed)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                aDialog.show();
            }
        });

        mMicBtn = (ImageButton) findViewById(R.id.mic_image);
        // Push to talk: pressing starts two-way audio and releasing stops it, and the flag checks
        // stop repeated down or up events from acting twice. Returning true keeps the up event
        // coming to this listener.
        mMicBtn.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(isTwowayAudioEnable)
                        stopTwowayAudio();
                } else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(!isTwowayAudioEnable)
                        startTwowayAudio();
                }
                return true;
            }
        });
        // Closing the screen leads to onPause, which tears down the stream and audio.
        mStopBtn = (ImageButton) findViewById(R.id.stop_image);
        mStopBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
    }

    /**
     *  Add into Gallery
     * @param path  Jpg path
     * @param context DoorRingActivity.this
     */
    public static void addImageToGallery(final String path, final Context context) {
        // Adds a row to the external images table with the current time as DATE_TAKEN and the path
        // as DATA. The row only points at the file; writing the file is done separately.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA,path);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Put a FCM token
     */
    private void FCMRegistor() {
        // Reads the current token and stores it only when it is non-null.
        mRegId = FirebaseInstanceId.getInstance().getToken();
        DBLog.d(TAG,"mRegId token: "+mRegId);
        if (mRegId != null) {
            gAppDataMgr.setMyRegId(mRegId);
        }
    }

    /**
     * Registers the FCM token receiver
     */
    private void FCMRegistorMessageReceiver() {
        // Local broadcast only: the receiver sees intents with action sentTokenToServer sent
        // through LocalBroadcastManager in this app.
        IntentFilter f = new IntentFilter("sentTokenToServer");
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageReceiver, f);
    }

    /**
     * Start login
     */
    private void normalLoginProcess() {
        // The wait dialog stays up until login fails or getMySpotCamList dismisses it.
        if(mDialog != null)
            mDialog.show();

        // Login sends the Wi-Fi MAC address, the device id and the current language along with the
        // credentials and the stored FCM id.
        WifiInfo wInfo = mWifiMan.getConnectionInfo();
        String deviceID = DeviceIdUtil.getDeviceId(this);

        mTestAPI.login(mUser, gAppDataMgr.getMyRegId(), mPwd, wInfo.getMacAddress(),
                Locale.getDefault().getLanguage(), deviceID,
                new TestAPI.TestAPICancelCallback<JSONObject>() {
                    @Override
                    public void onComplete(JSONObject result) {
                        int ret = -1;
                        // A null response is handled the same way as a failed request.
                        if(result == null) {
                            onFail(false);
                            return;
                        }

                        try {
                            // A non-zero result field counts as success and zero as failure. A
                            // missing or non-integer field lands in the catch as -1, which is also
                            // failure.
                            ret = (result.getInt("result") != 0) ? 1 : 0;
                        } catch (JSONException e) {
                            ret = -1;
                        }

                        if(ret == 1) {
                            // Get the home list from a request
                            getMySpotCamList();
                        } else {
                            onFail(false);
                        }
                    }
                    @Override
                    public void onFail(boolean isCanceled) {
                        if(mDialog != null)
                            mDialog.dismiss();
                    }

                });
    }

    /**
     * Get Twoway audio ip after login done
     */
    private void getMySpotCamList() {
        // The result holds the address at index 0 and the port at index 1. On failure nothing is
        // stored, so startLiveConnection requests it again later.
        mTestAPI.getTwowayAudioUrl(mCid, mUid, new TestAPI.TestAPICallback<ArrayList<String>>() {
            @Override
            public void onComplete(ArrayList<String> result) {
                mTwowayAudioIp = result.get(0);
                mTwowayAudioPort = result.get(1);
            }

            @Override
            public void onFail() {

            }
        });

        // The dialog is dismissed and the ring image loaded right after the request is issued, not
        // from its callback.
        if(mDialog != null)
            mDialog.dismiss();
        //Put a stored image in advance
        mJpgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Loads the snapshot from the img extra, stretched to fill the image view.
        mImageLoader.DisplayImage(mImageUrl, mJpgImage);
    }

    // Contoroler Message UI Refresh
    private void startLoadingTimer() {
        // Because the field is static, only one animation timer runs at a time across all
        // instances.
        if(mLoadingTimer == null) {
            mLoadingTimer = new Timer();
            mLoadingTimerTask = new TimerTask() {
                // count picks the frame set (0 to 2), and timeOutCount counts ticks toward the
                // timeout.
                int count = 0;
                int timeOutCount = 0;

                @Override
                public void run() {
                    // Timer ticks run on a background thread, so all view changes are posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After 76 counted ticks, the next tick closes the screen. The timer
                            // then stops through onPause.
                            if (timeOutCount > 75) {
                                timeOutCount = 0;
                                finish();
                            } else {
                                timeOutCount++;
                            }
                            switch (count) {
                                case 0: {
                                    mLoadingImage.setImageResource(R.drawable.dot1);
                                    mAcceptImage.setImageResource(R.drawable.arrow_blue1);
                                    mIngroneImage.setImageResource(R.drawable.arrow_red1);
                                    break;
                                }
                                case 1: {
                                    mLoadingImage.setImageResource(R.drawable.dot2);
                                    mAcceptImage.setImageResource(R.drawable.arrow_blue2);
                                    mIngroneImage.setImageResource(R.drawable.arrow_red2);
                                    break;
                                }
                                case 2: {
                                    mLoadingImage.setImageResource(R.drawable.dot3);
                                    mAcceptImage.setImageResource(R.drawable.arrow_blue3);
                                    mIngroneImage.setImageResource(R.drawable.arrow_red3);
                                    break;
                                }
                            }
                            // Cycles 0, 1, 2, 0 and so on, so each frame set stays for one 400 ms
                            // tick.
                            if(++count > 2) {
                                count = 0;
                            }
                        }
                    });
                }
            };
            mLoadingTimer.schedule(mLoadingTimerTask,LOADING_TIME_DELAY ,LOADING_TIME_INTERVAL);
        }
    }

    // Message stop the UI
    private void stopLoadingTimer() {
        if (mLoadingTimer != null) {
            // Both the task and the timer are cancelled and purged, and the field is cleared so
            // startLoadingTimer can create a new one.
            mLoadingTimerTask.cancel();
            mLoadingTimer.cancel();
            mLoadingTimer.purge();
            mLoadingTimer = null;
        }
    }

    private void startLiveConnection() {
        // Stops the ring sound before the stream starts.
        if(mPlayer != null && mPlayer.isPlaying())
            mPlayer.stop();

        mJpgImage.setVisibility(View.GONE);
        mWaitLayout.setVisibility(View.GONE);
        mAcceptLayout.setVisibility(View.VISIBLE);

        // Marks the view as connecting. The wait dialog stays up until the keep-alive timer sees
        // the first picture.
        mRtmpView.setStatus(1);
        if(mDialog != null)
            mDialog.show();
        mTestAPI.liveRtmpUrl(mCid, mUid, new TestAPI.TestAPICallback<String>() {
            @Override
            public void onComplete(String result) {
                // An empty URL counts as failure and goes through onFail's retry.
                if (!result.isEmpty()) {
                    // Two-way audio is initialised once per stream: with the cached address if
                    // login already fetched it, or else after a fresh address request.
                    if (!isTwowayAudioInit) {
                        if (mTwowayAudioIp != null) {
                            isTwowayAudioInit = true;
                            RtmpLiveNative.twowayAudioInit(mTwowayAudioIp, mTwowayAudioPort, mUid, mCid);
                        } else {
                            (new TestAPI()).getTwowayAudioUrl(mCid, mUid, new TestAPI.TestAPICallback<ArrayList<String>>() {
                                @Override
                                public void onComplete(ArrayList<String> result) {
                                    mTwowayAudioIp = result.get(0);
                                    mTwowayAudioPort = result.get(1);

                                    isTwowayAudioInit = true;
                                    RtmpLiveNative.twowayAudioInit(mTwowayAudioIp, mTwowayAudioPort, mUid, mCid);
                                }
                                @Override
                                public void onFail() {
                                }
                            });
                        }
                    }
                    // Playback and the keep-alive timer start without waiting for that address
                    // request to finish.
                    mRtmpView.startRtmp(result);
                    startRtmpKeepAlive();
                } else {
                    onFail();
                }
            }

            @Override
            public void onFail() {
                if(mDialog != null)
                    mDialog.dismiss();

                // Allows up to three attempts. The first two failures raise the count to 1 and 2
                // and retry; the third raises it to 3 and shows the no-network dialog. The count
                // is not reset here, so it covers the whole life of this instance.
                mCmdRetryCounter++;
                if(mCmdRetryCounter < 3) {
                    startLiveConnection();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(DoorRingActivity.this)
                            .setMessage(getString(R.string.no_network_connection));
                    builder.setNegativeButton(getString(R.string.Login_OK),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    if (dialog != null)
                                        dialog.dismiss();
                                }
                            });

                    builder.create().show();
                }
            }
        });
    }

    private void stopLiveConnection() {
        // Forces native two-way audio off and clears the flag so the next stream initialises
        // again.
        if(isTwowayAudioInit) {
            isTwowayAudioInit = false;
            RtmpLiveNative.twowayAudioForceStop();
        }
        // The view is stopped and released; onResume calls initial() to set it up again.
        mRtmpView.stopRtmp();
        mRtmpView.release();

        if (mRtmpTimer != null) {
            mRtmpTimerTask.cancel();
            mRtmpTimer.cancel();
            mRtmpTimer.purge();
            mRtmpTimer = null;
        }
    }

    private void startRtmpKeepAlive() {
        // A new timer is created on every stream start; stopLiveConnection cancels it.
        mRtmpTimer = new Timer();
        mKeepAliveCount = 0;
        mRtmpTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread. Once the stream is connected and has a picture, every
                // tick dismisses the wait dialog.
                if ((mRtmpView.getRtmpIsConnected() &&
                        mRtmpView.getRtmpIsGotPicture()) && mDialog != null) {
                    mDialog.dismiss();
                }

                // each 15sec to keepalive
                if (mKeepAliveCount >= 14) {
                    // The count rises from 1 to 14 over the first fourteen ticks, and the
                    // fifteenth tick sends and resets it. So the first send comes 1 + 14 = 15 s
                    // after start.
                    mKeepAliveCount = 0;
                    // Pings native two-way audio only if it was initialised, then requests the
                    // stream URL again and ignores the response.
                    if(isTwowayAudioInit)
                        RtmpLiveNative.twowayAudioKeepAlive();

                    mTestAPI.liveRtmpUrl(mCid, mUid, new TestAPI.TestAPICallback<String>() {
                        @Override
                        public void onComplete(String result) {
                        }

                        @Override
                        public void onFail() {
                        }
                    });
                } else {
                    mKeepAliveCount++;
                }
            }
        };
        mRtmpTimer.schedule(mRtmpTimerTask, KEEPALIVE_TIME_DELAY, KEEPALIVE_TIME_INTERVAL);
    }
    /**
     * Mute all sound
     * @param isMute
     */
    private void voiceMute(boolean isMute)
    {
        // From API 23, muting goes through adjustStreamVolume; older versions use setStreamMute.
        // Both paths change the alarm and music streams.
        if (Build.VERSION.SDK_INT >= 23) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (isMute) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM,AudioManager.ADJUST_MUTE,0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_MUTE,0);
            } else {
                audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM,AudioManager.ADJUST_UNMUTE,0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_UNMUTE,0);
            }
        } else {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_ALARM, isMute);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
        }
    }

    // Start TwowayAudio
    private void startTwowayAudio()
    {
        // The lock makes the flag, the icon and the native start change as one step relative to
        // stopTwowayAudio.
        mLock.lock();
        try {
            // The flag and the mic-on icon are set even before two-way audio is initialised; the
            // native start runs only once init has happened.
            isTwowayAudioEnable = true;
            mMicBtn.setImageResource(R.drawable.btn_mic_on);

            if(isTwowayAudioInit)
                RtmpLiveNative.twowayAudioStart(mTwowayAudioIp, mTwowayAudioPort, mUid, mCid);
        } finally {
            mLock.unlock();
        }
    }

    // Off TwowayAudio
    private void stopTwowayAudio()
    {
        mLock.lock();
        try {
            // The native stop is called whether or not audio was started, and then the flag and
            // icon are reset.
            RtmpLiveNative.twowayAudioStop();
            isTwowayAudioEnable = false;
            mMicBtn.setImageResource(R.drawable.btn_mic_off);
        } finally {
            mLock.unlock();
        }
    }
}
