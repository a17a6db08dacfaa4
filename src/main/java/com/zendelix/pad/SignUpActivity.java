/*
 * Runs the sign-up screen: onCreate builds a reusable wait dialog, finds the input fields and
 * wires three click listeners. The create button checks, in order, the terms checkbox and whether
 * both password fields match, and only then shows the wait dialog and calls TestAPI.createAccount
 * with account, email and password. Both callbacks dismiss the wait dialog first; onComplete then
 * opens LoginActivity on code 0 or shows an error dialog. The login button navigates up to the
 * parent activity, and the terms text opens a web page through callWebPageActivity.
 */
package com.zendelix.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.ExtendedEditTextView;

import java.util.Locale;

public class SignUpActivity extends Activity {
	private ExtendedEditTextView mAccountInput;
	private ExtendedEditTextView mPassword;
	private ExtendedEditTextView mConfirmPassword;
	private ExtendedEditTextView mEmail;
	private CheckBox mCheckBtn;
	private Button mSignupBtn;
	private Button mLoginBtn;
	private Context mContext; 
	private TextView mServiceInfoTextView;
	/**
	 * Built once in onCreate and shown around each createAccount request;
	 * setCanceledOnTouchOutside(false) keeps a stray tap from hiding it while the request is
	 * pending.
	 */
	private ProgressDialog mDialog;
	private String mLanguage;
	private AlertDialog mWarnDialog;
	private static final String FB_EMAIL_DOMAIN = "@facebook.com";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_signup_page);

		mContext = this;
		 mDialog = new ProgressDialog(mContext);
		 // Asks for a window without a title bar; this has to happen before the dialog is first
		 // shown.
		 mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 mDialog.setMessage(this.getString(R.string.dialog_please_wait));
		 mDialog.setIndeterminate(true);
		 mDialog.setCanceledOnTouchOutside(false);
		mAccountInput = (ExtendedEditTextView)findViewById(R.id.usrNameTextField);
		mPassword =	(ExtendedEditTextView)findViewById(R.id.passwordTextField);
		mConfirmPassword = (ExtendedEditTextView)findViewById(R.id.confirmPasswordTextField);
		mEmail = (ExtendedEditTextView)findViewById(R.id.emailTextField);


		// Both password fields get the text-password input type so typed characters are masked.
		mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 

		// Maps the locale's language code to a short tag by substring match in a fixed order, so
		// the first matching branch wins: for example "ja" becomes "jp", "zh" becomes "tw" and
		// "tr" becomes "tu", while a code that matches none, such as "es", stays as the locale
		// returned it.
		mLanguage = Locale.getDefault().getLanguage();
		DBLog.d("Language", "mLanguage " + mLanguage);
		if(mLanguage.toLowerCase().contains("en")) //english
		{
			mLanguage = "en";
		}
		else if(mLanguage.toLowerCase().contains("de")) //german
		{
			mLanguage = "de";
		}
		else if(mLanguage.toLowerCase().contains("fr")) //french
		{
			mLanguage = "fr";
		}
		else if(mLanguage.toLowerCase().contains("ja")) //japanese
		{
			mLanguage = "jp";
		}
		else if(mLanguage.toLowerCase().contains("ko")) //korean
		{
			mLanguage = "ko";
		}
		else if(mLanguage.toLowerCase().contains("tr")) //turkish
		{
			mLanguage = "tu";
		}
		else if(mLanguage.toLowerCase().contains("zh")) //chinese
		{
			mLanguage = "tw";
		}
		else if(mLanguage.toLowerCase().contains("en"))
		{
			mLanguage = "en";
		}

		mCheckBtn = (CheckBox)findViewById(R.id.ccheckBtn);
		mServiceInfoTextView = (TextView)findViewById(R.id.signup_checkbox_text_1);

		mSignupBtn = (Button)findViewById(R.id.btn_create);
		mSignupBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/* Validate input, then create the account */
				TestAPI testAPI=new TestAPI();
				
				// The terms checkbox is checked first; while it is unticked the tap only shows a
				// warning dialog and returns, so neither the password check nor the request
				// happens.
				if(!mCheckBtn.isChecked()) {

					AlertDialog.Builder AgreeTermDialog = (new AlertDialog.Builder(SignUpActivity.this))
							.setTitle(getString(R.string.PhoneSignup_Warning))
							.setMessage(getString(R.string.PhoneSignup_Agree_Terms));
					AgreeTermDialog.setNegativeButton(getString(R.string.PhoneSignup_OK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							});
					AgreeTermDialog.show();
					return;
				}
				
				// Compares the two password fields with equals on whatever getText returns; on a
				// mismatch a warning is shown and the method returns before the wait dialog
				// appears, so nothing is sent.
				if (mPassword != null && !mPassword.getText().equals(mConfirmPassword.getText())) {

					AlertDialog.Builder ConfirmPassWordDialog = (new AlertDialog.Builder(SignUpActivity.this)).setTitle(getString(R.string.PadSignup_Warning)).setMessage(getString(R.string.PadSignup_Confirm_Password_Not_Match));

					ConfirmPassWordDialog.setNegativeButton(getString(R.string.PadSignup_OK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							});
					ConfirmPassWordDialog.show();

					return;

				}
				else
				{
					// The wait dialog goes up before the asynchronous request and is dismissed
					// first in both onComplete and onFail.
					mDialog.show();
					testAPI.createAccount(mAccountInput.getText(),mEmail.getText(),mPassword.getText(), new TestAPI.TestAPICallback1<Integer>() {
						public void onComplete(Integer  ret){
							mDialog.dismiss();
							// Code 0 counts as success: LoginActivity is started with the boolean
							// extra signup_ok set to true, and this activity is not finished, so
							// it stays on the back stack.
							if(ret==0){
								Intent intent = new Intent();
								intent.setClass(SignUpActivity.this,LoginActivity.class);
								intent.putExtra("signup_ok",true);
								SignUpActivity.this.startActivity(intent);
							}else {
								//show alertview
								AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(SignUpActivity.this).setTitle("");
								// Codes 1 and 2 each select their own string resource; 3, 4 and
								// any other nonzero code fall to an empty message, so that dialog
								// shows only its OK button under an empty title.
								switch (ret) {
									case 1:
										alertDlgBuilder.setMessage(R.string.AlertMsg_InvalidEmail);
										break;
									case 2:
										alertDlgBuilder.setMessage(R.string.AlertMsg_Email_Exists);
										break;
									case 3:
										alertDlgBuilder.setMessage("");
										break;
									case 4:
										alertDlgBuilder.setMessage("");
										break;
									default:
										alertDlgBuilder.setMessage("");
										break;
								}

								alertDlgBuilder.setNegativeButton(getString(R.string.Login_OK),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if(dialog!=null) {
													dialog.dismiss();
												}
											}
										});
								alertDlgBuilder.show();
							}
						}
						public void onFail(String error){
							DBLog.d("Test","create account fail");
							mDialog.dismiss();
							// An empty error string only dismisses the wait dialog; any other text
							// becomes the message of a warning dialog.
							if(!error.equals("")){
								AlertDialog.Builder ConfirmPassWordDialog = (new AlertDialog.Builder(SignUpActivity.this)).setTitle(getString(R.string.PadSignup_Warning)).setMessage(error);

								ConfirmPassWordDialog.setNegativeButton(getString(R.string.PadSignup_OK),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (dialog != null) {
													dialog.dismiss();
												}
											}
										});
								ConfirmPassWordDialog.show();
							}
						}
					});/* Account Create */
				}
			}
		});

		mLoginBtn = (Button)findViewById(R.id.btn_login);
		mLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes this screen and goes to the parent activity declared for it in the
				// manifest, instead of stacking another login screen.
				NavUtils.navigateUpFromSameTask(SignUpActivity.this);
			}
		});

		mServiceInfoTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tapping the terms text opens WebViewActivity with the address held in the
				// sign_host_server_ip string resource.
				callWebPageActivity(SignUpActivity.this.getString(R.string.sign_host_server_ip));
			}
		});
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
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Starts WebViewActivity with the given address under the url extra and the boolean extra
	 * fromSignUp set to true.
	 */
	public void callWebPageActivity(String url)
	{
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("url", url);
		i.putExtra("fromSignUp", true);
		startActivity(i);
	}
}
