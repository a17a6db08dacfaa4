/*
 * Shows the activity_leak layout and hands its tv_test text view to the object returned by
 * LeakTest.getInstance(this) through setRetainedTextView.
 */
package com.zendelix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LeakActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leak);

        TextView textView = (TextView) findViewById(R.id.tv_test);
        LeakTest.getInstance(this).setRetainedTextView(textView);
    }
}
