/*
 * Shows one camera's page: it reads the camera's details from the launching intent, hosts them in
 * a FragmentTabHost whose single tab is MySpotCamPlayerActivity, and builds a custom action bar
 * with back, settings, visual search, AIFA controller and battery items. Static copies of the
 * intent values let a new instance whose extras can't be read reuse the last values that were
 * read. When the application has no user uid, onCreate stops before building any views, and
 * onStart then sends the user back to IndexActivity. A time zone lookup stores the camera's UTC
 * offset globally and then selects tab 0. Public methods let other code switch the tab, hide the
 * action bar or tab bar, and set the title.
 */
package com.zendelix.pad;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.pad.external_project.aifa.ControlPanelActivity;
import com.zendelix.pad.visual_search.VisualSearchActivity;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.TimeZoneData;
import com.zendelix.shared.external_project.aifa.AifaIctrlDeviceItem;
import com.zendelix.shared.rtmp.RtmpLiveNative;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;

public class IpCamFragmentActivity extends AppCompatActivity {

    /**
     * Intent extra holding the tab index to show; onStart reads it and uses 0 when it is absent.
     */
    public static final String INTENT_BUNDLE_CURRENT_TAB = "current_tab";

    /**
     * Tab index last passed to changeLayout; onStart compares it with the requested tab so the tab
     * is only switched when it differs.
     */
    private int mCurrentLayout = 0;
    private int currentLayout = 0;

    private String mCid;
    private String mUid;
    private String mMyUid;
    private String mSN;

    private boolean mPublish;
    private boolean mSubcribe;
    private boolean mSdcardInform;

    private int mTimeoffset;
    private int mSdcardInfo;
    private int mAlive;
    private int mPlanDays;
    private int mBatteryLevel;

    private String mImageUrl;
    private FragmentTabHost mTabHost;

    private TextView mTitle;

    private Intent mSettingIntent;
    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;

    private MySpotCamGlobalVariable mGlobalApplication;
    private ArrayList<AifaIctrlDeviceItem> mAifaICtrlDeviceList;

    private ImageButton mLeftActionBarItem, mRightActionBarItem, mAifaActionBarItem;

    private ImageView mBatteryLevelIcon;

    /**
     * Static, so these outlive the instance: they hold the last values read without error from an
     * intent. onCreate restores from them when reading the extras throws.
     */
    private static String mTempCid;
    private static String mTempUid;
    private static String mTempSN;
    private static String mTempImageUrl;

    private static boolean mTempPublish;
    private static boolean mTempSubcribe;
    private static boolean mTempSdcardInform;

    private static int mTempTimeoffset;
    private static int mTempSdcardInfo;
    private static int mTempAlive;
    private static int mTempPlanDays;
    private static int mTempBatteryLevel;

    private Intent mVisualSearchIntent;
    private ImageButton mVisualSearchButton;
    //On 2-way audio
    private String mTwowayAudioIp = null;
    private String mTwowayAudioPort = null;
    /**
     * onDestroy stops native two-way audio only when this is true.
     */
    private boolean isTwowayAudioEnable = false;

    private RtmpLiveNative mRtmpLiveNative; // JNI native

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipcam_fragment_page);

        // getExtras() returns null when the intent has no extras, so the first read throws and the
        // catch restores every field. A key that is merely missing does not throw; it yields null,
        // 0 or false.
        try {
            mCid = getIntent().getExtras().getString("cid");
            mUid = getIntent().getExtras().getString("uid");

            mPublish = getIntent().getExtras().getBoolean("publish");
            mSubcribe = getIntent().getExtras().getBoolean("subscribe");
            mTimeoffset = getIntent().getExtras().getInt("timeoffset");
            mAlive = getIntent().getExtras().getInt("alive");
            mSN = getIntent().getExtras().getString("sn");
            mPlanDays = getIntent().getExtras().getInt("plandays");

            mBatteryLevel = getIntent().getExtras().getInt("battery");

            mSdcardInfo = getIntent().getExtras().getInt("sdcard");
            mSdcardInform = getIntent().getExtras().getBoolean("sdcard_inform");

            mImageUrl = getIntent().getExtras().getString("imageurl");

            // The static copies are refreshed only after every read has succeeded, so a failed
            // read never overwrites them.
            mTempCid = mCid;
            mTempUid = mUid;

            mTempPublish = mPublish;
            mTempSubcribe = mSubcribe;
            mTempTimeoffset = mTimeoffset;
            mTempAlive = mAlive;
            mTempSN = mSN;
            mTempPlanDays = mPlanDays;
            mTempBatteryLevel = mBatteryLevel;

            mTempSdcardInfo = mSdcardInfo;
            mTempImageUrl = mImageUrl;
            mTempSdcardInform = mSdcardInform;

        }catch (Exception e){
            mCid = mTempCid;
            mUid = mTempUid;

            mPublish = mTempPublish;
            mSubcribe = mTempSubcribe;
            mTimeoffset = mTempTimeoffset;
            mAlive = mTempAlive;
            mSN = mTempSN;
            mPlanDays = mTempPlanDays;
            mBatteryLevel = mTempBatteryLevel;

            mSdcardInfo = mTempSdcardInfo;
            mImageUrl = mTempImageUrl;
            mSdcardInform = mTempSdcardInform;
        }

        // The cast requires the application class to be MySpotCamGlobalVariable.
        mGlobalApplication = (MySpotCamGlobalVariable) getApplicationContext();
        mMyUid = mGlobalApplication.getMyUid();

        // The camera type is derived from the serial number; createCustomActionBar uses it to
        // decide whether the battery icon is shown.
        mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSN);

        // Returning here leaves the tab host, intents and action bar views null; onStart redirects
        // before any of them is used, and setActionBarTitle checks mMyUid for the same reason.
        if(mMyUid == null){
            return;
        }

        // mSettingIntent must exist before setFragments, which adds the camera extras to it.
        mSettingIntent = new Intent(this, SettingActivity.class);
        mVisualSearchIntent = new Intent(this, VisualSearchActivity.class);

        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup must run before setFragments adds a tab.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        setFragments();

        createCustomActionBar();
        TestAPI testAPI = new TestAPI();

        //get TimeZone
        String _uid = null;
        if(!mMyUid.equals(mUid)){
            _uid = mUid;
        }
        testAPI.listTimeZone(mCid, _uid, new TestAPI.TestAPICallback<TimeZoneData>() {
            @Override
            public void onComplete(TimeZoneData _timezoneData) {

                // A null result leaves the tab unchanged. If the current zone index is out of
                // range, for example 3 with a list of 2 zones, the offset is not stored but tab 0
                // is still selected.
                if(_timezoneData != null){
                    int _currentZone = _timezoneData.getCurrentTimeZone();

                    int _limit = _timezoneData.getTimeZoneList().size();
                    if(_currentZone < _limit){
                        TimeZoneData.TimeZoneItem _tzItem = _timezoneData.getTimeZoneList().get(_currentZone);
                        MySpotCamGlobalVariable globalVariable = (MySpotCamGlobalVariable)getApplicationContext();
                        globalVariable.setTimeOffset(_tzItem.getIntBaseUtcOffset());
                    }
                    changeLayout(0);
                }
            }

            @Override
            public void onFail() {
                // On failure the global offset is left as it was and tab 0 is still selected.
                changeLayout(0);
            }
        });
    }

    @Override
    public void onStart(){
        super.onStart();


        // This covers the early return in onCreate. CLEAR_TOP removes activities above
        // IndexActivity, and finish() closes this page.
        if(mMyUid == null){
            Intent _back_to_main_page_intent = new Intent(this, IndexActivity.class);
            _back_to_main_page_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(_back_to_main_page_intent);
            finish();
            return;
        }

        // Switches only when the requested tab differs from the current one, so a resumed page
        // keeps its tab when the request matches.
        int _bundle_tab = getIntent().getIntExtra(INTENT_BUNDLE_CURRENT_TAB, 0);
        if(mCurrentLayout != _bundle_tab){
            changeLayout(_bundle_tab);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(isTwowayAudioEnable == true){
            RtmpLiveNative.twowayAudioStop();
        }
    }

    /**
     * Opens settings only for the user's own camera; for a shared camera it does nothing.
     */
    public void goToSettingPage(){
        if(mMyUid.equals(mUid)){
            startActivity(mSettingIntent);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void createCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Only the custom view is shown, so the default title and home item are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.custom_actionbar, null);
        actionBar.setCustomView(v);

        mTitle = (TextView)v.findViewById(R.id.item2);


        mLeftActionBarItem    = (ImageButton) v.findViewById(R.id.item1);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Starts GONE. It becomes INVISIBLE when the camera's alive value is 2 or the camera is
        // another user's; otherwise it stays GONE.
        mRightActionBarItem = (ImageButton) v.findViewById(R.id.item3);
        mRightActionBarItem.setVisibility(View.GONE);
        mRightActionBarItem.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_setting_list));
        mRightActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler checks ownership again, so settings open only for the user's
                // own camera.
                if(!mMyUid.equals(mUid)){
                    return;
                }
                startActivity(mSettingIntent);
            }
        });

        if(mAlive == 2 || !mMyUid.equals(mUid)){
            mRightActionBarItem.setVisibility(View.INVISIBLE);
        }
        /////////////////////
        //Visual Search button.
        ////////////////////
        mVisualSearchButton = (ImageButton)v.findViewById(R.id.btn_visual_search);
        mVisualSearchButton.setVisibility(View.VISIBLE);
        mVisualSearchButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Extras are put again on each click, which overwrites earlier values on the
                // reused intent. CLEAR_TOP reuses an existing VisualSearchActivity in the task.
                mVisualSearchIntent.putExtra("uid", mUid);
                mVisualSearchIntent.putExtra("cid", mCid);
                mVisualSearchIntent.putExtra("sn", mSN);
                mVisualSearchIntent.putExtra("plan_days", mPlanDays);
                mVisualSearchIntent.putExtra("time_offset", mTimeoffset);
                mVisualSearchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mVisualSearchIntent);
            }
        });

        ///////////////////////////////////
        //            AIFA Controller Button
        ///////////////////////////////////
        mAifaActionBarItem = (ImageButton) v.findViewById(R.id.aifa_controller);
        // The controller button is shown only when the device list exists, the language string
        // contains "th" and the list is not empty. In every other case its listener is removed and
        // it is made invisible.
        mAifaICtrlDeviceList = mGlobalApplication.getAifaICtrlDeviceList();
        if( mAifaICtrlDeviceList != null && mGlobalApplication.getLanguage().contains("th")){
            if(mAifaICtrlDeviceList.isEmpty()){
                mAifaActionBarItem.setOnClickListener(null);
                mAifaActionBarItem.setVisibility(View.INVISIBLE);
            }else{
                mAifaActionBarItem.setVisibility(View.VISIBLE);
                mAifaActionBarItem.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        Intent _controlpanel;
                        //if only one Item
                        if(mAifaICtrlDeviceList.size()==1) {
                            _controlpanel = new Intent(IpCamFragmentActivity.this, ControlPanelActivity.class);
                            _controlpanel.putExtra("device_mac", mAifaICtrlDeviceList.get(0).getMacAddress());
                            _controlpanel.putExtra("serial_id", mAifaICtrlDeviceList.get(0).getSerialID());
                            startActivity(_controlpanel);
                        }else {
                            // Names are copied in list order, so the index the dialog reports
                            // selects the same device in the list.
                            String name[] = new String[mAifaICtrlDeviceList.size()];
                            for(int i=0; i<mAifaICtrlDeviceList.size(); i++){
                                name[i] = mAifaICtrlDeviceList.get(i).getName();
                            }
                            new AlertDialog.Builder(IpCamFragmentActivity.this).setItems(name, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent _controlpanel;
                                    DBLog.i("IpCamFragmentActivity","[mAifaActionBarItem] slect item = "+which);
                                    _controlpanel = new Intent(IpCamFragmentActivity.this, ControlPanelActivity.class);
                                    _controlpanel.putExtra("device_mac", mAifaICtrlDeviceList.get(which).getMacAddress());
                                    _controlpanel.putExtra("serial_id", mAifaICtrlDeviceList.get(which).getSerialID());
                                    startActivity(_controlpanel);
                                }
                            }).create().show();
                        }



                    }
                });
            }
        }else{
            mAifaActionBarItem.setOnClickListener(null);
            mAifaActionBarItem.setVisibility(View.INVISIBLE);
        }

        ///////////////////////////////////
        //            Battery Level icon
        ///////////////////////////////////
        mBatteryLevelIcon = (ImageView) v.findViewById(R.id.icon_battery);
        // The battery icon is shown only for the two Ring types, when the camera's alive value is
        // 1 and the user owns the camera.
        if(    (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO)
            && mAlive == 1
            && mMyUid.equals(mUid) ) {
            // Levels 75 and up show three bars, 50 to 74 two, 25 to 49 one, and anything lower,
            // including negative values, none. For example, 60 gives two bars and 10 gives none.
            if (mBatteryLevel >= 75) {
                mBatteryLevelIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_battery_w_3));
            } else if (mBatteryLevel >= 50 && mBatteryLevel < 75) {
                mBatteryLevelIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_battery_w_2));
            } else if (mBatteryLevel >= 25 && mBatteryLevel < 50) {
                mBatteryLevelIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_battery_w_1));
            } else{
                mBatteryLevelIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_battery_w_0));
            }
            mBatteryLevelIcon.setVisibility(View.VISIBLE);
        }else{
            mBatteryLevelIcon.setVisibility(View.GONE);
        }
    }

    /**
     * mTitle is null when onCreate returned early or the action bar was not built, so both checks
     * prevent a crash.
     */
    protected void setActionBarTitle(String title) {
        if(mMyUid != null) {
            if(mTitle != null) {
                mTitle.setText(title);
            }
        }
    }

    /**
     * Records the index before switching so that onStart's comparison sees the latest tab.
     */
    public void changeLayout(int position){
        mCurrentLayout = position;
        mTabHost.setCurrentTab(position);
    }

    /**
     * Builds the argument bundle for the single tab and puts the same camera values on the
     * settings intent; mSettingIntent must already exist.
     */
    private void setFragments() {
        Bundle bundle1 = new Bundle();

        bundle1.putString("cid", mCid);
        bundle1.putString("uid", mUid);

        bundle1.putString("sn", mSN);
        bundle1.putInt("alive", mAlive);

        bundle1.putBoolean("publish", mPublish);
        bundle1.putBoolean("subscribe", mSubcribe);

        bundle1.putInt("timeoffset", mTimeoffset);
        bundle1.putInt("plandays", mPlanDays);

        bundle1.putInt("sdcard", mSdcardInfo);
        bundle1.putString("imageurl", mImageUrl);
        bundle1.putBoolean("sdcard_inform", mSdcardInform);

        mSettingIntent.putExtra("cid", mCid);
        mSettingIntent.putExtra("uid", mUid);

        mSettingIntent.putExtra("sn", mSN);
        mSettingIntent.putExtra("alive", mAlive);
        mSettingIntent.putExtra("timeoffset", mTimeoffset);

        mSettingIntent.putExtra("publish", mPublish);
        mSettingIntent.putExtra("subcribe", mSubcribe);

        mSettingIntent.putExtra("plandays", mPlanDays);
        mSettingIntent.putExtra("sdcard", mSdcardInfo);
        mSettingIntent.putExtra("imageurl", mImageUrl);

        // The tab's content is MySpotCamPlayerActivity, built with bundle1 as its arguments.
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(getCustomTab(R.drawable.btn_golive)), MySpotCamPlayerActivity.class, bundle1);

        // The tab bar starts hidden; hideCustomTab(false) shows it.
        mTabHost.setVisibility(View.GONE);


    }

    /**
     * Inflates the tab indicator layout; a resourceID of 0 keeps the layout's default image.
     */
    private View getCustomTab(int resourceID){
        View _view = LayoutInflater.from(IpCamFragmentActivity.this).inflate(
                R.layout.ipcampage_customer_tab, null);

        ImageView _imageTabItem = (ImageView)_view.findViewById(R.id.custom_tab_img_icon);
        if(resourceID != 0){
            _imageTabItem.setImageResource(resourceID);
        }

        return _view;
    }

    /**
     * Shows or hides the whole action bar, custom view included.
     */
    public void hideCustomActionBar(boolean hide){
        ActionBar actionbar=getSupportActionBar();
        if(hide){
            actionbar.hide();
        }else{
            actionbar.show();
        }
    }

    /**
     * GONE removes the tab bar from the layout, so the tab content can use the freed space.
     */
    public void hideCustomTab(boolean hide){
        if(hide){
            mTabHost.setVisibility(View.GONE);
        }else{
            mTabHost.setVisibility(View.VISIBLE);
        }
    }

}
