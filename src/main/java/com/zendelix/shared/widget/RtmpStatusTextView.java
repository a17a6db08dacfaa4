/*
 * Overlays a stream view with an offline, disconnected or sleeping message, or hides itself for
 * any other status. The three message strings load from resources into static fields the first
 * time init runs outside edit mode. Every later instance shares them. onMeasure sizes the view to
 * a 16:9 box within the space offered. Each touch goes to the registered callback and is always
 * consumed.
 */
package com.zendelix.shared.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

public class RtmpStatusTextView extends AppCompatTextView {
    public static final int STATUS_DONT_SHOW = 1;
    public static final int STATUS_OFFLINE = 2;
    public static final int STATUS_DISCONNECT = 3;
    public static final int STATUS_SLEEP = 4;

    private static final int DEFAULT_PIXEL_WIDTH = 720;
    private static final int DEFAULT_PIXEL_HEIGHT = 405;

    /**
     * Static caches shared by all instances. Once loaded they are not read again from resources
     * for the life of the class.
     */
    private static String mStatusOffline = null;
    private static String mStatusDisconnect = null;
    private static String mStatusSleep = null;

    private RtmpStatusTextCallback mRtmpStatusTextCallback;

    private int mOriginalWidth;
    private int mOriginalHeight;

    public interface RtmpStatusTextCallback {
        void onTouchEvent();
    }

    public RtmpStatusTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RtmpStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RtmpStatusTextView(Context context) {
        super(context);
        init();
    }

    public void init() {
        // In the layout editor preview the strings stay unloaded, so setStatus would set null
        // text.
        if(isInEditMode()) return;

        DBLog.d("RtmpStatusTextView", "[init] Start");
        if (mStatusOffline == null) {
            mStatusOffline = getResources().getString(R.string.PhoneMyspotcam_Item_Offline_Text);
        }
        if (mStatusDisconnect == null) {
            mStatusDisconnect = getResources().getString(R.string.PhoneMyspotcam_Item_Disconnect_Text);
        }
        if (mStatusSleep == null) {
            mStatusSleep = getResources().getString(R.string.PhoneMyspotcam_Item_Sleep_Text);
        }
    }

    public void setRtmpStatusTextCallback(RtmpStatusTextCallback callback) {
        mRtmpStatusTextCallback = callback;
    }

    public void removeRtmpStatusTextCallback() {
        mRtmpStatusTextCallback = null;
    }

    public void setStatus(int status) {
        switch (status) {
            case STATUS_OFFLINE:
                setText(mStatusOffline);
                setVisibility(VISIBLE);
                break;
            case STATUS_DISCONNECT:
                setText(mStatusDisconnect);
                setVisibility(VISIBLE);
                break;
            case STATUS_SLEEP:
                setText(mStatusSleep);
                setVisibility(VISIBLE);
                break;
            case STATUS_DONT_SHOW:
                // STATUS_DONT_SHOW and any unknown value behave the same: no text and GONE, so the
                // view takes no layout space.
                setText(null);
                setVisibility(GONE);
                break;
            default:
                setText(null);
                setVisibility(GONE);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = measureDimension(DEFAULT_PIXEL_WIDTH, widthMeasureSpec);
        int height = measureDimension(DEFAULT_PIXEL_HEIGHT, heightMeasureSpec);


        mOriginalWidth = width;
        // Height is width/16*9, so 720 gives 405 and 1080 gives 607 after the int cast. If that
        // exceeds the available height it is clipped, and the box is then no longer 16:9.
        mOriginalHeight = (int) (((double) mOriginalWidth / 16) * 9);

        if (mOriginalHeight > height) {
            mOriginalHeight = height;
        }

        setMeasuredDimension(mOriginalWidth, mOriginalHeight);
    }

    protected int measureDimension(int defaultSize, int measureSpec) {

        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // AT_MOST is treated like EXACTLY, so wrap_content fills the whole size the parent offers.
        // Only UNSPECIFIED falls back to the default.
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {

            //We were told how big to be
            result = specSize;
        } else {

            result = defaultSize;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRtmpStatusTextCallback != null) {
            mRtmpStatusTextCallback.onTouchEvent();
        }

        // Returning true even with no callback set means views beneath never receive these
        // touches.
        return true;
    }
}
