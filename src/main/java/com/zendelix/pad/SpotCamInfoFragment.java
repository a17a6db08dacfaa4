/*
 * Shows one camera's account details in a fragment and lets the user deactivate it. The host
 * stores name, time zone, plan IDs, line flag, model code and camera IDs through setters that only
 * assign fields; onCreateView reads them once while inflating, so setters must run before the view
 * is created and later calls do not refresh it. The deactivate button runs deactivateSpotCam,
 * which checks the network and shows a confirmation dialog whose OK button stays hidden until
 * three checkboxes are ticked. OK calls TestAPI.dropCamera and, on success, shows the result and
 * asks the host MyAccountActivity to add a camera fragment.
 */
package com.zendelix.pad;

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

import java.util.Locale;

public class SpotCamInfoFragment extends Fragment {
	/**
	 * The application object cast to MySpotCamGlobalVariable; it supplies the web language, the
	 * connectivity check and the context used for toasts.
	 */
	private MySpotCamGlobalVariable mAppDataMgr;
	private String 					mCID;
	private String 					mUID;
	/**
	 * Passed unchanged to dropCamera as the camera's alive flag.
	 */
	private boolean 				mIsAlive;
	private String 					mLanguage;
	
	private String 					mCameraName;
	private String 					mTimeZone;
	private int 					mCurrentPlanID;
	private int 					mNextPlanID;
	private boolean 				mIsEnableNextPlan;
	/**
	 * Defaults to false, so the divider line is hidden unless showLine(true) is called before the
	 * view is created.
	 */
	private boolean 				mIsEnableShowLine;
	private String 					mCameraImage;
	
	private Button 					mDeactivateButton;
	private Button 					mChangePlanButton;
	/**
	 * Kept in a field so the checkbox listeners can reach the dialog's positive button once it has
	 * been created and shown.
	 */
	private AlertDialog 			mDeactivateAlertDlg;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppDataMgr = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
		
		mLanguage = Locale.getDefault().getLanguage();
		// The locale value is replaced by the application's web language, which the change-plan
		// URL uses as its lang parameter.
		mLanguage = mAppDataMgr.getLanguageWeb();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View spotCamInfoView = inflater.inflate(R.layout.fragment_myaccount_spotcaminfo_pad,
				container, false);

		TextView cameraNameText = (TextView)spotCamInfoView.findViewById(R.id.text_spotcam_name);
		cameraNameText.setText(mCameraName);
		
		TextView cameraTimeZoneText = (TextView)spotCamInfoView.findViewById(R.id.text_spotcam_timezone);
		cameraTimeZoneText.setText(mTimeZone);

		// set current plan
		ImageView currentPlanImageView = (ImageView) spotCamInfoView.findViewById(R.id.image_current_plan);
		TextView currentPlanTextView = (TextView) spotCamInfoView.findViewById(R.id.textimg_current_plan);
		currentPlanTextView.setText("");
		RelativeLayout.LayoutParams currentImgLayoutParam = (RelativeLayout.LayoutParams) currentPlanImageView.getLayoutParams();
		// Plan IDs 1 to 5 pick a dedicated image; 6, 7 and 8 share one tag image, write BASIC,
		// PLUS or PREMIUM into the label and align the image to the parent's right edge; any other
		// ID keeps the layout's default image and an empty label.
		switch (mCurrentPlanID) {
			case 1: 
				currentPlanImageView.setImageResource(R.drawable.myaccount__plan_live);
				break;
			case 2: 
				currentPlanImageView.setImageResource(R.drawable.myaccount__plan_1);
				break;
			case 3: 
				currentPlanImageView.setImageResource(R.drawable.myaccount__plan_3);
				break;
			case 4:
				currentPlanImageView.setImageResource(R.drawable.myaccount__plan_7);
				break;	
			case 5:
				currentPlanImageView.setImageResource(R.drawable.myaccount__plan_30);
				break;		
			case 6:
				currentPlanTextView.setText("BASIC");
				currentPlanImageView.setImageResource(R.drawable.ring_plan_tag);
				currentImgLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case 7:
				currentPlanTextView.setText("PLUS");
				currentImgLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				currentPlanImageView.setImageResource(R.drawable.ring_plan_tag);
				break;	
			case 8:
				currentPlanTextView.setText("PREMIUM");
				currentPlanImageView.setImageResource(R.drawable.ring_plan_tag);
				currentImgLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			default:
				break;
		}
		// The edited layout params are set back on the view so the added alignment rule takes
		// effect.
		currentPlanImageView.setLayoutParams(currentImgLayoutParam);
		
		currentPlanImageView.setVisibility(View.INVISIBLE);	
		cameraTimeZoneText.setVisibility(View.INVISIBLE);
		// set next plan
		ImageView nextPlanImageView = (ImageView) spotCamInfoView.findViewById(R.id.image_next_plan);
		TextView nextPlanTextView = (TextView) spotCamInfoView.findViewById(R.id.textimg_next_plan);
		nextPlanTextView.setText("");
		TextView nextPlanView = (TextView) spotCamInfoView.findViewById(R.id.text_next_plan);
		RelativeLayout.LayoutParams nextImgLayoutParam = (RelativeLayout.LayoutParams) nextPlanImageView.getLayoutParams();
		// When enabled, next-plan IDs map exactly as the current-plan IDs do; when disabled, the
		// image and its caption are made invisible, which keeps their space in the layout, and the
		// label text stays empty.
		if (mIsEnableNextPlan == true) {
			switch (mNextPlanID) {
			case 1: 
				nextPlanImageView.setImageResource(R.drawable.myaccount__plan_live);
				break;
			case 2: 
				nextPlanImageView.setImageResource(R.drawable.myaccount__plan_1);
				break;
			case 3: 
				nextPlanImageView.setImageResource(R.drawable.myaccount__plan_3);
				break;
			case 4:
				nextPlanImageView.setImageResource(R.drawable.myaccount__plan_7);
				break;	
			case 5:
				nextPlanImageView.setImageResource(R.drawable.myaccount__plan_30);
				break;
			case 6:
				nextPlanTextView.setText("BASIC");
				nextImgLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				nextPlanImageView.setImageResource(R.drawable.ring_plan_tag);
				break;
			case 7:
				nextPlanTextView.setText("PLUS");
				nextImgLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				nextPlanImageView.setImageResource(R.drawable.ring_plan_tag);
				break;	
			case 8:
				nextPlanTextView.setText("PREMIUM");
				nextImgLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				nextPlanImageView.setImageResource(R.drawable.ring_plan_tag);
				break;
			default:
				break;
			}
			nextPlanImageView.setLayoutParams(nextImgLayoutParam);
		} else {
			nextPlanImageView.setVisibility(View.INVISIBLE);
			nextPlanView.setVisibility(View.INVISIBLE);
		}

		View lineView = spotCamInfoView.findViewById(R.id.view_spotcam_info_line1);
		if (mIsEnableShowLine == false)
			lineView.setVisibility(View.INVISIBLE);
		
		// set image
		ImageView CameraIcon = (ImageView) spotCamInfoView.findViewById(R.id.image_spotcam);
		// A null mCameraImage keeps the layout's default icon.
		// Unknown model codes keep the layout's default icon, and SWC001 and SWC003 share one
		// icon.
		if(mCameraImage == null) { } else
		if(mCameraImage.equals("SWA000"))
			CameraIcon.setImageResource(R.drawable.myaccount__pro_3);
		else if(mCameraImage.equals("SWA002"))			
			CameraIcon.setImageResource(R.drawable.myaccount__pro_2);			
		else if(mCameraImage.equals("SWA010"))			
			CameraIcon.setImageResource(R.drawable.myaccount__pro_1);
		else if(mCameraImage.equals("SWB000"))			
			CameraIcon.setImageResource(R.drawable.myaccount__pro_5);
		else if(mCameraImage.equals("SWB002"))			
			CameraIcon.setImageResource(R.drawable.myaccount__pro_4);
		else if(mCameraImage.equals("SWC002"))			
			CameraIcon.setImageResource(R.drawable.myaccount__pro_6);
		else if(mCameraImage.equals("SWC001"))			
			CameraIcon.setImageResource(R.drawable.myaccount__pro_7);
		else if(mCameraImage.equals("SWC003"))			
			CameraIcon.setImageResource(R.drawable.myaccount__pro_7);
		else if(mCameraImage.equals("NSB000"))			
			CameraIcon.setImageResource(R.drawable.img_myaccount_lediu);
		
		// deactivate button
		mDeactivateButton = (Button) spotCamInfoView.findViewById(R.id.btn_spotcam_deactivate);
		mDeactivateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deactivateSpotCam();
			}
		});
		
		// change plan button
		mChangePlanButton = (Button) spotCamInfoView.findViewById(R.id.btn_spotcam_changeplan);
		// The change-plan button is removed from the layout here, so its listener below only runs
		// if something makes the button visible again.
		mChangePlanButton.setVisibility(View.GONE);
		
		mChangePlanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), WebViewActivity.class);
				// Builds the upgrade address from the host string resource, UID, CID and web
				// language: with uid "u1", cid "c9" and lang "en" the part after the host is
				// /upgrade/mobile_upgrade_index/u1/c9?lang=en.
				i.putExtra("url", getString(R.string.host_server_ip)+ "/upgrade/mobile_upgrade_index/" + mUID + "/" + mCID + "?lang=" + mLanguage);
				startActivity(i);				
		}
		});
		
		return spotCamInfoView;
	}

	/* Shows the deactivate confirmation dialog; OK is enabled only when all three boxes are checked */
	private void deactivateSpotCam() {
		
		// Without a connection the method shows a toast and returns before building any dialog.
		if(!mAppDataMgr.isConnectingToInternet()) {
            Toast.makeText(mAppDataMgr, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
            return;
        }
		
		// A second builder, used only afterwards to show the dropCamera result text as its title
		// with a single OK button.
		final AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(getActivity());
		alertDlgBuilder.setNegativeButton(getString(R.string.Dialog_Btn_OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		final AlertDialog.Builder checkDlgBuilder = new AlertDialog.Builder(getActivity());
		// The checkbox layout is inflated with the builder's own context so its views pick up the
		// dialog's theme.
		View titleViewCheck = LayoutInflater.from(checkDlgBuilder.getContext()).inflate(R.layout.dialog_deactivate, null);
		checkDlgBuilder.setView(titleViewCheck);
		// A plain TextView serves as the custom title: white background, black bold 20 sp text,
		// centered, with 10 px padding on every side.
		TextView titleViewText = new TextView(getActivity());	
		titleViewText.setText(R.string.MyAccount_SpotInfo_DeactivateTitle);
		titleViewText.setBackgroundColor(Color.WHITE);	
		titleViewText.setPadding(10, 10, 10, 10);		
		titleViewText.setGravity(Gravity.CENTER);
		titleViewText.setTextColor(Color.BLACK);
		titleViewText.setTypeface(null,Typeface.BOLD);
		titleViewText.setTextSize(20);
		checkDlgBuilder.setCustomTitle(titleViewText);
		final CheckBox check1, check2, check3;
		check1 = (CheckBox) titleViewCheck.findViewById(R.id.checkbox_deactivate1);
		check2 = (CheckBox) titleViewCheck.findViewById(R.id.checkbox_deactivate2);
		check3 = (CheckBox) titleViewCheck.findViewById(R.id.checkbox_deactivate3);
		
		// Each checkbox listener recomputes the same condition over all three boxes, so OK shows
		// only while every box is ticked and hides as soon as one is cleared. Example: ticking
		// boxes 1 and 2 leaves OK hidden, ticking 3 shows it, and then unticking 2 hides it again.
		check1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check1.isChecked() && check2.isChecked() && check3.isChecked()){
					mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
				}
				else {
					mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
				}
			}
		});
		
		check2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check1.isChecked() && check2.isChecked() && check3.isChecked()) {
					mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
				}
				else {
					mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
				}	
			}
		});
		
		
		check3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (check1.isChecked() && check2.isChecked() && check3.isChecked()) {
					mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
				}
				else {
					mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
				}	

			}
		});
		
		// Cancel has an empty handler; the AlertDialog button click dismisses the dialog by
		// itself.
		checkDlgBuilder.setNegativeButton(getString(R.string.Dialog_Btn_Cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});


		checkDlgBuilder.setPositiveButton(getString(R.string.Dialog_Btn_OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request uses the UID, CID and alive flag stored earlier by
						// setCameraUIDandMidandAlive.
						TestAPI testAPI=new TestAPI();
						// On success the host activity must be a MyAccountActivity, since the cast
						// throws otherwise. onFail shows the network toast.
						testAPI.dropCamera(mUID, mCID, mIsAlive, new TestAPI.TestAPICallback<String>() {
							public void onComplete(String  msg){
								// The result text becomes the title of the OK-only dialog;
								// addSpotCamFragment is then called on the host, and skipped when
								// the fragment is no longer attached.
								alertDlgBuilder.setTitle(msg);
								alertDlgBuilder.show();
								if (getActivity() != null)
									((MyAccountActivity)getActivity()).addSpotCamFragment();
							}
							public void onFail(){
								Toast.makeText(mAppDataMgr, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
							}
						});
						
					}
				});
		
		// Create, show, then hide: the positive button only exists once the dialog is shown, so OK
		// is hidden right after show and stays hidden until the checkboxes reveal it. The checkbox
		// listeners also rely on this field being assigned here before any tap.
		mDeactivateAlertDlg = checkDlgBuilder.create();
        mDeactivateAlertDlg.show();
        mDeactivateAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
	}
	
	public void setCameraName(String name) {
		// An empty name is ignored and leaves the previous value, which starts as null.
		if (!name.isEmpty()) {
			mCameraName = name;
		}
	}
	public void setTimeZone(String timezone) {
		// Same rule as the name: an empty zone string keeps the earlier value.
		if (!timezone.isEmpty()) {
			mTimeZone = timezone;
		}
	}
	public void setCurrentPlan(int type) {
		mCurrentPlanID = type;
	}
	/**
	 * With enable false the type is stored but not shown, since onCreateView then hides the
	 * next-plan image and caption.
	 */
	public void setNextPlan(int type, boolean enable) {
		mNextPlanID = type;
		mIsEnableNextPlan = enable;
	}
	
	public void showLine(boolean enable) {
		mIsEnableShowLine = enable;
	}
	public void setCameraImage(String image) {
		mCameraImage = image;
	}

	/**
	 * The UID and CID feed both the dropCamera call and the change-plan URL; the alive flag only
	 * goes to dropCamera.
	 */
	public void setCameraUIDandMidandAlive(String uid, String cid, boolean isCameraAlive) {
		mUID = uid;
		mCID = cid;
		mIsAlive = isCameraAlive;
	}
	
}
