// Stand-in for the Facebook Audience Network SDK (not served; no network, no ad ever loads): the
// callbacks of a full-screen ad; only onError is ever called.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
