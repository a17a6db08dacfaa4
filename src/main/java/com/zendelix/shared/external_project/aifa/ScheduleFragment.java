/*
 * Shows the schedules stored for one Aifa device in a list. The host must call setData with the
 * device MAC before the view is created, because onCreateView calls initialData, which sends that
 * MAC to TestAPI.getAifaICtrlScheduleList straight away. The reply is parsed into ScheduleItem
 * objects, skipping entries whose "ictrl_mac" differs, and the parsed items are put into the list
 * adapter. A progress dialog, created on first use by showProgressDialog, stays up until the reply
 * or a failure arrives.
 */
package com.zendelix.shared.external_project.aifa;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends Fragment {

    /**
     * Maps the server's "cmd_id" to the app's button type; filled from AifaICtrlCommon in
     * initialData.
     */
    private ConcurrentMap<Integer, Integer> mToAppButtonTypeMap;
    private ArrayList<ScheduleItem> mScheduleItemList;

    private TextView mTextInfo;
    private ListView mListViewSchedulle;
    private ProgressDialog mProgressDialog;

    private ScheduleListViewAdapter mScheduleAdapter;

    OnChangeFragmentPageListener mChangePageCallback;
    private TestAPI mTestAPI = new TestAPI();

    /**
     * Set only by setData and null until then; initialData sends whatever value it holds.
     */
    private String mAifaDeviceMac;

    @Override
    public void onAttach(Context context) {
        DBLog.i("ControllerPairFragment", "[onAttach]");
        super.onAttach(context);

        try {
            mChangePageCallback = (OnChangeFragmentPageListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnChangeFragmentPageListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DBLog.i("ControllerPairFragment", "[onCreate]");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DBLog.i("ControllerPairFragment", "[onCreateView]");
        View view = inflater.inflate(R.layout.fragment_aifa_schedule, container, false);

        initialWidget(view);
        initialData();

        return view;
    }

    @Override
    public void onStart() {
        DBLog.i("ControllerPairFragment", "[onStart]");
        super.onStart();
    }

    @Override
    public void onResume() {
        DBLog.i("ControllerPairFragment", "[onResume]");
        super.onResume();
    }

    @Override
    public void onPause() {
        DBLog.i("ControllerPairFragment", "[onPause]");
        super.onPause();
    }

    @Override
    public void onStop() {
        DBLog.i("ControllerPairFragment", "[onStop]");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        DBLog.i("ControllerPairFragment", "[onDestroyView]");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        DBLog.i("ControllerPairFragment", "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        DBLog.i("ControllerPairFragment", "[onDetach]");
        super.onDetach();
    }

    private void initialData() {

        mToAppButtonTypeMap = AifaICtrlCommon.getToAppButtonTypeMap();

        mScheduleItemList = new ArrayList<>();

        // The dialog is shown before the request. Every path of both callbacks dismisses it,
        // except the early returns taken when the fragment is detached.
        showProgressDialog(true, null);

        mTestAPI.getAifaICtrlScheduleList(mAifaDeviceMac, new TestAPI.TestAPICancelCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                // The reply can arrive after the fragment is detached; returning early avoids
                // getString and dialog calls with no activity.
                if (getActivity() == null) return;
                try {
                    // Only a "res" of 1 is parsed; any other value just dismisses the dialog and
                    // leaves the list empty.
                    if(jsonObject.getInt("res") == 1){
                        JSONArray responseJSONArray = jsonObject.getJSONArray("schedule");
                        for(int i=0; i<responseJSONArray.length(); i++){
                            JSONObject itemJSONObject = responseJSONArray.getJSONObject(i);
                            // The array may hold schedules for other devices, and only entries for
                            // this MAC are added.
                            if(itemJSONObject.getString("ictrl_mac").equals(mAifaDeviceMac)) {
                                ScheduleItem item = new ScheduleItem();
                                item.setDSID(itemJSONObject.getInt("dsid"));
                                item.setButtonType(mToAppButtonTypeMap.get(itemJSONObject.getInt("cmd_id")));
                                if(itemJSONObject.getInt("enable") == 1){
                                    item.setIsEnabled(true);
                                }else{
                                    item.setIsEnabled(false);
                                }

                                // An empty "week" string stores null, meaning no repeat days.
                                // Otherwise the comma-separated numbers are parsed, so "1,3,5"
                                // becomes {1, 3, 5}.
                                if(itemJSONObject.getString("week").isEmpty() == false) {
                                    String[] tmp = itemJSONObject.getString("week").split(",");
                                    if (tmp.length > 0) {
                                        int[] repeatDayArray = new int[tmp.length];

                                        for (int j = 0; j < tmp.length; j++) {
                                            repeatDayArray[j] = Integer.valueOf(tmp[j]);
                                        }
                                        item.setRepeatDayArray(repeatDayArray);
                                    }
                                }else{
                                    item.setRepeatDayArray(null);
                                }

                                // "minute" holds the trigger time as minutes since midnight
                                int totalMin = itemJSONObject.getInt("minute");
                                // Example: 450 minutes gives hour 7 and minute 30.
                                int hour = totalMin / 60;
                                int minute = totalMin % 60;
                                item.setTriggerHour(hour);
                                item.setTriggerMinute(minute);

                                item.setDeviceMac(mAifaDeviceMac);

                                mScheduleItemList.add(item);
                            }

                            // These steps run once per array element, after that element is
                            // handled. With an empty array, no adapter is set and the info text
                            // stays visible.
                            if(mScheduleItemList.size()>0){
                                mTextInfo.setVisibility(View.INVISIBLE);
                            }

                            mScheduleAdapter = new ScheduleListViewAdapter(getActivity(), mScheduleItemList);

                            mListViewSchedulle.setAdapter(mScheduleAdapter);
                        }

                        showProgressDialog(false, null);
                    }else{
                        showProgressDialog(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showProgressDialog(false, null);
                }
            }

            @Override
            public void onFail(boolean isConnectionTimeOut) {
                if (getActivity() == null) return;
                showProgressDialog(false, null);
                Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initialWidget(View view) {
        mTextInfo = (TextView)view.findViewById(R.id.text_info);

        mListViewSchedulle = (ListView)view.findViewById(R.id.list_schedule);
        mListViewSchedulle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DBLog.d("XXX","onItemClick "+position);
            }
        });
    }

    /**
     * Creates the dialog on first use and reuses it afterwards. A null message resets the text to
     * the default please-wait string, so a custom message lasts only until the next call without
     * one.
     */
    private void showProgressDialog(boolean isShow, String message) {
        if (mProgressDialog == null) {
            DBLog.e("LearningFragment", "[showProgressDialog] - mProgressDialog is null.");

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        if (message == null) {
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        } else {
            mProgressDialog.setMessage(message);
        }

        // The dialog is shown or dismissed only when its state differs, so repeated calls change
        // nothing.
        if (isShow) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } else {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Must run before onCreateView. A null Bundle is logged and leaves the previous MAC in place.
     */
    public void setData(Bundle data) {

        if (data == null) {
            DBLog.e("ControllerPairFragment", "[setData] data is null");
            return;
        } else {
            mAifaDeviceMac = data.getString("mac");
        }
    }
}
