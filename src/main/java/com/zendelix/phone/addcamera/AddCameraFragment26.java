/*
 * Collects the camera name, time zone and coupon code, then registers the camera serial and closes
 * the activity on success. Each onStart fetches the time-zone list and fills parallel arrays of
 * names, ids and UTC offsets in seconds. It preselects a zone: the user's earlier pick, else the
 * first entry naming Tokyo, else the first entry whose offset matches the device's raw offset,
 * else the starting index. onStop clears the arrays, so the picker dialog stays disabled until the
 * list is loaded again.
 */
package com.zendelix.phone.addcamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.custom.TimeZoneData;
import com.zendelix.shared.web.AddCameraApi;
import com.zendelix.shared.widget.ExtendedEditTextView;

import java.util.TimeZone;

public class AddCameraFragment26 extends Fragment {

    private String TAG = "AddCameraFragment26";
    private View mView;
    private String mSn;
    private LinearLayout mNowBtn;
    private ExtendedEditTextView mNameText;
    private ExtendedEditTextView mCouponText;
    private TextView mText_support;

    /**
     * Offsets in seconds, at the same positions as mEntries, compared with the device's raw offset
     * divided by 1000.
     */
    private int[] mBaseUtcOffsets;
    private TextView mTimeZoneText;
    private String[] mEntries = null;
    private String[] mValues;
    /**
     * It is also the value sent to registerCamera.
     */
    private int mTimeZoneIdx = 4; // index of the selected time zone
    /**
     * Not cleared in onStop, so a list reload after a restart keeps the user's choice instead of
     * searching again.
     */
    private boolean mTimeZonePicked = false; // true once the user chose a zone in the dialog

    public AddCameraFragment26() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.phone_add_camera_fragment26, container, false);
        // Requires an arguments bundle holding "sn".
        mSn = getArguments().getString("sn");
        mNowBtn = (LinearLayout) mView.findViewById(R.id.layout_watch_now_btn);
        mNameText = (ExtendedEditTextView) mView.findViewById(R.id.cameraNameText);
        mTimeZoneText = (TextView) mView.findViewById(R.id.TimeZoneText);
        mCouponText = (ExtendedEditTextView) mView.findViewById(R.id.CouponCodeText);
        mText_support = (TextView) mView.findViewById(R.id.text_support);
        mNameText.setText("My NSCAM");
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
        AddCameraApi addCam = new AddCameraApi();
        addCam.listTimeZone(new AddCameraApi.AddCameraAPICallback<TimeZoneData>(){
            public void onComplete(TimeZoneData data) {

                // show tz
                mEntries = new String[data.getTimeZoneList().size()];
                mValues = new String[data.getTimeZoneList().size()];
                mBaseUtcOffsets = new int[data.getTimeZoneList().size()];

                // Starting with the picked flag skips both searches below, so the current
                // mTimeZoneIdx is kept.
                boolean found = mTimeZonePicked;
                int i =0;
                for (TimeZoneData.TimeZoneItem item : data.getTimeZoneList()) {
                    mEntries[i] = item.getDisplayName();
                    mValues[i] = Integer.toString(item.getTid());
                    // Each offset must parse as an integer, or parseInt throws and the callback
                    // stops before showing any zone.
                    mBaseUtcOffsets[i] = Integer.parseInt(item.getBaseUtcOffset());
                    i++;
                }

                TimeZone nowTz = TimeZone.getDefault();
                String[] tzInfo = nowTz.getID().split("/");
                // The raw offset excludes daylight saving, e.g. a device at UTC+8 gives 28800,
                // which matches an entry whose offset is "28800".
                int tmp = nowTz.getRawOffset() / 1000;

                // prefer the Tokyo entry
                for (int j = 0; !found && j < mEntries.length; j++) {
                    if (mEntries[j].contains("Tokyo")) {
                        mTimeZoneIdx = j;
                        found = true;
                        break;
                    }
                }

                // otherwise match the device's raw UTC offset
                if (!found) {
                    // The first equal offset wins; if none matches, mTimeZoneIdx keeps its earlier
                    // value.
                    for (i = 0; i < mBaseUtcOffsets.length; i++) {
                        if (tmp == mBaseUtcOffsets[i]) {
                            mTimeZoneIdx = i;
                            break;
                        }
                    }
                }
                // Shows whichever entry was picked: the user's choice, else a Tokyo match, else an
                // offset match, else the default position.
                mTimeZoneText.setText(mEntries[mTimeZoneIdx]);
            }
            public void onFail(){

            }

            public void onFail(int code){

            }
        });

        mNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCameraApi addCam = new AddCameraApi();

                // Sends the current index, which is the starting value 4 if no list has arrived
                // yet. Only a true result closes the activity; false or a failure leaves the user
                // on this screen.
                addCam.registerCamera(mNameText.getText(), mTimeZoneIdx , mCouponText.getText(),mSn,new AddCameraApi.AddCameraAPICallback<Boolean>() {
                    public void onComplete(Boolean data){
                        // The callback can arrive after the fragment has left its activity, hence
                        // the null check.
                        if (data && getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    public void onFail(){

                    }

                    public void onFail(int code){

                    }

                });

            }
        });

        mTimeZoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mEntries is null before the first list arrives or after onStop, so no dialog
                // opens.
                if(mEntries==null){
                    return;
                }
                AlertDialog.Builder _TimeZoneDialog = new AlertDialog.Builder(getActivity());
                _TimeZoneDialog.setTitle(getString(R.string.Settings_TimeZone));
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.add_camera_timezone_dialog);
                for(int i=0;i<mEntries.length;i++){
                    adapter.add(mEntries[i]);
                }
                _TimeZoneDialog.setNegativeButton(getString(R.string.Dialog_Btn_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }});
                _TimeZoneDialog.setAdapter(adapter, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        // Adapter positions equal mEntries positions because the entries were
                        // added in order.
                        mTimeZoneIdx = which;
                        mTimeZonePicked = true;
                        mTimeZoneText.setText(mEntries[mTimeZoneIdx]);
                    }});
                _TimeZoneDialog.show();
            }
        });


        mText_support.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                ((AddCameraInterface)getActivity()).callWebPageActivity("https://vendor.example/contact/");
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

    @Override
    public void onStop() {
        super.onStop();
        // Clearing these arrays makes the dialog guard refuse until the next onStart reloads the
        // list.
        mEntries = null;
        mValues = null;
        mBaseUtcOffsets = null;

    }

}
