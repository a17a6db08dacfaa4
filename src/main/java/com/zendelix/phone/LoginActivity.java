/*
 * Runs the account login screen: it sends a login request and, on success, stores the credentials,
 * hands account data to the application object and opens the main screen. A login starts from the
 * login button or the network dialog's Retry button. It also starts from onResume when the stored
 * STATUS is 1, unless the activity was opened with the no-network extra. A Timer ticking every
 * second counts elapsed time under mLock; once 15000 ms pass with a login still pending, it marks
 * the attempt canceled, cancels the recorded request IDs and shows the network dialog. The request
 * callbacks check the same flags under the same lock, so a reply that arrives after that point is
 * ignored.
 */
package com.zendelix.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.Property;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.tools.DeviceIdUtil;
import com.zendelix.shared.web.AsyncTaskManager;
import com.zendelix.shared.web.HttpClientManager;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.ExtendedEditTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final int DEVELOP_MODE_CLICK_COUNT = 5;
    private String TAG = "LoginActivity";
    private Property mProperty;
    private Button mLoginBtn;
    private Button mSignUp;
    private ImageView mLogo;
    private ExtendedEditTextView mAccountInput;
    private TextView mForgetPasswordTextView;
    private ProgressDialog mDialog;
    /**
     * Built in resendPassword before the request is sent, so the completion callback only needs to
     * set the message and show it.
     */
    private AlertDialog.Builder mAlertDlgBuilder2;
    private WifiManager mWifiMan;
    private boolean mToastNotify;
    private String m_Text;
    private String mEmail;
    private String mPassword;
    private String mUID;
    private String mMacAddress;
    private String mToken;
    private String mRegId;
    private String mLanguage;
    /**
     * Counts back presses for the press-twice-to-exit rule in onKeyDown; onStart and onResume
     * reset it to 0.
     */
    private int mTabBackTimes;
    private long spendtime;
    private MySpotCamGlobalVariable gAppDataMgr;
    /**
     * Created during activity construction, which runs on the main thread, so runnables posted
     * from the timer thread or request callbacks run on the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Guards the four login-state fields and mHttpTaskIDList, which the timer thread, the login
     * callbacks and onDestroy all read and change.
     */
    private final Object mLock = new Object();
    /**
     * Used only for login requests; resendPassword and webGetMyUid each create their own TestAPI.
     */
    private TestAPI mTestAPI = new TestAPI();
    /**
     * Holds the ID of each login request started; it is emptied, with notifyCancel sent for each
     * ID, on timeout or in onDestroy.
     */
    private ArrayList<UUID> mHttpTaskIDList;
    /**
     * Shared iterator field, reassigned at the start of every cancel loop, so each loop walks the
     * list from its start.
     */
    private Iterator<UUID> mHttpTaskIDIter;
    private AlertDialog mNetworkAlertDialog;
    private TimerTask mCheckLoginStatusTask;
    private Timer mCheckLoginStatusTimer;
    /**
     * Together with mIsLoginSucceed and mIsLogining, this flag describes the current attempt:
     * normalLoginProcess sets logining to true and the other two to false, and the timer acts only
     * in that pending state.
     */
    private boolean mIsLoginCanceled = false;
    private boolean mIsLoginSucceed = false;
    private boolean mIsLogining = false;
    /**
     * Elapsed time of the current attempt in ms, advanced by one interval per timer tick and reset
     * to 0 by each login.
     */
    private long mCurrentLoginTime = 0;
    private long mCheckLoginIntervalTime = 1000;
    /**
     * Example: after a reset the counter reads 15000 after 15 ticks, and the 16th tick takes the
     * timeout branch, so a stuck login is abandoned between 15 and 16 seconds after it starts.
     */
    private long mCheckLoginMaxWaitTime = 15000;
    /**
     * Suppresses the automatic login in checkProperty, so returning here because of a missing
     * network does not immediately retry.
     */
    private boolean mIsReturnByNoNetwork = false;
    private EditText emailText;
    private int mDevelopClickCount = 0;

    /**
     * Intent extra keys that callers set to true to request a relogin or to signal a return caused
     * by no network.
     */
    public static final String RESULT_CODE_RELOGIN = "RESULT_CODE_RELOGIN";
    public static final String RESULT_CODE_NONETWORK = "RESULT_CODE_NONETWORK";

    private static final String FB_EMAIL_DOMAIN = "@facebook.com";
    private ExtendedEditTextView mPasswordView;
    private String mDevelopPattern;


    /**
     * Registered for the local "sentTokenToServer" action in FCMRegistorMessageReceiver and
     * unregistered in onDestroy; each broadcast reads the current Firebase token and stores it in
     * the application object.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    mRegId = FirebaseInstanceId.getInstance().getToken();
                    DBLog.d(TAG, "onReceive mRegId token: " + mRegId);
                    gAppDataMgr.setMyRegId(mRegId);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DBLog.d(TAG, "[onCreate]");

        // Hides the system bars now, then listens so they are hidden again whenever the reported
        // visibility drops back to 0, meaning no hiding flags remain.
        View decorView = getWindow().getDecorView();
        hideSystemUI();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
                {
                    hideSystemUI();
                }
            }
        });

        //---------------------------檢查是否有要重新登入變數-----------------------------
        Intent intent = this.getIntent();
        // Created before the extras are read, because a relogin request clears it here, before
        // onResume loads and checks the stored values.
        mProperty = new Property(this);
        if (intent != null)
        {
            if (intent.getBooleanExtra(RESULT_CODE_RELOGIN, false))
            {
                // Clears the stored STATUS and credentials, so the automatic login path does not
                // use the old account.
                mProperty.clearAll();

                // deleteInstanceId is a blocking call that does network I/O, so it runs on its own
                // thread instead of the main thread.
                new Thread(new Runnable()
                {
                    public void run() {
                        try {
                            // Deletes Instance ID and revokes all tokens.
                            FirebaseInstanceId.getInstance().deleteInstanceId();

                            // The token read right after the deletion is only kept in mRegId and
                            // logged; FCMRegistor reads it again before each login.
                            mRegId = FirebaseInstanceId.getInstance().getToken();
                            DBLog.d(TAG, "clear all token: " + mRegId);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }

            if (intent.getBooleanExtra(RESULT_CODE_NONETWORK, false))
            {
                mIsReturnByNoNetwork = true;
            }
        }



        mWifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The application class must be MySpotCamGlobalVariable, otherwise this cast throws
        // ClassCastException.
        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();

        mHttpTaskIDList = new ArrayList<>();

        mCheckLoginStatusTimer = new Timer();
        mCheckLoginStatusTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the Timer's own thread, so every read and write of the shared login
                // state happens under mLock.
                synchronized (mLock)
                {
                    if (mCurrentLoginTime < mCheckLoginMaxWaitTime)
                    {
                        mCurrentLoginTime = mCurrentLoginTime + mCheckLoginIntervalTime;
                    } else
                    {
                        // The timeout acts only while an attempt is still pending; a finished,
                        // failed or already canceled attempt is left alone.
                        if (false == mIsLoginSucceed && false == mIsLoginCanceled && true == mIsLogining)
                        {
                            mIsLoginCanceled = true;
                            mIsLogining = false;

                            DBLog.d(TAG, "[mCheckLoginStatusTask] mHttpTaskIDList size = " + mHttpTaskIDList.size());

                            // Sends a cancel for each recorded request and removes its ID, so a
                            // later cancel loop does not repeat it.
                            mHttpTaskIDIter = mHttpTaskIDList.iterator();
                            while (mHttpTaskIDIter.hasNext())
                            {
                                AsyncTaskManager.notifyCancel(mHttpTaskIDIter.next());
                                mHttpTaskIDIter.remove();
                            }

                            if (null != mDialog && mDialog.isShowing())
                            {
                                mDialog.dismiss();
                            }

                            // The dialog is shown through mHandler so that it is shown on the main
                            // thread rather than the timer thread.
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mNetworkAlertDialog.show();
                                }
                            });
                        }
                    }

                }
            }
        };

        // First tick 500 ms after onCreate, then one every mCheckLoginIntervalTime ms for the life
        // of the activity; the timer runs even when no login is pending, and onDestroy cancels it.
        mCheckLoginStatusTimer.schedule(mCheckLoginStatusTask, 500, mCheckLoginIntervalTime);

        setContentView(R.layout.phone_login_page);
        mAccountInput = (ExtendedEditTextView) findViewById(R.id.usrNameTextField);
        mAccountInput.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

        mPasswordView = (ExtendedEditTextView) findViewById(R.id.passwordTextField);
        mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // One progress dialog shared by login and password reset; a touch outside it does not
        // close it.
        mDialog = new ProgressDialog(LoginActivity.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setMessage(getString(R.string.dialog_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCanceledOnTouchOutside(false);

        // Shown on timeout or on a non-canceled request failure. Retry dismisses it and starts a
        // new login, while OK only dismisses it. The back key and outside touches do not close it.
        mNetworkAlertDialog = new AlertDialog.Builder(LoginActivity.this)
                .setMessage(R.string.no_network_connection_login)
                .setPositiveButton(R.string.Btn_Retry, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        normalLoginProcess();
                    }
                })
                .setNegativeButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        mNetworkAlertDialog.setCanceledOnTouchOutside(false);


        //--------------------------註冊按鈕----------------------------------
        mSignUp = (Button) findViewById(R.id.btn_login_2);
        // Opens the sign-up screen without finishing this one, so returning lands back here and
        // onStart clears the fields.
        mSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });

        //-----------------------一般登入 Click 事件----------------------------
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalLoginProcess();
            }
        });

        // Registered once per onCreate and paired with the unregister call in onDestroy.
        FCMRegistorMessageReceiver();


        //-----------------------忘記密碼------------------------------
        mForgetPasswordTextView = (TextView) findViewById(R.id.forgetPasswordTextView);
        mForgetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startForgotPasswordDialog();
            }
        });

        // The device language is stored in the application object first; mLanguage is then
        // replaced with getLanguageWeb(), the value resendPassword sends, while login sends
        // getLanguage() instead.
        mLanguage = Locale.getDefault().getLanguage();
        gAppDataMgr.setLanguage(mLanguage);
        DBLog.d(TAG, "mLanguage = " + mLanguage);

        mLanguage = gAppDataMgr.getLanguageWeb();
        DBLog.d(TAG, "mLanguage = " + mLanguage);

        mLogo = (ImageView) findViewById(R.id.logo);

    }

    @Override
    public void onStart() {
        super.onStart();
        DBLog.d(TAG, "[onStart]");

        // A new HTTP client is created on every start, before any request this screen can send.
        HttpClientManager.createHttpClient(LoginActivity.this);

        mTabBackTimes = 0;

        // The fields are cleared on each start; onResume, which runs after onStart, may refill
        // them from stored credentials.
        mAccountInput.setText("");
        mPasswordView.setText("");

        // Removes a network dialog left open from before the activity was stopped.
        if (true == mNetworkAlertDialog.isShowing())
        {
            mNetworkAlertDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DBLog.d(TAG, "[onResume]");

        // Reads the extra from the intent that launched the activity, which a successful sign-up
        // sets so a confirmation toast is shown.
        mToastNotify = this.getIntent().getBooleanExtra("signup_ok", false);
        //----------註冊成功登入畫面跳出Toast--------
        if (mToastNotify == true) {
            Toast.makeText(LoginActivity.this, R.string.toast_signup_confirm_info, Toast.LENGTH_SHORT).show();
            mToastNotify = false;
        }

        //---------------------退出 APK用-----------------------------
        mTabBackTimes = 0;

        // Stored values are loaded before checkProperty so the STATUS check sees the latest saved
        // state.
        mProperty.Load();
        checkProperty();
    }

    @Override
    public void onPause() {
        DBLog.d(TAG, "[onPause]");
        super.onPause();
    }

    @Override
    public void onStop() {
        DBLog.d(TAG, "[onStop]");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        DBLog.d(TAG, "[onDestroy]");

        // Unregistering is wrapped so an exception from the broadcast manager is only logged and
        // the rest of the teardown still runs.
        try
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e)
        {
            Log.e(TAG, "> " + e.getMessage());
        }

        // Pending login requests are cancelled under the lock so the timer thread cannot walk the
        // list at the same time.
        synchronized (mLock)
        {
            mHttpTaskIDIter = mHttpTaskIDList.iterator();
            while (mHttpTaskIDIter.hasNext())
            {
                AsyncTaskManager.notifyCancel(mHttpTaskIDIter.next());
                mHttpTaskIDIter.remove();
            }
        }

        // Both the timer and its task are cancelled and cleared, which stops further ticks once
        // the activity is gone.
        if (null != mCheckLoginStatusTimer)
        {
            mCheckLoginStatusTimer.cancel();
            mCheckLoginStatusTimer = null;
        }

        if (null != mCheckLoginStatusTask)
        {
            mCheckLoginStatusTask.cancel();
            mCheckLoginStatusTask = null;
        }


        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        DBLog.d("TRACE", "onActivityResult() resultCode = " + resultCode + " requestCode =" + requestCode);
    }

    /**
     * Left empty so the default back handling does not close the screen; back presses are counted
     * in onKeyDown instead.
     */
    public void onBackPressed() {
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        DBLog.d(TAG, "[onSaveInstanceState]");
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * STATUS must be stored as an integer string, because parseInt throws otherwise. Only value 1,
     * written after a successful login, fills the fields with the saved USERNAME and PASSWORD and
     * logs in again, unless mIsReturnByNoNetwork is set. Values 0, 2 and any other value do
     * nothing.
     */
    private void checkProperty() {
        int status = Integer.parseInt(mProperty.getValue("STATUS"));

        switch (status) {
            case 0: {//未儲存過
                break;
            }

            case 1: {//自己註冊之帳號
                String account = mProperty.getValue("USERNAME");
                String password = mProperty.getValue("PASSWORD");

                mAccountInput.setText(account);
                mPasswordView.setText(password);

                if (!mIsReturnByNoNetwork)
                {
                    normalLoginProcess();
                }

                break;
            }
            case 2: {
                break;
            }
        }

    }

    //----------------忘記密碼---------------------------
    private void resendPassword(String email) {
        // With no connection only a long toast is shown and no request or dialog is started.
        if (!gAppDataMgr.isConnectingToInternet()) {
            Toast.makeText(getApplicationContext(), R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
        } else {

            final TestAPI test = new TestAPI();
            if (!isFinishing())
                mDialog.show();

            mAlertDlgBuilder2 = new AlertDialog.Builder(this);
            mAlertDlgBuilder2.setNegativeButton(getString(R.string.Dialog_Btn_OK), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });

            // On completion the progress dialog is closed and the string returned for the request
            // is shown as the message of the prepared dialog; on failure only the progress dialog
            // is closed.
            test.resendPassword(email, mLanguage, new TestAPI.TestAPICallback<String>() {
                @Override
                public void onComplete(String result) {
                    if (!isFinishing())
                        mDialog.dismiss();

                    mAlertDlgBuilder2.setMessage(result);
                    mAlertDlgBuilder2.show();
                    DBLog.d(TAG, "[resendPassword] : dialog show");
                }

                @Override
                public void onFail() {
                    DBLog.d(TAG, "login fail");
                    mDialog.dismiss();
                }
            });

        }
    }

    /**
     * Builds the reset dialog from an inflated layout; OK passes the email text exactly as typed,
     * empty included, to resendPassword, and Cancel closes the dialog.
     */
    private void startForgotPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Login_Forgot_Password_Title));

        View myView = LayoutInflater.from(builder.getContext()).inflate(R.layout.forgot_password_dialog, null);//將佈局放到dialog
        builder.setView(myView);

        emailText = (EditText) myView.findViewById(R.id.forgotPasswordEmailTextEdit);

        //在按下YES執行的動作
        builder.setPositiveButton(getString(R.string.Dialog_Btn_OK), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                m_Text = emailText.getText().toString();
                resendPassword(m_Text);
            }

        });

        //在按下NO執行的動作
        builder.setNegativeButton(getString(R.string.Dialog_Btn_Cancel), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        });

        //顯示出該對話方塊
        builder.show();
    }

    /**
     * Copies the UID, email and stored credentials into the application object before opening the
     * main screen. NEW_TASK together with CLEAR_TASK makes the main screen the root of a new task,
     * and finish() removes this screen.
     */
    private void startSpotcamMain(String account) {
        //--------------------Save value----------------------------
        gAppDataMgr.setMyUid(mUID);
        gAppDataMgr.setMyEmail(mEmail);
        gAppDataMgr.setMyUserName(mProperty.getValue("USERNAME"));
        gAppDataMgr.setMyPassword(mProperty.getValue("PASSWORD"));

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(LoginActivity.this, MainFragmentActivity.class);

        // When the activity was launched with a data URI, its cid and uid query parameters are
        // forwarded as webCid and webUid. For a query holding cid=12 and uid=34 these extras are
        // "12" and "34"; a missing parameter is forwarded as null.
        Uri uri = getIntent().getData();
        if (null != uri) {
            Bundle bundle = new Bundle();
            String cidStr = uri.getQueryParameter("cid");
            String uidStr = uri.getQueryParameter("uid");
            bundle.putString("webCid", cidStr);
            bundle.putString("webUid", uidStr);

            intent.putExtras(bundle);
        }


        startActivity(intent);

        LoginActivity.this.finish();
    }

    /**
     * Offline, it shows a toast and returns without touching the login state. Otherwise it
     * refreshes the token and shows the progress dialog. It resets the state under the lock so the
     * timer counts from zero, sends the request and records the returned ID.
     */
    private void normalLoginProcess() {

        if (false == gAppDataMgr.isConnectingToInternet())
        {
            DBLog.d(TAG, "[normalLoginProcess] no network connection");

            Toast.makeText(LoginActivity.this, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();

            return;
        }

        // The token is refreshed first so the registration ID sent with the request is the latest
        // one the device holds.
        FCMRegistor();

        if ((null != mDialog) && (false == mDialog.isShowing()))
        {
            mDialog.show();
        }

        final WifiInfo wifiInfo = mWifiMan.getConnectionInfo();
        mEmail = mAccountInput.getText().toString();
        mPassword = mPasswordView.getText().toString();
        mMacAddress = wifiInfo.getMacAddress();
        mToken = gAppDataMgr.getMyRegId();

        // Crashlytics reports from this point carry the entered email as the user name.
        Crashlytics.setUserName(mEmail);

        synchronized (mLock)
        {
            mIsLoginSucceed = false;
            mIsLoginCanceled = false;
            mIsLogining = true;
            mCurrentLoginTime = 0;
        }

        String deviceId = DeviceIdUtil.getDeviceId(this);

        // The arguments are read again from the views and the application object; they match the
        // values just stored in the fields.
        UUID httpTaskID = mTestAPI.login(mAccountInput.getText().toString(), gAppDataMgr.getMyRegId(),
                mPasswordView.getText().toString(), wifiInfo.getMacAddress(), gAppDataMgr.getLanguage(), deviceId, new TestAPI.TestAPICancelCallback<JSONObject>() {
                    @Override
                    public void onComplete(JSONObject result) {

                        // The response carries the access token, so only the result code is logged
                        Log.d(TAG, "Login result = " + (null != result ? result.optString("result") : null));
                        DBLog.d(TAG, "[onComplete] mIsLoginCanceled = " + mIsLoginCanceled);
                        DBLog.d(TAG, "[onComplete] mCurrentLoginTime = " + mCurrentLoginTime);

                        synchronized (mLock)
                        {
                            // A null result ends the attempt here; with mIsLogining false the
                            // timer will not act on it later.
                            if (null == result)
                            {
                                mIsLogining = false;
                                return;
                            }


                            int errorCode = 0;
                            String atok = null;

                            // A nonzero result means success and carries atok; zero means failure
                            // and carries errcode. Example: result 1 with an atok gives errorCode
                            // 0, the success path; result 0 with errcode 1 gives the wrong email
                            // or password message. A missing key or bad type gives -1.
                            try {
                                long resultCode = result.getInt("result");
                                if (0 == resultCode)
                                {
                                    errorCode = result.getInt("errcode");
                                }
                                else
                                {
                                    atok = result.getString("atok");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                errorCode = -1;
                            }

                            // If the timer already abandoned this attempt, the late reply is
                            // dropped so no main screen opens behind the network dialog.
                            if (true == mIsLoginCanceled)
                            {
                                return;
                            }

                            if((null != mDialog) && (true == mDialog.isShowing()))
                            {
                                mDialog.dismiss();
                            }

                            // On success STATUS is set to 1 and the credentials are stored, which
                            // makes the next onResume log in automatically. The access token goes
                            // to the application object, and the UID is fetched before the main
                            // screen starts.
                            if (0 == errorCode)
                            {
                                //-------------------------記住帳號密碼----------------------------
                                mIsLoginSucceed = true;
                                mProperty.setValue("STATUS", "1");
                                mProperty.setValue("USERNAME", mAccountInput.getText());
                                mProperty.setValue("PASSWORD", mPasswordView.getText());
                                mProperty.Store();

                                gAppDataMgr.setMyAtok(atok);

                                DBLog.d("LoginDebug", "gAppDataMgr atok set:" + (null != gAppDataMgr.getMyAtok()));

                                //---------------------Get Uid when login success--------------------
                                webGetMyUid();
                                startSpotcamMain(mAccountInput.getText());
                            }
                            else
                            {
                                // Only error codes 1 and 2 have message text; 3, 4, the parse
                                // failure value -1 and any other code show the failure title with
                                // an empty message.
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(LoginActivity.this)
                                        .setTitle(getString(R.string.Login_LoginFail));
                                switch (errorCode)
                                {
                                    case 1:
                                    {
                                        builder1.setMessage(R.string.AlertMsg_Wrong_Email_Password);
                                        break;
                                    }
                                    case 2:
                                    {
                                        builder1.setMessage(R.string.AlertMsg_Email_Description);
                                        break;
                                    }
                                    case 3:
                                    {
                                        builder1.setMessage("");
                                        break;
                                    }
                                    case 4:
                                    {
                                        builder1.setMessage("");
                                        break;
                                    }
                                    default:
                                    {
                                        builder1.setMessage("");
                                    }
                                }

                                builder1.setNegativeButton(getString(R.string.Login_OK), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        if (null != dialog) {
                                            dialog.dismiss();
                                        }
                                    }

                                });
                                builder1.show();
                            }

                            // Cleared after both the success and the error branch, which ends the
                            // pending state the timer watches.
                            mIsLogining = false;

                        }
                    }

                    @Override
                    public void onFail(boolean isCanceled) {
                        DBLog.d(TAG, "login failed");
                        DBLog.d(TAG, "[onFail] isCanceled = " + isCanceled);

                        synchronized (mLock)
                        {
                            if (false == isCanceled)
                            {
                                mIsLogining = false;
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (null != mDialog && mDialog.isShowing())
                                        {
                                            mDialog.dismiss();
                                        }
                                        mNetworkAlertDialog.show();
                                    }
                                });
                            }

                        }
                    }
                });

        // A null ID is not recorded, so there is nothing for a later cancel loop to cancel.
        if (null != httpTaskID)
        {
            synchronized (mLock)
            {
                mHttpTaskIDList.add(httpTaskID);
            }
        }
    }

    /**
     * Returns true without adding any items, so the menu stays empty.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and Home are consumed. The first Back press shows a toast and sets the counter to
        // 1; a second press before the counter is reset finishes the activity and moves its task
        // to the background.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_BACK: {
                if (mTabBackTimes < 1) {
                    Toast.makeText(LoginActivity.this, getString(R.string.MainFragment_Tab_Once_And_Exit_For_Pad), Toast.LENGTH_SHORT).show();
                    mTabBackTimes++;
                } else {
                    finish();
                    moveTaskToBack(true);
                }

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the token only when it is not null, so a previously stored ID stays in place when no
     * token is available yet.
     */
    private void FCMRegistor()
    {
        //---------------------------向此手機要REG_ID------------------------------
        mRegId = FirebaseInstanceId.getInstance().getToken();
        DBLog.d(TAG, "mRegId token: " + mRegId);

        if (mRegId != null) {
            gAppDataMgr.setMyRegId(mRegId);
        }
    }

    /**
     * Registers mHandleMessageReceiver with the local broadcast manager, so only broadcasts sent
     * inside the app with the action "sentTokenToServer" reach it.
     */
    private void FCMRegistorMessageReceiver() {
        // 本地廣播
        IntentFilter filter = new IntentFilter(
                "sentTokenToServer");

        LocalBroadcastManager.getInstance(
                this).registerReceiver(
                mHandleMessageReceiver, filter);
    }

    /**
     * Below KitKat, both bars are hidden with the fullscreen flags. From KitKat on, the flag set
     * is replaced: it keeps the navigation flags and low profile and adds IMMERSIVE_STICKY, so
     * swiped-in bars hide again by themselves, but it leaves out the two fullscreen flags.
     */
    private void hideSystemUI()
    {
        View decorView = getWindow().getDecorView();

        int themeSystem = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            themeSystem = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(themeSystem);
    }

    /**
     * Called before startSpotcamMain so mUID holds this value when it is copied into the
     * application object.
     */
    private void webGetMyUid() {
        TestAPI test = new TestAPI();
        mUID = test.getMyUid();
    }
}
