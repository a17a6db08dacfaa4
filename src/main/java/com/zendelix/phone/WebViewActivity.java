/*
 * Displays a web page in a WebView and can pass a PIN value and an OAuth token back to its caller
 * through setResult. onCreate first requires a signed-in uid, unless the "fromSignUp" extra is
 * set, and otherwise redirects to IndexActivity. The "IFTTT" extra picks one of two setups. In
 * IFTTT mode, a WebViewClient records each started URL in mCurrentUrl, asks for a PIN on the
 * authorize URL and pulls a token out of other URLs, and back returns to the start URL before
 * closing. In the other mode, "myaccount" links open MyAccountActivity and page alert and confirm
 * calls appear as native dialogs.
 */
package com.zendelix.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

import java.util.Objects;
import java.util.StringTokenizer;

public class WebViewActivity extends AppCompatActivity {
    /**
     * These keys name the result extras that the back item passes to setResult.
     */
    protected static String OAUTH_TOKEN ="oauthToken";
    protected static String PINKEY ="getValue";
    MySpotCamGlobalVariable gAppDataMgr;
    /**
     * mUrl is the start URL taken from the intent. mGetValue is set only by the input dialog's OK
     * button. mOAuthToken is parsed in onPageStarted. mCurrentUrl is the last started URL and
     * stays null until the first page starts.
     */
    private String mUrl, mGetValue, mOAuthToken, mCurrentUrl;
    private WebView mWebView;
    /**
     * Chooses which clients are installed in onCreate and how both back paths behave.
     */
    private boolean mIsIFTTT;
    private boolean mIsSubscribe;
    /**
     * Lets this screen open without a signed-in uid.
     */
    private boolean mIsFromSignUpPage;
    private String TAG = "WebViewActivity";
    private ImageButton mLeftActionBarItem;
    private TextView mTitle;
    private int RELOAD_SETTING_PAGE = 100;
    private Toolbar mToolbar;

    class DemoJavaScriptInterface {

        public void showHTML(String html)
        {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gAppDataMgr = ((MySpotCamGlobalVariable) getApplicationContext());

        // requireNonNull throws NullPointerException when the intent carries no extras bundle, so
        // every caller must pass at least one extra, such as "url".
        mIsFromSignUpPage = Objects.requireNonNull(this.getIntent().getExtras()).getBoolean("fromSignUp", false);
        // The redirect runs before setContentView, and return stops onCreate from touching views
        // that were never inflated.
        if(!mIsFromSignUpPage && gAppDataMgr.getMyUid() == null )
        {
            Intent mIntent = new Intent(WebViewActivity.this, IndexActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            WebViewActivity.this.startActivity(mIntent);
            finish();
            return;
        }else {
            setContentView(R.layout.webview_page);

            Intent i = getIntent();
            mUrl = i.getStringExtra("url");
            mIsIFTTT = i.getBooleanExtra("IFTTT", false);
            mIsSubscribe = i.getBooleanExtra("subscribe", false);

            DBLog.d(TAG, "mUrl = " + mUrl);

            mWebView = ((WebView) findViewById(R.id.webView1));

            // Enabled in both modes; the alert and confirm hooks below depend on page scripts
            // being able to run.
            mWebView.getSettings().setJavaScriptEnabled(true);


            if (mIsIFTTT) {
                mWebView.setWebViewClient(new WebViewClient() {
                    // Called for every navigation, redirects included, before the content loads,
                    // so the PIN prompt and token parsing happen as the pages change.
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        if (mIsIFTTT) {
                            mCurrentUrl = url;
                        }

                        // The match needs exact string equality, so the same address with a query
                        // string goes to the token parsing instead.
                        if (url.equals("https://api.twitter.com/oauth/authorize")) {
                            createInputDialog();
                        } else {
                            // the token is the second "="-separated part of the url
                            StringTokenizer st = new StringTokenizer(url, "=");

                            int count = 0;

                            while (st.hasMoreTokens() == true) {
                                String str = st.nextToken();

                                if (count == 1) {
                                    mOAuthToken = str;
                                    break;
                                }

                                count++;
                            }
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                        // Delegates to the default WebViewClient handling, which cancels the load
                        // on an SSL error.
                        super.onReceivedSslError(view, handler, error);
                    }

                });
            } else {
                mWebView.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // Only navigation is intercepted here, and returning false lets the
                        // WebView load the URL itself.
                        Uri uri = Uri.parse(url);

                        // requireNonNull throws NullPointerException for a URL that parses without
                        // a scheme.
                        if (Objects.requireNonNull(uri.getScheme()).equals("myaccount")) {
                            Intent mIntent = new Intent(WebViewActivity.this, MyAccountActivity.class);
                            // The parsed Uri travels under the key Intent.ACTION_VIEW, which is
                            // also the string the receiver must read.
                            mIntent.putExtra(Intent.ACTION_VIEW, uri);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            WebViewActivity.this.startActivity(mIntent);
                            // Returning true keeps the WebView from trying to load the custom
                            // scheme, so the current page stays on screen.
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                        builder.setMessage(message);
                        builder.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                });
                        // With the dialog not cancelable, OK is the only way out, so the result is
                        // always confirmed.
                        builder.setCancelable(false);
                        builder.create().show();

                        return true;
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                        builder.setMessage(message);
                        builder.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                });
                        builder.setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                });
                        // Dismissing with back also cancels the result, so the page's confirm()
                        // returns false instead of hanging.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        });
                        builder.create().show();

                        return true;
                    }
                });
            }


            // With no "url" extra the page stays blank, but the action bar is still built.
            if (mUrl != null) {
                mWebView.loadUrl(mUrl);
            }

            if (mIsIFTTT) {
                createCustomActionBar("IFTTT");
            } else {
                createCustomActionBar(getString(R.string.WebViewActivity_Spotcam));
            }

        }
    }

    /**
     * Replaces the action bar content with a custom view holding a title and a back item.
     * getSupportActionBar returns null under a theme without an action bar, and this code would
     * then throw.
     */
    private void createCustomActionBar(String title){

        ActionBar actionBar = getSupportActionBar();
        // Only the custom view is shown, so the default title and home items are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View v = LayoutInflater.from(this).inflate(R.layout.backonly_custom_actionbar, null);

        actionBar.setCustomView(v);

        mTitle = (TextView) v.findViewById(R.id.nvrItem2);
        mTitle.setText(title);

        mLeftActionBarItem = (ImageButton) v.findViewById(R.id.nvrItem1);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In IFTTT mode the back item first returns to the starting URL and closes only
                // when already there. Closing returns mGetValue and mOAuthToken as RESULT_OK.
                if (mIsIFTTT) {
                    // mCurrentUrl is only set in onPageStarted; before any page has started
                    // loading the screen is still on the start page.
                    if (mCurrentUrl == null || mCurrentUrl.equals(mUrl)) {
                        Intent intent = new Intent();
                        intent.putExtra(PINKEY, mGetValue);
                        intent.putExtra(OAUTH_TOKEN, mOAuthToken);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Reloading mUrl fires onPageStarted, which sets mCurrentUrl back to mUrl,
                        // so the next press closes the screen.
                        mWebView.loadUrl(mUrl);
                    }
                } else {
                    // Outside IFTTT mode neither value is ever assigned, so both extras are null
                    // here.
                    Intent intent = new Intent();
                    intent.putExtra(PINKEY, mGetValue);
                    intent.putExtra(OAUTH_TOKEN, mOAuthToken);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Asks for a value in a text field; OK stores it in mGetValue, and Cancel keeps the previous
     * value. The value reaches the caller only when the back item closes the screen.
     */
    private void createInputDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.WebViewActivity_Title));
        builder.setMessage(getString(R.string.WebViewActivity_Message));

        final EditText input = new EditText(this);
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.WebViewActivity_Ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which){
                // An empty field stores "" rather than null.
                mGetValue = input.getText().toString();

            }
        });

        builder.setNegativeButton(getString(R.string.WebViewActivity_Cancel), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){

            }
        });

        final AlertDialog dialog = builder.create();
        // A window feature has to be requested before show, so this comes before dialog.show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Asks for a bottom-left placement with 100-pixel offsets, set in the window attributes
        // before show.
        lp.gravity  = Gravity.BOTTOM| Gravity.LEFT;
        lp.x=100;
        lp.y=100;
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mIsIFTTT) {
                if (mCurrentUrl == null || mCurrentUrl.equals(mUrl)) {
                    super.onKeyDown(keyCode, event);
                } else {
                    mWebView.loadUrl(mUrl);
                    return true;
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
