/*
 * Builds one flat list of ShareListItem entries from a JSON object holding three arrays, "shared",
 * "notyet" and "blocked", tagging each entry with the matching ShareStatusEnum. parse reads all
 * three arrays before adding any. A missing key therefore makes the constructor print the
 * JSONException and leave the list empty.
 */
package com.zendelix.shared.custom;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//分享相關實體建置
public class ShareListData {

    private ArrayList<ShareListItem> mList = new ArrayList<>();

    public ShareListData(JSONObject obj) {
        try {
            parse(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the internal list itself, so a caller's changes to it show up in this object.
     */
    public ArrayList<ShareListItem> getArrayList() {
        return mList;
    }

    private void parse(JSONObject obj) throws JSONException {

        JSONArray shared = obj.getJSONArray("shared");
        JSONArray notyet = obj.getJSONArray("notyet");
        JSONArray blocked = obj.getJSONArray("blocked");
        this.add(ShareStatusEnum.SHARED, shared);
        this.add(ShareStatusEnum.NOTYET, notyet);
        this.add(ShareStatusEnum.BLOCKED, blocked);
    }

    /**
     * The first element decides the whole array. An empty array makes get(0) throw and the method
     * returns with nothing added. If the first element is not a String, nothing is added, even
     * strings later in the array. Empty strings are skipped, so ["", "x"] adds one item.
     */
    private void add(ShareStatusEnum sse, JSONArray array) throws JSONException {
        Object obj;
        try {
            obj = array.get(0);
        } catch (JSONException e) {
            // String Item not exist
            return;
        }
        if (obj instanceof String) {
            for (int i = 0; i < array.length(); i++) {
                String s = array.getString(i);
                if (!s.equals("")) {
                    // The array value goes into the email slot and "" into the unknown slot,
                    // matching the constructor's order (status, unknown, email).
                    this.mList.add(new ShareListItem(sse, "", s));
                }
            }
        }
    }

    /**
     * Status can be changed later through setStatus; email and the unknown value are fixed once
     * built.
     */
    public static class ShareListItem {

        private ShareStatusEnum mStatus;
        private String mEmail; // 不一定會有值
        private String mUnknownField; // 不清楚此欄位是做什麼用的

        public ShareListItem(ShareStatusEnum status, String unknown, String email) {
            this.mStatus = status;
            this.mEmail = email;
            this.mUnknownField = unknown;
        }

        public ShareStatusEnum getStatus() {
            return mStatus;
        }

        public String getEmail() {
            return mEmail;
        }

        public String getUnknown() {
            return mUnknownField;
        }

        public void setStatus(ShareStatusEnum status) {
            mStatus = status;
        }
    }

    /**
     * parse adds items in this same order, so the list holds all SHARED items first, then NOTYET,
     * then BLOCKED.
     */
    public enum ShareStatusEnum {
        SHARED, // 已分享
        NOTYET, // 未分享
        BLOCKED // 停止分享
    }
}
