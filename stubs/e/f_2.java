// Stand-in for the consent SDK's entry point, which is not served here: one consent information per
// application, and a consent form that the user agrees to.
package e;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class f_2 {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(e_2 formError);
    }

    private static final Map<Context, c_2> consentInformations = new WeakHashMap<>();

    public static c_2 a(Context context) {
        return consentInformations.computeIfAbsent(context.getApplicationContext(), key -> new c_2());
    }

    /**
     * Shows the consent form when the information was updated and consent is still missing.
     */
    public static void b(Activity activity, OnConsentFormDismissedListener listener) {
        c_2 consentInformation = a(activity);
        if (consentInformation.infoUpdated) {
            consentInformation.consentGiven = true;
        }
        listener.onConsentFormDismissed(null);
    }
}
