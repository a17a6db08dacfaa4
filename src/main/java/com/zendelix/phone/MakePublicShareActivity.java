/*
 * Lets the user share one camera's on-air page. It shows a link built from the uid and cid in the
 * launching intent, copies that link to the clipboard, and sends makePublic requests through
 * TestAPI when the checkbox changes. It also opens Facebook or Twitter sharing for the separate
 * shareLink extra. onCreate wires every control, and the Facebook ShareDialog is registered with
 * the CallbackManager created at the start of onCreate. onResume checks the global uid each time
 * and returns to IndexActivity when it is missing. The finish control goes back to
 * IpCamFragmentActivity, first sending makePublic with 2 when the box is unchecked.
 */
package com.zendelix.phone;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.ExtendedEditTextView;

import org.json.JSONObject;

public class MakePublicShareActivity extends AppCompatActivity {

	private String TAG = "MakePublicShareActivity";

	private TextView mTitle;
	private ImageButton mLeftActionBarItem;
	private Context mContext;

	private Button mCopylink;
	private Button mFbShareBtn;
	private Button mTwShareBtn;
	private LinearLayout mFinishBtn;
	private ExtendedEditTextView mUrlink;

	/* Publish Check */
	private CheckBox			mCheckBox;

	MySpotCamGlobalVariable gAppDataMgr;

	private String mCid;
	private String mUid;
	private String mShareLink;

	private ShareDialog mFbDialog;
	protected static int TWITTER_RESULT = 1;

	private ProgressDialog mProgressDialog;

    private CallbackManager callbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // The SDK and callbackManager are set up before the early return below, so they exist even
        // when the rest of setup is skipped.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

		setContentView(R.layout.make_public_share_page);

		gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
		// With no logged-in uid, no views or listeners are wired here; onResume runs next and
		// sends the user to IndexActivity.
		if(gAppDataMgr.getMyUid() == null) {
			return;
		}

		createCustomActionBar();

		mContext = this;

		mCid = getIntent().getStringExtra("cid");
		mUid = getIntent().getStringExtra("uid");
		// shareLink is what the Facebook and Twitter buttons send; it is not the link shown in the
		// text field, which is built from uid and cid below.
		mShareLink = getIntent().getStringExtra("shareLink");

		mCheckBox = (CheckBox) findViewById(R.id.pub_checker);

		mProgressDialog = this.createProgressDialog();

		mFbShareBtn = (Button) findViewById(R.id.fbShareBtn);
		mTwShareBtn = (Button) findViewById(R.id.twShareBtn);
		mFinishBtn = (LinearLayout) findViewById(R.id.layout_finish_btn);
		mUrlink = (ExtendedEditTextView) findViewById(R.id.publink);
		// Joins the host string, a fixed path and the two ids with slashes: with uid "u1" and cid
		// "c9" the field shows host_server_ip followed by /onair/video/u1/c9.
		String mOnAirLink = "" + this.getString(R.string.host_server_ip)+"/onair/video/" + mUid + "/" + mCid;
		mUrlink.setText(mOnAirLink);

		mCopylink = (Button) findViewById(R.id.copylink);
		mCopylink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link is rebuilt from mUid and mCid rather than read from mUrlink, so text
				// the user edits in the field is not what gets copied; the toast echoes the same
				// rebuilt string.
				Uri copyUriID = Uri.parse("" + MakePublicShareActivity.this.getString(R.string.host_server_ip)+"/onair/video/" + mUid + "/" + mCid);
				ClipboardManager cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newUri(MakePublicShareActivity.this.getContentResolver(), "URI", copyUriID);
				cb.setPrimaryClip(clip);
				Toast.makeText(mContext, ""+MakePublicShareActivity.this.getString(R.string.host_server_ip)+"/onair/video/" + mUid + "/" + mCid , Toast.LENGTH_SHORT).show();
			}
		});

		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				int Pub;

				// Checked maps to 1 and unchecked to 2; each toggle sends its own request at once,
				// and both callbacks ignore the result, so nothing on screen changes either way.
				if(isChecked) Pub = 1;
				else Pub = 2;

				TestAPI api = new TestAPI();
				api.makePublic(mCid, Pub, new TestAPI.TestAPICallback<JSONObject>()
				{
					@Override
					public void onFail()
					{
						return;
					}
					@Override
					public void onComplete(JSONObject jsonData)
					{
						return;

					}
				});
			}

		});

		mFbShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// Any exception from the native share path falls back to the Facebook web
					// sharer in WebViewActivity; when ShareDialog.canShow is false, sendFbShare
					// shows nothing and no fallback runs.
					sendFbShare(mShareLink);
				}
				catch(Exception e)
				{
					Intent intent = new Intent(MakePublicShareActivity.this, com.zendelix.pad.WebViewActivity.class);
					intent.putExtra("url", "https://www.facebook.com/sharer/sharer.php?u="+mShareLink);
					startActivity(intent);
				}
			}
		});

		mTwShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MakePublicShareActivity.this, com.zendelix.pad.WebViewActivity.class);
				// Twitter always goes through the web intent page in WebViewActivity, with
				// mShareLink appended directly after url=.
				intent.putExtra("url", "http://twitter.com/intent/tweet?url="+mShareLink);
				startActivity(intent);



			}
		});

		mFinishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = null;
				// Unchecked: navigation waits for the makePublic(mCid, 2) reply and happens only
				// in onComplete, so on failure the user stays here. Checked: no request is sent
				// and navigation is immediate.
				if(!mCheckBox.isChecked()) {

					TestAPI api = new TestAPI();
					api.makePublic(mCid, 2, new TestAPI.TestAPICallback<JSONObject>() {
						@Override
						public void onFail() {
							return;
						}

						@Override
						public void onComplete(JSONObject jsonData) {
							Intent intent = new Intent(MakePublicShareActivity.this, IpCamFragmentActivity.class);
							// FLAG_ACTIVITY_CLEAR_TOP reuses an IpCamFragmentActivity already in
							// the task and closes the activities above it, this one included.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

						}
					});

				}
				else
				{
					intent = new Intent(MakePublicShareActivity.this, IpCamFragmentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});

		//FACEBOOK SHARE BEGIN
		mFbDialog = new ShareDialog(this);
		// Share outcomes are only logged; a cancel does nothing.
		mFbDialog.registerCallback(
				callbackManager,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						DBLog.d(TAG, "onSuccess");
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException error) {
						DBLog.d(TAG, "onError");
					}
				});
		//FACEBOOK SHARE END
	}  // end of onCreate

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		DBLog.d(getClass().getName(), "onActivityResult");

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, including the first one after an onCreate that returned early;
		// finish() removes this screen so Back does not lead to it.
		if(gAppDataMgr.getMyUid() == null)
		{

			Intent startMain= new Intent(this, IndexActivity.class);
			startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startMain);
			finish();

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private void createCustomActionBar()
	{
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.backonly_custom_actionbar, null);

		mActionBar.setCustomView(mCustomView);
        
		mTitle = (TextView)mCustomView.findViewById(R.id.nvrItem2);
		mTitle.setText(getString(R.string.MakePublicShare_Share));
        
		mLeftActionBarItem = (ImageButton)mCustomView.findViewById(R.id.nvrItem1);
		mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void sendFbShare(String LinkUrl) {

		// The content carries only the parsed URL; nothing is shown when canShow reports the link
		// dialog unavailable.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(LinkUrl))
					.build();

			mFbDialog.show(linkContent);
		}
	}

	/**
	 * Builds an indeterminate, untitled wait dialog that touches outside it cannot dismiss; it is
	 * returned without being shown.
	 */
	private ProgressDialog createProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setMessage(this.getString(R.string.dialog_please_wait));
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
