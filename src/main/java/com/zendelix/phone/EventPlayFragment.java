/*
 * Plays back a recorded camera event through an RtmpLiveSurfaceview, with a play/stop button, a
 * seek bar spanning 30 seconds, a date overlay, and pinch-zoom and drag on the video. onCreateView
 * reads the event's URL, name, start second, device flag and serial number from the fragment
 * arguments and binds the views. onStart wires the button and the seek bar to
 * TestAPI.playbackSecond. onResume creates the surface handler, starts a polling thread and begins
 * playback, and onPause undoes all three. The polling thread reaches the UI through runOnUiThread
 * for reconnection, time and progress updates, while zoom and pan state is kept in the shared
 * MySpotCamGlobalVariable application object.
 */
package com.zendelix.phone;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.rtmp.RtmpLiveSurfaceview;
import com.zendelix.shared.web.TestAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class EventPlayFragment extends Fragment {
    /**
     * PLAY makes the polling thread run reconnection and time updates every 0.5 s; STOP makes it
     * only idle and check the loading spinner.
     */
    private enum PlayMode {PLAY, STOP}
    /**
     * Seconds of event covered by the seek bar; progress 0–100 is scaled by this value over 100,
     * so progress 50 maps to 50*30/100 = 15 s after mTime.
     */
    private static final int EVENT_PLAY_DURATION = 30;
    /**
     * -1 means the first time-update tick has not run yet; it is then set to mTime and compared
     * against playback time in seconds.
     */
    private long mPlay30StartTime = -1;
    private PlayMode mPlayMode = PlayMode.STOP;

    private View mView;
    private RtmpLiveSurfaceview mRtmpLiveSurfaceview;
    private ImageButton mPlayBtn;
    private SeekBar mSeekbar;
    private TextView mTopDateText;
    private ProgressBar mImageProgressBar;
    private String mPath = "";
    private Long mTime;
    private String mName = "";
    private int mIsInDevice;
    private String mSN;
    /**
     * True while the user drags the seek bar, so doTimeUpdate does not overwrite the thumb
     * position.
     */
    private boolean isSeekbarTouch = false;
    /**
     * Number of upcoming time ticks that skip moving the seek bar after a user seek, so a stale
     * position cannot jump the thumb back.
     */
    private int mSeekbarUpdateCount = 0;
    private final String TAG = "EventPlayFragment";
    private Thread mThread = null;  // for timing
    private boolean mThreadExit = false;
    /**
     * Wall-clock second of the latest (re)start; reConnection waits until more than 5 s have
     * passed since it.
     */
    private long mConnectionStartSec = 0;

    //for ellie add
    private LinearLayout mPlayerContainer;
    private RelativeLayout mRelativePlayerView;
    private ImageView ellie;
    private ImageView goulding;
    private MySpotCamGlobalVariable mGlobalApplication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.event_play_fragment, container, false);

        // getting event info from the fragment arguments
        Bundle data = getArguments();
        // With no arguments, the path and name keep their empty-string defaults.
        if(data != null) {
            mPath = data.getString("eventUrl");
            mName = data.getString("eventName");
            mTime = data.getLong("eventTime");
            mIsInDevice = data.getInt("isInDevice");
            mSN = data.getString("sn");
        }
        // Application-wide object that holds the scaler, surface position and initial surface size
        // shared by the zoom and pan code.
        mGlobalApplication = ((MySpotCamGlobalVariable) getActivity().getApplicationContext());
        mPlayBtn = (ImageButton) mView.findViewById(R.id.imgPlayBtn);
        // The stop icon is shown from the start because onResume begins playing at once.
        mPlayBtn.setImageResource(R.drawable.btn_stop);
        mSeekbar = (SeekBar) mView.findViewById(R.id.seekBar);

        mTopDateText = (TextView) mView.findViewById(R.id.textDataViewTop);
        mImageProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        //for ellie eddition
        mPlayerContainer = (LinearLayout) mView.findViewById(R.id.eventPlayFragment);
        ellie = (ImageView)mView.findViewById(R.id.ellie);
        goulding = (ImageView)mView.findViewById(R.id.goulding);

        mRtmpLiveSurfaceview = (RtmpLiveSurfaceview) mView.findViewById(R.id.goLiveView);
        // The camera type comes from the serial number, so "sn" must be read from the arguments
        // before this line.
        mRtmpLiveSurfaceview.setSpotCamType(MySpotCamGlobalVariable.checkSpotCamType(mSN));


        mRelativePlayerView = (RelativeLayout) mView.findViewById(R.id.RelativePlayerViewInside);
        clickAppender();

        Configuration config = getActivity().getResources().getConfiguration();
        // The cast requires the host to be an EventPlayFragmentActivity.
        if(config.orientation == Configuration.ORIENTATION_PORTRAIT){

            ((EventPlayFragmentActivity) getActivity()).hideCustomActionBar(false);
        }else{
            // The date row is removed in landscape, and doTimeUpdate then skips formatting because
            // it checks for VISIBLE; the seek bar stays INVISIBLE and keeps its layout space.
            mTopDateText.setVisibility(View.GONE);
            mSeekbar.setVisibility(View.INVISIBLE);

            //MySpotcam ActionBar 隱藏
            ((EventPlayFragmentActivity) getActivity()).hideCustomActionBar(true);
        }

        return (mView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DBLog.d("switchPlay", "onActivityCreated");

        // init Seekbar
        mSeekbar.setProgress(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DBLog.d("EventPlayFragment", "onDestroyView");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listeners are set again on every onStart, replacing any earlier ones.
        mPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG,"Play button");
                // Toggles by the current mode; going from STOP to PLAY restarts the stream from
                // mPath and then asks for playback at the seek-bar offset.
                if (mPlayMode == PlayMode.PLAY) {
                    switchPlay(false);
                } else if (mPlayMode == PlayMode.STOP) {
                    switchPlay(true);

                    TestAPI tapi = new TestAPI();
                    // Integer math on the offset: progress 50 gives mTime + 15, while progress 1
                    // gives 30/100 = 0 and adds nothing.
                    tapi.playbackSecond(mName,mTime+mSeekbar.getProgress()*EVENT_PLAY_DURATION/100, mIsInDevice);
                }
            }
        });

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last reported progress so onStopTrackingTouch can seek to where the drag
            // ended.
            int progressChanged = 0;

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                progressChanged = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekbarTouch = true;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                TestAPI tapi = new TestAPI();
                DBLog.d(TAG, "mTime:"+String.valueOf(mTime));

                // Same mapping as the play button: a drag ending at 80 asks for second mTime + 24.
                tapi.playbackSecond(mName,mTime+progressChanged*EVENT_PLAY_DURATION/100, mIsInDevice);
                isSeekbarTouch = false;
                // Ten ticks at about 0.5 s each keep the thumb where the user left it for roughly
                // five seconds.
                mSeekbarUpdateCount = 10;
            }
        });

    }

//////////////////////////////////Dumper record of touch events
    private void dumpEvent(MotionEvent event) {
        // Debug helper that logs the action name, then each pointer's id and integer coordinates;
        // names is indexed by the masked action code.
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
                "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // For pointer down or up, the raw action shifted right gives the index of the pointer
            // that changed.
            sb.append("(pid " ).append(action >>
                    MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }
        sb.append("]" );
        DBLog.d("Toucher", "toucher" + sb.toString());
    }
//////////////////////////////////Spot Specific Variable
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Touch gesture state: DRAG after one finger goes down, ZOOM once two or more are down, and
     * NONE after a double tap or a pointer lift.
     */
    int mode = NONE;
    //뷰를 위한 개인변수
    private float INIT_WIDTH;
    private float INIT_HEIGHT;
    private float START_POINT_X, START_POINT_Y;
    private float WIDTH = 0;
    private float HEIGHT = 0;
    /**
     * Scale at the start of the current pinch; it is updated only on pointer-up, so each pinch
     * multiplies onto the last accepted scale.
     */
    private float SCALER = 1;
    /**
     * Surface offset computed during zoom and written to the application object on pointer-up when
     * the surface falls short of the initial size.
     */
    private double TAG_POINT_X = 0;
    private double TAG_POINT_Y = 0;
    /**
     * Time of the last single tap in ms, or 0 right after a double tap reset.
     */
    private long pressTime = 0;
    /**
     * Finger distance when the pinch began, the base for the zoom ratio.
     */
    private float INIT_DIST;
//////////////////////////////////Middle point of two pointers
    private void midPoint(PointF midPoint, MotionEvent event) {
        // Stores the average of the first two pointers' coordinates in midPoint; the event must
        // carry at least two pointers.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        midPoint.x = x / 2;
        midPoint.y = y / 2;
    }
//////////////////////////////////Spacer Definition
    private float spacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1; pointers at (0,0) and (300,400) give
        // 500.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
//////////////////////////////////Mover
    private void panSurfaceBy(Float valX, Float valY){
        MySpotCamGlobalVariable my = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
        // Each axis moves only if the new position keeps the surface covering its parent: with a
        // 1000 px parent and a 2000 px surface, x must stay within -1000..0; a surface no larger
        // than its parent can only sit at 0. An accepted move is mirrored into the application
        // object.
        if (!(mRtmpLiveSurfaceview.getX() + valX >= mRelativePlayerView.getWidth()-mRtmpLiveSurfaceview.getWidth())) {
        } else if (!(mRtmpLiveSurfaceview.getX() + valX <= 0)) {
        } else {
            my.setSurfaceX(mRtmpLiveSurfaceview.getX() + valX);
            mRtmpLiveSurfaceview.setX(mRtmpLiveSurfaceview.getX() + valX);
        }
        if (!(mRtmpLiveSurfaceview.getY() + valY >= mRelativePlayerView.getHeight()-mRtmpLiveSurfaceview.getHeight())) {
        } else if (!(mRtmpLiveSurfaceview.getY() + valY <= 0)) {
        } else {
            my.setSurfaceY(mRtmpLiveSurfaceview.getY() + valY);
            mRtmpLiveSurfaceview.setY(mRtmpLiveSurfaceview.getY() + valY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The surface handler is created before the polling thread starts, which calls into the
        // surface view.
        mRtmpLiveSurfaceview.HandlerCreate();

        // timming for each seek bar
        Runnable run = new updateTimeRunner();

        // A new thread is made on each resume, and mThreadExit is cleared so its loop runs.
        mThread = null;
        mThreadExit = false;
        mThread = new Thread(run);
        mThread.start();

        // Playback restarts from mPath on every resume.
        switchPlay(true);
    }

    @Override
    public void onPause() {

        // Stops the handler and playback, then signals the thread through both the flag and an
        // interrupt, so a thread asleep in sleep() wakes at once.
        mRtmpLiveSurfaceview.HandlerDestroy();
        switchPlay(false);
        if (mThread != null) {
            mThreadExit = true;
            mThread.interrupt();
            mThread = null;
        }
        super.onPause();
    }

    public void switchPlay(boolean isPlay) {
        if (isPlay == true) {
            Calendar calendar = null;
            calendar = Calendar.getInstance();
            // Start time is kept in whole seconds for reConnection's 5-second grace check.
            long sec = calendar.getTimeInMillis() / 1000;
            mConnectionStartSec = sec;
            mPlayBtn.setImageResource(R.drawable.btn_stop);
            // Setting the URL is what starts the stream; stopping goes through stop().
            mRtmpLiveSurfaceview.setUrlPath(mPath);
            mPlayMode = PlayMode.PLAY;
        } else {
            mPlayBtn.setImageResource(R.drawable.btn_play);
            mRtmpLiveSurfaceview.stop();
            mPlayMode = PlayMode.STOP;
        }
    }

    public void reConnection() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Retries only while playing, while the thread is live, when the stream is
                // unconnected or has no picture yet, while the network is up, and after the grace
                // period.
                if (mPlayMode != PlayMode.PLAY) {
                    return;
                }
                if (mThreadExit) {
                    return;
                }

                MySpotCamGlobalVariable my = (MySpotCamGlobalVariable) getActivity().getApplicationContext();

                if (!mRtmpLiveSurfaceview.isConnected() || !mRtmpLiveSurfaceview.isGotPicture()) {
                } else {
                    return;
                }
                if (my.isConnectingToInternet() == true) {
                } else {
                    return;
                }
                Calendar calendar = null;
                calendar = Calendar.getInstance();
                long sec = calendar.getTimeInMillis() / 1000;

                // Strictly more than 5 s in whole seconds: a start at second 100 allows a retry at
                // second 106 at the earliest.
                if (sec > mConnectionStartSec + 5) {
                } else {
                    return;
                }
                int rotaion = getActivity().getRequestedOrientation();
                // Orientation is held fixed while the stream restarts, then the previously
                // requested orientation is restored.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                mRtmpLiveSurfaceview.stop();
                mRtmpLiveSurfaceview.setUrlPath(mPath);
                getActivity().setRequestedOrientation(rotaion);

                calendar = Calendar.getInstance();
                sec = calendar.getTimeInMillis() / 1000;
                // The grace period restarts from this retry, so retries are spaced at least about
                // 6 s apart.
                mConnectionStartSec = sec;
            }
        });
    }

    public void clickAppender() {
//////////////////////////////////Swipping Onwork
        mRelativePlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DBLog.d("MtSpotCamViewBABY", "DEBUG MESSAGE POINTER1-1");

                dumpEvent(event);

                // Handle touch events here...
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mode = DRAG;
                        START_POINT_X = event.getX();
                        START_POINT_Y = event.getY();

//////////////////////////////////double click resets the zoom
                        long doubleClickTime = System.currentTimeMillis();
                        if (pressTime == 0) {
                            pressTime = System.currentTimeMillis();
                        } else if ((doubleClickTime - pressTime) < 250) {
                            mode = NONE;

                            // Restores scale 1 and the initial surface position in the application
                            // object, and clears pressTime so the next tap starts a fresh pair.
                            SCALER = 1;
                            WIDTH = INIT_WIDTH * SCALER;
                            HEIGHT = INIT_HEIGHT * SCALER;
                            TAG_POINT_X = 0;
                            TAG_POINT_Y = 0;
                            pressTime = 0;

                            MySpotCamGlobalVariable my = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
                            my.setScaler(SCALER);
                            my.setSurfaceX(my.getInitialSurfaceX());
                            my.setSurfaceY(my.getInitialSurfaceY());
                            // The parent container is resized to the surface's current size.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRtmpLiveSurfaceview.getWidth(), mRtmpLiveSurfaceview.getHeight());
                            mRelativePlayerView.setLayoutParams(params);
                            DBLog.d("MtSpotCamViewBABY", "ACTION_DOWN presstime reset " + "SCALER " + SCALER + " WIDTH " + WIDTH + " HEIGHT " + HEIGHT + " TAG_POINT_X " + TAG_POINT_X + " TAG_POINT_Y  pressTime " + pressTime);
                        } else {
                            pressTime = System.currentTimeMillis();

                            DBLog.d("MtSpotCamViewBABY", "ACTION_DOWN presstime update " + "SCALER " + SCALER + " WIDTH " + WIDTH + " HEIGHT " + HEIGHT + " TAG_POINT_X " + TAG_POINT_X + " TAG_POINT_Y  pressTime " + pressTime);
                        }
//////////////////////////////////
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        DBLog.d("Toucher", "DEBUG MESSAGE POINTER2 "+event.getPointerCount());
                        mode = NONE;
                        MySpotCamGlobalVariable my = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
                        // Reloads the scale accepted during the pinch, so the next pinch compounds
                        // from it, along with the initial size and current size.
                        SCALER = my.getScaler();
                        INIT_WIDTH = my.getSurfaceinitwidth();
                        INIT_HEIGHT = my.getSurfaceinitheight();
                        WIDTH = mRtmpLiveSurfaceview.getWidth();
                        HEIGHT = mRtmpLiveSurfaceview.getHeight();
                        boolean bResize = false;
                        // If the surface's right or bottom edge ends short of the initial size,
                        // the offset computed during zoom is stored as the surface position.
                        if ((mRtmpLiveSurfaceview.getX() + WIDTH) < INIT_WIDTH) {
                            my.setSurfaceX((float) TAG_POINT_X);
                            bResize = true;
                        }
                        if ((mRtmpLiveSurfaceview.getY() + HEIGHT) < INIT_HEIGHT) {
                            my.setSurfaceY((float) TAG_POINT_Y);
                            bResize = true;
                        }
                        if(bResize){
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRtmpLiveSurfaceview.getWidth(),
                                    mRtmpLiveSurfaceview.getHeight());
                            mRelativePlayerView.setLayoutParams(params);
                        }
                    // Reached for a new pointer and, with no break above, right after pointer-up
                    // handling; with two or more pointers it enters ZOOM and records the base
                    // distance, otherwise it drops into the move handling.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if(event.getPointerCount() >= 2) {
                            mode = ZOOM;

                            DBLog.d("MtSpotCamViewBABY", "DEBUG MESSAGE POINTER2 "+ event.getActionIndex());
                            INIT_DIST = spacing(event);
                            DBLog.d("MtSpotCamViewBABY", "DEBUG MESSAGE POINTER2 "+INIT_DIST);
                            break;
                        }


////////////////////////////////////////////////////////////////////////////MOVE mitting Group
                    case MotionEvent.ACTION_MOVE:

//////////////////////////////////<<Single Swipper Group>>_Case_1
                        if (mode == DRAG) {
                            DBLog.d("MtSpotCamViewBABY", "DEBUG MESSAGE POINTER2 "+ "mode" + " " + mode);

                            // Pans by the finger movement since the last event, then makes the
                            // current point the new reference so movement does not accumulate.
                            Float valX = event.getX() - START_POINT_X;
                            Float valY = event.getY() - START_POINT_Y;
                            panSurfaceBy(valX, valY);
                            START_POINT_X = event.getX();
                            START_POINT_Y = event.getY();
//////////////////////////////////<<Multi Swipper Group>>_Case_2
                        } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                            float NEW_DIST = spacing(event);
                            // Ratio of the current distance to the starting one times the scale at
                            // pinch start: SCALER 2 with fingers going from 200 to 300 px gives 2
                            // * 1.5 = 3.
                            float FINAL_SCALER = (float)(NEW_DIST / (double)INIT_DIST);
                            float SCALER_OF_SCALER = SCALER * FINAL_SCALER;
                            MySpotCamGlobalVariable global = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
                            INIT_WIDTH = global.getSurfaceinitwidth();
                            INIT_HEIGHT = global.getSurfaceinitheight();
                            WIDTH = mRtmpLiveSurfaceview.getWidth();
                            HEIGHT = mRtmpLiveSurfaceview.getHeight();

                            DBLog.d("MtSpotCamViewBABY", "another relativelayout " + "ZOOMOVE " + "init " + INIT_WIDTH + " " + INIT_HEIGHT + " final " + WIDTH + " " + HEIGHT+SCALER_OF_SCALER);
                            // Only scales from 1x to 4x are stored; a pinch giving 5x is ignored
                            // and the last stored scale remains.
                            if (INIT_WIDTH * SCALER_OF_SCALER >= INIT_WIDTH * 1.0 && INIT_WIDTH * SCALER_OF_SCALER <=INIT_WIDTH*4.0) {
                                global.setScaler(SCALER_OF_SCALER);

                                int newWIDTH = (int) (INIT_WIDTH / 2f * SCALER_OF_SCALER);
                                // Places the scaled surface so its center stays at the current
                                // center: with an initial width of 1000, current width 1000 at x 0
                                // and scale 2, this gives 0 - 1000 + 500 = -500.
                                TAG_POINT_X = mRtmpLiveSurfaceview.getX() - newWIDTH + (int) (WIDTH / 2f);
                                // Clamped so the right edge is not left of the initial width, and
                                // the left edge is not right of the stored surface X.
                                if (TAG_POINT_X + INIT_WIDTH * SCALER_OF_SCALER < INIT_WIDTH){
                                    TAG_POINT_X = INIT_WIDTH - INIT_WIDTH * SCALER_OF_SCALER;}
                                else if(TAG_POINT_X > global.getSurfaceX()) {
                                    TAG_POINT_X = global.getSurfaceX();
                                }

                                // Vertical counterpart of the horizontal centering and clamping
                                // above.
                                int newHEIGHT = (int) (INIT_HEIGHT / 2f * SCALER_OF_SCALER);
                                TAG_POINT_Y =mRtmpLiveSurfaceview.getY() - newHEIGHT + (int) (HEIGHT / 2f);
                                if (TAG_POINT_Y + INIT_HEIGHT * SCALER_OF_SCALER < INIT_HEIGHT){
                                    TAG_POINT_Y = INIT_HEIGHT - INIT_HEIGHT * SCALER_OF_SCALER;}
                                else if(TAG_POINT_Y > global.getSurfaceY()) {
                                    TAG_POINT_Y = global.getSurfaceY();
                                }

                                // Resizes the parent to the surface's current size after the new
                                // scale is stored.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRtmpLiveSurfaceview.getWidth(), mRtmpLiveSurfaceview.getHeight());
                                mRelativePlayerView.setLayoutParams(params);

                                DBLog.d("MtSpotCamViewBABY","mPlayerContainer "+mPlayerContainer.getHeight()+" "+ mPlayerContainer.getWidth());
                                DBLog.d("MtSpotCamViewBABY", "mRelativePlayerView " + mRelativePlayerView.getHeight() + " " + mRelativePlayerView.getWidth());
                                DBLog.d("MtSpotCamViewBABY","mRtmpLiveSurfaceview "+mRtmpLiveSurfaceview.getHeight() +" "+ mRtmpLiveSurfaceview.getWidth());
                                DBLog.d("MtSpotCamViewBABY","mPlayBtn "+mPlayBtn.getHeight() +" "+ mPlayBtn.getWidth());
                                DBLog.d("MtSpotCamViewBABY","mTopDateText "+mTopDateText.getHeight() +" "+ mTopDateText.getWidth());
                                DBLog.d("MtSpotCamViewBABY","mSeekbar "+mSeekbar.getHeight() +" "+ mSeekbar.getWidth());
                            }
                        }

                        break;
                }
                // Returning true consumes every touch so later events of the gesture keep
                // arriving.
                return true;
            }
        });
    }

    public void doTimeUpdate() {

        // Called from the polling thread; all view work runs on the UI thread, and any exception
        // inside is swallowed so one bad tick is skipped.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SimpleDateFormat df = null;
                    Calendar c = null;
                    Long time = null;

                    c = Calendar.getInstance();
                    // Playback time from the surface view in milliseconds; it is divided by 1000
                    // for comparison with the event second.
                    time = Long.valueOf(mRtmpLiveSurfaceview.getTime());
                    if (mTopDateText.getVisibility() == View.VISIBLE) {
                        df = new SimpleDateFormat("EEEE,MMM d ,yyyy, hh:mm:ss a", Locale.getDefault());

                        MySpotCamGlobalVariable my = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
                        long timeAfterTimeZoneAdj = time;
                        // The application time offset is in seconds, added as ms, and formatting
                        // in UTC then shows the offset-adjusted clock without applying the device
                        // time zone a second time.
                        timeAfterTimeZoneAdj += (my.getTimeOffset()) * 1000;

                        c.setTimeInMillis(timeAfterTimeZoneAdj);
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String mTextTopDate = df.format(c.getTime());

                        mTopDateText.setText(mTextTopDate);
                    }

                    DBLog.d(TAG, "time: " + time);
                    DBLog.d(TAG, "mPlay30StartTime: " + mPlay30StartTime);
                    // The first tick after creation records the event start, saves the surface's
                    // laid-out size as the initial zoom size and sizes the bars; it does not move
                    // the seek bar.
                    if (mPlay30StartTime == -1) {
                        mPlay30StartTime = mTime;

                        DBLog.d("MtSpotCamViewBABY", "mPlay30StartTime " +  mPlay30StartTime);
                        MySpotCamGlobalVariable my = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
                        my.setSurfaceinitheight(mRtmpLiveSurfaceview.getHeight());
                        my.setSurfaceinitwidth(mRtmpLiveSurfaceview.getWidth());

                        ///在这里调指令做修改为黑边
                        sizeLetterboxBars();
                    } else {
                        // progress in percent of the event duration
                        int tempSeek = (int) ((time / 1000 - mPlay30StartTime) * 100f / EVENT_PLAY_DURATION);

                        // Progress is elapsed seconds times 100 over 30: time (mTime+15)*1000
                        // gives 50; past 30 s the value exceeds 100 and playback stops.
                        if (tempSeek > 100) {
                            switchPlay(false);
                        } else if (!isSeekbarTouch) {
                            // After a user seek, the count is spent first, one tick at a time,
                            // before the thumb follows playback again.
                            if (mSeekbarUpdateCount == 0)
                                mSeekbar.setProgress(tempSeek);
                            else {


                                mSeekbarUpdateCount--;

                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    public void sizeLetterboxBars(){
        // Split the height left over by the other views between the top (ellie)
        // and bottom (goulding) bars; the bottom one gets the odd pixel.
        if (ellie != null && goulding != null) {
            // Leftover height is the container height minus the player, button, date and seek-bar
            // heights; 7 px leftover gives 3 to ellie and 4 to goulding.
            int ELLIEHeight = mPlayerContainer.getHeight()
                    -mRelativePlayerView.getHeight()-mPlayBtn.getHeight()
                    -mTopDateText.getHeight() - mSeekbar.getHeight();

            int ELLIE = 0;
            int GOULDINGHeight = 0;
            if(ELLIEHeight %2 == 1){
                ELLIE = (ELLIEHeight -1)/2;
                GOULDINGHeight = ELLIE + 1;
            }else{
                ELLIE = ELLIEHeight /2;
                GOULDINGHeight = ELLIE;
            }

            // Both bars span the full container width and are made visible once sized; this runs
            // only from the first time tick, after the views have measured heights.
            ViewGroup.LayoutParams paramsELLIE = ellie.getLayoutParams();
            paramsELLIE.width = mPlayerContainer.getWidth();
            paramsELLIE.height = ELLIE;
            ellie.setLayoutParams(paramsELLIE);

            ViewGroup.LayoutParams paramsGoulding = goulding.getLayoutParams();
            paramsGoulding.width = mPlayerContainer.getWidth();
            paramsGoulding.height = GOULDINGHeight;
            goulding.setLayoutParams(paramsGoulding);

            ellie.setVisibility(View.VISIBLE);
            goulding.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the loading spinner on the UI thread; the polling thread calls it once the stream is
     * connected and has a picture.
     */
    public void doProgreeBarUpdate() {
        getActivity().runOnUiThread(new Runnable(){
            public void run(){
                mImageProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Body of the polling thread started in onResume; it calls into this fragment's update
     * methods, which post their UI work themselves.
     */
    class updateTimeRunner implements Runnable {
        public void run() {
            // Ends once onPause sets mThreadExit or the thread is interrupted. It polls every 1 s
            // while stopped and every 0.5 s while playing. The thread is not joined; the interrupt
            // from onPause cuts a sleep in progress short.
            while (!Thread.currentThread().isInterrupted() && !mThreadExit) {
                try {

                    // The spinner check runs in both modes, so it can be hidden even while
                    // stopped.
                    if(mRtmpLiveSurfaceview.isConnected() && mRtmpLiveSurfaceview.isGotPicture() && mImageProgressBar.getVisibility() == View.VISIBLE)
                        doProgreeBarUpdate();

                    // idle while stopped
                    if (mPlayMode == PlayMode.STOP) {
                        Thread.sleep(1000);
                        continue;
                    }

                    // check is timeout or not
                    reConnection();
                    // Runs after reconnection, every 0.5 s while playing.
                    doTimeUpdate();

                    // wait 0.5 sec
                    Thread.sleep(500);

                } catch (InterruptedException e) {
                    // Restores the interrupt flag cleared by sleep() so the loop condition ends
                    // the thread; other exceptions are swallowed and polling goes on.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {

                }
            }
        }
    }

}
