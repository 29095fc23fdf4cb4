/*
 * Shows AppSettingsFragment as the whole screen, placed in android.R.id.content so no layout file
 * is needed.
 */
package com.tordaro.smartmetaldetector.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppSettingsFragment;
import app.util.Logger;

public class AppSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("AppSettingsActivity", "metaldetector", "onCreate()");
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AppSettingsFragment())
                    .commit();
        }
    }
}
