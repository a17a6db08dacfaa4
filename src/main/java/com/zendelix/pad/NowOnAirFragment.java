/*
 * Shows the cameras that are live right now in a swipeable pager, four cameras to a page, and
 * loads more cameras in batches when the user reaches the last page. initCameraList fills
 * mCameraList with the first batch, and loadMoreCameraList appends the next batch at the current
 * list size. Both then recompute mPageCount and call notifyDataSetChanged, so
 * ScreenSlidePagerAdapter rebuilds every page from a slice of that shared list. Tapping a camera
 * fetches its live stream URL, then its time zone, and only after both does it open
 * IpCamFragmentActivity. onResume applies one pending subscription change from the static
 * mModifyList to the matching camera and its icon.
 */
package com.zendelix.pad;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.custom.TimeZoneData;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.IndicatorView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NowOnAirFragment extends Fragment {

	/**
	 * Every camera loaded so far, in the order the server returned them; the adapter slices it by
	 * page position.
	 */
	private ArrayList<MySpotCamListItem> mCameraList;
	static public final int RESULT_CODE=1;
	/**
	 * Batch size for each listNowOnAir request; a batch shorter than this marks the end of the
	 * list.
	 */
	private int mLoadCount = 20;
	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private IndicatorView mIndicator;
	/**
	 * Set to 1 once a short batch arrives, which stops further load-more requests; onStop resets
	 * it to 0.
	 */
	private int loadmore = 0;
	/**
	 * True while a load-more request is running, so selecting the last page again does not start
	 * an overlapping request.
	 */
	private boolean mLoadingMore = false;
	/**
	 * Created in onResume and set to null in onPause, so it exists only while the fragment is
	 * resumed; every show and dismiss checks it for null first.
	 */
	private ProgressDialog mDialog;
	/**
	 * Cameras per pager page; a full batch of 20 therefore adds five pages.
	 */
	private int PAGE_NUM = 4;
	private EditText mSearchtext;
	private int mPageCount = 0;
	private int mPosition = 0 ;
	private int malive;
	private String mpath;
	private String mcid;
	private String muid;
    private boolean msubscribe;
    private boolean mpublish;
    /**
     * Static, so all instances share it; each onResume takes at most one entry, matched to a
     * camera by its cid and carrying the new subscribed flag.
     */
    protected static ArrayList<JSONObject> mModifyList = new ArrayList<JSONObject>();
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mCameraList = new ArrayList<MySpotCamListItem>();
		mCameraList.clear();	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(
				R.layout.fragment_grid_layout, container, false);
		setHasOptionsMenu(true);
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		mIndicator = (IndicatorView) rootView.findViewById(R.id.indicator);
		// Starts with no page dots; the total is raised only when a load produces more than one
		// page.
		mIndicator.updateTotal(0);
		((MainFragmentActivity)getActivity()).setActionBarTitle(getString(R.string.now_on_air_page_title));
	return rootView;
	}

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// This runs before onResume, so on the first load mDialog is still null and no progress
		// dialog appears.
		initCameraList();
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		    {
		        @Override
		        public void onPageScrollStateChanged(int arg0)
		        {
		        }

		        @Override
		        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		        {
		        }

		        @Override
		        public void onPageSelected(int position) 
		        {
	               DBLog.d("onPageSelected","position "+position+" mPageCount) "+mPageCount+" mCameraList.size() "+mCameraList.size()+" loadmore "+loadmore);
		          if(position < mPageCount)
		          {
		              do{
		            	  mIndicator.setIndex(position);
	            	  	  // on the last page, fetch the next batch unless everything is loaded
	            	  	  if(position == (mPageCount - 1) && loadmore!=1 && !mLoadingMore)
	            	      {
	            		  	  // With an empty list there is nothing to page past, so no request is
	            		  	  // sent.
	            		  	  if(mCameraList.size()!=0)
	            		  	  {
	            		  		loadMoreCameraList();
	            		  	  }
	            		  	  else
	            		  	  {
	            		  		  break;
	            		  	  }
	            	      }
		          }while(false); 
		          }
		          else
		          {
		        	  // A position at or beyond the known page count resets the indicator to the
		        	  // first dot.
		        	  mIndicator.setIndex(0);
		          }
		       }	
		    });
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		DBLog.d("onPageSelected","onResume ");
		mDialog = new ProgressDialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage(getString(R.string.dialog_please_wait));
		mDialog.setIndeterminate(true);
		mDialog.setCanceledOnTouchOutside(false);
		
		// Only the head entry is consumed on each resume, and it is removed even when no camera
		// matches its cid.
		if(mModifyList.size()>0)
		{
	        int i = 0 ;
	        JSONObject jObject = mModifyList.get(0);
	        mModifyList.remove(0);
	        for(MySpotCamListItem item : mCameraList)
	    	{
	        	try {
					if(item.getCid().equals(jObject.getString("cid")))
					{
						item.setSubcribed(jObject.getBoolean("subscribed"));
						// The icon is looked up by the tag Subscribe-i, where i is the camera's
						// index in the whole mCameraList, so the page views must tag icons with
						// that list-wide index.
						ImageButton mSubscribeIcon = (ImageButton)mViewPager.findViewWithTag("Subscribe" + "-"
				        		+i);
						if(mSubscribeIcon != null)
						{
							if(jObject.getBoolean("subscribed"))
							{
								mSubscribeIcon.setVisibility(View.VISIBLE);
							}
							else
							{
								mSubscribeIcon.setVisibility(View.INVISIBLE);
							}
						}
						// Stops at the first matching cid; any later camera with the same cid
						// keeps its old flag.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		i++;
	    	}
		}
	}

	@Override
	public void onPause()
	{
		   super.onPause();
	   	   DBLog.d("onPageSelected","onPause() ");
	   	   if(mDialog!=null && mDialog.isShowing()) {
	        		mDialog.dismiss();
			    }

			    mDialog=null;
	 
	}
	@Override
	public void onStop()
	{
		   super.onStop();
	   	   DBLog.d("onPageSelected","onStop() ");
		   // Clearing the end-of-list flag lets the next visit to the last page try to fetch more
		   // cameras.
		   loadmore = 0 ;
		   
	}
	@Override
	public void onDestroy()
	{
		 super.onDestroy();
		 DBLog.d("onPageSelected","onDestroy() ");
	}
	@Override
	public void onStart()
	{
		super.onStart();
		DBLog.d("onPageSelected","onStart() ");
	}
	
	private void initCameraList()
	{	
		if(this.getActivity() != null && mDialog!=null && !mDialog.isShowing())
		    mDialog.show();
		// Clearing first makes a reload start from offset zero rather than adding to old entries.
		mCameraList.clear();	
		TestAPI aAPI = new TestAPI();	
		aAPI.listNowOnAir(0, mLoadCount, null, new TestAPI.TestAPICancelCallback<ArrayList<MySpotCamListItem>> ()
		{
			@Override
			public void onComplete(ArrayList<MySpotCamListItem> aCameraList)
			{
				if(getActivity() != null && mDialog!=null && mDialog.isShowing()) 
					mDialog.dismiss();
				if(!aCameraList.isEmpty())
				{
					for(int i = 0; i < aCameraList.size(); i++)
					{
						mCameraList.add(aCameraList.get(i));
					}
				}
				else
				{
					if(getActivity() != null)
						Toast.makeText(getActivity().getApplicationContext(),R.string.no_camera_on_air_now,Toast.LENGTH_SHORT).show();
				}
				// The page count is size divided by PAGE_NUM, rounded up, and an empty list still
				// counts as one page: 20 cameras give 5 pages, 21 give 6, and 0 give 1.
				mPageCount = mCameraList.size()/PAGE_NUM;
				DBLog.d("initCameraList","mCameraList.size()"+mCameraList.size());
				if((mCameraList.size()%PAGE_NUM == 0) && mCameraList.size()!=0) {
				}
				else
				{
					mPageCount = mPageCount + 1;
				}
				// With a single page the indicator total is left as it was.
				if(mPageCount > 1)
				{
					mIndicator.updateTotal(mPageCount);
				}
				DBLog.d("initCameraList","mPageCount"+mPageCount);
				mPagerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(boolean isCancelled) 
			{
				DBLog.d("test", "get Camera List fail");
				// On failure the list stays empty after the earlier clear, and the page count is
				// not changed.
				if(mDialog!=null && mDialog.isShowing()) 
					mDialog.dismiss();
				
			}
		});
	}
	
	private void loadMoreCameraList()
	{
		DBLog.d("onPageSelected","loadMoreCameraList mCameraList.size() "+mCameraList.size());
		DBLog.d("onPageSelected"," mLoadCount "+mLoadCount);
		TestAPI aAPI = new TestAPI();
		mLoadingMore = true;
		// Requests the next batch using the current list size as the offset, so with 20 cameras
		// loaded it fetches from index 20.
		aAPI.listNowOnAir(mCameraList.size(),mLoadCount,"",new TestAPI.TestAPICancelCallback<ArrayList<MySpotCamListItem>> ()
		{
			@Override
			public void onComplete(ArrayList<MySpotCamListItem> aCameraList)
			{
				mLoadingMore = false;
				if(!aCameraList.isEmpty())
				{
					for(int i = 0; i < aCameraList.size(); i++)
					{
						mCameraList.add(aCameraList.get(i));
					}
				}
				
				// a short batch means there is nothing more to load
				if(aCameraList.size()<mLoadCount)
				{
					loadmore = 1 ;
				}
				// Same rounding as the first load: 20 cameras plus a batch of 7 gives 27 cameras
				// and 7 pages.
				mPageCount = mCameraList.size()/PAGE_NUM;
				if((mCameraList.size()%PAGE_NUM == 0) && (mCameraList.size()!=0)) {
				}
				else
				{
					mPageCount = mPageCount + 1;
				}
				if(mPageCount > 1)
				{
					mIndicator.updateTotal(mPageCount);
				}
				mPagerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(boolean isCancelled)
			{
				// Clearing the busy flag on failure lets the next visit to the last page try
				// again.
				mLoadingMore = false;
			}
		});
	}
	
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
	{
	
		public ScreenSlidePagerAdapter(FragmentManager fm) 
	    {
	        super(fm);
	    }
	
		@Override
		public Fragment getItem(int position) 
	    {
			// Collects up to PAGE_NUM cameras for this page: page 2 takes indices 8 to 11, and
			// page 6 of a 27-camera list takes only indices 24 to 26.
			ArrayList<MySpotCamListItem> list = new ArrayList<MySpotCamListItem>();
			list.clear();
			for (int i = 0; i < PAGE_NUM; i++) 
			 {
	            if (mCameraList.size() > (PAGE_NUM * position + i)) 
	            {
	                DBLog.d("ScreenSlidePagerAdapter", "index:" + (PAGE_NUM * position + i));
	                list.add(mCameraList.get(PAGE_NUM * position + i));// 设置项
	            }
	         }
			 DBLog.d("ScreenSlidePagerAdapter","position:"+position);
			 DBLog.d("ScreenSlidePagerAdapter","mPageCount "+mPageCount);

			 // Each page gets its own slice and also the whole shared list.
			 return MultiCamPageFragment.create(position,list,mCameraList,1,getActivity());
	    }
	
		@Override
	    public int getCount() 
	    {
			return mPageCount;
	    }
		
		@Override
		public int getItemPosition(Object object) 
	    {
			// Returning POSITION_NONE makes every notifyDataSetChanged discard and recreate all
			// pages, so each page picks up its new slice after a load.
			return POSITION_NONE;
	    }
	}
	
	/**
	 * Gets the live stream URL for the tapped camera, where position indexes mCameraList, then
	 * passes it to goToIpCamActivity. If the URL request fails, the user is sent to LoginActivity
	 * instead.
	 */
	public void onItemClick(int position)
	{
		MySpotCamListItem cameraItem = mCameraList.get(position);
		
		TestAPI aAPI = new TestAPI();
		if(mDialog!=null && !mDialog.isShowing())
		 mDialog.show();
          aAPI.liveRtmpUrl(cameraItem.getCid(), cameraItem.getUid(),new TestAPI.TestAPICallback<String>()
		  {
			  String mPath ="";
			@Override
			public void onComplete(String path)
			{
				if(mDialog!=null && mDialog.isShowing()) 
					mDialog.dismiss();
				mPath = path;
				mPosition = position;
				goToIpCamActivity(cameraItem,mPath);
			}
		    @Override
			public void onFail() 
			{
		    	if(mDialog!=null && mDialog.isShowing()) 
					mDialog.dismiss();
                 Intent refresh_aIntent = new Intent(getActivity(), LoginActivity.class);
                 refresh_aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(refresh_aIntent);
			}
		});
	}
	
	public void onSettingItemClick(int position)
	{
		MySpotCamListItem cameraItem = mCameraList.get(position);
		// An alive value of 2 blocks the settings screen, and the user only sees a toast.
		if(cameraItem.getAlive() == 2)
		{
			Toast.makeText(getActivity(), R.string.toast_camera_notalive_info, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent SettingIntent = null;
		SettingIntent = new Intent(getActivity(), IpCamFragmentActivity.class);
		// Opens tab index 3 of the camera screen; no camera identifiers are put in this intent.
		SettingIntent.putExtra("current_tab", 3);
		SettingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(SettingIntent);    
	}
	
	/**
	 * Fetches the camera's time zone list, stores the UTC offset of the current zone in the
	 * application object, then opens the camera screen with the camera's fields and the stream
	 * URL. Nothing opens if the data is null or the current index is outside the list.
	 */
	private void goToIpCamActivity(final MySpotCamListItem item,final String path)
	{	
		TestAPI aAPI = new TestAPI();
		aAPI.listTimeZone(item.getCid(),item.getUid(),new TestAPI.TestAPICallback<TimeZoneData>()
		{

			@Override
			public void onComplete(TimeZoneData aData) {
				// The callback can arrive after the fragment is detached; without an activity
				// there is nothing to launch from.
				if (getActivity() == null) return;
				DBLog.d("listTimeZone","onComplete");
		        if(aData!=null)
		        {
				    int index=aData.getCurrentTimeZone();
					if(index<aData.getTimeZoneList().size())
					{
						TimeZoneData.TimeZoneItem tzData = aData.getTimeZoneList().get(index);
						MySpotCamGlobalVariable temp = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
						temp.setTimeOffset(tzData.getIntBaseUtcOffset());
						DBLog.d("TimeZoneOffset","timeOffset:"+temp.getTimeOffset()+ " item.getIntBaseUtcOffset() " + tzData.getIntBaseUtcOffset());
						Intent intent = new Intent(getActivity(),IpCamFragmentActivity.class);
						intent.putExtra("cid", item.getCid());
						intent.putExtra("uid", item.getUid());
						intent.putExtra("sn", item.getSN());
						intent.putExtra("publish", item.getPublished());
						intent.putExtra("subscribe", item.getSubcribed());
						intent.putExtra("liveUrl", path);
						intent.putExtra("alive", item.getAlive());
						intent.putExtra("plandays", item.getPlanDays());
						intent.putExtra("timeoffset", tzData.getIntBaseUtcOffset());
						intent.putExtra("sn", item.getSN());
						// Started for result with RESULT_CODE, but onActivityResult only passes
						// the result on to the superclass.
						startActivityForResult(intent,RESULT_CODE);	
					}
		        }
			}

			@Override
			public void onFail() 
			{
				DBLog.d("listTimeZone","onFail");
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

}
