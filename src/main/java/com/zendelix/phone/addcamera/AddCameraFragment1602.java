/*
 * Shows a single instruction page whose next button switches the host activity to fragment 17, and
 * it keeps no state beyond its views.
 */
package com.zendelix.phone.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

public class AddCameraFragment1602 extends Fragment {
	private String TAG = "AddCameraFragment1602";
	private View mView;
	private LinearLayout mNextBtn;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_add_camera_fragment1602, container, false);
		mNextBtn = (LinearLayout) mView.findViewById(R.id.layout_next_btn);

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
		DBLog.d(TAG, "Add 1602 onStart ");
		// The listener is set in onStart, after onCreateView has found mNextBtn, and is set again
		// on every start with the same target.
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				((AddCameraInterface) getActivity()).setFragment(17);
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
