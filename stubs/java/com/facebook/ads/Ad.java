/* Stand-in for the Facebook Audience Network SDK, which no registry serves: the members this app calls, with no network. */
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
