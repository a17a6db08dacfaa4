/*
 * Loads the smart-control rules for one device and shows them in a list. The host activity must
 * implement OnChangeFragmentPageListener. setData must be called with a bundle holding "mac"
 * before the view is created, because onCreateView requests the list for mAifaDeviceMac right
 * away. Response entries with a matching ictrl_mac become SmartControlItem objects and are handed
 * to a new SmartControlListViewAdapter. A progress dialog covers the request and is dismissed on
 * both success and failure.
 */
package com.zendelix.shared.external_project.aifa;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartControlFragment extends Fragment
{
    private ListView mListViewSmartControl;
    private SmartControlListViewAdapter mSmartControlAdapter;
    private TextView mTextInfo;
    private ProgressDialog mProgressDialog;

    private String mAifaDeviceMac;
    private List<SmartControlItem> mSmartControlList;
    private TestAPI mTestAPI;
    /**
     * Maps the web API's cmd_id to the app-side button type stored on each item.
     */
    private ConcurrentMap<Integer, Integer> mToAppButtonTypeMap;

    OnChangeFragmentPageListener mChangePageCallback;

    public SmartControlFragment()
    {
        mToAppButtonTypeMap = AifaICtrlCommon.getToAppButtonTypeMap();
        mTestAPI = new TestAPI();
    }

    @Override
    public void onAttach(Context context)
    {
        DBLog.i("ControllerPairFragment", "[onAttach]");
        super.onAttach(context);

        // Attaching to an activity that does not implement the listener fails at once, rethrowing
        // the cast error with a message naming the context.
        try
        {
            mChangePageCallback = (OnChangeFragmentPageListener)context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement OnChangeFragmentPageListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DBLog.i("ControllerPairFragment", "[onCreate]");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DBLog.i("ControllerPairFragment", "[onCreateView]");

        View view = inflater.inflate(R.layout.fragment_aifa_smart, container, false);
        // Widgets must be bound before initialData, since its callbacks write to mTextInfo and
        // mListViewSmartControl.
        initialWidget(view);
        initialData();

        return view;
    }

    @Override
    public void onStart()
    {
        DBLog.i("ControllerPairFragment", "[onStart]");
        super.onStart();
    }

    @Override
    public void onResume()
    {
        DBLog.i("ControllerPairFragment", "[onResume]");
        super.onResume();
    }

    @Override
    public void onPause()
    {
        DBLog.i("ControllerPairFragment", "[onPause]");
        super.onPause();
    }

    @Override
    public void onStop()
    {
        DBLog.i("ControllerPairFragment", "[onStop]");
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        DBLog.i("ControllerPairFragment", "[onDestroyView]");
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        DBLog.i("ControllerPairFragment", "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        DBLog.i("ControllerPairFragment", "[onDetach]");
        super.onDetach();
    }

    private void initialData()
    {
        // A fresh list is created on each call, so recreating the view starts from empty and
        // reloads from the server.
        mSmartControlList = new ArrayList<>();

        showProgressDialog(true, null);
        mTestAPI.getAifaICtrlSmartControlList(mAifaDeviceMac, new TestAPI.TestAPICancelCallback<JSONObject>()
        {
            @Override
            public void onComplete(JSONObject complete)
            {
                // The callback can run after the fragment is detached. getActivity() is then null,
                // and the result is dropped because building the adapter and the toast need a
                // context.
                if (getActivity() == null) return;
                try
                {
                    // A "res" value of 1 means success. Any other value, or a response missing a
                    // field (JSONException), goes through onFail, which hides the dialog and shows
                    // a toast.
                    int result = complete.getInt("res");
                    if (result == 1)
                    {
                        JSONArray smartControlArray = complete.getJSONArray("control");
                        for (int i = 0; i < smartControlArray.length(); i++)
                        {
                            JSONObject singleObject = smartControlArray.getJSONObject(i);
                            // Entries are kept only when ictrl_mac equals mAifaDeviceMac; all
                            // others are skipped.
                            if (singleObject.getString("ictrl_mac").equals(mAifaDeviceMac))
                            {
                                SmartControlItem item = new SmartControlItem();
                                item.setDCID(singleObject.getInt("dcid"));
                                item.setControlType(singleObject.getInt("type"));
                                item.setCameraSN(singleObject.getString("sn"));
                                // Type 0 reads a temperature range and type 1 a humidity range,
                                // both from largerthan and lessthan and clamped by the item. Other
                                // types set no range.
                                switch (item.getControlType())
                                {
                                    case 0: // temperature
                                        item.setTemperature(singleObject.getInt("largerthan"), singleObject.getInt("lessthan"));
                                        break;
                                    case 1: // humidity
                                        item.setHumidity(singleObject.getInt("largerthan"), singleObject.getInt("lessthan"));
                                        break;
                                }
                                item.setButtonType(mToAppButtonTypeMap.get(singleObject.getInt("cmd_id")));
                                // An "enable" value of 1 marks the item enabled; any other number
                                // marks it disabled.
                                if (singleObject.getInt("enable") == 1)
                                {
                                    item.setIsEnabled(true);
                                }
                                else
                                {
                                    item.setIsEnabled(false);
                                }
                                mSmartControlList.add(item);
                            }
                        }
                        // mTextInfo stays visible when no entry matched; it is hidden only when at
                        // least one item was added.
                        if (mSmartControlList.size() > 0)
                        {
                            mTextInfo.setVisibility(View.INVISIBLE);
                        }

                        // The dialog is dismissed before the adapter is attached, so the list
                        // appears once loading ends.
                        showProgressDialog(false, null);
                        mSmartControlAdapter = new SmartControlListViewAdapter(getActivity(), mSmartControlList);
                        mListViewSmartControl.setAdapter(mSmartControlAdapter);
                    }
                    else
                    {
                        this.onFail(false);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    this.onFail(false);
                }
            }

            @Override
            public void onFail(boolean IsCancel)
            {
                if (getActivity() == null) return;
                showProgressDialog(false, null);
                Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initialWidget(View view)
    {
        mTextInfo = view.findViewById(R.id.text_info);
        mListViewSmartControl = view.findViewById(R.id.list_smart_control);
    }

    /**
     * Builds one indeterminate, untitled dialog on first use, which touching outside does not
     * cancel, and reuses it afterwards. showString replaces the message, and null restores the
     * default wait text. Show and dismiss are skipped when the dialog is already in the wanted
     * state.
     */
    private void showProgressDialog(boolean showDialog, String showString)
    {
        if (mProgressDialog == null)
        {
            DBLog.e("LearningFragment", "[showProgressDialog] - mProgressDialog is null.");
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        if (showString == null)
        {
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        }
        else
        {
            mProgressDialog.setMessage(showString);
        }

        if (showDialog)
        {
            if (!mProgressDialog.isShowing())
            {
                mProgressDialog.show();
            }
        }
        else
        {
            if (mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * A null bundle leaves mAifaDeviceMac unchanged and only logs an error.
     */
    public void setData(Bundle mBundle)
    {
        if (mBundle != null)
        {
            mAifaDeviceMac = mBundle.getString("mac");
        }
        else
        {
            DBLog.e("ControllerPairFragment", "[setData] data is null");
        }
    }

}
