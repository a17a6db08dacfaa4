/*
 * Shows the phone About screen. onCreate sets the layout and builds a custom action bar from the
 * back-only layout, whose middle item carries the title and whose left button finishes the
 * activity. It then writes the version line from the about_version string with the build's version
 * name and code.
 */
package com.zendelix.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zendelix.BuildConfig;
import com.zendelix.R;

/**
 * The About screen of the drawer: the app's name and version. The action bar's back item closes
 * it.
 */
public class AboutActivity extends AppCompatActivity {
    private TextView mTitle;
    private ImageButton mLeftActionBarItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        createCustomActionBar();

        TextView versionText = (TextView) findViewById(R.id.about_version_text);
        versionText.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
    }

    private void createCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the default title and home icon are hidden and the
        // inflated view fills the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated with no parent, so setCustomView gives the view the action bar's default layout
        // params.
        View v = inflator.inflate(R.layout.backonly_custom_actionbar, null);

        actionBar.setCustomView(v);

        mTitle = (TextView) v.findViewById(R.id.nvrItem2);
        mTitle.setText(getString(R.string.about_title));

        mLeftActionBarItem = (ImageButton) v.findViewById(R.id.nvrItem1);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
