/*
 * Shows a confirmation step whose Next button is usable only while a checkbox is ticked; pressing
 * it moves the flow to step 26 through the hosting activity's AddCameraInterface. The ring model
 * gets its own third info text, set in onStart.
 */
package com.zendelix.pad.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

public class AddCameraFragment21 extends Fragment{
	public AddCameraFragment21(){
	}
	private String TAG = "AddCameraFragment21";
	private View mView;
	private LinearLayout mNextBtn;
	private CheckBox mCheckBox;
	private TextView mTextInfo03;
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pad_add_camera_fragment21, container, false);
    	
    	mNextBtn = (LinearLayout)mView.findViewById(R.id.layout_next_btn);
    	mCheckBox = (CheckBox)mView.findViewById(R.id.checkBox1);
    	mTextInfo03 = (TextView)mView.findViewById(R.id.text_info03);
    	
    	// Starts hidden; the checkbox listener in onStart is the only place that shows it.
    	mNextBtn.setVisibility(View.INVISIBLE);
        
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

		// Only the ring model replaces the third info text; other models keep the layout's text.
		if(((AddCameraInterface) getActivity()).getCamModule() == AddCameraActivity.SPOTCAM_RING){
			mTextInfo03.setText(R.string.add_cam21_ringpage03_text);
		}
		
		mNextBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			((AddCameraInterface) getActivity()).setFragment(26);
    		}
    	});
		
		// Visibility follows the box on every click, ticked shows Next and unticked hides it
		// again, and since an invisible view takes no touches Next can only be pressed while the
		// box is ticked.
		mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox)v;
				if(checkBox.isChecked())
				{
					mNextBtn.setVisibility(View.VISIBLE);
				}
				else
				{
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
