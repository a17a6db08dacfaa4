/*
 * Shows the activity_test layout and gives its DayScrollPicker a start date of (10, 10, 2010) and
 * an end date of (11, 11, 2011), passed in that argument order.
 */
package com.zendelix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zendelix.shared.widget.dayscrollpicker.DayScrollPicker;

public class TestActivity extends AppCompatActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        DayScrollPicker picker = (DayScrollPicker) findViewById(R.id.day_picker);
        picker.setStartDate(10, 10, 2010);
        picker.setEndDate(11, 11, 2011);
    }

}
