/*
 * Shows the first step when the wizard is not in add mode: it inflates its layout and keeps
 * references to its text and image views. In onStart, for the SPOTCAM_RING model, it swaps the
 * title, the first numbered line, the bottom text and the image to chime. Every other model keeps
 * the layout's own content. Its button moves the host to step 2, as AddCameraFragment01 does.
 */
package com.zendelix.phone.addcamera;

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

    private String TAG = "AddCameraFragment0101";

    private View mView;
    private TextView mTextTitle;
    private TextView mTextInfo;
    private TextView mTextInfoNum01;
    private TextView mTextInfoNum02;
    private TextView mTextInfoNum03;
    private TextView mTextInfoBtm;
    private ImageView mImageView;
    private LinearLayout mLetsGoBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){

        mView=inflater.inflate(R.layout.phone_add_camera_fragment0101, container, false);

        mTextTitle = (TextView) mView.findViewById(R.id.text_title);
        mTextInfo = (TextView) mView.findViewById(R.id.text_info);
        mTextInfoNum01 = (TextView) mView.findViewById(R.id.text_info_num01);
        mTextInfoNum02 = (TextView) mView.findViewById(R.id.text_info_num02);
        mTextInfoNum03 = (TextView) mView.findViewById(R.id.text_info_num03);
        mTextInfoBtm = (TextView) mView.findViewById(R.id.text_info_btm);
        mImageView = (ImageView) mView.findViewById(R.id.imageView1);
        mLetsGoBtn = (LinearLayout) mView.findViewById (R.id.layout_lets_go_btn);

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

        // The model is read on each start, so it reflects whatever setCamModule stored last. For
        // example, setCamModule(6) before this step shows the Ring texts and the chime image, and
        // the default SPOTCAM_SENSE leaves the layout unchanged.
        if(((AddCameraInterface) getActivity()).getCamModule() == AddCameraActivity.SPOTCAM_RING) {
            mTextTitle.setText(R.string.add_cam01_ringpage01_text);
            mTextInfoNum01.setText(R.string.add_cam01_ringpage03_text);
            mTextInfoBtm.setText(R.string.add_cam01_ringpage06_text);
            mImageView.setImageResource(R.drawable.chime);
        }

        // Like the add-mode intro, this step continues to step 2 through the host's setFragment.
        mLetsGoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddCameraInterface acInterface = (AddCameraInterface) getActivity();
                acInterface.setFragment(2);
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
