/* Stand-in for the adsmobi ad SDK, which no registry serves: the members this app calls. */
package net.adsmobi.app.libs;

import android.content.Context;

/**
 * The SDK's background service; this stand-in starts nothing.
 */
public abstract class AbstractMobService {

    public static void startService(Context context) {
    }
}
