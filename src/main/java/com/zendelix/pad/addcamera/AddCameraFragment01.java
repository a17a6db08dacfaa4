/*
 * First page of the add-camera flow. onCreateView inflates the page and decides from the default
 * locale's language whether the line image shows. onStart wires the Let's go button to ask the
 * hosting activity, which must implement AddCameraInterface, for step 2.
 */
package com.zendelix.pad.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

import java.util.Locale;

/**
 * First step of the add-camera wizard in add mode. Its button moves on to step 2.
 */
public class AddCameraFragment01 extends Fragment {

    private String TAG = "AddCameraFragment01";

    private View mView;
    private LinearLayout mLetsGoBtn;
    private ImageView mTextLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pad_add_camera_fragment01, container, false);

        mLetsGoBtn = (LinearLayout) mView.findViewById(R.id.layout_lets_go_btn);
        mTextLine = (ImageView) mView.findViewById(R.id.text_line);

        // As on the phone, languages whose code holds "de" hide the line image.
        if (Locale.getDefault().getLanguage().contains("de")) {
            mTextLine.setVisibility(View.GONE);
        } else {
            mTextLine.setVisibility(View.VISIBLE);
        }

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is set again on each onStart, and setting it replaces the previous one, so
        // coming back to the page does not stack handlers. The activity is cast on click, so a
        // host that is not an AddCameraInterface throws ClassCastException there.
        mLetsGoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddCameraInterface) getActivity()).setFragment(2);
            }
        });
    }
}
