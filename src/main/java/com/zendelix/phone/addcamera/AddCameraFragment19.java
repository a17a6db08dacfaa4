/*
 * Offers two ways on after the setup stream times out: one button leads to step 20 to set up the
 * Wi-Fi again, the other returns to step 17 to retry the stream.
 */
package com.zendelix.phone.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

public class AddCameraFragment19 extends Fragment {
    private String TAG = "AddCameraFragment19";
    private View mView;

    private LinearLayout mSetupAgainBtn;
    private LinearLayout mAgainBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.phone_add_camera_fragment19, container, false);

        mSetupAgainBtn = (LinearLayout)mView.findViewById(R.id.layout_reset_wifi_btn);
        mAgainBtn = (LinearLayout)mView.findViewById(R.id.layout_reconnect_btn);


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
        // Listeners are attached in onStart, once the view exists; each tap asks the hosting
        // AddCameraInterface to switch steps.
        mSetupAgainBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AddCameraInterface)getActivity()).setFragment(20);

            }
        });

        mAgainBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AddCameraInterface)getActivity()).setFragment(17);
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
}
