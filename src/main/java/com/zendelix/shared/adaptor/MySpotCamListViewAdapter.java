/*
 * Turns a list of camera items into phone list rows, where each row is either a camera card or a
 * plan-upgrade promotion, depending on the item's growth-hack flag. getView reuses inflated rows
 * through a view holder kept in the row's tag, so every bind resets the visibility it changes.
 * Camera rows show name, snapshot, status text and icons, and pass settings and go-live taps by
 * list position to one OnButtonClickListener. Promotion rows gather the user's own cameras into
 * fields shared with their click handlers, which open the upgrade web page in WebViewActivity,
 * either directly for one camera or after a choice dialog for several.
 */
package com.zendelix.shared.adaptor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.zendelix.phone.WebViewActivity;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.imageloader.ImageLoader;

import java.util.ArrayList;

public class MySpotCamListViewAdapter extends ArrayAdapter<MySpotCamListItem> {

	private String TAG = "MySpotCamListViewAdapter";
	private final Activity mContext;
	private ArrayList<MySpotCamListItem> mItems;
	public ImageLoader imageLoader;
	private OnButtonClickListener mBtnClicklistener;
	/**
	 * Uid taken from the application object at construction; an item whose uid equals it is
	 * treated as owned, which hides its subscribe button and allows its settings button, battery
	 * icon and upgrade entry.
	 */
	private String mMyUid;
	/**
	 * Language value appended as the lang query parameter of the upgrade URL.
	 */
	private String mLanguage;
	private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;

	/**
	 * Filled by a promotion row: names of owned cameras here and, at the same positions in
	 * mItemIndexes, their indexes in mItems, so dialog choice j maps to
	 * mItems.get(mItemIndexes[j]).
	 */
	private String[] mItemNames;
	private int[] mItemIndexes;
	/**
	 * Index picked in the camera dialog, -1 while nothing is picked; the OK handler navigates only
	 * when it is 0 or more.
	 */
	private int mSelectNum;

	public MySpotCamListViewAdapter(Activity context,
			ArrayList<MySpotCamListItem> items) {
		super(context, R.layout.myspotcam_listview_item, items);

		// The cast requires the application object to be a MySpotCamGlobalVariable; any other
		// Application type throws ClassCastException here.
		MySpotCamGlobalVariable globalApi = (MySpotCamGlobalVariable) context
				.getApplicationContext();
		mMyUid = globalApi.getMyUid();
		mLanguage = globalApi.getLanguageWeb();
		this.mContext = context;
		mItems = items;

		imageLoader = new ImageLoader(context);
		imageLoader.clearCache();
	}

	/**
	 * Child views of one inflated row, looked up once and kept in the row's tag so recycled rows
	 * skip findViewById; the same layout holds both the camera card and the promotion, and getView
	 * hides whichever one is not used.
	 */
	private static class MySpotCamListItemViewHolder {
		int mPosition;

		ImageView mWarnImg;
		TextView mWarnMsg;
		ImageView mPlayIcon;
		ImageButton mSubBtn;
		ImageButton mSettingBtn;
		ImageView mBatIcon;
		TextView mTitle;
		ImageView mLiveView;

		TextView mGrowHackTitle;
		RelativeLayout mCameraItemLayout;
		LinearLayout mGrowthHackLayout;
		LinearLayout mGrowthHackRingPlanLayout;
		LinearLayout mGrowthHackPlanLayout;
		Button mUpgradeNow;
		Button mGoLiveMaskBtn;

		MySpotCamListItemViewHolder(int position, View v) {
			mPosition = position;
			mWarnImg = (ImageView) v
					.findViewById(R.id.myspotcam_listview_item_img);
			mWarnMsg = (TextView) v
					.findViewById(R.id.myspotcam_listview_item_warn_text);
			mPlayIcon = (ImageView) v
					.findViewById(R.id.myspotcam_listview_item_player);
			mSubBtn = (ImageButton) v
					.findViewById(R.id.myspotcam_listview_subscribe_btn);
			mSettingBtn = (ImageButton) v
					.findViewById(R.id.myspotcam_listview_setting_btn);
			mBatIcon = (ImageView) v
					.findViewById(R.id.myspotcam_listview_battery);
			mTitle = (TextView) v
					.findViewById(R.id.myspotcam_listview_item_title);
			mLiveView = (ImageView) v
					.findViewById(R.id.myspotcam_listview_item_view);

			mGrowHackTitle = (TextView) v.findViewById(R.id.text_title);
			mCameraItemLayout = (RelativeLayout) v
					.findViewById(R.id.layout_main_camera_item);
			mGrowthHackLayout = (LinearLayout) v
					.findViewById(R.id.layout_main_growth_hack);
			mGrowthHackRingPlanLayout = (LinearLayout) v
					.findViewById(R.id.layout_plan_ring_option);
			mGrowthHackPlanLayout = (LinearLayout) v
					.findViewById(R.id.layout_plan_option);
			mUpgradeNow = (Button) v.findViewById(R.id.btn_growthhack_upgradenow);

			mGoLiveMaskBtn = (Button) v.findViewById(R.id.myspotcam_listview_golive_button);
		}
	}

	/**
	 * Ids are declared stable while ArrayAdapter's getItemId returns the position, so an id
	 * matches its item only as long as the list order does not change.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LayoutInflater inflater = mContext.getLayoutInflater();
		MySpotCamListItemViewHolder holder;

		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// created; otherwise the holder is read back from the tag set here.
		if (v == null) {
			v = inflater.inflate(R.layout.myspotcam_listview_item, null, true);

			// Creates a ViewHolder and stores references to the child
			// views we want to bind data to.
			holder = new MySpotCamListItemViewHolder(position, v);

			v.setTag(holder);
			// A focusable button inside a ListView row keeps the row itself from receiving item
			// clicks, so the subscribe button is made non-focusable.
			holder.mSubBtn.setFocusable(false);
		} else {
			holder = (MySpotCamListItemViewHolder) v.getTag();
		}

		// Growth hack promotion item
		if (mItems.get(position).getIsGrowthHack() == true) {
			holder.mCameraItemLayout.setVisibility(View.GONE);
			// With neither display flag set, both the camera card and the promotion layout end up
			// gone, leaving an empty row.
			if (mItems.get(position).getShowGrowthHack() == true
					|| mItems.get(position).getShowGrowthRingHack() == true) {
				// The ring promotion wins: when both flags are true, the ring title and ring plan
				// options are shown.
				if (mItems.get(position).getShowGrowthRingHack() == true) {
					holder.mGrowHackTitle.setText(R.string.GrowthHackRing_Title);
					holder.mGrowthHackRingPlanLayout.setVisibility(View.VISIBLE);
					holder.mGrowthHackPlanLayout.setVisibility(View.GONE);
				} else {
					holder.mGrowHackTitle.setText(R.string.GrowthHack_Title);
					holder.mGrowthHackRingPlanLayout.setVisibility(View.GONE);
					holder.mGrowthHackPlanLayout.setVisibility(View.VISIBLE);
				}

				int itemCount = 0;
				// Counts owned cameras among every item except the last, since the loop stops at
				// size - 1; the fill loop below uses the same bound, so the count and the number
				// of array slots always agree.
				for (int i = 0; i < mItems.size() - 1; i++) {
					if (mMyUid.equals(mItems.get(i).getUid())) {
						itemCount++;
					}
				}

				// Arrays are rebuilt only when at least one owned camera was found. Example: owned
				// cameras at indexes 0 and 2 give mItemNames {name0, name2} and mItemIndexes {0,
				// 2}.
				if (itemCount != 0) {
					mItemNames = new String[itemCount];
					mItemIndexes = new int[itemCount];
					int j = 0;
					for (int i = 0; i < mItems.size() - 1; i++) {
						if (mMyUid.equals(mItems.get(i).getUid())) {
							mItemNames[j] = mItems.get(i).getName();
							mItemIndexes[j] = i;
							j++;
						}
					}
				}
				mSelectNum = -1;

				holder.mGrowthHackLayout.setVisibility(View.VISIBLE);
				// Several owned cameras need a choice first, a single camera goes straight to its
				// page, and with none no handler is attached here.
				if (itemCount > 1) {
					holder.mUpgradeNow.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reset on every tap so the OK button cannot act on a choice made in
							// an earlier dialog.
							mSelectNum = -1;
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle(mContext.getString(R.string.GrowthHack_Upgrade_SelectCamera));
							// No entry is preselected (-1); each tap on an entry records its index
							// into mItemNames.
							builder.setSingleChoiceItems(mItemNames, -1, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mSelectNum = which;
								}
							});

							builder.setPositiveButton(mContext.getString(R.string.GrowthHack_Ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									DBLog.d("Debug", "mSelectNum = " + mSelectNum);

									// OK without a picked camera just closes the dialog. Example:
									// picking the second entry gives mSelectNum 1, so the page for
									// mItems.get(mItemIndexes[1]) opens.
									if (mSelectNum >= 0) {
										// turn to upgrade page with uid & cid
										DBLog.d("Debug", "Turn to upgrade webpage");
										Intent myIntent = new Intent(mContext, WebViewActivity.class);
										// The URL is the host_server_ip string, then
										// /upgrade/mobile_upgrade_index/, the camera's uid and cid
										// as path segments, and lang=mLanguage; WebViewActivity
										// receives it under the url extra.
										myIntent.putExtra("url", mContext.getString(R.string.host_server_ip) + "/upgrade/mobile_upgrade_index/" + mItems.get(mItemIndexes[mSelectNum]).getUid() + "/" + mItems.get(mItemIndexes[mSelectNum]).getCid() + "?lang=" + mLanguage);
										mContext.startActivity(myIntent);
									}
								}
							});

							builder.show();
						}
					});
				} else if (itemCount == 1) {
					holder.mUpgradeNow.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							// turn to upgrade page with uid & cid
							Intent myIntent = new Intent(mContext, WebViewActivity.class);

							// With a single owned camera its index is at mItemIndexes[0], so no
							// dialog is needed.
							myIntent.putExtra("url", mContext.getString(R.string.host_server_ip) + "/upgrade/mobile_upgrade_index/" + mItems.get(mItemIndexes[0]).getUid() + "/" + mItems.get(mItemIndexes[0]).getCid() + "?lang=" + mLanguage);

							mContext.startActivity(myIntent);
						}
					});
				}
			} else {
				holder.mGrowthHackLayout.setVisibility(View.GONE);
			}
		} else {
			holder.mGrowthHackLayout.setVisibility(View.GONE);
			holder.mCameraItemLayout.setVisibility(View.VISIBLE);
			holder.mTitle.setText(mItems.get(position).getName());

			// The subscribe button shows only for cameras whose uid differs from mMyUid; INVISIBLE
			// rather than GONE keeps its space in the row.
			if (!mMyUid.equals(mItems.get(position).getUid())) {
				holder.mSubBtn.setVisibility(View.VISIBLE);
			} else {
				holder.mSubBtn.setVisibility(View.INVISIBLE);
			}
			// Defaults are reset on every bind because rows are recycled: warning visible, battery
			// and settings hidden, and the alive-state branches below turn them back on as needed.
			holder.mWarnMsg.setVisibility(View.VISIBLE);
			holder.mWarnImg.setVisibility(View.VISIBLE);
			holder.mBatIcon.setVisibility(View.GONE);
			holder.mSettingBtn.setVisibility(View.GONE);

			// The position goes into the button's tag and is read back on click, so the listener
			// gets the position last bound to this view, even after the view is reused for another
			// row.
			holder.mSettingBtn.setTag(position);
			holder.mSettingBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Taps are ignored until setOnButtonClickListener has supplied a listener.
					if (mBtnClicklistener != null) {
						mBtnClicklistener.onSettingClick((Integer) v.getTag());
					}
				}
			});

			holder.mGoLiveMaskBtn.setTag(position);
			holder.mGoLiveMaskBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mBtnClicklistener != null) {
						mBtnClicklistener.onGoLiveClick((Integer) v.getTag());
					}
				}
			});

			DBLog.d(TAG, "[getView] - Item position = " + position);
			DBLog.d(TAG, "[getView] - Item Name = "
					+ mItems.get(position).getName());
			DBLog.d(TAG, "[getView] - Item url = "
					+ mItems.get(position).getImageUrl());
			DBLog.d(TAG, "[getView] - Item alive = "
					+ mItems.get(position).getAlive());
			DBLog.d(TAG, "[getView] - Item getShowPicture = "
					+ mItems.get(position).getShowPicture());
			DBLog.d(TAG, "[getView] - Item batLevel = "
					+ mItems.get(position).getBatteryLevel());

			holder.mLiveView.setAdjustViewBounds(true);
			holder.mLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.mLiveView.setPadding(0, 0, 0, 0);

			holder.mLiveView.bringToFront();
			holder.mGoLiveMaskBtn.bringToFront();
			if (mItems.get(position).getShowPicture() == true) {
				imageLoader.DisplayImage(mItems.get(position).getImageUrl(),
						holder.mLiveView, holder.mPlayIcon);
			} else {
				imageLoader.DisplayImage(null, holder.mLiveView);
				holder.mPlayIcon.setVisibility(View.GONE);
			}

			// Alive codes 0 to 3 choose the status image and text; owned cameras get the settings
			// button in states 0, 1 and 3 but not in state 2.
			if (mItems.get(position).getAlive() == 0) {
				if (mMyUid.equals(mItems.get(position).getUid())) {
					holder.mSettingBtn.setVisibility(View.VISIBLE);
				}
				holder.mWarnImg.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.my_img_turnoff));
				holder.mWarnMsg.setText(mContext.getResources().getString(
						R.string.PhoneMyspotcam_Item_Offline_Text));
			} else if (mItems.get(position).getAlive() == 1) {
				if (mMyUid.equals(mItems.get(position).getUid())) {
					holder.mSettingBtn.setVisibility(View.VISIBLE);

					MySpotCamGlobalVariable globalApi = (MySpotCamGlobalVariable) mContext
							.getApplicationContext();
					// The camera type is derived from the item's serial number; only the two ring
					// types show a battery icon, and only while alive is 1.
					mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mItems.get(position).getSN());
					if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING
						|| mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
						int batLevel = mItems.get(position).getBatteryLevel();
						// Battery buckets: 75 and above gives icon 3, 50 to 74 icon 2, 25 to 49
						// icon 1, and anything lower, negatives included, icon 0; for example 60
						// selects icon_battery_b_2.
						if (batLevel >= 75)
							holder.mBatIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_battery_b_3));
						else if (batLevel >= 50 && batLevel < 75)
							holder.mBatIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_battery_b_2));
						else if (batLevel >= 25 && batLevel < 50)
							holder.mBatIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_battery_b_1));
						else
							holder.mBatIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_battery_b_0));

						holder.mBatIcon.setVisibility(View.VISIBLE);
					}
				}
				holder.mWarnImg.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.my_img_disconnect));
				holder.mWarnMsg.setText(mContext.getResources().getString(
						R.string.Loading));
			} else if (mItems.get(position).getAlive() == 2) {
				holder.mWarnImg.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.my_img_disconnect));
				holder.mWarnMsg.setText(mContext.getResources().getString(
						R.string.PhoneMyspotcam_Item_Disconnect_Text));
			} else if (mItems.get(position).getAlive() == 3) {
				if (mMyUid.equals(mItems.get(position).getUid())) {
					holder.mSettingBtn.setVisibility(View.VISIBLE);
				}
				holder.mWarnImg.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.my_img_sleep));
				holder.mWarnMsg.setText(mContext.getResources().getString(
						R.string.PhoneMyspotcam_Item_Sleep_Text));
			}
		}
		return v;
	}

	/**
	 * OnButtonClickListener
	 * 
	 * To notify onButtonItem Click
	 */
	public interface OnButtonClickListener {
		void onSettingClick(int position);
		void onGoLiveClick(int position);
	}

	/**
	 * Holds a single listener: a later call replaces the earlier one, and null makes settings and
	 * go-live taps do nothing.
	 */
	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mBtnClicklistener = listener;
	}

	public void restart() {
	}

	public void shutdown() {
	}

}
