/*
 * Asks the system for the permissions named in its intent and relays the answer.
 * PermissionRequester leaves itself in its static pending field before starting this activity. The
 * result handler takes it from there, calls its listener, and on a denial shows the requester's
 * denied message before closing.
 */
package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

/**
 * Requests the permissions of the pending PermissionRequester and reports the answer to its
 * listener; denied ones also show the denied message.
 */
public class PermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks only on first creation. A recreated activity still receives the result of the
        // prompt already on screen, so asking again would show a second prompt.
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester requester = PermissionRequester.pending;
        // Cleared at once, so each request is answered only once and a later check() can leave its
        // own requester here.
        PermissionRequester.pending = null;

        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Any result other than granted counts as denied.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        Logger.logDebug("PermissionActivity", "metaldetector", "onRequestPermissionsResult() - deniedPermissions : " + deniedPermissions);

        if (deniedPermissions.isEmpty()) {
            requester.permissionListener.onPermissionGranted();
            finish();
        } else {
            requester.permissionListener.onPermissionDenied(deniedPermissions);
            new AlertDialog.Builder(this)
                    .setMessage(requester.deniedMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                    .show();
        }
    }
}
