/*
 * Lets the user email a camera-sharing invitation and switch a public camera back to private, for
 * the camera id passed in the fragment arguments. onCreate reads the arguments, onCreateView
 * creates the Property store and wires both buttons, and onStart asks TestAPI whether the camera
 * is published, which sets mIsPublic and the label of the publication button. Each network request
 * shows one lazily built progress dialog and hides it in its callback. Callbacks that touch
 * resources or toasts return early once the fragment has no activity. A completed invite records a
 * first-invite flag in Property.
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
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.ExtendedEditTextView;

public class ShareFirstFragment extends Fragment {

    /**
     * One TestAPI per fragment instance serves the invite, publication and publish-check requests.
     */
    private TestAPI mTestAPI = new TestAPI();

    private ExtendedEditTextView mEditTextEmail;
    private ExtendedEditTextView mEditTextBody;
    private ProgressDialog mProgressDialog;
    private Button mBtnSend;
    private Button mBtnMakePublic;
    private String mUid;
    private String mCid;
    private Property mProperty;
    private MySpotCamGlobalVariable mGlobalApplication;
    /**
     * Stays false until checkPublish completes; the publication button acts only while this is
     * true.
     */
    private boolean mIsPublic = false;
    private int mCheckTalkWeight = 0;
    private int mCheckPlaybackWeight = 1;
    private CheckBox mCheckTalk;
    private CheckBox mCheckPlayback;
    private int mCheckCode; // talk weight + playback weight * 2

    public ShareFirstFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast needs the application object to be a MySpotCamGlobalVariable, otherwise it
        // throws ClassCastException.
        mGlobalApplication = (MySpotCamGlobalVariable) getActivity().getApplicationContext();

        // Fragment can contain arguments
        Bundle bundleArgs = getArguments();
        // Without arguments mUid and mCid stay null, and the null cid is what every TestAPI call
        // receives.
        if(bundleArgs != null){
            mUid = bundleArgs.getString("uid");
            mCid = bundleArgs.getString("cid");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_share_first, container, false);

        // Property is created before the buttons are wired, so it already exists when an invite
        // callback stores to it.
        inititalData();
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
        // Runs on every start, after onCreateView has bound mBtnMakePublic, so the public state
        // and label are refreshed each time the screen becomes visible.
        checkPublish();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void inititalData() {
        mProperty = new Property(getActivity());
    }


    private void initialWidget(View view) {

        mEditTextEmail = (ExtendedEditTextView) view.findViewById(R.id.email_address_input_text);
        mEditTextEmail.setInputType(0x000000D1);  // text, web e-mail address variation
        mEditTextBody = (ExtendedEditTextView) view.findViewById(R.id.email_body_input_text);

        mBtnSend = (Button) view.findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the weights as initialised, the code is 0 + 1 * 2 = 2, sent as "2"; a talk
                // weight of 1 would give 3.
                mCheckCode = mCheckTalkWeight + mCheckPlaybackWeight * 2;
                showProgressDialog(true, null);
                String message = mEditTextBody.getText();

                DBLog.d("ShareFirstFragment","[sendInvite] - message = "+message);
                DBLog.d("ShareFirstFragment","[sendInvite] - mBodyTextView.getHint() = "+mEditTextBody.getHint());
                DBLog.d("ShareFirstFragment","[sendInvite] - mCheckTalkWeight = "+mCheckTalkWeight);
                DBLog.d("ShareFirstFragment","[sendInvite] - mCheckPlaybackWeight = "+mCheckPlaybackWeight);
                DBLog.d("ShareFirstFragment","[sendInvite] - mCheckCode = "+mCheckCode);
                DBLog.d("ShareFirstFragment","[sendInvite] - String.valueOf(mCheckCode) = "+String.valueOf(mCheckCode));

                // A blank body such as "   " trims to empty, so the field's hint text is sent as
                // the message instead.
                if (message.trim().equals(""))
                    message = mEditTextBody.getHint();

                if (mEditTextEmail != null && mEditTextBody != null) {
                    mTestAPI.sendInvite(mEditTextEmail.getText(), mCid, message, String.valueOf(mCheckCode),new TestAPI.TestAPICallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {
                            DBLog.d("ShareFirstFragment","[sendInvite] - OnComplete");
                            if (getActivity() != null) showProgressDialog(false, null);
                            // The Boolean result is not inspected, so any completion, true or
                            // false, stores FIRSTINVITE as OK and then calls StoreBasicData.
                            mProperty.setBasicValue("FIRSTINVITE", "OK");
                            mProperty.StoreBasicData();

                        }

                        @Override
                        public void onFail() {
                            DBLog.d("Share1Activity","[sendInvite] - OnFail");
                            // The callback can arrive after the fragment is detached, and then
                            // getString() would throw.
                            if (getActivity() == null) return;
                            showProgressDialog(false, null);
                            Toast.makeText(getActivity(), getString(R.string.SharePage1_Request_Failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        mBtnMakePublic = (Button) view.findViewById(R.id.btn_make_public);
        // Only the public-to-private direction is handled; while mIsPublic is false a click does
        // nothing.
        mBtnMakePublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // turn a public camera private
                if (mIsPublic == true) {
                    showProgressDialog(true, null);
                    mTestAPI.publication(mCid, false, new TestAPI.TestAPICallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {
                            if (getActivity() == null) return;
                            showProgressDialog(false, null);
                            // After success the label shows make-public and further clicks do
                            // nothing until checkPublish on a later start reports the camera
                            // public again.
                            mIsPublic = false;
                            mBtnMakePublic.setText(getString(R.string.Share_Btn_MakePublic));
                        }

                        @Override
                        public void onFail() {
                            if (getActivity() == null) return;
                            showProgressDialog(false, null);
                            Toast.makeText(getActivity(), getString(R.string.SharePage1_Request_Failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void checkPublish() {
        showProgressDialog(true, null);
        mTestAPI.checkPublished(mCid, new TestAPI.TestAPICallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (getActivity() == null) return;
                showProgressDialog(false, null);
                // The reported state drives both mIsPublic and the label: true shows the
                // turn-private text, false the make-public text.
                mIsPublic = result;
                mBtnMakePublic.setText(result ? getString(R.string.Share_Btn_TurnPrivate) : getString(R.string.Share_Btn_MakePublic));

            }

            @Override
            public void onFail() {
                if (getActivity() == null) return;
                showProgressDialog(false, null);
                Toast.makeText(getActivity(), getString(R.string.SharePage1_Request_Failed), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void showProgressDialog(boolean show, String message) {
        // The dialog is built on first use, so getActivity must be non-null then; the callbacks
        // that hide it run only after their own activity check, except the invite onComplete,
        // which checks inline.
        if (mProgressDialog == null) {
            DBLog.e("LearningFragment","[showProgressDialog] - mProgressDialog is null.");
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // A null message resets the text to the default wait string, so a custom message from an
        // earlier call does not stick.
        if (message == null)
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        else
            mProgressDialog.setMessage(message);
        // The isShowing checks make a repeated show or a hide without a visible dialog a no-op.
        if (show) {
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
