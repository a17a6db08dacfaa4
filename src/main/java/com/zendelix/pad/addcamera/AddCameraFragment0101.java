/*
 * Shows a step of the add-camera flow and moves the flow to step 2 when its button is tapped.
 * Views are looked up once in onCreateView. onStart runs each time the fragment becomes visible;
 * there it swaps the title, first numbered line, bottom text and image when the host reports the
 * ring model, and wires the button. The host activity must implement AddCameraInterface, as both
 * calls cast getActivity() to it.
 */
package com.zendelix.pad.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

public class AddCameraFragment0101 extends Fragment {

    private View mView;

    private TextView mTextTitle, mTextInfo;
    private TextView mTextInfoNum01, mTextInfoNum02, mTextInfoNum03;
    private TextView mTextInfoBtm;
    private ImageView mImageView;
    private LinearLayout mLetsGoBtn;
    private String TAG = "AddCameraFragment0101";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView =  inflater.inflate(R.layout.pad_add_camera_fragment0101, container, false);

        mTextTitle = mView.findViewById(R.id.text_title);
        mTextInfo = mView.findViewById(R.id.text_info);
        mTextInfoNum01 = mView.findViewById(R.id.text_info_num01);
        mTextInfoNum02 = mView.findViewById(R.id.text_info_num02);
        mTextInfoNum03 = mView.findViewById(R.id.text_info_num03);
        mTextInfoBtm = mView.findViewById(R.id.text_info_btm);

        mImageView = mView.findViewById(R.id.imageView1);

        mLetsGoBtn = mView.findViewById(R.id.layout_lets_go_btn);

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
        // Only SPOTCAM_RING changes the texts and image; every other model keeps the layout's
        // defaults. Applying them again on later onStart calls gives the same result.
        if (((AddCameraInterface) getActivity()).getCamModule() == AddCameraActivity.SPOTCAM_RING) {
            mTextTitle.setText(R.string.add_cam01_ringpage01_text);
            mTextInfoNum01.setText(R.string.add_cam01_ringpage03_text);
            mTextInfoBtm.setText(R.string.add_cam01_ringpage06_text);

            mImageView.setImageResource(R.drawable.chime);
        }
        // getActivity() is resolved at tap time, and step 2 replaces this fragment in the host's
        // container.
        mLetsGoBtn.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddCameraInterface) getActivity()).setFragment(2);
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
