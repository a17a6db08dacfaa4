/*
 * Binds camera items from the given list into rows of the shared camera layout, showing only name
 * and snapshot, or a bare promotion layout for growth-hack items. Count, items and ids come
 * straight from cameraList, and each id equals its position. Controls that never vary by row are
 * set up once when a row is inflated, and getView then reuses that row through the holder stored
 * in its tag.
 */
package com.zendelix.shared.adaptor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendelix.R;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.imageloader.ImageLoader;

import java.util.ArrayList;

public class NowOnAirListViewAdapter extends ArrayAdapter<MySpotCamListItem> {

	private final Activity mContext;
	/**
	 * The same list object handed to the superclass; getCount and getItem read it directly.
	 */
	private ArrayList<MySpotCamListItem> cameraList;
	public ImageLoader imageLoader;

	public NowOnAirListViewAdapter(Activity context, ArrayList<MySpotCamListItem> list) {
		super(context, R.layout.myspotcam_listview_item, list);

		this.mContext = context;
		this.cameraList = list;
		this.imageLoader = new ImageLoader(context);
		this.imageLoader.clearCache();
	}

	/**
	 * Besides the child views, the holder remembers the item and position last bound to the row;
	 * only camera rows update them.
	 */
	static class NowOnAirListItemViewHolder {
		MySpotCamListItem mCameraItem;

		ImageView mWarnImg;
		TextView mWarnMsg;
		ImageButton mSubBtn;
		ImageButton mSettingBtn;
		TextView mTitle;
		ImageView mLiveView;
		ImageView mPlayIcon;

		RelativeLayout mCameraItemLayout;
		LinearLayout mGrowthHackLayout;
		Button mGoLiveMaskBtn;
		int mPosition;

		NowOnAirListItemViewHolder(View v) {
			mWarnImg = (ImageView)v.findViewById(R.id.myspotcam_listview_item_img);
			mWarnMsg = (TextView)v.findViewById(R.id.myspotcam_listview_item_warn_text);
			mSubBtn = (ImageButton)v.findViewById(R.id.myspotcam_listview_subscribe_btn);
			mSettingBtn = (ImageButton)v.findViewById(R.id.myspotcam_listview_setting_btn);
			mTitle = (TextView)v.findViewById(R.id.myspotcam_listview_item_title);
			mLiveView = (ImageView)v.findViewById(R.id.myspotcam_listview_item_view);
			mPlayIcon = (ImageView)v.findViewById(R.id.myspotcam_listview_item_player);

			mCameraItemLayout = (RelativeLayout)v.findViewById(R.id.layout_main_camera_item);
			mGrowthHackLayout = (LinearLayout)v.findViewById(R.id.layout_main_growth_hack);
			mGoLiveMaskBtn = (Button)v.findViewById(R.id.myspotcam_listview_golive_button);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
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
	public View getView(int position, View v, ViewGroup _parent) {
		LayoutInflater inflater = mContext.getLayoutInflater();
		NowOnAirListItemViewHolder holder;

		if (v == null) {
			v = inflater.inflate(R.layout.myspotcam_listview_item, null, true);

			// Creates a ViewHolder and stores references to the child
			// views we want to bind data to.
			holder = new NowOnAirListItemViewHolder(v);

			// The setup below runs once per inflated row. That is enough because getView never
			// touches these controls again, so subscribe, settings and go-live stay hidden and
			// non-focusable on every reuse, and row clicks still reach the ListView.
			v.setTag(holder);

			// Initialize UI
			holder.mSubBtn.setVisibility(View.INVISIBLE);
			holder.mSubBtn.setFocusable(false);
			holder.mWarnMsg.setVisibility(View.VISIBLE);
			holder.mWarnImg.setVisibility(View.VISIBLE);
			holder.mLiveView.setAdjustViewBounds(true);
			holder.mLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.mLiveView.setPadding(0, 0, 0, 0);
			holder.mSettingBtn.setVisibility(View.GONE);
			holder.mSettingBtn.setFocusable(false);
			holder.mGoLiveMaskBtn.setVisibility(View.GONE);
			holder.mGoLiveMaskBtn.setFocusable(false);
		} else {
			holder = (NowOnAirListItemViewHolder) v.getTag();
		}

		// Growth hack promotion item
		if (cameraList.get(position).getIsGrowthHack() == true) {
			// Promotion rows only swap layouts; no title, plan options or handlers are set here.
			holder.mCameraItemLayout.setVisibility(View.GONE);
			holder.mGrowthHackLayout.setVisibility(View.VISIBLE);
		} else {
			holder.mGrowthHackLayout.setVisibility(View.GONE);
			holder.mCameraItemLayout.setVisibility(View.VISIBLE);

			holder.mCameraItem = cameraList.get(position);
			holder.mPosition = position;
			holder.mLiveView.bringToFront();

			holder.mTitle.setText(cameraList.get(position).getName());

			// With a picture, the loader gets the play icon along with the image view; without
			// one, the image is cleared with a null URL.
			if (cameraList.get(position).getShowPicture() == true) {
				imageLoader.DisplayImage(cameraList.get(position).getImageUrl(), holder.mLiveView, holder.mPlayIcon);
			} else {
				imageLoader.DisplayImage(null, holder.mLiveView);
				// INVISIBLE keeps the play icon's space in the layout.
				holder.mPlayIcon.setVisibility(View.INVISIBLE);
			}
		}

		return v;
	}

}
