// Stand-in for the consent SDK's consent information, which is not served here. It answers as for
// a user who agrees: once the info update and the form have run, ads may be requested and privacy
// options are required; before that, neither.
package e;

import android.app.Activity;

public class c_2 {

    public enum c_3 {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(e_2 formError);
    }

    boolean infoUpdated;
    boolean consentGiven;

    public boolean canRequestAds() {
        return consentGiven;
    }

    public c_3 getPrivacyOptionsRequirementStatus() {
        return consentGiven ? c_3.REQUIRED : c_3.UNKNOWN;
    }

    public void requestConsentInfoUpdate(Activity activity, d params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        infoUpdated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }
}
