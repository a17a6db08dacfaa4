/*
 * Lists the people a camera is shared with and lets the user block, reactivate or remove each one,
 * invite more people, or switch public access. onCreate reads cid, uid, sn, pbdays and public from
 * the intent and wires the buttons. Each onResume fetches the share list from the server and puts
 * a fresh adapter over it. If the list comes back empty while mQuitCheckList is false, this screen
 * finishes and opens Share1Activity for a first invite; onActivityResult sets the flag that stops
 * further redirects. Row actions reach the activity through the ExtendedTextCompoundView
 * callbacks, and each calls the server and changes the shared item list only when the reply is
 * true.
 */
package com.zendelix.pad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class Share2Activity extends AppCompatActivity
        implements ExtendedTextCompoundView.ExtendedTextCompoundViewCallback {
    private ListView mShareListView;
    private ShareListAdapter mAdapter;
    private TestAPI mTestAPI;
    private ProgressDialog mDialog;
    private ImageButton mLeftActionBarItem;
    private TextView mTitle;
    private Context mContext;

    // Intent Data
    private String mCid, mUid, mSn;
    private int mPbdays;
    /**
     * Read with Bundle.getBoolean, which gives false when the public extra is missing. It picks
     * the button label and what the public button does.
     */
    private Boolean mIsPublic;
    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;
    private MySpotCamGlobalVariable gAppDataMgr;

    /**
     * Row position of the most recent block, reactivate or remove request.
     */
    private int mCurrentPosition;

    /**
     * The same list instance backs mAdapter, so changing it and calling notifyDataSetChanged
     * redraws the rows.
     */
    private ArrayList<ShareListData.ShareListItem> mShareListItems;
    private LinearLayout mInviteMore;
    private LinearLayout mMakePublic;
    private TextView mMakePublicText;

    /**
     * Request code for the Share1Activity launch, matched in onActivityResult.
     */
    private static final int EDIT = 0;
    /**
     * Turns true once Share1Activity returns FINISH=true or returns no usable data. After that an
     * empty list no longer redirects.
     */
    private boolean mQuitCheckList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_page2);

        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();

        if (gAppDataMgr.getMyUid() == null) {
            // User is not logged in, don't show anything
            return;
        }

        mContext = this;
        // Get Data
        mCid = getIntent().getStringExtra("cid");
        mUid = getIntent().getStringExtra("uid");
        mSn = getIntent().getExtras().getString("sn");
        mPbdays = getIntent().getExtras().getInt("pbdays");
        mIsPublic = getIntent().getExtras().getBoolean("public");
        mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSn);

        mMakePublic = (LinearLayout) findViewById(R.id.layout_make_public_btn);
        mMakePublicText = (TextView) findViewById(R.id.text_make_public_btn);
        // true shows Turn Private and false shows Make Public.
        mMakePublicText.setText((mIsPublic) ? R.string.Share_Btn_TurnPrivate : R.string.Share_Btn_MakePublic);

        // Progress Dialog
        mDialog = new ProgressDialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setMessage(getString(R.string.dialog_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCanceledOnTouchOutside(false);

        mTestAPI = new TestAPI();

        mShareListView = (ListView) findViewById(R.id.share_list_view);
        mShareListView.setItemsCanFocus(false);

        mInviteMore = (LinearLayout) findViewById(R.id.layout_invite_more_btn);
        mInviteMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first makes Share1Activity replace this screen; pbdays is not passed
                // along here.
                finish();
                Intent intent = new Intent(Share2Activity.this, Share1Activity.class);
                intent.putExtra("cid", mCid);
                intent.putExtra("uid", mUid);
                intent.putExtra("sn", mSn);
                startActivity(intent);
            }
        });

        // The public button and its separator start hidden.
        findViewById(R.id.second_sep).setVisibility(View.GONE);
        mMakePublic.setVisibility(View.GONE);
        mMakePublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same split as the invite screen: hand over to MakePublicActivity when not
                // public, otherwise un-publish and reset the label when the call completes.
                if (!mIsPublic) {
                    finish();
                    Intent intent = new Intent(Share2Activity.this, MakePublicActivity.class);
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
                            // mContext is null while paused, so a late failure reply shows no
                            // toast.
                            if (mContext == null) {
                                return;
                            }
                            Toast.makeText(mContext, getString(R.string.SharePage2_Request_Failed_For_Pad),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        createCustomActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run before any use of fields that the early return in onCreate left unset.
        if (gAppDataMgr.getMyUid() == null) {
            Intent intent = new Intent(this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        mContext = this;
        TestAPI api = new TestAPI();
        // Fetched on every resume, so coming back from an invite or from MakePublicActivity shows
        // the current server list.
        api.listShareItems(mCid, new TestAPI.TestAPICancelCallback<ShareListData>() {
            @Override
            public void onComplete(ShareListData shareListData) {
                mShareListItems = shareListData.getArrayList();
                // A null list leaves any earlier adapter and rows as they were.
                if (mShareListItems == null) {
                    return;
                }
                DBLog.d("test", "mShareListItems Length = " + mShareListItems.size());
                // A new adapter is built on every fetch, so row callbacks index into the latest
                // mShareListItems.
                mAdapter = new ShareListAdapter(Share2Activity.this, mShareListItems);
                mShareListView.setAdapter(mAdapter);
                // Example: a first visit with zero shares and mQuitCheckList false finishes this
                // screen and opens Share1Activity with pbdays. Once the back item there sets the
                // flag, an empty list just stays empty here. A reply that arrives while paused
                // finds mContext null and does not redirect.
                if (mContext != null && !mQuitCheckList && mShareListItems.size() == 0) {
                    finish();
                    Intent intent = new Intent(mContext, Share1Activity.class);
                    intent.putExtra("cid", mCid);
                    intent.putExtra("sn", mSn);
                    intent.putExtra("uid", mUid);
                    intent.putExtra("pbdays", mPbdays);
                    startActivityForResult(intent, EDIT);
                }
            }

            @Override
            public void onFail(boolean isAuthFailed) {
                // Don't do anything here
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mContext = null;
    }

    @Override
    public void onCheckBoxCallback(Bundle bundle, int i) {
        sendBlock(bundle, i);
    }

    private void createCustomActionBar() {
        ActionBar mActionBar = getSupportActionBar();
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
                // Closes without setting a result.
                finish();
            }
        });
    }

    @Override
    public void onRemoveCallbackEvent(Bundle bundle, int currentPosition) {
        deleteSharedUser(bundle, currentPosition);
    }

    private void sendBlock(Bundle bundle, int currentPosition) {
        // Bundle.getBoolean gives false when checked is absent, which takes the reactivate branch.
        Boolean checked = bundle.getBoolean("checked");
        String email = bundle.getString("fieldtext");
        // The tapped row's item is taken now, so the reply updates that row whatever happens in
        // between.
        mCurrentPosition = currentPosition;
        final ShareListData.ShareListItem item = mShareListItems.get(currentPosition);
        // checked blocks the user and marks the row BLOCKED. Unchecked reopens the user and marks
        // the row SHARED. Each change needs a true reply and an existing adapter.
        if (checked) {
            // Block
            mTestAPI.sendBlock(email, mCid, new TestAPI.TestAPICallback<Boolean>() {
                @Override
                public void onComplete(Boolean bo) {
                    // A failed call, or a false reply, leaves the row's status unchanged.
                    DBLog.d(this.getClass().getName(), "onComplete");
                    if (!bo) {
                        return;
                    }
                    if (mAdapter != null) {
                        item.setStatus(ShareListData.ShareStatusEnum.BLOCKED);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail() {
                    DBLog.d(this.getClass().getName(), "onFail");
                }
            });
        } else {
            // Activate
            mTestAPI.sendReopenBlock(email, mCid, new TestAPI.TestAPICallback<Boolean>() {
                @Override
                public void onComplete(Boolean bo) {
                    // Reopening changes the row only when the server reports true, as blocking does.
                    if (!bo) {
                        return;
                    }
                    if (mAdapter != null) {
                        item.setStatus(ShareListData.ShareStatusEnum.SHARED);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail() {
                    DBLog.d(this.getClass().getName(), "onFail");
                }
            });
        }
    }

    private void deleteSharedUser(Bundle bundle, int currentPosition) {
        Boolean checked = bundle.getBoolean("checked");
        String email = bundle.getString("fieldtext");
        mCurrentPosition = currentPosition;
        final ShareListData.ShareListItem item = mShareListItems.get(currentPosition);
        // The row is dropped only when the server replies true, and only if an adapter exists.
        mTestAPI.sendStopSharing(email, mCid, new TestAPI.TestAPICallback<Boolean>() {
            @Override
            public void onComplete(Boolean bo) {
                if (!bo) {
                    return;
                }
                if (mAdapter != null) {
                    DBLog.d(this.getClass().getName(), "Delete position=" + currentPosition);
                    // Removing the row shifts the later rows up. The adapter then redraws from
                    // the same list.
                    mShareListItems.remove(item);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail() {
                // Don't do anything here
            }
        });
    }

    @Override
    public void onSendAgainCallbackEvent(Bundle bundle, int i) {
        // Not needed for this page
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case EDIT:
                try {
                    // Any exception while reading the result, for example when data or its extras
                    // are null, is handled like FINISH=true.
                    boolean result = data.getExtras().getBoolean("FINISH");
                    if (result)
                        mQuitCheckList = true;
                } catch (Exception e) {
                    mQuitCheckList = true;
                }
                break;
            default:
                break;
        }
    }
}
