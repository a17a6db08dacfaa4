/*
 * Lets the user invite someone by email to the camera named by the cid extra, with talk and
 * playback permission flags, and switch the camera between public and private. onCreate binds the
 * views, the progress dialog and the click listeners. onResume first checks the app-wide uid and
 * sends the user back to IndexActivity if it is gone. Otherwise it asks the server whether the
 * camera is published and labels the public button to match. A successful invite stores the
 * FIRSTINVITE flag, closes this screen and opens Share2Activity with the same cid, uid and sn
 * extras. mContext is set in onResume and cleared in onPause, so a failure toast appears only
 * while the screen is in front.
 */
package com.zendelix.phone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.Property;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.ExtendedEditTextView;

import java.util.regex.Pattern;

public class Share1Activity extends AppCompatActivity {
	
	// Manage the data shared by all activities.
	private MySpotCamGlobalVariable gAppDataMgr;

	private ProgressDialog mDialog;

	private Context mContext;
	
	private Property mProperty;

	//UID and CID
	private String mUid;
	private String mCid;
	private String mSn;
	private final int CID_DEFAULT = -1;

	//spot cam type
	private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;

	//share
	private ExtendedEditTextView mEmailTextView;
	private ExtendedEditTextView mBodyTextView;
	private LinearLayout mSend;

	//make public
	private LinearLayout mMakePublic;
	private TextView mMakePublicText;
	private TextView mPublicInfoText;

	//check
	private CheckBox mCheckTalk;
	private CheckBox mCheckPlayback;
	/**
	 * Talk adds 1 to mCheckCode when its box is checked; it stays 0 until the talk box is clicked
	 * on.
	 */
	private int mCheckTalkWeight = 0;
	/**
	 * Playback adds 2 to mCheckCode when its box is checked; it starts at 1, so an untouched
	 * screen sends code 2.
	 */
	private int mCheckPlaybackWeight = 1; 	//Default is true.
	/**
	 * Worked values: both boxes checked gives 1 + 1*2 = 3, playback only gives 2, talk only gives
	 * 1, neither gives 0.
	 */
	private int mCheckCode; // mCheckCode = mCheckTalkWeight + mCheckPlaybackWeight*2

	//is public
	private boolean mIsPublic = false;

	//custom actionbar
	private TextView mTitle;
	private ImageButton mLeftActionBarItem;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_page1);
        
        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
        // Without a uid no view is bound here, but gAppDataMgr is already set, so onResume can
        // still read it and redirect to IndexActivity.
        if(gAppDataMgr.getMyUid() == null)
        	return;

        mContext = this;
        mProperty = new Property(this);
        // getExtras() must be non-null; both share screens always start this one with cid, uid and
        // sn extras.
        mCid = getIntent().getExtras().getString("cid");
        mUid = getIntent().getExtras().getString("uid");

        mSn = getIntent().getExtras().getString("sn");
        mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSn);

        mEmailTextView = (ExtendedEditTextView) findViewById(R.id.email_address_input_text);
        mEmailTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

        // Matches runs of non-ASCII characters; the filter below returns the typed source with
        // every such run replaced by nothing.
        Pattern p = Pattern.compile("[^\\p{ASCII}]+");
        InputFilter filter = new InputFilter() {
	        @Override
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	            String text = p.matcher(source.toString()).replaceAll("");
	            return text;
	        }
        };
        
        mBodyTextView = (ExtendedEditTextView) findViewById(R.id.email_body_input_text);
        mSend = (LinearLayout) findViewById(R.id.layout_send_btn);

		//progress
		mDialog = new ProgressDialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage(getString(R.string.dialog_please_wait));
		mDialog.setIndeterminate(true);
		mDialog.setCanceledOnTouchOutside(false);

        mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh TestAPI is made per click; mCheckCode is recomputed from the current
				// weights just before the request so the latest checkbox clicks are sent.
				TestAPI myTestAPI = new TestAPI();
				//check code
				mCheckCode = mCheckTalkWeight + mCheckPlaybackWeight*2;
				//progress
				mDialog.show();

				String message = mBodyTextView.getText();
				DBLog.d("Share1Activity", "[sendInvite] - message = " + message);
				DBLog.d("Share1Activity", "[sendInvite] - mBodyTextView.getHint() = " + mBodyTextView.getHint());
				DBLog.d("Share1Activity", "[sendInvite] - mCheckTalkWeight = " + mCheckTalkWeight);
				DBLog.d("Share1Activity", "[sendInvite] - mCheckPlaybackWeight = " + mCheckPlaybackWeight);
				DBLog.d("Share1Activity", "[sendInvite] - mCheckCode = " + mCheckCode);
				DBLog.d("Share1Activity", "[sendInvite] - String.valueOf(mCheckCode) = " + String.valueOf(mCheckCode));
				// A body that is empty or only whitespace falls back to the field's hint text, so
				// the invite always carries some message.
				if(message.trim().equals(""))
					message = mBodyTextView.getHint();

				if (mEmailTextView == null || mBodyTextView == null)
					return;

				// The code goes out as its decimal string, for example "2" when only playback is
				// allowed.
				myTestAPI.sendInvite(mEmailTextView.getText(), mCid, message, String.valueOf(mCheckCode), new TestAPI.TestAPICallback<Boolean>()
				{
					@Override
					public void onComplete(Boolean result) {

						DBLog.d("Share1Activity", "[sendInvite] - OnComplete");

						//progress
						mDialog.dismiss();

						// Persists FIRSTINVITE = OK through Property; StoreBasicData must follow
						// setBasicValue for the value to be written.
						mProperty.setBasicValue("FIRSTINVITE", "OK");
						mProperty.StoreBasicData();

						// Finishing before starting Share2Activity keeps this form off the back
						// stack, so Back from the list does not return to it.
						finish();

						Intent mIntent = new Intent(Share1Activity.this, Share2Activity.class);
						mIntent.putExtra("cid", mCid);
						mIntent.putExtra("uid", mUid);
						mIntent.putExtra("sn", mSn);
						startActivity(mIntent);
					}

					@Override
					public void onFail() {
						DBLog.d("Share1Activity", "[sendInvite] - OnFail");
						// On failure only the dialog closes; the typed address and message stay so
						// the user can send again.
						mDialog.dismiss();
					}
				});
			}
		});

        mMakePublic = (LinearLayout) findViewById(R.id.layout_make_public_btn);
        mMakePublicText = (TextView) findViewById(R.id.text_make_public_btn);
        mPublicInfoText = (TextView) findViewById(R.id.text_public_info);
        // The make-public button, its separator and the public info text all start hidden on this
        // screen.
        findViewById(R.id.view_spitter_3).setVisibility(View.GONE);
        mMakePublic.setVisibility(View.GONE);
        mPublicInfoText.setVisibility(View.GONE);

        mMakePublic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mIsPublic comes from checkPublished in onResume: a private camera opens
				// MakePublicActivity, while a public one is switched to private in place and the
				// label is reset.
				if (!mIsPublic) {
					finish();

					Intent mIntent = new Intent(Share1Activity.this, MakePublicActivity.class);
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
						}
					});
				}
			}
		});

        mCheckTalk = (CheckBox) findViewById(R.id.checkbox_talk);
        mCheckPlayback = (CheckBox) findViewById(R.id.checkbox_playback);
        mCheckTalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Runs after the click has toggled the box, so isChecked gives the new state.
				if (mCheckTalk.isChecked())
					mCheckTalkWeight = 1;
				else
					mCheckTalkWeight = 0;
			}
		});
        mCheckPlayback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mCheckPlayback.isChecked())
					mCheckPlaybackWeight = 1;
				else
					mCheckPlaybackWeight = 0;
			}
		});

        //actionbar
        createCustomActionBar();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A lost uid restarts from IndexActivity; FLAG_ACTIVITY_CLEAR_TOP clears the activities
		// above it if it is already in the task.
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
		// The dialog blocks input until checkPublished answers; both callbacks dismiss it.
		mDialog.show();
		myTestAPI.checkPublished(mCid, new TestAPI.TestAPICallback<Boolean>() {
			@Override
			public void onComplete(Boolean result) {

				mDialog.dismiss();

				mIsPublic = result;
				// true shows the turn-private label and false shows the make-public label,
				// matching the branch taken by the make-public click.
				mMakePublicText.setText(result ? R.string.Share_Btn_TurnPrivate : R.string.Share_Btn_MakePublic);
			}

			@Override
			public void onFail() {

				mDialog.dismiss();

				// mContext is null after onPause, so a late failure does not toast over another
				// screen.
				if(mContext != null) {
	        		Toast.makeText(mContext, getString(R.string.SharePage1_Request_Failed), Toast.LENGTH_SHORT).show();
	        	}
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mContext = null;
	}	

	//custom actionbar
	private void createCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// DISPLAY_SHOW_CUSTOM replaces the standard title with the inflated back-only bar below.
		actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);

		View mCustomView = LayoutInflater.from(this).inflate(R.layout.backonly_custom_actionbar, null);
		actionBar.setCustomView(mCustomView);

		//title
		mTitle = (TextView) mCustomView.findViewById(R.id.nvrItem2);
		mTitle.setText(getString(R.string.SharePage1_Share));

		// The back icon only finishes this activity; nothing is sent.
		mLeftActionBarItem = (ImageButton) mCustomView.findViewById(R.id.nvrItem1);
		mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
