/*
 * Runs a screen of remote-control style buttons, and each button starts a learning request through
 * the host activity. Each of the seven panel buttons swaps one panel image to a pressed picture on
 * touch-down and back to the idle picture on release. On release, every panel button except the
 * more button shows a start toast, shows the shared progress dialog and calls callAifaWebAPI with
 * its own code; the result callback then hides the dialog and toasts the outcome. The more button
 * instead slides four option buttons out to dp offsets around itself or back to its own position,
 * and those option buttons start the same kind of request on click. The callback interfaces come
 * from the activity in onAttach, and the widgets are wired only when onCreateView runs
 * initialWidget.
 */
package com.zendelix.shared.external_project.aifa;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

/**
 * A Fragment whose host activity must implement both OnChangeFragmentPageListener and
 * OnCallAifaWebAPIListener, or attaching it throws a ClassCastException.
 */
public class LearningFragment extends Fragment {
	/*
	 * Callback definition --- start
	 */
	OnChangeFragmentPageListener mChangePageCallback;
	/**
	 * Both callbacks are cast from the attaching context in onAttach. Every learning button sends
	 * its request through mAifaWebAPICallback and skips the request when this field is null.
	 */
	OnCallAifaWebAPIListener mAifaWebAPICallback;
	/*
	 * Callback definition --- end
	 */
	
	/*
	 * Widget definition --- start
	 */
	//Control panel
	ImageView mImageControlPanel;
	
	/**
	 * Panel buttons use touch listeners rather than click listeners, so press and release can each
	 * set the panel image. All of them except mButtonMore start a learning request on release.
	 */
	Button mButtonMode;
	Button mButtonDirection;
	Button mButtonFan;
	Button mButtonPower;
	Button mButtonTemperatureUp;
	Button mButtonTemperatureDown;
	Button mButtonMore;
	
	/**
	 * Option buttons placed around mButtonMore. They use plain click listeners and are moved only
	 * through animTranslate.
	 */
	ImageButton mButtonSleep;
	ImageButton mButtonFreeze;
	ImageButton mButtonFresh;
	ImageButton mButtonTimer;
	
	/*
	 * Widget definition --- end
	 */
	//Animation
	private Animation mAnimationTranslate;
	
	//Progress Dialog
	ProgressDialog mProgressDialog;
	
	//Define control panel state
	private final int CONTROL_PANEL_NO_CLICK = 1;
	/**
	 * Arguments for changeControlPanelState. Any value that is not one of these eight codes
	 * reaches its default branch and leaves the image unchanged.
	 */
	private final int CONTROL_PANEL_POWER_CLICK = 2;
	private final int CONTROL_PANEL_MODE_CLICK = 3;
	private final int CONTROL_PANEL_DIRECTION_CLICK = 4;
	private final int CONTROL_PANEL_FAN_CLICK = 5;
	private final int CONTROL_PANEL_TEMP_UP_CLICK = 6;
	private final int CONTROL_PANEL_TEMP_DOWN_CLICK = 7;
	private final int CONTROL_PANEL_MORE_CLICK = 8;
	
	/**
	 * Display density in pixels per dp, read in initialWidget. Every dp offset is multiplied by
	 * it, so 1.0 keeps dp as pixels and 2.0 doubles them.
	 */
	private float mDPIRatio;
	
	//Offsets (in dp) of the "more" option buttons relative to the "more" button
	private final int DP_X_OFFSET_SLEEP = -100;
	/**
	 * Each product is truncated toward zero by the int cast. At density 1.5, FREEZE's -35 gives
	 * -52.5 and becomes -52, while SLEEP's 38 gives exactly 57.
	 */
	private final int DP_Y_OFFSET_SLEEP = 38;
	private final int DP_X_OFFSET_FREEZE = -35;
	private final int DP_Y_OFFSET_FREEZE = 68;
	private final int DP_X_OFFSET_FRESH = 100;
	private final int DP_Y_OFFSET_FRESH = 38;
	private final int DP_X_OFFSET_TIMER = 35;
	private final int DP_Y_OFFSET_TIMER = 68;
	
	/**
	 * Left and top of mButtonMore in its parent's coordinates. The value stays null until the
	 * first release of that button, and after that it is cached and never refreshed.
	 */
	private Point mBtnMoreLocation = null;
	
	/**
	 * Whether the option buttons are currently expanded. Each release of mButtonMore reads the old
	 * value to pick expand or collapse, then flips it.
	 */
	private Boolean mIsShowMoreOption = false;
	
	
	
	/**
	 * Both casts share one try block, so a failure of either one raises the same exception before
	 * any widget exists.
	 */
	@Override
	public void onAttach(Context activity) {
		DBLog.i("ControllerPairFragment", "[onAttach]");
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
			mChangePageCallback = (OnChangeFragmentPageListener) activity;
			mAifaWebAPICallback = (OnCallAifaWebAPIListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnChangeFragmentPageListener");
		}
	}
	
	/**
	 * This override and the lifecycle overrides below, apart from onCreateView, only log the call
	 * and defer to Fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DBLog.i("ControllerPairFragment", "[onCreate]");
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Inflates with attachToRoot false because the fragment manager adds the returned view to the
	 * container itself. initialWidget must run before the view is returned, since the listeners it
	 * sets handle the first touches.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		DBLog.i("ControllerPairFragment", "[onCreateView]");
		View view = inflater.inflate(R.layout.fragment_aifa_learning, container, false);
		
		initialWidget(view);
		
		return view;
	}
	
	@Override
	public void onStart() {
		DBLog.i("ControllerPairFragment", "[onStart]");
		super.onStart();
	}
	
	@Override
	public void onResume() {
		DBLog.i("ControllerPairFragment", "[onResume]");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		DBLog.i("ControllerPairFragment", "[onPause]");
		super.onPause();
	}
	
	@Override
	public void onStop() {
		DBLog.i("ControllerPairFragment", "[onStop]");
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		DBLog.i("ControllerPairFragment", "[onDestroyView]");
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		DBLog.i("ControllerPairFragment", "[onDestroy]");
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		DBLog.i("ControllerPairFragment", "[onDetach]");
		super.onDetach();
	}
	
	/**
	 * Looks up every widget in the inflated view and attaches its listener. It reads display
	 * metrics through getActivity(), so the fragment must be attached, which holds while
	 * onCreateView runs.
	 */
	private void initialWidget(View view) {
		//Convert DP to PX
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// density rather than densityDpi, so the value is a scale factor such as 2.0 and not a
		// dots-per-inch count.
		mDPIRatio = dm.density;
		DBLog.d("LearningFragment", "[mButtonMore-onClick] mDPIRatio = " + mDPIRatio);
		
		//Control panel
		mImageControlPanel = (ImageView) view.findViewById(R.id.image_control_panel);
		mButtonMode = (Button) view.findViewById(R.id.btn_mode);
		// Returning true on ACTION_DOWN claims the gesture, so the button keeps receiving events
		// through ACTION_UP. Returning false there would lose the release, and with it the
		// request.
		mButtonMode.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						changeControlPanelState(CONTROL_PANEL_MODE_CLICK);
						
						return true;
						
					// The release restores the idle panel image first and only then starts
					// learning for this key.
					case MotionEvent.ACTION_UP:
						changeControlPanelState(CONTROL_PANEL_NO_CLICK);
						
						// Without the web API callback the release still resets the panel, but it
						// shows no toast and no dialog.
						if(mAifaWebAPICallback != null) {
							Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Start), 
									Toast.LENGTH_SHORT).show();
							// The shared progress dialog stays up until one of the callbacks below
							// dismisses it.
							showProgressDialog(true, null);
							
							// Sends code 27, with 30 * 1000 (30000) as the second argument and
							// null as the third. The anonymous callback receives exactly one of
							// timeout, failure or completion.
							mAifaWebAPICallback.callAifaWebAPI(27, 30 * 1000, null, 
									new AifaWebAPI.AifaWebAPICallback() {
								// onTimeout and onFail both hide the dialog and differ only in the
								// toast text and the log line.
								@Override
								public void onTimeout() {
									// The answer can arrive after the fragment has been detached.
									// getActivity() is then null and getString would throw, so
									// each callback returns early in that case.
									if (getActivity() == null) return;
									DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_MODE] onTimeout");
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), 
											getString(R.string.Aifa_Learning_Timeout), 
											Toast.LENGTH_SHORT).show();
								}
								@Override
								public void onFail() {
									if (getActivity() == null) return;
									DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_MODE] onFail");
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), 
											getString(R.string.Aifa_Learning_Failed), 
											Toast.LENGTH_SHORT).show();
								}
								@Override
								public void onComplete(Bundle bundle) {
									if (getActivity() == null) return;
									// getInt yields 0 when the bundle has no "result" key, so a
									// missing result falls to the default branch and is reported
									// as a failure.
									int result = bundle.getInt("result");
									
									switch(result) {
									// 15 shows the exit toast and 16 the succeed toast, and both
									// dismiss the dialog.
									case 15:
										showProgressDialog(false, null);
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_MODE] RETURN_EXIT_LEARNING_MODE");
										Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Exit), 
												Toast.LENGTH_SHORT).show();
										break;
										
									case 16:
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_MODE] RETURN_LEARNING_SUCCEED");
										showProgressDialog(false, null);
										Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Succeed), 
												Toast.LENGTH_SHORT).show();
										break;
										
									// 17 and every unlisted value call this callback's own onFail,
									// so they hide the dialog and show the failed toast. Only the
									// log line tells 17 apart.
									case 17:
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_MODE] RETURN_LEARNING_SPACE_FULL");
										onFail();
										break;
										
									default:
										onFail();
										break;
									}
								}
							});
						}
						
						return true;
					}
				
				// Moves, cancels and every other action are reported as unhandled and leave the
				// panel image as it was.
				return false;
			}
		});
		
		mButtonDirection = (Button) view.findViewById(R.id.btn_direction);
		// Same press and release flow as the mode button, sending code 20 and logging under its
		// own tag.
		mButtonDirection.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						changeControlPanelState(CONTROL_PANEL_DIRECTION_CLICK);
						
						return true;
						
					case MotionEvent.ACTION_UP:
						changeControlPanelState(CONTROL_PANEL_NO_CLICK);
						
						if(mAifaWebAPICallback != null) {
							Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Start), 
									Toast.LENGTH_SHORT).show();
							showProgressDialog(true, null);
							
							mAifaWebAPICallback.callAifaWebAPI(20, 30 * 1000, null,
									new AifaWebAPI.AifaWebAPICallback() {
								
								@Override
								public void onTimeout() {
									if (getActivity() == null) return;
									DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_DIRECTION] onTimeout");
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), 
											getString(R.string.Aifa_Learning_Timeout), 
											Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onFail() {
									if (getActivity() == null) return;
									DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_DIRECTION] onFail");
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), 
											getString(R.string.Aifa_Learning_Failed), 
											Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onComplete(Bundle bundle) {
									if (getActivity() == null) return;
									// The result is handled the same way as for the mode button:
									// 15 and 16 get their own toasts, and any other value goes
									// through onFail.
									int result = bundle.getInt("result");
									
									switch(result) {
									case 15:
										showProgressDialog(false, null);
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_DIRECTION] RETURN_EXIT_LEARNING_MODE");
										Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Exit), 
												Toast.LENGTH_SHORT).show();
										break;
										
									case 16:
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_DIRECTION] RETURN_LEARNING_SUCCEED");
										showProgressDialog(false, null);
										Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Succeed), 
												Toast.LENGTH_SHORT).show();
										break;
										
									case 17:
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_DIRECTION] RETURN_LEARNING_SPACE_FULL");
										onFail();
										break;
										
									default:
										onFail();
										break;
									}
								}
							});
						}
						
						return true;
					}
				
				return false;
			}
		});
		
		mButtonFan = (Button) view.findViewById(R.id.btn_fan);
		// Same flow with code 19. This handler also logs each release before it resets the panel.
		mButtonFan.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						changeControlPanelState(CONTROL_PANEL_FAN_CLICK);
						
						return true;
						
					case MotionEvent.ACTION_UP:
						DBLog.d("LearningFragment", "[mButtonFan] ACTION_UP");
						
						changeControlPanelState(CONTROL_PANEL_NO_CLICK);
						
						if(mAifaWebAPICallback != null) {
							Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Start), 
									Toast.LENGTH_SHORT).show();
							showProgressDialog(true, null);
							
							mAifaWebAPICallback.callAifaWebAPI(19, 30 * 1000, null,
									new AifaWebAPI.AifaWebAPICallback() {
								
								@Override
								public void onTimeout() {
									if (getActivity() == null) return;
									DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FAN] onTimeout");
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), 
											getString(R.string.Aifa_Learning_Timeout), 
											Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onFail() {
									if (getActivity() == null) return;
									DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FAN] onFail");
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), 
											getString(R.string.Aifa_Learning_Failed), 
											Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onComplete(Bundle bundle) {
									if (getActivity() == null) return;
									// The default branch covers a result of 0 from a bundle
									// without the key, as well as any unknown code.
									int result = bundle.getInt("result");
									
									switch(result) {
									case 15:
										showProgressDialog(false, null);
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FAN] RETURN_EXIT_LEARNING_MODE");
										Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Exit), 
												Toast.LENGTH_SHORT).show();
										break;
										
									case 16:
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FAN] RETURN_LEARNING_SUCCEED");
										showProgressDialog(false, null);
										Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Succeed), 
												Toast.LENGTH_SHORT).show();
										break;
										
									case 17:
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FAN] RETURN_LEARNING_SPACE_FULL");
										onFail();
										break;
										
									default:
										onFail();
										
										break;
									}
								}
							});
						}
						
						return true;
					}
				
				return false;
			}
		});
		
		mButtonPower = (Button) view.findViewById(R.id.btn_power);
		// Same flow with code 18. Its pressed picture is aifa_btn_ctrl00_o, the pressed form of
		// the idle picture ctrl00.
		mButtonPower.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						changeControlPanelState(CONTROL_PANEL_POWER_CLICK);
						
						return true;
						
					case MotionEvent.ACTION_UP:
						changeControlPanelState(CONTROL_PANEL_NO_CLICK);
						
						if(mAifaWebAPICallback != null) {
							Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Start), 
									Toast.LENGTH_SHORT).show();
							showProgressDialog(true, null);
							
							mAifaWebAPICallback.callAifaWebAPI(18, 30 * 1000, null,
									new AifaWebAPI.AifaWebAPICallback() {
								
								@Override
								public void onTimeout() {
									if (getActivity() == null) return;
									DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_POWER] onTimeout");
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), 
											getString(R.string.Aifa_Learning_Timeout), 
											Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onFail() {
									if (getActivity() == null) return;
									DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_POWER] onFail");
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), 
											getString(R.string.Aifa_Learning_Failed), 
											Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onComplete(Bundle bundle) {
									if (getActivity() == null) return;
									int result = bundle.getInt("result");
									
									switch(result) {
									case 15:
										showProgressDialog(false, null);
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_POWER] RETURN_EXIT_LEARNING_MODE");
										Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Exit), 
												Toast.LENGTH_SHORT).show();
										break;
										
									case 16:
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_POWER] RETURN_LEARNING_SUCCEED");
										showProgressDialog(false, null);
										Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Succeed), 
												Toast.LENGTH_SHORT).show();
										break;
										
									case 17:
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_POWER] RETURN_LEARNING_SPACE_FULL");
										onFail();
										break;
										
									default:
										onFail();
										break;
									}
								}
							});
						}
						
						return true;
					}
				
				return false;
			}
		});
		
		mButtonTemperatureDown = (Button) view.findViewById(R.id.btn_temperature_down);
		// Same flow with code 26, and the pressed picture is set by CONTROL_PANEL_TEMP_DOWN_CLICK.
		mButtonTemperatureDown.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						changeControlPanelState(CONTROL_PANEL_TEMP_DOWN_CLICK);
						
						return true;
						
					case MotionEvent.ACTION_UP:
						changeControlPanelState(CONTROL_PANEL_NO_CLICK);
						
						if(mAifaWebAPICallback != null) {
							Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Start), 
									Toast.LENGTH_SHORT).show();
							showProgressDialog(true, null);
							
							mAifaWebAPICallback.callAifaWebAPI(26, 30 * 1000, null,
									new AifaWebAPI.AifaWebAPICallback() {
								
								@Override
								public void onTimeout() {
									if (getActivity() == null) return;
									DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TEMP_DOWN] onTimeout");
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), 
											getString(R.string.Aifa_Learning_Timeout), 
											Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onFail() {
									if (getActivity() == null) return;
									DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TEMP_DOWN] onFail");
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), 
											getString(R.string.Aifa_Learning_Failed), 
											Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onComplete(Bundle bundle) {
									if (getActivity() == null) return;
									int result = bundle.getInt("result");
									
									switch(result) {
									case 15:
										showProgressDialog(false, null);
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TEMP_DOWN] RETURN_EXIT_LEARNING_MODE");
										Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Exit), 
												Toast.LENGTH_SHORT).show();
										break;
										
									case 16:
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TEMP_DOWN] RETURN_LEARNING_SUCCEED");
										showProgressDialog(false, null);
										Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Succeed), 
												Toast.LENGTH_SHORT).show();
										break;
										
									case 17:
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TEMP_DOWN] RETURN_LEARNING_SPACE_FULL");
										onFail();
										break;
										
									default:
										onFail();
										
										break;
									}
								}
							});
						}
						
						return true;
					}
				
				return false;
			}
		});
		
		mButtonTemperatureUp = (Button) view.findViewById(R.id.btn_temperature_up);
		// Same flow with code 25, and the pressed picture is set by CONTROL_PANEL_TEMP_UP_CLICK.
		mButtonTemperatureUp.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						changeControlPanelState(CONTROL_PANEL_TEMP_UP_CLICK);
						
						return true;
						
					case MotionEvent.ACTION_UP:
						changeControlPanelState(CONTROL_PANEL_NO_CLICK);
						
						if(mAifaWebAPICallback != null) {
							Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Start), 
									Toast.LENGTH_SHORT).show();
							showProgressDialog(true, null);
							mAifaWebAPICallback.callAifaWebAPI(25, 30 * 1000, null,
									new AifaWebAPI.AifaWebAPICallback() {
								
								@Override
								public void onTimeout() {
									if (getActivity() == null) return;
									DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TEMP_UP] onTimeout");
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), 
											getString(R.string.Aifa_Learning_Timeout), 
											Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onFail() {
									if (getActivity() == null) return;
									DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TEMP_UP] onFail");
									showProgressDialog(false, null);
									Toast.makeText(getActivity(), 
											getString(R.string.Aifa_Learning_Failed), 
											Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onComplete(Bundle bundle) {
									if (getActivity() == null) return;
									int result = bundle.getInt("result");
									
									switch(result) {
									case 15:
										showProgressDialog(false, null);
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TEMP_UP] RETURN_EXIT_LEARNING_MODE");
										Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Exit), 
												Toast.LENGTH_SHORT).show();
										break;
										
									case 16:
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TEMP_UP] RETURN_LEARNING_SUCCEED");
										showProgressDialog(false, null);
										Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Succeed), 
												Toast.LENGTH_SHORT).show();
										break;
										
									case 17:
										DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TEMP_UP] RETURN_LEARNING_SPACE_FULL");
										onFail();
										break;
										
									default:
										onFail();
										
										break;
									}
								}
							});
						}
						
						return true;
					}
				
				return false;
			}
		});
		
		mButtonMore = (Button) view.findViewById(R.id.btn_more);
		// Toggles the option buttons instead of starting a request. The pressed image shows while
		// the button is held, and the idle image returns at the end of the release branch.
		mButtonMore.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						changeControlPanelState(CONTROL_PANEL_MORE_CLICK);
						
						return true;
						
					case MotionEvent.ACTION_UP:
						// getLeft and getTop have values only after layout, which has run by the
						// time a user can release the button. The point is then kept for every
						// later toggle.
						if(mBtnMoreLocation == null) {
							mBtnMoreLocation = new Point(mButtonMore.getLeft(), 
									mButtonMore.getTop());
							
							DBLog.d("LearningFragment", "[mButtonMore-onClick] Location = (" + 
									mBtnMoreLocation.x + "," + 
									mBtnMoreLocation.y + ")");
						}
						
						// The option button fields used below are assigned later in this same
						// method. That order works because no touch can arrive before
						// initialWidget returns.
						if(mIsShowMoreOption == false) {
							mIsShowMoreOption = true;
							
							// Each option moves by its pixel offset and then gets margins equal to
							// more's location plus that offset. At density 2.0 with more at (300,
							// 500), SLEEP moves by (-200, 76) and ends with margins (100, 576).
							mButtonSleep.startAnimation(
									animTranslate(
											(int) (DP_X_OFFSET_SLEEP * mDPIRatio), 
											(int) (DP_Y_OFFSET_SLEEP * mDPIRatio), 
											mBtnMoreLocation.x + (int) (DP_X_OFFSET_SLEEP * mDPIRatio), 
											mBtnMoreLocation.y + (int) (DP_Y_OFFSET_SLEEP * mDPIRatio), 
											100, mButtonSleep));
							
							mButtonFreeze.startAnimation(
									animTranslate(
											(int) (DP_X_OFFSET_FREEZE * mDPIRatio), 
											(int) (DP_Y_OFFSET_FREEZE * mDPIRatio), 
											mBtnMoreLocation.x + (int) (DP_X_OFFSET_FREEZE * mDPIRatio), 
											mBtnMoreLocation.y + (int) (DP_Y_OFFSET_FREEZE * mDPIRatio), 
											100, mButtonFreeze));
							
							mButtonFresh.startAnimation(
									animTranslate(
											(int) (DP_X_OFFSET_FRESH * mDPIRatio), 
											(int) (DP_Y_OFFSET_FRESH * mDPIRatio), 
											mBtnMoreLocation.x + (int) (DP_X_OFFSET_FRESH * mDPIRatio), 
											mBtnMoreLocation.y + (int) (DP_Y_OFFSET_FRESH * mDPIRatio), 
											100, mButtonFresh));
							
							mButtonTimer.startAnimation(
									animTranslate(
											(int) (DP_X_OFFSET_TIMER * mDPIRatio), 
											(int) (DP_Y_OFFSET_TIMER * mDPIRatio), 
											mBtnMoreLocation.x + (int) (DP_X_OFFSET_TIMER * mDPIRatio), 
											mBtnMoreLocation.y + (int) (DP_Y_OFFSET_TIMER * mDPIRatio), 
											100, mButtonTimer));
						} else {
							// Collapsing passes a zero translation, so nothing moves during the
							// 100 ms. The jump back to more's location comes from the end listener
							// in animTranslate, which sets the margins.
							mIsShowMoreOption = false;
							
							mButtonSleep.startAnimation(
									animTranslate(0, 0, mBtnMoreLocation.x, mBtnMoreLocation.y, 100, 
											mButtonSleep));
							
							mButtonFreeze.startAnimation(
									animTranslate(0, 0, mBtnMoreLocation.x, mBtnMoreLocation.y, 100, 
											mButtonFreeze));
							
							mButtonFresh.startAnimation(
									animTranslate(0, 0, mBtnMoreLocation.x, mBtnMoreLocation.y, 100, 
											mButtonFresh));
							
							mButtonTimer.startAnimation(
									animTranslate(0, 0, mBtnMoreLocation.x, mBtnMoreLocation.y, 100, 
											mButtonTimer));
						}
						
						// The panel image resets after both branches, so it returns to idle
						// whether the options opened or closed.
						changeControlPanelState(CONTROL_PANEL_NO_CLICK);
						
						return true;
					}
				
				return false;
			}
		});
		
		//More Options
		mButtonSleep = (ImageButton) view.findViewById(R.id.btn_sleep);
		// Option buttons use a click listener, so the request starts on a completed tap rather
		// than on a raw release. Otherwise the flow matches the panel buttons, here with code 21.
		mButtonSleep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mAifaWebAPICallback != null) {
					Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Start), 
							Toast.LENGTH_SHORT).show();
					showProgressDialog(true, null);
					
					mAifaWebAPICallback.callAifaWebAPI(21, 30 * 1000, null, 
							new AifaWebAPI.AifaWebAPICallback() {
						@Override
						public void onTimeout() {
							if (getActivity() == null) return;
							DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_SLEEP] onTimeout");
							showProgressDialog(false, null);
							Toast.makeText(getActivity(), 
									getString(R.string.Aifa_Learning_Timeout), 
									Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onFail() {
							if (getActivity() == null) return;
							DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_SLEEP] onFail");
							showProgressDialog(false, null);
							Toast.makeText(getActivity(), 
									getString(R.string.Aifa_Learning_Failed), 
									Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onComplete(Bundle bundle) {
							if (getActivity() == null) return;
							// As in the panel handlers, a result of 0 from a bundle without the
							// key reaches onFail through the default branch.
							int result = bundle.getInt("result");
							
							switch(result) {
							case 15:
								showProgressDialog(false, null);
								DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_SLEEP] RETURN_EXIT_LEARNING_MODE");
								Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Exit), 
										Toast.LENGTH_SHORT).show();
								break;
								
							case 16:
								DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_SLEEP] RETURN_LEARNING_SUCCEED");
								showProgressDialog(false, null);
								Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Succeed), 
										Toast.LENGTH_SHORT).show();
								break;
								
							case 17:
								DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_SLEEP] RETURN_LEARNING_SPACE_FULL");
								onFail();
								
								break;
							
							default:
								onFail();
								
								break;
							}
						}
					});
				}
			}
		});
		
		mButtonFreeze = (ImageButton) view.findViewById(R.id.btn_freeze);
		// Same click flow with code 22 and its own log tag.
		mButtonFreeze.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mAifaWebAPICallback != null) {
					Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Start), 
							Toast.LENGTH_SHORT).show();
					showProgressDialog(true, null);
					
					mAifaWebAPICallback.callAifaWebAPI(22, 30 * 1000, null, 
							new AifaWebAPI.AifaWebAPICallback() {
						
						@Override
						public void onTimeout() {
							if (getActivity() == null) return;
							DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FREEZE] onTimeout");
							showProgressDialog(false, null);
							Toast.makeText(getActivity(), 
									getString(R.string.Aifa_Learning_Timeout), 
									Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onFail() {
							if (getActivity() == null) return;
							DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FREEZE] onFail");
							showProgressDialog(false, null);
							Toast.makeText(getActivity(), 
									getString(R.string.Aifa_Learning_Failed), 
									Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onComplete(Bundle bundle) {
							if (getActivity() == null) return;
							int result = bundle.getInt("result");
							
							switch(result) {
							case 15:
								showProgressDialog(false, null);
								DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FREEZE] RETURN_EXIT_LEARNING_MODE");
								Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Exit), 
										Toast.LENGTH_SHORT).show();
								break;
								
							case 16:
								DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FREEZE] RETURN_LEARNING_SUCCEED");
								showProgressDialog(false, null);
								Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Succeed), 
										Toast.LENGTH_SHORT).show();
								break;
								
							case 17:
								DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FREEZE] RETURN_LEARNING_SPACE_FULL");
								onFail();
								break;
								
							default:
								onFail();
								
								break;
							}
						}
					});
				}
			}
		});
		
		mButtonFresh = (ImageButton) view.findViewById(R.id.btn_fresh);
		// Same click flow with code 23 and its own log tag.
		mButtonFresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mAifaWebAPICallback != null) {
					Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Start), 
							Toast.LENGTH_SHORT).show();
					showProgressDialog(true, null);
					
					mAifaWebAPICallback.callAifaWebAPI(23, 30 * 1000, null, 
							new AifaWebAPI.AifaWebAPICallback() {
						@Override
						public void onTimeout() {
							if (getActivity() == null) return;
							DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FRESH] onTimeout");
							showProgressDialog(false, null);
							Toast.makeText(getActivity(), 
									getString(R.string.Aifa_Learning_Timeout), 
									Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onFail() {
							if (getActivity() == null) return;
							DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FRESH] onFail");
							showProgressDialog(false, null);
							Toast.makeText(getActivity(), 
									getString(R.string.Aifa_Learning_Failed), 
									Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onComplete(Bundle bundle) {
							if (getActivity() == null) return;
							int result = bundle.getInt("result");
							
							switch(result) {
							case 15:
								showProgressDialog(false, null);
								DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FRESH] RETURN_EXIT_LEARNING_MODE");
								Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Exit), 
										Toast.LENGTH_SHORT).show();
								break;
								
							case 16:
								DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FRESH] RETURN_LEARNING_SUCCEED");
								showProgressDialog(false, null);
								Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Succeed), 
										Toast.LENGTH_SHORT).show();
								break;
								
							case 17:
								DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_FRESH] RETURN_LEARNING_SPACE_FULL");
								onFail();
								break;
								
							default:
								onFail();
								
								break;
							}
						}
					});
				}
			}
		});
		
		mButtonTimer = (ImageButton) view.findViewById(R.id.btn_timer);
		// Same click flow with code 24 and its own log tag.
		mButtonTimer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mAifaWebAPICallback != null) {
					Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Start), 
							Toast.LENGTH_SHORT).show();
					showProgressDialog(true, null);
					
					mAifaWebAPICallback.callAifaWebAPI(24, 30 * 1000, null, 
							new AifaWebAPI.AifaWebAPICallback() {
						@Override
						public void onTimeout() {
							if (getActivity() == null) return;
							DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TIMER] onTimeout");
							showProgressDialog(false, null);
							Toast.makeText(getActivity(), 
									getString(R.string.Aifa_Learning_Timeout), 
									Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onFail() {
							if (getActivity() == null) return;
							DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TIMER] onFail");
							showProgressDialog(false, null);
							Toast.makeText(getActivity(), 
									getString(R.string.Aifa_Learning_Failed), 
									Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onComplete(Bundle bundle) {
							if (getActivity() == null) return;
							int result = bundle.getInt("result");
							
							switch(result) {
							case 15:
								showProgressDialog(false, null);
								DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TIMER] RETURN_EXIT_LEARNING_MODE");
								Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Exit), 
										Toast.LENGTH_SHORT).show();
								break;
								
							case 16:
								DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TIMER] RETURN_LEARNING_SUCCEED");
								showProgressDialog(false, null);
								Toast.makeText(getActivity(), getString(R.string.Aifa_Learning_Succeed), 
										Toast.LENGTH_SHORT).show();
								break;
								
							case 17:
								DBLog.d("LearningFragment", "[AIFA_LEARN_KEY_TIMER] RETURN_LEARNING_SPACE_FULL");
								onFail();
								break;
								
							default:
								onFail();
								
								break;
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Builds a move of (toX, toY) pixels from the button's current spot. ABSOLUTE means the values
	 * are pixel amounts, not fractions of a size. When the move ends, the listener gives the
	 * button FrameLayout margins (lastX, lastY), so the button stays placed after the animation is
	 * gone. duration is in milliseconds, and every caller here passes 100.
	 */
	protected Animation animTranslate(float toX, float toY, final int lastX, final int lastY, 
			long duration, final ImageButton button) {
		// The field is replaced on every call, so after a toggle it holds only the last of the
		// four animations. Callers start the returned object.
		mAnimationTranslate = new TranslateAnimation( 
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, toX, 
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, toY);
		
		mAnimationTranslate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// A fresh LayoutParams keeps the current width and height but replaces any other
				// settings, such as gravity. The margins alone then decide where the button sits.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						button.getLayoutParams().width, button.getLayoutParams().height);
				
				layoutParams.setMargins(lastX, lastY, 0, 0);
				button.setLayoutParams(layoutParams);
				// Detaches the finished animation from the button, so only the new margins place
				// it from now on.
				button.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
		
		mAnimationTranslate.setDuration(duration);// 設置動畫持續時間  
		mAnimationTranslate.setRepeatCount(0);// 設置重復次數  
		return mAnimationTranslate;
	}
	
	/**
	 * Only checks for a null bundle and logs an error in that case. A non-null bundle changes
	 * nothing in the fragment.
	 */
	public void setData(Bundle bundle) {
		if(bundle == null) {
			DBLog.e("ControllerPairFragment", "[setData] data is null");
			
			return;
		}
	}
	
	/**
	 * Maps a CONTROL_PANEL_* code to a panel picture. The panel is a single image, so only one
	 * button can look pressed at a time. Temperature up uses ctrl05 and temperature down uses
	 * ctrl04.
	 */
	private void changeControlPanelState(int controlPanelClickLocation) {
		switch(controlPanelClickLocation) {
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
	 * Creates the dialog lazily on first use and reuses that one instance for every learning
	 * request in this fragment. isShow chooses between show and dismiss, and message replaces the
	 * text.
	 */
	private void showProgressDialog(boolean isShow, String message) {
		if (null == mProgressDialog) {
			DBLog.e("LearningFragment", "[showProgressDialog] - mProgressDialog is null.");
			mProgressDialog = new ProgressDialog(getActivity());
			// requestWindowFeature has to run before the dialog is first shown, which is why it
			// sits inside the creation block.
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
			mProgressDialog.setIndeterminate(true);
			// A tap outside the dialog does not close it, so it normally disappears through
			// showProgressDialog(false, ...).
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

		// Every call sets the message, so passing null restores the default text after an earlier
		// custom one. Every caller in this class passes null.
		if (message == null) {
			mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
		} else {
			mProgressDialog.setMessage(message);
		}

		// The isShowing checks make repeated calls harmless. For example, a second request while
		// the dialog is up does not show it again, and a hide after it is gone does nothing.
		if (isShow) {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		} else {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
}
