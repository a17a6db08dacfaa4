/*
 * Shows a confirmation page whose next button, leading to step 26, is visible only while its
 * checkbox is ticked. For the ring camera model it shows a different info text and hides two of
 * the info lines.
 */
package com.zendelix.phone.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

public class AddCameraFragment21 extends Fragment {
    private String TAG = "AddCameraFragment21";
    private View mView;

    private LinearLayout mNextBtn;
    private CheckBox mCheckBox;
    private TextView mTextInfo03;
    private TextView mTextInfo05;
    private TextView mTextInfo06;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.phone_add_camera_fragment21, container, false);

        mNextBtn = (LinearLayout)mView.findViewById(R.id.layout_next_btn);
        mCheckBox = (CheckBox)mView.findViewById(R.id.checkBox1);
        mTextInfo03 = (TextView)mView.findViewById(R.id.text_info03);
        mTextInfo05 = (TextView)mView.findViewById(R.id.text_info05);
        mTextInfo06 = (TextView)mView.findViewById(R.id.text_info06);

        // Hidden at start, so the user must tick the checkbox before going on.
        mNextBtn.setVisibility(View.INVISIBLE);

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

        if (((AddCameraInterface)getActivity()).getCamModule() == AddCameraActivity.SPOTCAM_RING) {
            mTextInfo03.setText(R.string.add_cam21_ringpage03_text);
            // INVISIBLE keeps the space of the hidden lines, so the rest of the page does not
            // shift.
            mTextInfo05.setVisibility(View.INVISIBLE);
            mTextInfo06.setVisibility(View.INVISIBLE);
        }

        // Can be tapped only while the button is visible, which means the checkbox is ticked.
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AddCameraInterface)getActivity()).setFragment(26);

            }
        });

        // Each click sets the button's visibility from the new checked state, so unticking the box
        // hides the button again.
        mCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
            public void onClick(View v) {
                if (((CheckBox)v).isChecked()) {
                    mNextBtn.setVisibility(View.VISIBLE);
                } else {
                    mNextBtn.setVisibility(View.INVISIBLE);
                }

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
