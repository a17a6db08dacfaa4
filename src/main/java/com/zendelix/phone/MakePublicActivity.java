/*
 * Lets the user make one camera public and get its share link, then hands off to the share screen.
 * A checkbox must be ticked before the make-public button shows and responds. A click shows a
 * progress dialog and runs two chained requests: publication first, then getShareLink once the
 * first completes. On success the link, cid and uid go to MakePublicShareActivity and this screen
 * finishes. A failure only dismisses the dialog, so the user can try again.
 */
package com.zendelix.phone;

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
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;

public class MakePublicActivity extends AppCompatActivity {
    private ProgressDialog mProgressDialog;
    private String mUid;
    private String mCid;
    private TextView mTitle;
    private ImageButton mLeftActionBarItem;
    /**
     * Mirrors the checkbox; it gates both the button's visibility and whether a click does
     * anything.
     */
    private boolean mAccess = false;
    private LinearLayout mMakePublic;
    private CheckBox mAccessCheckBox;
    MySpotCamGlobalVariable gAppDataMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_public_page);
        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();

        // Returning here leaves the views and listeners unset; onStart checks the uid first and
        // redirects before mMakePublic is used.
        if( gAppDataMgr.getMyUid() == null)
        {
            return;
        }
        createCustomActionBar();

        mCid = getIntent().getStringExtra("cid");
        mUid = getIntent().getStringExtra("uid");
        mAccess = false;

        mMakePublic = (LinearLayout)findViewById(R.id.layout_make_public_btn);
        mAccessCheckBox = (CheckBox)findViewById(R.id.accessCheckBox);
        mProgressDialog = createProgressDialog();

        mMakePublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mAccess ) {
                    mProgressDialog.show();
                    sendPublication();
                }
            }
        });

        mAccessCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DBLog.d(getClass().getName(), "onCheckChanged isChecked="+(isChecked?"true":"false"));
                mAccess = isChecked;
                // INVISIBLE hides the button but keeps its space, so the layout does not shift
                // when it appears.
                mMakePublic.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        if( gAppDataMgr.getMyUid() == null)
        {
            Intent intent = new Intent(this, com.zendelix.IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            return;
        }

        // Reapplies the visibility from mAccess each time the screen starts again.
        mMakePublic.setVisibility(mAccess?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The publication requests may still be running; their dialog must not outlive the screen.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void createCustomActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.backonly_custom_actionbar, null);
        actionBar.setCustomView(v);

        mTitle = (TextView)v.findViewById(R.id.nvrItem2);
        mTitle.setText(getString(R.string.MakePublic_Share));

        mLeftActionBarItem = (ImageButton)v.findViewById(R.id.nvrItem1);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void sendPublication(){
        final TestAPI api = new TestAPI();

        // Publication is set to true first; the share link is fetched only after that call
        // completes.
        api.publication(mCid, true, new TestAPI.TestAPICallback<Boolean>() {
            @Override
            public void onComplete(Boolean response) {
                api.getShareLink(mCid, new TestAPI.TestAPICallback<String>() {
                    @Override
                    public void onComplete(String response) {
                        // A response that arrives after the screen is destroyed is dropped, so
                        // neither the dialog nor a new activity is touched.
                        if (isDestroyed()) return;
                        mProgressDialog.dismiss();
                        // finish only marks the activity for closing, so the share screen is still
                        // started from this context.
                        finish();
                        Intent intent = new Intent(MakePublicActivity.this, MakePublicShareActivity.class);
                        intent.putExtra("cid",mCid);
                        intent.putExtra("uid",mUid);
                        intent.putExtra("shareLink",response);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail() {
                        // Either failure only dismisses the dialog, leaving the checkbox and
                        // button in place for another try.
                        mProgressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFail() {
                mProgressDialog.dismiss();
            }
        });

        return;
    }

    private ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        // The dialog is indeterminate and ignores taps outside it; it is dismissed by the request
        // callbacks or by onDestroy.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        progressDialog.setMessage(getString(R.string.dialog_please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }
}
