/* Replacement for the support RenderScript library, which no registry serves: the members this app calls, blurring in plain Java. */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

/**
 * A grid of ARGB pixels.
 */
public class Allocation {
    final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.width * type.height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    /**
     * Writes the pixels into the bitmap's memory, mutable or not, as the library does. The ARGB
     * ints land in the host's native order, which is the bitmap's on a little-endian JVM host.
     */
    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
    }
}
