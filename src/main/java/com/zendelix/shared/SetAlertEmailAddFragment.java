/*
 * Shows a form for one alert email address. On Add, it sends the typed text, along with the uid
 * and cid taken from the fragment arguments, to addAlertEmail. On success it asks the hosting
 * activity to switch to fragment index 1. Cancel finishes the activity. The mIsPad flag, read from
 * the has_two_panes resource, picks which of the two SetAlertEmailActivity classes the host is
 * cast to.
 */
package com.zendelix.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.pad.SetAlertEmailActivity;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.ExtendedEditTextView;

import org.json.JSONObject;

public class SetAlertEmailAddFragment extends Fragment {
	private final static String TAG = "SetAlertEmailAddFragment";
	private TestAPI mTestAPI = new TestAPI();
	MySpotCamGlobalVariable gAppDataMgr;
	private String mUid, mCid, mSN;
	private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;
	private ExtendedEditTextView mEditText;
	private Button mSetAddBtn, mSetCancelBtn;
	private ProgressDialog mProgressDialog;
	private boolean mIsPad = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object must be a MySpotCamGlobalVariable, or this cast throws
		// ClassCastException.
		gAppDataMgr = (MySpotCamGlobalVariable)this.getActivity().getApplicationContext();
		Bundle args = getArguments();
		// Without arguments, mUid, mCid and mSN stay null and are passed as null to the request.
		if (args != null) {
			mUid = args.getString("uid");
			mCid = args.getString("cid");
			mSN = args.getString("sn");
			mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSN);
		}
		// Decides once, at creation, whether the host is cast to the pad or the phone
		// SetAlertEmailActivity when switching fragments.
		mIsPad = getActivity().getResources().getBoolean(R.bool.has_two_panes);

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_alert_email_add, container, false);
		initialWidget(view);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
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
	public void onDetach() {
		super.onDetach();
	}

	private void initialWidget(View view) {
		mEditText = (ExtendedEditTextView) view.findViewById(R.id.email_text_field);
		mSetAddBtn = (Button) view.findViewById(R.id.set_add_btn);
		mSetCancelBtn = (Button) view.findViewById(R.id.set_cancel_btn);
		mSetAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				// The address is sent exactly as typed; no trimming or format check is done here.
				mTestAPI.addAlertEmail(mUid, mCid, mEditText.getText().toString(), new TestAPI.TestAPICancelCallback<JSONObject>() {
					@Override
					public void onComplete(JSONObject result) {
						DBLog.d(TAG, "result:" + result.toString());
						// The reply can arrive after the fragment is detached, when getActivity()
						// returns null; the switch is then skipped.
						if (getActivity() == null)
							return;
						// The host must be the activity class matching mIsPad, or the cast throws
						// ClassCastException.
						if(mIsPad)
							((SetAlertEmailActivity)getActivity()).setFragment(1);
						else
							((com.zendelix.phone.SetAlertEmailActivity)getActivity()).setFragment(1);
					}

					// On a failure or a cancel nothing changes, so the form stays open with its
					// text.
					@Override
					public void onFail(boolean isCancel) {
					}
				});
			}
		});
		mSetCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel finishes the whole host activity rather than switching to another
				// fragment.
				getActivity().finish();
			}
		});


	}
}
