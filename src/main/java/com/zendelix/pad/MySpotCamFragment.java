/*
 * Loads the signed-in user's cameras and shows them four to a page in a ViewPager, with an
 * IndicatorView that follows the selected page. When the activity is created, it may start an
 * AifaIctrl device request, and on every resume it reloads the camera list. One progress dialog
 * covers both requests, and two boolean flags make sure it closes only after both have finished.
 * The loaded cameras fill mCameraList, are copied by index into the global application object, and
 * set the page count the pager adapter reports. Tapping an item first fetches that camera's time
 * zone and stores its UTC offset globally, then opens the settings or live-view activity with the
 * camera's details as extras.
 */
package com.zendelix.pad;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.adaptor.MySpotCamListViewForPadAdapter;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.custom.SpotCamData;
import com.zendelix.shared.custom.TimeZoneData;
import com.zendelix.shared.external_project.aifa.AifaIctrlDeviceItem;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.IndicatorView;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySpotCamFragment extends Fragment{

	/**
	 * Cameras in the order the server returned them. Pages slice this list by index, and the click
	 * handlers use a position as a direct index into it. It is cleared on every resume before
	 * reloading.
	 */
	private ArrayList<MySpotCamListItem> mCameraList;
	private ArrayList<AifaIctrlDeviceItem> mAifaIctrlDeviceList;
	private String TAG = "MySpotCamFragment";
	private TestAPI mTestAPI = new TestAPI();
	MySpotCamGlobalVariable mGlobalApplication;
	private UUID mListMySpotcamUUID;
	private UUID mGetAifaICtrlDeviceUUID;
	private ProgressDialog mDialog;
	/**
	 * Both flags are set to true before the requests begin. Each request's callback clears its own
	 * flag and dismisses the dialog only if the other flag is already false, so the dialog stays
	 * up until both lists are done.
	 */
	private boolean mIsAifaIctrlDeviceListing = false, mIsMySpotcamListing = false;
	
	private MySpotCamListViewForPadAdapter mAdapter;

	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	private IndicatorView mIndicator;
	
	/**
	 * PAGE_NUM is the number of cameras per page. mPageCount is recomputed after each camera list
	 * load and is the value getCount returns.
	 */
	private int PAGE_NUM = 4, mPageCount = 0;
	
	/**
	 * Static, so one list is shared by every instance of this fragment and lives longer than any
	 * one of them.
	 */
	protected static ArrayList<JSONObject> mModifyList = new ArrayList<JSONObject>();    
	
	// ------ Activity callback functions start ------ //
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Only on first creation, not when restored (e.g. orientation change)
        if(savedInstanceState == null) {
        	
            // The dialog and list are built only here on first creation. After a restore, both
            // stay null, and onActivityCreated and onResume create them when needed.
            mDialog = new ProgressDialog(getActivity());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setMessage(getString(R.string.dialog_please_wait));
            mDialog.setIndeterminate(true);
            mDialog.setCanceledOnTouchOutside(false);
            
            mCameraList = new ArrayList<MySpotCamListItem>();
            mCameraList.clear();
        }

		// The cast needs the app's Application class to be MySpotCamGlobalVariable, or it throws
		// ClassCastException.
		mGlobalApplication = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View myView = inflater.inflate(R.layout.fragment_grid_layout, container, false);
		setHasOptionsMenu(true); 
		
	    mViewPager = (ViewPager) myView.findViewById(R.id.viewPager);
	    mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
	    mViewPager.setAdapter(mPagerAdapter);
	    
	    mIndicator = (IndicatorView) myView.findViewById(R.id.indicator);
	    // The indicator shows no total until the first camera list arrives.
	    mIndicator.updateTotal(0);
	    ((MainFragmentActivity)getActivity()).setActionBarTitle(getString(R.string.my_spotcam_page_title));
		return myView;
	}
	
	@Override
	public void onDestroy() {
		// A dialog left showing when its activity goes away leaks its window, so it is closed
		// before destruction.
		if (mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
		
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
    	super.onActivityCreated(savedInstanceState);	    
	    
		    // With no signed-in user, neither the requests nor the page listener are set up.
		    if(mGlobalApplication.getMyUid() == null)
		    	return;
		    
		    // After a restore, onCreate skipped building the dialog, so it is created here.
		    if (mDialog == null)
		    	createDialog();
	        
	        if (getActivity() != null && !mDialog.isShowing() && mDialog != null) {
	    		mDialog.show();
	        }
		
		    // Both flags are raised before anything starts. getAifaIctrlDeviceList may clear its
		    // own flag at once, and the camera list request itself is started later, in onResume.
		    mIsAifaIctrlDeviceListing = true;
		    mIsMySpotcamListing = true;
		    getAifaIctrlDeviceList();
			
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Positions at or past mPageCount are clamped to it, so the indicator index
					// never goes above the page count.
					if(position < mPageCount)
						mIndicator.setIndex(position);
					else
						mIndicator.setIndex(mPageCount);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					DBLog.d("onPageScrolled", "position:" + position);
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
    }
    
    @Override
    public void onResume() {        
    	super.onResume();
    	
		    if(mGlobalApplication.getMyUid() == null)
		    	return;
		    
		    // After a restore, onCreate did not build the list, so it is created here.
		    if(mCameraList == null) {
		        mCameraList = new ArrayList<MySpotCamListItem>();
		    }
		    
		    // Without this clear, each resume would add the same cameras to the list again.
		    mCameraList.clear();	    
	    
			getMySpotCamList(); // Get MySpotCamList
    }
		
	// ------ Activity callback functions end ------ //
	
	// ------ Native APIs start ------ //
	
    public void onSettingItemClick(int position) {
    	// An alive value of 2 shows the not-alive toast and returns before the dialog appears or
    	// any request is made.
    	if(mCameraList.get(position).getAlive() == 2) {
    		Toast.makeText(getActivity(), R.string.toast_camera_notalive_info, Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	if (mDialog == null)
    		createDialog();
         
        // This dialog is dismissed by the time zone callbacks in goSettingActivity.
        mDialog.show();
         
        goSettingActivity(mCameraList.get(position));
    }
    
    public void onItemClick(int position) {
    	if (mDialog == null)
    		createDialog();
         
        mDialog.show();

        // Position indexes mCameraList directly, not the slice of one page.
        MySpotCamListItem personalCamera = mCameraList.get(position);
        
        // Growth-hack entries are not real cameras, so nothing is opened for them
        if (personalCamera.getIsGrowthHack()) {
        	mDialog.dismiss();
        	return;
        }
        
        goToIpCamActivity(personalCamera);
    }
    
    /**
     * Fetches the camera's time zone list and uses getCurrentTimeZone as an index into it. It
     * stores that entry's UTC offset in the global object and passes the same offset to
     * SettingActivity. A null response or an out-of-range index closes the dialog and opens
     * nothing.
     */
    private void goSettingActivity(final MySpotCamListItem camera) {
    	
    	TestAPI testAPI = new TestAPI();
		testAPI.listTimeZone(camera.getCid(), camera.getUid(), new TestAPI.TestAPICallback<TimeZoneData>() {

			@Override
			public void onComplete(TimeZoneData rsp) {
				DBLog.d("listTimeZone", "onComplete");

				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();

				if (rsp != null) {

					int zone = rsp.getCurrentTimeZone();
					// Example: with three time zones, a current index of 3 returns here, and the
					// dialog has already been dismissed above.
					if(zone >= rsp.getTimeZoneList().size())
						return;
					
					TimeZoneData.TimeZoneItem item = rsp.getTimeZoneList().get(zone);
					// The response can arrive after the fragment has detached, and then there is
					// no activity to start from.
					if (getActivity() == null) return;
					MySpotCamGlobalVariable cameraGlobalData = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
					cameraGlobalData.setTimeOffset(item.getIntBaseUtcOffset());
					DBLog.d("TimeZoneOffset", "timeOffset:" + cameraGlobalData.getTimeOffset() + " item.getIntBaseUtcOffset() " + item.getIntBaseUtcOffset());
					
		            Intent intent = new Intent(getActivity(), SettingActivity.class);
		            intent.putExtra("cid", camera.getCid());
		            intent.putExtra("uid", camera.getUid());
		            intent.putExtra("publish", camera.getPublished());
		            intent.putExtra("subscribe", camera.getSubcribed());
		            intent.putExtra("alive", camera.getAlive());
		            intent.putExtra("sn", camera.getSN());
		            intent.putExtra("plandays", camera.getPlanDays());
		            intent.putExtra("timeoffset", item.getIntBaseUtcOffset());
		            intent.putExtra("sdcard", camera.getSdcardInfo());
		            intent.putExtra("imageurl", camera.getImageUrl());
		        	startActivity(intent);
				}
			}

			@Override
			public void onFail() {
				DBLog.d("listTimeZone", "onFail");

				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
			}});
        
    }
    
    /**
     * Follows the same time zone steps as goSettingActivity, but opens IpCamFragmentActivity and
     * also adds the battery and sdcard_inform extras.
     */
    private void goToIpCamActivity(final MySpotCamListItem camera) {
    	
    	TestAPI testAPI = new TestAPI();
		testAPI.listTimeZone(camera.getCid(), camera.getUid(), new TestAPI.TestAPICallback<TimeZoneData>() {

			@Override
			public void onComplete(TimeZoneData rsp) {
				DBLog.d("listTimeZone", "onComplete");

				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();

				if (rsp != null) {

					int zone = rsp.getCurrentTimeZone();
					if(zone >= rsp.getTimeZoneList().size())
						return;
				
					TimeZoneData.TimeZoneItem item = rsp.getTimeZoneList().get(zone);
					if (getActivity() == null) return;
					MySpotCamGlobalVariable cameraGlobalData = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
					cameraGlobalData.setTimeOffset(item.getIntBaseUtcOffset());
					DBLog.d("TimeZoneOffset", "timeOffset:" + cameraGlobalData.getTimeOffset() + " item.getIntBaseUtcOffset() " + item.getIntBaseUtcOffset());
		            
		            Intent intent = new Intent(getActivity(), IpCamFragmentActivity.class);
		            intent.putExtra("cid", camera.getCid());
		            intent.putExtra("uid", camera.getUid());
		            intent.putExtra("publish", camera.getPublished());
		            intent.putExtra("subscribe", camera.getSubcribed());
		            intent.putExtra("alive", camera.getAlive());
		            intent.putExtra("sn", camera.getSN());
		            intent.putExtra("imageurl", camera.getImageUrl());
		            intent.putExtra("plandays", camera.getPlanDays());
		            intent.putExtra("timeoffset", item.getIntBaseUtcOffset());
		            intent.putExtra("battery", camera.getBatteryLevel());
		            intent.putExtra("sdcard", camera.getSdcardInfo());
		            intent.putExtra("sdcard_inform", camera.getSdcardInform());

		            startActivity(intent);
				}
			}

			@Override
			public void onFail() {
				DBLog.d("listTimeZone", "onFail");

				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
			}});

        
    }
    
    /**
     * Builds the dialog with the same settings onCreate uses. Any path that finds mDialog null
     * calls this.
     */
    private void createDialog() {
    	mDialog = new ProgressDialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setMessage(getString(R.string.dialog_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * Requests the AifaIctrl devices only when the language string contains "th". Otherwise it
     * clears its flag at once, so the camera list callback alone decides when the dialog closes. A
     * "res" of 1 parses the "device" array into a new list that replaces the global one.
     */
    private void getAifaIctrlDeviceList() {
    	
    	DBLog.d(TAG, "[getAifaIctrlDeviceList]");
    	
    	if (getActivity() != null && !mDialog.isShowing() && mDialog != null) {
            mDialog.show();
        }
    	
    	if (mGlobalApplication.getLanguage().contains("th")) {
        	mGetAifaICtrlDeviceUUID = mTestAPI.getAifaICtrlDevice(new TestAPI.TestAPICancelCallback<JSONObject>() {

                @Override
                public void onComplete(JSONObject result) {
                	// A result that arrives after the flag was cleared is ignored.
                	if (!mIsAifaIctrlDeviceListing) return;
                    try {
                        int res = result.getInt("res");
                        if (res == 1) {
                            int listNum = 0;
                            
                            JSONArray jsonArray = result.getJSONArray("device");
                               
                            listNum = jsonArray.length();
                            mAifaIctrlDeviceList = new ArrayList<AifaIctrlDeviceItem>();
                            // Each entry must have name, ictrl_mac and phone_info. A missing key
                            // throws JSONException, and then the partly built list is never stored
                            // globally.
                            for (int i = 0; i< listNum; i++) {

                                JSONObject list = jsonArray.getJSONObject(i);
                                AifaIctrlDeviceItem item = new AifaIctrlDeviceItem();
                                item.setName(list.getString("name"));
                                item.setMacAddress(list.getString("ictrl_mac"));
                                item.setSerialID(list.getString("phone_info"));
                                DBLog.d(TAG, "[getAifaICtrlDevice] [" + i + "]");
                                DBLog.d(TAG, "[getAifaICtrlDevice] Mac = " + item.getMacAddress());
                                DBLog.d(TAG, "[getAifaICtrlDevice] Name = " + item.getName());
                                DBLog.d(TAG, "[getAifaICtrlDevice] Serial = " + item.getSerialID());
                                mAifaIctrlDeviceList.add(item);
                            }
                            mGlobalApplication.setAifaICtrlDeviceList(mAifaIctrlDeviceList);
                        } else
                            onFail(false);
                
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    // This is reached even after a JSONException, so the flag is always cleared
                    // and the dialog can close.
                    mIsAifaIctrlDeviceListing = false;
                    
                    if (!mIsMySpotcamListing) {
                    	// List Spotcam is over

                        if (getActivity() != null && mDialog != null && mDialog.isShowing()) {
                        	
                        	mDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFail(boolean isCanceled) {
                	mIsAifaIctrlDeviceListing = false;
                	
                    if (!mIsMySpotcamListing) {
                    	// List Spotcam is over

                        if (getActivity() != null && mDialog != null && mDialog.isShowing()) {
                        	
                        	mDialog.dismiss();
                        }
                    }
                    
                    // The application context does not depend on the fragment still being
                    // attached.
                    Toast.makeText(mGlobalApplication, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
                }
                
        	});
        }
    	else
    		mIsAifaIctrlDeviceListing = false;
    }
    
    /**
     * Loads the cameras for the current uid. It rebuilds mCameraList, copies each camera into the
     * global object at the same index, and stores a SpotCamData list. It then recomputes the page
     * count and refreshes the pager. It returns before requesting if the pager adapter was never
     * created.
     */
    private void getMySpotCamList() {
    	
    	if (getActivity() != null && !mDialog.isShowing() && mDialog != null) {
            mDialog.show();
        }
    	
    	if(mPagerAdapter == null)
    		return;
    	
    	mListMySpotcamUUID = mTestAPI.listMySpotcam(mGlobalApplication.getMyUid(), new TestAPI.TestAPICancelCallback<ArrayList<MySpotCamListItem>>() {

			@Override
			public void onComplete(ArrayList<MySpotCamListItem> myList) {
					
					// If the fragment has detached, the result is dropped entirely.
					if (getActivity() == null) return;
					// With an empty result, mCameraList stays empty from the clear in onResume, so
					// the page count below becomes 0.
					if (myList.isEmpty()) {
                    	Toast.makeText(getActivity().getApplicationContext(), R.string.no_myspotcam, Toast.LENGTH_LONG).show();
                    }
                    else {

        				MySpotCamGlobalVariable globalData = ((MySpotCamGlobalVariable) getActivity().getApplicationContext());
                        // Sizes the global per-camera storage to the result count before the
                        // index-based setters below fill it.
                        globalData.initProgress(myList.size());
                        
                        String myUID = globalData.getMyUid();
                        DBLog.d("MySpotCamListItem", "myList.size() " + myList.size());
                    
                        ArrayList<SpotCamData> tmpSpotcamDataList = new ArrayList<SpotCamData>();
                        tmpSpotcamDataList.clear();
                        
                        // An item that throws partway through may already be in mCameraList but
                        // missing from tmpSpotcamDataList, so the two lists can then differ in
                        // length and index.
                        for (int i=0; i<myList.size() ; i++) {
                          try {

                       		mCameraList.add(myList.get(i));
                       		globalData.setpUid(myList.get(i).getUid(), i);
                       		globalData.setpCid(myList.get(i).getCid(), i);
                       		globalData.setpCName(myList.get(i).getName(), i); 
                       		globalData.setpSN(myList.get(i).getSN(), i);
                       		globalData.setPlayBackAuthority(myList.get(i).getPlayBackAuthority(), i);
                       		globalData.setTwoWayAudioAuthority(myList.get(i).getTwoWayAudioAuthority(), i);
                       		globalData.setpFirmwareReminder(myList.get(i).getFirmwareReminder(), i);
                       		globalData.setpFirmwareVersionNow(myList.get(i).getFirmwareVersionNow(), i);
                       		globalData.setpFirmwareVersionLatest(myList.get(i).getFirmwareVersionLatest(), i);
                       		DBLog.d("MySpotCamListItem", "myList.get(i).getUid() " + myList.get(i).getUid() + " myList.get(i).getCid() " +  myList.get(i).getCid());
                       		if(myUID.equals(myList.get(i).getUid())) {
                       			MySpotCamGlobalVariable.SPOTCAM_TYPE type = MySpotCamGlobalVariable.checkSpotCamType(myList.get(i).getSN());
                       			if (type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING 
                       					|| type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                       				// SpotCam Ring and Ring Pro
                       				myList.get(i).getPlanDays();
                       			} else
                       				myList.get(i).getPlanDays();
                       		}

                       		// set new spotcam data list for new APIs
                       		SpotCamData tmpCamData = new SpotCamData();
                       		tmpCamData.setUserID(myList.get(i).getUid());
                            tmpCamData.setSerialNumber(myList.get(i).getSN());
                            tmpCamData.setCameraID(myList.get(i).getCid());
                            tmpCamData.setCameraName(myList.get(i).getName());
                            tmpSpotcamDataList.add(tmpCamData);
                          } catch (Exception ex) {
                            // A failing item is logged. The loop still continues with the next
                            // item, and the page count below is still computed.
                            DBLog.d(TAG, "[getMySpotCamList] item " + i + " failed: " + ex);
                          }
                        }

                        // Replaces the global SpotCamData list with this load's entries.
                        mGlobalApplication.setSpotCamDataList(tmpSpotcamDataList);
                    }
					
                    // Rounds up. For example, 9 cameras gives 9/4 = 2 with a remainder of 1, so 3
                    // pages. 8 cameras gives exactly 2, and 0 cameras gives 0.
                    mPageCount = mCameraList.size()/PAGE_NUM;
                    if(mCameraList.size() % PAGE_NUM != 0) {
                    	mPageCount += 1;
                    }
                    
                    // With one page or none, the indicator total is reset to zero.
                    mIndicator.updateTotal(mPageCount > 1 ? mPageCount : 0);

                    DBLog.d("test", "mPagerAdapter.notifyDataSetChanged()");
                    // Together with getItemPosition returning POSITION_NONE, this rebuilds every
                    // page so each one takes its new slice.
                    mPagerAdapter.notifyDataSetChanged();
                    
                    mIsMySpotcamListing = false;
                    
                    if (!mIsAifaIctrlDeviceListing) {
            			// List device is over
                        
                        if (getActivity() != null && mDialog != null && mDialog.isShowing()) {

                        	mDialog.dismiss();
                        }
                    }
			}

			@Override
			public void onFail(boolean isCanceled) {
				DBLog.d(TAG, "[getMySpotCamList] TestAPI listMySpotCam fail");
				// A canceled request returns without clearing its flag, so the dialog and toast
				// are left alone.
				if (isCanceled) return;
				mIsMySpotcamListing = false;
                if (!mIsAifaIctrlDeviceListing) {
        			// List device is over

                    if (getActivity() != null && mDialog != null && mDialog.isShowing()) {

                    	mDialog.dismiss();
                    }
                }
				
				Toast.makeText(mGlobalApplication, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
			}
			
		});

    }
    
    /**
     * Builds pages from the fragment's mCameraList and mPageCount, so it reflects whatever the
     * last load put there.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    	
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			// Page p takes the existing indices from 4p to 4p+3. For example, with 9 cameras page
			// 2 gets only index 8.
			ArrayList<MySpotCamListItem> tmpCam = new ArrayList<MySpotCamListItem>();
			tmpCam.clear();
			for(int i=0;i<PAGE_NUM;i++) {
				if(mCameraList.size() > PAGE_NUM*position+i) {
					DBLog.d("ScreenSlidePagerAdapter", "index:" + (PAGE_NUM*position+i));
					tmpCam.add(mCameraList.get(PAGE_NUM*position+i));
				}
			}

			DBLog.d("ScreenSlidePagerAdapter", "position:" + position);

			// The page fragment gets both its own slice and the whole camera list.
			return MultiCamPageFragment.create(position, tmpCam, mCameraList, 0, getActivity());// For IPCam	
		}
		
		@Override
        public int getItemPosition(Object object){
                
                // POSITION_NONE makes ViewPager treat every existing page as removed when the data
                // changes, so all pages are created again.
                return POSITION_NONE;
        }
	
		@Override
        public int getCount() {
			// 0 before the first load, which leaves the pager empty.
			return mPageCount;
        }
		
	}
	
	// ------ Native APIs end ------ //
}
