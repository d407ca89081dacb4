/*
 * The display method has two paths. If the target view already shows a drawable and the load
 * source matches a flag set in the constructor, it sets a TransitionDrawable that fades from the
 * old drawable to the circle over durationMillis. In every other case it sets the circle directly.
 * The flags are independent, so any mix of network, disk-cache and memory-cache loads can animate.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * The app's own displayer: shows each loaded image cropped to a circle, cross-faded in from the
 * current drawable for the load sources enabled in the constructor.
 */
public class TransitionCircleBitmapDisplayer implements BitmapDisplayer {
    private final int durationMillis;
    private final boolean animateFromNetwork;
    private final boolean animateFromDisk;
    private final boolean animateFromMemory;

    public TransitionCircleBitmapDisplayer(int durationMillis, boolean animateFromNetwork,
                                           boolean animateFromDisk, boolean animateFromMemory) {
        this.durationMillis = durationMillis;
        this.animateFromNetwork = animateFromNetwork;
        this.animateFromDisk = animateFromDisk;
        this.animateFromMemory = animateFromMemory;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        Drawable circle = new CircleBitmapDisplayer.CircleDrawable(bitmap, null, 0);
        // The current drawable can only be read when the wrapped view is an ImageView. For any
        // other view, or when getWrappedView returns null, current is null and the circle is set
        // without animation.
        Drawable current = imageAware.getWrappedView() instanceof android.widget.ImageView
                ? ((android.widget.ImageView) imageAware.getWrappedView()).getDrawable() : null;
        // Example: with animateFromDisk false, an image from the disk cache replaces an existing
        // placeholder at once, with no fade.
        if (current != null && ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK)
                || (animateFromDisk && loadedFrom == LoadedFrom.DISC_CACHE)
                || (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE))) {
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{current, circle});
            // With cross-fading on, the first layer also fades out, so the old image does not stay
            // visible under the circle's transparent corners.
            transition.setCrossFadeEnabled(true);
            transition.startTransition(durationMillis);
            imageAware.setImageDrawable(transition);
        } else {
            imageAware.setImageDrawable(circle);
        }
    }
}
