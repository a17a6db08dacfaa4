/*
 * Shows an info message made of two joined strings and a "change Wi-Fi" button. The button first
 * marks the camera as activated in the shared application object, then asks the hosting activity
 * for step 14.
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
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class AddCameraFragment13 extends Fragment {
  private String TAG = "AddCameraFragment13";

  private LinearLayout mChangeBtn;
  private TextView mInfoText;
  private View mView;
  private MySpotCamGlobalVariable gData;
  protected boolean mIsLandscape;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    mView = inflater.inflate(R.layout.phone_add_camera_fragment13, container,false);
    // This is the application context cast to the shared global object, the same instance the
    // other add-camera screens read.
    gData = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
    mChangeBtn = (LinearLayout)mView.findViewById(R.id.layout_change_wifi_btn);
    mInfoText = (TextView)mView.findViewById(R.id.info_text);
    // The two strings are joined directly, with no separator between them.
    mInfoText.setText(getString(R.string.add_cam13_page02_text)+getString(R.string.add_cam13_page03_text));

    mIsLandscape = getResources().getBoolean(R.bool.has_two_panes);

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
    mChangeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // The activation flag is set before switching screens, so step 14 already sees it when
          // it starts.
          gData.setCameraActivated();
        ((AddCameraInterface)getActivity()).setFragment(14);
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
