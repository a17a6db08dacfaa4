/*
 * Shows two checkboxes for the camera's vmd and ad settings and writes each change to the camera
 * through TestAPI.setCameraConfigJSON. Initial values come from the fragment arguments, where 2
 * shows a box checked and any other value unchecked; a toggle stores 2 or 1 in mVmd or mAd before
 * the request. If the request fails or returns false, an alert is shown and the box and field go
 * back to the previous value, and the listener's equality check keeps that restore from sending a
 * second request. The Done button closes the host activity.
 */
package com.zendelix.shared;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;

import java.util.Locale;

public class WakeUpFragment extends Fragment {

    // State Field
    private String mUid;
    private String mCid;
    private int mVmd;
    private int mAd;
    private ProgressDialog mProgressDialog;
    private MySpotCamGlobalVariable mGlobalApplication;
    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;
    /**
     * Command ids that getAlertCameraKey turns into the config keys sent to the camera.
     */
    protected static final int VMD = 0;
    protected static final int AD = 1;
    private CheckBox vmdbox;
    private CheckBox adbox;
    private Button mDoneBtn;

    private TestAPI mTestAPI = new TestAPI();


    public WakeUpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGlobalApplication = (MySpotCamGlobalVariable) getActivity().getApplicationContext();

        // Fragment can contain arguments
        Bundle bundleArgs = getArguments();
        if(bundleArgs != null){
            mUid = bundleArgs.getString("uid");
            mCid = bundleArgs.getString("cid");
            // Bundle.getInt returns 0 for a missing key, which shows the box unchecked.
            mVmd = bundleArgs.getInt("vmd");
            mAd = bundleArgs.getInt("ad");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wake_up, container, false);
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

        vmdbox = (CheckBox)view.findViewById(R.id.vmd);
        // setChecked runs before the listener is attached, so the initial state sends no request.
        vmdbox.setChecked((mVmd == 2) ? true : false);
        vmdbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                DBLog.d("WakeUpFragment", "vmdbox " + isChecked);

                String key = getAlertCameraKey(VMD);
                // The old value travels to update_alert_value so a failure can restore it;
                // unchecking from 2 gives 1, which differs from 2, so "1" is sent with old value
                // 2.
                int prev_value = mVmd;
                if (prev_value == (isChecked ? 2 : 1)) return; // a restore after a failed update is not sent again
                mVmd = isChecked? 2:1;
                update_alert_value(key, mVmd, prev_value);
            }
        });

        adbox = (CheckBox)view.findViewById(R.id.ad);
        adbox.setChecked((mAd == 2) ? true : false);
        adbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                DBLog.d("WakeUpFragment", "adbox " + isChecked);
                String key = getAlertCameraKey(AD);
                int prev_value = mAd;
                // Same guard as the vmd box: a change that matches the stored value sends nothing.
                if (prev_value == (isChecked ? 2 : 1)) return;
                mAd = isChecked? 2:1;
                update_alert_value(key, mAd, prev_value);
            }
        });

        // Any language code containing "de" shrinks both checkbox labels to size 10.
        if (Locale.getDefault().getLanguage().toLowerCase().contains("de")){
            vmdbox.setTextSize(10);
            adbox.setTextSize(10);
        }

        mDoneBtn = (Button) view.findViewById(R.id.set_alert_done_btn);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closes the host activity at once; requests still in flight report to their
                // callbacks, whose onFail returns when no activity remains.
                getActivity().finish();
            }
        });
    }

    /**
     * Maps VMD to "vmd" and AD to "ad"; these same literals are what onFail compares the key
     * against.
     */
    private String getAlertCameraKey(int command){

        switch (command){
            case VMD:
                return "vmd";

            case AD:
                return "ad";
        }
        return "";
    }

    private void update_alert_value(final String key, final int value,
                                    final int old_value){
        DBLog.d("WakeUpFragment","key " + key + " value " + value + " old_value " + old_value);
        // The 1 or 2 value is sent as its decimal string.
        mTestAPI.setCameraConfigJSON(mCid,key,Integer.toString(value),new TestAPI.TestAPICallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                DBLog.d("WakeUpFragment","key " + key + " value " + value + " old_value " + old_value + " result " + result );
                // A false result goes through the same onFail path, so a rejected update is
                // treated like a failed request.
                if(!result){
                    onFail();
                }

            }

            @Override
            public void onFail() {
                // The dialog is built from getActivity() and getString(), so a failure that
                // arrives after the screen has closed is dropped.
                if (getActivity() == null) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.Common_Unable_To_Update))
                        .setMessage(getString(R.string.Message_Unable_To_Update))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.Common_Confirmed), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

                // restore the previous state of the checkbox
                if (key == "vmd") {
                    if (old_value == 1) {
                        // The field is set before setChecked so the listener fired by setChecked
                        // sees an equal value and returns; after a failed enable, old 1 gives mVmd
                        // 1, setChecked(false) fires with isChecked false, and 1 == 1 stops a
                        // second request.
                        mVmd = 1;
                        vmdbox.setChecked(false);
                        mVmd = 1;
                    } else {
                        mVmd = 2;
                        vmdbox.setChecked(true);
                        mVmd = 2;
                    }
                } else if (key == "ad") {
                    if (old_value == 1) {
                        mAd = 1;
                        adbox.setChecked(false);
                        mAd = 1;
                    } else {
                        mAd = 2;
                        adbox.setChecked(true);
                        mAd = 2;
                    }
                }
            }
        });
    }
}
