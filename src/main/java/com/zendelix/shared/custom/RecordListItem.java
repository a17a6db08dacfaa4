/*
 * Reads "start" and "end" from a JSON object, multiplies each by 1000 and keeps them as longs.
 */
package com.zendelix.shared.custom;

import org.json.JSONException;
import org.json.JSONObject;

//錄影資訊
public class RecordListItem {
    //媒體開始時間
    private long mStart;
    //媒體結束時間
    private long mEnd;

    //解析json
    public RecordListItem(JSONObject obj) {

        // A null object leaves both at 0. If either key is missing or is not a number, the catch
        // resets both, so a valid "start" of 5 with no "end" gives 0 and 0, not 5000 and 0.
        if (obj != null) {
            try {
                //*1000默認毫秒
                mStart = obj.getLong("start") * 1000;
                mEnd = obj.getLong("end") * 1000;
            } catch (JSONException e) {
                mStart = 0;
                mEnd = 0;
            }
        }
    }

    //取得媒體開始時間
    public long getStart() {
        return mStart;
    }

    //取得媒體結束時間
    public long getEnd() {
        return mEnd;
    }
}
