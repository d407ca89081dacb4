/* Replacement for the support RenderScript library, which no registry serves: the members this app calls, blurring in plain Java. */
package android.support.v8.renderscript;

/**
 * Only the element this app uses: four unsigned bytes, one ARGB pixel.
 */
public class Element {
    private static final Element U8_4 = new Element();

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
