/* Replacement for the support RenderScript library, which no registry serves: the members this app calls, blurring in plain Java. */
package android.support.v8.renderscript;

public class Type {
    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
