/*
 * Hosts the tablet main screen, which has a custom action bar, a right-hand drawer menu and a
 * hidden FragmentTabHost whose two tabs hold the fragment classes chosen in onCreate. Views are
 * built only when the global app object still has a user id, and onResume sends the user back to
 * IndexActivity when it does not. A drawer click goes through mDrawItemIndexMap, which turns a
 * list row into one of the ITEM_ constants. selectItem then switches tab, starts another activity
 * or logs out. Fragments reach back through the static Callback registered with setupcontext,
 * which the left action bar button calls.
 */
package com.zendelix.pad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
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
import com.zendelix.pad.addcamera.AddCameraActivity;
import com.zendelix.pad.external_project.aifa.InstallFlowActivity;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MainFragmentActivity extends AppCompatActivity implements TabHost.OnTabChangeListener {
    /**
     * Intent extra that onStart reads as a tab index, where 0 is tab1 and 1 is tab2. A missing
     * extra gives 0.
     */
    public static final String INTENT_BUNDLE_CURRENT_TAB = "current_tab";

    /* Action bar item */
    private TextView mTitle;

    private ImageButton mLeftActionBarItem;
    private ImageButton mRightActionBarItem;
    /* End of Action bar item */

    /* Tab host context */
    private FragmentTabHost mTabHost;
    /**
     * Fragment classes handed to the tab host in setFragments. mAboutClass is different: it is an
     * activity class, started from the ABOUT drawer item.
     */
    private Class mMySpotCamClass;
    private Class mNowOnAirClass;
    private Class mAboutClass;

    /**
     * Tag of the selected tab. It starts as tab1 and onTabChanged keeps it current.
     */
    private String mCurrentTabId;
    /* End of tab host context */

    /* Drawer context */
    private static final int[] mDrawerImgs = {R.drawable.menu_myspotcam_selector,
                                              R.drawable.menu_now_selector,
                                              R.drawable.menu_myfilm_selector,
                                              R.drawable.menu_setup_selector,
                                              R.drawable.menu_change_selector,
                                              R.drawable.menu_ifttt_selector,
                                              R.drawable.menu_smart_device_selector,
                                              R.drawable.menu_myaccount_selector,
                                              R.drawable.menu_cloud_selector,
                                              R.drawable.menu_logout_selector,
                                              R.drawable.menu_about_selector};

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Action ids for the switch in selectItem. They are not list positions: drawerListSetup maps
     * each shown row to one of them, so rows can be left out or added without renumbering these.
     */
    private final int ITEM_MYSPOTCAM = 0;
    private final int ITEM_NOW_ON_AIR = 1;
    private final int ITEM_MY_FILM = 2;
    private final int ITEM_SETUP = 3;
    private final int ITEM_CHANGE = 4;
    private final int ITEM_IFTTT = 5;
    private final int ITEM_SMART_DEVICE = 6;
    private final int ITEM_MY_ACCOUNT = 7;
    private final int ITEM_CLOUD = 8;
    private final int ITEM_LOGOUT = 9;
    private final int ITEM_ABOUT = 10;
    /**
     * Maps a drawer row position to an ITEM_ id. Each drawerListSetup call rebuilds it from
     * scratch.
     */
    private ConcurrentMap<Integer, Integer> mDrawItemIndexMap = new ConcurrentHashMap<>();
    private String mLanguage;
    /* End of drawer context */

    MySpotCamGlobalVariable gAppDataMgr;

    /**
     * Static, so one Callback is shared by every instance of this activity and the last one set
     * wins. showLeftActionBarItem's button calls it, so setupcontext must have run before that
     * button is tapped.
     */
    private static Callback mCallback;

    public interface Callback {
        public void recoverDisplayMode();
    }

    private final boolean CONFIG_ENABLE_GCM = true;

    /**
     * Tab index last applied by changeLayout. onStart compares the intent's tab against it so it
     * can skip switching to the tab already shown.
     */
    private int mCurrentLayout = 0;

    /**
     * Counts back presses for the press-twice-to-exit rule in onKeyDown. It is reset to 0 in
     * onResume and on every tab change.
     */
    private int mTabBackTimes;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBLog.d(getClass().getName(), "onCreate");

        // The application object holds the signed-in user's state. A null uid means that state is
        // gone, and then onCreate returns before any view is built.
        gAppDataMgr = ((MySpotCamGlobalVariable) getApplicationContext());

        /* App is killed, return to login page */
        if (gAppDataMgr.getMyUid() == null) return;

        // Only reached when a uid is present. mLanguage must be set before setupViews, because
        // drawerListSetup calls contains on it.
        mLanguage = gAppDataMgr.getLanguage();
        DBLog.d("XXX", "mLanguage = " + mLanguage);
        mCurrentTabId = "tab1";
        mMySpotCamClass = MySpotCamFragment.class;
        mNowOnAirClass = NowOnAirFragment.class;
        mAboutClass = AboutActivity.class;

        setupViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        /* App is killed, return to login page */
        if (gAppDataMgr.getMyUid() == null) return;

        // With no extra, current_tab is 0 and matches the initial mCurrentLayout, so nothing
        // changes. An extra of 1 switches to tab2.
        int current_tab = this.getIntent().getIntExtra(INTENT_BUNDLE_CURRENT_TAB, 0);
        if (mCurrentLayout != current_tab) changeLayout(current_tab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gAppDataMgr.getMyUid() == null) { /* App is killed, return to login page */
            // Reached when onCreate returned early and built no views. CLEAR_TOP together with
            // finish puts IndexActivity in front instead of this empty screen.
            Intent i = new Intent(MainFragmentActivity.this,
                    IndexActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            DBLog.d("test", "onResume");
            // Coming back to the screen restarts the double back-press count.
            mTabBackTimes = 0;
        }
    }


    private void setupViews() {
        // The drawer and action bar are built first. changeLayout runs last because it selects
        // tabs that setFragments has to add first.
        this.setContentView(R.layout.main_fragment_page);
        drawerListSetup();
        createCustomActionBar();
        FragmentManager fm = this.getSupportFragmentManager();
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // The support FragmentManager places each tab's fragment into realtabcontent.
        mTabHost.setup(this, fm, R.id.realtabcontent);
        setFragments();
        changeLayout(mCurrentLayout);
    }

    private void createCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // With DISPLAY_SHOW_CUSTOM as the only option, the inflated custom view takes the place of
        // the default title and home items.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View customActionBarItem = inflator.inflate(R.layout.custom_actionbar, null);

        actionBar.setCustomView(customActionBarItem);

        mTitle = (TextView) customActionBarItem.findViewById(R.id.item2);
        mLeftActionBarItem = (ImageButton) customActionBarItem.findViewById(R.id.item1);
        // The left button starts hidden. showLeftActionBarItem reveals it and resetCustomActionBar
        // hides it again.
        mLeftActionBarItem.setVisibility(View.INVISIBLE);
        mRightActionBarItem = (ImageButton) customActionBarItem.findViewById(R.id.item3);

        // The right button toggles the drawer, the same action the menu key triggers in onKeyDown.
        mRightActionBarItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerControl();
            }
        });
    }

    public void resetCustomActionBar() {
        mLeftActionBarItem.setVisibility(View.INVISIBLE);
    }

    public void setActionBarTitle(String title) {
        // Ignored once the user id is gone, matching the checks in the lifecycle methods.
        if (gAppDataMgr.getMyUid() == null) return;
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    private void changeLayout(int layoutId) {
        mCurrentLayout = layoutId;
        mTabHost.setCurrentTab(mCurrentLayout);
    }

    private void setFragments() {
        // The tabs take indexes in the order they are added, so tab1 is 0 and tab2 is 1.
        // changeLayout and selectItem address them by these indexes.
        mTabHost.addTab(mTabHost.newTabSpec("tab1")
                        .setIndicator(getCustomTab(R.drawable.icon_myspotcam)), mMySpotCamClass,
                        null);
        mTabHost.addTab(mTabHost.newTabSpec("tab2")
                        .setIndicator(getCustomTab(R.drawable.icon_nowonair)), mNowOnAirClass,
                null);
        // The whole tab host view is set GONE, so its tab indicators cannot be tapped and tabs
        // change only from code.
        mTabHost.setVisibility(View.GONE);

        // Each tab indicator's height is set to 120 pixels through its layout params.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++)
            mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 120;

        mTabHost.setOnTabChangedListener(this);
    }

    /**
     * A resId of 0 leaves the icon image unset.
     */
    private View getCustomTab(int resId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View customTabItem = inflater.inflate(R.layout.main_customer_tab, null);
        ImageView tabBtnImg = (ImageView) customTabItem.findViewById(R.id.custom_tab_img_icon);
        if (resId != 0) {
            tabBtnImg.setImageResource(resId);
        }
        return customTabItem;
    }

    private void drawerListSetup() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.right_drawer);

        /* Setup the drawer list width by background image width */
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.menu_cloud_o);
        // The drawer width follows this drawable's minimum width so that the list fits the menu
        // images.
        mDrawerList.getLayoutParams().width = drawable
                .getMinimumWidth();

        List<Map<String, Integer>> itemList = new ArrayList<>();
        // Cleared so that a repeated call rebuilds the positions starting from 0.
        mDrawItemIndexMap.clear();

        /* MY SPOTCAM menu */
        Map<String, Integer> m = new HashMap<>();
        m.put("img", R.drawable.menu_myspotcam_selector);
        itemList.add(m);
        mDrawItemIndexMap.put(0, ITEM_MYSPOTCAM);

        /* MY FILM menu */
        m = new HashMap<>();
        m.put("img", R.drawable.menu_myfilm_selector);
        itemList.add(m);
        mDrawItemIndexMap.put(1, ITEM_MY_FILM);

        /* SET UP menu */
        m = new HashMap<>();
        m.put("img", R.drawable.menu_setup_selector);
        itemList.add(m);
        mDrawItemIndexMap.put(2, ITEM_SETUP);

        /* CHANGE menu */
        m = new HashMap<>();
        m.put("img", R.drawable.menu_change_selector);
        itemList.add(m);
        mDrawItemIndexMap.put(3, ITEM_CHANGE);

        // Rows 0 to 3 are always present, and the rows after them shift by one when the smart
        // device row is shown. For example, ABOUT lands at position 7 for a Thai language and at
        // position 6 otherwise.
        int index = 4;

        // If user locale is Thai, then show smart device menu button
        if (mLanguage.contains("th")) {
            // contains matches th anywhere in the language string, not only at its start.
            m = new HashMap<>();
            m.put("img", R.drawable.menu_smart_device_selector);
            itemList.add(m);
            mDrawItemIndexMap.put(index++, ITEM_SMART_DEVICE);
        }

        /* MY ACCOUNT menu */
        m = new HashMap<>();
        m.put("img", R.drawable.menu_myaccount_selector);
        itemList.add(m);
        mDrawItemIndexMap.put(index++, ITEM_MY_ACCOUNT);

        /* LOGOUT menu */
        m = new HashMap<>();
        m.put("img", R.drawable.menu_logout_selector);
        itemList.add(m);
        mDrawItemIndexMap.put(index++, ITEM_LOGOUT);

        /* ABOUT menu */
        m = new HashMap<>();
        m.put("img", R.drawable.menu_about_selector);
        itemList.add(m);
        // No post-increment here, because ABOUT is the last row.
        mDrawItemIndexMap.put(index, ITEM_ABOUT);

        /* UI setup */
        SimpleAdapter items = new SimpleAdapter(this, itemList,
                R.layout.drawer_list_item, new String[]{"img"},
                new int[]{R.id.img});
        mDrawerList.setAdapter(items);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row in the list was added together with a map entry, so each click
                // position finds an ITEM_ id.
                selectItem(mDrawItemIndexMap.get(position));
            }
        });
    }

    /**
     * Replaces the fragment in content_frame with toFragment, attaching args first when they are
     * given. commit schedules the transaction; it does not run it at once.
     */
    private void selectFragment(Fragment toFragment, Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction trans = fragmentManager.beginTransaction();
        if (args != null) {
            (toFragment).setArguments(args);
        }
        trans.replace(R.id.content_frame, toFragment);
        trans.commit();
    }

    private void selectItem(int position) {
        mDrawerList.setItemChecked(position, true);
        // Close drawer
        mDrawerLayout.closeDrawer(mDrawerList);
        DBLog.d("MainFragmentActivity", "position=" + position);
        switch (position) {
            case ITEM_MYSPOTCAM:
                // Index 0 is the tab tagged tab1.
                mTabHost.setCurrentTab(0);
                break;

            case ITEM_NOW_ON_AIR:
                mTabHost.setCurrentTab(1);
                break;

            case ITEM_MY_FILM:
                Intent i = new Intent(MainFragmentActivity.this,
                        MyFilmActivity.class);
                // MyFilmActivity receives the user id, an empty camera id and the number of
                // cameras in the global list.
                i.putExtra("uid", gAppDataMgr.getMyUid());
                i.putExtra("cid", "");
                i.putExtra("cams", gAppDataMgr.getSpotCamDataList().size());
                startActivity(i);
                break;

            case ITEM_SETUP:
                Intent intent = new Intent(this, AddCameraActivity.class);
                intent.putExtra("addMode", true);
                startActivity(intent);
                break;

            case ITEM_CHANGE:
                Intent intent1 = new Intent(this, AddCameraActivity.class);
                intent1.putExtra("addMode", false);
                startActivity(intent1);
                break;

            case ITEM_IFTTT:
                Intent intent2 = new Intent(this, com.zendelix.phone.WebViewActivity.class);
                // The URL is built from the host_server_ip string, then the web language code,
                // then the applet page path.
                intent2.putExtra("url", getString(R.string.host_server_ip)
                        + "/" + gAppDataMgr.getLanguageWeb()
                        + "/welcome/embedded_applets?m=1");
                intent2.putExtra("IFTTT", true);
                startActivity(intent2);
                break;

            case ITEM_SMART_DEVICE:
                startActivity(new Intent(this, InstallFlowActivity.class));
                break;

            case ITEM_MY_ACCOUNT:
                startActivity(new Intent(this, MyAccountActivity.class));
                break;

            case ITEM_CLOUD: {
                Intent intent3 = new Intent(this, NVRPlanActivity.class);
                startActivity(intent3);
                break;
            }

            case ITEM_LOGOUT: {
                TestAPI mTestAPI = new TestAPI();
                // On success, LoginActivity opens with CLEAR_TOP and the RESULT_CODE_RELOGIN flag.
                // On failure nothing happens, and the drawer has already closed.
                mTestAPI.logout(new TestAPI.TestAPICallback<Integer>() {
                    @Override
                    public void onComplete(Integer success) {
                        Intent intent = new Intent(MainFragmentActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("RESULT_CODE_RELOGIN", true);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
            break;
            case ITEM_ABOUT:
                startActivity(new Intent(this, mAboutClass));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press only shows a warning and counts it. A second press, with no tab
            // change or resume in between, finishes the activity and moves the task to the back.
            if (mTabBackTimes < 1) {
                Toast.makeText(this, getString(R.string.MainFragment_Tab_Once_And_Exit_For_Pad), Toast.LENGTH_SHORT).show();//Once more and exit
                ++mTabBackTimes;
            } else {
                finish();
                moveTaskToBack(true);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key toggles the drawer, like the right action bar button.
            drawerControl();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Finishes straight away, with no double-press check.
        finish();
    }

    private void drawerControl() {
        if (!mDrawerLayout.isDrawerOpen(mDrawerList)) mDrawerLayout.openDrawer(mDrawerList);
        else mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void onTabChanged(String tabId) {
        // A null tag is ignored. Any other tag is stored and the back-press count starts again.
        if (tabId == null) return;

        mCurrentTabId = tabId;
        mTabBackTimes = 0;
    }

    /* Set up the interface function */
    public void setupcontext(Callback fun) {
        // Replaces the shared static Callback, so only the Callback set last receives
        // recoverDisplayMode.
        mCallback = fun;
    }

    public void showLeftActionBarItem() {
        // Each call sets a new listener in place of the old one. A tap calls mCallback and then
        // hides the button again.
        mLeftActionBarItem.setVisibility(View.VISIBLE);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回到非全螢幕顯示
                mCallback.recoverDisplayMode();
                mLeftActionBarItem.setVisibility(View.INVISIBLE);
            }
        });
    }
}
