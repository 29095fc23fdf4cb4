/*
 * Callbacks for one permission request: either every permission was granted, or the listed ones
 * were denied.
 */
package app.listener;

import java.util.List;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
