// Stand-in for the Facebook Audience Network SDK (not served; no network, no ad ever loads): banner
// sizes.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
