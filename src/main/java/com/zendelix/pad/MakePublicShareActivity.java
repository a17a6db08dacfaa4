/*
 * Shows a camera video's public link and lets the user copy it, share it to Facebook or Twitter,
 * and switch whether the video is public. onCreate reads the "cid", "uid" and "shareLink" extras
 * from the launching intent. The shown and copied link is built from a host string resource plus
 * uid and cid, while the two share buttons use the shareLink extra instead. The checkbox sends
 * makePublic with type 1 when checked and 2 when unchecked. The finish control sends type 2 again
 * when unchecked before returning to IpCamFragmentActivity, and onResume sends the user to
 * IndexActivity when no uid is held.
 */
package com.zendelix.pad;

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

    /**
     * Used as the tag for the DBLog calls in the Facebook share callback.
     */
    private String TAG = "MakePublicShareActivity";
    protected static int TWITTER_RESULT = 1;
    MySpotCamGlobalVariable gAppDataMgr;
    private TextView mTitle;
    private ImageButton mLeftActionBarItem;
    private Context mContext;
    private String mCid;
    private String mUid;
    private String mShareLink;
    private ProgressDialog mProgressDialog;
    private CheckBox mCheckBox;
    private Button mFbShareBtn;
    private Button mTwShareBtn;
    private LinearLayout mFinishBtn;
    private ExtendedEditTextView mUrlink;
    private Button mCopylink;
    /**
     * Created in onCreate and handed to the share dialog's registerCallback.
     */
    private CallbackManager callbackManager;
    private ShareDialog mFbDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised before the CallbackManager and ShareDialog below are created from
        // it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.make_public_share_page);

        gAppDataMgr = (MySpotCamGlobalVariable)getApplicationContext();
        // Without a user id, onCreate stops before any view or listener is wired; onResume, which
        // runs next, then redirects to IndexActivity.
        if(gAppDataMgr.getMyUid() == null){
            return;
        }

        createCustomActionBar();

        mContext = this;
        mCid = getIntent().getStringExtra("cid");
        mUid = getIntent().getStringExtra("uid");
        mShareLink = getIntent().getStringExtra("shareLink");
        mCheckBox = (CheckBox)findViewById(R.id.pub_checker);
        mProgressDialog = createProgressDialog();
        mFbShareBtn = (Button)findViewById(R.id.fbShareBtn);
        mTwShareBtn = (Button)findViewById(R.id.twShareBtn);
        mFinishBtn = (LinearLayout) findViewById(R.id.layout_finish_btn);
        mUrlink = (ExtendedEditTextView) findViewById(R.id.publink);
        // Example: with uid "u1" and cid "c9" the text is the host string followed by
        // "/onair/video/u1/c9". A missing extra appears in the link as "null" through string
        // concatenation.
        mUrlink.setText(getString(R.string.host_server_ip) + "/onair/video/"+mUid+"/"+mCid);
        mCopylink = (Button) findViewById(R.id.copylink);

        mCopylink.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The link is rebuilt from mUid and mCid, not read back from mUrlink.
                Uri uri = Uri.parse(getString(R.string.host_server_ip) + "/onair/video/"+mUid+"/"+mCid);
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard gets a URI clip labelled "URI", and the toast echoes the same link
                // string.
                clipboard.setPrimaryClip(ClipData.newUri(getContentResolver(), "URI", uri));
                Toast.makeText(mContext, getString(R.string.host_server_ip) + "/onair/video/"+mUid+"/"+mCid, Toast.LENGTH_SHORT).show();
            }
        });

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Checked maps to 1 and unchecked to 2. Both callbacks are empty, so the checkbox
                // keeps its new state whatever the server answers.
                int shareType = 0;
                if(isChecked){
                    shareType = 1;
                }else{
                    shareType = 2;
                }

                TestAPI testAPI = new TestAPI();
                // Each toggle sends its own request, so toggling quickly sends one request per
                // change.
                testAPI.makePublic(mCid, shareType, new TestAPI.TestAPICallback<JSONObject>() {
                    @Override
                    public void onComplete(JSONObject data) {

                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });

        mFbShareBtn.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Only an exception leads to the web fallback. When the native dialog cannot show,
                // sendFbShare does nothing and no fallback opens.
                try
                {
                    sendFbShare(mShareLink);
                }
                catch (Exception e)
                {
                    Intent intent = new Intent(MakePublicShareActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "https://www.facebook.com/sharer/sharer.php?u=" + mShareLink);
                    startActivity(intent);
                }
            }
        });

        mTwShareBtn.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MakePublicShareActivity.this, WebViewActivity.class);
                // The Twitter intent page opens inside WebViewActivity with the share link as its
                // url parameter.
                intent.putExtra("url", "http://twitter.com/intent/tweet?url="+mShareLink);
                startActivity(intent);
            }
        });

        mFinishBtn.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When unchecked, the screen sends type 2 and leaves only once the request
                // completes; on failure it stays put. When checked, it leaves at once without a
                // request.
                if(mCheckBox.isChecked() == false){
                    TestAPI testAPI = new TestAPI();
                    testAPI.makePublic(mCid, 2, new TestAPI.TestAPICallback<JSONObject>() {
                        @Override
                        public void onComplete(JSONObject data) {
                            Intent intent = new Intent(MakePublicShareActivity.this, IpCamFragmentActivity.class);
                            // CLEAR_TOP removes the activities above an existing
                            // IpCamFragmentActivity in the task, including this one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                }else{
                    Intent intent = new Intent(MakePublicShareActivity.this, IpCamFragmentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

            }
        });
        // The dialog is created after the listeners are set. sendFbShare only runs on a click, so
        // mFbDialog is already assigned by then.
        mFbDialog = new ShareDialog(this);
        mFbDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                DBLog.d(TAG, "onSuccess");
            }

            @Override
            public void onError(FacebookException error) {
                DBLog.d(TAG, "onError");
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is only logged and is not forwarded to callbackManager here.
        DBLog.d(getClass().getName(), "onActivityResult");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs after every resume, including right after the early return in onCreate,
        // because gAppDataMgr is assigned before that return.
        if(gAppDataMgr.getMyUid() == null){
            Intent intent = new Intent(this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    private void createCustomActionBar(){
        ActionBar actionBar = getSupportActionBar();

        // DISPLAY_SHOW_CUSTOM shows the custom view in place of the bar's standard title and home
        // items.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);

        actionBar.setCustomView(mCustomView);

        mTitle = (TextView)mCustomView.findViewById(R.id.item2);
        mTitle.setText(this.getString(R.string.MakePublicShare_Share_For_Pad));
        mLeftActionBarItem = (ImageButton)mCustomView.findViewById(R.id.item1);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left bar button closes the screen with no request, so the checkbox's last
                // toggle is the only makePublic call made.
                finish();
            }
        });
    }

    private void sendFbShare(String link)
    {
        // The dialog is shown only when a link share dialog can be displayed; otherwise the method
        // returns silently.
        if (ShareDialog.canShow(ShareLinkContent.class))
        {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .build();
            mFbDialog.show(linkContent);
        }
    }

    /**
     * Builds an indeterminate "please wait" dialog with no title that a touch outside does not
     * dismiss; it is only built here, not shown.
     */
    private ProgressDialog createProgressDialog()
    {
        ProgressDialog progressDialog = new ProgressDialog(this);

        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(this.getString(R.string.dialog_please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }
}
