/*
 * Shows the signed-in user's saved films as a four-column grid, and lets the user play or delete
 * them. The grid shows either one tile per camera or the films of a single camera. Both fetch
 * paths call TestAPI.listMyFilm and parse the reply into mListItem, keeping only entries whose ext
 * is 1. mListData is then built from that list: showFilmGroup makes type 1 camera tiles, and
 * showFilmsByCid makes type 2 film tiles for one cid. mListData is the one list the adapter
 * renders and the player fragment receives, so every rebuild clears and refills it in place before
 * notifying the adapter. mMode records which view is showing and decides what the action bar's
 * left button does.
 */
package com.zendelix.pad;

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

    private String TAG = "MyFilmActivity";
    private TestAPI mTestAPI = new TestAPI();

    /**
     * Screen states held in mMode: MODE_GROUP_LIST shows camera tiles and MODE_FILMS_LIST shows
     * one camera's films.
     */
    private static final int MODE_NOTHING = -1;
    private static final int MODE_GROUP_LIST = 1;
    private static final int MODE_FILMS_LIST = 2;
    private static final int MODE_PLAYER = 3;

    private int mMode;
    private String mUID;
    private String mCID;
    private int mCams;
    /**
     * Rows handed to the adapter, either type 1 camera groups or type 2 films, rebuilt from
     * mListItem whenever the view changes; the same instance is given to the adapter and to the
     * player fragment.
     */
    private ArrayList<MyFilmListData> mListData;
    /**
     * Playable films (ext 1) from the last listMyFilm reply; group and film views are derived from
     * it, and deletions remove from it.
     */
    private ArrayList<MyFilmListItem> mListItem = new ArrayList<>();

    MySpotCamGlobalVariable gAppDataMgr;
    private RecyclerView mCameraImageRecyclerView;
    private MyFilmCameraAdapter mCameraImageAdapter;
    private MyFilmCameraAdapter.OnItemClickListener mOnItemClickListener;
    private MyFilmCameraAdapter.OnDeleteClickListener mOnDeleteClickListener;
    private LinearLayout mGroupLayout, mFilmLayout;
    private TextView mTitle, mFilmNameTxt, mSpaceTxt;
    private ImageButton mLeftActionBarItem, mRightActionBarItem, mReturnBtn;
    private MyFilmMediaPlayerFragment mMediaPlayerFragment;
    /**
     * Seconds: set to the reply's max, then reduced by the summed film lengths in showFreeSpace.
     */
    private int mFreeSec = 0;
    private ProgressBar mSpaceProgress;
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBLog.d(TAG, "[onCreate]");
        setContentView(R.layout.pad_activity_my_film);

        // Init application
        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
        // Without a uid nothing below runs, so no views or listeners are created; onStart then
        // sends the user to IndexActivity.
        if (gAppDataMgr.getMyUid() == null)
            return;

        // Variables
        mListData = new ArrayList<>();
        mListData.clear();

        // Intent
        Intent intent = getIntent();
        if (intent != null) {
            mUID = intent.getStringExtra("uid");
            mCID = intent.getStringExtra("cid");
            mCams = intent.getExtras().getInt("cams");
            // A zero or missing cams extra is treated as one camera.
            if (mCams == 0)
                mCams = 1;

        } else {
            DBLog.d(TAG, "[onCreate] getIntent() is null");
        }

        // Widget 物件
        initWidget();

        // Custom ActionBar
        createCustomActionBar();

        // Get List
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

        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
        if (gAppDataMgr.getMyUid() == null) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing IndexActivity forward and drops the
            // activities above it, and finish closes this one as well.
            Intent intent = new Intent(this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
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

    private void initWidget() {
        mLoadingDialog = new ProgressDialog(MyFilmActivity.this);
        mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoadingDialog.setMessage(getString(R.string.dialog_please_wait));

        mGroupLayout = (LinearLayout) findViewById(R.id.group_layout);
        mFilmLayout = (LinearLayout) findViewById(R.id.film_layout);
        mFilmNameTxt = (TextView) findViewById(R.id.name_text);
        mSpaceTxt = (TextView) findViewById(R.id.space_text);
        mSpaceProgress = (ProgressBar) findViewById(R.id.free_space_bar);
        mReturnBtn = (ImageButton) findViewById(R.id.return_btn);

        // The adapter gets mListData before any data arrives, so later in-place changes followed
        // by notifyDataSetChanged are enough to refresh the grid.
        mCameraImageAdapter = new MyFilmCameraAdapter(getApplicationContext());
        mCameraImageAdapter.setMyFilmList(mListData);
        mOnItemClickListener = new MyFilmCameraAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, MyFilmListData data) {
                MyFilmListData clickedData = data;

                // Type 1 tiles drill into that camera's films using the already-fetched mListItem,
                // with no new request; type 2 tiles open the player only for ext 1 films.
                switch (clickedData.getType()) {
                    case 1: // camera group
                        mMode = MODE_FILMS_LIST;
                        showFilmsByCid(clickedData.getCid());
                        break;
                    case 2: // single film
                        if (clickedData.getExt() == 1) {
                            // Init
                            if (mMediaPlayerFragment != null)
                                mMediaPlayerFragment.dismiss();

                            // Get idx
                            int idx = 0;
                            // Finds the tapped film's position in mListData by vid, falling back
                            // to 0 if there is no match; for example, tapping the third film of a
                            // camera gives idx 2.
                            for (int i = 0; i < mListData.size(); i++) {
                                if (clickedData.getVid().equals(mListData.get(i).getVid())) {
                                    idx = i;
                                    break;
                                }
                            }

                            // New Fragment
                            mMediaPlayerFragment = new MyFilmMediaPlayerFragment();
                            // Back presses and outside taps cannot close the player; each tap
                            // builds a new fragment after dismissing the previous one.
                            mMediaPlayerFragment.setCancelable(false);
                            Bundle args = new Bundle();
                            args.putInt("idx", idx);
                            // The whole current film list goes to the player together with idx.
                            args.putParcelableArrayList("data_list", mListData);
                            mMediaPlayerFragment.setArguments(args);
                            mMediaPlayerFragment.show(getSupportFragmentManager(), "Dialog");
                        }
                        break;
                }
            }
        };
        mCameraImageAdapter.setOnItemClickListener(mOnItemClickListener);
        mOnDeleteClickListener = new MyFilmCameraAdapter.OnDeleteClickListener() {
            @Override
            public void onItemClick(View v, MyFilmListData data) {
                MyFilmListData clickedData = data;
                // Only film tiles can be deleted; delete taps on camera group tiles do nothing.
                switch (clickedData.getType()) {
                    case 1: // camera group
                        break;
                    case 2: // single film
                        deleteFilm(clickedData);
                        break;
                }
            }
        };
        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Return always fetches again from the server rather than rebuilding groups from
                // mListItem, so the free space readout is recalculated too.
                mMode = MODE_GROUP_LIST;
                getMyFilmList();
            }
        });
        mCameraImageAdapter.setOnDeleteClickListener(mOnDeleteClickListener);

        mCameraImageRecyclerView = (RecyclerView) findViewById(R.id.camera_image_list);
        // Four tiles per row.
        mCameraImageRecyclerView.setLayoutManager(new GridLayoutManager(MyFilmActivity.this, 4));
        mCameraImageRecyclerView.setAdapter(mCameraImageAdapter);
    }

    private void createCustomActionBar() {
        // Load custom actionbar
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View mCustomView = LayoutInflater.from(MyFilmActivity.this).inflate(R.layout.custom_actionbar, null);
        mActionBar.setCustomView(mCustomView);

        mTitle = ((TextView) mCustomView.findViewById(R.id.item2));

        mLeftActionBarItem = ((ImageButton) mCustomView.findViewById(R.id.item1));
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When launched for one camera, back always closes the activity; otherwise it
                // closes from the group view, and from a film view it returns to groups with a
                // fresh fetch.
                if (mCID.length() != 0) {
                    finish();
                } else {
                    if (mMode == MODE_GROUP_LIST) {
                        finish();
                    } else if (mMode == MODE_FILMS_LIST) {
                        mMode = MODE_GROUP_LIST;
                        getMyFilmList();
                    }
                }
            }
        });

        mRightActionBarItem = ((ImageButton) mCustomView.findViewById(R.id.item3));
        // The right action bar item is not used on this screen.
        mRightActionBarItem.setVisibility(View.GONE);
    }

    //**************************************************
    // My Film 列表
    //**************************************************

    private void getMyFilmList() {
        // Clears old films before the request, and the callback clears again before adding, so a
        // reply is never appended to earlier data.
        if (!mListItem.isEmpty())
            mListItem.clear();

        // listMyFilm takes no uid or cid, so this method and getMyFilmListByCid request the same
        // list and differ only in what they show afterwards.
        mTestAPI.listMyFilm(new TestAPI.TestAPICallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject out) {
                // GET JSONArray
                JSONArray jArrayOut = null;
                try {
                    jArrayOut = out.getJSONArray("list");
                    // Reading max resets mFreeSec on each reply, which keeps repeated
                    // showFreeSpace subtractions from piling up.
                    mFreeSec = out.getInt("max");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without list or max leaves the screen unchanged.
                    return;
                }

                mListItem.clear();
                // Add to mListItem
                for (int i = 0; i < jArrayOut.length(); i++) {
                    try {
                        JSONObject jObject = jArrayOut.getJSONObject(i);
                        if (jObject != null) {
                            MyFilmListItem filmListItem = new MyFilmListItem();
                            filmListItem.setUid(jObject.getString("uid"));
                            filmListItem.setCid(jObject.getString("cid"));
                            filmListItem.setVid(jObject.getString("vid"));
                            filmListItem.setStartTime(jObject.getLong("startime"));
                            filmListItem.setEndTime(jObject.getLong("endtime"));
                            filmListItem.setDuringTime(jObject.getLong("length"));
                            filmListItem.setName(jObject.getString("name"));
                            filmListItem.setImageUrl(jObject.getString("imgurl"));
                            filmListItem.setExtType(jObject.getInt("exp_type"));
                            filmListItem.setExt(jObject.getInt("ext"));
                            filmListItem.setCamName(jObject.getString("camera_name"));
                            // The mp4 field is read only for ext 1 entries, and only those are
                            // kept; other entries are parsed and then dropped.
                            if (filmListItem.getExt() == 1)
                                filmListItem.setMp4(jObject.getString("mp4"));

                            if (filmListItem.getExt() == 1)
                                mListItem.add(filmListItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // One malformed entry ends processing: items already added stay in
                        // mListItem, but nothing is shown.
                        return;
                    }
                }

                // Group view first, then the space readout, which sums the same mListItem.
                showFilmGroup();
                showFreeSpace();
            }

            @Override
            public void onFail() {

            }
        });
    }

    private void getMyFilmListByCid() {
        if (!mListItem.isEmpty())
            mListItem.clear();

        mTestAPI.listMyFilm(new TestAPI.TestAPICallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject out) {
                // GET JSONArray
                JSONArray jArrayOut = null;
                try {
                    jArrayOut = out.getJSONArray("list");
                    // Read here too, but this path never calls showFreeSpace.
                    mFreeSec = out.getInt("max");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                mListItem.clear();
                // Add to mListItem
                for (int i = 0; i < jArrayOut.length(); i++) {
                    try {
                        JSONObject jObject = jArrayOut.getJSONObject(i);
                        if (jObject != null) {
                            MyFilmListItem filmListItem = new MyFilmListItem();
                            filmListItem.setUid(jObject.getString("uid"));
                            filmListItem.setCid(jObject.getString("cid"));
                            filmListItem.setVid(jObject.getString("vid"));
                            filmListItem.setStartTime(jObject.getLong("startime"));
                            filmListItem.setEndTime(jObject.getLong("endtime"));
                            filmListItem.setDuringTime(jObject.getLong("length"));
                            filmListItem.setName(jObject.getString("name"));
                            filmListItem.setImageUrl(jObject.getString("imgurl"));
                            filmListItem.setExtType(jObject.getInt("exp_type"));
                            filmListItem.setExt(jObject.getInt("ext"));
                            filmListItem.setCamName(jObject.getString("camera_name"));
                            if (filmListItem.getExt() == 1)
                                filmListItem.setMp4(jObject.getString("mp4"));

                            if (filmListItem.getExt() == 1)
                                mListItem.add(filmListItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // Filters the full list by the cid from the intent.
                showFilmsByCid(mCID);
            }

            @Override
            public void onFail() {

            }
        });
    }

    private void showFreeSpace() {
        // Example: max 14400 with two films of 1800 seconds each gives view_sec 3600, mFreeSec
        // 10800 shown as 3.0 hours, and progress 3600*100/10800 = 33.
        long view_sec = 0;

        if (!mListItem.isEmpty()) {
            for (int i = 0; i < mListItem.size(); i++) {
                view_sec += mListItem.get(i).getDuringTime();
                mListItem.get(i).getMaxTime();
            }
        }

        mFreeSec = (int) (mFreeSec - view_sec);
        // Seconds are divided by 3600 as a float to fill the format string in hours.
        mSpaceTxt.setText(String.format(getString(R.string.Storage_Free_Space), (float) mFreeSec / 60 / 60));
        // Progress is measured against a fixed 3 hours
        mSpaceProgress.setProgress((int) ((view_sec * 100) / 10800L));
    }

    private void showFilmsByCid(String cid) {
        mGroupLayout.setVisibility(View.GONE);
        // The space bar belongs to the group view and is hidden with it.
        mSpaceProgress.setVisibility(View.GONE);
        mFilmLayout.setVisibility(View.VISIBLE);

        mListData.clear();
        if (!mListItem.isEmpty())
            for (int i = 0; i < mListItem.size(); i++) {
                // Only films whose cid matches are added, in mListItem order.
                if (cid.equals(mListItem.get(i).getCid()))
                    updateFilms(mListItem.get(i));
            }

        // An empty result shows the no-film dialog while the film layout stays visible with an
        // empty grid; this happens, for example, after a camera's last film is deleted.
        if (mListData.isEmpty())
            showNoFilmDialog();
        else
            mFilmNameTxt.setText(mListData.get(0).getCamName());

        mCameraImageAdapter.setMyFilmList(mListData);
        mCameraImageAdapter.notifyDataSetChanged();
    }

    private void updateFilms(MyFilmListItem filmListItem) {
        MyFilmListData tempData = new MyFilmListData();

        tempData.setUid(filmListItem.getUid());
        tempData.setCid(filmListItem.getCid());
        tempData.setVid(filmListItem.getVid());
        tempData.setStartTime(filmListItem.getStartTime());
        tempData.setEndTime(filmListItem.getEndTime());
        tempData.setDuringTime(filmListItem.getDuringTime());
        tempData.setName(filmListItem.getName());
        tempData.setCamName(filmListItem.getCamName());
        tempData.setExtType(filmListItem.getExtType());
        tempData.setExt(filmListItem.getExt());
        tempData.setImageUrl(filmListItem.getImageUrl());
        tempData.setMp4(filmListItem.getMp4());

        // Type 2 marks a film tile, which the click listeners open in the player and allow to be
        // deleted.
        tempData.setType(2);

        mListData.add(tempData);
    }

    private void showFilmGroup() {
        mGroupLayout.setVisibility(View.VISIBLE);
        mSpaceProgress.setVisibility(View.VISIBLE);
        mFilmLayout.setVisibility(View.GONE);

        // An empty mListItem still clears the grid before the dialog appears.
        mListData.clear();
        if (!mListItem.isEmpty()) {
            for (int i = 0; i < mListItem.size(); i++) {
                updateFilmGroup(mListItem.get(i));
            }
        } else {
            showNoFilmDialog();
        }

        mCameraImageAdapter.setMyFilmList(mListData);
        mCameraImageAdapter.notifyDataSetChanged();
    }

    /**
     * Groups films by cid: the first film of each camera creates a type 1 tile with that film's
     * name, camera name and image, and each later film of that camera calls addClips on the tile.
     * Example: films with cids A, B, A yield two tiles, with addClips called twice on A and once
     * on B.
     */
    private void updateFilmGroup(MyFilmListItem filmListItem) {
        boolean checkCid = false;

        DBLog.d(TAG, "mListData.size():" + mListData.size());
        // Scans every tile; cids stay unique in mListData because a tile is added only when no
        // match was found.
        for (int i = 0; i < mListData.size(); i++) {
            if (mListData.get(i).getCid().equals(filmListItem.getCid())) {
                checkCid = true;
                mListData.get(i).addClips();
            }
        }

        if (!checkCid) {
            MyFilmListData tempData = new MyFilmListData();
            tempData.setUid(filmListItem.getUid());
            tempData.setCid(filmListItem.getCid());
            tempData.setName(filmListItem.getName());
            tempData.setCamName(filmListItem.getCamName());
            tempData.setImageUrl(filmListItem.getImageUrl());
            tempData.addClips();

            tempData.setType(1);
            mListData.add(tempData);
        }
    }

    private void deleteFilm(MyFilmListData delData) {
        final MyFilmListData data = delData;

        // Asks for confirmation before sending the delete request.
        AlertDialog.Builder alert = new AlertDialog.Builder(MyFilmActivity.this);
        alert.setTitle(getString(R.string.Dialog_Message_AreYouSure));
        alert.setPositiveButton(getString(R.string.Make_Film_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Shows the shared loading dialog unless it is already showing.
                if (mLoadingDialog != null) {
                    if (!mLoadingDialog.isShowing())
                        mLoadingDialog.show();
                }

                mTestAPI.deleteFilm(data.getUid(), data.getCid(), data.getVid(), new TestAPI.TestAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean out) {
                        // Removes the first item with the deleted vid from mListItem, then
                        // re-renders that camera's films from the updated list without fetching
                        // again.
                        String cid = null;
                        for (int i = 0; i < mListItem.size(); i++) {
                            if (data.getVid().equals(mListItem.get(i).getVid())) {
                                cid = mListItem.get(i).getCid();
                                mListItem.remove(i);
                                break;
                            }
                        }

                        // If the vid is no longer in mListItem, the grid is left as it is, but the
                        // loading dialog still closes.
                        if (cid != null)
                            showFilmsByCid(cid);
                        if (mLoadingDialog != null)
                            mLoadingDialog.dismiss();
                    }

                    @Override
                    public void onFail() {
                        // On failure only the loading dialog closes; the list and grid are
                        // unchanged.
                        if (mLoadingDialog != null)
                            mLoadingDialog.dismiss();
                    }
                });

                // Dismiss Dialog
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(getString(R.string.Make_Film_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Dismiss Dialog
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Informational only: its single button just closes it and leaves the current view in place.
     */
    private void showNoFilmDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MyFilmActivity.this);
        alert.setTitle(getString(R.string.Dialog_Message_NoHaveFilm));
        alert.setMessage(getString(R.string.Dialog_Message_CanMakeFilm));
        alert.setPositiveButton(getString(R.string.Make_Film_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss Dialog
                dialog.dismiss();
            }
        });
        alert.show();
    }
}
