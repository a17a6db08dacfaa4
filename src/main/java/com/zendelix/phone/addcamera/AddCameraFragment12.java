/*
 * Offers only a "log in with another account" button. The button opens the pad or phone login
 * screen, clears the activities above it and passes the relogin extra.
 */
package com.zendelix.phone.addcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.phone.LoginActivity;

public class AddCameraFragment12 extends Fragment {
  private String TAG = "AddCameraFragment12";

  private LinearLayout mOtherBtn;
  private View mView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    mView = inflater.inflate(R.layout.phone_add_camera_fragment12, container,false);
    mOtherBtn = (LinearLayout)mView.findViewById(R.id.layout_loginother_btn);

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
    mOtherBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The has_two_panes resource decides between the pad and phone login activities. The same
        // switch is used on the account confirmation screen.
        boolean isLandscape = getResources().getBoolean(R.bool.has_two_panes);

        Intent intent;
        if(isLandscape){
          intent = new Intent(getActivity(), com.zendelix.pad.LoginActivity.class);
        }
        else{
          intent = new Intent(getActivity(), LoginActivity.class);
        }
        // With CLEAR_TOP, an existing login activity in the task is brought forward and every
        // screen above it is finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("RESULT_CODE_RELOGIN", true);
        startActivity(intent);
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
