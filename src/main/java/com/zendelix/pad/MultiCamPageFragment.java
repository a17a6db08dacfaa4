/*
 * Builds one page of a camera grid, placing up to four cameras from the page list into four fixed
 * slots (top-left, top-right, bottom-left, bottom-right) of one inflated layout. create() packs
 * the page number, mode and two camera lists into the fragment arguments, onCreate() reads them
 * back into its own copies, and onCreateView() inflates the layout and calls initViewItem() to
 * bind every slot. Taps on a tile or its settings button are passed on as an index across all
 * pages, to the fragment tagged "tab1" in mode 0 or to "tab2" otherwise. A slot whose item is a
 * growth-hack entry shows an upgrade panel instead; its button opens a web upgrade page for one of
 * the user's own cameras. The static mContext is shared by all instances and is used for dialogs,
 * resources and starting activities.
 */
package com.zendelix.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.imageloader.ImageLoader;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;

public class MultiCamPageFragment extends Fragment {
	/**
	 * Argument key for the page index; the mode and both lists use the literal keys "FRAGM_MODE",
	 * "LIST" and "ALLLIST", which onCreate() must read back with the same spelling.
	 */
	public static final String ARG_PAGE="page";
	
	/**
	 * Created fresh in onCreate() with its cache cleared; initViewItem() uses it to load the
	 * preview of each online camera into its tile.
	 */
	public ImageLoader mImageLoader;
	private String TAG = "MultiCamPageFragment";
	
	/**
	 * Static, so every instance shares it, and each call to create() or onCreate() replaces it with
	 * the latest activity.
	 */
	private static Activity mContext = null;
	
	/**
	 * Zero-based page index; slot i on this page maps to the overall index mPageNumber*ITEM_NUM+i,
	 * e.g. page 2, slot 3 gives 11.
	 */
	private int mPageNumber = 0;
	/**
	 * Cameras for this page only; entries past the fourth are never shown because the slot loop
	 * stops at ITEM_NUM.
	 */
	private ArrayList<MySpotCamListItem> mCamList;
	
	/**
	 * Slots per page; every per-slot view array below is sized from it, and indexes 0 to 3 are
	 * wired in initViewItem() as top-left, top-right, bottom-left and bottom-right.
	 */
	private int ITEM_NUM = 4;
	/**
	 * Position chosen in the upgrade dialog, with -1 meaning nothing chosen; one field serves
	 * every slot's dialog, so it is reset before the dialog opens and again after OK.
	 */
	private int mSelectNum;
	private TextView 				mCameraName[] = new TextView[ITEM_NUM];
	private LinearLayout 			mCameraIconLayout[] = new LinearLayout[ITEM_NUM];
	private ImageButton 	        mCameraSettingBtn[] = new ImageButton[ITEM_NUM];
	private ImageView				mCameraBatteryImg[] = new ImageView[ITEM_NUM];
	private ImageButton 	        mCameraSubCribeBtn[] = new ImageButton[ITEM_NUM];
	private ImageView 	            mCameraPlayImg[] = new ImageView[ITEM_NUM];
	private ImageView 				mCameraViewImg[] = new ImageView[ITEM_NUM];
	private ImageView				mCameraDisconnectImg[] = new ImageView[ITEM_NUM];
	private TextView				mCameraDisconnectText[] = new TextView[ITEM_NUM];
	private RelativeLayout			mCameraItemLayout[] = new RelativeLayout[ITEM_NUM];
	private LinearLayout            mGrowthHackLayout[] = new LinearLayout[ITEM_NUM];
	private TextView				mGrowthHackText[] = new TextView[ITEM_NUM];
	private LinearLayout            mGrowthHackRingLayout[] = new LinearLayout[ITEM_NUM];
	private LinearLayout            mGrowthHackOtherLayout[] = new LinearLayout[ITEM_NUM];
	private Button                  mUpgradeNow[] = new Button[ITEM_NUM];
	
	private String      mMyUid;
	private String      mLanguage;
	/**
	 * 0 selects the own-camera behaviour (battery icons, callbacks to the "tab1" fragment); any
	 * other value shows subscription state and sends callbacks to "tab2".
	 */
	private int 		mFragmentMode = 0;
	
	/**
	 * Full camera list, scanned to find the user's own cameras that can be offered for an upgrade.
	 */
	private ArrayList<MySpotCamListItem> mAllCamList;
	/**
	 * Names shown in the upgrade dialog; at the same position mItemIndexes holds that camera's
	 * index in mAllCamList.
	 */
	private String[]                     mItemNames;
	private int[]                     	 mItemIndexes;
	
	/**
	 * Stores the values in a Bundle so the framework can rebuild the fragment from its arguments;
	 * the lists go in as Serializable, so their items must be serializable. Also replaces the
	 * shared static mContext with the given activity.
	 */
	public static MultiCamPageFragment create(int pageNumber, ArrayList<MySpotCamListItem> camList, ArrayList<MySpotCamListItem> allCamList, int fragmentMode, Activity context) {
		MultiCamPageFragment fragment = new MultiCamPageFragment();
		mContext = context;
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_PAGE, pageNumber);
		bundle.putInt("FRAGM_MODE", fragmentMode);
		bundle.putSerializable("LIST", camList);
		bundle.putSerializable("ALLLIST", allCamList);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The application object is cast to the global-state class, so the app must run with that
	    // class as its Application; the uid read here drives every own-camera check in
	    // initViewItem().
	    MySpotCamGlobalVariable global = ((MySpotCamGlobalVariable) getActivity().getApplicationContext());
	    mMyUid = global.getMyUid();
	    mLanguage = global.getLanguageWeb();
	    mContext = getActivity();
	    mPageNumber = getArguments().getInt(ARG_PAGE);
	    mFragmentMode = getArguments().getInt("FRAGM_MODE");
	    // Each list is copied into a new ArrayList owned by this fragment, so adds or removes on
	    // these fields leave the list held in the arguments untouched; a missing list throws here.
	    ArrayList<MySpotCamListItem> plist = ((ArrayList<MySpotCamListItem>) getArguments().getSerializable("LIST"));
	    mCamList = new ArrayList<MySpotCamListItem>();
	    for(int i=0; i<plist.size(); i++)
	    	mCamList.add(plist.get(i));
	    
	    plist = ((ArrayList<MySpotCamListItem>) getArguments().getSerializable("ALLLIST"));
	    mAllCamList = new ArrayList<MySpotCamListItem>();
	    for(int i=0; i<plist.size(); i++)
	    	mAllCamList.add(plist.get(i));
	    
	    mImageLoader = new ImageLoader(getActivity());
	    // Clearing the cache on each creation makes previews load again instead of reusing images
	    // loaded earlier.
	    mImageLoader.clearCache();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myspotcam_listview_item, container, false);
		
		// Any exception while binding, such as a missing global value or a view id absent from the
		// layout, sends the user to the login screen with CLEAR_TOP; the inflated view is still
		// returned.
		try{
			initViewItem(view);
		}catch(Exception e){
			Intent nextIntent = new Intent(getActivity(), LoginActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		}
		
		return view;
	}
	
	private void initViewItem(View view){
		// Refreshes mMyUid from the global state right before it is compared with each camera's
		// uid.
		MySpotCamGlobalVariable global = ((MySpotCamGlobalVariable) getActivity().getApplicationContext());
		mMyUid = global.getMyUid();
	    //init all views
		mCameraName[0] = (TextView) view.findViewById(R.id.camera_name_top_left);
				mCameraIconLayout[0] = (LinearLayout) view.findViewById(R.id.camera_layout_top_left);
				mCameraBatteryImg[0] = (ImageView) view.findViewById(R.id.camera_battery_top_left);
				mCameraSettingBtn[0] = (ImageButton) view.findViewById(R.id.camera_setting_top_left);
				mCameraSubCribeBtn[0] = (ImageButton) view.findViewById(R.id.camera_subcribe_top_left);
				mCameraViewImg[0] = (ImageView) view.findViewById(R.id.camera_view_image_top_left);
				// FIT_XY with no padding stretches the preview over the whole tile, and bringing
				// it to the front keeps it above the status views; the play icon is brought
				// forward after it so the icon stays on top of the preview.
				mCameraViewImg[0].setAdjustViewBounds(true);
				mCameraViewImg[0].setScaleType(ImageView.ScaleType.FIT_XY);
				mCameraViewImg[0].setPadding(0, 0, 0, 0);
				mCameraViewImg[0].bringToFront();
				mCameraPlayImg[0] = (ImageView) view.findViewById(R.id.myspotcam_listview_top_left);
				mCameraPlayImg[0].bringToFront();
				mCameraDisconnectImg[0] = (ImageView) view.findViewById(R.id.myspotcam_listview_item_img_top_left);
				mCameraDisconnectText[0] = (TextView) view.findViewById(R.id.camera_disconnect_text_top_left);
				// The status text starts hidden; the loop shows it only for slots that hold a
				// normal camera.
				mCameraDisconnectText[0].setVisibility(View.INVISIBLE);
				mCameraItemLayout[0] = (RelativeLayout) view.findViewById(R.id.layout_camera_item_top_left);
				mGrowthHackLayout[0] = (LinearLayout) view.findViewById(R.id.layout_growth_hack_top_left);
				mUpgradeNow[0] = (Button) view.findViewById(R.id.btn_growthhack_upgradenow_top_left);
				mGrowthHackText[0] = (TextView) view.findViewById(R.id.layout_plan_text_title_top_left);
				mGrowthHackRingLayout[0] = (LinearLayout) view.findViewById(R.id.layout_plan_ring_option_top_left);
				mGrowthHackOtherLayout[0] = (LinearLayout) view.findViewById(R.id.layout_plan_ring_top_left);
				
		mCameraName[1] = (TextView) view.findViewById(R.id.camera_name_top_right);
				mCameraIconLayout[1] = (LinearLayout) view.findViewById(R.id.camera_layout_top_right);
				mCameraBatteryImg[1] = (ImageView) view.findViewById(R.id.camera_battery_top_right);
				mCameraSettingBtn[1] = (ImageButton) view.findViewById(R.id.camera_setting_top_right);
				mCameraSubCribeBtn[1] = (ImageButton) view.findViewById(R.id.camera_subcribe_top_right);
				mCameraViewImg[1] = (ImageView) view.findViewById(R.id.camera_view_image_top_right);
				mCameraViewImg[1].setAdjustViewBounds(true);
				mCameraViewImg[1].setScaleType(ImageView.ScaleType.FIT_XY);
				mCameraViewImg[1].setPadding(0, 0, 0, 0);
				mCameraViewImg[1].bringToFront();
				mCameraPlayImg[1] = (ImageView) view.findViewById(R.id.myspotcam_listview_top_right);
				mCameraPlayImg[1].bringToFront();
				mCameraDisconnectText[1] = (TextView) view.findViewById(R.id.camera_disconnect_text_top_right);
				mCameraDisconnectText[1].setVisibility(View.INVISIBLE);
				mCameraDisconnectImg[1] = (ImageView) view.findViewById(R.id.myspotcam_listview_item_img_top_right);
				mCameraItemLayout[1] = (RelativeLayout) view.findViewById(R.id.layout_camera_item_top_right);
				mGrowthHackLayout[1] = (LinearLayout) view.findViewById(R.id.layout_growth_hack_top_right);
				mUpgradeNow[1] = (Button) view.findViewById(R.id.btn_growthhack_upgradenow_top_right);
				mGrowthHackText[1] = (TextView) view.findViewById(R.id.layout_plan_text_title_top_right);
				mGrowthHackRingLayout[1] = (LinearLayout) view.findViewById(R.id.layout_plan_ring_option_top_right);
				mGrowthHackOtherLayout[1] = (LinearLayout) view.findViewById(R.id.layout_plan_ring_top_right);
		
		mCameraName[2] = (TextView) view.findViewById(R.id.camera_name_bottom_left);
				mCameraIconLayout[2] = (LinearLayout) view.findViewById(R.id.camera_layout_bottom_left);
				mCameraBatteryImg[2] = (ImageView) view.findViewById(R.id.camera_battery_bottom_left);
				mCameraSettingBtn[2] = (ImageButton) view.findViewById(R.id.camera_setting_bottom_left);
				mCameraSubCribeBtn[2] = (ImageButton) view.findViewById(R.id.camera_subcribe_bottom_left);
				mCameraViewImg[2] = (ImageView) view.findViewById(R.id.camera_view_image_bottom_left);
				mCameraViewImg[2].setAdjustViewBounds(true);
				mCameraViewImg[2].setScaleType(ImageView.ScaleType.FIT_XY);
				mCameraViewImg[2].setPadding(0, 0, 0, 0);
				mCameraViewImg[2].bringToFront();
				mCameraPlayImg[2] = (ImageView) view.findViewById(R.id.myspotcam_listview_bottom_left);
				mCameraPlayImg[2].bringToFront();
				mCameraDisconnectText[2] = (TextView) view.findViewById(R.id.camera_disconnect_text_bottom_left);
				mCameraDisconnectText[2].setVisibility(View.INVISIBLE);
				mCameraDisconnectImg[2] = (ImageView) view.findViewById(R.id.myspotcam_listview_item_img_bottom_left);
				mCameraItemLayout[2] = (RelativeLayout) view.findViewById(R.id.layout_camera_item_bottom_left);
				mGrowthHackLayout[2] = (LinearLayout) view.findViewById(R.id.layout_growth_hack_bottom_left);
				mUpgradeNow[2] = (Button) view.findViewById(R.id.btn_growthhack_upgradenow_bottom_left);
				mGrowthHackText[2] = (TextView) view.findViewById(R.id.layout_plan_text_title_bottom_left);
				mGrowthHackRingLayout[2] = (LinearLayout) view.findViewById(R.id.layout_plan_ring_option_bottom_left);
				mGrowthHackOtherLayout[2] = (LinearLayout) view.findViewById(R.id.layout_plan_ring_bottom_left);
				
		mCameraName[3] = (TextView) view.findViewById(R.id.camera_name_bottom_right);
				mCameraIconLayout[3] = (LinearLayout) view.findViewById(R.id.camera_layout_bottom_right);
				mCameraBatteryImg[3] = (ImageView) view.findViewById(R.id.camera_battery_bottom_right);
				mCameraSettingBtn[3] = (ImageButton) view.findViewById(R.id.camera_setting_bottom_right);
				mCameraSubCribeBtn[3] = (ImageButton) view.findViewById(R.id.camera_subcribe_bottom_right);
				mCameraViewImg[3] = (ImageView) view.findViewById(R.id.camera_view_image_bottom_right);
				mCameraViewImg[3].setAdjustViewBounds(true);
				mCameraViewImg[3].setScaleType(ImageView.ScaleType.FIT_XY);
				mCameraViewImg[3].setPadding(0, 0, 0, 0);
				mCameraViewImg[3].bringToFront();
				mCameraPlayImg[3] = (ImageView) view.findViewById(R.id.myspotcam_listview_bottom_right);
				mCameraPlayImg[3].bringToFront();
				mCameraDisconnectText[3] = (TextView) view.findViewById(R.id.camera_disconnect_text_bottom_right);
				mCameraDisconnectText[3].setVisibility(View.INVISIBLE);
				mCameraDisconnectImg[3] = (ImageView) view.findViewById(R.id.myspotcam_listview_item_img_bottom_right);
				mCameraItemLayout[3] = (RelativeLayout) view.findViewById(R.id.layout_camera_item_bottom_right);
				mGrowthHackLayout[3] = (LinearLayout) view.findViewById(R.id.layout_growth_hack_bottom_right);
				mUpgradeNow[3] = (Button) view.findViewById(R.id.btn_growthhack_upgradenow_bottom_right);
				mGrowthHackText[3] = (TextView) view.findViewById(R.id.layout_plan_text_title_bottom_right);
				mGrowthHackRingLayout[3] = (LinearLayout) view.findViewById(R.id.layout_plan_ring_option_bottom_right);
				mGrowthHackOtherLayout[3] = (LinearLayout) view.findViewById(R.id.layout_plan_ring_bottom_right);
		
		// Each slot ends up in one of four forms: empty (no item), growth-hack panel, hidden
		// placeholder (growth-hack item with neither show flag set), or a normal camera tile.
		int i = 0;
		for(i = 0; i<ITEM_NUM; i++){
			if(i < mCamList.size()){
				if(mCamList.get(i).getIsGrowthHack()){
					mCameraItemLayout[i].setVisibility(View.GONE);
					mGrowthHackLayout[i].setVisibility(View.VISIBLE);
					// When both flags are set the ring flag wins, picking the ring title and ring
					// options panel; otherwise the generic title and the other panel are shown.
					if(mCamList.get(i).getShowGrowthHack() || mCamList.get(i).getShowGrowthRingHack()){
						if(mCamList.get(i).getShowGrowthRingHack()){
							mGrowthHackText[i].setText(R.string.GrowthHackRing_Title);
							mGrowthHackRingLayout[i].setVisibility(View.VISIBLE);
							mGrowthHackOtherLayout[i].setVisibility(View.GONE);
						}
						else{
							mGrowthHackText[i].setText(R.string.GrowthHack_Title);
							mGrowthHackRingLayout[i].setVisibility(View.GONE);
							mGrowthHackOtherLayout[i].setVisibility(View.VISIBLE);
						}
						// collect the user's own cameras that can be chosen for an upgrade
						int c = 0;
						for(int j=0; j<mAllCamList.size()-1; j++){
							if(mMyUid.equals(mAllCamList.get(j).getUid())){
								c++;
							}
						}
						// With no own camera, the arrays keep what they held and the upgrade
						// button gets no listener. The arrays are fields shared by all slots, but
						// each growth-hack slot rebuilds them from the same mAllCamList and uid.
						if(c!=0){
							mItemNames = new String [c];
							mItemIndexes = new int [c];
							int ownCount = 0;
							for(int j=0; j<mAllCamList.size()-1; j++){
								if(mMyUid.equals(mAllCamList.get(j).getUid())){
									mItemNames[ownCount] = mAllCamList.get(j).getName();
									mItemIndexes[ownCount] = j;
									ownCount++;
								}
							}
						}
						// More than one own camera makes the button open a chooser dialog; exactly
						// one makes it open that camera's upgrade page directly.
						mSelectNum = -1;
						if(c > 1)
						{
							mUpgradeNow[i].setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mSelectNum = -1;
									AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
									mBuilder.setTitle(R.string.GrowthHack_Upgrade_SelectCamera);
									// No item is preselected (-1); a tap only records the
									// position, and nothing happens until OK is pressed.
									mBuilder.setSingleChoiceItems(mItemNames, -1, new DialogInterface.OnClickListener() {							
										@Override
										public void onClick(DialogInterface dialog, int which) {
											mSelectNum = which;
										}
									});
									mBuilder.setPositiveButton(getString(R.string.Dialog_Btn_OK), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											DBLog.d("Debug", "mSelectNum = "+mSelectNum);
											// With nothing picked, OK just closes the dialog.
											// Otherwise the position maps through mItemIndexes
											// back to mAllCamList, e.g. position 1 with
											// mItemIndexes {0, 3} puts camera 3's uid and cid into
											// the upgrade path, with the web language as the lang
											// query.
											if(mSelectNum >= 0){
												DBLog.d("Debug", "Turn to upgrade webpage");
												Intent intent = new Intent(mContext, com.zendelix.phone.WebViewActivity.class);
												intent.putExtra("url", getString(R.string.host_server_ip)+"/upgrade/mobile_upgrade_index/"+mAllCamList.get(mItemIndexes[mSelectNum]).getUid()+"/"+mAllCamList.get(mItemIndexes[mSelectNum]).getCid()+"?lang="+mLanguage);
												mContext.startActivity(intent);
											}
											mSelectNum = -1;
										}
									});
									mBuilder.show();
								}
							});
						}
						else if(c == 1){
							// With a single own camera, mItemIndexes[0] is its position in
							// mAllCamList, so the click skips the dialog.
							mUpgradeNow[i].setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, com.zendelix.phone.WebViewActivity.class);
									intent.putExtra("url", getString(R.string.host_server_ip)+"/upgrade/mobile_upgrade_index/"+mAllCamList.get(mItemIndexes[0]).getUid()+"/"+mAllCamList.get(mItemIndexes[0]).getCid()+"?lang="+mLanguage);
									mContext.startActivity(intent);
								}
							});
						}
					}
					else{
						// Neither show flag set: the tile and the panel are both hidden, and
						// INVISIBLE keeps the tile's space in the grid.
						mCameraItemLayout[i].setVisibility(View.INVISIBLE);
						mCameraName[i].setText("");
						mCameraSettingBtn[i].setVisibility(View.INVISIBLE);
						mCameraSubCribeBtn[i].setVisibility(View.INVISIBLE);
						mCameraSettingBtn[i].setVisibility(View.INVISIBLE);
						mCameraSubCribeBtn[i].setVisibility(View.INVISIBLE);
						mCameraDisconnectText[i].setVisibility(View.INVISIBLE);
						mCameraDisconnectImg[i].setVisibility(View.INVISIBLE);
						mGrowthHackLayout[i].setVisibility(View.GONE);
					}
				}
				else{
					mCameraItemLayout[i].setVisibility(View.VISIBLE);
					mGrowthHackLayout[i].setVisibility(View.GONE);
					mCameraName[i].setText(mCamList.get(i).getName());
					mCameraDisconnectText[i].setVisibility(View.VISIBLE);
					DBLog.d("test", "mMyUid = " + mMyUid);
					DBLog.d("test", "mCamList.get(i).getUid() = " + mCamList.get(i).getUid());
					// A camera owned by someone else gets no owner icons but shows the subscribe
					// button.
					if(!mMyUid.equals(mCamList.get(i).getUid())){
						mCameraIconLayout[i].setVisibility(View.INVISIBLE);
						mCameraSubCribeBtn[i].setVisibility(View.VISIBLE);
					}else{
						int alive = mCamList.get(i).getAlive();
						// Battery art appears only for an online camera in mode 0 whose serial
						// identifies a ring model. Levels of 75 and up give b_3, 50 to 74 give
						// b_2, 25 to 49 give b_1, and anything lower gives b_0; e.g. 60 picks b_2.
						if(alive == 1 && mFragmentMode == 0){
							MySpotCamGlobalVariable.SPOTCAM_TYPE spotcam_type= MySpotCamGlobalVariable.checkSpotCamType(mCamList.get(i).getSN());
							if(spotcam_type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING || spotcam_type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO){
								int batteryLevel = mCamList.get(i).getBatteryLevel();
								if(batteryLevel >= 75){
									mCameraBatteryImg[i].setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_battery_b_3));
								}else if(batteryLevel >= 50 &&  batteryLevel < 75){
									mCameraBatteryImg[i].setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_battery_b_2));
								}else if(batteryLevel >= 25 &&  batteryLevel < 50){
									mCameraBatteryImg[i].setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_battery_b_1));
								}else{
									mCameraBatteryImg[i].setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_battery_b_0));
								}
								mCameraBatteryImg[i].setVisibility(View.VISIBLE);
							}else{
								mCameraBatteryImg[i].setVisibility(View.GONE);
							}						
						}else{
							// The owner icons are hidden here, but the status block further down
							// shows them again for own cameras that are online, offline or
							// sleeping, so only an own camera with alive 2 keeps them hidden.
							mCameraIconLayout[i].setVisibility(View.INVISIBLE);
							mCameraBatteryImg[i].setVisibility(View.GONE);

						}
						mCameraSubCribeBtn[i].setVisibility(View.INVISIBLE);
					}
					
					// The tag carries the overall index, e.g. page 1, slot 2 gives "Subscribe-6",
					// tying the button to its camera across pages.
					mCameraSubCribeBtn[i].setTag("Subscribe-"+(mPageNumber*ITEM_NUM+i));
					if(mFragmentMode != 0){
						setSubDefault(mCameraSubCribeBtn[i], mCamList.get(i));
					}
					// The button only displays state here: it is made non-clickable and this
					// method gives it no click listener.
					mCameraSubCribeBtn[i].setClickable(false);
					
					// The same listener logic is set on each slot but compares the clicked view
					// with all four tiles to find its slot, then passes mPageNumber*ITEM_NUM plus
					// that slot to the list fragment found by tag, "tab1" in mode 0 and "tab2"
					// otherwise.
					mCameraViewImg[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mFragmentMode == 0){
								MySpotCamFragment fragment = (MySpotCamFragment) getFragmentManager().findFragmentByTag("tab1");
								if(v.equals(mCameraViewImg[0]))
									fragment.onItemClick(mPageNumber*ITEM_NUM);
								if(v.equals(mCameraViewImg[1]))
									fragment.onItemClick(mPageNumber*ITEM_NUM+1);
								if(v.equals(mCameraViewImg[2]))
									fragment.onItemClick(mPageNumber*ITEM_NUM+2);
								if(v.equals(mCameraViewImg[3]))
									fragment.onItemClick(mPageNumber*ITEM_NUM+3);
							}else{
								NowOnAirFragment fragment = (NowOnAirFragment) getFragmentManager().findFragmentByTag("tab2");
								if(v.equals(mCameraViewImg[0]))
									fragment.onItemClick(mPageNumber*ITEM_NUM);
								if(v.equals(mCameraViewImg[1]))
									fragment.onItemClick(mPageNumber*ITEM_NUM+1);
								if(v.equals(mCameraViewImg[2]))
									fragment.onItemClick(mPageNumber*ITEM_NUM+2);
								if(v.equals(mCameraViewImg[3]))
									fragment.onItemClick(mPageNumber*ITEM_NUM+3);
							}
						}
					});
					// Same tag lookup and slot matching as the tile click, but it calls
					// onSettingItemClick with the overall index.
					mCameraSettingBtn[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mFragmentMode == 0){
								MySpotCamFragment fragment = (MySpotCamFragment) getFragmentManager().findFragmentByTag("tab1");
								if(v.equals(mCameraSettingBtn[0]))
									fragment.onSettingItemClick(mPageNumber*ITEM_NUM);
								if(v.equals(mCameraSettingBtn[1]))
									fragment.onSettingItemClick(mPageNumber*ITEM_NUM+1);
								if(v.equals(mCameraSettingBtn[2]))
									fragment.onSettingItemClick(mPageNumber*ITEM_NUM+2);
								if(v.equals(mCameraSettingBtn[3]))
									fragment.onSettingItemClick(mPageNumber*ITEM_NUM+3);
							}else{
								NowOnAirFragment fragment = (NowOnAirFragment) getFragmentManager().findFragmentByTag("tab2");
								if(v.equals(mCameraSettingBtn[0]))
									fragment.onSettingItemClick(mPageNumber*ITEM_NUM);
								if(v.equals(mCameraSettingBtn[1]))
									fragment.onSettingItemClick(mPageNumber*ITEM_NUM+1);
								if(v.equals(mCameraSettingBtn[2]))
									fragment.onSettingItemClick(mPageNumber*ITEM_NUM+2);
								if(v.equals(mCameraSettingBtn[3]))
									fragment.onSettingItemClick(mPageNumber*ITEM_NUM+3);
							}
						}
					});
					// alive: 1 = online, 0 = offline, 2 = disconnected, 3 = sleeping
					int alive = mCamList.get(i).getAlive();
					// Only online cameras load a preview, with the play icon passed along with the
					// tile; the other states fill the status text and icon instead.
					if(alive == 1){
						if(mMyUid.equals(mCamList.get(i).getUid())){
							mCameraIconLayout[i].setVisibility(View.VISIBLE);
						}
						mImageLoader.DisplayImage(mCamList.get(i).getImageUrl(), mCameraViewImg[i], mCameraPlayImg[i]);
					}
					else if(alive == 0){
						if(mMyUid.equals(mCamList.get(i).getUid())){
							mCameraIconLayout[i].setVisibility(View.VISIBLE);
						}
						mCameraDisconnectText[i].setText(mContext.getString(R.string.PhoneMyspotcam_Item_Offline_Text));
						mCameraDisconnectImg[i].setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_off));
					}
					else if(alive == 2){
						// For a disconnected camera the owner icon layout is not shown again,
						// whoever owns it.
						mCameraDisconnectText[i].setText(mContext.getString(R.string.PadMyspotcam_Camera_Disconnect_Text_Top_Left));
						mCameraDisconnectImg[i].setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_x));
					}
					else if(alive == 3){
						if(mMyUid.equals(mCamList.get(i).getUid())){
							mCameraIconLayout[i].setVisibility(View.VISIBLE);
						}
						mCameraDisconnectText[i].setText(mContext.getString(R.string.PhoneMyspotcam_Item_Sleep_Text));
						mCameraDisconnectImg[i].setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_sleep));
					}
				}
			}
			else{
				// Slot beyond the page's item count: the name is cleared and every part is hidden,
				// while INVISIBLE keeps the slot's space in the grid.
				mCameraName[i].setText("");
				mCameraSettingBtn[i].setVisibility(View.INVISIBLE);
				mCameraSubCribeBtn[i].setVisibility(View.INVISIBLE);
				mCameraSettingBtn[i].setVisibility(View.INVISIBLE);
				mCameraSubCribeBtn[i].setVisibility(View.INVISIBLE);
				mCameraDisconnectText[i].setVisibility(View.INVISIBLE);
				mCameraDisconnectImg[i].setVisibility(View.INVISIBLE);
				mCameraItemLayout[i].setVisibility(View.INVISIBLE);	
				mGrowthHackLayout[i].setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Called only in non-zero modes: a subscribed camera shows the btn_sub image, and an
	 * unsubscribed one hides the button entirely.
	 */
	private void setSubDefault(final ImageButton imageBtn, final MySpotCamListItem cameraItem){
		if(cameraItem.getSubcribed()){
			imageBtn.setImageResource(R.drawable.btn_sub);
		}else
		    imageBtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Toggles subscription on each click: the icon (btn_sub_o when subscribing, btn_sub when
	 * unsubscribing) and the item's flag change at once, while the server call runs on a new
	 * background thread whose result the UI neither waits for nor checks.
	 */
	private void SetSubBtnOnClickListener(final ImageButton imageBtn, final MySpotCamListItem cameraItem){
		imageBtn.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				if(cameraItem.getSubcribed()){
					imageBtn.setImageResource(R.drawable.btn_sub);
					new Thread(new Runnable() {
						public void run() {
							TestAPI mTestAPI = new TestAPI();
							mTestAPI.subcribeNowOnAirCam(cameraItem.getUid(), cameraItem.getCid(), false);
						}
					}).start();
					cameraItem.setSubcribed(false);
				}else{
					imageBtn.setImageResource(R.drawable.btn_sub_o);
					new Thread(new Runnable() {
						public void run() {
							TestAPI mTestAPI = new TestAPI();
							mTestAPI.subcribeNowOnAirCam(cameraItem.getUid(), cameraItem.getCid(), true);
						}
					}).start();
					cameraItem.setSubcribed(true);
				}
			}
		});
	}
	/**
	 * Zero-based page index read from the arguments in onCreate().
	 */
	public int getPageNumber() {
		return mPageNumber;
	}
}
