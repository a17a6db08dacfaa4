/*
 * An information screen whose setup button sends the user back to step 7. For the Ring model it
 * replaces the title, the info text and the picture with their chime versions.
 */
package com.zendelix.phone.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

public class AddCameraFragment08 extends Fragment {
	  private String TAG = "AddCameraFragment08";
	  
	  private LinearLayout mSetupBtn;
	  private View mView;
	  
	  private TextView mTitleText;
	  private TextView mInfoText;
	  private ImageView mImageView;

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	    mView = inflater.inflate(R.layout.phone_add_camera_fragment08, container ,false);
	    mSetupBtn = (LinearLayout)mView.findViewById(R.id.layout_setup_btn);
	    
	    mTitleText = (TextView)mView.findViewById(R.id.text_title);
	    mInfoText = (TextView)mView.findViewById(R.id.text_info);
	    mImageView = (ImageView)mView.findViewById(R.id.imageView1);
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
	    // Every other model keeps the title, text and image defined in the layout.
	    if(((AddCameraInterface)getActivity()).getCamModule() ==  AddCameraActivity.SPOTCAM_RING)
	    {
	      mTitleText.setText(R.string.add_cam08_ringpage01_text);
	      mInfoText.setText(R.string.add_cam08_ringpage02_text);
	      mImageView.setImageResource(R.drawable.chime);
	    }
	    // Set in onStart, so each start replaces the earlier listener instead of adding another.
	    mSetupBtn.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        ((AddCameraInterface)getActivity()).setFragment(7);  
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
