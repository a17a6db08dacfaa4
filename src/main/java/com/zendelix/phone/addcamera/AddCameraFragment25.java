package com.zendelix.phone.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

/**
 * Help step reached from the "click here" text of step 24, when the new camera cannot be seen. It
 * lists what to check; Try again returns to step 22, and Set up Wi-Fi again goes to the Wi-Fi
 * reset of step 20.
 */
public class AddCameraFragment25 extends Fragment {
    private String TAG = "AddCameraFragment25";
    private View mView;
    private LinearLayout mTryBtn;
    private LinearLayout mResetWifiBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.phone_add_camera_fragment25, container, false);
        mTryBtn = (LinearLayout) mView.findViewById(R.id.layout_tryagain_btn);
        mResetWifiBtn = (LinearLayout) mView.findViewById(R.id.layout_reset_wifi_btn);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mTryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AddCameraInterface) getActivity()).setFragment(22);
            }
        });
        mResetWifiBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AddCameraInterface) getActivity()).setFragment(20);
            }
        });
    }
}
