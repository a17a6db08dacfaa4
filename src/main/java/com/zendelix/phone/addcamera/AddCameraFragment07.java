/*
 * Shows the instructions that follow a successful login. For the Ring model it swaps in the three
 * ring instruction texts and a ring variant of the link sentence. The next button asks the
 * activity for step 9, and a clickable span inside the "press here" text asks for step 8.
 */
package com.zendelix.phone.addcamera;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

public class AddCameraFragment07 extends Fragment {
  private String TAG = "AddCameraFragment07";

  private LinearLayout mNextBtn;
  private View mView;

  private TextView mPressHereText;
  private TextView mFirsText;
  private TextView mSecondText;
  private TextView mThirdText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    mView = inflater.inflate(R.layout.phone_add_camera_fragment07, container,false);
    mNextBtn = (LinearLayout)mView.findViewById(R.id.layout_next_btn);

    mPressHereText = (TextView) mView.findViewById(R.id.text_press_here);
    
    mFirsText = (TextView)mView.findViewById(R.id.firstext);
    mSecondText = (TextView)mView.findViewById(R.id.secondtext);
    mThirdText = (TextView)mView.findViewById(R.id.thirdtext);
    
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
    // Other models keep the texts defined in the layout.
    if(((AddCameraInterface)getActivity()).getCamModule() ==  AddCameraActivity.SPOTCAM_RING)
    {
      mFirsText.setText(R.string.add_cam07_ringpage03_text);
      mSecondText.setText(R.string.add_cam07_ringpage04_text);
      mThirdText.setText(R.string.add_cam07_ringpage05_text);
    }
    mNextBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DBLog.d("Addcamera", "((AddCameraInterface) getActivity()).setFragment(9)");
        ((AddCameraInterface) getActivity()).setFragment(9);

      }
    });
    String tt = getString(R.string.add_cam07_page06_text);
    String tittle = getString(R.string.add_cam07_page06s_text);
    // The span offset is taken before tittle is reassigned. In the non-ring branch tittle is
    // rebuilt from the same page06s prefix, so the offset still marks where tt begins.
    int spanStart = tittle.length();
    // Example: if page06s is 10 characters long and tt is 10 characters long, a non-ring model
    // gets a span covering [10, 20). A Ring model has no prefix, so its span covers [0, 10).
    if(((AddCameraInterface)getActivity()).getCamModule() ==  AddCameraActivity.SPOTCAM_RING)
    {
      tittle = tt + " " + getString(R.string.add_cam07_ringpage07_text);
      spanStart = 0;
    }
    else{
      tittle = getString(R.string.add_cam07_page06s_text);
      tittle += tt + " " + getString(R.string.add_cam07_page07_text);
    }
    SpannableString ss = new SpannableString(tittle);

    ClickableSpan clickableSpan = new ClickableSpan() {

      @Override
      public void onClick(View widget) {
        // A click that arrives after the fragment has detached would find no activity, so it is
        // ignored.
        if(!isAdded()){
          return;
        }else{
          ((AddCameraInterface)getActivity()).setFragment(8);


        }
      }
      // Draws the link in a fixed blue with no underline, over a transparent background.
      public void updateDrawState(TextPaint ds) {// 改变文字颜色
        super.updateDrawState(ds);
        ds.setColor(Color.rgb(72, 178, 211));
        ds.bgColor = ContextCompat.getColor(getActivity(),android.R.color.transparent);
        ds.setUnderlineText(false);
      }

    };
    ss.setSpan(clickableSpan, spanStart,(spanStart + tt.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    mPressHereText.setText(ss);
    // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it the span
    // would draw but never respond.
    mPressHereText.setMovementMethod(LinkMovementMethod.getInstance());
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
