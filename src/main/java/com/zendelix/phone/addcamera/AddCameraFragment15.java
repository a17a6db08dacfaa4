/*
 * Collects the Wi-Fi name and password the camera should join and sends them, with the user's uid
 * and the camera module, through AddCameraApi.setWifiAp. The SSID and capabilities come from the
 * fragment arguments. A non-empty SSID is shown read-only, while an empty one unlocks the SSID
 * field and an encryption spinner. On save, the security mode comes from getSecurity when an SSID
 * or capabilities string was supplied, and otherwise from the spinner position held in
 * mSecurityMode. A progress dialog covers the request, and the callback moves the activity to
 * fragment 1602 on success or to 11 or 10 on the two failure paths.
 */
package com.zendelix.phone.addcamera;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.zendelix.shared.widget.ExtendedEditTextView;

public class AddCameraFragment15 extends Fragment {
	private String TAG = "AddCameraFragment15";
	private View mView;
	private LinearLayout mSaveBtn;
	private TextView mChangeNetworkText;
	private String mCapability;
	private String mSSID;
	private ExtendedEditTextView mSsidEdit;
	private ExtendedEditTextView mPwdEdit;
	private CheckBox mChkBox;
	/**
	 * Holds either the spinner position written by the listener or the code from getSecurity.
	 * Whichever was written last before save is the value sent.
	 */
	private int mSecurityMode = 0;
	private Spinner mEcryptionSpinner;
	private TextView mEcryptionText;
	private ArrayAdapter encryptionAdapter;
	private ProgressDialog mDialog;
	protected boolean mIsLandscape;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_add_camera_fragment15, container, false);

		Bundle args = getArguments();
		// mSSID.isEmpty() below requires the ssid argument to be present and non-null.
		mCapability = args.getString("cap");
		mSaveBtn = (LinearLayout) mView.findViewById(R.id.layout_save_btn);
		mChangeNetworkText = (TextView) mView.findViewById(R.id.changeNetwork);
		mSsidEdit = (ExtendedEditTextView) mView.findViewById(R.id.mailTextField);
		mEcryptionSpinner = (Spinner) mView.findViewById(R.id.encryption);
		mEcryptionText = (TextView) mView.findViewById(R.id.text_encryption);
		
		mPwdEdit = (ExtendedEditTextView) mView.findViewById(R.id.passwordTextField);
		// The password starts masked, and mChkBox toggles it between this and plain text.
		mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mChkBox = (CheckBox) mView.findViewById(R.id.checkBox);
		mSSID = args.getString("ssid");
		mSsidEdit.setText(mSSID);
		// An empty SSID means a manually entered network, so the encryption has to be chosen.
		if (mSSID.isEmpty()){			
			mEcryptionSpinner.setVisibility(View.VISIBLE);
			mEcryptionText.setVisibility(View.VISIBLE);
			encryptionAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.encrption, android.R.layout.simple_spinner_item);
			encryptionAdapter.setDropDownViewResource(R.layout.adapter_textview);
			mEcryptionSpinner.setAdapter(encryptionAdapter);
			DBLog.d(TAG, "mSsidEdit.setEnabled(true)");
			mSsidEdit.setEnabled(true);
		} else {
			DBLog.d(TAG, "mSsidEdit.setEnabled(false)");
			mSsidEdit.setEnabled(false);
		}
		
		mEcryptionSpinner = (Spinner)mView.findViewById(R.id.encryption);
		mEcryptionText = (TextView)mView.findViewById(R.id.text_encryption);
		
		mDialog = new ProgressDialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage(getString(R.string.dialog_please_wait));
		mDialog.setIndeterminate(true);
		// The dialog is built once per view and reused for each save. Touching outside it does not
		// dismiss it, so it stays up until a callback closes it.
		mDialog.setCanceledOnTouchOutside(false);
		
		mIsLandscape = getResources().getBoolean(R.bool.has_two_panes);
		

		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		DBLog.d(TAG, "mCapability:" + mCapability);
		
		mEcryptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position in the R.array.encrption list is sent as the mode, unchanged, when
				// no SSID or capabilities were given.
				mSecurityMode = position;
				DBLog.d(TAG, "onItemSelected mSecurityMode:" + mSecurityMode);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				DBLog.d(TAG, "onNothingSelected mSecurityMode:" + mSecurityMode);
			}
		});
		
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// An empty SSID field only changes its background to flag the error, and nothing
				// is sent.
				if (mSsidEdit.getText().isEmpty()) {
					mSsidEdit.setBackgroundResource(R.drawable.edittext_rectangle_background2);
            	} else {
					// For a manually typed network both strings are empty, so the spinner choice
					// stands.
					if (!mSSID.isEmpty() || !mCapability.isEmpty()){
						mSecurityMode = getSecurity();
						DBLog.d("DevDebug","mSecurityMode = " + mSecurityMode);
					}

					mDialog.show();
					MySpotCamGlobalVariable mApp = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
					String uid = mApp.getMyUid();
					AddCameraApi mAddCameraApi = new AddCameraApi();
					// The text in the SSID field is sent rather than mSSID, so for a manual entry
					// the typed name is used.
					mAddCameraApi.setWifiAp(mSsidEdit.getText(), mPwdEdit.getText(), uid, mSecurityMode, ((AddCameraInterface) getActivity()).getCamModule(), new AddCameraApi.AddCameraAPICallback<String>() {
						@Override
						public void onComplete(String result) {
							// The result string is handed to setSn before the switch to fragment
							// 1602.
							mDialog.dismiss();
							((AddCameraInterface) getActivity()).setSn(result);
							((AddCameraInterface) getActivity()).setFragment(1602);
						}

						@Override
						public void onFail(int errorCode) {
							// onFail with an error code leads to fragment 11 and onFail without
							// one leads to 10. Each dismisses the dialog first.
							mDialog.dismiss();
							((AddCameraInterface) getActivity()).setFragment(11);
						}

						@Override
						public void onFail() {
							mDialog.dismiss();
							((AddCameraInterface) getActivity()).setFragment(10);
						}
					});
            	}
			}
		});

	
	    mChangeNetworkText.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	((AddCameraInterface) getActivity()).setFragment(14);
	    	}
	    });

	    mChkBox.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	
		    	
		    	if (((CheckBox) view).isChecked()) {
		    		// When the box is checked, the password shows as plain text.
		    		mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		        } else {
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
	
	// Maps the network capabilities (and WEP key length) to the camera's security mode code.
	private int getSecurity() {
		DBLog.d(TAG, "mCapability:" + mCapability);
		// WEP takes its code from the password length: 5 gives 1, 10 gives 2, 13 gives 3, 26 gives
		// 4, and any other length gives -1.
		if (mCapability.contains("WEP")) {
			if (mPwdEdit.getText().length() == 5) {
				return 1;
			} else if (mPwdEdit.getText().length() == 10) {
				return 2;
			} else if (mPwdEdit.getText().length() == 13) {
				return 3;
			} else if (mPwdEdit.getText().length() == 26) {
				return 4;
			} else {
				return -1;
			}			
		} else if (mCapability.contains("WPA") && !mCapability.contains("WPA2")) {

			// A capability string containing WPA2 is left to the WPA2 branch below. Here,
			// TKIP gives 5, and AES or CCMP gives 6.
			if (mCapability.contains("TKIP")) {
				return 5;
			} else if (mCapability.contains("AES")) {
				return 6;
			} else if (mCapability.contains("CCMP")) {
				return 6;
			} else {
				return -1;
			}
		} else if (mCapability.contains("WPA2")) {
			// TKIP is tested first, so "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" lands here and returns
			// 7, while "[WPA2-PSK-CCMP][ESS]" returns 8.
			if (mCapability.contains("TKIP")) {
				return 7;
			} else if (mCapability.contains("AES")) {
				return 8;
			} else if (mCapability.contains("CCMP")) {
				return 8;
			} else {
				return -1;
			}
		} else if (mCapability.contains("EAP")) {
			return -1;
		} else {
			// A string with no WEP, WPA or EAP marker, such as "[ESS]", counts as an open network
			// and gives 0.
			return 0;			
		}
	}
}
