package com.zendelix;

import android.content.Context;
import android.widget.TextView;

/**
 * A singleton that keeps the first context it is given and the last TextView it is handed, so
 * that they outlive their activity: the leak that LeakActivity demonstrates.
 */
public class LeakTest {

    private static LeakTest sInstance;

    private Context mContext;
    private TextView mRetainedTextView;

    private LeakTest(Context context) {
        mContext = context;
    }

    public static LeakTest getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LeakTest(context);
        }
        return sInstance;
    }

    public void setRetainedTextView(TextView textView) {
        mRetainedTextView = textView;
    }
}
