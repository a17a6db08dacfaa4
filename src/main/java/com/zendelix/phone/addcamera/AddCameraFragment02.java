/*
 * Confirms which account a new camera will be added to, then logs that account in through
 * AddCameraApi. onCreateView reads the stored login status, picks the name to show, builds the
 * confirmation text and prepares a waiting dialog. onStart wires two buttons: "use now" sends
 * either the account login or the FBID login, and "switch" reopens the login screen in relogin
 * mode. Each login request shows the dialog and sends the phone's Wi-Fi MAC address and the
 * activity's build serial. On success it asks the hosting activity for step 7, and on failure it
 * shows an alert, so onCreateView must have run before any click.
 */
package com.zendelix.phone.addcamera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.phone.LoginActivity;
import com.zendelix.shared.Property;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.AddCameraApi;

public class AddCameraFragment02 extends Fragment {
  private String TAG = "AddCameraFragment02";

  private View mView;

  /**
   * Copied from the STATUS preference. 0 leaves the use button inert, 1 chooses the account login
   * and 2 the FBID login; any other value makes a click do nothing.
   */
  private int mLoginStatus = 0;
  private Property mProperty;

  private ProgressDialog mDialog;

  private WifiManager mWifiMan;

  private String mLanguage;

  private MySpotCamGlobalVariable mGlobalApplication;

  private LinearLayout mSwitchBtn;
  private LinearLayout mUseBtn;
  /**
   * The same application object as mGlobalApplication, cast a second time; it supplies the stored
   * user name, registration id and password.
   */
  private MySpotCamGlobalVariable gData;
  private TextView mConfirmAccText;

  /**
   * Stays null when the status is neither 1 nor 2, and string concatenation then prints the word
   * "null" in the confirmation text.
   */
  private String mShowUserName;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

    mGlobalApplication = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
    mView = inflater.inflate(R.layout.phone_add_camera_fragment02, container ,false);
    // Used only to read the current Wi-Fi connection's MAC address for the login requests.
    mWifiMan = (WifiManager)mGlobalApplication.getSystemService(Context.WIFI_SERVICE);

    // Get Preferences
    mProperty = new Property(getActivity());
    mProperty.Load();

    mLanguage = mGlobalApplication.getLanguageWeb();
    // Get Login Status
    mLoginStatus = Integer.parseInt(mProperty.getValue("STATUS"));
    gData = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
    // Integer.parseInt("1") is simply 1; the same holds for "2" below.
    if(mLoginStatus == Integer.parseInt("1")){
      mShowUserName = gData.getMyUserName();
    }else if(mLoginStatus == Integer.parseInt("2")){
      mShowUserName = mProperty.getValue("FBID");
    }
    mSwitchBtn = (LinearLayout)mView.findViewById(R.id.layout_no_switch_btn);
    mUseBtn =  (LinearLayout)mView.findViewById(R.id.layout_use_now_btn);
    mConfirmAccText = (TextView)mView.findViewById(R.id.text_confirm_account);

    // Set text order by language
    if("jp".equals(mLanguage)){
      mConfirmAccText.setText( getString(R.string.current)+mShowUserName+getString(R.string.add_cam02_page04_text)+"\n\n"+ getString(R.string.add_cam02_page05_text));
    }else {
      mConfirmAccText.setText( getString(R.string.add_cam02_page04_text)+"\n\n"+mShowUserName+"\n\n"+ getString(R.string.add_cam02_page05_text));
    }
    // Show Waiting Dialog
    mDialog = new ProgressDialog(getActivity());
    // Requested before the dialog is first shown, because window features cannot be requested once
    // the dialog's content has been set.
    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mDialog.setMessage(getString(R.string.dialog_please_wait));
    mDialog.setIndeterminate(true);
    // Taps outside the dialog do not close it, so the user waits for the login callback to dismiss
    // it.
    mDialog.setCanceledOnTouchOutside(false);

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
    // Listeners are set on every start and replace any listener set earlier, so repeated starts
    // never stack handlers.
    mUseBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(mLoginStatus == 0){
          // Not login. Something wrong, do nothing & wait
          return;
        }else if(mLoginStatus == Integer.parseInt("1")){ // Normal login
          normalLoginProcess();
        }else if(mLoginStatus == Integer.parseInt("2")){ // FB
          fbLoginProcess();
        }
      }
    });
    mSwitchBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The has_two_panes resource selects the pad login screen or the phone login screen.
        boolean isLandscape = getResources().getBoolean(R.bool.has_two_panes);

        Intent intent;
        if(isLandscape){
          intent = new Intent(getActivity(), com.zendelix.pad.LoginActivity.class);
        }
        else{
          intent = new Intent(getActivity(), LoginActivity.class);
        }
        // If the login activity is already in the task, CLEAR_TOP finishes every activity above
        // it, including this flow, and brings it to the front.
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

  /**
   * Sends the stored user name, registration id and password with the MAC address and build
   * serial. A true result moves to step 7, and false shows a "login failed" alert whose only
   * button closes it.
   */
  private void normalLoginProcess(){
    AddCameraApi addcamera_api = new AddCameraApi();
    mDialog.show();

    WifiInfo connection_info = mWifiMan.getConnectionInfo();
    addcamera_api.login(
          gData.getMyUserName(),
          gData.getMyRegId(),
          gData.getMyPassword(),
          connection_info.getMacAddress(),
          AddCameraActivity.mBuildSerial,
          new AddCameraApi.AddCameraAPICallback<Boolean>() {
              @Override
              public void onComplete(Boolean isSucess) {

                  // Dismissed before the activity check, so the spinner closes even when the
                  // fragment has already been detached.
                  mDialog.dismiss();
                  // A detached fragment has no activity to cast or to build an alert on, so the
                  // result is dropped.
                  if (getActivity() == null) return;
                  if (isSucess){
                    // Login OK
                      ((AddCameraInterface)getActivity()).setFragment(7);
                  }else{
                  // Login failed, show alert
                     AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                          .setTitle(getString(R.string.add_cam02_Login_Failed))
                          .setMessage("");
                      builder.setNegativeButton(getString(R.string.add_cam02_OK), new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              if(dialog != null){
                                  dialog.dismiss();
                              }
                          }
                      });
                      builder.show();
                 }
              }

              @Override
              public void onFail() {
                  // This failure only closes the spinner; no message is shown.
                  mDialog.dismiss();
              }

              @Override
              public void onFail(int msgId) {
              }
          });
  }

  /**
   * Sends the stored FBID instead of a user name and password. Success and failure are handled
   * exactly as in normalLoginProcess.
   */
  private void fbLoginProcess(){
    AddCameraApi addcamera_api = new AddCameraApi();
    mDialog.show();
    WifiInfo connection_info = mWifiMan.getConnectionInfo();

    addcamera_api.loginByFb(
            mProperty.getValue("FBID"),
            gData.getMyRegId(),
            connection_info.getMacAddress(),
            AddCameraActivity.mBuildSerial,
            new AddCameraApi.AddCameraAPICallback<Boolean>() {
                @Override
                public void onComplete(Boolean isSucess) {

                    mDialog.dismiss();
                    if (getActivity() == null) return;
                    if (isSucess){
                        // Login OK
                        ((AddCameraInterface)getActivity()).setFragment(7);
                    }else{
                        // Login failed, show alert
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.add_cam02_Login_Failed))
                                .setMessage("");
                        builder.setNegativeButton(getString(R.string.add_cam02_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                              if(dialog != null){
                                dialog.dismiss();
                              }
                            }
                        });
                        builder.show();
                    }
                }

                @Override
                public void onFail() {
                    mDialog.dismiss();
                }

                @Override
                public void onFail(int msgId) {
                }
            });
  }
}
