// Stand-in for the Facebook Audience Network SDK (not served; no network, no ad ever loads): an ad
// unit, as handed to the listeners.
package com.facebook.ads;

public interface Ad {
}
