/*
 * Serializable event record holding a type code, a log time kept as its name, seconds text, an
 * image URL and an optional value stored as text. isValueValid checks that the text parses as a
 * float, and getValue parses it.
 */
package com.zendelix.shared.custom;

import java.io.Serializable;

public class EventListItem implements Serializable {
    public static final int EVENT_TYPE_NONE = -1;

    private String mName;
    private String mImageUrl;
    private int mEventType;
    private String mSec;
    private String mValue;

    /**
     * This form stores an empty value, so isValueValid always returns false for it.
     */
    public EventListItem(int CamLogType, String logtime, String eventsec, String imageUrl) {
        mEventType = CamLogType;
        mName = logtime;
        mSec = eventsec;
        mImageUrl = imageUrl;
        mValue = "";
    }

    public EventListItem(int CamLogType, String logtime, String eventsec, String imageUrl, String value) {
        mEventType = CamLogType;
        mName = logtime;
        mSec = eventsec;
        mImageUrl = imageUrl;
        mValue = value;
    }

    public String getName() {
        return mName;
    }
    public String getImageUrl() {
        return mImageUrl;
    }
    public String getSec() {
        return mSec;
    }
    public int getEventType() { return mEventType; }

    /**
     * Joins the seconds text and type code with a space; for example, seconds "12" and type 3 give
     * "12 3".
     */
    public String showEventByIndex(){
        String show = mSec + " " + mEventType;
        return show;
    }

    public boolean isValueValid() {
        if(null == mValue) {
            return false;
        }
        if(mValue.isEmpty()) {
            return false;
        }
        try {
            Float.parseFloat(mValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Parses the value on every call and throws on null or non-numeric text, so check isValueValid
     * first.
     */
    public float getValue() {
        return Float.parseFloat(mValue);
    }
}
