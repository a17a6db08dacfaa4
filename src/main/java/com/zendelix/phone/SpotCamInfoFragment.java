/*
 * Shows one camera's details on the account screen and lets the user deactivate it. The owner must
 * call the setters before the view is built, because onCreateView reads the fields once to fill in
 * name, time zone, plan tags, divider line and product image; setter calls made later do not
 * refresh a built view. The deactivate button runs deactivateSpotCam, which checks connectivity
 * and then shows a dialog whose OK button appears only while three confirmation boxes are ticked.
 * OK then calls TestAPI.dropCamera with the stored ids and alive flag. On success the returned
 * text is shown and the host MyAccountActivity is asked to addSpotCamFragment.
 */
package com.zendelix.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.web.TestAPI.TestAPICallback;

public class SpotCamInfoFragment extends Fragment {
    private MySpotCamGlobalVariable gAppDataMgr;

    /**
     * mCameraImage is a product code string, matched in onCreateView against fixed codes to pick
     * the picture.
     */
    private String mCameraName, mCameraImage;
    private String mTimeZone;
    /**
     * Plan ids 1 to 8 map to images in onCreateView; any other value leaves the layout's defaults.
     */
    private int mCurrentPlanID;
    private int mNextPlanID;
    private boolean mIsAlive;
    /**
     * When false, the next-plan image and label are hidden and mNextPlanID is ignored.
     */
    private boolean mIsEnableNextPlan;
    private boolean mIsEnableShowLine;
    private Button mDeactivateButton, mChangePlanButton;
    /**
     * Kept in a field so the checkbox listeners, made before the dialog exists, can reach its OK
     * button later.
     */
    private AlertDialog mDeactivateAlertDlg;
    private AlertDialog mDeactivateResultDlg;

    /**
     * Sent to dropCamera and built into the change-plan address.
     */
    private String mUID, mCID;
    private String mLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gAppDataMgr = ((MySpotCamGlobalVariable)getActivity().getApplicationContext());
        // Appended as the lang query of the change-plan address.
        mLanguage = gAppDataMgr.getLanguageWeb();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myaccount_spotcaminfo, container, false);

        TextView cameraNameText = (TextView)rootView.findViewById(R.id.text_spotcam_name);
        cameraNameText.setText(mCameraName);
        TextView cameraTimeZoneText = (TextView)rootView.findViewById(R.id.text_spotcam_timezone);
        cameraTimeZoneText.setText(mTimeZone);

        ImageView currentPlanImage = (ImageView)rootView.findViewById(R.id.image_current_plan);
        TextView currentText = (TextView)rootView.findViewById(R.id.textimg_current_plan);
        currentText.setText("");
        TextView currentPlanText = (TextView)rootView.findViewById(R.id.text_current_plan);
        // These params are changed in place by addRule for tag plans, then reapplied with
        // setLayoutParams after the switch so the new rule takes effect.
        RelativeLayout.LayoutParams currentPlanImageLp = (RelativeLayout.LayoutParams) currentPlanImage.getLayoutParams();
        // Plans 1 to 5 swap in their own drawable; 6 to 8 share the tag drawable, carry the plan
        // name as text and are pinned to the parent's right edge. For example, 7 shows PLUS on the
        // tag. Other ids keep the layout defaults.
        switch(mCurrentPlanID) {
            case 1:
                currentPlanImage.setImageResource(R.drawable.myaccount__plan_live);
                break;
            case 2:
                currentPlanImage.setImageResource(R.drawable.myaccount__plan_1);
                break;
            case 3:
                currentPlanImage.setImageResource(R.drawable.myaccount__plan_3);
                break;
            case 4:
                currentPlanImage.setImageResource(R.drawable.myaccount__plan_7);
                break;
            case 5:
                currentPlanImage.setImageResource(R.drawable.myaccount__plan_30);
                break;
            case 6:
                currentText.setText("BASIC");
                currentPlanImage.setImageResource(R.drawable.ring_plan_tag);
                currentPlanImageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 7:
                currentText.setText("PLUS");
                currentPlanImageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                currentPlanImage.setImageResource(R.drawable.ring_plan_tag);
                break;
            case 8:
                currentText.setText("PREMIUM");
                currentPlanImage.setImageResource(R.drawable.ring_plan_tag);
                currentPlanImageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
        currentPlanImage.setLayoutParams(currentPlanImageLp);
        currentPlanImage.setVisibility(View.INVISIBLE);
        currentPlanText.setVisibility(View.INVISIBLE);

        ImageView nextPlanImage = (ImageView)rootView.findViewById(R.id.image_next_plan);
        TextView nextText = (TextView)rootView.findViewById(R.id.textimg_next_plan);
        nextText.setText("");
        TextView nextPlanText = (TextView)rootView.findViewById(R.id.text_next_plan);
        RelativeLayout.LayoutParams nextPlanImageLp = (RelativeLayout.LayoutParams) nextPlanImage.getLayoutParams();
        // Same mapping as for the current plan, applied only while the next plan is enabled.
        if(mIsEnableNextPlan) {
            switch (mNextPlanID) {
                case 1:
                    nextPlanImage.setImageResource(R.drawable.myaccount__plan_live);
                    break;
                case 2:
                    nextPlanImage.setImageResource(R.drawable.myaccount__plan_1);
                    break;
                case 3:
                    nextPlanImage.setImageResource(R.drawable.myaccount__plan_3);
                    break;
                case 4:
                    nextPlanImage.setImageResource(R.drawable.myaccount__plan_7);
                    break;
                case 5:
                    nextPlanImage.setImageResource(R.drawable.myaccount__plan_30);
                    break;
                case 6:
                    nextText.setText("BASIC");
                    nextPlanImageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    nextPlanImage.setImageResource(R.drawable.ring_plan_tag);
                    break;
                case 7:
                    nextText.setText("PLUS");
                    nextPlanImageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    nextPlanImage.setImageResource(R.drawable.ring_plan_tag);
                    break;
                case 8:
                    nextText.setText("PREMIUM");
                    nextPlanImageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    nextPlanImage.setImageResource(R.drawable.ring_plan_tag);
                    break;
            }
            nextPlanImage.setLayoutParams(nextPlanImageLp);
        }
        else {
            nextPlanImage.setVisibility(View.INVISIBLE);
            nextPlanText.setVisibility(View.INVISIBLE);
        }

        View view = rootView.findViewById(R.id.view_spotcam_info_line1);
        // The divider is hidden unless showLine(true) was called, since the flag defaults to
        // false.
        if(!mIsEnableShowLine)
            view.setVisibility(View.INVISIBLE);

        ImageView spotCamInfoImage = (ImageView) rootView.findViewById(R.id.image_spotcam);
        // A null mCameraImage or a code not listed leaves the layout's default image. SWC001 and
        // SWC003 share one drawable.
        if (mCameraImage == null) { } else
        if (mCameraImage.equals("SWA000"))
            spotCamInfoImage.setImageResource(R.drawable.myaccount__pro_3);
        else if (mCameraImage.equals("SWA002"))
            spotCamInfoImage.setImageResource(R.drawable.myaccount__pro_2);
        else if (mCameraImage.equals("SWA010"))
            spotCamInfoImage.setImageResource(R.drawable.myaccount__pro_1);
        else if (mCameraImage.equals("SWB000"))
            spotCamInfoImage.setImageResource(R.drawable.myaccount__pro_5);
        else if (mCameraImage.equals("SWB002"))
            spotCamInfoImage.setImageResource(R.drawable.myaccount__pro_4);
        else if (mCameraImage.equals("SWC002"))
            spotCamInfoImage.setImageResource(R.drawable.myaccount__pro_6);
        else if (mCameraImage.equals("SWC001"))
            spotCamInfoImage.setImageResource(R.drawable.myaccount__pro_7);
        else if (mCameraImage.equals("SWC003"))
            spotCamInfoImage.setImageResource(R.drawable.myaccount__pro_7);
        else if (mCameraImage.equals("NSB000"))
            spotCamInfoImage.setImageResource(R.drawable.img_myaccount_lediu);

        mDeactivateButton = (Button) rootView.findViewById(R.id.btn_spotcam_deactivate);
        mDeactivateButton.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                deactivateSpotCam();
            }
        });

        (mChangePlanButton = (Button) rootView.findViewById(R.id.btn_spotcam_changeplan)).setVisibility(View.GONE);
        // The button is set to GONE just above, so this handler runs only if something makes it
        // visible. The address is built as host + /upgrade/mobile_upgrade_index/ + uid + / + cid +
        // ?lang= + language.
        mChangePlanButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", getString(R.string.host_server_ip) + "/upgrade/mobile_upgrade_index/" + mUID + "/" + mCID + "?lang=" + mLanguage);
                startActivity(intent);
            }
        });

        return rootView;
    }

    private void deactivateSpotCam(){
        // When offline, the user gets a toast and no dialog, so no deactivation starts without a
        // network.
        if(!gAppDataMgr.isConnectingToInternet()) {
            Toast.makeText(gAppDataMgr, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
            return;
        }
        // Builder for the result message, final so that the dropCamera callback can show it later.
        final AlertDialog.Builder alertDlgBuilder=new AlertDialog.Builder(getActivity());
        alertDlgBuilder.setNegativeButton(getString(R.string.Dialog_Btn_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // A second builder for the confirmation dialog, using the inflated three-checkbox layout
        // and a bold centred custom title.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater dialogInflater = LayoutInflater.from(dialogBuilder.getContext());
        View dialog = dialogInflater.inflate(R.layout.dialog_deactivate, null);
        dialogBuilder.setView(dialog);

        TextView title = new TextView(getActivity());
        title.setText(R.string.MyAccount_SpotInfo_DeactivateTitle);
        title.setBackgroundColor(Color.WHITE);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(20);
        dialogBuilder.setCustomTitle(title);

        // The OK button is shown only while all three confirmations are checked
        final CheckBox check1 = (CheckBox)dialog.findViewById(R.id.checkbox_deactivate1);
        final CheckBox check2 = (CheckBox)dialog.findViewById(R.id.checkbox_deactivate2);
        final CheckBox check3 = (CheckBox)dialog.findViewById(R.id.checkbox_deactivate3);
        // Each box re-evaluates all three on every click, so unticking any one hides OK again.
        // mDeactivateAlertDlg is assigned before the dialog is shown, so it is set by the time a
        // box can be clicked.
        check1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(check1.isChecked() && check2.isChecked() && check3.isChecked()){
                    mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                }
                else{
                    mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
                }
            }
        });
        check2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(check1.isChecked() && check2.isChecked() && check3.isChecked()){
                    mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                }
                else{
                    mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
                }
            }
        });
        check3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(check1.isChecked() && check2.isChecked() && check3.isChecked()){
                    mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                }
                else{
                    mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
                }
            }
        });

        // The handler is empty because the dialog closes by itself when one of its buttons is
        // pressed.
        dialogBuilder.setNegativeButton(getString(R.string.Dialog_Btn_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        dialogBuilder.setPositiveButton(getString(R.string.Dialog_Btn_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs the drop with the ids and alive flag from
                        // setCameraUIDandMidandAlive, using a fresh TestAPI for each confirmation.
                        TestAPI _api = new TestAPI();
                        _api.dropCamera(mUID, mCID, mIsAlive, new TestAPICallback<String>(){
                            @Override
                            public void onComplete(String result) {
                                // Whatever text the server returns becomes the message, so success
                                // and refusal both take this path.
                                alertDlgBuilder.setMessage(result);
                                alertDlgBuilder.show();

                                // The fragment may be detached by the time the reply arrives; the
                                // cast requires the host to be MyAccountActivity.
                                if (getActivity() != null)
                                    ((MyAccountActivity)getActivity()).addSpotCamFragment();
                            }

                            @Override
                            public void onFail() {
                                // Failure reuses the no-network message, and the confirmation
                                // dialog has already closed, so the user has to start over.
                                Toast.makeText(gAppDataMgr, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
        // The dialog is created and then shown before its button is touched, because getButton
        // only has a view once the dialog is shown, so hiding OK has to come after show.
        mDeactivateAlertDlg = dialogBuilder.create();
        mDeactivateAlertDlg.show();
        mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
    }


    /**
     * An empty name is ignored and the earlier value stays; setTimeZone works the same way.
     */
    public void setCameraName(String _cameraName){
        if (!_cameraName.isEmpty())
            mCameraName = _cameraName;
    }
    public void setTimeZone(String _timezone){
        if (!_timezone.isEmpty())
            mTimeZone = _timezone;
    }
    public void setCurrentPlan(int _plan){
        mCurrentPlanID = _plan;
    }
    /**
     * The plan id is stored even when disabled, but it is then not drawn.
     */
    public void setNextPlan(int _plan, boolean _isEnable){
        mNextPlanID = _plan;
        mIsEnableNextPlan = _isEnable;
    }
    public void showLine(boolean _isEnable){
        mIsEnableShowLine = _isEnable;
    }
    public void setCameraImage(String _Image){
        mCameraImage = _Image;
    }
    /**
     * The ids and alive flag are used only by the deactivate and change-plan actions, not by the
     * display.
     */
    public void setCameraUIDandMidandAlive(String _UID, String _CID, boolean _isAlive){
        mUID = _UID;
        mCID = _CID;
        mIsAlive = _isAlive;
    }
}
