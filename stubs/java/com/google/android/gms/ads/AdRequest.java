/*
 * Stand-in for the ad service's request (Google Mobile Ads), which is not rebuilt here.
 * The banner stand-in loads nothing, so the request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {

        /**
         * The id is ignored, unlike Google Mobile Ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
