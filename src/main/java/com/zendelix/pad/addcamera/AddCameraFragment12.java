/*
 * Offers one button that leaves the add-camera flow for a login screen under another account. The
 * click picks the phone or pad LoginActivity from the has_two_panes resource, sets
 * FLAG_ACTIVITY_CLEAR_TOP and passes RESULT_CODE_RELOGIN as true. This is the same launch that
 * fragment 2's switch button performs.
 */
package com.zendelix.pad.addcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.phone.LoginActivity;

public class AddCameraFragment12 extends Fragment {
    private String TAG = "AddCameraFragment12";

    private View mView;

    private LinearLayout mOtherBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pad_add_camera_fragment12, container, false);

        mOtherBtn = (LinearLayout) mView.findViewById(R.id.layout_loginother_btn);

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

        // Wired in onStart, so each start replaces the listener with a fresh one.
        mOtherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Read at click time, so the target always matches the current configuration's
                // resource value.
                boolean mIsLandscape = getResources().getBoolean(R.bool.has_two_panes);

                if (!mIsLandscape) {
                    // portrait
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    // landscape
                    intent = new Intent(getActivity(), com.zendelix.pad.LoginActivity.class);
                }

                // Close all of the Activities above the login screen
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tells the login screen that it was opened to sign in again.
                intent.putExtra("RESULT_CODE_RELOGIN", true);
                startActivity(intent);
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
