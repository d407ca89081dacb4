/* Stand-in for the adsmobi ad SDK, which no registry serves: the members this app calls. */
package net.adsmobi.app.libs.widget;

import android.content.Context;
import android.view.View;

/**
 * The SDK's own ad view; this stand-in is an empty view.
 */
public class MobFlexAdView extends View {

    public MobFlexAdView(Context context) {
        super(context);
    }
}
