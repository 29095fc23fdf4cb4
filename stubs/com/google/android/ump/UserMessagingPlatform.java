// Stand-in for the consent SDK's entry point, which is not served here: one consent information per
// application, a consent form that the user agrees to, and a privacy options form that is a plain
// dialog reporting its dismissal.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class UserMessagingPlatform {

    private static final Map<Context, ConsentInformation> consentInformations = new WeakHashMap<>();

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformations.computeIfAbsent(context.getApplicationContext(), key -> new ConsentInformation());
    }

    /**
     * Shows the consent form when the information was updated and consent is still missing.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        // Nothing is shown here. Consent is marked given whenever an info update ran, and the
        // listener always hears of a dismissal with no error, whereas the SDK loads and shows a
        // real form when one is required.
        ConsentInformation consentInformation = getConsentInformation(activity);
        if (consentInformation.infoUpdated) {
            consentInformation.consentGiven = true;
        }
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Privacy options")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }
}
