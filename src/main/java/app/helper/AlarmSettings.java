/*
 * Wraps the default shared preferences to read settings by key, to keep the answer to a one-time
 * vibration question, and to fire a 500 ms vibration. saveAnswer writes the dialog's answer as two
 * flags, and hasDialogBeenShown and isAlarmAllowed read them back, so the shown flag is what lets
 * a later start skip the dialog. Every path goes through MyApplication's context, so an instance
 * only works after MyApplication.onCreate has run.
 */
package app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import androidx.preference.PreferenceManager;

import com.tordaro.smartmetaldetector.MyApplication;
import com.tordaro.smartmetaldetector.R;

import app.util.Logger;

/**
 * Reads the app's settings, and asks once whether detection may vibrate.
 */
public class AlarmSettings {

    private static final String PREFERENCE_ALARM_DIALOG_SHOWN = "PREFERENCE_ALARM_DIALOG_SHOWN";
    private static final String PREFERENCE_ALARM_ALLOWED = "PREFERENCE_ALARM_ALLOWED";

    private final SharedPreferences preferences;

    public AlarmSettings() {
        preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * A missing key reads as an empty string.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public boolean hasDialogBeenShown() {
        return preferences.getBoolean(PREFERENCE_ALARM_DIALOG_SHOWN, false);
    }

    public boolean isAlarmAllowed() {
        return preferences.getBoolean(PREFERENCE_ALARM_ALLOWED, false);
    }

    /**
     * Asks whether detection may vibrate; the answer is kept, and the dialog is not shown again.
     */
    public void showPermissionDialog(Activity activity) {
        // The dialog cannot be cancelled, so only the two buttons close it, and both store an
        // answer. If it goes away any other way, nothing is stored and the shown flag stays false.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.alarm_dialog_title)
                .setMessage(R.string.alarm_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.alarm_dialog_allow, (dialog, which) -> saveAnswer(true))
                .setNegativeButton(R.string.alarm_dialog_deny, (dialog, which) -> saveAnswer(false))
                .show();
    }

    private void saveAnswer(boolean allowed) {
        Logger.logDebug("AlarmSettings", "metaldetector", "saveAnswer() - allowed : " + allowed);
        // Both flags go into one edit, so they are written together. apply updates the in-memory
        // values at once and writes to disk in the background.
        preferences.edit()
                .putBoolean(PREFERENCE_ALARM_DIALOG_SHOWN, true)
                .putBoolean(PREFERENCE_ALARM_ALLOWED, allowed)
                .apply();
    }

    public void triggerAlarm() {
        Vibrator vibrator = (Vibrator) MyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }
}
