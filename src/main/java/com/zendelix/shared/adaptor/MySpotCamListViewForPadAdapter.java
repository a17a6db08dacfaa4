/*
 * Binds camera items to reduced list rows for a tablet screen: title, subscribe button, status
 * text and snapshot only. getView reuses inflated rows through a view holder kept in the row's
 * tag, and the item's alive code decides whether the snapshot is loaded or cleared and which
 * status text appears.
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
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.imageloader.ImageLoader;

import java.util.ArrayList;

public class MySpotCamListViewForPadAdapter extends ArrayAdapter<MySpotCamListItem> {

	private final Activity mContext;
	private ArrayList<MySpotCamListItem> mItems;
	private String mMyUid;

	public ImageLoader imageLoader;

	public MySpotCamListViewForPadAdapter(Activity context,
			ArrayList<MySpotCamListItem> items) {
		super(context, R.layout.myspotcam_listview_item, items);

		// Items whose uid equals this value count as owned, which hides their subscribe button;
		// the cast requires the application object to be a MySpotCamGlobalVariable.
		mMyUid = ((MySpotCamGlobalVariable) context.getApplicationContext())
				.getMyUid();
		this.mContext = context;
		mItems = items;

		imageLoader = new ImageLoader(context);
		imageLoader.clearCache();
	}

	static class MySpotCamListItemViewHolder {
		int mPosition;

		TextView mWarnMsg;
		ImageButton mSubBtn;
		TextView mTitle;
		ImageView mLiveView;

		MySpotCamListItemViewHolder(int position, View v) {
			mPosition = position;

			mWarnMsg = (TextView)v.findViewById(R.id.myspotcam_listview_item_warn_text);
			mSubBtn = (ImageButton)v.findViewById(R.id.myspotcam_listview_subscribe_btn);
			mTitle = (TextView)v.findViewById(R.id.myspotcam_listview_item_title);
			mLiveView = (ImageView)v.findViewById(R.id.myspotcam_listview_item_view);
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LayoutInflater inflater = mContext.getLayoutInflater();
		MySpotCamListItemViewHolder holder;

		if (v == null) {
			v = inflater.inflate(R.layout.myspotcam_listview_item, null, true);

			// Creates a ViewHolder and stores references to the child
			// views we want to bind data to.
			holder = new MySpotCamListItemViewHolder(position, v);

			v.setTag(holder);
			// Non-focusable so the button does not take item clicks away from the ListView row.
			holder.mSubBtn.setFocusable(false);
		}
		else {
			holder = (MySpotCamListItemViewHolder) v.getTag();
		}

		holder.mTitle.setText(mItems.get(position).getName());

		if (!mMyUid.equals(mItems.get(position).getUid())) {
			holder.mSubBtn.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space, so the row layout does not shift between owned
			// and other cameras.
			holder.mSubBtn.setVisibility(View.INVISIBLE);
		}
		holder.mWarnMsg.setVisibility(View.VISIBLE);

		// Only alive code 1 loads the snapshot from the item's URL; every other code clears the
		// image with a null URL, and codes 0, 2 and 3 then choose the offline, disconnect and
		// sleep texts.
		if(mItems.get(position).getAlive() != 1) imageLoader.DisplayImage(null, holder.mLiveView);
		if(mItems.get(position).getAlive() == 1) {
			imageLoader.DisplayImage(mItems.get(position).getImageUrl(), holder.mLiveView);
		}
		else if(mItems.get(position).getAlive() == 0) {
			holder.mWarnMsg.setText(mContext.getString(R.string.PhoneMyspotcam_Item_Offline_Text));
		}
		else if(mItems.get(position).getAlive() == 2) {
			holder.mWarnMsg.setText(mContext.getString(R.string.PhoneMyspotcam_Item_Disconnect_Text));
		}
		else if(mItems.get(position).getAlive() == 3) {
			holder.mWarnMsg.setText(mContext.getString(R.string.PhoneMyspotcam_Item_Sleep_Text));
		}

		holder.mLiveView.setAdjustViewBounds(true);
		holder.mLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.mLiveView.setPadding(0, 0, 0, 0);

		holder.mLiveView.bringToFront();

		return v;
	}

	public void restart() {
	}

	public void shutdown() {
	}

}
