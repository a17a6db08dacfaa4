/*
 * Lets the user pick a camera model before adding it. The choice starts as HD, and a RadioGroup
 * listener maps each button id to an AddCameraActivity module constant. The "let's go" button
 * stores that module in the hosting activity and asks for step 101 or step 2, depending on the
 * activity's add mode.
 */
package com.zendelix.phone.addcamera;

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

	private LinearLayout mLetsGoBtn;
	private View mView;

	private RadioGroup mRadioGroup;
	private RadioButton mCamHd;
	private RadioButton mCamHdPro;
	private RadioButton mCamHdEva;
	private RadioButton mCamSense;
	private RadioButton mCamSensePro;
	private RadioButton mCamRing;
	private RadioButton mCamRingPro;

	/**
	 * Holds the module constant for the checked button and is only written to the activity when
	 * "let's go" is clicked.
	 */
	private int mCamModule;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_add_camera_fragment100, container, false);


		// Matches the HD button that onStart checks, so a click without any change still sends HD.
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

		// Every start checks HD again, so a choice made before the fragment stopped is dropped. On
		// a restart the listener set earlier fires and sets mCamModule to HD as well.
		mCamHd.setChecked(true);

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				switch (checkedId) {
				case R.id.cam_hd:
					mCamModule = AddCameraActivity.SPOTCAM_HD;
					break;
				case R.id.cam_hdpro:
					mCamModule = AddCameraActivity.SPOTCAM_HD_PRO;
					break;
				case R.id.cam_hdeva:
					mCamModule = AddCameraActivity.SPOTCAM_HD_EVA;
					break;
				case R.id.cam_sense:
					mCamModule = AddCameraActivity.SPOTCAM_SENSE;
					break;
				case R.id.cam_sensepro:
					mCamModule = AddCameraActivity.SPOTCAM_SENSE_PRO;
					break;					
				case R.id.cam_ring:
					mCamModule = AddCameraActivity.SPOTCAM_RING;
					break;
				// The ring pro button maps to the same SPOTCAM_RING constant as the ring button,
				// so later screens treat the two alike.
				case R.id.cam_ring_pro:
					mCamModule = AddCameraActivity.SPOTCAM_RING;
					break;
				// Covers any unmatched id, including -1, which RadioGroup reports when no button
				// is checked.
				default:
					mCamModule = AddCameraActivity.SPOTCAM_HD;
					break;
				}
			}
		});

		mLetsGoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AddCameraInterface) getActivity()).setCamModule(mCamModule);
				// If add mode is false the next step is 101; if it is true the next step is 2.
				if (!((AddCameraInterface) getActivity()).getAddMode()) {
					((AddCameraInterface) getActivity()).setFragment(101);
				} else {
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
