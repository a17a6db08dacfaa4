/*
 * Lets the user pick a camera model before adding it. mCamModule starts as SPOTCAM_HD, and the
 * radio group listener maps each checked button's id to an AddCameraActivity module constant.
 * "Let's go" stores the chosen value in the host activity through setCamModule and then moves to
 * fragment 101 or fragment 2, depending on the host's add mode. Later pages read the module back
 * with getCamModule.
 */
package com.zendelix.pad.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

public class AddCameraFragment100 extends Fragment {
    private String TAG = "AddCameraFragment100";

    private View mView;

    private LinearLayout mLetsGoBtn;
    private RadioGroup mRadioGroup;
    private RadioButton mCamHd;
    private RadioButton mCamHdPro;
    private RadioButton mCamHdEva;
    private RadioButton mCamSense;
    private RadioButton mCamSensePro;
    private RadioButton mCamRing;
    private RadioButton mCamRingPro;
    private RadioButton mCamRingSolo;
    /**
     * Holds the current choice and is only handed to the host when "Let's go" is pressed.
     */
    private int mCamModule;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pad_add_camera_fragment100, container, false);

        // Matches the HD button checked in onStart, so pressing "Let's go" without touching the
        // group sends SPOTCAM_HD.
        mCamModule = AddCameraActivity.SPOTCAM_HD;
        mLetsGoBtn = (LinearLayout) mView.findViewById(R.id.layout_lets_go_btn);
        mCamHd = (RadioButton) mView.findViewById(R.id.cam_hd);
        mCamHdPro = (RadioButton) mView.findViewById(R.id.cam_hdpro);
        mCamHdEva = (RadioButton) mView.findViewById(R.id.cam_hdeva);
        mCamSense = (RadioButton) mView.findViewById(R.id.cam_sense);
        mCamSensePro = (RadioButton) mView.findViewById(R.id.cam_sensepro);
        mCamRing = (RadioButton) mView.findViewById(R.id.cam_ring);
        mCamRingPro = (RadioButton) mView.findViewById(R.id.cam_ring_pro);
        mRadioGroup = (RadioGroup) mView.findViewById(R.id.rgroup);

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

        // On the first start the listener is not attached yet, and mCamModule is already HD. On
        // later starts the old listener is still attached, so moving the check back to HD also
        // resets mCamModule to HD.
        mCamHd.setChecked(true);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id not listed, such as -1 after the group is cleared, falls back to
                // SPOTCAM_HD.
                switch (checkedId) {
                    case R.id.cam_hd: {
                        mCamModule = AddCameraActivity.SPOTCAM_HD;
                        break;
                    }
                    case R.id.cam_hdpro: {
                        mCamModule = AddCameraActivity.SPOTCAM_HD_PRO;
                        break;
                    }
                    case R.id.cam_hdeva: {
                        mCamModule = AddCameraActivity.SPOTCAM_HD_EVA;
                        break;
                    }
                    case R.id.cam_sense: {
                        mCamModule = AddCameraActivity.SPOTCAM_SENSE;
                        break;
                    }
                    case R.id.cam_sensepro: {
                        mCamModule = AddCameraActivity.SPOTCAM_SENSE_PRO;
                        break;
                    }
                    case R.id.cam_ring: {
                        mCamModule = AddCameraActivity.SPOTCAM_RING;
                        break;
                    }
                    case R.id.cam_ring_pro: {
                        // The ring pro button stores the same SPOTCAM_RING value as the plain ring
                        // button, so later pages cannot tell them apart.
                        mCamModule = AddCameraActivity.SPOTCAM_RING;
                        break;
                    }
                    default: {
                        mCamModule = AddCameraActivity.SPOTCAM_HD;
                        break;
                    }
                }
            }
        });

        mLetsGoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // save mCamModule to main activity
                ((AddCameraInterface) getActivity()).setCamModule(mCamModule);

                // The module must be stored before navigating, because the next page may read it
                // at once; add mode false goes to 101 and true goes to 2.
                if (!((AddCameraInterface) getActivity()).getAddMode()) {
                    // not add mode
                    ((AddCameraInterface) getActivity()).setFragment(101);
                } else {
                    // add mode
                    ((AddCameraInterface) getActivity()).setFragment(2);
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
