/*
 * Screen that the live-preview step opens on timeout, giving two ways back into the add-camera
 * flow through the hosting activity's AddCameraInterface: reset the camera's Wi-Fi at step 20, or
 * try connecting again at step 17. It keeps no state of its own; the layout supplies both buttons.
 */
package com.zendelix.pad.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

public class AddCameraFragment19 extends Fragment{
	public AddCameraFragment19(){
	}
	private String TAG = "AddCameraFragment19";
	private View mView;
	private LinearLayout mAgainBtn;
	private LinearLayout mSetupAgainBtn;
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pad_add_camera_fragment19, container, false);
    	
    	mSetupAgainBtn = (LinearLayout)mView.findViewById(R.id.layout_reset_wifi_btn);
    	mAgainBtn = (LinearLayout)mView.findViewById(R.id.layout_reconnect_btn);
        
        return mView;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
    	
    	// Listeners are attached in onStart, after onCreateView has found both buttons; the host
    	// activity must implement AddCameraInterface or the cast fails on click.
    	mSetupAgainBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			((AddCameraInterface) getActivity()).setFragment(20);
    		}
    	});
    	
    	mAgainBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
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
