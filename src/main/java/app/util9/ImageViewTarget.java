/*
 * Glide target that ignores the loaded drawable and instead draws the model into the view as a
 * circle through ImageUtils.loadCircleImage. The placeholder resource is drawn the same way when
 * loading starts. Size requests are answered with Integer.MIN_VALUE for both sides, which is
 * Glide's Target.SIZE_ORIGINAL, so the source is requested at its original size. No size callback
 * is kept, so removeCallback has nothing to do.
 */
package app.util9;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.image2.ImageUtils;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;
import com.bumptech.glide.request.target.BaseTarget;

public final class ImageViewTarget extends BaseTarget<Drawable> {
   public final int placeholderResId;
   public final Object model;
   public final ImageView view;

   public ImageViewTarget(ImageView view, Object model, int placeholderResId) {
      this.view = view;
      this.model = model;
      this.placeholderResId = placeholderResId;
   }

   @Override
   public void onResourceReady(Drawable resource, Transition<? super Drawable> transaction) {
      // The delivered resource is unused here; the model is loaded again through ImageUtils,
      // passing a null proxy.
      ImageUtils.loadCircleImage(this.view, this.model, (java.net.Proxy)null);
   }

   @Override
   public void getSize(SizeReadyCallback cb) {
      // Util.isValidDimensions accepts SIZE_ORIGINAL, so this check passes and the callback fires
      // at once with the original-size marker.
      if (Util.isValidDimensions(Integer.MIN_VALUE, Integer.MIN_VALUE)) {
         cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
      } else {
         throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: -2147483648 and height: -2147483648, either provide dimensions in the constructor or call override()");
      }
   }

   @Override
   public void onLoadStarted(Drawable placeholder) {
      ImageUtils.loadCircleImage(this.view, this.placeholderResId, (java.net.Proxy)null);
   }

   @Override
   public void removeCallback(SizeReadyCallback cb) {
   }
}
