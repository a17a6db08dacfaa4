/*
 * Hosts one device control panel in a single fragment container,
 * R.id.phone_activity_control_panel, and swaps ten pages in and out of it. On creation it requires
 * a logged-in user, reads the "device_mac" extra, builds a 14-character serial and gives both to
 * AifaWebAPI. It then registers and connects before it shows the first page. Page fragments reach
 * the device through callAifaWebAPI and ask for page moves through changePage(Bundle), the two
 * listener interfaces it implements. changePage keeps mCurrentFragmentID, the title bar and the
 * bottom buttons' selected states in step, and onBackPressed maps each page to its parent page.
 */
package com.zendelix.pad.external_project.aifa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.pad.MainFragmentActivity;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.SpotCamData;
import com.zendelix.shared.external_project.aifa.AddScheduleFragment;
import com.zendelix.shared.external_project.aifa.AddSmartControlFragment;
import com.zendelix.shared.external_project.aifa.AifaICtrlCommon;
import com.zendelix.shared.external_project.aifa.AifaWebAPI;
import com.zendelix.shared.external_project.aifa.CodeListFragment;
import com.zendelix.shared.external_project.aifa.CodeMatchFragment;
import com.zendelix.shared.external_project.aifa.CodeSearchFragment;
import com.zendelix.shared.external_project.aifa.ControlPanelFragment;
import com.zendelix.shared.external_project.aifa.ControllerPairFragment;
import com.zendelix.shared.external_project.aifa.LearningFragment;
import com.zendelix.shared.external_project.aifa.OnCallAifaWebAPIListener;
import com.zendelix.shared.external_project.aifa.OnChangeFragmentPageListener;
import com.zendelix.shared.external_project.aifa.ScheduleFragment;
import com.zendelix.shared.external_project.aifa.SmartControlFragment;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.tools.DeviceIdUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implementing both listener interfaces lets page fragments request page changes and device calls
 * from the activity, which routes them to its one mAifaWebAPI instance.
 */
public class ControlPanelActivity extends AppCompatActivity implements OnChangeFragmentPageListener, OnCallAifaWebAPIListener {
	// Tag
	private final String TAG = "ControlPanelActivity";
	
	// Global Application
	private MySpotCamGlobalVariable mGlobalApplication;
	
	// Intent data
	private String mAifaDeviceMac;
	
	// Build Serial
	private String mBuildSerial;
	
	// Button's string
	private String[] mButtonStrArray;
	
	// Dialogs
	private ProgressDialog mProgressDialog;
	/**
	 * Each dialog is built once in initialWidget and shown again on every tap. mDeleteDialog
	 * removes the device record through mTestAPI, mRemoveDialog clears learned keys through
	 * mAifaWebAPI, and mLearningDialog confirms entering the learning page.
	 */
	private AlertDialog mDeleteDialog;
	private AlertDialog mRemoveDialog;
	private AlertDialog mLearningDialog;
	
	// Constant
	public final int BUTTON_PAIR_SELECTED		= 1;
	/**
	 * These ids are only for changeButtonState and are not page ids. Each of the first four marks
	 * its own bottom button selected and clears the others, and BUTTON_ALL_CANCEL clears all five.
	 */
	public final int BUTTON_SCHEDULE_SELECTED	= 2;
	public final int BUTTON_SMART_SELECTED		= 3;
	public final int BUTTON_LEARNING_SELECTED	= 4;
	public final int BUTTON_REMOVE_SELECTED		= 5;
	public final int BUTTON_ALL_CANCEL			= 6;

	public static final int SEARCH_BY_BRAND = 1;
	public static final int SEARCH_ALL = 2;

	/**
	 * Page ids double as keys into mFragmentIDArray, which supplies both the fragment tag and the
	 * back-stack entry name. They are also the "page_id" values that fragments send to
	 * changePage(Bundle), where -1 means no page.
	 */
	public static final int PAGE_CONTROL_PANEL	= 0;
	public static final int PAGE_PAIR_MAIN 		= 1;
	public static final int PAGE_PAIR_CODE_MATCH= 2;
	public static final int PAGE_PAIR_CODE_LIST = 3;
	public static final int PAGE_PAIR_SEARCHING = 4;
	public static final int PAGE_SCHEDULE_MAIN 	= 5;
	public static final int PAGE_SCHEDULE_ADD 	= 6;
	public static final int PAGE_SMART_MAIN 	= 7;
	public static final int PAGE_SMART_ADD 		= 8;
	public static final int PAGE_LEARNING_MAIN 	= 9;
	
	
	// Title
	private TextView mTextActionTitle;
	
	// FragmentManager
    FragmentManager mFragmentManager;

    // Fragment list
    ControlPanelFragment mControlPanelFragment;
    /**
     * There is one reusable instance per page, created in onCreate. changePage creates a new one
     * only when the field is null, and it hands the page's Bundle over through setData before each
     * replace.
     */
    ControllerPairFragment mControllerPairFragment;
    CodeMatchFragment mCodeMatchFragment;
    CodeListFragment mCodeListFragment;
    CodeSearchFragment mCodeSearchFragment;
    ScheduleFragment mScheduleFragment;
    AddScheduleFragment mAddScheduleFragment;
    SmartControlFragment mSmartControlFragment;
    AddSmartControlFragment mAddSmartControlFragment;
    LearningFragment mLearningFragment;
    
    // Current Fragment ID
    int mCurrentFragmentID;
    
    // Action bar buttons
  	private ImageButton mBtnActionLeft;
  	/**
  	 * The left and right title-bar buttons get a new icon and listener on every page change. The
  	 * five bottom buttons keep their listeners, and changeButtonState sets their selected state.
  	 */
  	private ImageButton mBtnActionRight;
  	private ImageButton mBtnPair;
  	private ImageButton mBtnSchedule;
  	private ImageButton mBtnSmart;
  	private ImageButton mBtnLearning;
  	private ImageButton mBtnRemove;
  	
  	// Fragment Tag
	private SparseArray<String> mFragmentIDArray;
	
	// AIFA WebAPI
	private AifaWebAPI mAifaWebAPI;

	// SpotCam List
	private ArrayList<SpotCamData> mSpotCamList;
	
  	// Click listeners
  	private View.OnClickListener mBackClickListener;
  	/**
  	 * These listeners are created once in initialWidget, and changePage swaps them onto the
  	 * title-bar buttons to suit the page.
  	 */
  	private View.OnClickListener mDeleteClickListener;
  	private View.OnClickListener mAddScheduleClickListener;
  	private View.OnClickListener mAddSmartClickListener;

    /**
     * Used only by the delete dialog, which removes the device record by MAC. This is separate
     * from the device commands sent through mAifaWebAPI.
     */
    private TestAPI mTestAPI = new TestAPI();

    /**
     * Stays false unless a device in the global list matches one of the two sense types. When it
     * is false, initialWidget disables the smart-control button.
     */
    private boolean mIsHasSpotCamSense = false;
    
  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.phone_activity_control_panel);
		
		// Get user uid
		mGlobalApplication = (MySpotCamGlobalVariable) getApplicationContext();		
		// Without a user id the activity sends the user to IndexActivity, clearing activities
		// above it, and returns before any field is set. The null check on mAifaWebAPI in
		// onDestroy covers this early exit.
		if (mGlobalApplication.getMyUid() == null) {
			Intent intent = new Intent(ControlPanelActivity.this, IndexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}

		// Get SpotCam data list
		mSpotCamList = mGlobalApplication.getSpotCamDataList();

		// The loop scans the whole list without stopping early, and one match is enough to set the
		// flag. checkSpotCamType is called up to twice per serial, once for each type compared.
		for(SpotCamData cam_data : mSpotCamList){
			if(MySpotCamGlobalVariable.checkSpotCamType(cam_data.getSerialNumber()) == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE
					|| MySpotCamGlobalVariable.checkSpotCamType(cam_data.getSerialNumber()) == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO){
				mIsHasSpotCamSense = true;				
			}
		}
		
		// Add fragment tags
		mFragmentIDArray = new SparseArray<>();		
		// Each tag is the constant's own name. changePage uses the same string as the fragment tag
		// and as the back-stack entry name, so findFragmentByTag and popBackStackImmediate can
		// both locate a page by its id.
		mFragmentIDArray.put(PAGE_CONTROL_PANEL, 		"PAGE_CONTROL_PANEL");
		mFragmentIDArray.put(PAGE_PAIR_MAIN, 			"PAGE_PAIR_MAIN");
		mFragmentIDArray.put(PAGE_PAIR_CODE_MATCH, 		"PAGE_PAIR_CODE_MATCH");
		mFragmentIDArray.put(PAGE_PAIR_CODE_LIST, 		"PAGE_PAIR_CODE_LIST");
		mFragmentIDArray.put(PAGE_PAIR_SEARCHING, 		"PAGE_PAIR_SEARCHING");
		mFragmentIDArray.put(PAGE_SCHEDULE_MAIN, 		"PAGE_SCHEDULE_MAIN");
		mFragmentIDArray.put(PAGE_SCHEDULE_ADD, 		"PAGE_SCHEDULE_ADD");
		mFragmentIDArray.put(PAGE_SMART_MAIN, 			"PAGE_SMART_MAIN");
		mFragmentIDArray.put(PAGE_SMART_ADD, 			"PAGE_SMART_ADD");
		mFragmentIDArray.put(PAGE_LEARNING_MAIN, 		"PAGE_LEARNING_MAIN");
		
		// Initial data
		initialData(getIntent());
		
		// Initial widget
		initialWidget();
		
		// Initial aifa
		initialAifa();
		
		// Initial Fragment
		mFragmentManager = getSupportFragmentManager();
		
		// The setup order matters. initialData runs first so the serial and MAC exist for
		// AifaWebAPI.initial, and initialWidget runs before initialAifa because registerDevice
		// shows mProgressDialog. The fragments and mFragmentManager are assigned after
		// registration has started, and changePage, reached from the connect callback, uses them.
		mControlPanelFragment = new ControlPanelFragment();
		mControllerPairFragment = new ControllerPairFragment();
		mCodeMatchFragment = new CodeMatchFragment();
		mCodeListFragment = new CodeListFragment();
		mCodeSearchFragment = new CodeSearchFragment();
		mScheduleFragment = new ScheduleFragment();
		mAddScheduleFragment = new AddScheduleFragment();
		mSmartControlFragment = new SmartControlFragment();
		mAddSmartControlFragment = new AddSmartControlFragment();
		mLearningFragment = new LearningFragment();
	}

	@Override
	public void onDestroy() {
		// mAifaWebAPI is null when onCreate left early for a missing user id. When it exists it is
		// released before super.onDestroy runs.
		if(mAifaWebAPI != null) {
			mAifaWebAPI.release();
		}

		super.onDestroy();
	}
	
	/**
	 * Initial intent data.
	 */
	private void initialData(Intent data) {
		if(data == null) {
			DBLog.e(TAG, "[initialData] Intent is null");
			finish();
		}
		
		// The MAC identifies the device in every later call. It goes to AifaWebAPI.initial and
		// deleteAifaICtrlDevice, and it is put into page Bundles under "mac".
		mAifaDeviceMac = data.getStringExtra("device_mac");
		
		// API 26 and later read the serial through Build.getSerial(), and get Build.UNKNOWN (as
		// the Build.SERIAL field holds) when that read is not permitted. Older releases use the
		// Build.SERIAL field.
		if (Build.VERSION.SDK_INT >= 26) {
			mBuildSerial = DeviceIdUtil.getSerial();
		} else {
			mBuildSerial = Build.SERIAL;
		}
		
		// Pad or trim the serial to 14 characters
		if (mBuildSerial.length() < 14) {
			// A short serial is right-padded with 'A' up to 14 characters. For example, "ABC123"
			// has 6 characters, so the first 8 characters of the fill string are appended, giving
			// "ABC123AAAAAAAA".
			mBuildSerial += "AAAAAAAAAAAAAA".substring(0, 14 - mBuildSerial.length());
		} else if (mBuildSerial.length() > 14) {
			// A long serial keeps its last 14 characters, so a 20-character serial drops its first
			// 6. A serial of exactly 14 characters passes through unchanged, and the length log
			// below then reads 14.
			mBuildSerial = mBuildSerial.substring(mBuildSerial.length() - 14, mBuildSerial.length());
		}

		DBLog.d(TAG, "[initialData] mAifaDeviceMac = " + mAifaDeviceMac);
		DBLog.d(TAG, "[initialData] mBuildSerial.length = " + mBuildSerial.length());
		DBLog.d(TAG, "[initialData] mBuildSerial = " + mBuildSerial);
	}

	/**
	 * Initial aifa.
	 */
	private void initialAifa() {
		// Initial AIFA web API
		mAifaWebAPI = new AifaWebAPI();
		// The serial and MAC are passed in here once. callAifaWebAPI repeats the same initial call
		// if it ever finds mAifaWebAPI null.
		mAifaWebAPI.initial(mBuildSerial, mAifaDeviceMac);

		registerDevice();
	}

	/**
	 * Register device.
	 */
	private void registerDevice() {
		// Runs two steps in sequence, each with a 5000 ms timeout: registerDevice, then
		// connectServer inside registration's completion callback. The progress dialog stays up
		// across both steps. It is dismissed on failure or timeout of either step and on every
		// completion of the second step.
		showProgressDialog(true);

		mAifaWebAPI.registerDevice(5000L, new AifaWebAPI.AifaWebAPICallback() {
			@Override
			public void onComplete(Bundle bundle) {
				// The registration result is only logged, read as a String, and connectServer is
				// attempted whatever it holds. The connect result below is read as an int.
				DBLog.d(TAG, "[registerDevice] result = " + bundle.getString("result"));

				// Connect server
				mAifaWebAPI.connectServer(5000L, new AifaWebAPI.AifaWebAPICallback() {
					@Override
					public void onComplete(Bundle bundle) {
						showProgressDialog(false);

						// Only 0 opens the control panel page. The values 6, 7 and 8 show the
						// retry dialog, labelled in the logs as the auth, no-controller and
						// no-connection cases. Any other value only closes the progress dialog and
						// shows no page.
						switch (bundle.getInt("result")) {
							case 0:
								DBLog.d(TAG, "[connectServer] STATUS_OK");
								changePage(PAGE_CONTROL_PANEL, null);
								break;
							// Values 8, 7 and 6 all show the same connect-fail message; only the
							// log line tells them apart.
							case 8:
								showConnectionFailDialog(getString(R.string.Aifa_Message_Connect_Fail));
								DBLog.d(TAG, "[connectServer] STATUS_AUTH_ERROR");
								break;
							case 7:
								showConnectionFailDialog(getString(R.string.Aifa_Message_Connect_Fail));
								DBLog.d(TAG, "[connectServer] STATUS_NO_WIFIRC");
								break;
							case 6:
								showConnectionFailDialog(getString(R.string.Aifa_Message_Connect_Fail));
								DBLog.d(TAG, "[connectServer] STATUS_WIFIRC_NOCONN");
								break;
							default:
								break;
						}
					}

					@Override
					public void onFail() {
						// A failed connect shows the same retry dialog as a failed registration,
						// so Retry starts again from registration.
						DBLog.d(TAG, "[connectServer] onFail");
						showProgressDialog(false);
						showConnectionFailDialog(getString(R.string.Aifa_Message_Connect_Fail));
					}

					@Override
					public void onTimeout() {
						DBLog.d(TAG, "[connectServer] onCancelled");
						showProgressDialog(false);
						// A timeout differs from a failure only in the message shown; both offer
						// the same Cancel and Retry choice.
						showConnectionFailDialog(getString(R.string.Message_ConnectionTimeOut));
					}
				});
			}

			@Override
			public void onFail() {
				DBLog.d(TAG, "[registerDevice] onFail");
				showProgressDialog(false);
				// If registration itself fails, connectServer is never attempted.
				showConnectionFailDialog(getString(R.string.Aifa_Message_Connect_Fail));
			}

			@Override
			public void onTimeout() {
				DBLog.d(TAG, "[registerDevice] onCancelled");
				showProgressDialog(false);
				showConnectionFailDialog(getString(R.string.Message_ConnectionTimeOut));
			}
		});
	}

	/**
	 * Show connection fail dialog.
	 */
	private void showConnectionFailDialog(String message) {
		// The dialog cannot be dismissed without a choice. Cancel finishes the activity, and Retry
		// reruns the whole register-then-connect sequence through registerDevice, which shows the
		// progress dialog again.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setNegativeButton(getString(R.string.Aifa_Btn_Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ControlPanelActivity.this.finish();
					}
				})
				.setPositiveButton(getString(R.string.Btn_Retry), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						registerDevice();
					}
				})
				.setCancelable(false)
				.create()
				.show();
	}
	
	/**
	 * Initial widget.
	 */
	private void initialWidget() {
		// ProgressDialog
		mProgressDialog = new ProgressDialog(this);
		// Window features are requested here, before the dialog is first shown. Touches outside
		// are ignored below, so a pending call keeps its wait indicator until its callback hides
		// it.
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		
		// Delete dialog
		mDeleteDialog = new AlertDialog.Builder(ControlPanelActivity.this)
	    					.setMessage(getString(R.string.Aifa_Control_Panel_Dialog_Delete))
	    					.setNegativeButton(getString(R.string.Aifa_Btn_Cancel), new DialogInterface.OnClickListener() {
				    
			    				@Override
			    				public void onClick(DialogInterface dialog, int which) {
			    					dialog.dismiss();
			    				}
			    			})
	    					.setPositiveButton(getString(R.string.Aifa_Install_Flow_02_Btn_OK), new DialogInterface.OnClickListener() {
    		    
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					// Confirming the delete dismisses the question, shows the wait dialog
	    					// and asks mTestAPI to delete the device record for mAifaDeviceMac.
	    					dialog.dismiss();
	    					
	    					// Show progress dialog
	    					showProgressDialog(true);
	    					
							// Delete AIFA device
							mTestAPI.deleteAifaICtrlDevice(mAifaDeviceMac, new TestAPI.TestAPICancelCallback<Boolean>() {
										
								@Override
								public void onComplete(Boolean bResult) {
									// On a true result the toast appears, the wait dialog closes
									// and MainFragmentActivity is started with
									// FLAG_ACTIVITY_CLEAR_TOP. That flag finishes the activities
									// above MainFragmentActivity when it is already in the task.
									// This activity does not call finish itself here.
									if (bResult) {
										Toast.makeText(ControlPanelActivity.this, getString(R.string.Message_Succeed), Toast.LENGTH_SHORT).show();
										showProgressDialog(false);

										Intent intent = new Intent();
										intent.setClass(ControlPanelActivity.this, MainFragmentActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									} else {
										// A false result reuses the failure path, so the user sees
										// the no-network toast both for a refused delete and for a
										// failed request.
										onFail(false);
									}
								}
										
								@Override
								public void onFail(boolean bIsCancelled) {
									showProgressDialog(false);
									Toast.makeText(ControlPanelActivity.this, getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
								}
							});
	    				}
	    			})
	    			.setCancelable(false)
	    			.create();
		// The delete dialog is not cancelable, so only its two buttons close it.
		mDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Remove all key dialog
		mRemoveDialog = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.Aifa_Message_Remove))
				.setNegativeButton(getString(R.string.Aifa_Btn_Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.Aifa_Install_Flow_02_Btn_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();

						showProgressDialog(true);

						// Clearing keys uses the same 5000 ms timeout as registration and sends no
						// MAC; it acts on the device given to mAifaWebAPI.initial.
						mAifaWebAPI.deleteKeyAll(5000L, new AifaWebAPI.AifaWebAPICallback() {
							@Override
							public void onComplete(Bundle bundle) {
								// Only a result value of 2 counts as success for deleteKeyAll
								// here. Any other value falls through to onFail and its no-network
								// toast.
								if(bundle.getInt("result") == 2) {
									Toast.makeText(ControlPanelActivity.this, getString(R.string.Message_Succeed), Toast.LENGTH_SHORT).show();
									showProgressDialog(false);
								} else {
									onFail();
								}
							}

							@Override
							public void onFail() {
								showProgressDialog(false);
								Toast.makeText(ControlPanelActivity.this, getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onTimeout() {
								showProgressDialog(false);
								// A timeout shows its own toast and, like failure, leaves the
								// current page and button states as they were.
								Toast.makeText(ControlPanelActivity.this, getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
							}
						});
					}
				})
				.setCancelable(false)
				.create();
		mRemoveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Learning mode dialog
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);		
		// The layout is inflated without a parent and attached with setView after create(), which
		// is why the buttons are added through setButton rather than through the builder.
		final View view = inflater.inflate(R.layout.dialog_aifa_learning_mode, null);
		
		mLearningDialog = builder.create();
		mLearningDialog.setView(view);
		mLearningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The positive button opens the learning page with a Bundle holding a "test" entry, the
		// same one the pair button sends. No MAC is included, unlike the schedule and smart pages.
		mLearningDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Aifa_Install_Flow_02_Btn_OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle = new Bundle();
				bundle.putString("test", "mBtnPair");
				
				changePage(PAGE_LEARNING_MAIN, bundle);
			}
		});
		mLearningDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Aifa_Btn_Cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel clears the learning button's selection, which was set when the dialog
				// opened, because the page did not change.
				changeButtonState(BUTTON_ALL_CANCEL);
				dialog.dismiss();
			}
		});
		
		// Initial click listeners
		mBackClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title-bar back icon routes through onBackPressed, so it follows the same
				// page-to-parent mapping as the system back key.
				onBackPressed();
			}
		};
		mDeleteClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDeleteDialog.show();				
			}
		};
		mAddScheduleClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list items come from AifaICtrlCommon.getButtonStringArray, and the tapped
				// index becomes "button_id". For example, tapping the third item sends button_id 2
				// together with the MAC.
				String[] buttonStringArray = AifaICtrlCommon.getButtonStringArray(new WeakReference<>(ControlPanelActivity.this));
				final AlertDialog aifa_dialog = new AlertDialog.Builder(ControlPanelActivity.this)
													.setItems(buttonStringArray, new DialogInterface.OnClickListener() {
												    
														@Override
														public void onClick(DialogInterface dialog, int which) {
															DBLog.i("IpCamFragmentActivity", "[mAifaActionBarItem] slect item = " + which);
															
															Bundle bundle = new Bundle();
															bundle.putInt("button_id", which);
															bundle.putString("mac", mAifaDeviceMac);
															
															// The add-schedule page is pushed on top of the
															// schedule main entry, and back from it returns to
															// PAGE_SCHEDULE_MAIN.
															changeButtonState(BUTTON_SCHEDULE_SELECTED);
															changePage(PAGE_SCHEDULE_ADD, bundle);
														}
													})
													.create();
				
				aifa_dialog.show();
			}
		};
		mAddSmartClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The add-smart page receives only the MAC; unlike add-schedule, no key choice is
				// made first.
				changeButtonState(BUTTON_SMART_SELECTED);
				
				Bundle bundle = new Bundle();
				bundle.putString("mac", mAifaDeviceMac);
				changePage(PAGE_SMART_ADD, bundle);
			}
		};
  		
		// Action bar init
  		mTextActionTitle = (TextView) findViewById(R.id.text_title);
    	mBtnActionLeft = (ImageButton) findViewById(R.id.btn_left);
    	mBtnActionRight = (ImageButton) findViewById(R.id.btn_right);
    	mBtnPair = (ImageButton) findViewById(R.id.btn_pair);
    	mBtnPair.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeButtonState(BUTTON_PAIR_SELECTED);
				
				// The selection is updated on every tap, but the page changes only when the
				// current page is outside the four pairing pages. For example, tapping pair while
				// on the code list keeps the code list showing.
				if ((mCurrentFragmentID != PAGE_PAIR_MAIN) && (mCurrentFragmentID != PAGE_PAIR_SEARCHING) && (mCurrentFragmentID != PAGE_PAIR_CODE_LIST)
						&& (mCurrentFragmentID != PAGE_PAIR_CODE_MATCH)) {
					Bundle bundle = new Bundle();
					bundle.putString("test", "mBtnPair");
					
					changePage(PAGE_PAIR_MAIN, bundle);
				}
			}
		});
    	
    	mBtnSchedule = (ImageButton) findViewById(R.id.btn_schedule);
    	mBtnSchedule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeButtonState(BUTTON_SCHEDULE_SELECTED);
				
				// On either schedule page, tapping the schedule button only refreshes its
				// selection. From any other page it opens schedule main with the MAC.
				if ((mCurrentFragmentID != PAGE_SCHEDULE_MAIN) && (mCurrentFragmentID != PAGE_SCHEDULE_ADD)) {
					Bundle bundle = new Bundle();
					bundle.putString("mac", mAifaDeviceMac);
					
					changePage(PAGE_SCHEDULE_MAIN, bundle);
				}
			}
		});

		mBtnSmart = (ImageButton) findViewById(R.id.btn_smart);
    	// A disabled button ignores taps, so its listener runs only when a sense-type device was
    	// found in onCreate.
    	if(!mIsHasSpotCamSense){
    		mBtnSmart.setEnabled(false);
    	}
    	mBtnSmart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeButtonState(BUTTON_SMART_SELECTED);
				
				// As with schedule, the smart page opens only from outside both smart pages.
				if ((mCurrentFragmentID != PAGE_SMART_MAIN) && (mCurrentFragmentID != PAGE_SMART_ADD)) {
					Bundle bundle = new Bundle();
					bundle.putString("mac", mAifaDeviceMac);
					
					changePage(PAGE_SMART_MAIN, bundle);
				}
			}
		});
    	
    	mBtnLearning = (ImageButton) findViewById(R.id.btn_learning);
    	mBtnLearning.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeButtonState(BUTTON_LEARNING_SELECTED);
				
				// While on the learning page, the tap only marks the button selected and opens no
				// dialog.
				if (mCurrentFragmentID != PAGE_LEARNING_MAIN) {
					mLearningDialog.show();
				}
			}
		});
    	
    	mBtnRemove = (ImageButton) findViewById(R.id.btn_remove);
    	mBtnRemove.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// The remove button does not change the page. It logs the back-stack depth and
    			// asks for confirmation, and changeButtonState leaves mBtnRemove's own selected
    			// state as it was.
    			changeButtonState(BUTTON_REMOVE_SELECTED);
				DBLog.i(TAG, "[mBtnRemove - OnClick] " + "mFragmentManager back count = " + mFragmentManager.getBackStackEntryCount());
    			
				mRemoveDialog.show();
    		}
    	});
    	
	}

  	@Override
	public void onBackPressed() {
		// Back never pops the fragment stack through super. It looks up the parent of
		// mCurrentFragmentID and calls changePage, whose pop-to-tag step keeps the stack from
		// growing. For example, code list goes to pair main, then to the control panel, and then
		// the activity finishes.
		DBLog.i(TAG, "[onBackPressed] mCurrentFragmentID = " + mCurrentFragmentID);
		
		switch (mCurrentFragmentID) {
			case PAGE_CONTROL_PANEL:
				finish();
				break;
			case PAGE_PAIR_MAIN:
				changeButtonState(BUTTON_ALL_CANCEL);
				
				changePage(PAGE_CONTROL_PANEL, null);
				break;
			case PAGE_PAIR_CODE_MATCH:
				changeButtonState(BUTTON_PAIR_SELECTED);
				
				changePage(PAGE_PAIR_MAIN, null);
				break;
			case PAGE_PAIR_CODE_LIST:
				changeButtonState(BUTTON_PAIR_SELECTED);
				
				changePage(PAGE_PAIR_MAIN, null);
				break;
			case PAGE_PAIR_SEARCHING:
				changeButtonState(BUTTON_PAIR_SELECTED);
				
				changePage(PAGE_PAIR_MAIN, null);
				break;
			case PAGE_SCHEDULE_MAIN:
				changeButtonState(BUTTON_ALL_CANCEL);		
				
				changePage(PAGE_CONTROL_PANEL, null);
				break;
			case PAGE_SCHEDULE_ADD:
				changeButtonState(BUTTON_SCHEDULE_SELECTED);
				
				changePage(PAGE_SCHEDULE_MAIN, null);
				break;
			case PAGE_SMART_MAIN:
				changeButtonState(BUTTON_ALL_CANCEL);
				
				changePage(PAGE_CONTROL_PANEL, null);
				break;
			case PAGE_SMART_ADD:
				changeButtonState(BUTTON_SMART_SELECTED);
				
				changePage(PAGE_SMART_MAIN, null);
				break;
			case PAGE_LEARNING_MAIN:
				changeButtonState(BUTTON_ALL_CANCEL);
				
				changePage(PAGE_CONTROL_PANEL, null);
				break;
			// The default case makes unknown ids do nothing. mCurrentFragmentID starts at 0, which
			// equals PAGE_CONTROL_PANEL, so back pressed before the connection completes finishes
			// the activity.
			default:
				break;
		}
	}

	@Override
	public void callAifaWebAPI(int requestType, long timeOut, Bundle data,
							   AifaWebAPI.AifaWebAPICallback callback) {
		// If the API is null, it is created lazily with the same serial and MAC used in
		// initialAifa.
		if (mAifaWebAPI == null) {
			mAifaWebAPI = new AifaWebAPI();
			mAifaWebAPI.initial(mBuildSerial, mAifaDeviceMac);
		}

		// Request codes are fixed integers shared with the calling fragments, and timeOut is
		// passed through unchanged. Values with no case, such as 3 to 5 or 28 to 37, do nothing
		// and never invoke the callback.
		switch (requestType) {
			case 1:// register
				mAifaWebAPI.registerDevice(timeOut, callback);
				break;
			case 2:// connect server
				mAifaWebAPI.connectServer(timeOut, callback);
				break;
			case 6:// send power
				mAifaWebAPI.sendKeyPower(timeOut, callback);
				break;
			case 7:// send fan
				mAifaWebAPI.sendKeyFan(timeOut, callback);
				break;
			case 8:// send direction
				mAifaWebAPI.sendKeyDirection(timeOut, callback);
				break;
			case 9:// send sleep
				mAifaWebAPI.sendKeySleep(timeOut, callback);
				break;
			case 10:// send freeze
				mAifaWebAPI.sendKeyFreeze(timeOut, callback);
				break;
			case 11:// send fresh
				mAifaWebAPI.sendKeyFresh(timeOut, callback);
				break;
			case 12:// send timer
				mAifaWebAPI.sendKeyTimer(timeOut, callback);
				break;
			case 13:// send temp up
				mAifaWebAPI.sendKeyTempUp(timeOut, callback);
				break;
			case 14:// send temp down
				mAifaWebAPI.sendKeyTempDown(timeOut, callback);
				break;
			case 15:// send mode
				mAifaWebAPI.sendKeyMode(timeOut, callback);
				break;
			case 16:// learning mode
				mAifaWebAPI.startLearningMode(timeOut, callback);
				break;
			case 17:// stop learning mode
				// stopLearningMode takes neither a timeout nor the callback, so a caller's
				// callback is not invoked for request 17.
				mAifaWebAPI.stopLearningMode();
				break;
			case 18:// learn power
				mAifaWebAPI.learnKeyPower(timeOut, callback);
				break;
			case 19:// learn fan
				mAifaWebAPI.learnKeyFan(timeOut, callback);
				break;
			case 20:// learn direction
				mAifaWebAPI.learnKeyDirection(timeOut, callback);
				break;
			case 21:// learn sleep
				mAifaWebAPI.learnKeySleep(timeOut, callback);
				break;
			case 22:// learn freeze
				mAifaWebAPI.learnKeyFreeze(timeOut, callback);
				break;
			case 23:// learn fresh
				mAifaWebAPI.learnKeyFresh(timeOut, callback);
				break;
			case 24:// learn timer
				mAifaWebAPI.learnKeyTimer(timeOut, callback);
				break;
			case 25:// learn temp up
				mAifaWebAPI.learnKeyTempUp(timeOut, callback);
				break;
			case 26:// learn temp down
				mAifaWebAPI.learnKeyTempDown(timeOut, callback);
				break;
			case 27:// learn mode
				mAifaWebAPI.learnKeyMode(timeOut, callback);
				break;
			case 38:// delete key all
				mAifaWebAPI.deleteKeyAll(timeOut, callback);
				break;
			case 39:// set controller code
				// Request 39 reads "code" from data, so it needs a non-null Bundle. Bundle.getInt
				// returns 0 when the key is absent.
				mAifaWebAPI.setControllerCode(timeOut, data.getInt("code"), callback);
				break;
			case 40:// start code match
				mAifaWebAPI.startCodeMatch(timeOut, callback);
				break;
			case 41:// set code match ok
				mAifaWebAPI.setCodeMatchOk(timeOut, callback);
				break;
			case 42:// set code match next
				mAifaWebAPI.setCodeMatchNext(timeOut, callback);
				break;
			case 43:// get status
				mAifaWebAPI.getStatus(timeOut, callback);
				break;
			default:
				break;
		}
	}

	@Override
	public void setStatusCallback(AifaWebAPI.AifaWebAPIStatusCallback callback) {
		// Both status-callback methods do nothing while mAifaWebAPI is null.
		if(mAifaWebAPI != null) {
			mAifaWebAPI.setStatusCallback(callback);
		}
	}

	@Override
	public void removeStatusCallback() {
		if(mAifaWebAPI != null) {
			mAifaWebAPI.removeStatusCallback();
		}
	}

	@Override
	public void changePage(Bundle data) {
		// Fragments move pages by sending a Bundle with "page_id". A missing key reads as -1 and
		// is ignored. Otherwise the whole Bundle, "page_id" included, reaches the target
		// fragment's setData; for example, {page_id: 3} opens the code list with that Bundle.
		if (data == null) {
			DBLog.i("ControlPanelActivity", "[OnChangeFragmentPageListener] data is null");
			return;
		}
		
		int page_id = data.getInt("page_id", -1);
		
		if (page_id == -1) {
			DBLog.i("ControlPanelActivity", "[OnChangeFragmentPageListener] Get page_id failed ");
			return;
		}
		
		changePage(page_id, data);
		
	}
    
	private void changePage(int index, Bundle data) {
		// Only -1 is rejected here. Other unknown ids reach the default case and change nothing,
		// including mCurrentFragmentID.
		if (index == -1) {
			DBLog.i(TAG, "[changePage] index is illegal.");
			return;
		}
			
		FragmentTransaction transaction;
		switch (index) {
			case PAGE_CONTROL_PANEL:
				// Each case follows the same sequence: set the bottom selection, record
				// mCurrentFragmentID, set the title and the two title-bar buttons, trim the back
				// stack, then replace and push the page.
				changeButtonState(BUTTON_ALL_CANCEL);
				
				mCurrentFragmentID = PAGE_CONTROL_PANEL;
				DBLog.i(TAG, "[changePage] PAGE_CONTROL_PANEL");
				
				mTextActionTitle.setText(getString(R.string.Aifa_Control_Panel_Title));
				mBtnActionLeft.setImageResource(R.drawable.icon_back);
				mBtnActionLeft.setOnClickListener(mBackClickListener);
				mBtnActionRight.setImageResource(R.drawable.aifa_icon_del);
				mBtnActionRight.setOnClickListener(mDeleteClickListener);
				
				// Check fragment in stack
		        if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_CONTROL_PANEL)) != null) {
		        	DBLog.i(TAG, "[changePage] fragment is found from stack");		        	
		        	// The control panel pops inclusively, removing its own entry and everything
		        	// above it. For example, [CONTROL_PANEL, SCHEDULE_MAIN, SCHEDULE_ADD] becomes
		        	// empty, and the push below leaves [CONTROL_PANEL].
		        	mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_CONTROL_PANEL), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		        }
		        
		        if (mControlPanelFragment == null) {
		        	DBLog.i(TAG, "[changePage] fragment is null");
		        	mControlPanelFragment = new ControlPanelFragment();
		        }
		        
		        transaction = mFragmentManager.beginTransaction();
		        transaction.replace(R.id.phone_activity_control_panel, mControlPanelFragment, mFragmentIDArray.get(PAGE_CONTROL_PANEL));
		        transaction.addToBackStack(mFragmentIDArray.get(PAGE_CONTROL_PANEL));
				transaction.commit();
				// executePendingTransactions applies the commit now, so the next changePage's
				// findFragmentByTag and popBackStackImmediate already see this entry.
				mFragmentManager.executePendingTransactions();
				
				break;
			case PAGE_PAIR_MAIN:
				changeButtonState(BUTTON_PAIR_SELECTED);
				
				mCurrentFragmentID = PAGE_PAIR_MAIN;
				DBLog.i(TAG, "[changePage] PAGE_PAIR_MAIN");
				
				mTextActionTitle.setText(getString(R.string.Aifa_Controller_Pair_Title));
				mBtnActionLeft.setImageResource(R.drawable.icon_back);
				mBtnActionLeft.setOnClickListener(mBackClickListener);
				// A null drawable and a null listener leave the right title button blank and inert
				// on this page.
				mBtnActionRight.setImageDrawable(null);
				mBtnActionRight.setOnClickListener(null);
				
				// Check fragment in stack
		        if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_PAIR_MAIN)) != null) {
		        	DBLog.i(TAG, "[changePage] fragment is found from stack");		        	
		        	// The pop runs only when this page's tag is already present. It keeps the
		        	// CONTROL_PANEL entry and removes everything above it, so [CONTROL_PANEL,
		        	// PAIR_MAIN, PAIR_CODE_LIST] becomes [CONTROL_PANEL] and then [CONTROL_PANEL,
		        	// PAIR_MAIN] after the push.
		        	mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_CONTROL_PANEL), 0);
		        }
		        
		        if (mControllerPairFragment == null) {
		        	DBLog.i(TAG, "[changePage] fragment is null");
		        	mControllerPairFragment = new ControllerPairFragment();
		        }
		        
		        // The Bundle is handed over before replace. onBackPressed passes null here, so the
		        // fragment gets null on a return trip.
		        mControllerPairFragment.setData(data);
		        
		        transaction = mFragmentManager.beginTransaction();
		        transaction.replace(R.id.phone_activity_control_panel, mControllerPairFragment, mFragmentIDArray.get(PAGE_PAIR_MAIN));
		        transaction.addToBackStack(mFragmentIDArray.get(PAGE_PAIR_MAIN));
				transaction.commit();
				mFragmentManager.executePendingTransactions();
								
				break;
			case PAGE_PAIR_CODE_MATCH:
				changeButtonState(BUTTON_PAIR_SELECTED);
				
				mCurrentFragmentID = PAGE_PAIR_CODE_MATCH;
				DBLog.i(TAG, "[changePage] PAGE_PAIR_CODE_MATCH");
				
				mTextActionTitle.setText(getString(R.string.Aifa_Controller_Pair_Title));
				mBtnActionLeft.setImageResource(R.drawable.icon_back);
				mBtnActionLeft.setOnClickListener(mBackClickListener);
				mBtnActionRight.setImageDrawable(null);
				mBtnActionRight.setOnClickListener(null);
				
				// Check fragment in stack
		        if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_PAIR_CODE_MATCH)) != null) {
		        	DBLog.i(TAG, "[changePage] fragment is found from stack");		        	
		        	// Pairing sub-pages trim back to the PAIR_MAIN entry, not to the control
		        	// panel, when their own tag is already present.
		        	mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_PAIR_MAIN), 0);
		        }
		        
		        if (mCodeMatchFragment == null) {
		        	DBLog.i(TAG, "[changePage] fragment is null");
		        	mCodeMatchFragment = new CodeMatchFragment();
		        }
		        
		        mCodeMatchFragment.setData(data);
		        
		        transaction = mFragmentManager.beginTransaction();
		        transaction.replace(R.id.phone_activity_control_panel, mCodeMatchFragment, mFragmentIDArray.get(PAGE_PAIR_CODE_MATCH));
		        transaction.addToBackStack(mFragmentIDArray.get(PAGE_PAIR_CODE_MATCH));
				transaction.commit();
				mFragmentManager.executePendingTransactions();
								
				break;
			case PAGE_PAIR_CODE_LIST:
				changeButtonState(BUTTON_PAIR_SELECTED);
				
				mCurrentFragmentID = PAGE_PAIR_CODE_LIST;
				DBLog.i(TAG, "[changePage] PAGE_PAIR_CODE_LIST");
				
				mTextActionTitle.setText(getString(R.string.Aifa_Controller_Pair_Title));
				mBtnActionLeft.setImageResource(R.drawable.icon_back);
				mBtnActionLeft.setOnClickListener(mBackClickListener);
				mBtnActionRight.setImageDrawable(null);
				mBtnActionRight.setOnClickListener(null);
				
				// Check fragment in stack
		        if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_PAIR_CODE_LIST)) != null) {
		        	DBLog.i(TAG, "[changePage] fragment is found from stack");		        	
		        	// The code list uses the same rule as code match: trim back to PAIR_MAIN when
		        	// already present, then push.
		        	mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_PAIR_MAIN), 0);
		        }
		        
		        if (mCodeListFragment == null) {
		        	DBLog.i(TAG, "[changePage] fragment is null");
		        	mCodeListFragment = new CodeListFragment();
		        }
		        
		        mCodeListFragment.setData(data);
		        
		        transaction = mFragmentManager.beginTransaction();
		        transaction.replace(R.id.phone_activity_control_panel, mCodeListFragment, mFragmentIDArray.get(PAGE_PAIR_CODE_LIST));
		        transaction.addToBackStack(mFragmentIDArray.get(PAGE_PAIR_CODE_LIST));
				transaction.commit();
				mFragmentManager.executePendingTransactions();
								
				break;
			case PAGE_PAIR_SEARCHING:
				changeButtonState(BUTTON_PAIR_SELECTED);
				
				mCurrentFragmentID = PAGE_PAIR_SEARCHING;
				DBLog.i(TAG, "[changePage] PAGE_PAIR_SEARCHING");
				
				mTextActionTitle.setText(getString(R.string.Aifa_Controller_Pair_Title));
				mBtnActionLeft.setImageResource(R.drawable.icon_back);
				mBtnActionLeft.setOnClickListener(mBackClickListener);
				mBtnActionRight.setImageDrawable(null);
				mBtnActionRight.setOnClickListener(null);
				
				// Check fragment in stack
		        if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_PAIR_SEARCHING)) != null) {
		        	DBLog.i(TAG, "[changePage] fragment is found from stack");		        	
		        	// The searching page also trims to PAIR_MAIN, so the four pairing pages share
		        	// one parent entry.
		        	mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_PAIR_MAIN), 0);
		        }
		        
		        if (mCodeSearchFragment == null) {
		        	DBLog.i(TAG, "[changePage] fragment is null");
		        	mCodeSearchFragment = new CodeSearchFragment();
		        }
		        
		        mCodeSearchFragment.setData(data);
		        
		        transaction = mFragmentManager.beginTransaction();
		        transaction.replace(R.id.phone_activity_control_panel, mCodeSearchFragment, mFragmentIDArray.get(PAGE_PAIR_SEARCHING));
		        transaction.addToBackStack(mFragmentIDArray.get(PAGE_PAIR_SEARCHING));
				transaction.commit();
				mFragmentManager.executePendingTransactions();
								
				break;
			case PAGE_SCHEDULE_MAIN:
				changeButtonState(BUTTON_SCHEDULE_SELECTED);
				
				mCurrentFragmentID = PAGE_SCHEDULE_MAIN;
				DBLog.i(TAG, "[changePage] PAGE_SCHEDULE_MAIN");
				
				mTextActionTitle.setText(getString(R.string.Aifa_Schedule_Title));
				mBtnActionLeft.setImageResource(R.drawable.icon_back);
				mBtnActionLeft.setOnClickListener(mBackClickListener);
				mBtnActionRight.setImageResource(R.drawable.aifa_icon_add);
				// Schedule main is the only page whose right button adds a schedule, through the
				// key-choice list in mAddScheduleClickListener.
				mBtnActionRight.setOnClickListener(mAddScheduleClickListener);
								
				// Check fragment in stack
		        if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_SCHEDULE_MAIN)) != null) {
		        	DBLog.i(TAG, "[changePage] fragment is found from stack");		        	
		        	// Schedule main trims to the control panel entry, as the other section main
		        	// pages do.
		        	mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_CONTROL_PANEL), 0);
		        }
		        
		        if (mScheduleFragment == null) {
		        	DBLog.i(TAG, "[changePage] fragment is null");
		        	mScheduleFragment = new ScheduleFragment();
		        }
		        
		        mScheduleFragment.setData(data);
		        
		        transaction = mFragmentManager.beginTransaction();
		        transaction.replace(R.id.phone_activity_control_panel, mScheduleFragment, mFragmentIDArray.get(PAGE_SCHEDULE_MAIN));
		        transaction.addToBackStack(mFragmentIDArray.get(PAGE_SCHEDULE_MAIN));
				transaction.commit();
				mFragmentManager.executePendingTransactions();
								
				break;
			case PAGE_SCHEDULE_ADD:
				changeButtonState(BUTTON_SCHEDULE_SELECTED);
				
				mCurrentFragmentID = PAGE_SCHEDULE_ADD;
				DBLog.i(TAG, "[changePage] PAGE_SCHEDULE_ADD");	
				
				mTextActionTitle.setText(getString(R.string.Aifa_SetSchedule_Title));
				mBtnActionLeft.setImageResource(R.drawable.icon_back);
				mBtnActionLeft.setOnClickListener(mBackClickListener);
				mBtnActionRight.setImageDrawable(null);
				mBtnActionRight.setOnClickListener(null);
				
				// Check fragment in stack
		        if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_SCHEDULE_ADD)) != null) {
		        	DBLog.i(TAG, "[changePage] fragment is found from stack");		        	
		        	// Add-schedule trims back to its SCHEDULE_MAIN parent when its own tag is
		        	// already present.
		        	mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_SCHEDULE_MAIN), 0);
		        }
		        
		        if (mAddScheduleFragment == null) {
		        	DBLog.i(TAG, "[changePage] fragment is null");
		        	mAddScheduleFragment = new AddScheduleFragment();
		        }
		        
		        mAddScheduleFragment.setData(data);
		        
		        transaction = mFragmentManager.beginTransaction();
		        transaction.replace(R.id.phone_activity_control_panel, mAddScheduleFragment, mFragmentIDArray.get(PAGE_SCHEDULE_ADD));
		        transaction.addToBackStack(mFragmentIDArray.get(PAGE_SCHEDULE_ADD));
				transaction.commit();
				mFragmentManager.executePendingTransactions();
								
				break;
			case PAGE_SMART_MAIN:
				changeButtonState(BUTTON_SMART_SELECTED);
				
				mCurrentFragmentID = PAGE_SMART_MAIN;
				DBLog.i(TAG, "[changePage] PAGE_SMART_MAIN");
				
				mTextActionTitle.setText(getString(R.string.Aifa_Smart_Control_Title));
				mBtnActionLeft.setImageResource(R.drawable.icon_back);
				mBtnActionLeft.setOnClickListener(mBackClickListener);
				mBtnActionRight.setImageResource(R.drawable.aifa_icon_add);
				// Smart main wires the right button to mAddSmartClickListener, which opens the add
				// page with the MAC.
				mBtnActionRight.setOnClickListener(mAddSmartClickListener);
				
				// Check fragment in stack
		        if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_SMART_MAIN)) != null) {
		        	DBLog.i(TAG, "[changePage] fragment is found from stack");		        	
		        	mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_CONTROL_PANEL), 0);
		        }
		        
		        if (mSmartControlFragment == null) {
		        	DBLog.i(TAG, "[changePage] fragment is null");
		        	mSmartControlFragment = new SmartControlFragment();
		        }
		        
		        mSmartControlFragment.setData(data);
		        
		        transaction = mFragmentManager.beginTransaction();
		        transaction.replace(R.id.phone_activity_control_panel, mSmartControlFragment, mFragmentIDArray.get(PAGE_SMART_MAIN));
		        transaction.addToBackStack(mFragmentIDArray.get(PAGE_SMART_MAIN));
				transaction.commit();
				mFragmentManager.executePendingTransactions();
								
				break;
			case PAGE_SMART_ADD:
				changeButtonState(BUTTON_SMART_SELECTED);
				
				mCurrentFragmentID = PAGE_SMART_ADD;
				DBLog.i(TAG, "[changePage] PAGE_SMART_ADD");
				
				mTextActionTitle.setText(getString(R.string.Aifa_Smart_Control_Title));
				mBtnActionLeft.setImageResource(R.drawable.icon_back);
				mBtnActionLeft.setOnClickListener(mBackClickListener);
				mBtnActionRight.setImageDrawable(null);
				mBtnActionRight.setOnClickListener(null);
				
				// Check fragment in stack
		        if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_SMART_ADD)) != null) {
		        	DBLog.i(TAG, "[changePage] fragment is found from stack");		        	
		        	// Add-smart trims back to SMART_MAIN, matching its parent in onBackPressed.
		        	mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_SMART_MAIN), 0);
		        }
		        
		        if (mAddSmartControlFragment == null) {
		        	DBLog.i(TAG, "[changePage] fragment is null");
		        	mAddSmartControlFragment = new AddSmartControlFragment();
		        }
		        
		        mAddSmartControlFragment.setData(data);
		        
		        transaction = mFragmentManager.beginTransaction();
		        transaction.replace(R.id.phone_activity_control_panel, mAddSmartControlFragment, mFragmentIDArray.get(PAGE_SMART_ADD));
		        transaction.addToBackStack(mFragmentIDArray.get(PAGE_SMART_ADD));
				transaction.commit();
				mFragmentManager.executePendingTransactions();
								
				break;
			case PAGE_LEARNING_MAIN:
				changeButtonState(BUTTON_LEARNING_SELECTED);
				
				mCurrentFragmentID = PAGE_LEARNING_MAIN;
				DBLog.i(TAG, "[changePage] PAGE_LEARNING_MAIN");
				
				mTextActionTitle.setText(getString(R.string.Aifa_Learning_Title));
				mBtnActionLeft.setImageResource(R.drawable.icon_back);
				mBtnActionLeft.setOnClickListener(mBackClickListener);
				mBtnActionRight.setImageDrawable(null);
				mBtnActionRight.setOnClickListener(null);
				
				// Check fragment in stack
		        if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_LEARNING_MAIN)) != null) {
		        	DBLog.i(TAG, "[changePage] fragment is found from stack");		        	
		        	// Learning is a section main page, so it trims to the control panel entry.
		        	mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_CONTROL_PANEL), 0);
		        }
		        
		        if (mLearningFragment == null) {
		        	DBLog.i(TAG, "[changePage] fragment is null");
		        	mLearningFragment = new LearningFragment();
		        }
		        
		        mLearningFragment.setData(data);
		        
		        transaction = mFragmentManager.beginTransaction();
		        transaction.replace(R.id.phone_activity_control_panel, mLearningFragment, mFragmentIDArray.get(PAGE_LEARNING_MAIN));
		        transaction.addToBackStack(mFragmentIDArray.get(PAGE_LEARNING_MAIN));
				transaction.commit();
				mFragmentManager.executePendingTransactions();
								
				break;
			default:
				break;
		}
	}

    /**
     * Update the selected state of the bottom buttons.
     * @param buttonId
     * Button id.
     */
    private void changeButtonState(int buttonId) {
    	// Each case sets every bottom button explicitly, so the result does not depend on the
    	// previous state. Unlisted ids change nothing.
    	switch (buttonId) {
    		case BUTTON_PAIR_SELECTED:
    			mBtnPair.setSelected(true);
    			mBtnSchedule.setSelected(false);
    			mBtnSmart.setSelected(false);
    			mBtnLearning.setSelected(false);
    			mBtnRemove.setSelected(false);
				
    			break;
    		case BUTTON_SCHEDULE_SELECTED:
    			mBtnPair.setSelected(false);
    			mBtnSchedule.setSelected(true);
    			mBtnSmart.setSelected(false);
    			mBtnLearning.setSelected(false);
    			mBtnRemove.setSelected(false);
    			
    			break;
    		case BUTTON_SMART_SELECTED:
    			mBtnPair.setSelected(false);
    			mBtnSchedule.setSelected(false);
    			mBtnSmart.setSelected(true);
    			mBtnLearning.setSelected(false);
    			mBtnRemove.setSelected(false);
    			
    			break;
    		case BUTTON_LEARNING_SELECTED:
    			mBtnPair.setSelected(false);
    			mBtnSchedule.setSelected(false);
    			mBtnSmart.setSelected(false);
    			mBtnLearning.setSelected(true);
    			mBtnRemove.setSelected(false);
    			
    			break;
    		// This case clears the four section buttons but does not touch mBtnRemove's selected
    		// state.
    		case BUTTON_REMOVE_SELECTED:
    			mBtnPair.setSelected(false);
    			mBtnSchedule.setSelected(false);
    			mBtnSmart.setSelected(false);
    			mBtnLearning.setSelected(false);
    			
    			break;
    		case BUTTON_ALL_CANCEL:
    			mBtnPair.setSelected(false);
    			mBtnSchedule.setSelected(false);
    			mBtnSmart.setSelected(false);
    			mBtnLearning.setSelected(false);
    			mBtnRemove.setSelected(false);
    			
    			break;
		}
	}
    
	/**
     * Show progress dialog.
     * @param isShow
     * Indicate to show progress dialog or not
     */
    private void showProgressDialog(boolean isShow) {
		// mProgressDialog is null only before initialWidget has run; in that case the call just
		// logs and returns.
		if (mProgressDialog == null) {
			DBLog.e("GoLiveFragment", "[showProgressDialog] - mProgressDialog is null.");
			return;
		}

		// The isShowing checks make repeated show or hide calls do nothing extra, so chained steps
		// such as register then connect can call this freely.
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
