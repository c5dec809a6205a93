// Stand-in for the Facebook Audience Network SDK (not served; no network, no ad ever loads): the
// callbacks of an ad; only onError is ever called.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
