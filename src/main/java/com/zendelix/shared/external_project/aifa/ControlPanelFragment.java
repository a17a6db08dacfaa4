/*
 * Runs a remote control panel screen for a device whose status is fetched and whose keys are sent
 * through the host activity, which must implement OnCallAifaWebAPIListener. On attach the host is
 * cast and kept. onCreateView inflates the layout and wires every widget in initialWidget. onStart
 * schedules a status request 400 ms later and registers a status handler, and both of them repaint
 * the text and icon views from a Bundle of flags. Each panel button swaps the panel image while it
 * is held and sends one numbered command when released. The four option buttons slide out of, or
 * back to, the more button. One lazily created progress dialog is shared by every request, and the
 * density ratio and more-button origin are also shared between the touch handlers and
 * animTranslate.
 */
package com.zendelix.shared.external_project.aifa;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

/**
 * The fragment keeps no device state apart from what its views show. Command replies only close
 * the dialog, so the views are redrawn only by the two status handlers set up in onStart.
 */
public class ControlPanelFragment extends Fragment {
    /**
     * These views are filled by changeStateMode, changeStateTemperature and changeStateTimer. They
     * are looked up at the end of initialWidget, so none of them is set before onCreateView has
     * run.
     */
    TextView mTextMode, mTextTemperature, mTextTimer;
    
    /**
     * These are the four option buttons moved by the more button. They are ImageButtons because
     * animTranslate takes an ImageButton whose layout params it rewrites.
     */
    ImageButton mButtonFreeze, mButtonFresh, mButtonTimer, mButtonSleep;
    /**
     * mImageControlPanel is the panel picture swapped by changeControlPanelState. The other five
     * are status icons shown or hidden by the changeState methods.
     */
    ImageView mImageControlPanel, mImageDirection, mImageFan, mImageFrozen, mImageFresh, mImageSleep;
    Button mButtonMode, mButtonDirection, mButtonFan, mButtonPower, mButtonMore, mButtonTemperatureUp, mButtonTemperatureDown;
    /**
     * Holds the animation most recently built by animTranslate. Each call overwrites it, so after
     * the more button opens the options it refers only to the timer button's animation.
     */
    private Animation mAnimationTranslate;
    
    /**
     * Screen density read in initialWidget and used to turn the dp offsets into pixels. With a
     * density of 2.0 the sleep offset of -100 dp becomes -200 px.
     */
    private float mDPIRatio;
    /**
     * Created on first use in showProgressDialog and then reused by every request, so all requests
     * show and hide the same dialog.
     */
    ProgressDialog mProgressDialog;
    /**
     * The host activity, set in onAttach. Every request path checks it for null before sending
     * anything.
     */
    OnCallAifaWebAPIListener mAifaWebAPICallback;
    /**
     * Kept so that onStop can remove the delayed status request before it fires. Each onStart
     * replaces it with a new Handler.
     */
    private Handler mStartHandler;
    
    // control panel state
    private final int
    	CONTROL_PANEL_NO_CLICK = 1,
    	CONTROL_PANEL_POWER_CLICK = 2,
		CONTROL_PANEL_MODE_CLICK = 3,
		CONTROL_PANEL_DIRECTION_CLICK = 4,
		CONTROL_PANEL_FAN_CLICK = 5,
		CONTROL_PANEL_TEMP_UP_CLICK = 6,
		CONTROL_PANEL_TEMP_DOWN_CLICK = 7,
		CONTROL_PANEL_MORE_CLICK = 8;
    
    /**
     * Mode values picked from the boolean mode flags of a status Bundle. NONE and any unknown
     * value both clear the mode text.
     */
    private final int
    	STATE_MODE_NONE  = 0,
    	STATE_MODE_AUTO  = 1,
    	STATE_MODE_FAN   = 2,
    	STATE_MODE_COOL  = 3,
    	STATE_MODE_DRY   = 4,
    	STATE_MODE_HEAT  = 5;
    
    /**
     * Timer values compared directly with the "timer" int of a status Bundle. -1 means no timer
     * and 1 to 10 are hour counts. 0 has no constant, so a missing key (getInt gives 0) or a value
     * such as 11 falls to the default and clears the text.
     */
    private final int 
    	STATE_TIMER_NONE = -1,
    	STATE_TIMER_01H  = 1,
    	STATE_TIMER_02H  = 2,
    	STATE_TIMER_03H  = 3,
    	STATE_TIMER_04H  = 4,
    	STATE_TIMER_05H  = 5,
    	STATE_TIMER_06H  = 6,
    	STATE_TIMER_07H  = 7,
    	STATE_TIMER_08H  = 8,
    	STATE_TIMER_09H  = 9,
    	STATE_TIMER_10H  = 10;
    
    /**
     * Direction values. NONE hides the direction icon, and MANUAL and AUTO each pick a different
     * drawable.
     */
    private final int
    	STATE_DIRECTION_NONE   = 0,
    	STATE_DIRECTION_MANUAL = 1,
    	STATE_DIRECTION_AUTO   = 2;

    /**
     * Fan values. WEAK, MEDIAN and STRONG are reached only when the status Bundle also has
     * fan_manual set.
     */
    private final int 
    	STATE_FAN_NONE   = 0,
    	STATE_FAN_AUTO   = 1,
    	STATE_FAN_WEAK   = 2,
    	STATE_FAN_MEDIAN = 3,
    	STATE_FAN_STRONG = 4;
    
    /**
     * Sleep, frozen and fresh each use 1 for off and 2 for on. Any other value hides the icon
     * through the default branch.
     */
    private final int
    	STATE_SLEEP_OFF = 1,
		STATE_SLEEP_ON  = 2;
    
    private final int
    	STATE_FROZEN_OFF = 1,
		STATE_FROZEN_ON  = 2;
    
    private final int
    	STATE_FRESH_OFF = 1,
		STATE_FRESH_ON  = 2;
    
    // more options show location offset
    private final int
    	DP_X_OFFSET_SLEEP  = -100,
		DP_Y_OFFSET_SLEEP  = 38,
		DP_X_OFFSET_FREEZE = -35,
		DP_Y_OFFSET_FREEZE = 68,
		DP_X_OFFSET_FRESH  = 100,
		DP_Y_OFFSET_FRESH  = 38,
		DP_X_OFFSET_TIMER  = 35,
		DP_Y_OFFSET_TIMER  = 68;
    
    // more option button location & show/hide recorder
    private Point mBtnMoreLocation = null;
    /**
     * Flipped on every release of the more button. True means the options are out, so the next
     * release pulls them back.
     */
    private Boolean mIsShowMoreOption = false;
    
    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public ControlPanelFragment() { }
    
    /**
     * Fails at attach time with a ClassCastException naming the host if the host does not
     * implement the listener. Without this, the error would only appear at the first request.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DBLog.i("ControlPanelFragment", "[onAttach]");
    	try {
    		mAifaWebAPICallback = (OnCallAifaWebAPIListener) context;
    	} catch (ClassCastException e) {
    		throw new ClassCastException(context.toString()
					+ " must implement OnCallAifaWebAPIListener");
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	DBLog.i("ControlPanelFragment", "[onCreate]");
        super.onCreate(savedInstanceState);
        getArguments();
    }
    
    /**
     * The inflated view is not attached to the container because the framework adds it.
     * initialWidget has to run here because every changeState method reads views that it finds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_aifa_control_panel, container, false);
        initialWidget(rootView);
        return rootView;
    }
    
    /**
     * Posts one delayed job 400 ms after start. The job shows the dialog, registers a handler for
     * pushed status and requests the current status. onStop removes the job if the fragment stops
     * before the delay ends.
     */
    @Override
    public void onStart(){
        super.onStart();
        DBLog.i("ControlPanelFragment", "[onStart]");
        Handler h = new Handler();
        mStartHandler = h;
        // The Handler is made on the thread running onStart, the main thread, so the job and its
        // view updates also run there.
        h.postDelayed(new Runnable() {
			public void run() {
				// The dialog is closed by each of the three outcomes of the request below, but not
				// by the pushed-status handler.
				showProgressDialog(true, null);
				if (mAifaWebAPICallback != null) {
					// Decodes a pushed status Bundle the same way as the reply to the startup
					// request, except that it leaves the progress dialog alone.
					final AifaWebAPI.AifaWebAPIStatusCallback aifaWebAPIStatusCallback = new AifaWebAPI.AifaWebAPIStatusCallback() {
						@Override
						public void onComplete(Bundle data) {
							DBLog.d("ControlPanelFragment", "[AifaWebAPIStatusCallback] get result");
							changeStateTemperature(
									data.getInt("temperature"),
									data.getBoolean("is_temperature_minus"));
							
							changeStateTimer(data.getInt("timer"));
							
							// The mode flags are tested in a fixed order: auto, fan, cool, dry,
							// heat. The first true flag wins, so if both mode_cool and mode_heat
							// are true the panel shows cool. Missing keys read as false, and if
							// every flag is false the text is cleared.
							if (data.getBoolean("mode_auto")) {
								changeStateMode(STATE_MODE_AUTO);
							} else if (data.getBoolean("mode_fan")) {
								changeStateMode(STATE_MODE_FAN);
							} else if (data.getBoolean("mode_cool")) {
								changeStateMode(STATE_MODE_COOL);
							} else if (data.getBoolean("mode_dry")) {
								changeStateMode(STATE_MODE_DRY);
							} else if (data.getBoolean("mode_heat")) {
								changeStateMode(STATE_MODE_HEAT);
							} else {
								changeStateMode(STATE_MODE_NONE);
							}
							
							// direction_auto takes precedence over direction_manual, and the icon
							// is hidden when neither is set.
							if (data.getBoolean("direction_auto")) {
								changeStateDirection(STATE_DIRECTION_AUTO);
							} else if (data.getBoolean("direction_manual")) {
								changeStateDirection(STATE_DIRECTION_MANUAL);
							} else {
								changeStateDirection(STATE_DIRECTION_NONE);
							}
							
							// fan_auto wins outright. The level flags are read only under
							// fan_manual, and fan_manual with no level flag hides the fan icon
							// just as having no fan flag does.
							if (data.getBoolean("fan_auto")) {
								changeStateFan(STATE_FAN_AUTO);
							} else if (data.getBoolean("fan_manual")) {
								if (data.getBoolean("fan_weak")) {
									changeStateFan(STATE_FAN_WEAK);
								} else if (data.getBoolean("fan_median")) {
									changeStateFan(STATE_FAN_MEDIAN);
								} else if (data.getBoolean("fan_strong")) {
									changeStateFan(STATE_FAN_STRONG);
								} else {
									changeStateFan(STATE_FAN_NONE);
								}
							} else {
								changeStateFan(STATE_FAN_NONE);
							}
							
							// Sleep, frozen and fresh are independent flags, and each one maps
							// straight to its ON or OFF constant.
							if (data.getBoolean("sleep_mode")) {
								changeStateSleep(STATE_SLEEP_ON);
							} else {
								changeStateSleep(STATE_SLEEP_OFF);
							}
							
							if (data.getBoolean("frozen_mode")) {
								changeStateFrozen(STATE_FROZEN_ON);
							} else {
								changeStateFrozen(STATE_FROZEN_OFF);
							}
							if (data.getBoolean("fresh_mode")) {
								changeStateFresh(STATE_FRESH_ON);
							} else {
								changeStateFresh(STATE_FRESH_OFF);
							}
						}
					};
					// The repaint handler is given to the host before the request for the current
					// status is sent.
					mAifaWebAPICallback.setStatusCallback(aifaWebAPIStatusCallback);
					// Sends request 43 with a 5000 ms timeout and a null third argument. A
					// successful reply is decoded below and then the dialog closes.
					mAifaWebAPICallback.callAifaWebAPI(43,
							5000L, null,
							new AifaWebAPI.AifaWebAPICallback() {
								@Override
								public void onComplete(Bundle data) {
									changeStateTemperature(
											data.getInt("temperature"),
											data.getBoolean("is_temperature_minus"));
									
									changeStateTimer(data.getInt("timer"));
									
									if (data.getBoolean("mode_auto")) {
										changeStateMode(STATE_MODE_AUTO);
									} else if (data.getBoolean("mode_fan")) {
										changeStateMode(STATE_MODE_FAN);
									} else if (data.getBoolean("mode_cool")) {
										changeStateMode(STATE_MODE_COOL);
									} else if (data.getBoolean("mode_dry")) {
										changeStateMode(STATE_MODE_DRY);
									} else if (data.getBoolean("mode_heat")) {
										changeStateMode(STATE_MODE_HEAT);
									} else {
										changeStateMode(STATE_MODE_NONE);
									}
									
									if (data.getBoolean("direction_auto")) {
										changeStateDirection(STATE_DIRECTION_AUTO);
									} else if (data.getBoolean("direction_manual")) {
										changeStateDirection(STATE_DIRECTION_MANUAL);
									} else {
										changeStateDirection(STATE_DIRECTION_NONE);
									}
									
									if (data.getBoolean("fan_auto")) {
										changeStateFan(STATE_FAN_AUTO);
									} else if (data.getBoolean("fan_manual")) {
										if (data.getBoolean("fan_weak")) {
											changeStateFan(STATE_FAN_WEAK);
										} else if (data.getBoolean("fan_median")) {
											changeStateFan(STATE_FAN_MEDIAN);
										} else if (data.getBoolean("fan_strong")) {
											changeStateFan(STATE_FAN_STRONG);
										} else {
											changeStateFan(STATE_FAN_NONE);
										}
									} else {
										changeStateFan(STATE_FAN_NONE);
									}
									
									if (data.getBoolean("sleep_mode")) {
										changeStateSleep(STATE_SLEEP_ON);
									} else {
										changeStateSleep(STATE_SLEEP_OFF);
									}
									
									if (data.getBoolean("frozen_mode")) {
										changeStateFrozen(STATE_FROZEN_ON);
									} else {
										changeStateFrozen(STATE_FROZEN_OFF);
									}
									if (data.getBoolean("fresh_mode")) {
										changeStateFresh(STATE_FRESH_ON);
									} else {
										changeStateFresh(STATE_FRESH_OFF);
									}
									
									// The dialog is dismissed only after every view has been
									// updated from the reply.
									showProgressDialog(false, null);
								}
								// If the startup status cannot be fetched, the user sees a toast
								// and the activity finishes. A failed button command, by contrast,
								// only shows a toast.
								@Override
								public void onFail() {
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
									getActivity().finish();
								}

								// A timeout is handled like a failure, with a different message,
								// and it also ends the activity.
								@Override
								public void onTimeout() {
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
									getActivity().finish();
								}
					});
				}
			}
        }, 400);
    }
    
    @Override
    public void onResume(){
    	DBLog.i("ControlPanelFragment", "[onResume]");
        super.onResume();
    }
    
    @Override
    public void onPause(){
    	DBLog.i("ControlPanelFragment", "[onPause]");
        super.onPause();
    }
    
    /**
     * Passing a null token removes every pending callback and message, so the 400 ms status job
     * cannot run after the fragment has stopped.
     */
    @Override
    public void onStop(){
    	DBLog.i("ControlPanelFragment", "[onStop]");
    	if (mStartHandler != null) { mStartHandler.removeCallbacksAndMessages(null); }
        super.onStop();
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	DBLog.i("ControlPanelFragment", "[onDetach]");
    }
    
    /**
     * Reads the screen density, looks up each view and installs the listeners. The seven panel
     * buttons use touch listeners so the pressed image can follow the finger. The four option
     * buttons use plain click listeners and do not change the panel image.
     */
    private void initialWidget(View rootView) {
    	DisplayMetrics displayMetrics = new DisplayMetrics();
		// Needs the activity, which is available because onAttach has already run before
		// onCreateView calls this.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mDPIRatio = displayMetrics.density;
		DBLog.d("ControlPanelFragment", "[mButtonMore-onClick] mDPIRatio = " + mDPIRatio);
        
		// Image of Control Panel
		mImageControlPanel = (ImageView)rootView.findViewById(R.id.image_control_panel);
		
		// Control Button Mode (Auto, Cool, Dry, Fan, Heat)
    	mButtonMode = (Button)rootView.findViewById(R.id.btn_mode);
    	// On ACTION_DOWN the mode segment is shown pressed. On ACTION_UP the plain panel comes
    	// back and command 15 is sent. Returning true for DOWN is what makes the view receive the
    	// matching UP. Other actions return false and change nothing.
    	mButtonMode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            	case MotionEvent.ACTION_UP:
	            		changeControlPanelState(CONTROL_PANEL_NO_CLICK);
	            		if (mAifaWebAPICallback != null) {
	            			showProgressDialog(true, null);
	            			mAifaWebAPICallback.callAifaWebAPI(15,
	            					5000L, null,
	        						new AifaWebAPI.AifaWebAPICallback() {
	        							@Override
	        							public void onComplete(Bundle data) {
	        								// Only two reply codes close the dialog quietly: 12,
	        								// logged as RETURN_SEND_KEY_MODE, and 26, logged as
	        								// RETURN_GET_STATUS. Any other code, including the 0
	        								// that getInt returns when "result" is missing, goes
	        								// to onFail.
	        								int result = data.getInt("result");
	        								switch (result) {
												case 12:
													DBLog.d("ControlPanelFragment", "[mButtonMode] RETURN_SEND_KEY_MODE");
													showProgressDialog(false, null);
													break;
												case 26:
													DBLog.d("ControlPanelFragment", "[mButtonPower] RETURN_GET_STATUS");
													showProgressDialog(false, null);
													break;
												default:
													// Here "this" is the anonymous callback, so the
													// callback's own onFail closes the dialog and shows
													// the network toast.
													this.onFail();
													break;
	        								}
	        							}
	        							// A failed command closes the dialog and shows a toast,
	        							// but the screen stays open so the user can try again.
	        							@Override
	        							public void onFail() {
	        								showProgressDialog(false, null);
	        								Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
	        							}

	        							@Override
	        							public void onTimeout() {
	        								showProgressDialog(false, null);
	        								Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
	        							}
	        				});
	            		}
                	    return true;
	                case MotionEvent.ACTION_DOWN:
	                	changeControlPanelState(CONTROL_PANEL_MODE_CLICK);
	                	return true;
	                default:
	                	break;
				}
				return false;
			}
		});
    	
    	// Control Button Direction (Auto, Manual)
    	mButtonDirection = (Button)rootView.findViewById(R.id.btn_direction);
    	// Works like the mode button but sends command 8. It accepts reply 5 or 26, and its
    	// pressed image is the direction segment.
    	mButtonDirection.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            	case MotionEvent.ACTION_UP:
	            		changeControlPanelState(CONTROL_PANEL_NO_CLICK);
	            		if (mAifaWebAPICallback != null) {
	            			showProgressDialog(true, null);
	            			mAifaWebAPICallback.callAifaWebAPI(8,
	            					5000L, null,
	        						new AifaWebAPI.AifaWebAPICallback() {
	        							@Override
	        							public void onComplete(Bundle data) {
	        								int result = data.getInt("result");
	        								switch (result) {
												case 5:
													DBLog.d("ControlPanelFragment", "[mButtonDirection] RETURN_SEND_KEY_DIRECTION");
													showProgressDialog(false, null);
													break;
												case 26:
													DBLog.d("ControlPanelFragment", "[mButtonPower] RETURN_GET_STATUS");
													showProgressDialog(false, null);
													break;
												default:
													this.onFail();
													break;
	        								}
	        							}
	        							@Override
	        							public void onFail() {
	        								showProgressDialog(false, null);
	        								Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
	        							}

	        							@Override
	        							public void onTimeout() {
	        								showProgressDialog(false, null);
	        								Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
	        							}
	        				});
	            		}
                	    return true;
	                case MotionEvent.ACTION_DOWN:
	                	changeControlPanelState(CONTROL_PANEL_DIRECTION_CLICK);
	                	return true;
	                default:
	                	break;
				}
				return false;
			}
    	});
    	
    	// Control Button Fan (Auto, Weak, Median, Strong)
    	mButtonFan = (Button)rootView.findViewById(R.id.btn_fan);
    	// Works like the mode button but sends command 7. It accepts reply 4 or 26, and its
    	// pressed image is the fan segment.
    	mButtonFan.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            	case MotionEvent.ACTION_UP:
	            		changeControlPanelState(CONTROL_PANEL_NO_CLICK);
	            		if (mAifaWebAPICallback != null) {
	            			showProgressDialog(true, null);
	            			mAifaWebAPICallback.callAifaWebAPI(7,
	            					5000L, null,
	        						new AifaWebAPI.AifaWebAPICallback() {
	        							@Override
	        							public void onComplete(Bundle data) {
	        								int result = data.getInt("result");
	        								switch (result) {
												case 4:
													DBLog.d("ControlPanelFragment", "[mButtonFan] RETURN_SEND_KEY_FAN");
													showProgressDialog(false, null);
													break;
												case 26:
													DBLog.d("ControlPanelFragment", "[mButtonPower] RETURN_GET_STATUS");
													showProgressDialog(false, null);
													break;
												default:
													this.onFail();
													break;
	        								}
	        							}
	        							@Override
	        							public void onFail() {
	        								showProgressDialog(false, null);
	        								Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
	        							}

	        							@Override
	        							public void onTimeout() {
	        								showProgressDialog(false, null);
	        								Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
	        							}
	        				});
	            		}
                	    return true;
	                case MotionEvent.ACTION_DOWN:
	                	changeControlPanelState(CONTROL_PANEL_FAN_CLICK);
	                	return true;
                	default:
                		break;
				}
				return false;
			}
			});
    	
    	// Control Button Power Switch (On, Off)
    	mButtonPower = (Button)rootView.findViewById(R.id.btn_power);
    	// Works like the mode button but sends command 6. It accepts reply 3 or 26, and its
    	// pressed image is aifa_btn_ctrl00_o.
    	mButtonPower.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            	case MotionEvent.ACTION_UP:
	            		changeControlPanelState(CONTROL_PANEL_NO_CLICK);
	            		if (mAifaWebAPICallback != null) {
	            			showProgressDialog(true, null);
	            			mAifaWebAPICallback.callAifaWebAPI(6,
	            					5000L, null,
	        						new AifaWebAPI.AifaWebAPICallback() {
	        							@Override
	        							public void onComplete(Bundle data) {
	        								int result = data.getInt("result");
	        								switch (result) {
												case 3:
													DBLog.d("ControlPanelFragment", "[mButtonPower] RETURN_SEND_KEY_POWER");
													showProgressDialog(false, null);
													break;
												case 26:
													DBLog.d("ControlPanelFragment", "[mButtonPower] RETURN_GET_STATUS");
													showProgressDialog(false, null);
													break;
												default:
													this.onFail();
													break;
	        								}
	        							}
	        							@Override
	        							public void onFail() {
	        								showProgressDialog(false, null);
	        								Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
	        							}

	        							@Override
	        							public void onTimeout() {
	        								showProgressDialog(false, null);
	        								Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
	        							}
	        				});
	            		}
	            		return true;
	                case MotionEvent.ACTION_DOWN:
	                	changeControlPanelState(CONTROL_PANEL_POWER_CLICK);
	                	return true;
                	default:
                		break;
				}
				return false;
			}
		});
    	
    	// Control Button Temperature (Up, Down)
    	mButtonTemperatureDown = (Button)rootView.findViewById(R.id.btn_temperature_down);
    	// Works like the mode button but sends command 14 and accepts reply 11 or 26. Its pressed
    	// state uses the ctrl04 image, while the up button uses ctrl05.
    	mButtonTemperatureDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            	case MotionEvent.ACTION_UP:
	            		changeControlPanelState(CONTROL_PANEL_NO_CLICK);
	            		if (mAifaWebAPICallback != null) {
	            			showProgressDialog(true, null);
	            			mAifaWebAPICallback.callAifaWebAPI(14,
	            					5000L, null,
	        						new AifaWebAPI.AifaWebAPICallback() {
	        							@Override
	        							public void onComplete(Bundle data) {
	        								int result = data.getInt("result");
	        								switch (result) {
												case 11:
													DBLog.d("ControlPanelFragment", "[mButtonTemperatureDown] RETURN_SEND_KEY_TEMP_DOWN");
													showProgressDialog(false, null);
													break;
												case 26:
													DBLog.d("ControlPanelFragment", "[mButtonPower] RETURN_GET_STATUS");
													showProgressDialog(false, null);
													break;
												default:
													this.onFail();
													break;
	        								}
	        							}
	        							@Override
	        							public void onFail() {
	        								showProgressDialog(false, null);
	        								Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
	        							}

	        							@Override
	        							public void onTimeout() {
	        								showProgressDialog(false, null);
	        								Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
	        							}
	        				});
	            		}
	            		return true;
	                case MotionEvent.ACTION_DOWN:
	                	changeControlPanelState(CONTROL_PANEL_TEMP_DOWN_CLICK);
	                	return true;
                	default:
                		break;
				}
				return false;
			}
		});
    	mButtonTemperatureUp = (Button)rootView.findViewById(R.id.btn_temperature_up);
    	// Works like the mode button but sends command 13 and accepts reply 10 or 26.
    	mButtonTemperatureUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            	case MotionEvent.ACTION_UP:
	            		changeControlPanelState(CONTROL_PANEL_NO_CLICK);
	            		if (mAifaWebAPICallback != null) {
	            			showProgressDialog(true, null);
	            			mAifaWebAPICallback.callAifaWebAPI(13,
	            					5000L, null,
	        						new AifaWebAPI.AifaWebAPICallback() {
	        							@Override
	        							public void onComplete(Bundle data) {
	        								int result = data.getInt("result");
	        								switch (result) {
												case 10:
													DBLog.d("ControlPanelFragment", "[mButtonTemperatureUp] RETURN_SEND_KEY_TEMP_UP");
													showProgressDialog(false, null);
													break;
												case 26:
													DBLog.d("ControlPanelFragment", "[mButtonPower] RETURN_GET_STATUS");
													showProgressDialog(false, null);
													break;
												default:
													this.onFail();
													break;
	        								}
	        							}
	        							@Override
	        							public void onFail() {
	        								showProgressDialog(false, null);
	        								Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
	        							}

	        							@Override
	        							public void onTimeout() {
	        								showProgressDialog(false, null);
	        								Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
	        							}
	        				});
	            		}
	            		return true;
	                case MotionEvent.ACTION_DOWN:
	                	changeControlPanelState(CONTROL_PANEL_TEMP_UP_CLICK);
	                	return true;
                	default:
                		break;
				}
				return false;
			}
		});
    	
    	// Control Button Options (Sleep, Freeze, Fresh, Timer)
    	mButtonMore = (Button)rootView.findViewById(R.id.btn_more);
    	// Sends no command. Each release moves the four option buttons out to their offsets, or
    	// back to the more button, and ACTION_DOWN shows the more segment pressed.
    	mButtonMore.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            	case MotionEvent.ACTION_UP:
	            		// initial location point for more options transform
	            		if (mBtnMoreLocation == null) {
	            			mBtnMoreLocation = new Point(mButtonMore.getLeft(), mButtonMore.getTop());
	            			DBLog.d("ControlPanelFragment", "[mButtonMore-onClick] Location = (" 
	            					+ mBtnMoreLocation.x + "," + mBtnMoreLocation.y + ")");
	            		}
	            		
	            		// Opening: each button slides by its dp offset times the density and then
	            		// stays with its top-left margin at the origin plus that offset. With
	            		// density 2 and the more button at (300, 500), sleep slides by (-200, 76)
	            		// and ends with margins (100, 576).
	            		if(!mIsShowMoreOption) {
	            			mIsShowMoreOption = true;
	            			mButtonSleep.startAnimation(animTranslate((int)(DP_X_OFFSET_SLEEP * mDPIRatio),
	            					(int)(DP_Y_OFFSET_SLEEP * mDPIRatio), mBtnMoreLocation.x + (int)(DP_X_OFFSET_SLEEP * mDPIRatio),
	            					mBtnMoreLocation.y + (int)(DP_Y_OFFSET_SLEEP * mDPIRatio), 100, mButtonSleep));
	            			mButtonFreeze.startAnimation(animTranslate((int)(DP_X_OFFSET_FREEZE * mDPIRatio),
	            					(int)(DP_Y_OFFSET_FREEZE * mDPIRatio), mBtnMoreLocation.x + (int)(DP_X_OFFSET_FREEZE * mDPIRatio),
	            					mBtnMoreLocation.y + (int)(DP_Y_OFFSET_FREEZE * mDPIRatio), 100, mButtonFreeze));
	            			mButtonFresh.startAnimation(animTranslate((int)(DP_X_OFFSET_FRESH * mDPIRatio),
	            					(int)(DP_Y_OFFSET_FRESH * mDPIRatio), mBtnMoreLocation.x + (int)(DP_X_OFFSET_FRESH * mDPIRatio),
	            					mBtnMoreLocation.y + (int)(DP_Y_OFFSET_FRESH * mDPIRatio), 100, mButtonFresh));
	            			mButtonTimer.startAnimation(animTranslate((int)(DP_X_OFFSET_TIMER * mDPIRatio),
	            					(int)(DP_Y_OFFSET_TIMER * mDPIRatio), mBtnMoreLocation.x + (int)(DP_X_OFFSET_TIMER * mDPIRatio),
	            					mBtnMoreLocation.y + (int)(DP_Y_OFFSET_TIMER * mDPIRatio), 100, mButtonTimer));
	            		} else {
	            			// Closing uses zero deltas, so nothing visibly slides. After 100 ms
	            			// each button's margins snap back to the more button's position.
	            			mIsShowMoreOption = false;
	            			mButtonSleep.startAnimation(animTranslate(0, 0, mBtnMoreLocation.x, mBtnMoreLocation.y, 100, mButtonSleep));
	            			mButtonFreeze.startAnimation(animTranslate(0, 0, mBtnMoreLocation.x, mBtnMoreLocation.y, 100, mButtonFreeze));
	            			mButtonFresh.startAnimation(animTranslate(0, 0, mBtnMoreLocation.x, mBtnMoreLocation.y, 100, mButtonFresh));
	            			mButtonTimer.startAnimation(animTranslate(0, 0, mBtnMoreLocation.x, mBtnMoreLocation.y, 100, mButtonTimer));
	            		}
	                	// Runs after either branch, so the panel image always returns to the plain
	                	// state on release.
	                	changeControlPanelState(CONTROL_PANEL_NO_CLICK);
	                	return true;
	                case MotionEvent.ACTION_DOWN:
	                	changeControlPanelState(CONTROL_PANEL_MORE_CLICK);
	                	return true;
                	default:
                		break;
				}
				return false;
			}
		});
    	// The option buttons are found after the more button's listener is installed. That
    	// listener reads these fields only when touched, and by then all four have been set.
    	mButtonSleep = (ImageButton)rootView.findViewById(R.id.btn_sleep);
    	// Sends command 9 and accepts reply 6 or 26. Option buttons have no pressed panel image.
    	mButtonSleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAifaWebAPICallback != null) {
        			showProgressDialog(true, null);
        			mAifaWebAPICallback.callAifaWebAPI(9,
        					5000L, null,
    						new AifaWebAPI.AifaWebAPICallback() {
    							@Override
    							public void onComplete(Bundle data) {
    								int result = data.getInt("result");
    								switch (result) {
										case 6:
											DBLog.d("ControlPanelFragment", "[mButtonSleep] RETURN_SEND_KEY_SLEEP");
											showProgressDialog(false, null);
											break;
										case 26:
											DBLog.d("ControlPanelFragment", "[mButtonPower] RETURN_GET_STATUS");
											showProgressDialog(false, null);
											break;
										default:
											this.onFail();
											break;
    								}
    							}
    							@Override
    							public void onFail() {
    								showProgressDialog(false, null);
    								Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
    							}

    							@Override
    							public void onTimeout() {
    								showProgressDialog(false, null);
    								Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
    							}
    				});
        		}
			}
		});
    	mButtonFreeze = (ImageButton)rootView.findViewById(R.id.btn_freeze);
    	// Sends command 10 and accepts reply 7 or 26, in the same way as the sleep button.
    	mButtonFreeze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAifaWebAPICallback != null) {
        			showProgressDialog(true, null);
        			mAifaWebAPICallback.callAifaWebAPI(10,
        					5000L, null,
    						new AifaWebAPI.AifaWebAPICallback() {
    							@Override
    							public void onComplete(Bundle data) {
    								int result = data.getInt("result");
    								switch (result) {
										case 7:
											DBLog.d("ControlPanelFragment", "[mButtonFreeze] RETURN_SEND_KEY_FREEZE");
											showProgressDialog(false, null);
											break;
										case 26:
											DBLog.d("ControlPanelFragment", "[mButtonPower] RETURN_GET_STATUS");
											showProgressDialog(false, null);
											break;
										default:
											this.onFail();
											break;
    								}
    							}
    							@Override
    							public void onFail() {
    								showProgressDialog(false, null);
    								Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
    							}

    							@Override
    							public void onTimeout() {
    								showProgressDialog(false, null);
    								Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
    							}
    				});
        		}
			}
		});
    	mButtonFresh = (ImageButton)rootView.findViewById(R.id.btn_fresh);
    	// Sends command 11 and accepts reply 8 or 26, in the same way as the sleep button.
    	mButtonFresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAifaWebAPICallback != null) {
        			showProgressDialog(true, null);
        			mAifaWebAPICallback.callAifaWebAPI(11,
        					5000L, null,
    						new AifaWebAPI.AifaWebAPICallback() {
    							@Override
    							public void onComplete(Bundle data) {
    								int result = data.getInt("result");
    								switch (result) {
										case 8:
											DBLog.d("ControlPanelFragment", "[mButtonFresh] RETURN_SEND_KEY_FRESH");
											showProgressDialog(false, null);
											break;
										case 26:
											DBLog.d("ControlPanelFragment", "[mButtonPower] RETURN_GET_STATUS");
											showProgressDialog(false, null);
											break;
										default:
											this.onFail();
											break;
    								}
    							}
    							@Override
    							public void onFail() {
    								showProgressDialog(false, null);
    								Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
    							}
    			
    							@Override
    							public void onTimeout() {
    								showProgressDialog(false, null);
    								Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
    							}
    				});
        		}
			}
		});
    	mButtonTimer = (ImageButton)rootView.findViewById(R.id.btn_timer);
    	// Sends command 12 and accepts reply 9 or 26, in the same way as the sleep button.
    	mButtonTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAifaWebAPICallback != null) {
        			showProgressDialog(true, null);
        			mAifaWebAPICallback.callAifaWebAPI(12,
        					5000L, null,
    						new AifaWebAPI.AifaWebAPICallback() {
    							@Override
    							public void onComplete(Bundle data) {
    								int result = data.getInt("result");
    								switch (result) {
										case 9:
											DBLog.d("ControlPanelFragment", "[mButtonTimer] RETURN_SEND_KEY_TIMER");
											showProgressDialog(false, null);
											break;
										case 26:
											DBLog.d("ControlPanelFragment", "[mButtonPower] RETURN_GET_STATUS");
											showProgressDialog(false, null);
											break;
										default:
											this.onFail();
											break;
    								}
    							}
    							@Override
    							public void onFail() {
    								showProgressDialog(false, null);
    								Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
    							}
    			
    							@Override
    							public void onTimeout() {
    								showProgressDialog(false, null);
    								Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
    							}
    				});
        		}
			}
		});
    	
    	// Record control status
    	mTextMode        = (TextView)rootView.findViewById(R.id.text_control_mode);
    	// These status views are found last. This is still in time because the changeState methods
    	// are called only from the delayed onStart job, which runs after onCreateView.
    	mTextTemperature = (TextView)rootView.findViewById(R.id.text_temperature);
    	mTextTimer       = (TextView)rootView.findViewById(R.id.text_timer_state);
    	mImageDirection  = (ImageView)rootView.findViewById(R.id.image_direction);
    	mImageFan        = (ImageView)rootView.findViewById(R.id.image_fan);
    	mImageFrozen     = (ImageView)rootView.findViewById(R.id.image_frozen);
    	mImageFresh      = (ImageView)rootView.findViewById(R.id.image_fresh);
    	mImageSleep      = (ImageView)rootView.findViewById(R.id.image_sleep);
	}
    
    /**
     * Builds a TranslateAnimation from the button's current place by the given delta. When it
     * ends, the button is fixed at (lastX, lastY) by giving it new FrameLayout params with the
     * same width and height and those values as left and top margins. The new params carry only
     * size and margins, so the button's parent is expected to be a FrameLayout.
     */
    protected Animation animTranslate(final float iToXDelta, final float iToYDelta,
			final int lastX, final int lastY, final long lDuration,
			final ImageButton button) {
		mAnimationTranslate = new TranslateAnimation(0, iToXDelta, 0, iToYDelta);
		mAnimationTranslate.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) { }

					@Override
					public void onAnimationRepeat(Animation arg0) { }

					@Override
					public void onAnimationEnd(Animation arg0) {
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
								button.getLayoutParams().width,
								button.getLayoutParams().height);
						// add object's original width and height
						lp.setMargins(lastX, lastY, 0, 0);
						button.setLayoutParams(lp);
						// Clearing the animation after the margins change stops the finished
						// transform from being drawn on top of the new position.
						button.clearAnimation();
					}
				});
		mAnimationTranslate.setDuration(lDuration);
		// A repeat count of 0 makes the slide play once.
		mAnimationTranslate.setRepeatCount(0);
		return mAnimationTranslate;
	}
    
    /**
     * Maps a click constant to a panel image. An unknown value matches no case and leaves the
     * current image as it is, whereas the changeState methods reset their view.
     */
    private void changeControlPanelState(int status) {
    	switch (status) {
    		case CONTROL_PANEL_NO_CLICK:
    			mImageControlPanel.setImageResource(R.drawable.aifa_btn_ctrl00);
    			break;
    		case CONTROL_PANEL_POWER_CLICK:
    			mImageControlPanel.setImageResource(R.drawable.aifa_btn_ctrl00_o);
    			break;
    		case CONTROL_PANEL_MODE_CLICK:
    			mImageControlPanel.setImageResource(R.drawable.aifa_btn_ctrl01_o);
    			break;
    		case CONTROL_PANEL_DIRECTION_CLICK:
    			mImageControlPanel.setImageResource(R.drawable.aifa_btn_ctrl02_o);
    			break;
    		case CONTROL_PANEL_FAN_CLICK:
    			mImageControlPanel.setImageResource(R.drawable.aifa_btn_ctrl03_o);
    			break;
    		case CONTROL_PANEL_TEMP_UP_CLICK:
    			mImageControlPanel.setImageResource(R.drawable.aifa_btn_ctrl05_o);
    			break;
    		case CONTROL_PANEL_TEMP_DOWN_CLICK:
    			mImageControlPanel.setImageResource(R.drawable.aifa_btn_ctrl04_o);
    			break;
    		case CONTROL_PANEL_MORE_CLICK:
    			mImageControlPanel.setImageResource(R.drawable.aifa_btn_ctrl06_o);
    			break;
    		default:
    			break;
    	}
    }
    
    /**
     * The mode text comes from string resources. Both NONE and any unlisted value set it to empty.
     */
    private void changeStateMode(int state) {
    	switch (state) {
			case STATE_MODE_NONE:
				mTextMode.setText("");
				break;
			case STATE_MODE_AUTO:
				mTextMode.setText(getString(R.string.Aifa_Control_Panel_Mode_Auto));
				break;
			case STATE_MODE_FAN:
				mTextMode.setText(getString(R.string.Aifa_Control_Panel_Mode_Fan));
				break;
			case STATE_MODE_COOL:
				mTextMode.setText(getString(R.string.Aifa_Control_Panel_Mode_Cool));
				break;
			case STATE_MODE_DRY:
				mTextMode.setText(getString(R.string.Aifa_Control_Panel_Mode_Dry));
				break;
			case STATE_MODE_HEAT:
				mTextMode.setText(getString(R.string.Aifa_Control_Panel_Mode_Heat));
				break;
			default:
				mTextMode.setText("");
				break;
		}
    }
    
    private void changeStateTemperature(int Temperature, boolean isMinus) {
    	if (isMinus) {
    		mTextTemperature.setText(String.valueOf(Temperature) + "℃");	
    	} else {
    		mTextTemperature.setText(String.valueOf(Temperature));
    	}
    	
    }
    
    /**
     * The timer text is the resource template with its first capital N replaced by the hour count.
     * State 3 replaces that N with "3", and state 10 replaces it with "10". If the template has no
     * N it is shown unchanged, and -1, 0 or any unlisted value clears the text.
     */
    private void changeStateTimer(int state) {
    	String timerTemplate = getString(R.string.Aifa_Control_Panel_Timer_State);
    	switch (state) {
		case STATE_TIMER_NONE:
			mTextTimer.setText("");
			break;
		case STATE_TIMER_01H:
			mTextTimer.setText(timerTemplate.replaceFirst("N", "1"));
			break;
		case STATE_TIMER_02H:
			mTextTimer.setText(timerTemplate.replaceFirst("N", "2"));
			break;
		case STATE_TIMER_03H:
			mTextTimer.setText(timerTemplate.replaceFirst("N", "3"));
			break;
		case STATE_TIMER_04H:
			mTextTimer.setText(timerTemplate.replaceFirst("N", "4"));
			break;
		case STATE_TIMER_05H:
			mTextTimer.setText(timerTemplate.replaceFirst("N", "5"));
			break;
		case STATE_TIMER_06H:
			mTextTimer.setText(timerTemplate.replaceFirst("N", "6"));
			break;
		case STATE_TIMER_07H:
			mTextTimer.setText(timerTemplate.replaceFirst("N", "7"));
			break;
		case STATE_TIMER_08H:
			mTextTimer.setText(timerTemplate.replaceFirst("N", "8"));
			break;
		case STATE_TIMER_09H:
			mTextTimer.setText(timerTemplate.replaceFirst("N", "9"));
			break;
		case STATE_TIMER_10H:
			mTextTimer.setText(timerTemplate.replaceFirst("N", "10"));
			break;
		default:
			mTextTimer.setText("");
			break;
		}
    }
    
    /**
     * INVISIBLE hides the icon but keeps its layout space, so the other status icons do not shift
     * when direction is off.
     */
    private void changeStateDirection(int state) {
    	switch (state) {
			case STATE_DIRECTION_NONE:
				mImageDirection.setVisibility(View.INVISIBLE);
				break;
			case STATE_DIRECTION_MANUAL:
				mImageDirection.setVisibility(View.VISIBLE);
				mImageDirection.setImageDrawable(
						ContextCompat.getDrawable(getActivity(), R.drawable.aifa_status_01a));
				break;
			case STATE_DIRECTION_AUTO:
				mImageDirection.setVisibility(View.VISIBLE);
				mImageDirection.setImageDrawable(
						ContextCompat.getDrawable(getActivity(), R.drawable.aifa_status_01b));
				break;
			default:
				mImageDirection.setVisibility(View.INVISIBLE);
				break;
		}
    }
    
    /**
     * Auto uses drawable 02d and weak, median and strong use 02a to 02c. NONE and unknown values
     * hide the icon.
     */
    private void changeStateFan(int state) {
    	switch (state) {
			case STATE_FAN_NONE:
				mImageFan.setVisibility(View.INVISIBLE);
				break;
			case STATE_FAN_AUTO:
				mImageFan.setVisibility(View.VISIBLE);
				mImageFan.setImageDrawable(
						ContextCompat.getDrawable(getActivity(), R.drawable.aifa_status_02d));
				break;
			case STATE_FAN_WEAK:
				mImageFan.setVisibility(View.VISIBLE);
				mImageFan.setImageDrawable(
						ContextCompat.getDrawable(getActivity(), R.drawable.aifa_status_02a));
				break;
			case STATE_FAN_MEDIAN:
				mImageFan.setVisibility(View.VISIBLE);
				mImageFan.setImageDrawable(
						ContextCompat.getDrawable(getActivity(), R.drawable.aifa_status_02b));
				break;
			case STATE_FAN_STRONG:
				mImageFan.setVisibility(View.VISIBLE);
				mImageFan.setImageDrawable(
						ContextCompat.getDrawable(getActivity(), R.drawable.aifa_status_02c));
				break;
			default:
				mImageFan.setVisibility(View.INVISIBLE);
				break;
		}
    }
    
    /**
     * The sleep icon is shown with its drawable only for STATE_SLEEP_ON. It is hidden otherwise.
     */
    private void changeStateSleep(int state) {
    	switch (state) {
			case STATE_SLEEP_OFF:
				mImageSleep.setVisibility(View.INVISIBLE);
				break;
			case STATE_SLEEP_ON:
				mImageSleep.setVisibility(View.VISIBLE);
				mImageSleep.setImageDrawable(
						ContextCompat.getDrawable(getActivity(), R.drawable.aifa_status_03));
				break;
			default:
				mImageSleep.setVisibility(View.INVISIBLE);
				break;
		}
    }
    
    /**
     * The frozen icon is shown only for STATE_FROZEN_ON. Any other value hides it.
     */
    private void changeStateFrozen(int state) {
    	switch (state) {
    		case STATE_FROZEN_OFF:
    			mImageFrozen.setVisibility(View.INVISIBLE);
    			break;
    		case STATE_FROZEN_ON:
    			mImageFrozen.setVisibility(View.VISIBLE);
    			mImageFrozen.setImageDrawable(
						ContextCompat.getDrawable(getActivity(), R.drawable.aifa_status_04));
    			break;
    		default:
    			mImageFrozen.setVisibility(View.INVISIBLE);
    			break;
    	}
    }
    
    /**
     * The fresh icon is shown only for STATE_FRESH_ON. Any other value hides it.
     */
    private void changeStateFresh(int state) {
    	switch (state) {
			case STATE_FRESH_OFF:
				mImageFresh.setVisibility(View.INVISIBLE);
				break;
			case STATE_FRESH_ON:
				mImageFresh.setVisibility(View.VISIBLE);
				mImageFresh.setImageDrawable(
						ContextCompat.getDrawable(getActivity(), R.drawable.aifa_status_05));
				break;
			default:
				mImageFresh.setVisibility(View.INVISIBLE);
				break;
		}
    }
    
    /**
     * Creates the dialog on first use and then shows or hides it. A null message resets the text
     * to the default please-wait string, so a custom message never carries over. The isShowing
     * checks mean a repeated show or dismiss has no further effect. Because every request shares
     * one dialog, the first reply to arrive hides it.
     */
    private void showProgressDialog(boolean show, String message) {
    	if (mProgressDialog == null) {
    		DBLog.e("LearningFragment", "[showProgressDialog] - mProgressDialog is null.");
    		mProgressDialog = new ProgressDialog(getActivity());
    		// The no-title feature is requested before the dialog is ever shown, since window
    		// features must be set before the dialog's content is created.
    		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
    		mProgressDialog.setIndeterminate(true);
    		// Taps outside the dialog do not close it. It stays up until a reply, failure or
    		// timeout calls this method with show set to false.
    		mProgressDialog.setCanceledOnTouchOutside(false);
    	}
    	
    	if (message == null) {
    		mProgressDialog.setMessage(getString(R.string.dialog_please_wait));	
    	} else {
    		mProgressDialog.setMessage(message);
    	}
    	
		if (show) {
			if (!mProgressDialog.isShowing()) { mProgressDialog.show(); }
		}
		else {
			if (mProgressDialog.isShowing()) { mProgressDialog.dismiss(); }
		}
    }
}
