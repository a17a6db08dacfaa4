/*
 * Shows a web page whose URL arrives as the "url" extra, in one of two modes chosen by the "IFTTT"
 * extra. In IFTTT mode, the WebViewClient records each started page in mCurrentUrl and pulls a
 * token out of page URLs into mOAuthToken. It also asks the user for a value when the authorize
 * page opens. Until the user is back on the start URL, the back button or Back key reloads it;
 * from there the button finishes with both values as the result. Otherwise, links with the
 * "myaccount" scheme open MyAccountActivity, and page JavaScript alerts and confirms become native
 * dialogs. Users who are neither signed in nor coming from sign-up are sent to IndexActivity
 * instead.
 */
package com.zendelix.pad;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

import java.util.Objects;
import java.util.StringTokenizer;

public class WebViewActivity extends AppCompatActivity {
    MySpotCamGlobalVariable gAppDataMgr;
    private ImageButton mLeftActionBarItem;
    private TextView mTitle;
    private WebView mWebView;

    /**
     * mUrl is the start page from the intent. mCurrentUrl is the newest page WebView began
     * loading; it is set only in IFTTT mode and is compared with mUrl to decide whether back
     * leaves or returns to the start page.
     */
    private String mUrl, mCurrentUrl;
    private boolean mIsIFTTT;
    private boolean mIsSubscribe;
    /**
     * Second '='-separated piece of the latest page URL that contains '='; it is returned under
     * OAUTH_TOKEN and stays null if no such URL was loaded.
     */
    private String mOAuthToken;

    private boolean mIsFromSignUpPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gAppDataMgr = ((MySpotCamGlobalVariable) getApplicationContext());
        // requireNonNull makes an intent with no extras at all throw here, so callers must attach
        // at least one extra; "fromSignUp" lets a user without a uid past the guard below.
        mIsFromSignUpPage = Objects.requireNonNull(getIntent().getExtras()).getBoolean("fromSignUp", false);

        // Without a uid (and not from sign-up), the user is sent to IndexActivity and this
        // activity finishes before any layout or WebView is set up, so no other field is
        // initialised on that path.
        if (!mIsFromSignUpPage && gAppDataMgr.getMyUid() == null) {
            Intent mIntent = new Intent(this, IndexActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
            finish();
        } else {
            setContentView(R.layout.webview_page);
            Intent mIntent = getIntent();
            mUrl = mIntent.getStringExtra("url");
            mIsIFTTT = mIntent.getBooleanExtra("IFTTT", false);
            mIsSubscribe = mIntent.getBooleanExtra("subscribe", false);
            DBLog.d("TEST", "WebViewActivity mUrl = " + mUrl);
            mWebView =
                    findViewById(R.id.webView1);

            WebSettings settings =
                    mWebView.getSettings();
            // JavaScript is on in both modes; the alert and confirm hooks for non-IFTTT pages only
            // fire when scripts can run.
            settings.setJavaScriptEnabled(true);
            if (mIsIFTTT) {
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url,
                                              Bitmap favicon) {
                        // Runs for every page start, redirects included, so mCurrentUrl tracks the
                        // newest page.
                        if (mIsIFTTT) { mCurrentUrl = url; }
                        // Only an exact match opens the input dialog; the same address with a
                        // query string goes to the token parsing instead.
                        if (url.equals("https://api.twitter.com/oauth/authorize")) {
                            createInputDialog();
                        } else {
                            StringTokenizer token = new StringTokenizer(url, "=");
                            int count = 0;
                            while (token.hasMoreTokens()) {
                                String temp = token.nextToken();
                                if (count == 1) {
                                    mOAuthToken = temp;
                                    break;
                                }
                                count++;
                            }
                        }
                    }

                    @Override
                    public void onReceivedSslError(final WebView v, final SslErrorHandler handler, final SslError error) {
                        error.getCertificate();
                        // For a certificate error the user chooses: the positive button calls
                        // proceed() and the load continues, the negative button calls cancel() and
                        // it stops. Dismissing the dialog any other way calls neither.
                        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                        builder.setTitle("SSL \u6191\u8b49\u932f\u8aa4");
                        builder.setMessage("\u7121\u6cd5\u9a57\u8b49\u4f3a\u670d\u5668SSL\u6191\u8b49\u3002\n\u4ecd\u8981\u7e7c\u7e8c\u55ce?");
                        builder.setPositiveButton("\u7e7c\u7e8c", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                            }
                        });

                        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            } else {
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        final Uri uri = Uri.parse(url);
                        // A URL with no scheme makes getScheme() return null and requireNonNull
                        // throw, so only absolute links reach the comparison.
                        if (Objects.requireNonNull(uri.getScheme()).equals("myaccount")) {
                            Intent mIntent = new Intent(WebViewActivity.this, MyAccountActivity.class);
                            // The parsed Uri is passed as an extra keyed by the ACTION_VIEW
                            // string. CLEAR_TOP removes any activities above an existing
                            // MyAccountActivity in the task.
                            mIntent.putExtra(Intent.ACTION_VIEW, uri);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mIntent);
                            return true;
                        }
                        return false;
                    }
                });

                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                        builder.setMessage(message);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                        return true;
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                        AlertDialog.Builder b = new AlertDialog.Builder(WebViewActivity.this);
                        b.setMessage(message);
                        b.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                });
                        b.setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                });
                        // Back or an outside tap dismisses the dialog by cancelling, so this
                        // listener answers the confirm as cancelled instead of leaving the script
                        // waiting.
                        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        });
                        b.create().show();
                        return true;

                    }
                });
            }
            // A missing url extra leaves the WebView blank, but the action bar is still built.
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
     * Replaces the action bar content with a layout holding a title and one back button. In IFTTT
     * mode the button finishes only when no page has started or the start URL is showing, and
     * otherwise reloads the start URL; outside IFTTT it finishes at once. Finishing returns
     * RESULT_OK with mGetValue under PINKEY and mOAuthToken under OAUTH_TOKEN, either of which may
     * be null.
     */
    private void createCustomActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        // With DISPLAY_SHOW_CUSTOM as the only option, the default title and home icon are hidden
        // and just the inflated view shows.
        actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        View customView = LayoutInflater.from(this).inflate(R.layout.backonly_custom_actionbar, null);
        actionBar.setCustomView(customView);

        mTitle = customView.findViewById(R.id.nvrItem2);
        mTitle.setText(title);

        mLeftActionBarItem = customView.findViewById(R.id.nvrItem1);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsIFTTT) {
                    if (mCurrentUrl == null || mCurrentUrl.equals(mUrl)) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(PINKEY, mGetValue);
                        resultIntent.putExtra(OAUTH_TOKEN, mOAuthToken);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else {
                        mWebView.loadUrl(mUrl);
                    }
                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(PINKEY, mGetValue);
                    resultIntent.putExtra(OAUTH_TOKEN, mOAuthToken);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        });
    }

    /**
     * Keys under which the back button puts mGetValue and mOAuthToken into the result intent.
     */
    protected static String PINKEY = "getValue";
    protected static String OAUTH_TOKEN = "oauthToken";
    /**
     * Text the user typed into the input dialog; null until OK is pressed.
     */
    private String mGetValue;

    /**
     * Prompts for text over the authorize page. OK stores it in mGetValue; Cancel only closes the
     * dialog and keeps any earlier value.
     */
    private void createInputDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.WebViewActivity_Title));
        alert.setMessage(getString(R.string.WebViewActivity_Message));
        final EditText input = new EditText(WebViewActivity.this);
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.WebViewActivity_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mGetValue = input.getText().toString();
            }
        });

        alert.setNegativeButton(getString(R.string.WebViewActivity_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog al = alert.create();
        // requestWindowFeature has to come before show(), because window features can't change
        // once content is set.
        al.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wl = al.getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM | Gravity.LEFT;
        wl.x = 100;
        wl.y = 100;  //這裡可以控制對話方塊的位置

        al.show();
    }


    /**
     * In IFTTT mode, Back away from the start page reloads mUrl and returns true, so the activity
     * stays open. On the start page, or before any page has started, the key goes to the default
     * handling. Outside IFTTT every key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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


    class DemoJavaScriptInterface {

        @SuppressWarnings("unused")
        public void showHTML(String html) {
        }
    }
}
