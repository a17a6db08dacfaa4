/*
 * Pages either the list of camera groups or the films of one selected group across a ViewPager,
 * PAGE_NUM (12) items per page, with an indicator tracking the current page. mDisplayMode decides
 * what the adapter builds: mode 0 slices mFilmGroupList, and mode 1 slices the film list of the
 * group at mSelectFilmGroup. onItemClick moves from mode 0 to mode 1 by picking a group; in mode 1
 * it requests a playback item from TestAPI, then opens PlayFilmActivity, or LoginActivity on
 * failure. recoverDisplayMode, called from onResume and by the host activity through its Callback
 * interface, returns to mode 0 and recomputes the page count. One shared progress dialog is shown
 * while data is pending and dismissed when groups are shown or a playback request ends.
 */
package com.zendelix.pad;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.custom.MyFilmGroupListItem;
import com.zendelix.shared.custom.MyFilmListItem;
import com.zendelix.shared.custom.PlaybackItem;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.IndicatorView;

import java.util.ArrayList;

public class MyFilmFragment extends Fragment implements MainFragmentActivity.Callback {

	/**
	 * Static handle returned by getInstnace; it is set in onCreate and cleared in onDestroy only
	 * while it still points to this fragment, so destroying an older instance does not clear a
	 * newer one.
	 */
	private static MyFilmFragment mInstance = null;

	/**
	 * 目前總共有幾頁
	 */
	private int mPageCount = 0;
	/**
	 * 每一頁有幾個檔案的空間
	 */
	private int PAGE_NUM = 12;

	private ArrayList<MyFilmListItem> mFilmList;
	private ArrayList<MyFilmGroupListItem> mFilmGroupList;

	/**
	 * display mode 0: camera group selecting mode 1: file list browsing mode
	 */
	private int mDisplayMode = 0;

	/**
	 * select camera group
	 */
	private int mSelectFilmGroup = 0;

	/**
	 * Pager 的 adapter
	 */
	private PagerAdapter mPagerAdapter;

	/**
	 * 記錄目前在第幾頁
	 */
	private IndicatorView mIndicator;
	private ViewPager mViewPager;

	private ProgressDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		// The dialog is built here because it needs the attached activity; it is reused by every
		// later show and dismiss.
		mDialog = new ProgressDialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage(getString(R.string.dialog_please_wait));
		mDialog.setIndeterminate(true);
		mDialog.setCanceledOnTouchOutside(false);

		mFilmList = new ArrayList<MyFilmListItem>();
		mFilmList.clear();
		mFilmGroupList = new ArrayList<MyFilmGroupListItem>();
		mFilmGroupList.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (mInstance == this) {
			mInstance = null;
		}
	}

	public static MyFilmFragment getInstnace() {
		return mInstance;
	}

	/**
	 * 0: camera group selecting mode 1: file list browsing mode
	 * 
	 * @param mode
	 *            0: camera group selecting mode 1: file list browsing mode
	 */
	public void switchDisplayMode(int mode) {
		// Sets the mode and empties both lists but does not recompute mPageCount or refresh the
		// pager; the dialog stays up until recoverDisplayMode or a playback callback dismisses it.
		mDisplayMode = mode;
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		mFilmList.clear();
		mFilmGroupList.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.pad_myfilm_fragment,
				container, false);

		// 設定 ActionBar
		setHasOptionsMenu(true);

		/**
		 * 設定 Pager
		 */
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

		mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		/**
		 * 設定 Indicator
		 */
		mIndicator = (IndicatorView) rootView.findViewById(R.id.indicator);
		// The indicator starts with zero pages; onResume calls recoverDisplayMode, which sets the
		// real total.
		mIndicator.updateTotal(0);

		((MainFragmentActivity) getActivity())
				.setActionBarTitle(getString(R.string.myfilm_page_title));
		((MainFragmentActivity) getActivity()).setupcontext(this);

		return rootView;
	}

	/**
	 * Adds the film to the group of its camera, creating the group if needed.
	 */
	private void updateFilmGroup(final MyFilmListItem newFile) {

		// Groups are matched by camera id. A new group takes uid, cid, vid and name from the film
		// that created it and is appended, so groups keep the order in which their cameras first
		// appear.
		boolean isCamExist = false;
		for (int i = 0; i < mFilmGroupList.size(); i++) {
			if (mFilmGroupList.get(i).getCid().equals(newFile.getCid())) {
				mFilmGroupList.get(i).addFilmItem(newFile);
				isCamExist = true;
			}
		}

		if (!isCamExist) {
			MyFilmGroupListItem temp = new MyFilmGroupListItem(

			newFile.getUid(), newFile.getCid(), newFile.getVid(),
					newFile.getName());
			mFilmGroupList.add(temp);
			mFilmGroupList.get(mFilmGroupList.size() - 1).addFilmItem(newFile);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}

		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						DBLog.d("onPageSelected", "position:" + position);
						// Clamps the indicator index to mPageCount for any position at or past the
						// page count.
						if (position < mPageCount) {
							mIndicator.setIndex(position);
						} else {
							mIndicator.setIndex(mPageCount);
						}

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

		// Both lists are emptied before returning to group mode, so with zero groups
		// recoverDisplayMode yields one empty page (0 / 12 = 0, then size 0 adds one).
		mFilmList.clear();
		mFilmGroupList.clear();
		recoverDisplayMode();
	}

	@Override
	public void onPause() {
		DBLog.d("test", "[" + this.getClass().getSimpleName() + "-onPause]");
		super.onPause();

		((MainFragmentActivity) getActivity()).resetCustomActionBar();

	}

	public int getDisplayMode() {
		return mDisplayMode;
	}

	/**
	 * 
	 * @param position
	 *            the index of camera group in mFilmGroupList or the index of
	 *            file in the selected group
	 */
	public void onItemClick(int position) {
		if (mDisplayMode == 0) // call from camera group list
		{
			((MainFragmentActivity) getActivity()).showLeftActionBarItem();

			mSelectFilmGroup = position;
			mDisplayMode = 1;
			// re-calculate pager count
			mPageCount = (mFilmGroupList.get(position).getFilmItemArry().size() / PAGE_NUM);
			if (mFilmGroupList.get(mSelectFilmGroup).getFilmItemArry().size()
					% PAGE_NUM != 0
					|| mFilmGroupList.get(mSelectFilmGroup).getFilmItemArry()
							.size() == 0)
				mPageCount++;
			mIndicator.updateTotal(mPageCount);
			// Together with getItemPosition returning POSITION_NONE, this rebuilds every page so
			// they show films instead of groups.
			mPagerAdapter.notifyDataSetChanged();
		} else // call from file list
		{

			if (mDialog != null && !mDialog.isShowing()) {
				mDialog.show();
			}

			// Here position indexes the whole film list of the selected group, not a single page.
			final MyFilmListItem film = (mFilmGroupList.get(mSelectFilmGroup)
					.getFilmItemArry().get(position));
			TestAPI testAPI = new TestAPI();
			testAPI.playbackFilmRtmpUrl(film.getCid(), film.getVid(),
					new TestAPI.TestAPICallback<PlaybackItem>() {

						@Override
						public void onComplete(PlaybackItem item) {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							// The request may finish after the fragment has left its activity; the
							// dialog is still dismissed, but navigation is skipped.
							if (getActivity() == null) {
								return;
							}
							goToFilmActivity(film, item);
						}

						@Override
						public void onFail() {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							if (getActivity() == null) return;
							Intent intent = new Intent(getActivity(),
									com.zendelix.phone.LoginActivity.class);
							// Any failed playback request sends the user to the login screen;
							// CLEAR_TOP removes activities above an existing LoginActivity in the
							// task.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}

					});

		}

	}

	private void goToFilmActivity(final MyFilmListItem film,
			final PlaybackItem item) {
		// Passes the stream URL, duration and name from the playback item, and the file name,
		// start time and ids from the film item.
		Intent intent = new Intent(getActivity(), PlayFilmActivity.class);

		DBLog.d("TAG", item.getStreamUrl());
		intent.putExtra("filmUrl", item.getStreamUrl());
		intent.putExtra("duration", item.getDuringTime());
		intent.putExtra("name", item.getName());
		intent.putExtra("filename", film.getName());
		intent.putExtra("startTime", film.getStartTime());
		intent.putExtra("uid", film.getUid());
		intent.putExtra("cid", film.getCid());
		intent.putExtra("vid", film.getVid());
		startActivity(intent);
	}

	/**
	 * Callback from MainFragmentActivity: returns to camera group mode
	 */

	@Override
	public void recoverDisplayMode() {
		mDisplayMode = 0;

		/** change page count for change view style to Indicator view */
		mPageCount = (mFilmGroupList.size() / PAGE_NUM);
		if (mFilmGroupList.size() % PAGE_NUM != 0 || mFilmGroupList.size() == 0)
			mPageCount++;
		mIndicator.updateTotal(mPageCount);
		mPagerAdapter.notifyDataSetChanged();
		// The camera groups are shown, so the wait is over.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			if (mDisplayMode == 0) {
				ArrayList<MyFilmGroupListItem> tempArry = new ArrayList<MyFilmGroupListItem>();
				tempArry.clear();
				for (int i = 0; i < PAGE_NUM; i++) {
					// Page position covers indices position * 12 through position * 12 + 11,
					// skipping those past the end; with 13 groups, page 1 receives only index 12.
					if (mFilmGroupList.size() > (i + (position * PAGE_NUM))) {
						DBLog.d("ScreenSlidePagerAdapter",
								"index:" + (i + (position * PAGE_NUM)));
						tempArry.add(mFilmGroupList.get(i
								+ (position * PAGE_NUM)));
					}

				}

				return MyFilePageGroupFragment
						.create(position, tempArry, 0);
			} else {
				ArrayList<MyFilmListItem> tempArry = new ArrayList<MyFilmListItem>();
				tempArry.clear();
				for (int i = 0; i < PAGE_NUM; i++) {
					// Same slicing as group mode, applied to the film list of the selected group.
					if (mFilmGroupList.get(mSelectFilmGroup).getFilmItemArry()
							.size() > (i + (position * PAGE_NUM))) {
						DBLog.d("ScreenSlidePagerAdapter",
								"index:" + (i + (position * PAGE_NUM)));
						tempArry.add(mFilmGroupList.get(mSelectFilmGroup)
								.getFilmItemArry().get(i + (position * PAGE_NUM)));
					}
				}

				DBLog.d("ScreenSlidePagerAdapter", "position:" + position);
				return MyFilePageFragment.create(position, tempArry,
						0);
			}
		}

		@Override
		public int getCount() {
			// Only onItemClick and recoverDisplayMode change mPageCount, and each calls
			// notifyDataSetChanged right after.
			return mPageCount;
		}

		@Override
		public int getItemPosition(Object object) {

			// Reporting every page as gone forces recreation on each notifyDataSetChanged, because
			// the same position shows different content after a mode change.
			return POSITION_NONE;
		}

	}

}
