/*
 * Collects a new account's name, email and password, checks them on the phone, and submits them
 * through TestAPI.createAccount. onCreate builds one shared wait dialog and wires three click
 * handlers: the create button, a back-to-login button and the terms text, which opens
 * WebViewActivity. The create handler runs its checks in a fixed order (terms accepted, no field
 * blank, passwords equal) and stops at the first failure with a warning dialog, so the network
 * call starts only when all three pass. The wait dialog is shown just before that call and
 * dismissed in both callbacks, which then either move to LoginActivity or show an alert.
 */
package com.zendelix.phone;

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
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.web.TestAPI.TestAPICallback1;
import com.zendelix.shared.widget.ExtendedEditTextView;

public class SignUpActivity extends Activity {
	private MySpotCamGlobalVariable gAppDataMgr;
	
	private Context mContext;
	
	private ExtendedEditTextView mAccountInput;
	private ExtendedEditTextView mEmail;
	private ExtendedEditTextView mPassword;
	private ExtendedEditTextView mConfirmPassword;
	private Button mSignupBtn;
	private Button mLoginBtn;
	
	/**
	 * One indeterminate, untitled wait dialog built in onCreate and reused for every create
	 * attempt; both API callbacks dismiss it.
	 */
	private ProgressDialog mDialog;
	
	private AlertDialog mWarnDialog;
	
	private CheckBox mCheckBtn;
	private TextView mServiceInfoTextView;
 
	
	private String mLanguage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_signup_page);
		
		mContext = this;
		
		// The cast only works while the application class is MySpotCamGlobalVariable.
		gAppDataMgr = ((MySpotCamGlobalVariable)getApplicationContext());
		
		mDialog = new ProgressDialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage(getString(R.string.dialog_please_wait));
		mDialog.setIndeterminate(true);
		// A touch outside does not close it, so it stays up until a callback dismisses it.
		mDialog.setCanceledOnTouchOutside(false);
		
		mAccountInput = (ExtendedEditTextView)findViewById(R.id.signup_username_edit);
		mPassword = (ExtendedEditTextView)findViewById(R.id.signup_password_edit);
		mConfirmPassword = (ExtendedEditTextView)findViewById(R.id.signup_password2_edit);
		mEmail = (ExtendedEditTextView)findViewById(R.id.signup_email_edit);
		// Email keyboard for the address field, and masked entry for both password fields below.
		mEmail.setInputType(InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				
		mLanguage = gAppDataMgr.getLanguageWeb();
		
		mCheckBtn = (CheckBox)findViewById(R.id.signup_checkbox);
		mServiceInfoTextView = (TextView)findViewById(R.id.signup_checkbox_text_1);	
		
		mSignupBtn = (Button)findViewById(R.id.signup_create_btn);
		mSignupBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
 
				// A new TestAPI on each click, built before the checks although only the final
				// branch uses it.
				TestAPI	api = new TestAPI();
				// The terms check comes first, so an unticked box is reported even when every
				// field is still blank.
				if(!mCheckBtn.isChecked())
				{
					AlertDialog.Builder alertDlgBuilder=new AlertDialog.Builder(SignUpActivity.this).setTitle(getString(R.string.PhoneSignup_Warning)).setMessage(getString(R.string.PhoneSignup_Agree_Terms));
					alertDlgBuilder.setNegativeButton(getString(R.string.PhoneSignup_OK),
						              new DialogInterface.OnClickListener() {
						                  public void onClick(DialogInterface dialog, int which) {
						                	  if(dialog != null) {
						                		  dialog.dismiss();
						                	  }
						                  } });
					alertDlgBuilder.show();
					return;
				}							
								
				// Any one blank field stops here; for example, a filled name, email and password
				// with an empty confirm field shows the empty-fields warning, not the mismatch
				// one.
				if(((mEmail != null && mEmail.getText().isEmpty())
					|| (mAccountInput != null && mAccountInput.getText().isEmpty())
					|| (mPassword != null && mPassword.getText().isEmpty())
					|| (mConfirmPassword != null && mConfirmPassword.getText().isEmpty())))
				{
					AlertDialog.Builder alertDlgBuilder=new AlertDialog.Builder(SignUpActivity.this).setTitle(getString(R.string.PhoneSignup_Warning)).setMessage(getString(R.string.PadSignup_Fields_Empty));
					alertDlgBuilder.setNegativeButton(getString(R.string.PhoneSignup_OK),
						              new DialogInterface.OnClickListener() {
						                  public void onClick(DialogInterface dialog, int which) {
						                	  if(dialog != null) {
						                		  dialog.dismiss();
						                	  }
						                  } });
					alertDlgBuilder.show();
					return;
				}
				
				
				// Reached only with all fields filled, so a mismatch here never comes from a blank
				// confirm field.
				if(mPassword != null && !(mPassword.getText().equals(mConfirmPassword.getText())))
				{
					AlertDialog.Builder alertDlgBuilder=new AlertDialog.Builder(SignUpActivity.this).setTitle(getString(R.string.PhoneSignup_Warning)).setMessage(getString(R.string.PhoneSignup_Confirm_Password_Not_Match));
					alertDlgBuilder.setNegativeButton(getString(R.string.PhoneSignup_OK),
						              new DialogInterface.OnClickListener() {
						                  public void onClick(DialogInterface dialog, int which) {
						                	  if(dialog != null) {
						                		  dialog.dismiss();
						                	  }
						                  } });
					alertDlgBuilder.show();
					return;
				}
				
				

				// Shown only after every check passes; from here both onComplete and onFail must
				// dismiss it or it stays on screen.
				mDialog.show();
				
				api.createAccount(mAccountInput.getText(), mEmail.getText(), mPassword.getText(),
						new TestAPICallback1<Integer>() {
							public void onComplete(Integer result) {
								mDialog.dismiss();
								// Result 0 means success: LoginActivity opens with signup_ok set
								// to true, and this activity is not finished, so it stays on the
								// back stack.
								if(result == 0) {
	    							Intent intent = new Intent();
									intent.setClass(SignUpActivity.this, LoginActivity.class);
									intent.putExtra("signup_ok", true);
									startActivity(intent);
	    						}
	    						else {
	    							AlertDialog.Builder alertDlgBuilder =
	    							new AlertDialog.Builder(SignUpActivity.this)
	    							.setTitle(getString(R.string.PhoneSignup_Warning));
	    							// Only codes 1 and 2 pick a specific message (invalid email,
	    							// email already registered); every other nonzero code gets the
	    							// same warning dialog with an OK button.
	    							switch(result) {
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
		    						                  public void onClick(DialogInterface dialog, int which) {
		    						                	  if(dialog != null) {
	    						                		  dialog.dismiss();
		    						                	  }
		    						                  } });
	    							alertDlgBuilder.show();
	    						}
							}
							
							public void onFail(String errMsg) {
								DBLog.d("Test", "create account fail");
								mDialog.dismiss();
								// An empty errMsg ends the failure silently after closing the wait
								// dialog; any other text is shown as-is in a warning.
								if(errMsg.equals(""))
									return;
		    					AlertDialog.Builder alertDlgBuilder=new AlertDialog.Builder(SignUpActivity.this)
		    								.setTitle(getString(R.string.PhoneSignup_Warning))
		    								.setMessage(errMsg);
		    					alertDlgBuilder.setNegativeButton(getString(R.string.PhoneSignup_OK),
		    						              new DialogInterface.OnClickListener() {
		    						                  public void onClick(DialogInterface dialog, int which) {
		    						                	  if(dialog != null) {
		    						                		  dialog.dismiss();
		    						                	  }
		    						                  } });
		    					alertDlgBuilder.show();
		    					return;
							}
				});

			}	    		
		});
		
		mLoginBtn = (Button)findViewById(R.id.signup_login_btn);
		mLoginBtn.setOnClickListener(new OnClickListener() {
								
			@Override
			public void onClick(View v) {
				// Goes to the parent activity declared for this one and finishes this screen,
				// instead of stacking a new LoginActivity on top.
				NavUtils.navigateUpFromSameTask(SignUpActivity.this);
			}
		});
		
		

		
		mServiceInfoTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The terms text opens the sign-up page address from resources inside
				// WebViewActivity.
				callWebPageActivity(getString(R.string.sign_host_server_ip));
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
	private void 
	callWebPageActivity(String url)
	{
		// The page address travels under the url extra, with fromSignUp set to true for
		// WebViewActivity to read.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("fromSignUp", true);
		startActivity(intent);
	}
	private static final String FB_EMAIL_DOMAIN = "@facebook.com";
}
