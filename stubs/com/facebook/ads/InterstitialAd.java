// Stand-in for the Facebook Audience Network SDK (not served): a full-screen ad that never loads
// (no network), so it is never shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports to the listener that no ad is available. */
    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, new AdError("No ads: the ad network is not part of this build"));
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Shows nothing, as no ad is ever loaded. */
    public boolean show() {
        return false;
    }
}
