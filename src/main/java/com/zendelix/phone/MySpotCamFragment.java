/*
 * Loads and shows the signed-in user's camera list and, when the app language contains "th", also
 * fetches a second device list into the application object; both requests start on every resume.
 * Two in-progress flags and an elapsed-time counter are shared by the request callbacks and a
 * timer thread under one lock, and the callbacks dismiss the wait dialog only once both flags are
 * false. A timer started in onStart advances the counter each tick and, after the maximum wait,
 * cancels the outstanding requests and offers a retry dialog. Tapping a row or its buttons first
 * fetches that camera's time zones, then opens the live-view or settings screen with the camera's
 * fields and UTC offset as extras.
 */
package com.zendelix.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.adaptor.MySpotCamListViewAdapter;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.custom.SpotCamData;
import com.zendelix.shared.custom.TimeZoneData;
import com.zendelix.shared.external_project.aifa.AifaIctrlDeviceItem;
import com.zendelix.shared.web.AsyncTaskManager;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySpotCamFragment extends ListFragment implements MySpotCamListViewAdapter.OnButtonClickListener
{

    private String TAG = "MySpotCamFragment";
    /**
     * Activity class opened for live view, chosen in onCreate from the two-pane resource flag.
     */
    private Class IpCamFragmentClass;
    /**
     * Rows backing the adapter; the camera-list callback appends to it, so it is cleared before
     * each reload, and notifyDataSetChanged follows each change.
     */
    private ArrayList<MySpotCamListItem> mCameraList;
    private MySpotCamListViewAdapter mAdapter;
    /**
     * One wait dialog shared by the list requests and the time-zone lookups started by taps.
     */
    private ProgressDialog mDialog;
    /**
     * Created with the fragment, so it posts to the looper of the constructing thread; the timer
     * thread uses it to show the retry alert.
     */
    private Handler mHandler = new Handler();
    private boolean mIsPad;
    private Timer mCheckStatusTimer;
    private TimerTask mCheckStatusTask;
    /**
     * Guards both listing flags and mCurrentListTime, which the timer thread and the request
     * callbacks read and write.
     */
    private final Object mLock = new Object();
    /**
     * Reused for both list requests; the UUIDs it returns are what the timeout passes to
     * AsyncTaskManager.notifyCancel.
     */
    private TestAPI mTestAPI = new TestAPI();

    MySpotCamGlobalVariable mGlobalApplication;
    private ArrayList<AifaIctrlDeviceItem> mAifaIctrlDeviceList;
    private boolean mIsMySpotcamListing = false;
    private boolean mIsAifaIctrlDeviceListing = false;
    /**
     * Milliseconds counted since the last reset; each timer tick adds mCheckListIntervalTime until
     * it reaches mCheckListMaxWaitTime. With ticks at 0, 1000, 2000 ms and so on, the tick at
     * 14000 ms brings it to 15000, and the tick at 15000 ms takes the timeout branch, so a reset
     * gives roughly fifteen seconds.
     */
    private long mCurrentListTime = 0;
    private long mCheckListIntervalTime = 1000;//ms
    private long mCheckListMaxWaitTime = 15 * 1000;//ms

    /**
     * Handles for the two in-flight requests, kept only so the timeout can cancel them.
     */
    private UUID mListMySpotcamUUID;
    private UUID mGetAifaICtrlDeviceUUID;
    /**
     * Built once; Retry resets the counter and refetches only the camera list, not the second
     * device list.
     */
    private AlertDialog mNetworkAlertDialog;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // Built before any request runs, because the fetch methods and click handlers call show
        // and isShowing on it.
        mDialog = new ProgressDialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setMessage(getString(R.string.dialog_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCanceledOnTouchOutside(false);

        // The cast requires the app's Application class to be MySpotCamGlobalVariable; any other
        // type throws ClassCastException here.
        mGlobalApplication = (MySpotCamGlobalVariable) this.getActivity().getApplicationContext();

        mNetworkAlertDialog = new AlertDialog.Builder(getActivity())
        .setMessage(R.string.no_network_connection_login)
        .setPositiveButton(R.string.Btn_Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing first keeps the reload from appending duplicates, and setting the flag
                // with the counter back at zero gives the retry a fresh timeout window.
                mCameraList.clear();
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                synchronized (mLock) {
                    mIsMySpotcamListing = true;
                    mCurrentListTime = 0;
                }
                getMySpotCamList();
            }
        })
        .setNegativeButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setCancelable(false)
        .create();
        mNetworkAlertDialog.setCanceledOnTouchOutside(false);

        // Two-pane layouts open the tablet activity, others the phone one.
        mIsPad = getResources().getBoolean(R.bool.has_two_panes);
        if (mIsPad)
        {
            IpCamFragmentClass = com.zendelix.pad.IpCamFragmentActivity.class;
        }
        else
        {
            IpCamFragmentClass = IpCamFragmentActivity.class;
        }

        mCameraList = new ArrayList<>();
        mCameraList.clear();

        // The adapter receives this fragment as its button listener, which routes the row buttons
        // to onSettingClick and onGoLiveClick.
        mAdapter = new MySpotCamListViewAdapter(getActivity(), mCameraList);
        setListAdapter(mAdapter);
        mAdapter.setOnButtonClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.phone_myspotcam_fragment, container, false);
        setHasOptionsMenu(true);

        ((MainFragmentActivity) getActivity()).setActionBarTitle(this.getString(R.string.my_spotcam_page_title));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DBLog.d(TAG, "[onActivityCreated]");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        DBLog.d(TAG, "[onStart]");

        // Without a uid no timer is started, and onResume returns early the same way, so no
        // request is made.
        if (null == mGlobalApplication.getMyUid()) {
            return;
        }

        // A new Timer each start, running on its own background thread; onStop cancels and clears
        // it.
        mCheckStatusTimer = new Timer();
        // Cancels both list requests and offers a retry once the wait time has run out
        mCheckStatusTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (mLock) {
                    // Below the limit a tick only advances the counter; at or above it, the
                    // listing flags are checked.
                    if (mCurrentListTime < mCheckListMaxWaitTime) {
                        mCurrentListTime += mCheckListIntervalTime;
                    } else {
                        // If neither request is still listing, nothing happens, so once both have
                        // completed the ticks are harmless.
                        if (mIsMySpotcamListing || mIsAifaIctrlDeviceListing) {
                            mIsMySpotcamListing = false;
                            mIsAifaIctrlDeviceListing = false;
                            // Both handles are cancelled, including one for a request that has
                            // already finished.
                            AsyncTaskManager.notifyCancel(mListMySpotcamUUID);
                            AsyncTaskManager.notifyCancel(mGetAifaICtrlDeviceUUID);

                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }

                            // Posted through mHandler rather than shown directly, since this code
                            // runs on the timer thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                   mNetworkAlertDialog.show();
                                }
                            });
                        }
                    }
                }
            }
        };
        // A delay of zero makes the first tick run at once, so the counter starts advancing
        // immediately.
        mCheckStatusTimer.schedule(mCheckStatusTask, 0, mCheckListIntervalTime);
        // Hides a retry alert left open from an earlier start.
        if (mNetworkAlertDialog.isShowing()){
            mNetworkAlertDialog.dismiss();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        DBLog.d(TAG, "[" + getClass().getSimpleName() + "] - onResume");

        if (null == mGlobalApplication.getMyUid()) {
            return;
        }

        // If setting the tab throws, the list is refreshed, the dialog is hidden and the login
        // screen is opened with CLEAR_TOP.
        MainFragmentActivity activity = (MainFragmentActivity) getActivity();
           try {
               activity.setMySpotCamTab();
           } catch (Exception e) {
               ((BaseAdapter) getListAdapter()).notifyDataSetChanged();

               if (mDialog != null && mDialog.isShowing()) {
                   mDialog.dismiss();
               }
               Intent intent = new Intent(getActivity(), LoginActivity.class);
               intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent);
           }

        // With no connection the login screen is opened with the relogin extra, but the method
        // continues, so the requests below still start.
        if ( ! mGlobalApplication.isConnectingToInternet()) {
            Toast.makeText(mGlobalApplication, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("RESULT_CODE_RELOGIN", true);
            startActivity(intent);
        }

        // The camera callback appends rows, so old rows are dropped first.
        mCameraList.clear();
        // Both flags and the counter are set under the lock before either request starts, so a
        // callback or timer tick never sees a half-reset state.
        synchronized (mLock) {
            mIsAifaIctrlDeviceListing = true;
            mIsMySpotcamListing = true;
            mCurrentListTime = 0;
        }
        getMySpotCamList();
        getAifaIctrlDeviceList();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        DBLog.d(TAG, "[" + getClass().getSimpleName() + "] - onPause");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        DBLog.d(TAG, "[" + getClass().getSimpleName() + "] - onStop");

        // Stopping the task and timer keeps the timeout from firing while the fragment is not
        // visible; onStart creates fresh ones.
        if (mCheckStatusTask != null) {
            mCheckStatusTask.cancel();
            mCheckStatusTask = null;
        }

        if (mCheckStatusTimer != null) {
            mCheckStatusTimer.cancel();
            mCheckStatusTimer = null;
        }
    }

    @Override
    public void onDestroyView()
    {
        DBLog.d(TAG, "[" + getClass().getSimpleName() + "] - onDestroyView");
        super.onDestroyView();

    }

    @Override
    public void onDestroy()
    {
        DBLog.d(TAG, "[" + getClass().getSimpleName() + "] - onDestroy");
        // Dismissing here keeps a showing dialog from outliving the fragment.
        if (null != mDialog)
        {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        // Growth-hack rows do nothing; for others the dialog stays up until the time-zone lookup
        // calls back.
        MySpotCamListItem item = mCameraList.get(position);
        if (item.getIsGrowthHack())
            return;
        mDialog.show();
        goToIpCamActivity( item );
    }


    /**
     * Looks up the camera's time zones, then opens settings. The result's current time zone is an
     * index into its list: for a current value of 3, the item at index 3 supplies the UTC offset
     * sent as "timeoffset" and stored in the application.
     */
    private void goSettingActivity(MySpotCamListItem camera)
    {
        TestAPI testAPI = new TestAPI();
        testAPI.listTimeZone(camera.getCid(), camera.getUid(), new TestAPI.TestAPICallback<TimeZoneData>()
        {
            @Override
            public void onComplete(TimeZoneData result)
            {
                // Dismissed before building the intent, and on failure below, so the dialog shown
                // by onSettingClick always closes.
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }

                int defaultTimeZone = result.getCurrentTimeZone();

                List<TimeZoneData.TimeZoneItem> timeZoneList = result.getTimeZoneList();
                TimeZoneData.TimeZoneItem timeZoneItem = timeZoneList.get(defaultTimeZone);

                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("cid", camera.getCid());
                intent.putExtra("uid", camera.getUid());
                intent.putExtra("publish", camera.getPublished());
                intent.putExtra("alive", camera.getAlive());
                intent.putExtra("subcribe", camera.getSubcribed());
                intent.putExtra("sn", camera.getSN());
                intent.putExtra("timeoffset", timeZoneItem.getIntBaseUtcOffset());
                intent.putExtra("plandays", camera.getPlanDays());
                intent.putExtra("sdcard", camera.getSdcardInfo());
                intent.putExtra("imageurl", camera.getImageUrl());
                intent.putExtra("sdcard_inform", camera.getSdcardInform());

                MySpotCamGlobalVariable globalVariable = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
                // The offset is also kept app-wide, alongside the copy in the intent extra.
                globalVariable.setTimeOffset(timeZoneItem.getIntBaseUtcOffset());

                startActivity(intent);
            }

            @Override
            public void onFail()
            {
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
            }
        });

    }

    /**
     * Same time-zone lookup as goSettingActivity, but opens the live-view class chosen in onCreate
     * and also passes the battery level.
     */
    private void goToIpCamActivity(MySpotCamListItem camera)
    {

        TestAPI testAPI = new TestAPI();
        testAPI.listTimeZone(camera.getCid(), camera.getUid(), new TestAPI.TestAPICallback<TimeZoneData>()
        {
            @Override
            public void onComplete(TimeZoneData result)
            {
                if(mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                int defaultTimeZone = result.getCurrentTimeZone();

                List<TimeZoneData.TimeZoneItem> timeZoneList = result.getTimeZoneList();
                TimeZoneData.TimeZoneItem timeZoneItem = timeZoneList.get(defaultTimeZone);

                Intent intent = new Intent(getActivity(), IpCamFragmentClass);
                intent.putExtra("cid", camera.getCid());
                intent.putExtra("uid", camera.getUid());
                intent.putExtra("publish", camera.getPublished());
                intent.putExtra("alive", camera.getAlive());
                intent.putExtra("subcribe", camera.getSubcribed());
                intent.putExtra("sn", camera.getSN());
                intent.putExtra("imageurl",camera.getImageUrl());
                intent.putExtra("timeoffset", timeZoneItem.getIntBaseUtcOffset());
                intent.putExtra("plandays", camera.getPlanDays());
                intent.putExtra("battery", camera.getBatteryLevel());
                intent.putExtra("sdcard", camera.getSdcardInfo());
                intent.putExtra("sdcard_inform", camera.getSdcardInform());
                DBLog.d(TAG, "sdcard_inform:" + camera.getSdcardInform());

                MySpotCamGlobalVariable globalVariable = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
                globalVariable.setTimeOffset(timeZoneItem.getIntBaseUtcOffset());

                startActivity(intent);
            }

            @Override
            public void onFail()
            {
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
            }
        });

    }

    private void getAifaIctrlDeviceList() {
        // Shows the wait dialog unless the camera-list request has already shown it.
        if (getActivity() != null && !mDialog.isShowing() && null != mDialog) {
            mDialog.show();
        }

        // The device list is requested only when the language string contains "th"; otherwise its
        // flag is cleared at once so the camera callback alone decides when to dismiss the dialog.
        if (mGlobalApplication.getLanguage().contains("th")) {
            mGetAifaICtrlDeviceUUID = mTestAPI.getAifaICtrlDevice(new TestAPI.TestAPICancelCallback<JSONObject>() {
                @Override
                public void onComplete(JSONObject jobj) {
                    synchronized (mLock) {
                        // A false flag means the timeout already cancelled this request, so the
                        // late result is dropped.
                        if (!mIsAifaIctrlDeviceListing){
                            return;
                        }
                        mIsAifaIctrlDeviceListing = false;
                    }
                    try {

                        int intResult = jobj.getInt("res");

                        // Any res other than 1 is handled as an uncancelled failure: the flag is
                        // cleared, the dialog may close and a toast is shown.
                        if (intResult == 1) {
                            JSONArray jsonArray = jobj.getJSONArray("device");
                            // A new list is built for every response, so devices from earlier
                            // loads are not kept.
                            mAifaIctrlDeviceList = new ArrayList<AifaIctrlDeviceItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AifaIctrlDeviceItem item = new AifaIctrlDeviceItem();

                                item.setName(jsonObject.getString("name"));
                                item.setMacAddress(jsonObject.getString("ictrl_mac"));
                                item.setSerialID(jsonObject.getString("phone_info"));

                                DBLog.d(TAG, "[getAifaICtrlDevice] [" + i + "]");
                                DBLog.d(TAG, "[getAifaICtrlDevice] Mac = " + item.getMacAddress());
                                DBLog.d(TAG, "[getAifaICtrlDevice] Name = " + item.getName());
                                DBLog.d(TAG, "[getAifaICtrlDevice] Serial = " + item.getSerialID());

                                mAifaIctrlDeviceList.add(item);
                            }

                            // The parsed devices are handed to the application object.
                            mGlobalApplication.setAifaICtrlDeviceList(mAifaIctrlDeviceList);
                        } else {
                            onFail(false);
                        }
                    } catch (JSONException e) {
                        // A parse error is logged and swallowed; the flag is still cleared below
                        // so the dialog can close.
                        e.printStackTrace();
                    }

                    synchronized (mLock) {
                        mIsAifaIctrlDeviceListing = false;
                        if (!mIsAifaIctrlDeviceListing && !mIsMySpotcamListing && getActivity() != null && null != mDialog && mDialog.isShowing()){
                            mDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFail(boolean isCanceled) {
                    // Cancelled failures come from the timeout, which has already reset the flags
                    // and shown the retry alert, so they are ignored.
                    if (!isCanceled) {
                        mIsAifaIctrlDeviceListing = false;
                        if (!mIsAifaIctrlDeviceListing && !mIsMySpotcamListing && getActivity() != null && null != mDialog && mDialog.isShowing()){
                            mDialog.dismiss();
                        }

                        Toast.makeText(mGlobalApplication, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        else {
            mIsAifaIctrlDeviceListing = false;
        }
    }

    private void getMySpotCamList()
    {
        // Shows the wait dialog if it is not already showing.
        if (getActivity() != null && ! mDialog.isShowing() && null != mDialog) {
            mDialog.show();
        }

        // The returned UUID is kept so the timeout can cancel this request.
        mListMySpotcamUUID = mTestAPI.listMySpotcam(mGlobalApplication.getMyUid(), new TestAPI.TestAPICancelCallback<ArrayList<MySpotCamListItem>>() {
                @Override
                public void onComplete(ArrayList<MySpotCamListItem> result)
                {
                    synchronized (mLock) {
                        // Drops results that arrive after the timeout has given up on this
                        // request.
                        if (!mIsMySpotcamListing){
                            return;
                        }
                        mIsMySpotcamListing = false;
                    }
                    ArrayList<SpotCamData> spotCamDataList = new ArrayList<>();
                    if (!result.isEmpty())
                    {
                        try
                        {
                            String myUid;

                            myUid = mGlobalApplication.getMyUid();

                            // Sized to the result count before the per-index setters below, which
                            // use the same index i for every field of camera i.
                            mGlobalApplication.initProgress(result.size());

                            for (int i = 0; i < result.size(); i++) {
                                // Row order matches the result order, so index i in mCameraList
                                // and in the application's per-camera values refer to the same
                                // camera.
                                mCameraList.add(result.get(i));

                                mGlobalApplication.setpUid(result.get(i).getUid(), i);
                                mGlobalApplication.setpCid(result.get(i).getCid(), i);
                                mGlobalApplication.setpCName(result.get(i).getName(), i);
                                mGlobalApplication.setpSN(result.get(i).getSN(), i);
                                mGlobalApplication.setPlayBackAuthority(result.get(i).getPlayBackAuthority(), i);
                                mGlobalApplication.setTwoWayAudioAuthority(result.get(i).getTwoWayAudioAuthority(), i);

                                // For firmware version
                                mGlobalApplication.setpFirmwareReminder(result.get(i).getFirmwareReminder(), i);
                                mGlobalApplication.setpFirmwareVersionNow(result.get(i).getFirmwareVersionNow(), i);
                                mGlobalApplication.setpFirmwareVersionLatest(result.get(i).getFirmwareVersionLatest(), i);

                                if (myUid.equals(result.get(i).getUid())) {
                                    MySpotCamGlobalVariable.SPOTCAM_TYPE type = MySpotCamGlobalVariable.checkSpotCamType( result.get(i).getSN() );
                                    if(  type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING
                                            || type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO
                                            )
                                        result.get(i).getPlanDays();
                                    else
                                        result.get(i).getPlanDays();
                                }
                                // A summary record per camera, collected and stored in the
                                // application after the loop.
                                SpotCamData spotCamSettings = new SpotCamData();
                                spotCamSettings.setUserID(result.get(i).getUid());
                                spotCamSettings.setSerialNumber(result.get(i).getSN());
                                spotCamSettings.setCameraID(result.get(i).getCid());
                                spotCamSettings.setCameraName(result.get(i).getName());
                                spotCamDataList.add(spotCamSettings);
                            }

                            mGlobalApplication.setSpotCamDataList(spotCamDataList);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                    else
                        {
                            // An empty result is not an error; it only shows the no-camera toast.
                            Toast.makeText(mGlobalApplication, R.string.no_myspotcam, Toast.LENGTH_LONG).show();
                        }

                        ( (BaseAdapter) getListAdapter() ).notifyDataSetChanged();
                        // The dialog is dismissed only if the device request has also finished.
                        if (!mIsAifaIctrlDeviceListing && !mIsMySpotcamListing && getActivity() != null && null != mDialog && mDialog.isShowing()){
                            mDialog.dismiss();
                        }
                }

                @Override
                public void onFail(boolean isCanceled) {
                    DBLog.d(TAG, "[getMySpotCamList] TestAPI listMySpotCam fail");
                    // As in the device callback, cancelled failures are left to the timeout;
                    // otherwise the flag is cleared and a network toast is shown.
                    if (!isCanceled) {
                        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                        mIsMySpotcamListing = false;
                        if (!mIsAifaIctrlDeviceListing && !mIsMySpotcamListing && getActivity() != null && null != mDialog && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        Toast.makeText(mGlobalApplication, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
                    }
                }

            });
    }



    @Override
    public void onSettingClick(int position) {
        // Growth-hack rows are ignored; others show the dialog and open settings once the time
        // zones load.
        MySpotCamListItem item = mCameraList.get(position);
        if (item.getIsGrowthHack())
            return;
        mDialog.show();
        goSettingActivity( item );
    }

    @Override
    public void onGoLiveClick(int position) {
        // Same guard as onSettingClick, but opens the live-view screen like a row tap.
        MySpotCamListItem item = mCameraList.get(position);
        if (item.getIsGrowthHack())
            return;
        mDialog.show();
        goToIpCamActivity( item );
    }
}
