/*
 * Shows the About screen. onCreate sets the layout, then builds a custom action bar from the
 * custom_actionbar layout, whose middle item shows the title and whose left button finishes the
 * activity. It then fills the version line from the about_version string with the build's version
 * name and version code.
 */
package com.zendelix.pad;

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
 * The About screen of the drawer: the app's name and version. The action bar's left item closes
 * it; the right item is not used.
 */
public class AboutActivity extends AppCompatActivity {
    private TextView mTitle;
    private ImageButton mLeftActionBarItem;
    private ImageButton mRightActionBarItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        createCustomActionBar();

        TextView versionText = (TextView) findViewById(R.id.about_version_text);
        // The version name fills the format's first argument and the version code its second.
        versionText.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
    }

    private void createCustomActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        // Only DISPLAY_SHOW_CUSTOM is set, so the bar shows the inflated view in place of the
        // default title and home icon.
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflator = LayoutInflater.from(this);
        View customView = inflator.inflate(R.layout.custom_actionbar, null);
        supportActionBar.setCustomView(customView);

        mTitle = (TextView) customView.findViewById(R.id.item2);
        mTitle.setText(getString(R.string.about_title));

        mLeftActionBarItem = (ImageButton) customView.findViewById(R.id.item1);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRightActionBarItem = (ImageButton) customView.findViewById(R.id.item3);
        // GONE rather than INVISIBLE, so the unused right button takes no room in the bar.
        mRightActionBarItem.setVisibility(View.GONE);
    }
}
