// Stand-in for the consent SDK's request parameters, which are not served here.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        /**
         * The debug settings are dropped here.
         */
        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
