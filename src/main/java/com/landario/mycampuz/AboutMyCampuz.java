/*
 * Shows a bare, centred TextView with the app name from resources on one line and "Version" plus
 * the build's version name on the next, with no layout file.
 */
package com.landario.mycampuz;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class AboutMyCampuz extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        about.setGravity(Gravity.CENTER);
        about.setTextSize(20);
        about.setText(getString(R.string.app_name) + "\nVersion " + BuildConfig.VERSION_NAME);
        setContentView(about);
    }
}
