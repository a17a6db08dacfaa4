/*
 * Shows an intermediate step screen whose next button, wired in onStart after the view exists,
 * asks the host activity, which must implement AddCameraInterface, to switch to step 17.
 */
package com.zendelix.pad.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

public class AddCameraFragment1602 extends Fragment {
	private String TAG = "AddCameraFragment1602";

	private View mView;
	private LinearLayout mNextBtn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mView = inflater.inflate(R.layout.pad_add_camera_fragment1602, container, false);
		mNextBtn = (LinearLayout) mView.findViewById(R.id.layout_next_btn);
		return mView;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onStart() {
        super.onStart();
    	DBLog.d(TAG, "Add 1602 onStart ");
    	// Setting the listener in onStart means it is attached again on each start, and the new
    	// listener simply replaces the previous one.
    	mNextBtn.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {		
    		((AddCameraInterface)getActivity()).setFragment(17);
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
