/*
 * Runs a dialog that plays a list of recorded films one at a time. onCreate reads the list and
 * start index from the arguments. onResume readies the RtmpView, starts a 500 ms timer whose ticks
 * are posted to the main thread, and starts the current film; onPause undoes all three. playFilm
 * resets the screen for mIndex and asks the server for a stream url, and its callback starts the
 * stream only if that film is still wanted. checkStream then drives the spinner, seek bar and
 * keep-alive from the view's state, with mIsPlaying, mIndex and mName as the state these paths
 * share.
 */
package com.zendelix.shared;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.zendelix.R;
import com.zendelix.shared.custom.MyFilmListData;
import com.zendelix.shared.custom.PlaybackItem;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.RtmpView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the films of "data_list" (MyFilmListData), starting with the one at "idx". Each film's
 * stream is fetched with playbackFilmRtmpUrl(cid, vid) and played from second 0 in the RtmpView,
 * as the pad film player does; the seek bar seeks with playbackSecond and the stream is kept
 * alive every 15 s. Previous and Next move through the list; Close dismisses the dialog.
 */
public class MyFilmMediaPlayerFragment extends AppCompatDialogFragment {

    private static final String TAG = "MyFilmMediaPlayerFragment";

    /**
     * Period of checkStream in ms. The keep-alive count adds this per connected tick, so 15000 /
     * 500 = 30 such ticks pass between keep-alives.
     */
    private static final int CHECK_INTERVAL = 500;
    private static final int KEEP_ALIVE_INTERVAL = 15000;

    private ArrayList<MyFilmListData> mFilmList = new ArrayList<>();
    /**
     * Position in mFilmList of the film shown. Previous and Next keep it within 0 to size - 1.
     */
    private int mIndex = 0;

    private TextView mNameText;
    private TextView mDateText;
    private TextView mCurrentTimeText;
    private TextView mDurationText;
    private RtmpView mRtmpView;
    private ProgressBar mProgressBar;
    private SeekBar mSeekBar;
    private ImageButton mPlayBtn;
    private Button mPrevBtn;
    private Button mNextBtn;

    private TestAPI mTestAPI = new TestAPI();
    /**
     * Bound to the main looper so that timer ticks, which arrive on the Timer's own thread, touch
     * views only on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Timer mCheckTimer;

    private boolean mIsPlaying = false;
    /**
     * True while the user drags the seek bar, so checkStream does not move the thumb under the
     * finger.
     */
    private boolean mIsSeekBarTouch = false;
    /** Stream url and name of the film playing, and its length in seconds. */
    private String mRtmpUrl;
    private String mName;
    private long mDuration;
    /**
     * Milliseconds of connected playback since the last keep-alive. It is reset to 0 when a film
     * starts and after each keep-alive.
     */
    private int mKeepAliveTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.VisualSearchPlayerStyle);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the dialog keeps index 0 and an empty list, and playFilm then does
            // nothing.
            mIndex = args.getInt("idx", 0);
            ArrayList<MyFilmListData> list = args.getParcelableArrayList("data_list");
            if (list != null) {
                mFilmList = list;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_film_media_player, container, false);

        mNameText = (TextView) view.findViewById(R.id.my_film_player_name);
        mDateText = (TextView) view.findViewById(R.id.my_film_player_date);
        mCurrentTimeText = (TextView) view.findViewById(R.id.my_film_player_current_time);
        mDurationText = (TextView) view.findViewById(R.id.my_film_player_duration);
        mRtmpView = (RtmpView) view.findViewById(R.id.my_film_player_rtmp);
        mProgressBar = (ProgressBar) view.findViewById(R.id.my_film_player_progress);
        mSeekBar = (SeekBar) view.findViewById(R.id.my_film_player_seekbar);
        mPlayBtn = (ImageButton) view.findViewById(R.id.my_film_player_play_btn);
        mPrevBtn = (Button) view.findViewById(R.id.my_film_player_prev_btn);
        mNextBtn = (Button) view.findViewById(R.id.my_film_player_next_btn);
        Button closeBtn = (Button) view.findViewById(R.id.my_film_player_close_btn);

        mRtmpView.enableRtmpSurfaceViewScaleGesture(false);

        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIsPlaying turns true as soon as playFilm runs, before the url arrives. A tap
                // while loading therefore stops the film, and the pending reply then finds
                // mIsPlaying false and is dropped.
                if (mIsPlaying) {
                    stopFilm();
                } else {
                    playFilm();
                }
            }
        });

        mPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous at index 0 and Next at the last index do nothing, matching the bounds
                // playFilm uses to disable the buttons.
                if (mIndex > 0) {
                    mIndex--;
                    playFilm();
                }
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIndex < mFilmList.size() - 1) {
                    mIndex++;
                    playFilm();
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only drags update the label here; checkStream sets the label itself when it
                    // moves the thumb.
                    mCurrentTimeText.setText(timeFormat(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsSeekBarTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mIsSeekBarTouch = false;
                // The seek bar counts seconds from the start of the film.
                if (mIsPlaying && mName != null) {
                    // The position is sent only when the drag ends, and only once the server has
                    // named the stream; before that a drag is not sent.
                    mTestAPI.playbackSecond(mName, seekBar.getProgress(), 0);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mRtmpView.initial();

        // A new Timer is made on each resume, because onPause cancels the old one and a cancelled
        // Timer cannot be scheduled again.
        mCheckTimer = new Timer();
        mCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkStream();
                    }
                });
            }
        }, CHECK_INTERVAL, CHECK_INTERVAL);

        // Resuming always starts the current film again from second 0.
        playFilm();
    }

    @Override
    public void onPause() {
        // The timer is cancelled and pending posts are removed before the view is released, so no
        // queued checkStream runs against a released RtmpView.
        if (mCheckTimer != null) {
            mCheckTimer.cancel();
            mCheckTimer = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        stopFilm();
        mRtmpView.release();
        super.onPause();
    }

    /** Shows the film at mIndex and asks the server for its stream. */
    private void playFilm() {
        if (mFilmList.isEmpty()) {
            return;
        }
        final MyFilmListData film = mFilmList.get(mIndex);
        // Captured for the reply's check. If Next is tapped while film 2's url is pending, mIndex
        // becomes 3 and film 2's reply is dropped.
        final int index = mIndex;

        mRtmpView.stopRtmp();
        mRtmpView.setStatus(1);
        mIsPlaying = true;
        // Cleared so that checkStream and seeking stay idle until the server sends this film's url
        // and name.
        mRtmpUrl = null;
        mName = null;
        // The list's length is used until the reply gives a positive one.
        mDuration = film.getDuringTime();
        mKeepAliveTime = 0;

        mNameText.setText(film.getName());
        // The film's start time is in seconds.
        mDateText.setText(DateFormat.getMediumDateFormat(getActivity()).format(new Date(film.getStartTime() * 1000))
                + " " + DateFormat.getTimeFormat(getActivity()).format(new Date(film.getStartTime() * 1000)));
        mSeekBar.setMax((int) mDuration);
        mSeekBar.setProgress(0);
        mCurrentTimeText.setText(timeFormat(0));
        mDurationText.setText(timeFormat(mDuration));
        mPlayBtn.setImageResource(R.drawable.video_stop);
        mProgressBar.setVisibility(View.VISIBLE);
        mPrevBtn.setEnabled(mIndex > 0);
        // E.g. a list of one film disables both buttons.
        mNextBtn.setEnabled(mIndex < mFilmList.size() - 1);

        mTestAPI.playbackFilmRtmpUrl(film.getCid(), film.getVid(), new TestAPI.TestAPICallback<PlaybackItem>() {
            @Override
            public void onComplete(PlaybackItem item) {
                // Another film may have been picked, or playing stopped, meanwhile.
                if (index != mIndex || !mIsPlaying || !isResumed()) {
                    return;
                }
                mRtmpUrl = item.getStreamUrl();
                mName = item.getName();
                // A length of 0 or less in the reply keeps the list's length.
                if (item.getDuringTime() > 0) {
                    mDuration = item.getDuringTime();
                    mSeekBar.setMax((int) mDuration);
                    mDurationText.setText(timeFormat(mDuration));
                }
                DBLog.d(TAG, "[playFilm] " + mRtmpUrl);
                mRtmpView.startRtmp(mRtmpUrl);
                // Each film plays from its first second.
                mTestAPI.playbackSecond(mName, 0, 0);
            }

            @Override
            public void onFail() {
                // Unlike onComplete, this does not check mIsPlaying, so a failure that arrives
                // after the user stopped still runs stopFilm and shows the toast.
                if (index != mIndex || !isResumed()) {
                    return;
                }
                stopFilm();
                Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void stopFilm() {
        mIsPlaying = false;
        mRtmpView.stopRtmp();
        mRtmpView.setStatus(1);
        mProgressBar.setVisibility(View.INVISIBLE);
        mPlayBtn.setImageResource(R.drawable.video_play);
    }

    /** Runs every CHECK_INTERVAL ms on the UI thread while resumed. */
    private void checkStream() {
        // There is nothing to track until a film is playing and its url has arrived.
        if (!mIsPlaying || mRtmpUrl == null) {
            return;
        }
        // The spinner stays up until the view is both connected and has a picture.
        boolean connected = mRtmpView.getRtmpIsConnected() && mRtmpView.getRtmpIsGotPicture();
        mProgressBar.setVisibility(connected ? View.INVISIBLE : View.VISIBLE);
        if (!connected) {
            return;
        }

        // The stream time is in milliseconds from the start of the film.
        String time = mRtmpView.getRtmpTime();
        if (time != null && !time.isEmpty()) {
            // E.g. a time of "83500" gives 83 s. A reading below 0 or past the film's length
            // leaves the bar and label as they are.
            long second = Long.parseLong(time) / 1000;
            if (second >= 0 && second <= mDuration && !mIsSeekBarTouch) {
                mSeekBar.setProgress((int) second);
                mCurrentTimeText.setText(timeFormat(second));
            }
        }

        // Only ticks that get this far are counted, so time spent buffering does not count toward
        // the keep-alive.
        mKeepAliveTime += CHECK_INTERVAL;
        if (mKeepAliveTime >= KEEP_ALIVE_INTERVAL) {
            mKeepAliveTime = 0;
            // The keep-alive key is the last path segment of the stream url.
            String[] segments = mRtmpUrl.split("/");
            // E.g. a url ending in /play/abc sends the key abc.
            if (segments.length > 0) {
                // The reply is ignored either way; the next attempt comes after another 15 s of
                // connected play.
                mTestAPI.keepAlive(segments[segments.length - 1], 0, new TestAPI.TestAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean response) {
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        }
    }

    private String timeFormat(long sec) {
        // E.g. 125 s gives "02:05". Minutes are not wrapped into hours, so 3725 s gives "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d", sec / 60, sec % 60);
    }
}
