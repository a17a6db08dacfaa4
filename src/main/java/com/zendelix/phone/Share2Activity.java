/*
 * Lists the users a camera (cid) is shared with and lets the owner block, reopen or stop sharing
 * each one, invite more people, or make the camera private again. onResume checks the app-wide
 * uid, then asks the server for the published state and for the share list. An empty list closes
 * this screen and opens Share1Activity. List rows report checkbox and remove events through
 * ExtendedTextCompoundViewCallback. These trigger the block, reopen or stop-sharing requests, and
 * on a true result the row's status is changed or the row is removed. Layout listeners measure the
 * invite and make-public buttons, and adjustButtonWidth widens the narrower one to match the
 * wider.
 */
package com.zendelix.phone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.adaptor.ShareListAdapter;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.ShareListData;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.ExtendedTextCompoundView;

import java.util.ArrayList;

public class Share2Activity extends AppCompatActivity implements ExtendedTextCompoundView.ExtendedTextCompoundViewCallback {
	
	// Manage the data shared by all activities.
    private MySpotCamGlobalVariable gAppDataMgr;

	// API interface
	private TestAPI mTestAPI;

	private Context mContext;
	/**
	 * Holds the row of the most recent block, reopen or delete request.
	 */
	private int mCurrentPosition;

	//ActionBar
	private TextView mTitle;
	private ImageButton mLeftActionBarItem;
	
	//uid and cid
	private String mCid;
	private String mUid;

	private String mSn;

	//others
	private LinearLayout mMakePublic;
	private LinearLayout mInviteMore;

	private TextView mMakePublicText;

	/**
	 * Both widths stay 0 until measured at first layout; adjustButtonWidth does nothing until both
	 * are positive.
	 */
	private int mInviteMoreWidth = 0;
	private int mMakePublicWidth = 0;

	//progress
	private ProgressDialog mDialog;

	//list view
	private ListView mShareListView;
	private ShareListAdapter mAdapter;
	private ArrayList<ShareListData.ShareListItem> mShareListItems;
	
    /**
     * Boxed flag left null until checkPublished in onResume answers.
     */
    private Boolean mIsPublic;

    //spotcam
	private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_page2);
		
        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
        if(gAppDataMgr.getMyUid() == null)
        	return;
        
        mContext = this;
		mCid = getIntent().getStringExtra("cid");
        mUid = getIntent().getStringExtra("uid");

        mSn = getIntent().getExtras().getString("sn");
        mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSn);
		
		//progress
		mDialog = new ProgressDialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage(getString(R.string.dialog_please_wait));
		mDialog.setIndeterminate(true);
		mDialog.setCanceledOnTouchOutside(false);

		//api interface
		mTestAPI = new TestAPI();

		//list view
		mShareListView = (ListView) findViewById(R.id.share_list_view);
		// With false, focusable children inside rows do not take focus, so focus stays with the
		// ListView instead of moving into the rows.
		mShareListView.setItemsCanFocus(false);	//important
		mInviteMore = (LinearLayout) findViewById(R.id.layout_invite_more_btn);
		mInviteMore.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the width is taken once, at the first completed
				// layout.
				mInviteMore.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				mInviteMoreWidth = mInviteMore.getWidth();
				adjustButtonWidth();
			}
		});
		// Inviting more closes the list and opens the invite form with the same camera extras.
		mInviteMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

				Intent mIntent = new Intent(Share2Activity.this, Share1Activity.class);
				mIntent.putExtra("cid", mCid);
				mIntent.putExtra("uid", mUid);
				mIntent.putExtra("sn", mSn);
				startActivity(mIntent);
			}
		});

		mMakePublic = (LinearLayout) findViewById(R.id.layout_make_public_btn);
		mMakePublicText = (TextView) findViewById(R.id.text_make_public_btn);

		// While the make-public button is GONE it lays out with width 0, so adjustButtonWidth
		// leaves both buttons as laid out.
		findViewById(R.id.second_sep).setVisibility(View.GONE);
		mMakePublic.setVisibility(View.GONE);

		mInviteMore.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mMakePublic.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				mMakePublicWidth = mMakePublic.getWidth();
				adjustButtonWidth();
			}
		});
		mMakePublic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as in Share1Activity: private opens MakePublicActivity, public is
				// switched to private here.
				if (!mIsPublic) {
					finish();

					Intent mIntent = new Intent(Share2Activity.this, MakePublicActivity.class);
					mIntent.putExtra("cid", mCid);
					mIntent.putExtra("uid", mUid);
					mIntent.putExtra("sn", mSn);
					startActivity(mIntent);
				} else {
					TestAPI myTestAPI = new TestAPI();
					mDialog.show();
					myTestAPI.publication(mCid, false, new TestAPI.TestAPICallback<Boolean>() {
						@Override
						public void onComplete(Boolean result) {

							mIsPublic = false;
							mMakePublicText.setText(R.string.Share_Btn_MakePublic);
							mDialog.dismiss();
						}

						@Override
						public void onFail() {
							mDialog.dismiss();

							// A toast is shown only while resumed, because onPause clears
							// mContext.
							if(mContext != null) {
								Toast.makeText(mContext, getString(R.string.SharePage2_Request_Failed), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});

		createCustomActionBar();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(gAppDataMgr.getMyUid() == null) {
			// Renew MyUid
        	Intent mIntent = new Intent(this, IndexActivity.class);
    		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(mIntent);
    		finish();
    		return;
    	}

		mContext = this;

		TestAPI myTestAPI = new TestAPI();
		// No dialog here, and a failure is ignored, so the button keeps its previous label.
		myTestAPI.checkPublished(mCid, new TestAPI.TestAPICallback<Boolean>() {
			@Override
			public void onComplete(Boolean result) {

				mIsPublic = result;
				mMakePublicText.setText(result ? R.string.Share_Btn_TurnPrivate : R.string.Share_Btn_MakePublic);
			}

			@Override
			public void onFail() {

			}
		});

		// Each resume fetches the list again and builds a new adapter, so changes made elsewhere
		// show up on return.
		myTestAPI.listShareItems(mCid, new TestAPI.TestAPICancelCallback<ShareListData>() {
			@Override
			public void onComplete(ShareListData data) {

				mShareListItems = data.getArrayList();

				// A null list leaves whatever adapter the list view already had.
				if (mShareListItems == null)
					return;

				DBLog.d("Share2Activity", "[listShareItems]mShareListItems Length = " + mShareListItems.size());

				mAdapter = new ShareListAdapter(Share2Activity.this, mShareListItems);
				mShareListView.setAdapter(mAdapter);

				// When no user is shared yet, this screen is replaced by the invite form, which
				// opens a fresh list after a successful invite.
				if(mContext != null && mShareListItems.size() == 0)
				{
					finish();

					//Go to Share1 page:
					Intent mIntent = new Intent(mContext, Share1Activity.class);
					mIntent.putExtra("cid", mCid);
					mIntent.putExtra("uid", mUid);
					mIntent.putExtra("sn", mSn);
					startActivity(mIntent);
				}
			}

			@Override
			public void onFail(boolean bIsCancel) {

			}
		});
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		mContext = null;
	}

	private void createCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);

		View mCustomView = LayoutInflater.from(this).inflate(R.layout.backonly_custom_actionbar, null);
		actionBar.setCustomView(mCustomView);

		//title
		mTitle = (TextView) mCustomView.findViewById(R.id.nvrItem2);
		mTitle.setText(getString(R.string.SharePage2_Share));

		mLeftActionBarItem = (ImageButton) mCustomView.findViewById(R.id.nvrItem1);
		mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onSendAgainCallbackEvent(Bundle bundle, int position)
	{

	}

	private void sendBlock(Bundle bundle, int position)
	{
		// The row bundle carries "checked" (the box's new state) and "fieldtext", which is passed
		// to the server as the identifier of the shared user.
		Boolean bIsChecked = bundle.getBoolean("checked");
		String fieldtext = bundle.getString("fieldtext");
		mCurrentPosition = position;
		// The item is captured before the request so the callback updates that same object even if
		// rows move meanwhile.
		final ShareListData.ShareListItem item = mShareListItems.get(position);

		// Checked means block and unchecked means reopen; each success sets BLOCKED or SHARED and
		// redraws.
		if (bIsChecked)
		{
			mTestAPI.sendBlock(fieldtext, mCid, new TestAPI.TestAPICallback<Boolean>()
			{
				@Override
				public void onComplete(Boolean result)
				{
					// A false result leaves the item's status unchanged.
					if (!result)
					{
						return;
					}

					//Update UI list:
					if (mAdapter != null)
					{
						//Change status:
						item.setStatus(ShareListData.ShareStatusEnum.BLOCKED);
						//Notify adapter:
						mAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFail()
				{
					// Failure is only logged; the item keeps its old status.
					DBLog.d(getClass().getName(), "onFail");
				}
			});
		}
		else
		{
			mTestAPI.sendReopenBlock(fieldtext, mCid, new TestAPI.TestAPICallback<Boolean>()
			{
				@Override
				public void onComplete(Boolean result)
				{
					if (!result)
					{
						return;
					}

					//Update UI list:
					if (mAdapter != null)
					{
						//Change status:
						item.setStatus(ShareListData.ShareStatusEnum.SHARED);
						//Notify adapter:
						mAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFail()
				{
					DBLog.d(getClass().getName(), "onFail");
				}
			});
		}
	}

	/**
	 * Called by a row when its checkbox changes; the position indexes mShareListItems.
	 */
	@Override
	public void onCheckBoxCallback(Bundle bundle, int position)
	{
		//Switch Block, Reopen Block
		//Report to server:
		sendBlock(bundle, position);
	}

	private void deleteSharedUser(Bundle bundle, int position)
	{
		Boolean bIsChecked = bundle.getBoolean("checked");
		String fieldtext = bundle.getString("fieldtext");
		mCurrentPosition = position;
		final ShareListData.ShareListItem item = mShareListItems.get(position);
		
		// Asks the server to stop sharing with the user in fieldtext; the row is removed only on a
		// true result.
		mTestAPI.sendStopSharing(fieldtext, mCid, new TestAPI.TestAPICallback<Boolean>()
		{
			@Override
			public void onComplete(Boolean result)
			{
				DBLog.d(getClass().getName(), "onComplete");

				// A false result leaves the row in place.
				if (!result)
				{
					return;
				}

				//Update UI list:
				if (mAdapter != null)
				{
					//Delete list item:
					DBLog.d(getClass().getName(), "Delete position="+position);
					// Removes the captured item rather than the stored position, so a row shifted
					// by an earlier removal does not make the wrong one disappear.
					mShareListItems.remove(item);
					//Notify adapter:
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFail()
			{
				DBLog.d(getClass().getName(), "onFail");
			}
		});
	}

	@Override
	public void onRemoveCallbackEvent(Bundle bundle, int position)
	{
		//Stop Share:
		DBLog.d("Share2Activity", "[onRemoveCallbackEvent] position = " + position);
		deleteSharedUser(bundle, position);
	}

	private void adjustButtonWidth () {
		// Example: invite 300 px and make-public 240 px, so make-public's layout width is set to
		// 300.
		if (mInviteMoreWidth > 0 && mMakePublicWidth > 0) {
			DBLog.d("Share2Activity", "[adjustButtonWidth] mInviteMoreWidth = " + mInviteMoreWidth);
			DBLog.d("Share2Activity", "[adjustButtonWidth] mMakePublicWidth = " + mMakePublicWidth);

			// On equal widths the else branch runs and assigns the same width to the invite
			// button, which changes nothing visible.
			if (mInviteMoreWidth > mMakePublicWidth) {
				ViewGroup.LayoutParams params = mMakePublic.getLayoutParams();
				DBLog.d("Share2Activity", "[adjustButtonWidth] mMakePublic.params.width = " + params.width);
				params.width = mInviteMoreWidth;
				mMakePublic.setLayoutParams(params);
			} else {
				ViewGroup.LayoutParams params = mInviteMore.getLayoutParams();
				DBLog.d("Share2Activity", "[adjustButtonWidth] mInviteMore.params.width = " + params.width);
				params.width = mMakePublicWidth;
				mInviteMore.setLayoutParams(params);
			}
		}
	}

}
