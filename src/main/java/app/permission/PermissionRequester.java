/*
 * Builds a permission request with chained setters, and check() then filters out what is already
 * granted. If nothing is missing, the listener hears onPermissionGranted at once, inside check().
 * Otherwise the requester parks itself in the static pending field and starts PermissionActivity,
 * which answers the listener later. The listener must be set before check(), because both paths
 * call it.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.tordaro.smartmetaldetector.MyApplication;

import java.util.ArrayList;
import java.util.List;

import app.listener.PermissionListener;
import app.util.Logger;

/**
 * Asks the user for the permissions not yet granted, through PermissionActivity, and reports the
 * answer to the listener.
 */
public class PermissionRequester {

    /**
     * The request that PermissionActivity is answering.
     */
    static PermissionRequester pending;

    PermissionListener permissionListener;
    String deniedMessage;
    /**
     * Defaults to none, so check() with no permissions set reports granted straight away.
     */
    private String[] permissions = new String[0];

    public static PermissionRequester create() {
        return new PermissionRequester();
    }

    public PermissionRequester setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        return this;
    }

    public PermissionRequester setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public PermissionRequester setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        Context context = MyApplication.getAppContext();
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        Logger.logDebug("PermissionRequester", "metaldetector", "check() - notGranted : " + notGranted);

        if (notGranted.isEmpty()) {
            permissionListener.onPermissionGranted();
            return;
        }
        // Only one request can wait here. A second check() before the first is answered replaces
        // it, and only the newer requester is told.
        pending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, notGranted.toArray(new String[0]));
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
