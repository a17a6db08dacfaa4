/*
 * Parses time zone data from JSON into a list of TimeZoneItem objects and, in the object form, an
 * int current time zone value. The array constructor turns each element into an item. The object
 * constructor reads "timezone" first and then the "timezone_all" array. Both parse methods are
 * public and append to the same list, so calling one again adds entries after the existing ones. A
 * JSONException is printed and stops parsing, keeping items added before the failing element.
 */
package com.zendelix.shared.custom;

import com.zendelix.shared.DBLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//時區相關實體建置
public class TimeZoneData {

    private ArrayList<TimeZoneItem> mTimeZoneList = new ArrayList<>();
    /**
     * Stays 0 when built from an array, or when "timezone" cannot be read.
     */
    private int mTimezone;

    public TimeZoneData(JSONObject obj) {
        this.parse(obj);
    }

    public TimeZoneData(JSONArray array) {
        this.parse(array);
    }

    public ArrayList<TimeZoneItem> getTimeZoneList() {
        return mTimeZoneList;
    }

    public int getCurrentTimeZone() {
        DBLog.d("TimeZoneData", "getCurrentTimeZone = " + this.mTimezone);
        return this.mTimezone;
    }

    /**
     * Index is a list position; a value outside the list throws IndexOutOfBoundsException, and
     * nothing here ties it to getCurrentTimeZone.
     */
    public TimeZoneItem getCurretTimeZoneItem(int Index) {
        return mTimeZoneList.get(Index);
    }

    public void parse(JSONArray arr) {
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                this.mTimeZoneList.add(new TimeZoneItem(obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parse(JSONObject obj) {
        try {
            // Read before the array, so if this key is missing no item is added at all.
            mTimezone = obj.getInt("timezone");
            DBLog.d("test", "timezone why ? =>" + mTimezone);

            JSONArray arr = obj.getJSONArray("timezone_all");

            for (int i = 0; i < arr.length(); i++) {
                // If the third element lacks "tid", the first two items stay in the list and the
                // rest are skipped.
                JSONObject temp = arr.getJSONObject(i);
                this.mTimeZoneList.add(new TimeZoneItem(temp));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class TimeZoneItem {

        private int tid;
        private String DisplayName;
        private String BaseUtcOffset;
        private int mIntBaseUtcOffset;

        /**
         * The same BaseUtcOffset key is read twice, as text and as int; getInt truncates a
         * fraction, so 5.5 would leave 5 in mIntBaseUtcOffset. If any key fails, the constructor
         * throws and the caller's loop stops.
         */
        public TimeZoneItem(JSONObject obj) throws JSONException {
            this.tid = obj.getInt("tid");
            this.DisplayName = obj.getString("DisplayName");
            this.BaseUtcOffset = obj.getString("BaseUtcOffset");
            this.mIntBaseUtcOffset = obj.getInt("BaseUtcOffset");
        }

        public int getTid() {
            return tid;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public String getBaseUtcOffset() {
            return BaseUtcOffset;
        }

        public int getIntBaseUtcOffset() {
            return mIntBaseUtcOffset;
        }
    }
}
