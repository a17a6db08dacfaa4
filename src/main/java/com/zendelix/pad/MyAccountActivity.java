/*
 * Account screen that shows the signed-in user's name and email, one fragment per camera plan, and
 * a password change dialog. onCreate redirects to IndexActivity when no uid is held. Otherwise it
 * loads Property, whose "USERNAME" value is later sent with the password change, sets up the
 * action bar and calls addSpotCamFragment. That method removes existing fragments, fetches account
 * data and places one SpotCamInfoFragment per plan in alternating left and right containers. The
 * change-password button stays hidden until the fetched "fid" equals "false", and changePassword
 * checks connectivity before sending the request with the device language.
 */
package com.zendelix.pad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.Property;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends AppCompatActivity {

    private MySpotCamGlobalVariable gAppDataMgr;
    private TextView mTitle;
    private ImageButton mLeftActionBarItem;
    private ImageButton mRightActionBarItem;
    private String mUserName;
    private String mUserEmail;
    private String mFacebookID;
    private String mLanguage;
    private Button mChangePasswordButton;
    /**
     * Reused for each camera entry in the loop, so it holds the last entry parsed.
     */
    private JSONObject mJsonObj;
    private JSONArray mSpotCamInfoArray;
    private JSONObject mTimeJsonObj;
    private JSONArray mTimeZoneArray; //所有時區的list
    private TextView mUserNameText;
    private TextView mUserEMailText;
    private Property mProperty;
    private boolean isFinish;

    /**
     * Overwritten for each camera. After the loop they hold the last entry's plan ids.
     */
    private int mCurrentPlanID, mNextPlanID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();

        setContentView(R.layout.pad_myaccount);

        // The return is needed so that Property, the action bar and the fetch are not set up for a
        // signed-out user.
        if(gAppDataMgr.getMyUid() == null){
            Intent intent = new Intent(this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        mProperty = new Property(this);
        mProperty.Load();

        createCustomActionBar();

        this.mUserNameText = (TextView) findViewById(R.id.Text_UserName_Content);
        this.mUserEMailText = (TextView) findViewById(R.id.Text_Email_Content);

        mChangePasswordButton = (Button)findViewById(R.id.btn_change_password);
        // INVISIBLE keeps the button's layout space until the fetched account data decides whether
        // to show it.
        mChangePasswordButton.setVisibility(View.INVISIBLE);
        mChangePasswordButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startChangePasswordDialog();
            }
        });
        Locale mLocale = Locale.getDefault();
        // Two-letter language code of the default locale, for example "en", sent with the password
        // change request.
        mLanguage = mLocale.getLanguage();

        addSpotCamFragment();
    }

    private void startChangePasswordDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.MyAccount_ChangePassword);
        View dialogView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.change_password_dialog, null);
        dialog.setView(dialogView);

        final EditText currentText = (EditText)dialogView.findViewById(R.id.changePasswordCurrentTextEdit);
        final EditText newText = (EditText)dialogView.findViewById(R.id.changePasswordNewTextEdit);
        final EditText confirmNewText = (EditText)dialogView.findViewById(R.id.changePasswordConfirmNewTextEdit);

        dialog.setPositiveButton(getString(R.string.Dialog_Btn_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The username comes from stored Property, not from the displayed name. The three
                // password fields are passed as typed, with no check in this method.
                changePassword(mProperty.getValue("USERNAME"), currentText.getText().toString(), newText.getText().toString(), confirmNewText.getText().toString());
            }
        });
        dialog.setNegativeButton(getString(R.string.Dialog_Btn_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    private void changePassword(String username, String currentPassword, String newPassword, String confirmPassword){

        // When offline, the user gets a toast and no request is made.
        if(!gAppDataMgr.isConnectingToInternet()){
            Toast.makeText(gAppDataMgr, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
            return;
        }

        TestAPI testAPI = new TestAPI();
        // The server's reply text is shown in an alert whose only button just closes it. onFail
        // shows a toast, so a failed request still gives feedback.
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setNegativeButton(getString(R.string.Dialog_Btn_OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        testAPI.changePassword(username, currentPassword, newPassword, confirmPassword, mLanguage, new TestAPI.TestAPICallback<String>() {
            @Override
            public void onComplete(String data) {
                // The builder is shared, so its message is set from the server reply just before
                // each show.
                alertBuilder.setMessage(data);
                alertBuilder.show();
            }

            @Override
            public void onFail() {
                Toast.makeText(gAppDataMgr, "Change Password Failed.", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void createCustomActionBar(){
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);

        actionBar.setCustomView(mCustomView);

        mTitle = (TextView)mCustomView.findViewById(R.id.item2);
        mTitle.setText(this.getString(R.string.MyAccount_Title));
        mLeftActionBarItem = (ImageButton)mCustomView.findViewById(R.id.item1);
        mLeftActionBarItem.setImageResource(R.drawable.icon_back);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRightActionBarItem = (ImageButton)mCustomView.findViewById(R.id.item3);
        // INVISIBLE hides the right item but keeps its space in the bar.
        mRightActionBarItem.setVisibility(View.INVISIBLE);
    }

    /**
     * Add spot camera data into left or right of fragment.
     */
    public void addSpotCamFragment(){

        // Clearing earlier fragments first means a repeat call does not stack duplicates; each
        // removal is committed separately.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null){
            for(int i=0; i<fragments.size(); i++) {
                getSupportFragmentManager().beginTransaction().remove(fragments.get(i)).commit();
            }
        }

        TestAPI mTestAPI = new TestAPI();
        mTestAPI.getSpotCamInfo(new TestAPI.TestAPICallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                try {
                    // A missing "name", "email", "fid", "csplans" or "timezoneoffset" key throws
                    // and lands in the outer catch, so no camera fragments are added at all.
                    mUserName = data.getString("name");
                    mUserEmail = data.getString("email");
                    mFacebookID = data.getString("fid");
                    // Only the exact string "false" shows the button; any other fid value hides
                    // it.
                    if(mFacebookID.equals("false")){
                        mChangePasswordButton.setVisibility(View.VISIBLE);
                    }else{
                        mChangePasswordButton.setVisibility(View.INVISIBLE);
                    }
                    mUserNameText.setText(mUserName);
                    mUserEMailText.setText(mUserEmail);
                    mSpotCamInfoArray = data.getJSONArray("csplans");
                    mTimeZoneArray = data.getJSONArray("timezoneoffset");

                    for(int i=0; i<mSpotCamInfoArray.length(); i++){
                        SpotCamInfoFragment spotCamInfoFragment = new SpotCamInfoFragment();
                        // A parse error is logged; the fragment is still added
                        try {
                            mJsonObj = mSpotCamInfoArray.getJSONObject(i);
                            spotCamInfoFragment.setCameraName(mJsonObj.getString("cname"));

                            // The "timezone" value is an index into the time zone list
                            mTimeJsonObj = mTimeZoneArray.getJSONObject(mJsonObj.getInt("timezone"));

                            spotCamInfoFragment.setTimeZone(mTimeJsonObj.getString("DisplayName"));

                            mCurrentPlanID = mJsonObj.getInt("cur_pid");
                            spotCamInfoFragment.setCurrentPlan(mCurrentPlanID);

                            mNextPlanID = mJsonObj.getInt("next_pid");

                            // The next plan is flagged only when it differs: current 2 and next 3
                            // passes true, while 2 and 2 passes false.
                            if(mNextPlanID == mCurrentPlanID)
                                spotCamInfoFragment.setNextPlan(mNextPlanID, false);
                            else
                                spotCamInfoFragment.setNextPlan(mNextPlanID, true);

                            // The last two entries hide the line. With 5 plans, indices 3 and 4
                            // hide it; with a single plan, index 0 satisfies 0 >= -1 and hides it
                            // too.
                            if(i >= mSpotCamInfoArray.length() - 2)
                                spotCamInfoFragment.showLine(false);
                            else
                                spotCamInfoFragment.showLine(true);

                            spotCamInfoFragment.setCameraImage(mJsonObj.getString("modeler"));

                            // Only an "alive" of 1 marks the camera alive; any other number passes
                            // false.
                            if(mJsonObj.getInt("alive") == 1){
                                spotCamInfoFragment.setCameraUIDandMidandAlive(mJsonObj.getString("uid"), mJsonObj.getString("cid"), true);
                            }else{
                                spotCamInfoFragment.setCameraUIDandMidandAlive(mJsonObj.getString("uid"), mJsonObj.getString("cid"), false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();//開始
                        // Example: indices 0, 2 and 4 go left and 1 and 3 go right. Each fragment
                        // is committed in its own transaction.
                        if(i % 2 == 0)//即兩個兩個判斷，偶數在左邊
                            mFragmentTransaction.add(R.id.Layout2_SpotInfo_Fragment_Left, spotCamInfoFragment);
                        else
                            mFragmentTransaction.add(R.id.Layout2_SpotInfo_Fragment_Right, spotCamInfoFragment);
                        mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        mFragmentTransaction.commit();
                    }
                } catch (JSONException e) {
                   e.printStackTrace();
                }
            }

            @Override
            public void onFail() {
                // On failure only a toast appears. The name and email fields keep their layout
                // text and no fragments are added, while any removed earlier stay removed.
                Toast.makeText(gAppDataMgr, "Get SpotCam Information Failed.", Toast.LENGTH_LONG).show();
            }
        });
    }
}
