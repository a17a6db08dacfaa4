/*
 * Shown when setup times out in step 22. Its try-again button returns to step 22, and its "click
 * here" text goes to step 25.
 */
package com.zendelix.phone.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

public class AddCameraFragment24 extends Fragment {
	private String TAG = "AddCameraFragment24";
	private View mView;
	private LinearLayout mTryBtn;
	private TextView mClickHereText;

	public AddCameraFragment24() {
        super();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_add_camera_fragment24, container, false);
		mTryBtn = (LinearLayout) mView.findViewById(R.id.layout_tryagain_btn);
		mClickHereText = (TextView)mView.findViewById(R.id.text_click_here);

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
        // Listeners are attached in onStart, after onCreateView has found both views.
        mTryBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				((AddCameraInterface)getActivity()).setFragment(22);
			}        	
        });
		mClickHereText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((AddCameraInterface)getActivity()).setFragment(25);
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
