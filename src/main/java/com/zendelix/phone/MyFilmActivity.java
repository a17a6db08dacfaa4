/*
 * Shows a signed-in user's saved films and lets the user play or delete them, either grouped by
 * camera or as the films of one camera. On create, the intent's cid picks the mode. With no cid,
 * the full list is fetched through TestAPI and grouped; with a cid, the same list is fetched and
 * filtered to that camera. Each fetch refills the mListItem cache with playable films (ext 1), and
 * the show methods rebuild mListData from that cache for the shared grid adapter. Tapping a group
 * filters the cache without a new request, tapping a film opens a player dialog, and a confirmed
 * delete calls the API and then redraws from the cache.
 */
package com.zendelix.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.MyFilmMediaPlayerFragment;
import com.zendelix.shared.adaptor.MyFilmCameraAdapter;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.MyFilmListData;
import com.zendelix.shared.custom.MyFilmListItem;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFilmActivity extends AppCompatActivity {

    /**
     * Tag passed to DBLog for each log line of this activity.
     */
    private String TAG = "MyFilmActivity";

    private static final int MODE_NOTHING = -1;
    private static final int MODE_GROUP_LIST = 1;
    private static final int MODE_FILMS_LIST = 2;
    private static final int MODE_PLAYER = 3;
    /**
     * Tells which list the grid shows. The group and film taps and the return button set it, and
     * the action bar back button reads it to choose between finishing and going back to the
     * groups.
     */
    private int mMode;

    private TextView mTitle = null;
    private ImageButton mLeftActionBarItem = null;
    private ImageButton mRightActionBarItem = null;

    private int mCams;
    private String mUID;
    private String mCID;
    /**
     * Rows handed to the grid adapter and to the player dialog. The list is cleared and refilled
     * in place and holds either one group entry (type 1) per camera or the film entries (type 2)
     * of one camera.
     */
    private ArrayList<MyFilmListData> mListData;

    private LinearLayout mGroupLayout;  // 群組模式
    private LinearLayout mFilmLayout;  // 單群組模式

    private TextView mFilmNameTxt;
    private TextView mSpaceTxt; //剩餘空間
    private ProgressBar mSpaceProgress; //剩餘空間進度
    private ImageButton mReturnBtn; //回群組模式
    private RecyclerView mCameraImageRecyclerView;
    private MyFilmCameraAdapter mCameraImageAdapter;
    private MyFilmCameraAdapter.OnItemClickListener mOnItemClickListener;
    private MyFilmCameraAdapter.OnDeleteClickListener mOnDeleteClickListener;
    /**
     * Player dialog last shown, kept so that a new tap can dismiss it first.
     */
    private MyFilmMediaPlayerFragment mMediaPlayerFragment;

    private TestAPI mTestAPI = new TestAPI();
    /**
     * Playable films from the last listMyFilm response. Both views are rebuilt from it, and a
     * delete removes from it so the grid can redraw without fetching again.
     */
    private ArrayList<MyFilmListItem> mListItem = new ArrayList<>();

    /**
     * Storage limit read from the response's "max" key; showFreeSpace subtracts the film lengths
     * from it before showing it in hours.
     */
    private int mFreeSec = 0; //剩餘空間sec
    private ProgressDialog mLoadingDialog;

    MySpotCamGlobalVariable gAppDataMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBLog.d(TAG, "[onCreate]");
        setContentView(R.layout.phone_activity_my_film);

        // --- Get global variables ---
        gAppDataMgr = (MySpotCamGlobalVariable) this.getApplicationContext();
        // Without a user id, setup stops here, so no widgets are bound and no request is made;
        // onStart then sends the user to IndexActivity.
        if (gAppDataMgr.getMyUid() == null) return;
        // ----------------------------

        mListData = new ArrayList<>();
        mListData.clear();

        Intent it = getIntent();
        if (it != null) {
            mUID = it.getStringExtra("uid");
            mCID = it.getStringExtra("cid");
            // A missing or zero camera count is stored as 1.
            mCams = it.getExtras().getInt("cams");
            if (mCams == 0) mCams = 1;
        } else {
            DBLog.d(TAG, "[onCreate] getIntent() is null");
        }

        initWidget();
        createCustomActionBar();

        // An empty cid opens the grouped view; a non-empty one lists that camera's films directly.
        if (mCID.length() == 0) {
            mMode = MODE_GROUP_LIST;
            getMyFilmList();
        } else {
            mMode = MODE_FILMS_LIST;
            getMyFilmListByCid();
        }
    }

    @Override
    protected void onStart() {
        DBLog.d(TAG, "[onStart]");
        super.onStart();

        // --- Get global variables ---
        gAppDataMgr = (MySpotCamGlobalVariable) this.getApplicationContext();
        // Checked on every start, so a session lost while in the background also closes this
        // screen. CLEAR_TOP brings an existing IndexActivity forward and drops the activities
        // above it.
        if (gAppDataMgr.getMyUid() == null) {
            Intent it2 = new Intent(this, IndexActivity.class);
            it2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it2);
            finish();
        }
        // ----------------------------
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        DBLog.d(TAG, "[onStop]");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        DBLog.d(TAG, "[onDestroy]");
        super.onDestroy();
    }

    //==============================================================================================
    //------------------------------------- private method -----------------------------------------
    //==============================================================================================

    private void initWidget() {
        mLoadingDialog = new ProgressDialog(MyFilmActivity.this);
        // The title bar is removed so only the wait message shows.
        mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoadingDialog.setMessage(getString(R.string.dialog_please_wait));
        mGroupLayout = findViewById(R.id.group_layout);
        mFilmLayout = findViewById(R.id.film_layout);
        mFilmNameTxt = findViewById(R.id.name_text);
        mSpaceTxt = findViewById(R.id.space_text);
        mSpaceProgress = findViewById(R.id.free_space_bar);
        mReturnBtn = findViewById(R.id.return_btn);
        mCameraImageAdapter = new MyFilmCameraAdapter(getApplicationContext());
        // The adapter holds the same list object that the show methods later clear and refill.
        mCameraImageAdapter.setMyFilmList(mListData);
        mOnItemClickListener = new MyFilmCameraAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, MyFilmListData data) {
                // Type 1 is set by updateFilmGroup and type 2 by updateFilms.
                switch (data.getType()) {
                    case 1: // group item
                        mMode = MODE_FILMS_LIST;
                        // Filters the cached films by the tapped camera; no new request is made.
                        showFilmsByCid(data.getCid());
                        break;
                    case 2: // film item
                        // Only films whose ext is 1 are played; a tap on any other film does
                        // nothing.
                        if (data.getExt() != 1) {
                            return;
                        }
                        int pos = 0;
                        // A player still on screen is closed so only one exists at a time.
                        if (mMediaPlayerFragment != null) {
                            mMediaPlayerFragment.dismiss();
                        }
                        // Finds the tapped film's index in the current list by vid; if none
                        // matches, the index stays 0. For example, tapping the third film passes
                        // idx 2 together with the whole list.
                        for (int i = 0; i < mListData.size(); i++) {
                            if (data.getVid().equals(mListData.get(i).getVid())) {
                                pos = i;
                                break;
                            }
                        }
                        mMediaPlayerFragment = new MyFilmMediaPlayerFragment();
                        // The player cannot be closed by the back key or an outside touch.
                        mMediaPlayerFragment.setCancelable(false);
                        Bundle bundle = new Bundle();
                        bundle.putInt("idx", pos);
                        bundle.putParcelableArrayList("data_list", mListData);
                        mMediaPlayerFragment.setArguments(bundle);
                        mMediaPlayerFragment.show(getSupportFragmentManager(), "Dialog");
                        break;

                }
            }
        };

        mCameraImageAdapter.setOnItemClickListener(mOnItemClickListener);
        mOnDeleteClickListener = new MyFilmCameraAdapter.OnDeleteClickListener() {
            @Override
            public void onItemClick(View v, MyFilmListData data) {
                // Only film entries can be deleted; a delete tap on a group entry does nothing.
                switch (data.getType()) {
                    case 1: // group item
                        break;
                    case 2: // film item
                        deleteFilm(data);
                        break;

                }
            }
        };

        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the groups by fetching the list again from the server, not by
                // reading the cache.
                mMode = MODE_GROUP_LIST;
                getMyFilmList();
            }
        });

        mCameraImageAdapter.setOnDeleteClickListener(mOnDeleteClickListener);
        mCameraImageRecyclerView = findViewById(R.id.camera_image_list);
        // Rows are laid out in a two-column grid.
        mCameraImageRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mCameraImageRecyclerView.setAdapter(mCameraImageAdapter);
    }

    private void createCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View v = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        actionBar.setCustomView(v);
        mTitle = v.findViewById(R.id.item2);
        mLeftActionBarItem = v.findViewById(R.id.item1);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() { // 左上角返回鍵
            @Override
            public void onClick(View v) {
                // When the screen was opened for one camera there is no group view to return to,
                // so back finishes. Otherwise, back from the groups finishes, and back from a
                // camera's films returns to the groups with a fresh fetch.
                if (mCID.length() != 0){
                    finish();
                }
                else if (mMode == MODE_GROUP_LIST) {
                    finish();
                } else if (mMode == MODE_FILMS_LIST) {
                    mMode = MODE_GROUP_LIST;
                    getMyFilmList();
                }
            }
        });
        mRightActionBarItem = v.findViewById(R.id.item3);
        // This action bar uses only the back button and the title.
        mRightActionBarItem.setVisibility(View.GONE);
    }

    private void getMyFilmList() {

        if (!mListItem.isEmpty()) mListItem.clear();

        mTestAPI.listMyFilm(new TestAPI.TestAPICallback<JSONObject>() {

            @Override
            public void onComplete(JSONObject data) {

                JSONArray jArray = null;

                try {

                    // Both "list" and "max" are required; if either is missing, the callback
                    // returns without changing the screen.
                    jArray = data.getJSONArray("list");
                    mFreeSec = data.getInt("max");

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // The cache is rebuilt from this response alone.
                mListItem.clear();
                for (int i = 0; i < jArray.length(); i++) {

                    try {
                        JSONObject jObj = jArray.getJSONObject(i);

                        if (jObj != null) {

                            MyFilmListItem item = new MyFilmListItem();

                            item.setUid(jObj.getString("uid"));
                            item.setCid(jObj.getString("cid"));
                            item.setVid(jObj.getString("vid"));
                            item.setStartTime(jObj.getLong("startime"));
                            item.setEndTime(jObj.getLong("endtime"));
                            item.setDuringTime(jObj.getLong("length"));
                            item.setName(jObj.getString("name"));
                            item.setImageUrl(jObj.getString("imgurl"));
                            item.setExtType(jObj.getInt("exp_type"));
                            item.setExt(jObj.getInt("ext"));
                            item.setCamName(jObj.getString("camera_name"));

                            // The mp4 key is read only for films with ext 1. Only those films are
                            // cached, so the others never reach either view.
                            if (item.getExt() == 1){
                             item.setMp4(jObj.getString("mp4"));
                            }

                            if(item.getExt() == 1) mListItem.add(item);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed entry stops the whole update: the films parsed before it
                        // stay in the cache, but the screen is not redrawn.
                        return;
                    }
                }

                // Grouping runs before the storage figures are shown; both read the same cache.
                showFilmGroup();
                showFreeSpace();

            }

            @Override
            public void onFail() {

            }
        });

    }

    private void getMyFilmListByCid() {

        if (!mListItem.isEmpty()) mListItem.clear();

        // Same request and parsing as getMyFilmList; only the display step differs.
        mTestAPI.listMyFilm(new TestAPI.TestAPICallback<JSONObject>() {

            @Override
            public void onComplete(JSONObject data) {

                JSONArray jArray = null;

                try {

                    jArray = data.getJSONArray("list");
                    mFreeSec = data.getInt("max");

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                mListItem.clear();
                for (int i = 0; i < jArray.length(); i++) {

                    try {
                        JSONObject jObj = jArray.getJSONObject(i);

                        if (jObj != null) {

                            MyFilmListItem item = new MyFilmListItem();

                            item.setUid(jObj.getString("uid"));
                            item.setCid(jObj.getString("cid"));
                            item.setVid(jObj.getString("vid"));
                            item.setStartTime(jObj.getLong("startime"));
                            item.setEndTime(jObj.getLong("endtime"));
                            item.setDuringTime(jObj.getLong("length"));
                            item.setName(jObj.getString("name"));
                            item.setImageUrl(jObj.getString("imgurl"));
                            item.setExtType(jObj.getInt("exp_type"));
                            item.setExt(jObj.getInt("ext"));
                            item.setCamName(jObj.getString("camera_name"));

                            if (item.getExt() == 1){
                                item.setMp4(jObj.getString("mp4"));
                            }

                            if(item.getExt() == 1) mListItem.add(item);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // Shows just the intent's camera; unlike the grouped view, the storage line is not
                // updated here.
                showFilmsByCid(mCID);

            }

            @Override
            public void onFail() {

            }
        });

    }

    private void showFreeSpace() {
        // The progress bar scale is fixed at three hours (10800 seconds), separate from the
        // server's "max".
        long total = 3600 * 3;
        long use = 0;
        if(!mListItem.isEmpty()) {
            for (int i = 0; i < mListItem.size(); i++) {
                use += mListItem.get(i).getDuringTime();
            }
        }
        // Lengths are treated as seconds. Example: a max of 7200 with films of 1800 and 900
        // seconds gives use 2700 and mFreeSec 4500. That is a text value of 1.25 hours and a
        // progress of 2700*100/10800 = 25.
        mFreeSec -= use;
        mSpaceTxt.setText(String.format(getString(R.string.Storage_Free_Space), (float) mFreeSec / 60 / 60));
        mSpaceProgress.setProgress((int) (use * 100 / total));
    }

    private void showFilmsByCid(String cid) {
        // The storage bar is hidden in the single-camera view.
        mGroupLayout.setVisibility(View.GONE);
        mSpaceProgress.setVisibility(View.GONE);

        mFilmLayout.setVisibility(View.VISIBLE);
        // The list is rebuilt in cache order, keeping only the films whose cid matches.
        mListData.clear();
        if(!mListItem.isEmpty()) {
            for (int i = 0; i < mListItem.size(); i++) {
                if (cid.equals(mListItem.get(i).getCid())) {
                    updateFilms(mListItem.get(i));
                }
            }
        }

        // An empty result, including after a camera's last film is deleted, shows the no-film
        // dialog; otherwise the header uses the first film's camera name.
        if (mListData.isEmpty()) showNoFilmDialog();
        else
            mFilmNameTxt.setText(mListData.get(0).getCamName());

        mCameraImageAdapter.setMyFilmList(mListData);
        mCameraImageAdapter.notifyDataSetChanged();
    }

    private void updateFilms(MyFilmListItem listItem) {
        // Copies one cached film, mp4 link included, into a grid row marked as a film entry.
        MyFilmListData data = new MyFilmListData();
        data.setUid(listItem.getUid());
        data.setCid(listItem.getCid());
        data.setVid(listItem.getVid());
        data.setStartTime(listItem.getStartTime());
        data.setEndTime(listItem.getEndTime());
        data.setDuringTime(listItem.getDuringTime());
        data.setName(listItem.getName());
        data.setCamName(listItem.getCamName());
        data.setExtType(listItem.getExtType());
        data.setExt(listItem.getExt());
        data.setImageUrl(listItem.getImageUrl());
        data.setMp4(listItem.getMp4());
        data.setType(2); // film item
        DBLog.d(TAG, "listItem.getCamName():" + listItem.getCamName());
        DBLog.d(TAG, "listItem.getCid():" + listItem.getCid());
        DBLog.d(TAG, "listItem.getStartTime():" + listItem.getStartTime());

        mListData.add(data);
    }

    private void showFilmGroup() {
        mGroupLayout.setVisibility(View.VISIBLE);
        mSpaceProgress.setVisibility(View.VISIBLE);
        mFilmLayout.setVisibility(View.GONE);
        // With no films the dialog is shown and mListData is left empty.
        mListData.clear();
        if (!mListItem.isEmpty()) {
            for (int i = 0; i < mListItem.size(); i++) {
                updateFilmGroup(mListItem.get(i));
            }
        } else showNoFilmDialog();
        mCameraImageAdapter.setMyFilmList(mListData);
        mCameraImageAdapter.notifyDataSetChanged();
    }

    private void updateFilmGroup(MyFilmListItem listItem) {
        // Groups films by cid in cache order. Example: cids A, B, A give two entries, A then B,
        // with addClips called twice on A and once on B. Only this method adds groups, and it
        // checks for a match first, so each cid appears once; each group takes its name and image
        // from that camera's first film.
        boolean isExist = false;
        for (int i = 0; i < mListData.size(); i++) {
            if (mListData.get(i).getCid().equals(listItem.getCid())) {
                mListData.get(i).addClips();
                isExist = true;
            }
        }

        if (!isExist) {  // Add new folder
            MyFilmListData data = new MyFilmListData();
            data.setUid(listItem.getUid());
            data.setCid(listItem.getCid());
            data.setName(listItem.getName());
            data.setCamName(listItem.getCamName());
            data.setImageUrl(listItem.getImageUrl());
            data.addClips();
            data.setType(1); // group item
            mListData.add(data);
        }
    }

    private void deleteFilm(MyFilmListData data) {
        // Asks for confirmation; nothing is sent until OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(MyFilmActivity.this);
        builder.setTitle(getString(R.string.Dialog_Message_AreYouSure));
        builder.setPositiveButton(getString(R.string.Dialog_Btn_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The loading dialog stays up until the delete request completes or fails.
                if (mLoadingDialog != null && !mLoadingDialog.isShowing())
                    mLoadingDialog.show();

                mTestAPI.deleteFilm(data.getUid(), data.getCid(), data.getVid(), new TestAPI.TestAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        // On completion, the first cached film with this vid is removed and the
                        // camera's film list is redrawn from the cache.
                        for (int i=0; i<mListItem.size(); i++){
                            if (data.getVid().equals(mListItem.get(i).getVid())){
                                mListItem.remove(i);
                                break;
                            }
                        }
                        showFilmsByCid(data.getCid());
                        if (mLoadingDialog != null)
                            mLoadingDialog.dismiss();
                    }

                    @Override
                    public void onFail() {
                        // On failure, the cache and the grid are left unchanged.
                        if (mLoadingDialog != null)
                            mLoadingDialog.dismiss();
                    }
                });
                // The confirmation dialog closes right away while the request is still running.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.Dialog_Btn_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showNoFilmDialog() {
        // The single button only closes the dialog; the screen behind it stays as it is.
        AlertDialog.Builder builder = new AlertDialog.Builder(MyFilmActivity.this);
        builder.setTitle(getString(R.string.Dialog_Message_NoHaveFilm));
        builder.setMessage(getString(R.string.Dialog_Message_CanMakeFilm));
        builder.setPositiveButton(getString(R.string.Make_Film_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
