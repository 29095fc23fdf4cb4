/*
 * Builds the screen in code instead of from a layout: a vertical, centred column with the app
 * name, the version, and a button that hands this activity to SmartAppsUtils.openStorePage.
 */
package com.tordaro.smartmetaldetector.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordaro.smartmetaldetector.R;

import app.util.Logger;
import app.util.SmartAppsUtils;

/**
 * Shows the app's name and version, and offers the update check.
 */
public class ProgramInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("ProgramInfoActivity", "metaldetector", "onCreate()");
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView nameText = new TextView(this);
        nameText.setText(R.string.app_name);
        // The float overload takes scaled pixels, so this is 22sp.
        nameText.setTextSize(22);
        layout.addView(nameText);

        TextView versionText = new TextView(this);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The version name fills the format argument of the string resource.
            versionText.setText(getString(R.string.version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the error is only logged and the version line stays
            // empty; the view is still added.
            Logger.logError("ProgramInfoActivity", "metaldetector", e);
        }
        layout.addView(versionText);

        Button updateButton = new Button(this);
        updateButton.setText(R.string.check_for_updates);
        updateButton.setOnClickListener(v -> SmartAppsUtils.openStorePage(this));
        layout.addView(updateButton);

        setContentView(layout);
    }
}
