// Stand-in for the consent SDK's consent information, which is not served here. It answers as for
// a user who agrees: once the info update and the form have run, ads may be requested and privacy
// options are required; before that, neither.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    boolean infoUpdated;
    boolean consentGiven;

    public boolean canRequestAds() {
        return consentGiven;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return consentGiven ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    /**
     * Always succeeds at once and ignores the parameters. The SDK fetches the status over the
     * network and may call onFailure instead.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        infoUpdated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }
}
