/*
 * Gives the app one shared holder of the user consent state from the User Messaging Platform.
 * requestConsent first refreshes the consent information and, once that succeeds, loads and shows
 * the consent form only if the platform says one is needed. The caller's callback receives the
 * FormError from whichever of the two steps ends the flow. canRequestAds and
 * isPrivacyOptionsRequired read the state that this refresh updates.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Manages the Google Privacy Choices consent form.
 */
public class ConsentManager {
    /**
     * Created on the first getInstance call and reused afterwards; later calls ignore their
     * context argument.
     */
    private static ConsentManager instance;
    private final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public interface ConsentCallback {
        void onConsentResult(FormError formError);
    }

    /**
     * Helper method to call the UMP SDK methods to request consent information and load/show a
     * consent form if necessary.
     */
    public void requestConsent(final Activity activity, final ConsentCallback callback) {
        // Built with no test devices or forced geography, so the request carries the builder's
        // default debug settings.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
            .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
            .setConsentDebugSettings(debugSettings)
            .build();

        // The lambda runs on a successful update; the second callback receives the error if the
        // update itself fails, so the form step is skipped then.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            () -> {
                // The consent information state was updated.
                // You are now ready to check if a form is available.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, callback::onConsentResult);
            },
            callback::onConsentResult
        );
    }

    public Boolean isGdprApplicable(Context context) {
        int status = 0;

        try {
            // packageName + "_preferences" is the file name Android uses for the default
            // SharedPreferences, so this reads the same store as PreferenceManager.
            SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
            // A stored 1 means GDPR applies; a missing key gives 0, and a value of another type
            // makes getInt throw, which is caught, leaving status 0, so both cases return false.
            status = sharedPref.getInt("IABTCF_gdprApplies", 0);
        } catch (Exception e) {
            Logger.logError("GoogleMobileAdsConsentManager", "metaldetector", e);
        }

        return status == 1;
    }
}
