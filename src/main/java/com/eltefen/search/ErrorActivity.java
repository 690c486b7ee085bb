/*
 * Displays the error text from the launching intent in a single padded TextView; a missing extra
 * leaves the view empty.
 */
package com.eltefen.search;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the message of a failed download; its notification opens this.
 */
public class ErrorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        // 16 dp converted to pixels, for example 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setText(getIntent().getStringExtra(ResourceUtil.getString(this, R.string.UniverseThalesSoutheast)));
        setContentView(message);
    }
}
