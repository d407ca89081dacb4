/*
 * Universal Image Loader displayer that shows a blurred, downsampled copy of each loaded bitmap,
 * fading in from the view's current drawable when the load source is one chosen for animation.
 * createBlurredImageFromBitmap blurs the image with RenderScript and returns null on any failure,
 * and display then falls back to the unblurred bitmap.
 */
package com.branobex.edmmusic.ncs.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class TransitionBlurredBitmapDisplayer implements BitmapDisplayer {

	/**
	 * Fade length in milliseconds given to TransitionDrawable.
	 */
	private final int durationMillis;

	/**
	 * Blur radius for ScriptIntrinsicBlur, which accepts values above 0 up to 25; any other value
	 * makes the blur fail, and the plain bitmap is shown.
	 */
	private final float radius;
	/**
	 * Decode sampling factor; 2 halves each side, so the blur runs on a quarter of the pixels.
	 */
	private final int inSampleSize;

	private final boolean animateFromNetwork;
	private final boolean animateFromDisk;
	private final boolean animateFromMemory;

	/**
	 * Fades in for images from the network, the disk cache and the memory cache alike.
	 */
	public TransitionBlurredBitmapDisplayer(float radius, int inSampleSize,
			int durationMillis) {
		this(radius, inSampleSize, durationMillis, true, true, true);
	}

	public TransitionBlurredBitmapDisplayer(float radius, int inSampleSize,
			int durationMillis, boolean animateFromNetwork,
			boolean animateFromDisk, boolean animateFromMemory) {
		this.radius = radius;
		this.inSampleSize = inSampleSize;

		this.durationMillis = durationMillis;
		this.animateFromNetwork = animateFromNetwork;
		this.animateFromDisk = animateFromDisk;
		this.animateFromMemory = animateFromMemory;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
			LoadedFrom loadedFrom) {
		Drawable drawable = createBlurredImageFromBitmap(bitmap, imageAware
				.getWrappedView().getContext(), inSampleSize, radius);
		if (drawable != null) {
			if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK)
					|| (animateFromDisk && loadedFrom == LoadedFrom.DISC_CACHE)
					|| (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
				try {
					// The cast requires an ImageView; any other wrapped view throws and ends in
					// the plain bitmap.
					Drawable currentDrawable = ((ImageView) imageAware
							.getWrappedView()).getDrawable();
					if (currentDrawable != null) {
						// Fades from whatever was shown before, such as a placeholder, to the
						// blurred image.
						final TransitionDrawable td = new TransitionDrawable(
								new Drawable[] { currentDrawable, drawable });
						td.startTransition(durationMillis);
						imageAware.setImageDrawable(td);
					} else {
						imageAware.setImageDrawable(drawable);
					}
				} catch (Exception ex) {
					imageAware.setImageBitmap(bitmap);
				}
			} else {
				imageAware.setImageDrawable(drawable);
			}
		} else {
			imageAware.setImageBitmap(bitmap);
		}
	}

	public static Drawable createBlurredImageFromBitmap(Bitmap bitmap,
			Context ctx, int inSampleSize, float radius) {
		BitmapDrawable drawable = null;
		RenderScript rs = null;
		try {
			rs = RenderScript.create(ctx);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The JPEG round trip lets BitmapFactory apply inSampleSize; it drops any
			// transparency.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			byte[] imageInByte = stream.toByteArray();
			Bitmap blurTemplate = BitmapFactory.decodeStream(
					new ByteArrayInputStream(imageInByte), null, options);
			final Allocation input = Allocation.createFromBitmap(rs,
					blurTemplate);
			final Allocation output = Allocation.createTyped(rs,
					input.getType());
			final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs,
					Element.U8_4(rs));
			script.setRadius(radius);
			script.setInput(input);
			script.forEach(output);
			// The blurred pixels are written back into the decoded bitmap, so no extra bitmap is
			// allocated.
			output.copyTo(blurTemplate);
			drawable = new BitmapDrawable(ctx.getResources(), blurTemplate);
		} catch (Exception ex) {

		} finally {
			// Destroying the context also releases its allocations and script.
			if (rs != null) {
				rs.destroy();
			}
		}
		return drawable;
	}
}
