/*
 * Plays back one recorded film in a fragment: it streams from a URL passed in its arguments to a
 * surface view, and lets the user rename, share, delete, seek, mute and toggle full screen.
 * onCreateView reads the arguments, binds the views and starts a background thread that calls
 * doTimeUpdate about every 800 ms. onActivityCreated then wires the button listeners. onStart
 * marks the state as playing, so each onResume starts the stream after creating the surface's
 * handler, and onPause stops it and unmutes the device. The rename, seek, delete and keep-alive
 * requests go through TestAPI using the film's uid, cid, vid and name.
 */
package com.zendelix.pad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.rtmp.RtmpLiveSurfaceview;
import com.zendelix.shared.web.TestAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PlayfilmFragment extends Fragment {
	
	private View mView;
	
	// dialog
	private ProgressDialog mDialog;
	
	// TopLeft
	private EditText mFileNameText;
	
	// TopRight
	private TextView mDateText;
	
	// display all fragment
	private LinearLayout mPlayFilmFragment;
	
	// bottomer
	private RelativeLayout mBottomBar;
	
	// outsider
	private RelativeLayout mPlayerContainer;
	
	// topper
	private RelativeLayout mTopBar;
	
	//play view layer
	private RtmpLiveSurfaceview mRtmpLiveSurfaceview;
	private RelativeLayout mRelativePlayerView;
	
	//button
	private ImageButton mImgEditBtn;
	private ImageButton mImgPlayBtn;
	private ImageButton mImgZoomBtn;
	private ImageButton mImgVoiceBtn;
	
	private ImageButton mImgShareBtn;
	private ImageButton mImgFbBtn;
	private ImageButton mImgTwBtn;
	private ImageButton mImgMailBtn;
	
	private ImageButton mImgDelBtn;
	private SeekBar mSeekbar;
	
	private TextView mCurrentTimeText;
	private TextView mDurationTimeText;
	
	// play status
	private enum PlayStatus {
		PLAY, STOP
	};
	/**
	 * Shared by the play button, onStart, onResume, startStreaming and stopStreaming. Because
	 * onStart sets PLAY, returning to the screen restarts playback even if the user had stopped
	 * it.
	 */
	private PlayStatus mPlayStatus = PlayStatus.STOP;
	
	private String TAG = "PlayfilmFragment";
	private boolean mFullScreen = false;
	
	private String mUid;
	private String mCid;
	private String mVid;
	
	private String mPath = "";
	private String mName = "";
	private String mFileName = "";
	/**
	 * Seconds, not milliseconds: onCreateView multiplies it by 1000 for the date label, and
	 * doTimeUpdate compares it with stream seconds for the keep-alive.
	 */
	private long mStartTime;
	/**
	 * Film length in seconds. It is used for the duration label, the seek target and the
	 * percentage shown on the seek bar.
	 */
	private long mDuration;
	
	private boolean isShare = false;
	private InputMethodManager imm;
	/**
	 * Set while the user drags the seek bar, so that doTimeUpdate does not move the thumb under
	 * their finger.
	 */
	private boolean isSeekbarTouch = false;
	/**
	 * Number of upcoming clock ticks that leave the seek bar alone after a seek.
	 * onStopTrackingTouch sets it to 3, and doTimeUpdate counts it down to 0.
	 */
	private int mSeekbarUpdateCount = 0;
	/**
	 * True while the name field is editable. The edit button toggles it, and onResume resets it to
	 * false together with the read-only filter.
	 */
	private boolean isEditRenameEnable = false;
	
	// Facebook
	private CallbackManager callbackManager;
    private ShareDialog mFbDialog;
    
    //zoom
    private float WIDTH = 0, HEIGHT = 0; 
    private float SCALER = 1;
    private float INIT_WIDTH,INIT_HEIGHT;
    private double TAG_POINT_X = 0.0, TAG_POINT_Y = 0.0;
    private long pressTime = 0;
    private float START_POINT_X, START_POINT_Y;
    private float INIT_DIST = 0f;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;   // initial state
    
    //volume
    private boolean muter = false;
    
    //timer
    private Thread mTimeThread;
    
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		
		// The SDK is initialised before the callback manager is created and before
		// onActivityCreated builds the share dialog that uses it.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		this.callbackManager = CallbackManager.Factory.create();
		
		mView = inflater.inflate(R.layout.pad_playfilm_fragment, container, false);

		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		Bundle mBundle = getArguments();
		// Without arguments every field keeps its default: empty strings, and zero for duration
		// and start time.
		if(mBundle != null) {
			mDuration = mBundle.getLong("duration");
			mName = mBundle.getString("name");
			mFileName = mBundle.getString("filename");
			mStartTime = mBundle.getLong("startTime");
			mUid = mBundle.getString("uid");
			mCid = mBundle.getString("cid");
			mVid = mBundle.getString("vid");
			mPath = mBundle.getString("filmUrl");
		}
		
		mDialog = new ProgressDialog(this.getActivity());
	    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    mDialog.setMessage(getString(R.string.dialog_please_wait));
	    mDialog.setIndeterminate(true);
	    mDialog.setCanceledOnTouchOutside(false);
		
		mFileNameText = (EditText) mView.findViewById(R.id.textTopLeft);
		mFileNameText.setText(mFileName);
		
		// FileName & Date format changer
		mDateText = (TextView) mView.findViewById(R.id.textDateTopRight);
		Calendar c = Calendar.getInstance();
		// The start time arrives in seconds, and Calendar expects milliseconds.
		c.setTimeInMillis(mStartTime * 1000);
		
		SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault());
		mDateText.setText(formatter.format(c.getTime()));
		
		// display all layer
		mPlayFilmFragment = (LinearLayout) mView.findViewById(R.id.playFilmFragment);
		
		// bottomer layer
		mBottomBar = (RelativeLayout) mView.findViewById(R.id.bottomer);
		
		// outsider layer
		mPlayerContainer = (RelativeLayout) mView.findViewById(R.id.outsider);
		
		// topper layer
		mTopBar = (RelativeLayout) mView.findViewById(R.id.topper);
		
		// button image
		mImgEditBtn = (ImageButton) mView.findViewById(R.id.imgEditBtn);
		mImgPlayBtn = (ImageButton) mView.findViewById(R.id.imgPlayBtn);
		mImgZoomBtn = (ImageButton) mView.findViewById(R.id.imgZoomBtn);
		mImgVoiceBtn = (ImageButton) mView.findViewById(R.id.imgVoiceBtn);
		
		mImgShareBtn = (ImageButton) mView.findViewById(R.id.imgShareBtn);
		mImgFbBtn = (ImageButton) mView.findViewById(R.id.imgFbBtn);
		mImgTwBtn = (ImageButton) mView.findViewById(R.id.imgTwBtn);
		mImgMailBtn = (ImageButton) mView.findViewById(R.id.imgMailBtn);
		
		mImgDelBtn = (ImageButton) mView.findViewById(R.id.imgDelBtn);
		
		mSeekbar = (SeekBar) mView.findViewById(R.id.seekBar);
		
		mCurrentTimeText = (TextView) mView.findViewById(R.id.playfilm_fragment_ctime_textview);
		mDurationTimeText = (TextView) mView.findViewById(R.id.playfilm_fragment_dtime_textview);
		mDurationTimeText.setText(timeFormat(mDuration));
		
		showShareButton();
		
		// surface that shows the video stream
		mRtmpLiveSurfaceview = (RtmpLiveSurfaceview) mView.findViewById(R.id.playFilmView);
		mRelativePlayerView = (RelativeLayout) mView.findViewById(R.id.RelativePlayerViewInside);
		
		// The clock thread starts before onActivityCreated wires the listeners. onDestroyView
		// interrupts it and drops the reference.
		updateTimeRunner runner = new updateTimeRunner();
		mTimeThread = new Thread(runner);
		mTimeThread.start();
		
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		DBLog.d(TAG, "onActivityCreated");
		
		mImgEditBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isEditRenameEnable){
					mImgEditBtn.setImageResource(R.drawable.btn_edit);
					imm.hideSoftInputFromWindow(mFileNameText.getWindowToken(), 0);
					mFileNameText.setCursorVisible(false);
					// Locks the field again. A non-empty insertion is replaced with nothing, and a
					// deletion (empty source) is replaced with the text it would remove, so the
					// text cannot change.
					mFileNameText.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							if(source.length() < 1) {
								return dest.subSequence(dstart, dend);
							}
							return "";
						}
					} });
					TestAPI mTest = new TestAPI();
					
					DBLog.d("test", "mCid=" + mCid + " mVid=" + mVid);
					
					// The name is read after the field is locked, so it is the text as the user
					// left it.
					final String newName = mFileNameText.getText().toString();
					mTest.renameFilm(newName, mCid, mVid, new TestAPI.TestAPICallback<Boolean>() {
						@Override
						public void onComplete(Boolean response) {
							// A null or false response counts as a failure, which restores the
							// last accepted name.
							if (Boolean.TRUE.equals(response)) {
								mFileName = newName;
							} else {
								onFail();
							}
						}
						
						@Override
						public void onFail() {
							// Posting puts the text reset on the view's UI thread, whatever thread
							// the callback runs on. The displayed name then reverts to mFileName.
							mFileNameText.post(new Runnable() {
								@Override
								public void run() {
									mFileNameText.setText(mFileName);
								}
							});
						}
					});
				} else {
					mImgEditBtn.setImageResource(R.drawable.btn_name_saver);
					mFileNameText.requestFocus();
					mFileNameText.setCursorVisible(true);
					imm.showSoftInput(mFileNameText, InputMethodManager.SHOW_IMPLICIT);
					// Returning null from the filter accepts every edit unchanged, so the field
					// becomes freely editable.
					mFileNameText.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
				}
				// Toggled after either branch, so the next tap runs the other branch.
				isEditRenameEnable = !isEditRenameEnable;
			}
		});
		
		mImgPlayBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mPlayStatus == PlayStatus.STOP) {
					// The icon shows the stop image while playing and the play image while
					// stopped.
					mImgPlayBtn.setImageResource(R.drawable.video_stop);
					startStreaming();
				} else {
					mImgPlayBtn.setImageResource(R.drawable.video_play);
					stopStreaming();
				}
			}
		});
		
		mImgZoomBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				((PlayFilmActivity) getActivity()).display_customer_bar(mFullScreen);
				
				// The activity is told the state from before this toggle. Going full screen hides
				// both bars and clears the backgrounds, and leaving it restores them on white.
				mFullScreen = !mFullScreen;
				if(mFullScreen) {
					mImgZoomBtn.setImageResource(R.drawable.video_normal);
					
					mTopBar.setVisibility(View.GONE);
					mBottomBar.setVisibility(View.GONE);
					mPlayerContainer.setBackgroundColor(Color.TRANSPARENT);
					mPlayFilmFragment.setBackgroundColor(Color.TRANSPARENT);
					
				} else {
					mImgZoomBtn.setImageResource(R.drawable.video_zoom);
					
					mTopBar.setVisibility(View.VISIBLE);
					mBottomBar.setVisibility(View.VISIBLE);
					mPlayerContainer.setBackgroundColor(Color.WHITE);
					mPlayFilmFragment.setBackgroundColor(Color.WHITE);
					
				}
			}
		});
		
		mImgVoiceBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				DBLog.d("mImgVoiceBtn", "mImgVoiceBtn muter " + muter);
				// The flag is flipped first, so voiceMute gets the new state. startStreaming
				// reapplies the same flag after onPause has unmuted.
				muter = !muter;
				
				voiceMute(muter);
					
				if(muter) {
					mImgVoiceBtn.setImageResource(R.drawable.video_vo);
				} else {
					mImgVoiceBtn.setImageResource(R.drawable.video_mute);
				}
				DBLog.d("mImgVoiceBtn", "mImgVoiceBtn muter " + muter);
			}
		});
		
		mImgShareBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips the flag. showShareButton then shows or hides the three share targets and
				// swaps the share icon.
				if(isShare) {
					isShare = false;
				} else {
					isShare = true;
				}
				showShareButton();
			}
		});
		
		mImgFbBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The shared link is built from the host string resource plus the uid, cid and vid
				// path segments. The mail and tweet buttons use the same link.
				sendFbShare(getString(R.string.host_server_ip) + "/myspotcam/filmvideo/" + mUid + "/" + mCid + "/" + mVid);
			}
		});
		
		mImgTwBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(getActivity(), WebViewActivity.class);
				String url = "";
		        
				// The link is URL-encoded because it travels as a query parameter value inside the
				// tweet URL. If encoding fails, the raw link is used instead.
				try {
					url = URLEncoder.encode(getString(R.string.host_server_ip) + "/myspotcam/filmvideo/" + mUid + "/" + mCid + "/" + mVid, "utf-8");
				} catch (UnsupportedEncodingException e) {
					url = getString(R.string.host_server_ip) + "/myspotcam/filmvideo/" + mUid + "/" + mCid + "/" + mVid;
				}
				
				// The tweet page opens inside the app's own WebViewActivity, which receives the
				// full URL in the "url" extra.
				mIntent.putExtra("url", "http://twitter.com/intent/tweet?hashtags=SpotCam&text=Check+me+on+My+SpotCam%21&url=" + url);
				
				startActivity(mIntent);
			}
		});
		
		mImgMailBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A plain-text send intent wrapped in a chooser. If no app can handle it,
				// ActivityNotFoundException is caught and nothing happens.
				Intent email = new Intent(Intent.ACTION_SEND);

				email.setType("text/plain");
				email.putExtra(Intent.EXTRA_EMAIL, new String[] {"recipient@example.com"});
				email.putExtra(Intent.EXTRA_SUBJECT, "I have shared a SpotCam film with you!");
				email.putExtra(Intent.EXTRA_TEXT, "Check me on My SpotCam! <a href='" + getString(R.string.host_server_ip) + "/myspotcam/filmvideo/" + mUid + "/" + mCid + "/" + mVid + "'>Here!</a>");
				try {
					startActivity(Intent.createChooser(email, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					
				}
			}
		});
		
		mImgDelBtn.setOnClickListener(new ImageButton.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				TestAPI mTest = new TestAPI();
				
				DBLog.d("test", "url mUid=" + mUid + " mCid=" + mCid + " mVid=" + mVid);
				
				// A failed delete request is ignored, and the film stays on screen.
				mTest.deleteFilm(mUid, mCid, mVid, new TestAPI.TestAPICallback<Boolean>() {
					
					@Override
					public void onFail() {
					}
					
					@Override
					public void onComplete(Boolean response) {
						// The screen closes only when the server confirms the delete and the
						// fragment is still attached. On failure the film stays shown.
						Activity activity = getActivity();
						if (activity != null && Boolean.TRUE.equals(response)) {
							activity.finish();
						}
					}
				});
				
			}
		});
		
		// The dialog is tied to this fragment and reports through the callback manager created in
		// onCreateView. Success and error are only logged, and cancel does nothing.
		mFbDialog = new ShareDialog(this);
        mFbDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>() {
	           public void onSuccess(Sharer.Result result) {
	               DBLog.d(TAG,"onSuccess");
	        	   
	           }
	           public void onError(FacebookException error) {
	               DBLog.d(TAG,"onError");
	           }
	           public void onCancel() {
	           }
        });
		
	}
	
	/**
	 * Sets all three share targets, and the share icon, from isShare. The targets become INVISIBLE
	 * rather than GONE, so they keep their layout space.
	 */
	private void showShareButton() {
		if(!isShare) {
			mImgFbBtn.setVisibility(View.INVISIBLE);
			mImgTwBtn.setVisibility(View.INVISIBLE);
			mImgMailBtn.setVisibility(View.INVISIBLE);
			mImgShareBtn.setImageResource(R.drawable.btn_share);
		} else {
			mImgFbBtn.setVisibility(View.VISIBLE);
			mImgTwBtn.setVisibility(View.VISIBLE);
			mImgMailBtn.setVisibility(View.VISIBLE);
			mImgShareBtn.setImageResource(R.drawable.btn_share_o);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};
	
	@Override
	public void onStart() {
		super.onStart();
		
		// This makes onResume start streaming every time the fragment comes to the foreground.
		mPlayStatus = PlayStatus.PLAY;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The surface's handler is created before startStreaming runs below. onPause destroys it
		// after stopping the stream.
		mRtmpLiveSurfaceview.HandlerCreate();
		// The same read-only filter as in the edit button, applied on every resume so the field
		// starts locked. isEditRenameEnable is reset to match.
		mFileNameText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if(source.length() < 1) {
					return dest.subSequence(dstart, dend);
				}
				return "";
			}
		} });
		
		isEditRenameEnable = false;
		
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the last reported progress (0 to 100), so that the seek on release uses the
			// final thumb position.
			int progressChanged = 0;
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				progressChanged = progress;
				DBLog.d(TAG, "onProgressChanged:" + progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isSeekbarTouch = true;
				DBLog.d(TAG, "onStartTrackingTouch");
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				TestAPI mTest = new TestAPI();
				
				DBLog.d(TAG, "(progressChanged*mDuration/100):" + (progressChanged*mDuration/100));
				// Converts the percentage into seconds with long arithmetic. For example, 50
				// percent of a 240-second film gives 50*240/100 = 120.
				mTest.playbackSecond(mName, (progressChanged*mDuration/100), 0);
				isSeekbarTouch = false;
				// Leaves the bar unchanged for three ticks, about 2.4 seconds at 800 ms, while the
				// stream moves to the new position.
				mSeekbarUpdateCount = 3;
			}
		});
		
		if(mPlayStatus == PlayStatus.PLAY) {
			mImgPlayBtn.setImageResource(R.drawable.video_stop);
			startStreaming();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// The stream stops first, then the surface handler is destroyed. The device is unmuted,
		// but muter is kept, so the user's choice comes back on resume.
		stopStreaming();
		mRtmpLiveSurfaceview.HandlerDestroy();
		voiceMute(false);
		DBLog.d("mImgVoiceBtn", "mImgVoiceBtn false muter " + muter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (mTimeThread != null) {
			mTimeThread.interrupt();
			mTimeThread = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		DBLog.d(TAG, "onDestroy");
		
	}
	
	private void dumpEvent(MotionEvent event) {
        // Indexed by the masked action code. Codes 7 to 9 get placeholder labels so that indexing
        // stays in bounds up to 9.
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,"POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
              || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // Shifting the raw action moves the pointer index bits down to the low end.
            sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        for (int i = 0 ; i < event.getPointerCount(); i++) {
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

	// Calculate the mid point of the first two fingers
	private void midPoint(PointF point, MotionEvent event) {
		// The two x values and the two y values are summed and then halved. Points (100,200) and
		// (300,400) give (200,300). The event must have at least two pointers.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
	    point.x = x / 2;
	    point.y = y / 2;
	}
	 
	  // Determine the space between the first two fingers
	private float spacing(MotionEvent event) {
	  // Euclidean distance between pointers 0 and 1. Points (0,0) and (3,4) give 5.
	  float x = event.getX(0) - event.getX(1);
	  float y = event.getY(0) - event.getY(1);
	  return (float) Math.sqrt(x * x + y * y);
	}
	
	private void panSurfaceBy(Float moveX, Float moveY) {
		MySpotCamGlobalVariable mMySpotCamGlobalVariable = ((MySpotCamGlobalVariable) getActivity().getApplicationContext());
		
		// A horizontal move is kept only if the surface's left edge stays between containerWidth
		// minus surfaceWidth and 0. A 1500-wide surface in a 1000-wide container may sit from -500
		// to 0. A move outside that range is dropped whole, not clamped.
		if(((mRtmpLiveSurfaceview.getX() + moveX) >= (mRelativePlayerView.getWidth() - mRtmpLiveSurfaceview.getWidth())) && ((mRtmpLiveSurfaceview.getX() + moveX) <= 0)) {
			mMySpotCamGlobalVariable.setSurfaceX(mRtmpLiveSurfaceview.getX() + moveX);
			mRtmpLiveSurfaceview.setX(mRtmpLiveSurfaceview.getX() + moveX);
		}
		// The same bound on the vertical axis, checked on its own, so a diagonal drag can move one
		// axis and not the other. Each accepted position is also stored on the application object.
		if(((mRtmpLiveSurfaceview.getY() + moveY) >= (mRelativePlayerView.getHeight() - mRtmpLiveSurfaceview.getHeight())) && ((mRtmpLiveSurfaceview.getY() + moveY) <= 0)) {
			mMySpotCamGlobalVariable.setSurfaceY(mRtmpLiveSurfaceview.getY() + moveY);
			mRtmpLiveSurfaceview.setY(mRtmpLiveSurfaceview.getY() + moveY);
		}
	}

	public void startStreaming() {
		// Each start points the surface at the film URL and requests playback from second 0 under
		// the film name, so playback always begins from the start, not where it stopped.
		mRtmpLiveSurfaceview.setUrlPath(mPath);
		TestAPI mTest = new TestAPI();
		mTest.playbackSecond(mName, (long)0, 0);
		
		mPlayStatus = PlayStatus.PLAY;
		// Reapplies the current mute choice, because onPause unmutes the streams.
		voiceMute(muter);
	}

	public void stopStreaming() {
		mRtmpLiveSurfaceview.stop();
		mPlayStatus = PlayStatus.STOP;
	}

    private void sendFbShare(String sUri) {
        // If the share dialog cannot show link content, nothing happens.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
        	ShareLinkContent content = new ShareLinkContent.Builder()
    				.setContentUrl(Uri.parse(sUri))
    				.build();
        	mFbDialog.show(content);
        }
	}

	private String timeFormat(long nSec){
		String str = "";
		// For an hour or more the format is h:mm:ss. For example, 3725 seconds gives 1, 125/60 = 2
		// and 5, which prints "1:02:05".
		if (nSec >= 3600) {
			return String.format(Locale.getDefault(), "%d:%02d:%02d", nSec / 3600, (nSec % 3600) / 60, nSec % 60);
		}
		SimpleDateFormat formatter;
		// Shorter times use mm:ss from a Calendar. For example, 125 seconds sets minute 2 and
		// second 5, which prints "02:05".
		formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		// Only minute and second are set on the current time. Values of an hour or more are
		// formatted above, so the minutes never overflow into the hour here.
		c.set(Calendar.MINUTE, (int) (nSec / 60));
		c.set(Calendar.SECOND, (int) (nSec % 60));
		str = formatter.format(c.getTime());
		
		return str;
	}
	
	class updateTimeRunner implements Runnable{
		
		@Override
		public void run() {
			// Runs until the thread is interrupted. Restoring the interrupt flag in the catch ends
			// the loop. Any other exception, such as a tick after the fragment is detached, ends it
			// too, since it would come again on every pass without the sleep.
			while (!Thread.currentThread().isInterrupted()) {
                try {
                	doTimeUpdate();
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
		}

	}

	public void doTimeUpdate() {
		// Reads and updates views, so all of the work runs on the UI thread. If the fragment is
		// detached, getActivity() is null and the call throws, which ends the clock loop.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Calendar cal = Calendar.getInstance();
				String t = mRtmpLiveSurfaceview.getTime();
				
				// An empty time from the surface becomes -1 ms. Integer division turns that into 0
				// seconds, so the label reads "00:00".
				if(t.equals("")) t = "-1";

				long nEndTime = Long.parseLong(t);
				// When the start time is -1, the label stays at "00:00" and no progress update or
				// keep-alive runs.
				if(mStartTime == -1)
					mCurrentTimeText.setText("00:00");
				else {
					mCurrentTimeText.setText(timeFormat(nEndTime/1000));
					// The stream time is in milliseconds, so it is divided by 1000 to get seconds
					// and then taken as a percentage of the film length. 60000 ms of a 240-second
					// film gives 25. A zero duration gives infinity, which casts to
					// Integer.MAX_VALUE and skips the block below, or NaN when the time is also 0,
					// which casts to 0.
					int progressBarNow = (int)((nEndTime/1000.0f)*100/mDuration);
					// Positions past the end of the film are not reflected on the seek bar and
					// send no keep-alive.
					if(progressBarNow <= 100) {
						// set the seekbar progress
						if(!isSeekbarTouch) {
							// The bar follows the stream only when no drag is active and the
							// post-seek countdown has reached zero.
							if(mSeekbarUpdateCount == 0) {
								mSeekbar.setProgress(progressBarNow);
							} else {
								mSeekbarUpdateCount--;
							}
						}
						
						// keep the stream alive every 15 seconds
						if((nEndTime/1000 - mStartTime) % 15 == 0) {
							// The keep-alive fires on ticks where the stream second minus the
							// start time is a multiple of 15. It sends the text after the last
							// slash of the film URL as its identifier. Both responses are ignored.
							String[] getPort = mPath.split("/");
							if(getPort.length > 0) {
								TestAPI mTest = new TestAPI();
								mTest.keepAlive(getPort[getPort.length-1].toString(), 0, new TestAPI.TestAPICallback<Boolean>() {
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
				}
				
			}
		});

	}
	
	private void voiceMute(boolean muterAction) {
		// From API 23 each stream is muted or unmuted with adjustStreamVolume. Older versions use
		// setStreamMute. Both paths change the device's alarm and music streams, not only this
		// player.
		if(Build.VERSION.SDK_INT >= 23) {// marshmallow
			AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			if(muterAction) {
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, 0);
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);

			} else {
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, 0);
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
			}
		} else {
			AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setStreamMute(AudioManager.STREAM_ALARM, muterAction);
			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, muterAction);
		}
	}

}
