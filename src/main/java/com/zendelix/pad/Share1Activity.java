/*
 * Lets a logged-in user invite someone by email to the camera named by the cid extra, and switch
 * whether that camera is public. onCreate reads the cid, uid and sn extras, builds one progress
 * dialog and wires the send, public and checkbox listeners. Each onResume then asks the server
 * whether the camera is published; that flag sets the public button's label and decides what the
 * button does. Every network call shows the shared dialog and dismisses it in both callbacks. A
 * completed invite records a first-invite flag through Property and replaces this screen with
 * Share2Activity, while the back item returns FINISH=true to a caller waiting for a result.
 */
package com.zendelix.pad;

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
    private Context mContext;
    private Property mProperty;
    private ProgressDialog mDialog;
    private ImageButton mLeftActionBarItem;
    private TextView mTitle;
    private TextView mPublicInfoText;
    private LinearLayout mMakePublic;
    private TextView mMakePublicText;

    // Intent Data
    private String mCid, mUid, mSn;
    private final int CID_DEFAULT = -1;
    private int mPbdays;
    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;

    private ExtendedEditTextView mEmailTextView, mBodyTextView;
    private LinearLayout mSend;
    private MySpotCamGlobalVariable gAppDataMgr;

    /**
     * Each weight mirrors one checkbox as 0 or 1, and the two are combined into mCheckCode only
     * when Send is tapped.
     */
    private CheckBox mCheckTalk, mCheckPlayback;
    private int mCheckCode;
    private int mCheckTalkWeight = 0;
    /**
     * Playback starts at 1 and talk at 0, so an invite sent without touching either box carries
     * the code 0 + 1*2 = 2.
     */
    private int mCheckPlaybackWeight = 1;

    /**
     * Set from the server in onResume and cleared after a successful un-publish. When false the
     * public button opens MakePublicActivity; when true it un-publishes in place.
     */
    private boolean mIsPublic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_page1);

        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();

        // Returning here leaves the views and mDialog unset. onResume repeats this login check and
        // redirects before it touches any of them.
        if (gAppDataMgr.getMyUid() == null) {
            // User is not logged in, don't show anything
            return;
        }

        mContext = this;

        // Get Data
        mCid = getIntent().getExtras().getString("cid");
        mUid = getIntent().getExtras().getString("uid");
        mSn = getIntent().getExtras().getString("sn");
        // Bundle.getInt gives 0 when the pbdays extra is absent.
        mPbdays = getIntent().getExtras().getInt("pbdays");
        mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSn);
        mProperty = new Property(this);

        // Email set
        mEmailTextView = (ExtendedEditTextView) findViewById(R.id.email_address_input_text);
        mEmailTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        // setInputType replaces the flags instead of adding to them, so this numeric value is the
        // one left in force.
        mEmailTextView.setInputType(209);

        Pattern p = Pattern.compile("[^\\p{ASCII}]+");
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                // The returned text is inserted in place of the typed characters with each run of
                // non-ASCII characters removed, so typing "café" keeps "caf".
                return p.matcher(charSequence.toString()).replaceAll("");
            }
        };
        mBodyTextView = (ExtendedEditTextView) findViewById(R.id.email_body_input_text);
        // Send btn set
        mSend = (LinearLayout) findViewById(R.id.layout_send_btn);

        // Progress Dialog
        mDialog = new ProgressDialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setMessage(getString(R.string.dialog_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCanceledOnTouchOutside(false);

        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send invite
                TestAPI api = new TestAPI();
                // Talk adds 1 and playback adds 2, so the code runs from 0 to 3. For example, both
                // boxes checked gives 1 + 1*2 = 3, and only talk gives 1 + 0*2 = 1.
                mCheckCode = mCheckTalkWeight + (mCheckPlaybackWeight * 2);
                mDialog.show();
                String body = mBodyTextView.getText();
                // A body that is empty or only whitespace is swapped for the field's hint text.
                if (body.trim().equals("")) {
                    body = mBodyTextView.getHint();
                }
                if (mEmailTextView == null || mBodyTextView == null) {
                    return;
                }
                // The check code goes to the server as a decimal string, for example "3".
                api.sendInvite(mEmailTextView.getText(), mCid, body, String.valueOf(mCheckCode),
                        new TestAPI.TestAPICallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean aBoolean) {
                                mDialog.dismiss();
                                // Sets FIRSTINVITE to OK and then calls StoreBasicData so the
                                // value is stored.
                                mProperty.setBasicValue("FIRSTINVITE", "OK");
                                mProperty.StoreBasicData();
                                // finish runs before startActivity, so Share2Activity takes this
                                // screen's place instead of stacking on it. Only cid, uid and sn
                                // are forwarded.
                                finish();
                                Intent intent = new Intent(Share1Activity.this, Share2Activity.class);
                                intent.putExtra("cid", mCid);
                                intent.putExtra("uid", mUid);
                                intent.putExtra("sn", mSn);
                                startActivity(intent);
                            }

                            @Override
                            public void onFail() {
                                // Only the dialog is closed, so the typed address and body stay in
                                // place for another try.
                                DBLog.d("test", "login fail");
                                mDialog.dismiss();
                            }
                        });
            }
        });

        mMakePublic = (LinearLayout) findViewById(R.id.layout_make_public_btn);
        mMakePublicText = (TextView) findViewById(R.id.text_make_public_btn);
        mPublicInfoText = (TextView) findViewById(R.id.text_public_info);

        // The public button, its info text and the separator start hidden.
        findViewById(R.id.view_spitter_3).setVisibility(View.GONE);
        mMakePublic.setVisibility(View.GONE);
        mPublicInfoText.setVisibility(View.GONE);

        mMakePublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not public: finish and hand over to MakePublicActivity. Public: call
                // publication(cid, false), and flip the flag and label back to Make Public only
                // when it completes.
                if (!mIsPublic) {
                    finish();
                    Intent intent = new Intent(Share1Activity.this, MakePublicActivity.class);
                    intent.putExtra("cid", mCid);
                    intent.putExtra("uid", mUid);
                    intent.putExtra("sn", mSn);
                    startActivity(intent);
                } else {
                    TestAPI api = new TestAPI();
                    mDialog.show();
                    api.publication(mCid, false, new TestAPI.TestAPICallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean aBoolean) {
                            mIsPublic = false;
                            mMakePublicText.setText(R.string.Share_Btn_MakePublic);
                            mDialog.dismiss();
                        }

                        @Override
                        public void onFail() {
                            mDialog.dismiss();
                            // mContext is null from onPause until the next onResume, so a failure
                            // reply that arrives while the screen is paused shows no toast.
                            if (mContext == null) {
                                return;
                            }
                            Toast.makeText(mContext, getString(R.string.SharePage1_Request_Failed_For_Pad),
                                    Toast.LENGTH_SHORT).show();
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
                // isChecked is read after the click has toggled the box, so the weight follows the
                // box's new state.
                if (mCheckTalk.isChecked()) {
                    mCheckTalkWeight = 1;
                } else {
                    mCheckTalkWeight = 0;
                }
            }
        });

        mCheckPlayback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckPlayback.isChecked()) {
                    mCheckPlaybackWeight = 1;
                } else {
                    mCheckPlaybackWeight = 0;
                }
            }
        });

        createCustomActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after the early return in onCreate, so this check must come before
        // mDialog is used. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
        // IndexActivity.
        if (gAppDataMgr.getMyUid() == null) {
            Intent intent = new Intent(this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        // Restored here because onPause clears it.
        mContext = this;
        TestAPI api = new TestAPI();
        mDialog.show();
        // Queried on every resume, so the label reflects a change made in MakePublicActivity once
        // this screen is shown again.
        api.checkPublished(mCid, new TestAPI.TestAPICallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                mDialog.dismiss();
                mIsPublic = aBoolean;
                // true gives the Turn Private label; false gives Make Public.
                mMakePublicText.setText((aBoolean) ? R.string.Share_Btn_TurnPrivate : R.string.Share_Btn_MakePublic);
            }

            @Override
            public void onFail() {
                mDialog.dismiss();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Callbacks check this field to skip showing toasts while the screen is paused.
        mContext = null;
    }

    private void createCustomActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the bar shows the inflated custom_actionbar view
        // instead of its default title and home items.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.custom_actionbar, null);
        mActionBar.setCustomView(v);

        mTitle = (TextView) (v.findViewById(R.id.item2));
        mTitle.setText(getString(R.string.SharePage1_Share_For_Pad));

        mLeftActionBarItem = (ImageButton) v.findViewById(R.id.item1);

        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                // A caller that started this screen for a result reads FINISH=true. Share2Activity
                // uses it to stop reopening this screen when its list is empty.
                bundle.putBoolean("FINISH", true);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
