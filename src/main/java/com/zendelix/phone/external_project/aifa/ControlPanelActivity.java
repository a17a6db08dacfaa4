/*
 * Hosts the screens for one remote-control device, identified by the "device_mac" extra, as a set
 * of fragment pages under a shared header and a row of tab buttons. onCreate returns to the login
 * entry when no uid is known, decides whether the smart tab is usable, pads the device serial to
 * 14 characters, then registers and connects through AifaWebAPI while a progress dialog is shown;
 * on a successful connect the control panel page opens. Every page switch goes through
 * changePage(int, Bundle), which sets the title, header buttons, tab highlight and fragment back
 * stack together and records mCurrentFragmentID. onBackPressed maps each page to its parent from
 * that id. Hosted fragments reach this activity through the two listener interfaces, either to
 * switch page by a "page_id" in a Bundle or to run a numbered AifaWebAPI function.
 */
package com.zendelix.phone.external_project.aifa;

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
import com.zendelix.phone.MainFragmentActivity;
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
 * Implements both listener interfaces so that callers can switch pages (changePage(Bundle)) and
 * send device commands (callAifaWebAPI and the status callback pair) through the single AifaWebAPI
 * instance that this activity owns.
 */
public class ControlPanelActivity extends AppCompatActivity implements OnChangeFragmentPageListener, OnCallAifaWebAPIListener {
    private final String TAG = "ControlPanelActivity";

    // Page identifier
    public final static int PAGE_CONTROL_PANEL = 0;
    /**
     * Page ids run from 0 (PAGE_CONTROL_PANEL) to 9 (PAGE_LEARNING_MAIN). Each id is a key into
     * mFragmentIDArray for its fragment tag and back-stack name, the value stored in
     * mCurrentFragmentID, and a "page_id" value accepted by changePage(Bundle). -1 is reserved
     * there to mean "no page".
     */
    public final static int PAGE_PAIR_MAIN = 1;
    public final static int PAGE_PAIR_CODE_MATCH = 2;
    public final static int PAGE_PAIR_CODE_LIST = 3;
    public final static int PAGE_PAIR_SEARCHING = 4;
    public final static int PAGE_SCHEDULE_MAIN = 5;
    public final static int PAGE_SCHEDULE_ADD = 6;
    public final static int PAGE_SMART_MAIN = 7;
    public final static int PAGE_SMART_ADD = 8;
    public final static int PAGE_LEARNING_MAIN = 9;

    /**
     * Tab highlight codes for changeButtonState. They are instance fields, but final with constant
     * initializers, so they are constant variables and can serve as case labels in its switch.
     */
    public final int BUTTON_PAIR_SELECTED = 1;
    public final int BUTTON_SCHEDULE_SELECTED = 2;
    public final int BUTTON_SMART_SELECTED = 3;
    public final int BUTTON_LEARNING_SELECTED = 4;
    public final int BUTTON_REMOVE_SELECTED = 5;
    /**
     * Clears the selected state of every tab button. Used whenever the control panel is shown, and
     * when the learning dialog is cancelled.
     */
    public final int BUTTON_ALL_CANCEL = 6;

    public final static int SEARCH_BY_BRAND = 1;
    public final static int SEARCH_ALL = 2;

    /**
     * Header-button handlers, built once in initialWidget. changePage re-attaches the one that
     * fits each page to mBtnActionLeft or mBtnActionRight.
     */
    private View.OnClickListener mBackClickListener;
    private View.OnClickListener mDeleteClickListener;
    private View.OnClickListener mAddScheduleClickListener;
    private View.OnClickListener mAddSmartClickListener;

    /**
     * Assigned in onCreate and used by every changePage branch to look up tags, pop to named
     * back-stack entries and commit replacements.
     */
    FragmentManager mFragmentManager;
    /**
     * Maps each page id to a string used as both the fragment tag and the back-stack entry name.
     * This lets changePage detect an open page with findFragmentByTag and pop back to a parent by
     * name.
     */
    private SparseArray<String> mFragmentIDArray;
    /**
     * The application object cast from getApplicationContext; supplies the logged-in uid and the
     * list of SpotCamData entries read in onCreate.
     */
    private MySpotCamGlobalVariable mGlobalApplication;
    private ArrayList<SpotCamData> mSpotCamList;
    private String[] mButtonStrArray;
    /**
     * Used in the shown code only by the delete dialog, to remove the device record by its MAC.
     */
    private TestAPI mTestAPI = new TestAPI();

    /**
     * One instance per page, created in onCreate and reused on every visit. changePage also builds
     * a new one if a field is ever null, and passes each visit's Bundle in through setData.
     */
    ControlPanelFragment mControlPanelFragment;
    ControllerPairFragment mControllerPairFragment;
    CodeMatchFragment mCodeMatchFragment;
    CodeListFragment mCodeListFragment;
    CodeSearchFragment mCodeSearchFragment;
    ScheduleFragment mScheduleFragment;
    AddScheduleFragment mAddScheduleFragment;
    SmartControlFragment mSmartControlFragment;
    AddSmartControlFragment mAddSmartControlFragment;
    LearningFragment mLearningFragment;

    private ImageButton mBtnActionLeft, mBtnActionRight, mBtnPair, mBtnSchedule, mBtnSmart, mBtnLearning, mBtnRemove;
    private TextView mTextActionTitle;
    /**
     * Shared by the register/connect, delete and remove flows. Always toggled through
     * showProgressDialog, which checks isShowing so that repeated show or hide calls do nothing.
     */
    private ProgressDialog mProgressDialog;
    private AlertDialog mDeleteDialog;
    private AlertDialog mRemoveDialog;
    private AlertDialog mLearningDialog;

    /**
     * Read from the "device_mac" intent extra. It is passed to AifaWebAPI.initial and
     * TestAPI.deleteAifaICtrlDevice, and is put under the "mac" key of the bundles given to the
     * schedule and smart pages.
     */
    private String mAifaDeviceMac;
    /**
     * Exactly 14 characters once initialData has run. It is handed to AifaWebAPI.initial together
     * with the MAC.
     */
    private String mBuildSerial;
    /**
     * Created in initialAifa and released in onDestroy. callAifaWebAPI creates and initialises a
     * fresh one if this is null.
     */
    private AifaWebAPI mAifaWebAPI;

    /**
     * Defaults to 0, which equals PAGE_CONTROL_PANEL, until changePage first sets it.
     * onBackPressed and the tab click handlers read it to decide where to go.
     */
    int mCurrentFragmentID;
    /**
     * Set in onCreate if any listed camera serial checks as SPOTCAM_SENSE or SPOTCAM_SENSE_PRO. It
     * is read by initialWidget to disable mBtnSmart, so onCreate runs that scan before
     * initialWidget.
     */
    private boolean mIsHasSpotCamSense = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initialWidget calls findViewById and before any fragment
        // is placed into the phone_activity_control_panel container.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_activity_control_panel);

        mGlobalApplication = ((MySpotCamGlobalVariable) getApplicationContext());
        // With no uid, the activity opens IndexActivity with FLAG_ACTIVITY_CLEAR_TOP, finishes
        // itself, and returns at once, so none of the widgets, web API or fragments below are set
        // up.
        if (mGlobalApplication.getMyUid() == null) {
            Intent intent = new Intent(this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        // Scans every entry rather than stopping at the first match. The flag only ever turns
        // true, so one SENSE or SENSE_PRO serial anywhere in the list is enough to keep the smart
        // tab enabled.
        mSpotCamList = mGlobalApplication.getSpotCamDataList();
        for (SpotCamData data : mSpotCamList) {
            MySpotCamGlobalVariable.SPOTCAM_TYPE type = MySpotCamGlobalVariable.checkSpotCamType(data.getSerialNumber());
            if (type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE || type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO) {
                mIsHasSpotCamSense = true;
            }
        }

        // Fills the id-to-tag table for all ten pages before any changePage call can read it.
        mFragmentIDArray = new SparseArray<String>();
        mFragmentIDArray.put(PAGE_CONTROL_PANEL, "PAGE_CONTROL_PANEL");
        mFragmentIDArray.put(PAGE_PAIR_MAIN, "PAGE_PAIR_MAIN");
        mFragmentIDArray.put(PAGE_PAIR_CODE_MATCH, "PAGE_PAIR_CODE_MATCH");
        mFragmentIDArray.put(PAGE_PAIR_CODE_LIST, "PAGE_PAIR_CODE_LIST");
        mFragmentIDArray.put(PAGE_PAIR_SEARCHING, "PAGE_PAIR_SEARCHING");
        mFragmentIDArray.put(PAGE_SCHEDULE_MAIN, "PAGE_SCHEDULE_MAIN");
        mFragmentIDArray.put(PAGE_SCHEDULE_ADD, "PAGE_SCHEDULE_ADD");
        mFragmentIDArray.put(PAGE_SMART_MAIN, "PAGE_SMART_MAIN");
        mFragmentIDArray.put(PAGE_SMART_ADD, "PAGE_SMART_ADD");
        mFragmentIDArray.put(PAGE_LEARNING_MAIN, "PAGE_LEARNING_MAIN");

        // initialData must come first because initialAifa passes mBuildSerial and mAifaDeviceMac
        // to AifaWebAPI.initial.
        initialData(getIntent());

        // initialWidget must come before initialAifa because registerDevice opens mProgressDialog
        // straight away. With a null dialog, showProgressDialog would only log and return.
        initialWidget();

        initialAifa();

        // Fetched after registerDevice has started, but before the asynchronous connect callback
        // that first calls changePage.
        mFragmentManager = this.getSupportFragmentManager();

        // Creates all ten page fragments up front. Each changePage branch reuses its matching
        // field.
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
        // Releases the AifaWebAPI connection before the activity is torn down. Nothing is released
        // if the early uid check finished the activity before initialAifa ran.
        if (mAifaWebAPI != null)
            mAifaWebAPI.release();

        super.onDestroy();
    }

    /**
     * Reads the target device MAC from the launching intent and builds the 14-character serial
     * that identifies this phone to AifaWebAPI.
     */
    private void initialData(Intent intent) {
        if (intent == null) {
            DBLog.e(TAG, "[initialData] Intent is null");
            finish();
        }

        // getStringExtra yields null when the extra is absent, and that value is stored and passed
        // on as it is.
        mAifaDeviceMac = intent.getStringExtra("device_mac");

        // From API 26 the serial must come from Build.getSerial(), which needs the
        // READ_PHONE_STATE permission and throws SecurityException without it (DeviceIdUtil then
        // gives Build.UNKNOWN). Older releases read the Build.SERIAL field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, DeviceIdUtil.getSerial supplies the value.
            mBuildSerial = DeviceIdUtil.getSerial();
        } else {
            // Below API 26, the static Build.SERIAL field is read directly.
            mBuildSerial = Build.SERIAL;
        }

        // Pad or trim the serial to exactly 14 characters
        if (mBuildSerial.length() < 14) {
            // Short serials are padded on the right with 'A'. For example, "R58M1234" has 8
            // characters, so 14 - 8 = 6 characters of the placeholder are appended, giving
            // "R58M1234AAAAAA". An empty string would become fourteen 'A's.
            String placeholder = "AAAAAAAAAAAAAA";
            mBuildSerial += placeholder.substring(0, 14 - mBuildSerial.length());
        } else if (mBuildSerial.length() > 14){
            // Long serials keep their last 14 characters. For a 16-character serial this is
            // substring(2, 16), which drops the first two characters.
            mBuildSerial = mBuildSerial.substring(mBuildSerial.length() - 14, mBuildSerial.length());
        }

        // Logs the MAC and the final serial and its length, so the 14-character result can be
        // checked.
        DBLog.d(TAG, "[initialData] mAifaDeviceMac = " + mAifaDeviceMac);
        DBLog.d(TAG, "[initialData] mBuildSerial.length = " + mBuildSerial.length());
        DBLog.d(TAG, "[initialData] mBuildSerial = " + mBuildSerial);
    }

    /**
     * Builds the AifaWebAPI for this phone serial and device MAC, then starts the
     * register-then-connect sequence.
     */
    private void initialAifa() {
        mAifaWebAPI = new AifaWebAPI();
        mAifaWebAPI.initial(mBuildSerial, mAifaDeviceMac);
        registerDevice();
    }

    /**
     * Runs registerDevice and then connectServer, each with a timeout value of 5000, while the
     * progress dialog is shown. connectServer starts from inside register's onComplete, so the two
     * never overlap. A failure or timeout at either step hides the dialog and offers Retry, which
     * runs this whole method again.
     */
    private void registerDevice() {
        showProgressDialog(true);

        mAifaWebAPI.registerDevice(5000, new AifaWebAPI.AifaWebAPICallback(){
            @Override
            public void onComplete(Bundle resultBundle) {
                // Register's result is only logged. Whatever it holds, completion moves on to
                // connectServer.
                DBLog.d(TAG, "[registerDevice] result = " + resultBundle.getString("result"));

                mAifaWebAPI.connectServer(5000, new AifaWebAPI.AifaWebAPICallback() {
                    @Override
                    public void onComplete(Bundle resultBundle) {
                        // The progress dialog is dismissed before the result is examined, so every
                        // completion of connectServer hides it.
                        showProgressDialog(false);
                        // Result 0 opens the control panel. Results 8, 7 and 6 each log their own
                        // status label and show the same connect-fail dialog. Any other value only
                        // hides the progress dialog and opens no page.
                        switch(resultBundle.getInt("result")) {
                            case 0:
                                DBLog.d(TAG, "[connectServer] STATUS_OK");
                                changePage(PAGE_CONTROL_PANEL, null);

                                break;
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
                        }
                    }
                    @Override
                    public void onFail() {
                        DBLog.d(TAG, "[connectServer] onFail");
                        showProgressDialog(false);
                        showConnectionFailDialog(getString(R.string.Aifa_Message_Connect_Fail));
                    }
                    @Override
                    public void onTimeout() {
                        DBLog.d(TAG, "[connectServer] onCancelled");
                        showProgressDialog(false);
                        showConnectionFailDialog(getString(R.string.Message_ConnectionTimeOut));
                    }
                });
            }
            @Override
            public void onFail() {
                DBLog.d(TAG, "[registerDevice] onFail");
                showProgressDialog(false);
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
     * Shows a non-cancelable dialog with the given message. Cancel dismisses it and finishes the
     * activity; Retry dismisses it and restarts registerDevice from the registration step. Because
     * setCancelable(false) is used, the user must pick one of the two.
     */
    private void showConnectionFailDialog(String failTag) {
        new AlertDialog.Builder(ControlPanelActivity.this)
                .setMessage(failTag)
                .setNegativeButton(getString(R.string.Aifa_Btn_Cancel),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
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
                .create().show();
    }

    /**
     * Builds the dialogs, header handlers and tab-button listeners once, and looks up the header
     * views. It must run after setContentView and after mIsHasSpotCamSense has been computed.
     */
    private void initialWidget() {
        // Indeterminate and untitled, and not dismissed by touches outside it. It is shown and
        // hidden only through showProgressDialog.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // Confirmation for deleting the whole device record. OK calls
        // TestAPI.deleteAifaICtrlDevice with the MAC. A true result shows a success toast and
        // opens MainFragmentActivity with FLAG_ACTIVITY_CLEAR_TOP. A false result is routed
        // through the callback's own onFail(false), so it gets the same dialog-hide and network
        // toast as a real failure.
        mDeleteDialog = new AlertDialog.Builder(this)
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
                        dialog.dismiss();
                        showProgressDialog(true);
                        mTestAPI.deleteAifaICtrlDevice(mAifaDeviceMac, new TestAPI.TestAPICancelCallback<Boolean>() {

                            @Override
                            public void onComplete(Boolean jo) {
                                if (jo) {
                                    Toast.makeText(ControlPanelActivity.this, getString(R.string.Message_Succeed), Toast.LENGTH_SHORT).show();
                                    showProgressDialog(false);

                                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing
                                    // MainFragmentActivity to the front and clears the activities
                                    // above it from the task.
                                    Intent intent = new Intent();
                                    intent.setClass(ControlPanelActivity.this, MainFragmentActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                                else
                                    onFail(false);
                            }

                            @Override
                            public void onFail(boolean timeout) {

                                showProgressDialog(false);
                                Toast.makeText(ControlPanelActivity.this, getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setCancelable(false)
                .create();

        // The title feature is requested after create() but before the first show(), which the
        // window-feature call needs.
        mDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Confirmation for wiping all learned keys on the device through deleteKeyAll, with a
        // timeout value of 5000. Unlike the delete dialog, success only shows a toast and keeps
        // the user on the current page.
        mRemoveDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.Aifa_Message_Remove))
                .setNegativeButton(getString(R.string.Aifa_Btn_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.Aifa_Install_Flow_02_Btn_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgressDialog(true);

                        mAifaWebAPI.deleteKeyAll(5000, new AifaWebAPI.AifaWebAPICallback() {
                            // Any result other than the success value is passed to this callback's
                            // own onFail, so it is reported the same way as a transport failure.
                            @Override
                            public void onComplete(Bundle resultBundle) {
                                // Result code 2 is treated as success here
                                if (resultBundle.getInt("result") == 2) {
                                    Toast.makeText(ControlPanelActivity.this, getString(R.string.Message_Succeed), Toast.LENGTH_SHORT).show();
                                    showProgressDialog(false);
                                } else
                                    onFail();
                            }

                            @Override
                            public void onFail() {
                                showProgressDialog(false);
                                Toast.makeText(ControlPanelActivity.this, getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onTimeout() {
                                showProgressDialog(false);
                                Toast.makeText(ControlPanelActivity.this, getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setCancelable(false)
                .create();
        mRemoveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Left header button on every page. It goes through onBackPressed so that on-screen Back
        // and the system Back key follow the same page-to-parent mapping.
        mBackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };

        // Attached to the right header button only on the control panel page. It opens the
        // delete-device confirmation.
        mDeleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.show();
            }
        };

        // Attached on the schedule list page. It shows a list of button names from
        // AifaICtrlCommon. The picked row's position becomes "button_id" (for example, the third
        // entry gives 2) and is passed with the MAC to the add-schedule page.
        mAddScheduleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                String[] buttonStringArray = AifaICtrlCommon.getButtonStringArray(new WeakReference<>(ControlPanelActivity.this));

                new AlertDialog.Builder(ControlPanelActivity.this)
                        .setItems(buttonStringArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DBLog.i("IpCamFragmentActivity", "[mAifaActionBarItem] slect item = " + which);

                                Bundle bundle = new Bundle();

                                bundle.putInt("button_id", which);
                                bundle.putString("mac", mAifaDeviceMac);

                                // The schedule tab is selected explicitly, although
                                // changePage(PAGE_SCHEDULE_ADD) selects it again.
                                changeButtonState(BUTTON_SCHEDULE_SELECTED);
                                changePage(PAGE_SCHEDULE_ADD, bundle);
                            }
                        })
                        .create().show();
            }
        };

        // Attached on the smart-control list page. It opens the add page with only the device MAC
        // in the bundle.
        mAddSmartClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                changeButtonState(BUTTON_SMART_SELECTED);
                Bundle bundle = new Bundle();
                bundle.putString("mac", mAifaDeviceMac);
                changePage(PAGE_SMART_ADD, bundle);
            }
        };

        // Header title and the two header buttons, whose icons and listeners changePage swaps on
        // each page.
        mTextActionTitle = (TextView) findViewById(R.id.text_title);
        mBtnActionLeft = (ImageButton) findViewById(R.id.btn_left);
        mBtnActionRight = (ImageButton) findViewById(R.id.btn_right);

        // Pair tab. The tab is highlighted on every tap, but the page changes only when the
        // current page is outside the four pair pages. A tap while already in the pair flow
        // therefore keeps the current pair sub-page.
        mBtnPair = (ImageButton) findViewById(R.id.btn_pair);
        mBtnPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButtonState(BUTTON_PAIR_SELECTED);

                if (mCurrentFragmentID != PAGE_PAIR_MAIN && mCurrentFragmentID != PAGE_PAIR_SEARCHING &&
                        mCurrentFragmentID != PAGE_PAIR_CODE_LIST && mCurrentFragmentID != PAGE_PAIR_CODE_MATCH) {
                    Bundle bundle = new Bundle();
                    bundle.putString("test", "mBtnPair");
                    changePage(PAGE_PAIR_MAIN, bundle);
                }
            }
        });

        // Schedule tab. It highlights on every tap, and opens the schedule list only when neither
        // schedule page is showing. The bundle carries the device MAC.
        mBtnSchedule = (ImageButton) findViewById(R.id.btn_schedule);
        mBtnSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButtonState(BUTTON_SCHEDULE_SELECTED);

                if (mCurrentFragmentID != PAGE_SCHEDULE_MAIN && mCurrentFragmentID != PAGE_SCHEDULE_ADD) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mac", mAifaDeviceMac);
                    changePage(PAGE_SCHEDULE_MAIN, bundle);
                }
            }
        });

        mBtnSmart = (ImageButton) findViewById(R.id.btn_smart);

        // Without a SENSE or SENSE_PRO camera in the account list, the smart tab is disabled, so
        // it cannot reach the smart pages.
        if (!mIsHasSpotCamSense) {
            mBtnSmart.setEnabled(false);
        }

        // Same rule as the schedule tab: highlight, then open the smart list with the MAC unless a
        // smart page is already showing.
        mBtnSmart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButtonState(BUTTON_SMART_SELECTED);

                if (mCurrentFragmentID != PAGE_SMART_MAIN && mCurrentFragmentID != PAGE_SMART_ADD) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mac", mAifaDeviceMac);
                    changePage(PAGE_SMART_MAIN, bundle);
                }
            }
        });

        // Learning tab. It highlights first, then asks for confirmation through mLearningDialog
        // unless the learning page is already showing. The page itself opens only from that
        // dialog's OK button.
        mBtnLearning = (ImageButton) findViewById(R.id.btn_learning);
        mBtnLearning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButtonState(BUTTON_LEARNING_SELECTED);

                if (mCurrentFragmentID != PAGE_LEARNING_MAIN) {
                    mLearningDialog.show();
                }
            }
        });

        // Remove tab. It highlights the other tabs off and shows the remove-all-keys confirmation
        // whatever page is current. The page is not changed.
        mBtnRemove = (ImageButton) findViewById(R.id.btn_remove);
        mBtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButtonState(BUTTON_REMOVE_SELECTED);

                // Logs the fragment back-stack depth at the time of the tap.
                DBLog.i(TAG, "[mBtnRemove - OnClick] mFragmentManager back count = " + mFragmentManager.getBackStackEntryCount());

                mRemoveDialog.show();
            }
        });

        // The learning-mode dialog body is inflated from its own layout with no parent view.
        LayoutInflater layoutInflater = LayoutInflater.from(ControlPanelActivity.this);
        View view = layoutInflater.inflate(R.layout.dialog_aifa_learning_mode, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Built empty from the builder. The view, title feature and buttons are set on the dialog
        // afterwards, all before its first show.
        mLearningDialog = builder.create();
        mLearningDialog.setView(view);
        mLearningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // OK opens the learning page. changePage then selects the learning tab and sets
        // mCurrentFragmentID.
        mLearningDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Aifa_Install_Flow_02_Btn_OK), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString("test", "mBtnPair");
                changePage(PAGE_LEARNING_MAIN, bundle);
            }
        });

        // Cancel clears every tab highlight, undoing the selection made when the learning tab was
        // tapped, and closes the dialog.
        mLearningDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Aifa_Btn_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changeButtonState(BUTTON_ALL_CANCEL);
                dialog.dismiss();
            }
        });
    }

    /**
     * Navigates by mCurrentFragmentID rather than by popping the fragment back stack, and never
     * calls super.onBackPressed. Back-stack entries therefore serve only as named restore points
     * for changePage. Sub-pages return to their section's main page with that tab kept selected.
     * Section main pages and the learning page return to the control panel with every tab cleared.
     * The control panel finishes the activity, and any other id does nothing.
     */
    @Override
    public void onBackPressed() {
        DBLog.i(TAG, "[onBackPressed] mCurrentFragmentID = " + mCurrentFragmentID);
        switch(mCurrentFragmentID) {
            // Before the first changePage, mCurrentFragmentID is still 0, so Back during
            // registration finishes the activity.
            case PAGE_CONTROL_PANEL:
                finish();
                break;
            case PAGE_PAIR_MAIN:
                changeButtonState(BUTTON_ALL_CANCEL);
                changePage(PAGE_CONTROL_PANEL, null);
                break;
            case PAGE_PAIR_CODE_MATCH:
                // Each pair sub-page returns to the pair main page with a null bundle, so that
                // fragment's setData receives null on this path.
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
                // The schedule add page returns to the schedule list with a null bundle, not the
                // MAC bundle sent by the schedule tab.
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
        }
    }

    @Override
    public void callAifaWebAPI(int functionIndex, long timeout, Bundle bundle, AifaWebAPI.AifaWebAPICallback callback) {
        // If the API has not yet been created, it is rebuilt from the stored serial and MAC. No
        // register or connect call is made here; those happen only when index 1 or 2 is requested.
        if (mAifaWebAPI == null) {
            mAifaWebAPI = new AifaWebAPI();
            mAifaWebAPI.initial(mBuildSerial, mAifaDeviceMac);
        }

        // Dispatch the requested function index to the matching AifaWebAPI call
        switch(functionIndex) {
            // Indices 1 and 2 repeat the registration and connection steps. Indices 6 to 15 send
            // single keys; 16 and 17 start and stop learning mode; 18 to 27 learn single keys; 38
            // deletes every key; 39 to 42 drive code setting and matching; 43 requests status. Any
            // other index is ignored without calling back.
            case 1:
                mAifaWebAPI.registerDevice(timeout, callback);
                break;
            case 2:
                mAifaWebAPI.connectServer(timeout, callback);
                break;
            case 6:
                mAifaWebAPI.sendKeyPower(timeout, callback);
                break;
            case 7:
                mAifaWebAPI.sendKeyFan(timeout, callback);
                break;
            case 8:
                mAifaWebAPI.sendKeyDirection(timeout, callback);
                break;
            case 9:
                mAifaWebAPI.sendKeySleep(timeout, callback);
                break;
            case 10:
                mAifaWebAPI.sendKeyFreeze(timeout, callback);
                break;
            case 11:
                mAifaWebAPI.sendKeyFresh(timeout, callback);
                break;
            case 12:
                mAifaWebAPI.sendKeyTimer(timeout, callback);
                break;
            case 13:
                mAifaWebAPI.sendKeyTempUp(timeout, callback);
                break;
            case 14:
                mAifaWebAPI.sendKeyTempDown(timeout, callback);
                break;
            case 15:
                mAifaWebAPI.sendKeyMode(timeout, callback);
                break;
            case 16:
                mAifaWebAPI.startLearningMode(timeout, callback);
                break;
            case 17:
                // Index 17 takes neither the timeout nor the callback, so a caller passing one
                // here never hears back.
                mAifaWebAPI.stopLearningMode();
                break;
            case 18:
                mAifaWebAPI.learnKeyPower(timeout, callback);
                break;
            case 19:
                mAifaWebAPI.learnKeyFan(timeout, callback);
                break;
            case 20:
                mAifaWebAPI.learnKeyDirection(timeout, callback);
                break;
            case 21:
                mAifaWebAPI.learnKeySleep(timeout, callback);
                break;
            case 22:
                mAifaWebAPI.learnKeyFreeze(timeout, callback);
                break;
            case 23:
                mAifaWebAPI.learnKeyFresh(timeout, callback);
                break;
            case 24:
                mAifaWebAPI.learnKeyTimer(timeout, callback);
                break;
            case 25:
                mAifaWebAPI.learnKeyTempUp(timeout, callback);
                break;
            case 26:
                mAifaWebAPI.learnKeyTempDown(timeout, callback);
                break;
            case 27:
                mAifaWebAPI.learnKeyMode(timeout, callback);
                break;
            case 38:
                mAifaWebAPI.deleteKeyAll(timeout, callback);
                break;
            case 39:
                // Only this index reads the bundle, so it must be non-null for index 39. A missing
                // "code" key reads as 0 through Bundle.getInt.
                mAifaWebAPI.setControllerCode(timeout, bundle.getInt("code"), callback);
                break;
            case 40:
                mAifaWebAPI.startCodeMatch(timeout, callback);
                break;
            case 41:
                mAifaWebAPI.setCodeMatchOk(timeout, callback);
                break;
            case 42:
                mAifaWebAPI.setCodeMatchNext(timeout, callback);
                break;
            case 43:
                mAifaWebAPI.getStatus(timeout, callback);
                break;
        }

    }

    @Override
    public void setStatusCallback (AifaWebAPI.AifaWebAPIStatusCallback callback) {
        // Forwards the status listener to the current API instance. It is silently dropped if the
        // API is null at that moment.
        if (mAifaWebAPI != null)
            mAifaWebAPI.setStatusCallback(callback);
    }

    @Override
    public void removeStatusCallback () {
        // Does nothing when no API instance exists.
        if (mAifaWebAPI != null)
            mAifaWebAPI.removeStatusCallback();
    }

    /**
     * Check if data is null.
     * Get the page index to change the activities page.
     * @param data  Entering data from OtherActivities page.
     */
    @Override
    public void changePage (Bundle data) {
        if (data == null) {
            DBLog.i(TAG, "[OnChangeFragmentPageListener] data is null");
            return;
        }

        // The page id travels in the same bundle as the page data. For example, a bundle with
        // page_id 3 opens PAGE_PAIR_CODE_LIST, and that whole bundle, page_id included, is then
        // given to CodeListFragment.setData.
        int index = data.getInt("page_id", -1);

        if (index == -1) {
            DBLog.i(TAG, "[OnChangeFragmentPageListener] Get page_id failed ");
            return;
        }

        // Values other than -1 that are not page ids pass this check, but then match no case in
        // changePage(int, Bundle), so nothing changes.
        changePage(index, data);
    }

    /**
     * Change to the specific page.
     * Check for the illegal index.
     * @param index     Page List:{
     *                  PAGE_CONTROL_PANEL, PAGE_PAIR_MAIN, PAGE_PAIR_CODE_MATCH,
     *                  PAGE_PAIR_CODE_LIST, PAGE_PAIR_SEARCHING, PAGE_SCHEDULE_MAIN,
     *                  PAGE_SCHEDULE_ADD, PAGE_SMART_MAIN, PAGE_SMART_ADD,
     *                  PAGE_LEARNING_MAIN }
     * @param bundle    Entering data from OtherActivities page.
     */
    private void changePage(int index, Bundle bundle) {
        // Redundant with the Bundle overload's check, but direct calls use it too. Out-of-range
        // ids simply match no case.
        if (index == -1) {
            DBLog.i(TAG, "[changePage] index is illegal.");
            return;
        }

        // Every branch follows the same order: set the tab highlight and mCurrentFragmentID, set
        // the header title and buttons, pop back to a parent if this page's tag is already in the
        // manager, then replace the container with the page's fragment. Each branch adds a
        // back-stack entry named by its tag and runs pending transactions immediately. Popping
        // first means revisiting a page rebuilds the stack from its parent instead of stacking a
        // duplicate.
        switch (index) {
            case PAGE_CONTROL_PANEL:
                // Update button state
                changeButtonState(BUTTON_ALL_CANCEL);
                // Stored before any fragment work, so onBackPressed and the tab handlers see the
                // new page even while the transaction runs.
                mCurrentFragmentID = PAGE_CONTROL_PANEL;

                DBLog.i(TAG, "[changePage] PAGE_CONTROL_PANEL");

                mTextActionTitle.setText(getString(R.string.Aifa_Control_Panel_Title));

                mBtnActionLeft.setImageResource(R.drawable.icon_back);
                mBtnActionLeft.setOnClickListener(mBackClickListener);

                // The control panel is the only page whose right header button deletes the device.
                mBtnActionRight.setImageResource(R.drawable.aifa_icon_del);
                mBtnActionRight.setOnClickListener(mDeleteClickListener);

                // Find if fragment is already open
                if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_CONTROL_PANEL)) != null) {
                    DBLog.i(TAG, "[changePage] fragment is found from stack");
                    // Popping the control panel entry inclusively empties the whole stack, so it
                    // is re-added as the single entry. For example, [PANEL, SCHEDULE_MAIN,
                    // SCHEDULE_ADD] pops to empty and then becomes [PANEL].
                    mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_CONTROL_PANEL), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                // The control panel receives no setData call, so the bundle argument is not used
                // on this page.
                if (mControlPanelFragment == null) {
                    DBLog.i(TAG, "[changePage] fragment is null");
                    mControlPanelFragment = new ControlPanelFragment();
                }

                // Open fragment
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.phone_activity_control_panel, mControlPanelFragment, mFragmentIDArray.get(PAGE_CONTROL_PANEL));
                fragmentTransaction.addToBackStack(mFragmentIDArray.get(PAGE_CONTROL_PANEL));
                fragmentTransaction.commit();

                // Runs the commit now instead of later on the main thread, so the next
                // changePage's findFragmentByTag already sees this tag.
                mFragmentManager.executePendingTransactions();
                break;
            case PAGE_PAIR_MAIN:
                // Update button state
                changeButtonState(BUTTON_PAIR_SELECTED);
                mCurrentFragmentID = PAGE_PAIR_MAIN;

                DBLog.i(TAG, "[changePage] PAGE_PAIR_MAIN");

                mTextActionTitle.setText(getString(R.string.Aifa_Controller_Pair_Title));

                mBtnActionLeft.setImageResource(R.drawable.icon_back);
                mBtnActionLeft.setOnClickListener(mBackClickListener);

                // Pair pages have no right-hand action: the icon is cleared and the previous
                // page's handler is detached, so a stale delete or add listener cannot fire.
                mBtnActionRight.setImageDrawable(null);
                mBtnActionRight.setOnClickListener(null);

                // Find if fragment is already open
                if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_PAIR_MAIN)) != null) {
                    DBLog.i(TAG, "[changePage] fragment is found from stack");
                    // Non-inclusive pop to the panel entry. For example, [PANEL, PAIR_MAIN,
                    // PAIR_CODE_LIST] going back to the pair main page pops to [PANEL], then
                    // re-adds PAIR_MAIN, giving [PANEL, PAIR_MAIN].
                    mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_CONTROL_PANEL), 0);
                }

                if (mControllerPairFragment == null) {
                    DBLog.i(TAG, "[changePage] fragment is null");
                    mControllerPairFragment = new ControllerPairFragment();
                }
                // The bundle may be null, as when arriving from onBackPressed, or may hold only
                // the "test" key from the pair tab.
                mControllerPairFragment.setData(bundle);

                // Open fragment
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.phone_activity_control_panel, mControllerPairFragment, mFragmentIDArray.get(PAGE_PAIR_MAIN));
                fragmentTransaction.addToBackStack(mFragmentIDArray.get(PAGE_PAIR_MAIN));
                fragmentTransaction.commit();

                mFragmentManager.executePendingTransactions();
                break;
            case PAGE_PAIR_CODE_MATCH:
                // Update button state
                changeButtonState(BUTTON_PAIR_SELECTED);
                mCurrentFragmentID = PAGE_PAIR_CODE_MATCH;

                DBLog.i(TAG, "[changePage] PAGE_PAIR_CODE_MATCH");

                mTextActionTitle.setText(getString(R.string.Aifa_Controller_Pair_Title));

                mBtnActionLeft.setImageResource(R.drawable.icon_back);
                mBtnActionLeft.setOnClickListener(mBackClickListener);

                mBtnActionRight.setImageDrawable(null);
                mBtnActionRight.setOnClickListener(null);

                // Find if fragment is already open
                if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_PAIR_CODE_MATCH)) != null) {
                    DBLog.i(TAG, "[changePage] fragment is found from stack");
                    // Pair sub-pages pop back to the pair main entry, not to the panel, so the
                    // pair main page stays directly beneath them.
                    mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_PAIR_MAIN), 0);
                }

                if (mCodeMatchFragment == null) {
                    DBLog.i(TAG, "[changePage] fragment is null");
                    mCodeMatchFragment = new CodeMatchFragment();
                }

                mCodeMatchFragment.setData(bundle);

                // Open fragment
                fragmentTransaction = mFragmentManager.beginTransaction();
                // When the tag was not found, this replacement is simply added above whatever is
                // on the stack. Moving from code match to the code list, for example, leaves both
                // entries stacked.
                fragmentTransaction.replace(R.id.phone_activity_control_panel, mCodeMatchFragment, mFragmentIDArray.get(PAGE_PAIR_CODE_MATCH));
                fragmentTransaction.addToBackStack(mFragmentIDArray.get(PAGE_PAIR_CODE_MATCH));
                fragmentTransaction.commit();

                mFragmentManager.executePendingTransactions();
                break;
            case PAGE_PAIR_CODE_LIST:
                // Update button state
                changeButtonState(BUTTON_PAIR_SELECTED);
                mCurrentFragmentID = PAGE_PAIR_CODE_LIST;

                DBLog.i(TAG, "[changePage] PAGE_PAIR_CODE_LIST");

                mTextActionTitle.setText(getString(R.string.Aifa_Controller_Pair_Title));

                mBtnActionLeft.setImageResource(R.drawable.icon_back);
                mBtnActionLeft.setOnClickListener(mBackClickListener);

                mBtnActionRight.setImageDrawable(null);
                mBtnActionRight.setOnClickListener(null);

                // Find if fragment is already open
                if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_PAIR_CODE_LIST)) != null) {
                    DBLog.i(TAG, "[changePage] fragment is found from stack");
                    mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_PAIR_MAIN), 0);
                }

                if (mCodeListFragment == null) {
                    DBLog.i(TAG, "[changePage] fragment is null");
                    mCodeListFragment = new CodeListFragment();
                }

                mCodeListFragment.setData(bundle);

                // Open fragment
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.phone_activity_control_panel, mCodeListFragment, mFragmentIDArray.get(PAGE_PAIR_CODE_LIST));
                fragmentTransaction.addToBackStack(mFragmentIDArray.get(PAGE_PAIR_CODE_LIST));
                fragmentTransaction.commit();

                mFragmentManager.executePendingTransactions();
                break;
            case PAGE_PAIR_SEARCHING:
                // Update button state
                changeButtonState(BUTTON_PAIR_SELECTED);
                mCurrentFragmentID = PAGE_PAIR_SEARCHING;

                DBLog.i(TAG, "[changePage] PAGE_PAIR_SEARCHING");

                mTextActionTitle.setText(getString(R.string.Aifa_Controller_Pair_Title));

                mBtnActionLeft.setImageResource(R.drawable.icon_back);
                mBtnActionLeft.setOnClickListener(mBackClickListener);

                mBtnActionRight.setImageDrawable(null);
                mBtnActionRight.setOnClickListener(null);

                // Find if fragment is already open
                if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_PAIR_SEARCHING)) != null) {
                    DBLog.i(TAG, "[changePage] fragment is found from stack");
                    mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_PAIR_MAIN), 0);
                }

                if (mCodeSearchFragment == null) {
                    DBLog.i(TAG, "[changePage] fragment is null");
                    mCodeSearchFragment = new CodeSearchFragment();
                }

                mCodeSearchFragment.setData(bundle);

                // Open fragment
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.phone_activity_control_panel, mCodeSearchFragment, mFragmentIDArray.get(PAGE_PAIR_SEARCHING));
                fragmentTransaction.addToBackStack(mFragmentIDArray.get(PAGE_PAIR_SEARCHING));
                fragmentTransaction.commit();

                mFragmentManager.executePendingTransactions();
                break;
            case PAGE_SCHEDULE_MAIN:
                // Update button state
                changeButtonState(BUTTON_SCHEDULE_SELECTED);
                mCurrentFragmentID = PAGE_SCHEDULE_MAIN;

                DBLog.i(TAG, "[changePage] PAGE_SCHEDULE_MAIN");

                mTextActionTitle.setText(getString(R.string.Aifa_Schedule_Title));

                mBtnActionLeft.setImageResource(R.drawable.icon_back);
                mBtnActionLeft.setOnClickListener(mBackClickListener);

                // The schedule list is the only page whose right header button opens the
                // button-choice list for a new schedule.
                mBtnActionRight.setImageResource(R.drawable.aifa_icon_add);
                mBtnActionRight.setOnClickListener(mAddScheduleClickListener);

                // Find if fragment is already open
                if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_SCHEDULE_MAIN)) != null) {
                    DBLog.i(TAG, "[changePage] fragment is found from stack");
                    // A repeat visit to the schedule list unwinds to the control panel entry,
                    // dropping any schedule add page above it.
                    mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_CONTROL_PANEL), 0);
                }

                if (mScheduleFragment == null) {
                    DBLog.i(TAG, "[changePage] fragment is null");
                    mScheduleFragment = new ScheduleFragment();
                }

                mScheduleFragment.setData(bundle);

                // Open fragment
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.phone_activity_control_panel, mScheduleFragment, mFragmentIDArray.get(PAGE_SCHEDULE_MAIN));
                fragmentTransaction.addToBackStack(mFragmentIDArray.get(PAGE_SCHEDULE_MAIN));
                fragmentTransaction.commit();

                mFragmentManager.executePendingTransactions();
                break;
            case PAGE_SCHEDULE_ADD:
                // Update button state
                changeButtonState(BUTTON_SCHEDULE_SELECTED);
                mCurrentFragmentID = PAGE_SCHEDULE_ADD;

                DBLog.i(TAG, "[changePage] PAGE_SCHEDULE_ADD");

                mTextActionTitle.setText(getString(R.string.Aifa_SetSchedule_Title));

                mBtnActionLeft.setImageResource(R.drawable.icon_back);
                mBtnActionLeft.setOnClickListener(mBackClickListener);

                mBtnActionRight.setImageDrawable(null);
                mBtnActionRight.setOnClickListener(null);

                // Find if fragment is already open
                if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_SCHEDULE_ADD)) != null) {
                    DBLog.i(TAG, "[changePage] fragment is found from stack");
                    // Re-entering the add page unwinds to the schedule list entry, so only one add
                    // page is stacked at a time.
                    mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_SCHEDULE_MAIN), 0);
                }

                if (mAddScheduleFragment == null) {
                    DBLog.i(TAG, "[changePage] fragment is null");
                    mAddScheduleFragment = new AddScheduleFragment();
                }

                // Carries "button_id" and "mac" when opened from the add-schedule handler, or null
                // when reached some other way.
                mAddScheduleFragment.setData(bundle);

                // Open fragment
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.phone_activity_control_panel, mAddScheduleFragment, mFragmentIDArray.get(PAGE_SCHEDULE_ADD));
                fragmentTransaction.addToBackStack(mFragmentIDArray.get(PAGE_SCHEDULE_ADD));
                fragmentTransaction.commit();

                mFragmentManager.executePendingTransactions();
                break;
            case PAGE_SMART_MAIN:
                // Update button state
                changeButtonState(BUTTON_SMART_SELECTED);
                mCurrentFragmentID = PAGE_SMART_MAIN;

                DBLog.i(TAG, "[changePage] PAGE_SMART_MAIN");

                mTextActionTitle.setText(getString(R.string.Aifa_Smart_Control_Title));

                mBtnActionLeft.setImageResource(R.drawable.icon_back);
                mBtnActionLeft.setOnClickListener(mBackClickListener);

                // On the smart list, the right header button opens the add page through
                // mAddSmartClickListener.
                mBtnActionRight.setImageResource(R.drawable.aifa_icon_add);
                mBtnActionRight.setOnClickListener(mAddSmartClickListener);

                // Find if fragment is already open
                if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_SMART_MAIN)) != null) {
                    DBLog.i(TAG, "[changePage] fragment is found from stack");
                    // Like the schedule list, a repeat visit unwinds to the control panel entry
                    // before re-adding this page.
                    mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_CONTROL_PANEL), 0);
                }

                if (mSmartControlFragment == null) {
                    DBLog.i(TAG, "[changePage] fragment is null");
                    mSmartControlFragment = new SmartControlFragment();
                }

                mSmartControlFragment.setData(bundle);

                // Open fragment
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.phone_activity_control_panel, mSmartControlFragment, mFragmentIDArray.get(PAGE_SMART_MAIN));
                fragmentTransaction.addToBackStack(mFragmentIDArray.get(PAGE_SMART_MAIN));
                fragmentTransaction.commit();

                mFragmentManager.executePendingTransactions();
                break;
            case PAGE_SMART_ADD:
                // Update button state
                changeButtonState(BUTTON_SMART_SELECTED);
                mCurrentFragmentID = PAGE_SMART_ADD;

                DBLog.i(TAG, "[changePage] PAGE_SMART_ADD");

                mTextActionTitle.setText(getString(R.string.Aifa_Smart_Control_Title));

                mBtnActionLeft.setImageResource(R.drawable.icon_back);
                mBtnActionLeft.setOnClickListener(mBackClickListener);

                mBtnActionRight.setImageDrawable(null);
                mBtnActionRight.setOnClickListener(null);

                // Find if fragment is already open
                if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_SMART_ADD)) != null) {
                    DBLog.i(TAG, "[changePage] fragment is found from stack");
                    // Repeat visits to the smart add page unwind to the smart list entry.
                    mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_SMART_MAIN), 0);
                }

                if (mAddSmartControlFragment == null) {
                    DBLog.i(TAG, "[changePage] fragment is null");
                    mAddSmartControlFragment = new AddSmartControlFragment();
                }

                mAddSmartControlFragment.setData(bundle);

                // Open fragment
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.phone_activity_control_panel, mAddSmartControlFragment, mFragmentIDArray.get(PAGE_SMART_ADD));
                fragmentTransaction.addToBackStack(mFragmentIDArray.get(PAGE_SMART_ADD));
                fragmentTransaction.commit();

                mFragmentManager.executePendingTransactions();
                break;
            case PAGE_LEARNING_MAIN:
                // Update button state
                changeButtonState(BUTTON_LEARNING_SELECTED);
                // Reached only from the learning dialog's OK button or from a changePage(Bundle)
                // call with page_id 9.
                mCurrentFragmentID = PAGE_LEARNING_MAIN;

                DBLog.i(TAG, "[changePage] PAGE_LEARNING_MAIN");

                mTextActionTitle.setText(getString(R.string.Aifa_Learning_Title));

                mBtnActionLeft.setImageResource(R.drawable.icon_back);
                mBtnActionLeft.setOnClickListener(mBackClickListener);

                mBtnActionRight.setImageDrawable(null);
                mBtnActionRight.setOnClickListener(null);

                // Find if fragment is already open
                if (mFragmentManager.findFragmentByTag(mFragmentIDArray.get(PAGE_LEARNING_MAIN)) != null) {
                    DBLog.i(TAG, "[changePage] fragment is found from stack");
                    // The learning page sits directly on the control panel entry, matching
                    // onBackPressed, which returns it to the panel.
                    mFragmentManager.popBackStackImmediate(mFragmentIDArray.get(PAGE_CONTROL_PANEL), 0);
                }

                if (mLearningFragment == null) {
                    DBLog.i(TAG, "[changePage] fragment is null");
                    mLearningFragment = new LearningFragment();
                }

                // From the learning dialog this bundle holds only the "test" key; the device MAC
                // is not included.
                mLearningFragment.setData(bundle);

                // Open fragment
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.phone_activity_control_panel, mLearningFragment, mFragmentIDArray.get(PAGE_LEARNING_MAIN));
                fragmentTransaction.addToBackStack(mFragmentIDArray.get(PAGE_LEARNING_MAIN));
                fragmentTransaction.commit();

                mFragmentManager.executePendingTransactions();
                break;
        }
    }

    /**
     * Change button's state.
     * buttonState  Button List:{
     *              BUTTON_PAIR_SELECTED, BUTTON_SCHEDULE_SELECTED,
     *              BUTTON_SMART_SELECTED, BUTTON_LEARNING_SELECTED,
     *              BUTTON_REMOVE_SELECTED, BUTTON_ALL_CANCEL
     *              }
     */
    private void changeButtonState(int buttonState) {
        // Highlights one tab button and clears the other four. BUTTON_REMOVE_SELECTED clears the
        // other four tabs without calling setSelected on mBtnRemove, and BUTTON_ALL_CANCEL clears
        // all five. Codes outside these six change nothing. The button fields must already be
        // bound by initialWidget.
        switch (buttonState) {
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
     * Shows or hides the shared progress dialog. The isShowing checks make repeated calls with the
     * same value no-ops, so nested flows can call it freely. It does nothing if the dialog has not
     * been built yet.
     */
    private void showProgressDialog(boolean isShow){
        if (mProgressDialog == null) {
            DBLog.e("GoLiveFragment", "[showProgressDialog] - mProgressDialog is null.");
            return;
        }

        if (isShow) {
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        } else {
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }
    }
}
