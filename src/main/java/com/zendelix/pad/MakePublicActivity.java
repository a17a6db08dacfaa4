/*
 * Lets the user make one camera public and then moves on to a share screen. The camera id and user
 * id come from the intent. The checkbox sets mAccess and shows the make-public button only while
 * it is checked, and onStart applies that visibility again. A tap on the button shows a progress
 * dialog and runs sendPublication, which chains two TestAPI calls, publication and then
 * getShareLink. On success it replaces this screen with MakePublicShareActivity, passing the cid,
 * the uid and the link. A failure at either step only dismisses the dialog and leaves the user
 * here.
 */
package com.zendelix.pad;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;

public class MakePublicActivity extends AppCompatActivity {
    private ImageButton mLeftActionBarItem;
    private TextView mTitle;
    private LinearLayout mMakePublic;
    private CheckBox mAccessCheckBox;
    /**
     * Mirrors the checkbox state. It is false at the start of every onCreate, so the button starts
     * hidden.
     */
    private boolean mAccess = false;
    private String mCid;
    private String mUid;
    private ProgressDialog mProgressDialog;
    MySpotCamGlobalVariable gAppDataMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.make_public_page);

        gAppDataMgr = ((MySpotCamGlobalVariable) getApplicationContext());
        /* App is killed, return to login page */
        if (gAppDataMgr.getMyUid() == null) {
            // CLEAR_TOP together with finish puts IndexActivity in front, and the return skips all
            // view setup.
            Intent i = new Intent(MakePublicActivity.this, IndexActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return;
        }

        createCustomActionBar();

        mCid = getIntent().getStringExtra("cid");
        mUid = getIntent().getStringExtra("uid");
        mAccess = false;

        mMakePublic = (LinearLayout) findViewById(R.id.layout_make_public_btn);
        mAccessCheckBox = (CheckBox) findViewById(R.id.accessCheckBox);

        // One dialog is created up front and reused for every tap.
        mProgressDialog = createProgressDialog();

        mMakePublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request starts so that it is up while the
                // requests run.
                mProgressDialog.show();
                sendPublication();
            }
        });

        mAccessCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAccess = isChecked;
                // INVISIBLE keeps the button's space in the layout, so the page does not shift
                // when the box is toggled.
                mMakePublic.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Brings the button back in line with mAccess whenever the screen starts again.
        mMakePublic.setVisibility(mAccess ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The publication requests may still be running; their dialog must not outlive the screen.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void createCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View customActionBarItem = inflator.inflate(R.layout.custom_actionbar, null);

        actionBar.setCustomView(customActionBarItem);

        mTitle = (TextView) customActionBarItem.findViewById(R.id.item2);
        mTitle.setText(getString(R.string.MakePublic_Share));
        mLeftActionBarItem = (ImageButton) customActionBarItem.findViewById(R.id.item1);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void sendPublication() {
        // Open publication when user checks access checkbox
        if (mAccess) {
            // Declared final so the nested callback can reuse the same instance for the second
            // request.
            final TestAPI testApi = new TestAPI();
            testApi.publication(mCid, true, new TestAPI.TestAPICallback<Boolean>() {
                @Override
                public void onComplete(Boolean success) {
                    // The share link is requested whatever Boolean publication returns. Only
                    // onFail stops the chain.
                    testApi.getShareLink(mCid, new TestAPI.TestAPICallback<String>() {
                        @Override
                        public void onComplete(String success) {
                            // If the screen is already destroyed, this step skips both the dialog
                            // and the next screen; onDestroy has dismissed the dialog already.
                            if (isDestroyed()) return;
                            mProgressDialog.dismiss();

                            // finish comes before the share screen starts, so going back from that
                            // screen does not return here.
                            finish();
                            Intent intent = new Intent(MakePublicActivity.this, MakePublicShareActivity.class);
                            intent.putExtra("cid", mCid);
                            intent.putExtra("uid", mUid);
                            intent.putExtra("shareLink", success);
                            startActivity(intent);
                        }

                        @Override
                        public void onFail() {
                            mProgressDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onFail() {
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * The dialog has no title, is indeterminate and is not closed by touches outside it.
     */
    private ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage(getString(R.string.dialog_please_wait));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
