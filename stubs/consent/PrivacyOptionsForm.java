// Stand-in for the consent SDK's privacy options form, which is not served here: a plain dialog
// that reports its dismissal.
package consent;

import android.app.Activity;
import android.app.AlertDialog;

import e.f_2;

public class PrivacyOptionsForm {

    public static void show(Activity activity, f_2.OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Privacy options")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }
}
