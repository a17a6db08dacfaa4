/*
 * Binds a list of camera items to list rows, each showing a title, a live image or a status
 * warning, and a subscribe toggle button. getView reuses rows through a view holder kept in the
 * row's tag, and on every call it points the holder at the current item and position. The holder's
 * click listener reads that current item. A tap flips the button image and the item's subscribed
 * flag at once, then calls TestAPI.subcribeNowOnAirCam on a new thread. The adapter keeps the same
 * list object it passes to the superclass, so changes to that list are seen by getCount, getItem
 * and getView.
 */
package com.zendelix.shared.adaptor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.R;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.imageloader.ImageLoader;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;

public class NowOnAirListViewForPadAdapter extends ArrayAdapter<MySpotCamListItem> {
	private final Activity mContext;
	/**
	 * Same list object given to the superclass; every row lookup reads it directly by position.
	 */
	private ArrayList<MySpotCamListItem> cameraList;
	public ImageLoader imageLoader;

	public NowOnAirListViewForPadAdapter(Activity context, ArrayList<MySpotCamListItem> objects) {
		super(context, R.layout.myspotcam_listview_item, objects);
		mContext = context;
		cameraList = objects;
		// One loader per adapter, with its cache emptied at construction so no image from an
		// earlier adapter is reused.
		imageLoader = new ImageLoader(mContext);
		imageLoader.clearCache();
	}
	@Override
	public int getCount() {
		return cameraList.size();
	}
	@Override
	public MySpotCamListItem getItem(int position) {
		return cameraList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes if the list is reordered.
		return position;
	}
	@Override
	public View getView(final int mPosition, View convertView, ViewGroup parent) {
		View rowView = convertView;
		LayoutInflater inflater = mContext.getLayoutInflater();
		NowOnAirListItemViewHolder viewHolder;
		if (convertView == null) {
			// The row is inflated without a parent, so the list view attaches it itself.
			rowView = inflater.inflate(R.layout.myspotcam_listview_item, null, true);
			viewHolder = new NowOnAirListItemViewHolder(rowView);
			rowView.setTag(viewHolder);

			// now on air view holder setting for pad
			viewHolder.mSubBtn.setVisibility(View.VISIBLE);
			viewHolder.mSubBtn.setFocusable(false);
			viewHolder.mWarnMsg.setVisibility(View.VISIBLE);
			viewHolder.mLiveView.setAdjustViewBounds(true);
			viewHolder.mLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.mLiveView.setPadding(0, 0, 0, 0);
		} else {
			viewHolder = (NowOnAirListItemViewHolder) rowView.getTag();
		}
		// The click listener acts on whatever mCameraItem holds, so it must be rebound on every
		// call or a tap would toggle the item the row showed before.
		viewHolder.mCameraItem = cameraList.get(mPosition);
		viewHolder.mPosition = mPosition;
		viewHolder.mLiveView.bringToFront();

		// The icon is set on every bind so a recycled row does not keep the previous item's
		// subscribed state.
		if (cameraList.get(mPosition).getSubcribed()) {
			viewHolder.mSubBtn.setImageResource(R.drawable.btn_sub_o);
		} else {
			viewHolder.mSubBtn.setImageResource(R.drawable.btn_sub);
		}
		viewHolder.mTitle.setText(cameraList.get(mPosition).getName());
		// Alive 1 loads the live image and clears the warning text. 0, 2 and 3 clear the image and
		// set the warning text. Any other value changes neither the image nor the text.
		if (cameraList.get(mPosition).getAlive() == 1) {					
			viewHolder.mWarnMsg.setText("");
			imageLoader.DisplayImage(cameraList.get(mPosition).getImageUrl(), viewHolder.mLiveView);
		} else if (cameraList.get(mPosition).getAlive() == 0) {
			imageLoader.DisplayImage(null, viewHolder.mLiveView);
			viewHolder.mWarnMsg.setText(mContext.getString(R.string.PhoneMyspotcam_Item_Offline_Text));  // Offline
		} else if (cameraList.get(mPosition).getAlive() == 2) {
			imageLoader.DisplayImage(null, viewHolder.mLiveView);
			viewHolder.mWarnMsg.setText(mContext.getString(R.string.PhoneMyspotcam_Item_Disconnect_Text));  // Disconnect
		} else if (cameraList.get(mPosition).getAlive() == 3) {
			imageLoader.DisplayImage(null, viewHolder.mLiveView);
			viewHolder.mWarnMsg.setText(mContext.getString(R.string.PhoneMyspotcam_Item_Sleep_Text));  //Sleep
		}

		return rowView;
	}

	static class NowOnAirListItemViewHolder {
		TextView mWarnMsg;
		ImageButton mSubBtn;
		TextView mTitle;
		ImageView mLiveView;
		int mGetImage = 0;
		ImageView mWarnImg;
		MySpotCamListItem mCameraItem;
		int mPosition;
		NowOnAirListItemViewHolder(View v) {
			mWarnMsg = (TextView)v.findViewById(R.id.myspotcam_listview_item_warn_text);
			mSubBtn= (ImageButton)v.findViewById(R.id.myspotcam_listview_subscribe_btn);
			mTitle = (TextView)v.findViewById(R.id.myspotcam_listview_item_title);
			mLiveView = (ImageView)v.findViewById(R.id.myspotcam_listview_item_view);
			mSubBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is captured in a final local so the background call uses the tapped
					// item even if the row is rebound before the thread runs.
					final MySpotCamListItem item = mCameraItem;
					// The icon and the flag change right away on the main thread; the outcome of
					// the TestAPI call is not waited for and does not change them.
					if (mCameraItem.getSubcribed()) {
						mSubBtn.setImageResource(R.drawable.btn_sub);
						new Thread(new Runnable() {
							@Override
							public void run() {
								TestAPI ta = new TestAPI();
								ta.subcribeNowOnAirCam(item.getUid(), item.getCid(), false);
							}
						}).start();
						mCameraItem.setSubcribed(false);
					} 
					else {
						mSubBtn.setImageResource(R.drawable.btn_sub_o);
						new Thread(new Runnable() {
							@Override
							public void run() {
								TestAPI ta = new TestAPI();
								ta.subcribeNowOnAirCam(item.getUid(), item.getCid(), true);
							}
						}).start();
						mCameraItem.setSubcribed(true);
					}
				}
			});
		}
	}
}
