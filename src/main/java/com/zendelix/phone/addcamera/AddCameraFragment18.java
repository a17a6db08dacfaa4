package com.zendelix.phone.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

/**
 * Step shown by step 17 when this device has no internet after the camera's Wi-Fi was set. It asks
 * the user to reconnect to a network with internet; Try again returns to step 17 once there is
 * one, otherwise a toast says there is no connection.
 */
public class AddCameraFragment18 extends Fragment {
    private String TAG = "AddCameraFragment18";
    private View mView;
    private LinearLayout mTryBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.phone_add_camera_fragment18, container, false);
        mTryBtn = (LinearLayout) mView.findViewById(R.id.layout_tryagain_btn);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mTryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!((MySpotCamGlobalVariable) getActivity().getApplicationContext()).isConnectingToInternet()) {
                    DBLog.d(TAG, "still no internet");
                    Toast.makeText(getActivity().getApplicationContext(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
                    return;
                }
                ((AddCameraInterface) getActivity()).setFragment(17);
            }
        });
    }
}
