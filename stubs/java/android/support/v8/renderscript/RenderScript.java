/* Replacement for the support RenderScript library, which no registry serves: the members this app calls, blurring in plain Java. */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * The Java blur holds no native memory, so there is nothing to release.
     */
    public void destroy() {
    }
}
