/*
 * Hosts the signed-in main screen: a tab host with the camera-list fragment, a custom action bar,
 * and a right-side drawer whose rows launch other activities or log the user out. Each lifecycle
 * step checks the application-wide uid first. When it is null, onCreate and onStart return early,
 * and onResume sends the user to IndexActivity and finishes. setupViews builds the drawer, then
 * the action bar, then the tabs. Drawer row positions are translated through mDrawItemIndexMap
 * into ITEM_ values that selectItem dispatches on, and leaving by the back key takes two presses
 * within five seconds.
 */
package com.zendelix.phone;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.phone.addcamera.AddCameraActivity;
import com.zendelix.phone.external_project.aifa.InstallFlowActivity;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MainFragmentActivity extends AppCompatActivity
{
    /**
     * Intent extra with the tab index that onStart switches to; when it is absent the index is 0.
     */
    public static final String INTENT_BUNDLE_CURRENT_TAB = "current_tab";
    /**
     * Application object cast from getApplicationContext; its uid decides whether the user is
     * signed in, and its language decides which drawer rows exist.
     */
    MySpotCamGlobalVariable gAppDataMgr;

    private final boolean CONFIG_ENABLE_GCM = true;

    /**
     * Milliseconds after the first back press before the press count is cleared, so a lone press
     * only shows the hint again.
     */
    private static final int EXIT_COUNTER_RESET_DURATION = 5000;

    private FragmentTabHost mTabHost;
    private ImageButton mLeftActionBarItem;
    private ImageButton mRightActionBarItem;
    private TextView mTitle;

    /**
     * Back presses counted toward exit; 0 means the next press only shows the hint toast. It is
     * reset by onResume and by the delayed runnable in onKeyDown.
     */
    private int mTabBackTimes;

    private Class mMySpotCamClass;
    private Class mNowOnAirClass;
    private Class mAboutClass;

    // Drawer side menu
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    /**
     * Action identifiers passed to selectItem; they are not list positions, because rows shift
     * when the optional smart-device row is inserted.
     */
    private final int  ITEM_SETUP       = 0;
    private final int  ITEM_CHANGE      = 1;
    private final int  ITEM_IFTTT       = 2;
    private final int  ITEM_SMART_DEVICE= 3;
    private final int  ITEM_MY_ACCOUNT  = 4;
    private final int  ITEM_CLOUD       = 5;
    private final int  ITEM_LOGOUT      = 6;
    private final int  ITEM_ABOUT       = 7;
    private final int  ITEM_MYFILM      = 8;

    /**
     * Maps each drawer row position to its ITEM_ value; it is rebuilt on every drawerListSetup
     * call so it matches the adapter's rows.
     */
    private ConcurrentMap<Integer, Integer> mDrawItemIndexMap = new ConcurrentHashMap<Integer, Integer>();

    /**
     * Index of the selected tab, recorded by changeLayout; it starts at 0, the single tab added by
     * setFragments.
     */
    private int mCurrentLayout = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DBLog.d("FuncFlowLife", "[" + getClass().getSimpleName() + "] - onCreate");

        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
        // Without a uid the views are never built, so the fields set below stay null; onStart then
        // returns early and onResume redirects, neither touching a view.
        if( gAppDataMgr.getMyUid() == null)
        {
            return;
        }

        mMySpotCamClass = MySpotCamFragment.class;
        mNowOnAirClass = NowOnAirFragment.class;
        mAboutClass = AboutActivity.class;

        // Force to portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setupViews();
    }

    protected void onStart()
    {
        super.onStart();

        if( gAppDataMgr.getMyUid() == null)
        {
            return;
        }

        DBLog.d("FuncFlowLife", "[" + getClass().getSimpleName() + "] - onStart");

        // The tab requested by the launching intent is applied on every start, not only the first,
        // and the switch is skipped when that tab is already selected.
        int layoutIndex = getIntent().getIntExtra(INTENT_BUNDLE_CURRENT_TAB, 0);
        if( mCurrentLayout != layoutIndex )
        {
            changeLayout(layoutIndex);
        }
    }

    protected void onResume()
    {
        super.onResume();

        // Clearing the top brings an existing IndexActivity forward and removes the activities
        // above it, and finish removes this one as well.
        if( gAppDataMgr.getMyUid() == null)
        {
            Intent intent = new Intent(this, com.zendelix.IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            return;
        }

        DBLog.d("FuncFlowLife", "[" + getClass().getSimpleName() + "] - onResume");

        // Drops any half-counted exit attempt from before the pause.
        mTabBackTimes = 0;
    }

    protected void onPause()
    {
        super.onPause();

        DBLog.d("FuncFlowLife", "[" + getClass().getSimpleName() + "] - onPause");
    }

    protected void onStop()
    {
        super.onStop();

        DBLog.d("FuncFlowLife", "[" + getClass().getSimpleName() + "] - onStop");
    }

    protected void onDestroy()
    {
        super.onDestroy();

        DBLog.d("FuncFlowLife", "[" + getClass().getSimpleName() + "] - onDestroy");
    }

    protected  void onRestart()
    {
        super.onRestart();

        DBLog.d("FuncFlowLife", "[" + getClass().getSimpleName() + "] - onRestart");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    public void onBackPressed()
    {
        // Finishes at once; the two-press confirmation lives in onKeyDown.
        finish();
    }

    private void setupViews()
    {
        // 1. create drawer and custom action bar
        // 2. create fragments
        // 3. default layout

        setContentView(R.layout.main_fragment_page);
        // Order matters: setContentView must run before these view lookups, and
        // FragmentTabHost.setup must run before setFragments adds tabs.
        drawerListSetup();
        createCustomActionBar();

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        setFragments();
        changeLayout(mCurrentLayout);
    }

    private void createCustomActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        // Only the custom view is shown, so titles are set through mTitle rather than the action
        // bar's own title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.custom_actionbar, null);
        actionBar.setCustomView(v);

        mTitle = (TextView)v.findViewById(R.id.item2);

        mLeftActionBarItem = (ImageButton)v.findViewById(R.id.item1);
        // INVISIBLE hides the left button while keeping its space in the layout.
        mLeftActionBarItem.setVisibility(View.INVISIBLE);

        mRightActionBarItem = (ImageButton)v.findViewById(R.id.item3);
        // The right button toggles the drawer, as the menu key does in onKeyDown.
        mRightActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerControl();
            }
        });
    }

    public void setActionBarTitle(String title)
    {
        // nothing to update once the user has been logged out
        if( gAppDataMgr.getMyUid() == null)
        {
            return;
        }

        // mTitle is null until createCustomActionBar has run.
        if( mTitle != null )
            mTitle.setText(title);
    }

    private void changeLayout(int layout)
    {
        // Stored before switching so that onStart can compare the requested tab against it.
        mCurrentLayout = layout;
        mTabHost.setCurrentTab(mCurrentLayout);
    }

    public void setMySpotCamTab()
    {
        // Both tab setters act on the single tab at index 0 and only swap its icon between the two
        // drawable variants.
        View v = mTabHost.getTabWidget().getChildAt(0);
        changeCustomTabImage(v, R.drawable.btn_myspotcam_o);
    }

    public void setNowOnAirTab()
    {
        View v = mTabHost.getTabWidget().getChildAt(0);
        changeCustomTabImage(v, R.drawable.btn_myspotcam);
    }

    private void setFragments()
    {
        // Create and set customized imageView as tab
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(getCustomTab(R.drawable.icon_myspotcam)),
                mMySpotCamClass,
                null);

        // The one tab added above is backed by mMySpotCamClass with no arguments; removing the
        // divider leaves nothing drawn between tab views.
        mTabHost.getTabWidget().setDividerDrawable(null);

        // fix tab button size per dpi setting
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Tab height is in pixels, chosen by exact density match. For hdpi it is 60 * 1.5 = 90,
        // and the compound assignment truncates back to int. Any density that is not exactly one
        // of these four constants, including intermediate values such as 420 dpi, gets 60 scaled
        // by its density.
        int defaultSize;
        if(displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            defaultSize = 60;
            defaultSize *= 1.5;
        }
        else if(displayMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            defaultSize = 120;
        }
        else if(displayMetrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            defaultSize = 180;
        }
        else if(displayMetrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
            defaultSize = 240;
        }
        else {
            // default
            defaultSize = (int) (60 * displayMetrics.density);
        }


        // Heights are written into each tab view's existing LayoutParams object in place. For
        // example, at 560 dpi, not one of the four constants, with density 3.5 the height becomes
        // 60 * 3.5 = 210 pixels.
        for (int i = 0; i <mTabHost.getTabWidget().getChildCount(); i++)
        {
            View v = mTabHost.getTabWidget().getChildAt(i);

            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = defaultSize;
        }
    }

    private void changeCustomTabImage(View v, int image)
    {

        // The view must come from main_customer_tab, which holds the custom_tab_img_icon image.
        ImageView customTabImage = (ImageView)  v.findViewById(R.id.custom_tab_img_icon);

        // A resource id of 0 leaves the current icon unchanged.
        if( image != 0 ) customTabImage.setImageResource(image);

    }

    private View getCustomTab(int imageResource)
    {
        View v;

        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated without a parent, so the tab widget supplies layout params once the tab is
        // added, which setFragments then edits.
        v = inflator.inflate(R.layout.main_customer_tab, null);
        ImageView imageIcon = (ImageView) v.findViewById(R.id.custom_tab_img_icon);

        if( imageResource != 0) imageIcon.setImageResource(imageResource);

        return v;
    }

    private void drawerListSetup() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.right_drawer);

        // The list is made exactly as wide as the minimum width of one menu image.
        int width = ContextCompat.getDrawable(this, R.drawable.menu_cloud_o).getMinimumWidth();
        mDrawerList.getLayoutParams().width = width;

        ArrayList<Map<String, Integer>> arrayList = new ArrayList<Map<String, Integer>>();

        // Cleared so that a repeated setup cannot leave stale positions behind.
        mDrawItemIndexMap.clear();

        Map<String, Integer> pair;
        pair = new HashMap<String, Integer>();
        pair.put("img", R.drawable.menu_setup_selector);
        arrayList.add(pair);
        mDrawItemIndexMap.put(0, ITEM_SETUP);

        pair = new HashMap<String, Integer>();
        pair.put("img", R.drawable.menu_change_selector);
        arrayList.add(pair);
        mDrawItemIndexMap.put(1, ITEM_CHANGE);

        pair = new HashMap<String, Integer>();
        pair.put("img", R.drawable.menu_myfilm_selector);
        arrayList.add(pair);
        mDrawItemIndexMap.put(2, ITEM_MYFILM);

        // Rows from here on shift by one when the optional row is present. For a language
        // containing th: setup 0, change 1, film 2, smart device 3, account 4, logout 5, about 6.
        // Otherwise account, logout and about are 3, 4 and 5.
        int indexData = 3;
        // contains matches the two letters anywhere in the language string, not only as an exact
        // code.
        if (gAppDataMgr.getLanguage().contains("th"))
        {
            pair = new HashMap<String, Integer>();
            pair.put("img", R.drawable.menu_smart_device_selector);
            arrayList.add(pair);
            mDrawItemIndexMap.put(indexData, ITEM_SMART_DEVICE);
            indexData++;
        }

        pair = new HashMap<String, Integer>();
        pair.put("img", R.drawable.menu_myaccount_selector);
        arrayList.add(pair);
        mDrawItemIndexMap.put(indexData, ITEM_MY_ACCOUNT);
        indexData++;

        pair = new HashMap<String, Integer>();
        pair.put("img", R.drawable.menu_logout_selector);
        arrayList.add(pair);
        mDrawItemIndexMap.put(indexData, ITEM_LOGOUT);
        indexData++;

        pair = new HashMap<String, Integer>();
        pair.put("img", R.drawable.menu_about_selector);
        arrayList.add(pair);
        mDrawItemIndexMap.put(indexData, ITEM_ABOUT);

        // Each row's Integer stored under img is bound to the row's ImageView as a drawable
        // resource.
        SimpleAdapter adapter =
                new SimpleAdapter(this, arrayList, R.layout.drawer_list_item,
                        new String[]{"img"}, new int[]{R.id.img} );
        mDrawerList.setAdapter(adapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Every adapter row has a map entry, so the lookup and its unboxing to int find a
                // value for each clicked row.
                selectItem(mDrawItemIndexMap.get(position));
            }
        });
    }

    /**
     * Attaches the bundle, if any, and replaces whatever is in content_frame; commit is applied
     * asynchronously, not before this method returns.
     */
    private void selectFragment(Fragment targetFragment, Bundle targetBundle) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (targetBundle != null) targetFragment.setArguments(targetBundle);

        ft.replace(R.id.content_frame, targetFragment);
        ft.commit();
    }

    /**
     * Receives an ITEM_ value, not a row position; the drawer is closed before the chosen screen
     * opens.
     */
    private void selectItem(int position) {
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);

        DBLog.d("MainFragmentActivity", "position="+position);

        Intent intent;
        switch(position)
        {
            case ITEM_SETUP:
                intent = new Intent(this, AddCameraActivity.class);
                intent.putExtra("addMode", true); // true: add-mode, false: modify-mode
                startActivity(intent);

                break;

            case ITEM_CHANGE:
                intent = new Intent(this, AddCameraActivity.class);
                intent.putExtra("addMode", false); // true: add-mode, false: modify-mode
                startActivity(intent);

                break;

            case ITEM_IFTTT:
                // Send the web language to the IFTTT webview
                intent = new Intent(this, WebViewActivity.class);
                // The URL is built from the host string resource and the user's web language.
                intent.putExtra("url", getString(R.string.host_server_ip)+"/"+gAppDataMgr.getLanguageWeb()+"/welcome/embedded_applets?m=1");
                intent.putExtra("IFTTT",true );
                startActivity(intent);

                break;

            case ITEM_SMART_DEVICE:
                intent = new Intent(this, InstallFlowActivity.class);
                startActivity(intent);
                break;

            case ITEM_MY_ACCOUNT:
                intent = new Intent(this, MyAccountActivity.class);
                startActivity(intent);

                break;

            case ITEM_MYFILM:

                intent = new Intent(this, MyFilmActivity.class); // MyFilm
                // An empty cid is sent along with the user's uid and the number of cameras in the
                // global list.
                intent.putExtra("uid", gAppDataMgr.getMyUid());
                intent.putExtra("cid", "");
                intent.putExtra("cams", gAppDataMgr.getSpotCamDataList().size());
                startActivity(intent);
                break;

            case ITEM_CLOUD:

                intent = new Intent(this, NVRPlanActivity.class); // Cloud Service
                startActivity(intent);

                break;

            case ITEM_ABOUT:

                intent = new Intent(this, AboutActivity.class); // About
                startActivity(intent);

                break;

            case ITEM_LOGOUT:
                TestAPI api = new TestAPI();
                // The login screen opens only when the logout call completes; on failure nothing
                // happens, so this screen stays with the drawer closed.
                api.logout(new TestAPI.TestAPICallback<Integer>()
                {
                    @Override
                    public void onComplete(Integer response) {

                        Intent intent = new Intent(MainFragmentActivity.this, LoginActivity.class);
                        // CLEAR_TOP removes the activities above an existing LoginActivity; this
                        // activity does not call finish here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("RESULT_CODE_RELOGIN", true);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail() {
                    }
                });

                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
                drawerControl();
                return true;

            case KeyEvent.KEYCODE_BACK:
                // The first press shows a hint and opens a five-second window; a second press
                // inside it exits. Example: a press at 0 s shows the toast, and a press at 3 s
                // finishes, while a press at 6 s shows the toast again.
                if( mTabBackTimes < 1 )
                {
                    Toast.makeText(this, getString(R.string.MainFragment_Tab_Once_And_Exit_For_Pad), Toast.LENGTH_SHORT).show();
                    mTabBackTimes++;

                    // The Handler is bound to the calling thread's looper, so the reset runs on
                    // the UI thread.
                    final Handler mHandle = new Handler();
                    mHandle.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mTabBackTimes = 0;
                        }
                    }, EXIT_COUNTER_RESET_DURATION);
                }
                else
                {
                    finish();
                    // The activity is finished and the task is sent to the background, without
                    // closing other activities.
                    moveTaskToBack(true);
                }
                return true;
        }

        // Keys other than menu and back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void drawerControl() {
        // Opens the drawer when it is closed and closes it otherwise.
        if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.openDrawer(mDrawerList);
        }
        else {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

}
