/*
 * Shows the first step of add mode: it inflates the intro layout and hides the text_line image
 * when the locale's language contains "de". Its button asks the host activity for step 2.
 */
package com.zendelix.phone.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

import java.util.Locale;

public class AddCameraFragment01 extends Fragment {

    private String TAG = "AddCameraFragment01";

    private View mView;
    private LinearLayout mLetsGoBtn;
    private ImageView mTextLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){

        mView=inflater.inflate(R.layout.phone_add_camera_fragment01, container, false);

        mLetsGoBtn = (LinearLayout) mView.findViewById (R.id.layout_lets_go_btn);
        mTextLine = (ImageView) mView.findViewById(R.id.text_line);

        // getLanguage returns a lowercase language code such as "de" or "en". The substring test
        // hides the line for "de" and for any code that contains it.
        String label = Locale.getDefault().getLanguage();

        if (label.contains("de")) {
            mTextLine.setVisibility(View.GONE);
        } else {
            mTextLine.setVisibility(View.VISIBLE);
        }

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

        // The listener is attached again on every onStart, and each time it replaces the previous
        // one.
        mLetsGoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cast assumes the host implements AddCameraInterface. getActivity returns
                // null once the fragment is detached, and the call would then throw.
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
