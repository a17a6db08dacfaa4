/*
 * Shows instructions for making the camera's LED blink and sends the flow to step 9 through the
 * hosting activity's AddCameraInterface when the button is pressed. For the ring model the
 * layout's default text and image are swapped for ring-specific ones in onStart, before the user
 * sees the screen.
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

public class AddCameraFragment20 extends Fragment{
	public AddCameraFragment20(){
	}
	private String TAG = "AddCameraFragment20";
	private View mView;
	private LinearLayout mLedBtn;
	private TextView mInfoText;
	private ImageView mImageView;
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pad_add_camera_fragment20, container, false);
    	
    	mLedBtn = (LinearLayout)mView.findViewById(R.id.layout_ledblink_btn);
    	mInfoText = (TextView)mView.findViewById(R.id.text_info);
    	mImageView = (ImageView)mView.findViewById(R.id.imageView1);
        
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
		// Only the ring model changes the view; every other model keeps the text and image from
		// the layout.
		if(((AddCameraInterface) getActivity()).getCamModule() == AddCameraActivity.SPOTCAM_RING){
			mInfoText.setText(R.string.add_cam20_ringpage03_text);
			mImageView.setImageResource(R.drawable.chime);
		}
    	
    	// The button leads to step 9 on every model; the host activity must implement
    	// AddCameraInterface for this cast to succeed.
    	mLedBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			((AddCameraInterface) getActivity()).setFragment(9);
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
