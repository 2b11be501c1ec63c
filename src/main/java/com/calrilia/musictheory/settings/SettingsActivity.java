/*
 * Hosts the settings screen. start launches it, and onCreate makes a white-text toolbar the action
 * bar and places a SettingsFragment in the main container. Permission results go on to
 * PermissionHelper.
 */
package com.calrilia.musictheory.settings;

import app.settings.SettingsFragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.calrilia.musictheory.R;

import app.ui2.PermissionHelper;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Any FragmentActivity can launch it, and no extras are sent.
     */
    public static void start(FragmentActivity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_layout);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        // Makes the toolbar the action bar, so the title and the empty subtitle set below appear
        // on it.
        setSupportActionBar(toolbar);

        // Show the settings fragment in the main container
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, new SettingsFragment())
                .commit();

        setTitle(R.string.settings_title);
        // Set an empty text on the action bar
        getSupportActionBar().setSubtitle("");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The base class handles the result first, then PermissionHelper gets it together with
        // this activity.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
