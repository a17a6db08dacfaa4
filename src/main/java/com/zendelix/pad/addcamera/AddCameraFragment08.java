/*
 * Shows a setup help page with a title, an info line and a picture, and sends the user back to
 * fragment 7 when the setup button is pressed. For the ring module, onStart replaces all three
 * with the ring texts and the chime image; other modules keep the layout defaults. Fragment 7
 * opens this page through its tappable link, so the two pages form a loop.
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

public class AddCameraFragment08 extends Fragment {
    private String TAG = "AddCameraFragment08";

    private View mView;

    private LinearLayout mSetupBtn;

    private TextView mTitleText;
    private TextView mInfoText;
    private ImageView mImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pad_add_camera_fragment08, container, false);

        mSetupBtn = (LinearLayout) mView.findViewById(R.id.layout_setup_btn);
        mTitleText = (TextView) mView.findViewById(R.id.text_title);
        mInfoText = (TextView) mView.findViewById(R.id.text_info);
        mImageView = (ImageView) mView.findViewById(R.id.imageView1);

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

        // Read from the host each time the page starts, so it always matches the module chosen
        // earlier in the flow.
        int camModule = ((AddCameraInterface) getActivity()).getCamModule();

        if (camModule == AddCameraActivity.SPOTCAM_RING) {
            mTitleText.setText(R.string.add_cam08_ringpage01_text);
            mInfoText.setText(R.string.add_cam08_ringpage02_text);
            mImageView.setImageResource(R.drawable.chime);
        }

        // The button only navigates and changes no shared state.
        mSetupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddCameraInterface) getActivity()).setFragment(7);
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
