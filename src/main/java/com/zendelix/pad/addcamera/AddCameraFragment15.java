/*
 * Collects the Wi-Fi password, and the SSID and encryption if needed, then asks AddCameraApi to
 * configure the camera's access point. The arguments supply "ssid" and "cap". An empty SSID means
 * manual entry, so the SSID field and the encryption spinner are unlocked; otherwise the SSID is
 * fixed and the security mode is derived from the capabilities by getSecurity when saving. A
 * progress dialog covers the request, and each callback dismisses it and tells the host activity
 * which step to show next.
 */
package com.zendelix.pad.addcamera;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.AddCameraApi;
import com.zendelix.shared.web.AddCameraApi.AddCameraAPICallback;
import com.zendelix.shared.widget.ExtendedEditTextView;

public class AddCameraFragment15 extends Fragment {
	private String TAG = "AddCameraFragment15";
	
	private View mView;
	private LinearLayout mSaveBtn;
	private Spinner mEcryptionSpinner;
	private ArrayAdapter encryptionAdapter;
	private TextView mChangeNetworkText;
	private TextView mEcryptionText;
	private ExtendedEditTextView mSsidEdit;
	private String mSSID;
	private String mCapability;
	private ExtendedEditTextView mPwdEdit;
	private CheckBox mChkBox;
	private int mSecurityMode = 0;
	private ProgressDialog mDialog;
	protected boolean mIsLandscape;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mView = inflater.inflate(R.layout.pad_add_camera_fragment15, container, false);
		Bundle bd = getArguments();
		mCapability = bd.getString("cap");
		mSaveBtn = (LinearLayout) mView.findViewById(R.id.layout_save_btn);
		mChangeNetworkText = (TextView) mView.findViewById(R.id.changeNetwork);
		mSsidEdit = (ExtendedEditTextView)mView.findViewById(R.id.mailTextField);
		mEcryptionSpinner = (Spinner) mView.findViewById(R.id.encryption);
		mEcryptionText = (TextView) mView.findViewById(R.id.text_encryption);
		mPwdEdit = (ExtendedEditTextView)mView.findViewById(R.id.passwordTextField);
		mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mChkBox = (CheckBox) mView.findViewById(R.id.checkBox);
		mSSID = bd.getString("ssid");
		mSsidEdit.setText(mSSID);

		// Empty SSID branch: the user types the network name and chooses the encryption from the
		// spinner, whose adapter is set only here.
		if(mSSID.isEmpty()){
			mEcryptionSpinner.setVisibility(View.VISIBLE);
			mEcryptionText.setVisibility(View.VISIBLE);
			encryptionAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.encrption, android.R.layout.simple_spinner_item);
			encryptionAdapter.setDropDownViewResource(R.layout.adapter_textview);
			mEcryptionSpinner.setAdapter(encryptionAdapter);
			DBLog.d(TAG, "mSsidEdit.setEnabled(true)");
			mSsidEdit.setEnabled(true);
		}else{
			DBLog.d(TAG, "mSsidEdit.setEnabled(false)");
			// A scanned SSID is locked so it stays paired with the capabilities that came with it.
			mSsidEdit.setEnabled(false);	
		}
		mEcryptionSpinner = (Spinner) mView.findViewById(R.id.encryption);
		mEcryptionText = (TextView) mView.findViewById(R.id.text_encryption);
		// The dialog can't be dismissed by touching outside, so the user waits for one of the API
		// callbacks.
		mDialog = new ProgressDialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage(getString(R.string.dialog_please_wait));
		mDialog.setIndeterminate(true);
		mDialog.setCanceledOnTouchOutside(false);
		mIsLandscape = getResources().getBoolean(R.bool.has_two_panes);
		return mView;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onStart() {
        super.onStart();
    	DBLog.d(TAG, "mCapability:" + mCapability);
    	mEcryptionSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position itself becomes the mode code, so the order of entries in
				// R.array.encrption defines the codes that are sent.
				mSecurityMode = position;
				DBLog.d(TAG, "onItemSelected mSecurityMode:" + mSecurityMode);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				DBLog.d(TAG, "onNothingSelected mSecurityMode:" + mSecurityMode);
			}
    		
    	});
    	
    	mSaveBtn.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {	
				// An empty SSID only highlights the field and aborts, without showing the dialog
				// or calling the API.
				if(mSsidEdit.getText().isEmpty()){
					mSsidEdit.setBackgroundResource(R.drawable.edittext_rectangle_background2);
					return;
				}else if(!mSSID.isEmpty() || !mCapability.isEmpty()){
					mSecurityMode = getSecurity();
					DBLog.d("DevDebug", "mSecurityMode = " + mSecurityMode);
				}
				
				mDialog.show();
				String uid = ((MySpotCamGlobalVariable)getActivity().getApplicationContext()).getMyUid();
				// The request uses the current text of both fields, the user id from the
				// application object and the camera module from the host. onComplete stores the
				// returned serial and goes to step 1602, onFail with an error number goes to step
				// 11, and plain onFail goes to step 10.
				new AddCameraApi().setWifiAp(mSsidEdit.getText(), mPwdEdit.getText(), uid, mSecurityMode,
						 ((AddCameraInterface)getActivity()).getCamModule(), new AddCameraAPICallback<String>(){
							
							@Override
							public void onComplete(String sn) {
								mDialog.dismiss();
								((AddCameraInterface)getActivity()).setSn(sn);
								((AddCameraInterface)getActivity()).setFragment(1602);
							}
							@Override
							public void onFail(int errno) {
								mDialog.dismiss();
								((AddCameraInterface)getActivity()).setFragment(11);
							}

							@Override
							public void onFail() {
								mDialog.dismiss();
								((AddCameraInterface)getActivity()).setFragment(10);
							}
						});      
			}
    	});
    	
    	mChangeNetworkText.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			((AddCameraInterface)getActivity()).setFragment(14);
			}
    	});
    	
    	mChkBox.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			// Checking the box drops the password variation so the typed password becomes
    			// readable; unchecking restores masking.
    			CheckBox ckbox = (CheckBox)v;
    			if(ckbox.isChecked()){
    				mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    			}else{
    				mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    			}
			}
    	});
    }

	@Override
    public void onResume() {
        super.onResume();
	}

    @Override
    public void onPause() {
        super.onPause();
	}
    
    // Maps the scanned capabilities and the password length to the camera's security mode code
    private int getSecurity(){
    	
        int securityMode = 0;
        DBLog.d(TAG, "mCapability:" + mCapability);
    	// WEP is chosen by password length: 5 gives 1, 10 gives 2, 13 gives 3 and 26 gives 4,
    	// while any other length, such as 8, gives -1.
    	if(mCapability.contains("WEP")){
    		if(mPwdEdit.getText().length() == 5)
    			securityMode = 1; //WEP ASCII 64-bit
    		else if(mPwdEdit.getText().length() ==  10)
    			securityMode = 2; //WEP HEX 64-bit
    		else if(mPwdEdit.getText().length() ==  13)
    			securityMode = 3; //WEP ASCII 128-bit
    		else if(mPwdEdit.getText().length() ==  26)
    			securityMode = 4; //WEP HEX 128-bit
    		else 
    			securityMode = -1; //invalid
    	}else if(mCapability.contains("WPA2")){
    		// WPA2 is tested before WPA because "WPA2" also contains "WPA". TKIP wins over AES or
    		// CCMP, so "[WPA2-PSK-CCMP+TKIP]" gives 7, not 8.
    		if(mCapability.contains("TKIP"))
    			securityMode = 7; //WPA2 TKIP
    		else if(mCapability.contains("AES"))
    			securityMode = 8; //WPA2 AES
    		else if(mCapability.contains("CCMP"))
    			securityMode = 8; //WPA2 CCMP
    		else
    			securityMode = -1; //invalid
    	}else if(mCapability.contains("WPA")){
    		if(mCapability.contains("TKIP"))
    			securityMode = 5; //WPA TKIP
    		else if(mCapability.contains("AES"))
    			securityMode = 6; //WPA AES
    		else if(mCapability.contains("CCMP"))
    			securityMode = 6; //WPA CCMP
    		else
    			securityMode = -1; //invalid
    	}else if(mCapability.contains("EAP")){
    		// EAP networks get -1, and a capabilities string with none of these markers, such as
    		// "[ESS]", falls to 0.
    		securityMode = -1; //invalid
    	}else{
    		securityMode = 0;
    	}
        
        // The save handler passes this value to setWifiAp unchanged, including -1.
        return securityMode;
    }
}
