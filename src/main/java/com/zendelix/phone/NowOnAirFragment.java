/*
 * Shows a paged list of cameras that are on air now, fetched through TestAPI.listNowOnAir with an
 * offset, a page size and the search box text. initCameraList reloads the first page behind a
 * progress dialog and registers its task id. A Timer started in onStart watches that load, and
 * once the wait runs out it cancels the pending requests and shows a retry alert. The timer thread
 * and the request callbacks share status flags and the task id list, guarded by mLock. Scrolling
 * to the end or pressing Enter in the search box appends further pages. Tapping a row fetches the
 * camera's plan days, then its time zones, and then opens IpCamFragmentActivity.
 */
package com.zendelix.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.adaptor.NowOnAirListViewAdapter;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.custom.TimeZoneData;
import com.zendelix.shared.web.AsyncTaskManager;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NowOnAirFragment extends ListFragment {
	private ArrayList<MySpotCamListItem> myCamList;
	private NowOnAirListViewAdapter mAdapter;
	private ProgressDialog mDialog;
	private TestAPI mTestAPI;
	// mLoadCount : the item count each time load
	private int mLoadCount = 20;

	private EditText mSearchtext;

    private AlertDialog mNetworkAlertDialog;
	MySpotCamGlobalVariable mGlobalApplication;
	
	/**
	 * Created while the fragment is built on the main thread, so posts made from the timer thread
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Guards the status flags, the elapsed time and the task id list, which both the timer thread
	 * and the request callbacks touch.
	 */
	private final Object mLock = new Object();
	//For Check MySpotCam Status
	private ArrayList<UUID> mHttpTaskIDList;
	/**
	 * Kept as a field and reassigned before each cancel sweep, so every sweep starts from the head
	 * of the list.
	 */
	private Iterator<UUID> mHttpTaskIDIter;
	/**
	 * Cancelled is set by the timeout so a late result is dropped, succeeded is set by onComplete
	 * to stop the timeout, and listing is true while a first-page load is pending.
	 */
	private boolean mIsListCanceled;
	private boolean mIsListSucceed;
	private boolean mIsListing;
	/**
	 * Milliseconds counted since the last initCameraList, advanced by one interval on each timer
	 * tick.
	 */
	private long mCurrentListTime;
	private Timer mCheckListMySpotCamStatusTimer;
	private TimerTask mCheckListMySpotCamStatusTask;
	private long mCheckListIntervalTime;
	private long mCheckListMaxWaitTime;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mTestAPI = new TestAPI();

		mIsListCanceled = false;
		mIsListing = false;
		mIsListSucceed = false;

		mCurrentListTime = 0;
		// One tick per second and a 15000 ms limit: starting from 0, the fifteenth tick reaches
		// 15000, so the sixteenth tick is the first one that can fire the timeout.
		mCheckListIntervalTime = 1000;
		mCheckListMaxWaitTime = 15000;

		mDialog = new ProgressDialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage(getString(R.string.dialog_please_wait));
		mDialog.setIndeterminate(true);
		mDialog.setCanceledOnTouchOutside(false);
		mGlobalApplication = (MySpotCamGlobalVariable) getActivity().getApplicationContext();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// Retry reloads the first page and restarts the timeout window, while OK only closes the
		// alert.
		alertDialogBuilder.setMessage(R.string.no_network_connection_login).setPositiveButton(R.string.Btn_Retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id)
			{
				dialog.dismiss();
				initCameraList();
			}
		}).setNegativeButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false);

		mNetworkAlertDialog = alertDialogBuilder.create();
		mNetworkAlertDialog.setCanceledOnTouchOutside(false);

		mHttpTaskIDList = new ArrayList<UUID>();
		myCamList = new ArrayList<MySpotCamListItem>();
		myCamList.clear();
		mAdapter = new NowOnAirListViewAdapter(getActivity(), myCamList);
		setListAdapter(mAdapter);

		// If setNowOnAirTab throws, the login screen is started instead of leaving the fragment
		// half set up.
		MainFragmentActivity activity=(MainFragmentActivity)getActivity();
		try {
			activity.setNowOnAirTab();
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent=new Intent(getActivity(),LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(intent);
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view= inflater.inflate(R.layout.nowonair_fragment, container,false);
		setHasOptionsMenu(true);
		mSearchtext = (EditText)view.findViewById(R.id.EditSreach);
		mSearchtext.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//If the keyevent is a key-down event on the "enter" button 
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
						(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
				{
					myCamList.clear();
					mAdapter.notifyDataSetChanged();
					loadMoreCameraList();
					return true;
				}
				return false;
			}
		});
		
		MainFragmentActivity activity=(MainFragmentActivity)getActivity();
		activity.setActionBarTitle(getString(R.string.now_on_air_page_title));
		return view;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		DBLog.d("NowOnAirFragment", "onActivityCreated");
		// The layout's list must be a LoadMoreListView, because getListView() is cast to it here
		// and in the callbacks.
		LoadMoreListView lv = (LoadMoreListView) getListView();
		if (lv != null) {
			lv.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() 
				{
					loadMoreCameraList();
				}
			});
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Each start begins with an empty id list, and any earlier timer is cancelled so only one
		// watcher runs.
		mHttpTaskIDList = new ArrayList<UUID>();
		if ( mCheckListMySpotCamStatusTimer != null ) {
			mCheckListMySpotCamStatusTimer.cancel();
		}
		mCheckListMySpotCamStatusTimer = new Timer();
		mCheckListMySpotCamStatusTask = new TimerTask(){
			public void run() {
				synchronized(mLock) {
					// The counter is still below the limit, so this tick only advances it, e.g.
					// 14000 becomes 15000 and the next tick goes on to check.
					if (mCurrentListTime < mCheckListMaxWaitTime) {
						mCurrentListTime += mCheckListIntervalTime;
						return;
					}
					// Nothing to time out when the load already finished, already timed out, or
					// none is in progress.
					if( mIsListSucceed == true || mIsListCanceled == true ){
						return;
					}
	                
	                if( mIsListing == false ) {
	                    return;
	                }
	                
					// Marking the load cancelled makes a late onComplete return early, and each
					// pending task is told to cancel and removed from the list.
					mIsListCanceled = true;
	                mIsListing = false;
					DBLog.d("BrandonDebug", "[mCheckLoginStatusTask] mHttpTaskIDList size = " + mHttpTaskIDList.size());
	                mHttpTaskIDIter = mHttpTaskIDList.iterator();

	                while(mHttpTaskIDIter.hasNext()){
	                	AsyncTaskManager.notifyCancel(mHttpTaskIDIter.next());
	                	mHttpTaskIDIter.remove();
	                }
					
					if(mDialog != null) {
						if (mDialog.isShowing()) {
		                	mDialog.dismiss();
		                }
	                }
					//Show Alert Dialog
		            mHandler.post(new Runnable() {
		                public void run() {
		                	mNetworkAlertDialog.show();
		                }});
				}
	        }
	    };
    
	    mCheckListMySpotCamStatusTimer.schedule(
	            mCheckListMySpotCamStatusTask, 0, mCheckListIntervalTime);

		// Closes an alert left over from an earlier timeout, since onResume reloads the list
		// anyway.
		if(mNetworkAlertDialog.isShowing() == true) {
			mNetworkAlertDialog.dismiss();
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		DBLog.d("NowOnAirFragment", "onResume");
		MainFragmentActivity activity=(MainFragmentActivity)getActivity();
		activity.setNowOnAirTab();
		// Every resume reloads the first page, which replaces the whole list.
		initCameraList();
		
	}

	@Override
	public void onDestroyView()
	{
		// Cancel all of async http request
		mHttpTaskIDIter = mHttpTaskIDList.iterator();
        while (mHttpTaskIDIter.hasNext()) {
            AsyncTaskManager.notifyCancel(mHttpTaskIDIter.next());
            mHttpTaskIDIter.remove();
        }

        if ( mCheckListMySpotCamStatusTimer != null ) {
            mCheckListMySpotCamStatusTimer.cancel();
            mCheckListMySpotCamStatusTimer = null;
        }

        if ( mCheckListMySpotCamStatusTask != null ) {
        	mCheckListMySpotCamStatusTask.cancel();
        	mCheckListMySpotCamStatusTask = null;
        }
        super.onDestroyView();
	}

	private void initCameraList() {
		if(getActivity() != null && mDialog.isShowing() == false && mDialog != null) {
			mDialog.show();
		}

		// Reset under the lock so the timer never sees a mix of old and new state; zeroing the
		// time opens a fresh wait window.
		synchronized(mLock) {
			mIsListSucceed = false;
			mIsListCanceled = false;
			mIsListing = true;
			mCurrentListTime = 0;
		}

		// Offset 0 with mLoadCount items, so the first page holds at most 20 cameras.
		UUID taskID = mTestAPI.listNowOnAir(0, mLoadCount,mSearchtext.getText().toString(), new TestAPI.TestAPICancelCallback<ArrayList<MySpotCamListItem>>() {

			@Override
			public void onComplete(ArrayList<MySpotCamListItem> list) 
			{
				synchronized(mLock) {
					// The timeout already cancelled this load and showed the alert, so the result
					// is discarded.
					if( mIsListCanceled == true) {
						return;
					}
					mIsListSucceed = true;
					mIsListing = false;
				}
				if (getActivity() != null) {
					if (null != mDialog) {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				}
				// The list is replaced, not appended to; an empty result leaves it empty and shows
				// a toast.
				myCamList.clear();
				if (!list.isEmpty()) {
					for (int i = 0; i < list.size(); i++){
						myCamList.add(list.get(i));						

					}
				}else{
					Toast.makeText(mGlobalApplication, R.string.no_camera_on_air_now, Toast.LENGTH_SHORT).show();

				}
				((BaseAdapter)getListAdapter()).notifyDataSetChanged();
				((LoadMoreListView)getListView()).onLoadMoreComplete(); 
				mIsListing = false;
			}

			@Override
			public void onFail(boolean cancelled) 
			{
				DBLog.d("test", "get Camera List fail");
				// A cancelled failure comes from the timeout, which already handles the UI; any
				// other failure closes the dialog, shows a toast and goes to the login screen.
				if( cancelled == false) {
					// getListView() can throw when the fragment has no view, so the dialog is
					// still dismissed in the catch.
					try {
						((LoadMoreListView)getListView()).onLoadMoreComplete(); 
						if (getActivity() != null) {
							mDialog.dismiss();
						}
					} catch (Exception e) {
						if (getActivity() != null) {
							mDialog.dismiss();
						}
					}
					mIsListing = false;
					Toast.makeText(mGlobalApplication, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
					Intent intent=new Intent(getActivity(),LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(intent);
				}
			}
		});
		// Add this task id into task ID list
		if ( taskID != null )
		{
			synchronized(mLock) {
				mHttpTaskIDList.add(taskID);
			}
		}
	}

	private void loadMoreCameraList() 
	{
		DBLog.d("test", "loadMoreCameraList" +  mSearchtext.getText().toString());
		// The offset is the number of rows already shown, e.g. with 20 rows the call asks for
		// items from 20 onward, and results are appended; the task id is not recorded.
		mTestAPI.listNowOnAir(mAdapter.getCount(), mLoadCount,mSearchtext.getText().toString(), new TestAPI.TestAPICancelCallback<ArrayList<MySpotCamListItem>>() {

			@Override
			public void onComplete(ArrayList<MySpotCamListItem> list) {
				if (!list.isEmpty()) {
					for (int i = 0; i < list.size(); i++){
						myCamList.add(list.get(i));						

					}
				}
				((BaseAdapter)getListAdapter()).notifyDataSetChanged();
				((LoadMoreListView)getListView()).onLoadMoreComplete(); 
			}

			// A failed page only ends the list's loading state and keeps the rows already shown.
			@Override
			public void onFail(boolean cancelled) {
				((LoadMoreListView)getListView()).onLoadMoreComplete(); 
			}
		});
	}



	//
	//Click item for cameralist
	//
	@Override
	public void onListItemClick(ListView l,  View v, int  position, long id)
	{
		super.onListItemClick(l, v, position, id);
		DBLog.d("NowOnAirFragment", "onListItemClick:"+position);

		final MySpotCamListItem camera = myCamList.get(position);
		mDialog.show();
		// A "res" of 1 counts as success and passes "playbackdays" on; any other value or a JSON
		// error runs onFail, which sends the user to login.
		mTestAPI.getPlanDays(camera.getUid(), camera.getCid(), new TestAPI.TestAPICallback<JSONObject>() {

			@Override
			public void onComplete(JSONObject json) {
				try {
					int res = json.getInt("res");
					if(res == 1){
						if (mDialog != null) {
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
						goToIpCamActivity(camera, json.getInt("playbackdays"));
					}else {
						onFail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFail();
				}
			}

			@Override
			public void onFail() {
				if (mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				Intent intent=new Intent(getActivity(),LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	private void goToIpCamActivity(final MySpotCamListItem camera, final int plandays){
		TestAPI testAPI = new TestAPI();
		testAPI.listTimeZone(camera.getCid(),camera.getUid(), new TestAPI.TestAPICallback<TimeZoneData>() {

			@Override
			public void onComplete(TimeZoneData timeZoneData) {
				// The callback can arrive after the fragment has detached, when there is no
				// activity to start from.
				if (getActivity() == null) {
					return;
				}
				// The current time zone index picks an entry whose UTC offset goes into the intent
				// and is also saved on the application object.
				int index = timeZoneData.getCurrentTimeZone();
				TimeZoneData.TimeZoneItem item = timeZoneData.getTimeZoneList().get(index);
				Intent intent = new Intent(getActivity(), IpCamFragmentActivity.class);
				intent.putExtra("cid", camera.getCid());
				intent.putExtra("uid", camera.getUid());
				intent.putExtra("publish", camera.getPublished());
				intent.putExtra("alive", camera.getAlive());
				intent.putExtra("subcribe", camera.getSubcribed());
				intent.putExtra("timeoffset", item.getIntBaseUtcOffset());
				intent.putExtra("sn", camera.getSN());
				intent.putExtra("plandays", plandays);

				MySpotCamGlobalVariable myGlobalVariable= (MySpotCamGlobalVariable) getActivity().getApplicationContext();
				myGlobalVariable.setTimeOffset(item.getIntBaseUtcOffset());
				startActivity(intent);
				
				DBLog.d("BrandonDebug", "camera.getPublished() "+ camera.getPublished());
				DBLog.d("BrandonDebug", "camera.getSubcribed() "+ camera.getSubcribed());
				
			}

			@Override
			public void onFail() {
				// On failure only a toast is shown, because the progress dialog was already
				// dismissed before this request.
				Toast.makeText(mGlobalApplication, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
			}
		});
	}
}
