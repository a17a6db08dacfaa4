/*
 * Runs the login screen. It sends the typed email and password to TestAPI's login call, together
 * with the Firebase push token, the Wi-Fi MAC address, the language and the device id. On success
 * it saves the credentials in Property and opens MainFragmentActivity in a new task. The lifecycle
 * order matters: onCreate builds the views, onStart empties the fields and sets up the HTTP
 * client, and onResume reloads Property and logs in again by itself when STATUS is 1. The token is
 * cached in mRegId and copied into the application-wide MySpotCamGlobalVariable when asked for and
 * on each local "sentTokenToServer" broadcast.
 */
package com.zendelix.pad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.Property;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.tools.DeviceIdUtil;
import com.zendelix.shared.web.HttpClientManager;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.ExtendedEditTextView;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen's views, one shared wait dialog used by both network calls, and the cached push
 * token, which several callbacks write.
 */
public class LoginActivity extends AppCompatActivity {
	/*Log tag*/
	private static final String TAG = "LoginActivity";

    /**
     * Name of a boolean intent extra; when it is true, onCreate clears the stored login values and
     * resets the Firebase instance id before the screen is built.
     */
    public static final String RESULT_CODE_RELOGIN = "RESULT_CODE_RELOGIN";
	/*text field*/
	private ExtendedEditTextView mAccountInput;
	private ExtendedEditTextView mPassword;
	/*tab back*/
	private int mTabBackTimes;
	/*login button*/
	private Button mLoginBtn;
	/*text message*/
	private ProgressDialog mDialog;
	/**
	 * Set from the "signup_ok" intent extra in onResume, so a sign-up confirmation toast can be
	 * shown.
	 */
	private boolean mToastNotify;
	/*global variable*/
	private Context mContext;
    /**
     * Persistent store for STATUS, USERNAME and PASSWORD; checkProperty reads these keys and a
     * successful login writes all three.
     */
    private Property mProperty;
    private Button mSignUp;
    /*forget password*/
    private TextView mForgetPasswordTextView;
    private EditText emailText;
    /**
     * mRegId holds the latest Firebase token and may be null while no token exists yet.
     */
    private String m_Text, mRegId;
    /**
     * Kept as a field so that the asynchronous resendPassword callback can set its message and
     * show it later.
     */
    private AlertDialog.Builder mAlertDlgBuilder2;
    /**
     * Starts as the device locale code but is replaced in onCreate by
     * gAppDataMgr.getLanguageWeb(), which is the value resendPassword sends.
     */
    private String mLanguage;
    private MySpotCamGlobalVariable gAppDataMgr;
    private WifiManager mWifiMan;
    /**
     * Runs for each local "sentTokenToServer" broadcast and copies the current token into the
     * global store, even when the token is null.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mRegId = FirebaseInstanceId.getInstance().getToken();

            DBLog.d(TAG, "onReceive mRegId token: " + mRegId);
            gAppDataMgr.setMyRegId(mRegId);
        }
    };
    private static final String FB_EMAIL_DOMAIN = "@facebook.com";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mWifiMan = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Intent intent = this.getIntent();
        mProperty = new Property(this);

        /*add relogin process*/
        if ( intent != null && intent.getBooleanExtra(RESULT_CODE_RELOGIN, false) ) {
            // Clears the stored values that checkProperty reads in onResume.
            mProperty.clearAll();
            // deleteInstanceId blocks on network I/O, so the reset runs on its own thread. It then
            // fetches a fresh token, and mRegId is written from that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                        mRegId = FirebaseInstanceId.getInstance().getToken();
                        DBLog.d(TAG, "clear all token: " + mRegId);
                    } catch ( IOException e ) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // Tablets, where has_two_panes is true, are locked to landscape and all other devices to
        // portrait.
        if (getResources().getBoolean(R.bool.has_two_panes)) {
			//---If it is a tablet ---
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			//---Code for any other size---> Force to Portrait-----
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        setContentView(R.layout.pad_login_page);

        // The Application object must be MySpotCamGlobalVariable; any other application class
        // makes this cast throw ClassCastException.
        gAppDataMgr = (MySpotCamGlobalVariable)getApplicationContext();

        /* FCM */
        FCMRegistorMessageReceiver();

		// Used later as the context for the back-key toast.
		mContext = this;//Initial global variable

		// Please wait dialog
		mDialog = new ProgressDialog(this);
		// A window feature must be requested before the dialog is shown.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage(this.getString(R.string.dialog_please_wait));
		mDialog.setIndeterminate(true);
    	mDialog.setCanceledOnTouchOutside(false); // prevent the progress dialog to dismiss when touch outside

    	mAccountInput = (ExtendedEditTextView) findViewById(R.id.usrNameTextField);
    	// The email variation gives the account field an email-style keyboard.
    	mAccountInput.setInputType( InputType.TYPE_CLASS_TEXT |
								    InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS );

    	mPassword = (ExtendedEditTextView) findViewById(R.id.passwordTextField);
    	mPassword.setInputType( InputType.TYPE_CLASS_TEXT |
    							InputType.TYPE_TEXT_VARIATION_PASSWORD );

		//login button
		mLoginBtn = (Button) findViewById( R.id.btn_login );
        mLoginBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Goes through normalLoginProcessWithRegId so that the token is refreshed and one
                // second passes before the request is sent.
                normalLoginProcessWithRegId();
            }
        });

        mSignUp = (Button) findViewById( R.id.btn_login_2 );
        mSignUp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });

		// add dpi test
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);

        if (outMetrics.densityDpi != 240 && outMetrics.densityDpi != 320 && outMetrics.densityDpi != 480) {
            int dpi = outMetrics.densityDpi;
        }

        mForgetPasswordTextView = (TextView) findViewById(R.id.forgetPasswordTextView);
        mForgetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startForgotPasswordDialog();
            }
        });

        // getLanguage gives a language code such as "en", which is stored globally; login later
        // sends this value through gAppDataMgr.getLanguage().
        mLanguage = Locale.getDefault().getLanguage();
        gAppDataMgr.setLanguage(mLanguage);
        DBLog.d(TAG, "mLanguage = "+ mLanguage);
        // Only resendPassword uses the replaced value; login keeps reading the locale code through
        // gAppDataMgr.getLanguage().
        mLanguage = gAppDataMgr.getLanguageWeb();
    }

    /**
     * OK passes the raw field text, which may be empty, to resendPassword; Cancel only closes the
     * dialog.
     */
    private void startForgotPasswordDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(getString(R.string.Login_Forgot_Password_Title));
        // Inflating with the builder's context gives the custom view the dialog's theme.
        LayoutInflater factory = LayoutInflater.from(builder.getContext());
        final View dialogView = factory.inflate(R.layout.forgot_password_dialog, null);
        builder.setView(dialogView);
        emailText = (EditText)dialogView.findViewById(R.id.forgotPasswordEmailTextEdit);
        builder.setPositiveButton(getString(R.string.Dialog_Btn_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_Text = emailText.getText().toString();
                DBLog.d(TAG, "[StartForgotPasswordDialog] : resendPassword S");
                resendPassword(m_Text);
                DBLog.d(TAG, "[StartForgotPasswordDialog] : resendPassword D");
            }
        });
        builder.setNegativeButton(getString(R.string.Dialog_Btn_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

	/**
	 * Callers must store USERNAME and PASSWORD in Property first, because they are read back here.
	 * The method then starts the main screen and finishes this activity, so the back key cannot
	 * return to it.
	 */
	private void startSpotcamMain(String email) {
		/* Initialize the global variables of the application */
		MySpotCamGlobalVariable globalVariable =
		(MySpotCamGlobalVariable) getApplicationContext();

		TestAPI api = new TestAPI();
        // The user id comes from TestAPI itself and not from the login response handled here.
        globalVariable.setMyUid(api.getMyUid());
        globalVariable.setMyEmail(email);
        globalVariable.setMyUserName(mProperty.getValue("USERNAME"));
        globalVariable.setMyPassword(mProperty.getValue("PASSWORD"));
		//---
		Intent intent = new Intent();
		// NEW_TASK together with CLEAR_TASK clears the existing task, so the main activity becomes
		// its only root.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setClass(LoginActivity.this, MainFragmentActivity.class);
		startActivity(intent);
		finish();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the token on each start, so a later login sends the newest value that is
        // known.
        FCMRegistor();

        /*initial HTTP client*/
        HttpClientManager.createHttpClient(this.getApplicationContext());
        /*variable initial*/
        mTabBackTimes = 0;
        /*clear text field*/
        mAccountInput.setText("");
        // The fields are emptied on every start; onResume then refills them only when STATUS is 1.
        mPassword.setText("");
    }

    @Override
    protected void onResume() {
		super.onResume();

		// The extra is read from the launching intent, which does not change, so the toast shows
		// on every resume of this activity instance.
		mToastNotify = getIntent().getBooleanExtra("signup_ok", false);
		if(mToastNotify){
			Toast.makeText(
					LoginActivity.this,
					R.string.toast_signup_confirm_info,
					Toast.LENGTH_SHORT).show();
			mToastNotify = false;
		}
		/*variable initial*/
		DBLog.d(TAG, "onResume()");
		// Resets the double-press count, so a pause between two back presses makes the user start
		// again.
		mTabBackTimes = 0;

		/*load property*/
		mProperty.Load();

		/*check login status*/
		checkProperty();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

        DBLog.d(TAG, "onActivityResult() resultCode = " + resultCode + " requestCode =" + requestCode);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

    /**
     * Integer.parseInt throws NumberFormatException when STATUS is missing or not a number. Status
     * 0, and any value other than 1, leaves the screen idle; 1 fills both fields from storage and
     * starts the automatic login.
     */
    private void checkProperty() {
        /*check login status*/
        int status = Integer.parseInt( mProperty.getValue("STATUS") );
        switch( status ) {
        case 0: // initial state
        	//do nothing
        	break;

        case 1: // normal login succeeded before
            String username = mProperty.getValue("USERNAME");
            String password = mProperty.getValue("PASSWORD");

            mAccountInput.setText(username);
        	mPassword.setText(password);
        	/*normal login*/
        	normalLoginProcessWithRegId();
        	break;
        }
    }

    /**
     * Copies the token into the global store when it is not null, then posts the login one second
     * (1000 ms) later on a Handler bound to the calling thread, here the main thread. The request
     * sends whatever token the global store holds at that moment.
     */
    private void normalLoginProcessWithRegId() {
        FCMRegistor();

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                normalLoginProcess();
            }
        }, 1000);
    }

    /**
     * Shows a toast and returns when there is no connection. Otherwise it shows the wait dialog
     * and asks TestAPI to resend the password for the email in mLanguage. The server's message
     * then appears in a dialog whose only button is OK.
     */
    private void resendPassword(String email) {
        if( !gAppDataMgr.isConnectingToInternet() ) {
            Toast.makeText(
                    getApplicationContext(),
                    R.string.no_network_connection_login,
                    Toast.LENGTH_LONG ).show();

            return;
        }

        TestAPI api = new TestAPI();
        // Showing a dialog for a finishing activity can throw a window token error, so it is shown
        // only while the activity is still alive.
        if (!this.isFinishing()) {
            mDialog.show();
        }

        mAlertDlgBuilder2 = new AlertDialog.Builder(this);
        DBLog.d("LoginActivity", "[resendPassword] : dialog create");
        DBLog.d("LoginActivity", "[resendPassword] : set message");
        // The OK button only closes the result dialog.
        mAlertDlgBuilder2.setNegativeButton(getString(R.string.Dialog_Btn_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        mWifiMan.getConnectionInfo();

        DBLog.d(TAG, "[resendPassword] : email = " + email);

        api.resendPassword(email, mLanguage, new TestAPI.TestAPICallback<String>() {

            @Override
            public void onComplete(String resultMessage) {
                // The reply may arrive after the user has left, so the dismiss is guarded the same
                // way as the show.
                if (!LoginActivity.this.isFinishing()) {
                    mDialog.dismiss();
                }
                mAlertDlgBuilder2.setMessage(resultMessage);
                mAlertDlgBuilder2.show();
                DBLog.d(TAG, "[resendPassword] : dialog show");
            }

            @Override
            public void onFail() {
                DBLog.d(TAG, "login fail");
                // Only hides the wait dialog; no message is shown to the user.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Needs a connection, or it shows a toast and returns. It sends the login request and handles
     * the JSON reply: a success saves the credentials and opens the main screen, and a failure
     * shows an error dialog.
     */
    private void normalLoginProcess() {
        /*check connection*/
        if( !gAppDataMgr.isConnectingToInternet() ) {
            Toast.makeText(
                    getApplicationContext(),
                    R.string.no_network_connection_login,
                    Toast.LENGTH_LONG ).show();

            return;
        }
        TestAPI api = new TestAPI();
        mDialog.show();

        DBLog.d(TAG, String.valueOf(mAccountInput.getText()));

        // The MAC address of the current Wi-Fi connection is sent with the login.
        WifiInfo mWifiInfo = mWifiMan.getConnectionInfo();

        String deviceID = DeviceIdUtil.getDeviceId(this);

        // Sends the field text, the cached token (possibly null), the MAC address, the locale
        // language and the device id. The reply arrives in onComplete, or in onFail with a flag
        // that tells whether the request was cancelled.
        api.login(mAccountInput.getText(), gAppDataMgr.getMyRegId(),
                mPassword.getText(), mWifiInfo.getMacAddress(), gAppDataMgr.getLanguage(), deviceID, new TestAPI.TestAPICancelCallback<JSONObject>() {

                    @Override
                    public void onComplete(JSONObject result) {
                        mDialog.dismiss();

                        int resultCode;
                        int error = 0;
                        String atok = null;
                        // Customize the AlertDialog
                        AlertDialog.Builder builder;

                        // A null reply returns with the wait dialog already hidden and no message
                        // shown.
                        if (result == null) {
                            return;
                        }

                        // A result of 0 means failure and errcode holds the reason; any other
                        // value means success and carries atok. For example,
                        // {"result":1,"atok":"x"} leaves error at 0, and {"result":0,"errcode":1}
                        // sets error to 1. A missing key throws and sets error to -1. If result is
                        // 0 and errcode is 0, the success path runs with atok null.
                        try {
                            resultCode = result.getInt("result");
                            if (resultCode == 0) {
                                error = result.getInt("errcode");
                            } else {
                                atok = result.getString("atok");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            error = -1;
                        }

                        if (error == 0) // success
                        {
                            // STATUS 1 makes checkProperty log in by itself on the next resume.
                            // Store writes the values to storage before startSpotcamMain reads
                            // them back.
                            mProperty.setValue("STATUS", "1");
                            mProperty.setValue("USERNAME", mAccountInput.getText());
                            mProperty.setValue("PASSWORD", mPassword.getText());
                            mProperty.Store();

                            gAppDataMgr.setMyAtok(atok);
                            DBLog.d("DevDebug", "gAppDataMgr atok set");

                            // login success & go to mainpage
                            startSpotcamMain(mAccountInput.getText());
                        } else {
                            builder = new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle(LoginActivity.this.getString(R.string.Login_LoginFail));

                            // Codes 1 and 2 get their own messages. Codes 3 and 4, -1 and any
                            // other code show only the failure title with an empty message.
                            switch (error) {
                                case 1:
                                    builder.setMessage(R.string.AlertMsg_Wrong_Email_Password);
                                    break;
                                case 2:
                                    builder.setMessage(R.string.AlertMsg_Email_Description);
                                    break;
                                case 3:
                                    builder.setMessage("");
                                    break;
                                case 4:
                                    builder.setMessage("");
                                    break;
                                default:
                                    builder.setMessage("");
                            }

                            builder.setNegativeButton(LoginActivity.this.getString(R.string.Login_OK),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });

                            builder.show();
                        }

                    }

                    @Override
                    public void onFail(boolean isCancel) {
                        DBLog.d(TAG, "login fail");
                        // Runs both for a failed request and for a cancelled one, and does the
                        // same in each case: it hides the wait dialog without a message.
                        mDialog.dismiss();
                    }
                });

    }

    /**
     * Left empty so that the default back action does not finish the activity; the back key is
     * handled in onKeyDown.
     */
    @Override
    public void onBackPressed() {
        // it removes default finish operation of backkey
    }

    /**
     * The first back press shows a toast and counts it; the second finishes the activity and moves
     * the task to the back. Both paths return true so the key goes no further. The menu key is
     * consumed and does nothing; all other keys go to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                DBLog.d(TAG, "onBackPressed");
				if (mTabBackTimes < 1) {
					Toast.makeText(
							mContext,
							getString(R.string.MainFragment_Tab_Once_And_Exit_For_Pad),
							Toast.LENGTH_SHORT).show();
					mTabBackTimes++;
				} else {
                    finish();
                    moveTaskToBack(true);
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * getToken can return null before a token exists; in that case the global store keeps its
     * earlier value, unlike the broadcast receiver, which copies null too.
     */
    private void FCMRegistor() {
        mRegId = FirebaseInstanceId.getInstance().getToken();
        DBLog.d(TAG, "mRegId token: " + mRegId);

        if( mRegId != null ) {
            gAppDataMgr.setMyRegId(mRegId);
        }
    }

	/**
	 * Registered once in onCreate and removed in onDestroy, so the receiver is active for the
	 * whole life of the activity.
	 */
	private void FCMRegistorMessageReceiver() {
		final IntentFilter filter = new IntentFilter("sentTokenToServer");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageReceiver, filter);
	}

	@Override
	protected void onDestroy() {
        // Unregister Broadcast Receiver
        try{
            // Unregistering is wrapped in a try block so that any error is only logged and
            // super.onDestroy still runs.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageReceiver);
        }
        catch(Exception e)
        {
            Log.e("UnRegister", "> " + e.getMessage());
        }
        super.onDestroy();
	}
}
