/*
 * Robolectric tests for screens outside the main camera flows: the web page screen on phone and
 * pad, the pad's cloud plan screen, a deep link into sign-in, two demo screens, and the start
 * service with an HTTPS sign-in call. setUp runs cloud() and starts tracking activities, and
 * tearDown closes whatever was opened, so no screen carries over into the next test. The private
 * helpers build a WebViewActivity from an intent and reach its WebView shadow and action bar
 * items, which the web tests use to drive link handling, page dialogs and the back item.
 */
package com.zendelix;

import static com.zendelix.AccountSteps.*;
import static com.zendelix.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendelix.phone.LoginActivity;
import com.zendelix.phone.MainFragmentActivity;
import com.zendelix.phone.MyAccountActivity;
import com.zendelix.phone.WebViewActivity;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.InitService;
import com.zendelix.shared.web.TestAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

/** Misc jobs (web pages on both UIs, the cloud plan on the pad, the rest on the phone). */
@RunWith(AppTestRunner.class)
public class MiscJobsTest {
    private MySpotCamGlobalVariable app;
    private String host;

    @Before
    public void setUp() {
        cloud();
        app = (MySpotCamGlobalVariable) RuntimeEnvironment.getApplication();
        // Every URL the tests expect is built from this string resource, so it matches whatever
        // the activities load.
        host = app.getString(R.string.host_server_ip);
        LiveSteps.trackActivities();
    }

    @After
    public void tearDown() {
        // Pairs with trackActivities in setUp; activities still open when a test fails are closed
        // here too.
        LiveSteps.closeActivities();
    }

    private WebViewActivity page(Intent intent) {
        // setup() moves the activity through create, start and resume, so the WebView is loaded
        // and its clients are installed by the time the result is returned.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity page) {
        // The shadow exposes the last URL loaded and the WebViewClient and WebChromeClient the
        // activity installed, which the tests call directly.
        return shadowOf((WebView) page.findViewById(R.id.webView1));
    }

    /** The action bar's back item and title. */
    private static TextView title(AppCompatActivity page) {
        return page.getSupportActionBar().getCustomView().findViewById(R.id.nvrItem2);
    }

    private static void backItem(AppCompatActivity page) {
        page.getSupportActionBar().getCustomView().findViewById(R.id.nvrItem1).performClick();
    }

    @Test
    public void webPageOpensMyAccountLinksAndShowsPageDialogs() {
        // The plan screen's "learn more" page; without a session it goes back to the start.
        Intent learnMore = new Intent(app, WebViewActivity.class).putExtra("url", host + "/welcome/cloud");
        // This runs before signedIn(), so there is no session yet and the test expects the screen
        // to hand off to IndexActivity and finish.
        Activity alone = page(learnMore);
        assertEquals(IndexActivity.class.getName(), started(alone).getComponent().getClassName());
        assertTrue(alone.isFinishing());

        signedIn();
        WebViewActivity page = page(learnMore);
        WebView view = page.findViewById(R.id.webView1);
        // The URL extra is expected to load unchanged.
        assertEquals(host + "/welcome/cloud", web(page).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals(page.getString(R.string.WebViewActivity_Spotcam), title(page).getText().toString());

        WebViewClient links = web(page).getWebViewClient();
        // A URL on the host stays in the WebView (false), while the myaccount scheme is taken over
        // (true) and opens the account screen instead.
        assertFalse(links.shouldOverrideUrlLoading(view, host + "/welcome/plans"));
        assertTrue(links.shouldOverrideUrlLoading(view, "myaccount://plans"));
        Intent account = started(page);
        assertEquals(MyAccountActivity.class.getName(), account.getComponent().getClassName());
        // assertEquals on the whole flags value means CLEAR_TOP must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, account.getFlags());

        // The count is read before each page callback so that dialogAfter picks the dialog that
        // callback opened, not an earlier one.
        int before = shown();
        web(page).getWebChromeClient().onJsAlert(view, host, "Plan saved", new JsResult(r -> { }));
        assertEquals("Plan saved", message(dialogAfter(before)));
        // A one-element array lets the JsResult lambda record the confirm answer, since a lambda
        // cannot assign a local variable.
        boolean[] answer = new boolean[1];
        before = shown();
        web(page).getWebChromeClient().onJsConfirm(view, host, "Leave this page?", new JsResult(r -> answer[0] = r.getResult()));
        AlertDialog confirm = dialogAfter(before);
        assertEquals("Leave this page?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer is checked only after idle(0), so the positive click has reached the JsResult
        // before it is read.
        idle(0);
        assertTrue(answer[0]);

        backItem(page);
        // The back item finishes the screen with RESULT_OK rather than the default canceled
        // result.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    /** The drawer's cloud service entry is never added, so its plan screen is opened as the entry would (no camera). */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void padCloudServicePagesOpenMyAccountLinks() throws Exception {
        signedIn();
        // Under the pad qualifiers above, the pad plan screen is built directly, with the account
        // signed in.
        Activity plan = Robolectric.buildActivity(com.zendelix.pad.NVRPlanActivity.class).setup().get();
        int before = shown();
        plan.findViewById(R.id.btn_upgrade_now).performClick();
        dialogAfter(before).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String upgrade = loadedUrl(next(plan));
        // The upgrade URL carries the signed-in account's uid 10001 and the Living Room camera's
        // cid 20001, followed by the language.
        assertEquals(host + "/upgrade/single/10001/20001?lang=en", upgrade);
        assertTrue(AccountSteps.page(upgrade).contains("Camera: Living Room"));
        plan.findViewById(R.id.btn_learn_more).performClick();
        AppCompatActivity page = (AppCompatActivity) next(plan);
        assertTrue(page instanceof com.zendelix.pad.WebViewActivity);
        // On the pad the learn-more page is opened with mo=no appended, unlike the phone test,
        // which loads the bare welcome/cloud URL.
        assertEquals(host + "/welcome/cloud?mo=no", loadedUrl(page));
        assertTrue(AccountSteps.page(loadedUrl(page)).contains("Cloud recording keeps"));
        WebView view = page.findViewById(R.id.webView1);
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view, "myaccount://plans"));
        assertEquals(com.zendelix.pad.MyAccountActivity.class.getName(), started(page).getComponent().getClassName());
        backItem(page);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    /** The drawer entry is never added, so the page is opened as that entry would open it. */
    @Test
    public void iftttPageAsksForTheTwitterPin() throws Exception {
        signedIn();
        // The language segment comes from the app itself, so the expected URL follows the device
        // language.
        String applets = host + "/" + app.getLanguageWeb() + "/welcome/embedded_applets?m=1";
        WebViewActivity page = page(new Intent(app, WebViewActivity.class).putExtra("url", applets).putExtra("IFTTT", true));
        WebView view = page.findViewById(R.id.webView1);
        assertEquals(applets, web(page).getLastLoadedUrl());
        assertTrue(AccountSteps.page(applets).contains("IFTTT Applets"));
        assertEquals("IFTTT", title(page).getText().toString());

        WebViewClient client = web(page).getWebViewClient();
        // The applets page is reported first and then the Twitter authorize page, and only the
        // second is expected to raise the PIN dialog.
        client.onPageStarted(view, applets, null);
        int before = shown();
        client.onPageStarted(view, "https://api.twitter.com/oauth/authorize", null);
        AlertDialog pin = dialogAfter(before);
        assertEquals(page.getString(R.string.WebViewActivity_Message), message(pin));
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(pin.isShowing());

        // Away from the applets page the back item returns there; on it, it closes the page.
        backItem(page);
        // The last page started was the authorize page, so the back item reloads the applets URL
        // and keeps the screen open.
        assertFalse(page.isFinishing());
        assertEquals(applets, web(page).getLastLoadedUrl());
        client.onPageStarted(view, applets, null);
        backItem(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void deepLinkIntoSignInHandsTheCameraOn() {
        // The cid and uid travel in the link's query; after sign-in they are expected on the main
        // screen's intent as webCid and webUid.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(host + "/?cid=20001&uid=10001"), app, LoginActivity.class);
        Activity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        signIn(login, EMAIL, PASSWORD);
        Intent main = started(login);
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("20001", main.getStringExtra("webCid"));
        assertEquals("10001", main.getStringExtra("webUid"));
        Activity list = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
        // The camera list is filled asynchronously, so the test polls until Living Room appears.
        waitUntil("the camera list", () -> texts(list).contains("Living Room"));
    }

    @Test
    public void dayPickerDemoShowsItsDays() {
        Activity demo = Robolectric.buildActivity(TestActivity.class).setup().get();
        RecyclerView days = demo.findViewById(R.id.recycler_view_picker);
        // 10 Oct 2010 to 11 Nov 2011, both days included.
        assertEquals(398, days.getAdapter().getItemCount());
        assertEquals("October", texts(demo).get(0));
        assertEquals("10", texts(demo).get(1));
    }

    @Test
    public void leakDemoShowsItsText() {
        Activity demo = Robolectric.buildActivity(LeakActivity.class).setup().get();
        assertEquals(Arrays.asList("Leak test"), texts(demo));
    }

    /** Nothing starts it; started as the system would, it readies the HTTPS client and asks not to be restarted. */
    @Test
    public void initServicePreparesTheHttpsClient() {
        // The service is only created; onStartCommand is then called by hand with startId 1, as
        // the system would deliver a start.
        ServiceController<InitService> service = Robolectric.buildService(InitService.class).create();
        Intent start = new Intent(app, InitService.class);
        // START_NOT_STICKY, and null from onBind, mean the service neither asks to be restarted
        // nor offers binding.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(start, 0, 1));
        assertNull(service.get().onBind(start));

        JSONObject[] reply = new JSONObject[1];
        // The login goes through the HTTPS client the service prepared; the callback only stores
        // the reply, and a failure leaves it null so the wait below times out.
        new TestAPI().login(EMAIL, null, PASSWORD, "02:00:00:00:00:00", "en", "device", new TestAPI.TestAPICancelCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                reply[0] = result;
            }

            @Override
            public void onFail(boolean isCanceled) {
            }
        });
        waitUntil("the sign-in reply", () -> reply[0] != null);
        // The test expects result 1 in the JSON reply for these account details.
        assertEquals(1, reply[0].optInt("result"));
        service.destroy();
    }
}
