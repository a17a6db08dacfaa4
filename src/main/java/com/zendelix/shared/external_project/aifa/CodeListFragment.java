/*
 * Lists air-conditioner brands in an expandable list grouped by AirConditionBrand's index list,
 * and reacts when a brand is tapped. The host activity must implement
 * OnChangeFragmentPageListener; onAttach casts to it and builds the adapter from the index and
 * brand lists. The search mode from setData picks the branch: code mode shows that brand's codes
 * in a dialog and sends the chosen code with page id 1. Brand mode sends the letter and brand
 * positions with page id 4. The adapter gets the mode only once, in onAttach, while the click
 * handler reads the field at click time.
 */
package com.zendelix.shared.external_project.aifa;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

import java.util.ArrayList;
import java.util.List;

public class CodeListFragment extends Fragment{

    OnChangeFragmentPageListener mChangePageCallback;

    private List<String> mGroupList;
    private List<List<String>> mChildList;
    private AlertDialog mListAlertDialog;
    private ExpandableListViewAdapter mExAdapter;
    /**
     * Defaults to false, which is code mode, until setData sets function 1.
     */
    private boolean mIsSearchByBrand;

    private ExpandableListView mExListViewCode;

    @Override
    public void onAttach(Context context){
        DBLog.i("CodeListFragment", "[onAttach]");
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host without the interface fails here with a ClassCastException that names the
            // host.
            this.mChangePageCallback = (OnChangeFragmentPageListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnChangeFragmentPageListener");
        }

        // The two lists must line up: entry g of the child list holds the brands under group g,
        // because the click handler reads mChildList.get(groupPosition).get(childPosition).
        mGroupList = AirConditionBrand.getIndexList();
        mChildList = AirConditionBrand.getBrandChildList();
        mExAdapter = new ExpandableListViewAdapter(context, mGroupList, mChildList);
        // Set search mode.
        mExAdapter.setIsSearchByBrand(mIsSearchByBrand);

        // Initial AlertDialog for code list.
        String[] codeListItems = new String[]{"2","3","4"};
        mListAlertDialog = new AlertDialog.Builder(getActivity())
                .setItems(codeListItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DBLog.i("CodeListFragment", "[mListAlertDialog] which = " + which);
                    }
                })
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DBLog.i("CodeListFragment", "[onCreate]");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DBLog.i("CodeListFragment", "[onCreateView]");

        View rootView = inflater.inflate(R.layout.fragment_aifa_code_list, container, false);

        mExListViewCode = (ExpandableListView) rootView.findViewById(R.id.listview_code);
        // onAttach always runs before onCreateView, so the adapter already exists here.
        mExListViewCode.setAdapter(mExAdapter);
        mExListViewCode.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                Log.d("DevDebug", "groupPosition = " + groupPosition);
                Log.d("DevDebug", "group content = " + mGroupList.get(groupPosition));
                Log.d("DevDebug", "childPosition = " + childPosition);
                Log.d("DevDebug", "child content = " + mChildList.get(groupPosition).get(childPosition));

                if(mIsSearchByBrand == false) {

                    // The returned list must hold only Strings, or the toArray copy into a String
                    // array throws ArrayStoreException.
                    final ArrayList list = AirConditionBrand.getBrandCodeList(groupPosition, childPosition);

                    // The items keep the list's order, so the dialog position `which` indexes list
                    // directly.
                    String[] in = new String[list.size()];
                    String[] codeListItems = (String[]) list.toArray(in);

                    AlertDialog alert = new AlertDialog.Builder(getActivity())
                            .setItems(codeListItems, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DBLog.i("CodeListFragment", "[mListAlertDialog] which = " + which);
                                    String code = (String) list.get(which);
                                    if (mChangePageCallback != null) {
                                        Bundle data = new Bundle();
                                        // Page id 1 sends the host the selected code string; what
                                        // the page does with it is up to the host.
                                        data.putInt("page_id", 1);
                                        data.putString("code", code);
                                        mChangePageCallback.changePage(data);
                                    } else {
                                        DBLog.e("CodeListFragment", "[mExListViewCode AlertDialog - OnClick] mChangePageCallback is null");
                                    }
                                }
                            })
                            .create();

                    alert.show();
                }
                else {
                    if(mChangePageCallback != null){
                        Bundle data = new Bundle();
                        // The group and child positions go through unchanged. Example: the third
                        // brand under the second letter sends letter_index 1 and brand_index 2
                        // with function 1.
                        data.putInt("page_id", 4);
                        data.putInt("function", 1);
                        data.putInt("letter_index", groupPosition);
                        data.putInt("brand_index", childPosition);
                        mChangePageCallback.changePage(data);
                    }
                    else {
                        DBLog.e("CodeListFragment", "[mExListViewCode AlertDialog - OnClick] mChangePageCallback is null");
                    }
                }

                // Returning false reports the click as not consumed to the ExpandableListView.
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    /**
     * Sets the search mode from the given data.
     * @param data Data holding the "function" value; 1 means search by brand.
     */
    public void setData(Bundle data){
        if(data != null){
            DBLog.d("CodeListFragment", "[setData] function = " + data.getInt("function"));
            // Any value other than 1 selects code mode, including a missing key, because getInt
            // then returns 0. Null data leaves the current mode unchanged.
            if(data.getInt("function") == 1){
                mIsSearchByBrand = true;
            }
            else{
                mIsSearchByBrand = false;
            }

        }
        else
        {
            DBLog.e("CodeListFragment", "[setData] data is null");
        }
    }



}
