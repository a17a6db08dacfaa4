/*
 * Shows one camera's events for a chosen day as a list, pages older events in as the user scrolls,
 * and opens playback or a clip export for a tapped item. The arguments give the camera ids and
 * plan days, which together with the camera type pick either a plain adapter or one with play and
 * export buttons. Both adapters read the same mSearchList, which each request fills before calling
 * notifyDataSetChanged. The date picker and onActivityCreated both go through initEventList, which
 * resets the list and the paging bound threshold_time; loadMoreEventList then asks for events
 * before the last listed item. Service failures send the user to LoginActivity with the activities
 * above it cleared.
 */
package com.zendelix.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.adaptor.EventsListExportViewAdapter;
import com.zendelix.shared.adaptor.EventsListViewAdapter;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.EventListItem;
import com.zendelix.shared.custom.PlaybackItem;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.DateTimeDialog;
import com.zendelix.shared.widget.LoadMoreListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventListFragment extends ListFragment
 implements EventsListExportViewAdapter.OnButtonClickListener {
	private String TAG = "EventListFragment"; 
	private View mainView;
    private EventsListViewAdapter mAdapter;
	private EventsListExportViewAdapter mExportAdapter;
    /**
     * Set once in onCreate and decides which adapter is built, so only one of mAdapter and
     * mExportAdapter is ever non-null.
     */
    private boolean mIsExportMode = false;
    private ArrayList<EventListItem> mSearchList;
    private ProgressDialog mDialog;
    private String mCid = null;
	private String mUid = null;
	private String mSN = null;
	private int mPlanDays;
	/**
	 * Time of the day being listed, in epoch milliseconds; it starts as the current time and is
	 * replaced by the date picker's value.
	 */
	Long mTime;
	private TextView mDateText;	
	private ImageButton mDateImage;
	/**
	 * Millisecond start of the latest page requested; a load-more request must ask for an earlier
	 * time than this, and replies for any other time are dropped.
	 */
	private Long threshold_time;
	private int threshold_type;
    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
		
		// Without arguments the ids stay null and mPlanDays stays 0, which keeps the plain
		// adapter.
		if(bundle != null) {
			mCid = bundle.getString("cid");
			mUid = bundle.getString("uid");
			mSN = bundle.getString("sn");
			mPlanDays = bundle.getInt("plandays");
		}
		
		MySpotCamGlobalVariable gVar = (MySpotCamGlobalVariable)getActivity().getApplicationContext();  
		mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSN);
		Calendar calendar = Calendar.getInstance();
		mTime = calendar.getTimeInMillis();
		
		// One progress dialog is shared by the list load and both playback requests, and a touch
		// outside it does not close it.
		mDialog = new ProgressDialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage(getString(R.string.dialog_please_wait));
		mDialog.setIndeterminate(true);
		mDialog.setCanceledOnTouchOutside(false);
		
		mSearchList = new ArrayList<EventListItem>();
		mSearchList.clear();	
		
		// Example: a ring camera with plandays 7 gets the export adapter and one with plandays 1
		// gets the plain one; every other camera type gets the plain one.
		if((mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) && mPlanDays > 1) {
			mIsExportMode = true;
		}		
		
		if(mIsExportMode) {
        	mExportAdapter = new EventsListExportViewAdapter(getActivity(), mSearchList);
            // The adapter holds mSearchList itself, so later code changes that list in place and
            // only notifies, never swapping in a new list.
            setListAdapter(mExportAdapter);
            // Rows of the export adapter report their play and export buttons back here through
            // onPlayClick and onExportClick.
            mExportAdapter.setOnButtonClickListener(this);
        } else {
        	mAdapter = new EventsListViewAdapter(getActivity(), mSearchList);
            setListAdapter(mAdapter);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.events_fragment, container , false);
    	mDateText = (TextView)mainView.findViewById(R.id.eventDateText);    	
    	mDateImage = (ImageButton)mainView.findViewById(R.id.eventDateImage);
    	
    	// onCreate has already set mTime, so the header first shows the current day.
    	updateDateText(mTime);
		
		mDateImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimeDialog DateDialog = new DateTimeDialog(getActivity(),mTime);
				DateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				DateDialog.setDateTimeDialogListener(new DateTimeDialog.DateTimeDialogListener() {
					
					@Override
					public void dialogTimeValue(long time) {
						// A picked date replaces mTime and triggers a full reload, which also
						// resets paging.
						mTime = time;
						updateDateText(mTime);
						initEventList();							
					}
				});
				DateDialog.show();
			}
        });
				
		return mainView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs here, after onCreateView, because initEventList reads mainView and
		// calls into the host activity.
		initEventList();
		
		// The layout's list must be a LoadMoreListView for this cast to succeed.
		LoadMoreListView loadmoreView = (LoadMoreListView) getListView();
		if (loadmoreView != null) {
			loadmoreView
					.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							loadMoreEventList();
							// Completion is signalled as soon as the request is sent; the items
							// are added later by that request's callback.
							LoadMoreListView loadMoreView = (LoadMoreListView) getListView();
							loadMoreView.onLoadMoreComplete();
						}
					});
		}
	}
	
	
	
	private void initEventList(){
		// The host must be an IpCamFragmentActivity; its stoppers run and eventsSetter(true) is
		// called before each reload.
		IpCamFragmentActivity mIpCamFragmentActivity = (IpCamFragmentActivity)getActivity();
		mIpCamFragmentActivity.twowayStopper();
		mIpCamFragmentActivity.goliveStopper();
		mIpCamFragmentActivity.vitalsStopper();
		mIpCamFragmentActivity.eventsSetter(true);
		TestAPI mTestAPI = new TestAPI();
        
        DBLog.d(TAG, "mainView.getWidth() " + mainView.getWidth());
		// The old date's items are dropped before the new request, and the adapter is told at once.
		mSearchList.clear();
		((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		// Resetting the bound to the new day lets load-more page backward from it and makes
		// replies to older load-more requests fail their bound check.
		threshold_time = mTime;
        if (getActivity() != null && !mDialog.isShowing()) {
        	mDialog.show();
        }
        
		mTestAPI.listCameraEvents(mCid,mUid,mTime,new TestAPI.TestAPICallback<ArrayList<EventListItem>>(){

			@Override
			public void onComplete(ArrayList<EventListItem> myEventList) {
				if (getActivity() != null && mDialog.isShowing()) {
                	mDialog.dismiss();
                }
				// An empty reply leaves the list empty, because it was already cleared before the
				// request.
				if(!myEventList.isEmpty()){
					// The reply replaces the list rather than adding to it, so the list holds
					// exactly this reply's items in their order.
					mSearchList.clear();
					for(int i = 0 ; i < myEventList.size() ; i++){
                        DBLog.d(TAG, "[listCameraEvents] myEventList.size " + myEventList.size() + " i " + i);
						mSearchList.add(myEventList.get(i));
					}
				}
                
                try {
                	// The root view's size is stored in the application object and the host's tabs
                	// are turned back on; any exception here, such as a detached fragment, is only
                	// printed so the list still refreshes.
                	MySpotCamGlobalVariable gVar = (MySpotCamGlobalVariable)getActivity().getApplicationContext();
                    gVar.setViewWidth(mainView.getWidth());
                    gVar.setViewHeight(mainView.getHeight());
                    
                    IpCamFragmentActivity mIpCamFragmentActivity = (IpCamFragmentActivity)
                                                                   getActivity();
                    mIpCamFragmentActivity.setTabsEnabled(true);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
				       
				 DBLog.d(TAG,"mSearchList.size "+mSearchList.size());
				 ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
			@Override
			public void onFail() {
				DBLog.d(TAG,"get Event List fail");
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				mDialog.dismiss();
				// Any failure, whatever its cause, sends the user to the login screen with
				// FLAG_ACTIVITY_CLEAR_TOP.
				Intent i =  new Intent(getActivity(),LoginActivity.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			
		});
		
	}
	
	private void loadMoreEventList(){
		// The next page starts one second before the last listed event, in milliseconds. Example:
		// a last item with sec 1000 gives (1000 - 1) * 1000 = 999000.
		Long mNewTime = (Long.parseLong(mSearchList.get(mSearchList.size()-1).getSec())-1) * 1000;
		DBLog.d(TAG,"loadMoreEventList "+mNewTime/1000);
		// A start at or after the bound means this page was already asked for; a second scroll
		// before the reply arrives gives the same start and stops here.
		if(mNewTime >= threshold_time){
			DBLog.d(TAG,"Loaded twice ");
			return;
		}
		threshold_time = mNewTime;
		TestAPI mTestAPI = new TestAPI();
		mTestAPI.listCameraEvents(mCid,mUid,mNewTime,new TestAPI.TestAPICallback<ArrayList<EventListItem>>(){

			@Override
			public void onComplete(ArrayList<EventListItem> loadEventList) {
				// The reply is kept only if no newer request has moved the bound since, so a
				// reload or a later page makes this reply stale.
				if(!mNewTime.equals(threshold_time)){
					return;
				}
				if(!loadEventList.isEmpty()){
					DBLog.d(TAG,"loadMoreEventList loadEventList.size() "+loadEventList.size());
					for(int i = 0 ; i < loadEventList.size() ; i++){
						// Each page goes after the items already shown.
						mSearchList.add(loadEventList.get(i));
					}
				}          
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
			@Override
			public void onFail() {
				DBLog.d(TAG,"get Event List fail");				
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				Intent i =  new Intent(getActivity(),LoginActivity.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			
		});
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// This local mTime shadows the field, so the listed day does not change. Playback starts
		// five seconds before the event; for example, sec 1000 requests 995. Results of zero or
		// less do nothing.
		Long mTime = (Long.parseLong(mSearchList.get(position).getSec())-5);
		if(mTime>0){
        	mDialog.show();
        	TestAPI mTestAPI = new TestAPI();
        	MySpotCamGlobalVariable gVar = (MySpotCamGlobalVariable)getActivity().getApplication();
        	// When the signed-in uid matches this camera's uid, the call takes only the camera id;
        	// otherwise mUid is passed as well.
        	if(gVar.getMyUid().equals(mUid)){
            	mTestAPI.playbackRtmpUrl(mCid, mTime, new TestAPI.TestAPICallback<PlaybackItem>(){
    				@Override
    				public void onComplete(PlaybackItem mRtmpUrlData) {
    					mDialog.dismiss();
    					Intent intent = new Intent(getActivity(), EventPlayFragmentActivity.class);
						intent.putExtra("eventUrl", mRtmpUrlData.getStreamUrl());
						intent.putExtra("eventName", mRtmpUrlData.getName());
						intent.putExtra("eventTime", mTime);
						// Only this path passes isInDevice; the other branch and onPlayClick leave
						// it out.
						intent.putExtra("isInDevice", mRtmpUrlData.getIsInDevice());
						intent.putExtra("sn", mSN);
                        startActivity(intent);
    				}
    				@Override
    				public void onFail() {
    					DBLog.d(TAG,"get playbackRtmpUrl fail");
    					mDialog.dismiss();
    					Intent i =  new Intent(getActivity(),LoginActivity.class);
    			        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					startActivity(i);
    				}
            	});
        	}else{
            	mTestAPI.playbackRtmpUrl(mUid, mCid,mTime, new TestAPI.TestAPICallback<PlaybackItem>(){
    				@Override
    				public void onComplete(PlaybackItem mRtmpUrlData) {
    					mDialog.dismiss();
    					Intent intent = new Intent(getActivity(), EventPlayFragmentActivity.class);
						intent.putExtra("eventUrl", mRtmpUrlData.getStreamUrl());
						intent.putExtra("eventName", mRtmpUrlData.getName());
						intent.putExtra("eventTime", mTime);
						intent.putExtra("sn", mSN);
                        startActivity(intent);
    				}
    				@Override
    				public void onFail() {
    					DBLog.d(TAG,"get playbackRtmpUrl fail");
    					mDialog.dismiss();
    					Intent i =  new Intent(getActivity(),LoginActivity.class);
    			        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					startActivity(i);
    				}
            	});
        	}
		}
	}
	
	private void updateDateText(long time){
		SimpleDateFormat format = new SimpleDateFormat("EEEE, MMM d ,yyyy" , Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        MySpotCamGlobalVariable gVar = (MySpotCamGlobalVariable)getActivity().getApplicationContext(); 
        // The stored offset in seconds is added and the result is formatted as UTC, so the date
        // follows that offset rather than the device time zone. Example: an offset of 3600 turns
        // 23:30 UTC into 00:30 on the next day.
        calendar.setTimeInMillis(time + (gVar.getTimeOffset() * 1000));
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mDateText.setText(format.format(calendar.getTime()));
	}

	@Override
	public void onPlayClick(int position) {
		// Same playback flow as a row tap, used by the export adapter's play button, with neither
		// branch passing isInDevice.
		Long mTime = (Long.parseLong(mSearchList.get(position).getSec())-5);
		if(mTime>0){
        	mDialog.show();
        	TestAPI mTestAPI = new TestAPI();
        	MySpotCamGlobalVariable gVar = (MySpotCamGlobalVariable)getActivity().getApplication();
        	if(gVar.getMyUid().equals(mUid)){
            	mTestAPI.playbackRtmpUrl(mCid, mTime, new TestAPI.TestAPICallback<PlaybackItem>(){
    				@Override
    				public void onComplete(PlaybackItem mRtmpUrlData) {
    					mDialog.dismiss();
    					Intent intent = new Intent(getActivity(), EventPlayFragmentActivity.class);
						intent.putExtra("eventUrl", mRtmpUrlData.getStreamUrl());
						intent.putExtra("eventName", mRtmpUrlData.getName());
						intent.putExtra("eventTime", mTime);
						intent.putExtra("sn", mSN);						
						startActivity(intent);
    				}
    				@Override
    				public void onFail() {
    					DBLog.d(TAG,"get playbackRtmpUrl fail");
    					mDialog.dismiss();
    					Intent i =  new Intent(getActivity(),LoginActivity.class);
    			        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					startActivity(i);
    				}
            	});
        	}else{
            	mTestAPI.playbackRtmpUrl(mUid, mCid,mTime, new TestAPI.TestAPICallback<PlaybackItem>(){
    				@Override
    				public void onComplete(PlaybackItem mRtmpUrlData) {
    					mDialog.dismiss();
    					Intent intent = new Intent(getActivity(), EventPlayFragmentActivity.class);
						intent.putExtra("eventUrl", mRtmpUrlData.getStreamUrl());
						intent.putExtra("eventName", mRtmpUrlData.getName());
						intent.putExtra("eventTime", mTime);
						intent.putExtra("sn", mSN);						
						startActivity(intent);
    				}
    				@Override
    				public void onFail() {
    					DBLog.d(TAG,"get playbackRtmpUrl fail");
    					mDialog.dismiss();
    					Intent i =  new Intent(getActivity(),LoginActivity.class);
    			        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					startActivity(i);
    				}
            	});
        	}
		}
	}

	@Override
	public void onExportClick(int position) {
		// The export covers the 120 seconds from the event's second, sent in milliseconds.
		// Example: sec 1000 gives 1000000 to 1120000.
		Long mTime = Long.parseLong(mSearchList.get(position).getSec());
		long StartSeconds = mTime*1000;  
		long EndSeconds = (mTime+120)*1000; 		
		TestAPI mTestAPI = new TestAPI();
		// No progress dialog is shown for an export; the result appears only as an alert.
		mTestAPI.setTimeLineExport(mUid, mCid, StartSeconds, EndSeconds, new TestAPI.TestAPICancelCallback<JSONObject>(){
			@Override
			public void onComplete(JSONObject object) {
				try {
					// SUCCESS and NODATA each get their own message; any other status, or a reply
					// without Status, ends in the failure dialog.
					if(object.getString("Status").equals("SUCCESS")){
						AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
						ad.setMessage(getString(R.string.EventsList_Export_Dialog_Message));
						ad.setCanceledOnTouchOutside(false);
						ad.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.Btn_Ok),
				    			new DialogInterface.OnClickListener() {
				        		@Override
				        		public void onClick(DialogInterface dialog, int which) {
				        			dialog.dismiss();
				        		}
				    	  });
						ad.show();
					}else if(object.getString("Status").equals("NODATA")){
						AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
						ad.setMessage(getString(R.string.Message_Export_No_Data));
						ad.setCanceledOnTouchOutside(false);
						ad.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.Btn_Ok),
				    			new DialogInterface.OnClickListener() {
				        		@Override
				        		public void onClick(DialogInterface dialog, int which) {
				        			dialog.dismiss();
				        		}
				    	  });
						ad.show();
					} else {
						this.onFail(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					this.onFail(false);
				}
			}

			@Override
			public void onFail(boolean isCanceled) {
				// Shown the same way whether or not the request was canceled.
				AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
				ad.setMessage(getString(R.string.Message_Export_Failure));
				ad.setCanceledOnTouchOutside(false);
				ad.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.Btn_Ok),
		    			new DialogInterface.OnClickListener() {
		        		@Override
		        		public void onClick(DialogInterface dialog, int which) {
		        			dialog.dismiss();
		        		}
		    	  });
				ad.show();
			}
			
		});
	}
}
