/*
 * Serializable group of film items tagged with uid, cid, vid and a name, with a clip count kept in
 * step with items added through addFilmItem.
 */
package com.zendelix.shared.custom;

import java.io.Serializable;
import java.util.ArrayList;

public class MyFilmGroupListItem implements Serializable {
    private String mUid;
    private String mCid;
    private String mVid;
    private String mName;
    private int mClipsNum = 0;
    private ArrayList<MyFilmListItem> mFilmItems;

    /**
     * Leaves mFilmItems null; only the four-argument constructor creates the list.
     */
    public MyFilmGroupListItem(){}

    public MyFilmGroupListItem(String uid, String cid, String vid, String name){
        mUid = uid;
        mCid = cid;
        mVid = vid;
        mName = name;
        mFilmItems = new ArrayList<MyFilmListItem>();
        mFilmItems.clear();
        mClipsNum = 0;
    }

    /**
     * Each call appends one item and raises the count by one.
     */
    public void addFilmItem(MyFilmListItem filmItem){
        mFilmItems.add(filmItem);
        mClipsNum = mClipsNum + 1;
    }

    /**
     * Returns the internal list itself, so items added directly to it are not reflected in
     * getClipsNum.
     */
    public ArrayList<MyFilmListItem> getFilmItemArry(){
        return mFilmItems;
    }

    public void setUid(String uid){
        mUid = uid;
    }

    public String getUid(){
        return mUid;
    }

    public void setCid(String cid){
        mCid = cid;
    }

    public String getCid(){
        return mCid;
    }

    public void setVid(String vid){
        mVid = vid;
    }

    public String getVid(){
        return mVid;
    }

    public void setName(String name){
        mName = name;
    }

    public String getName(){
        return mName;
    }

    public int getClipsNum(){
        return mClipsNum;
    }
}
