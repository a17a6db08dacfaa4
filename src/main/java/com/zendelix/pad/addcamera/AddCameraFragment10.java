/*
 * Shows two information lines and an OK button that asks the host activity to show fragment 9.
 * onStart switches both lines to the ring texts when the host reports the ring module, and other
 * modules keep the layout texts. Fragment 9 is also where the next button of fragment 7 leads.
 */
package com.zendelix.pad.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

public class AddCameraFragment10 extends Fragment {
    private String TAG = "AddCameraFragment10";

    private View mView;

    private LinearLayout mOkBtn;
    private TextView mTextInfo01;
    private TextView mTextInfo02;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pad_add_camera_fragment10, container, false);

        mOkBtn = (LinearLayout) mView.findViewById(R.id.layout_ok_btn);
        mTextInfo01 = (TextView) mView.findViewById(R.id.text_info_01);
        mTextInfo02 = (TextView) mView.findViewById(R.id.text_info_02);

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

        // The module comes from the host activity, where the model selection page stores it.
        int camModule = ((AddCameraInterface) getActivity()).getCamModule();

        if (camModule == AddCameraActivity.SPOTCAM_RING) {
            mTextInfo01.setText(R.string.add_cam10_ringpage03_text);
            mTextInfo02.setText(R.string.add_cam10_ringpage04_text);
        }

        // Set again on each onStart, replacing any earlier listener.
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddCameraInterface) getActivity()).setFragment(9);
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
