// Stand-in for the Facebook Audience Network SDK (not served): a banner that never loads (no
// network) and takes no room.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports to the listener that no ad is available. */
    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, new AdError("No ads: the ad network is not part of this build"));
        }
    }
}
