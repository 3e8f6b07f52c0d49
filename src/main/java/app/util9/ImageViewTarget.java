package app.util9;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.image2.ImageUtils;
import images.ImageUtil;
import target.ImageTarget;

public final class ImageViewTarget extends ImageTarget {
   public final int placeholderResId;
   public final Object model;
   public final ImageView view;

   public ImageViewTarget(ImageView view, Object model, int placeholderResId) {
      this.view = view;
      this.model = model;
      this.placeholderResId = placeholderResId;
   }

   /**
    * The delivered resource is cast to Drawable, so any other resource type throws
    * ClassCastException.
    */
   @Override
   public void onResourceReady(Object resource, nb.c_2 transaction) {
      Drawable drawable = (Drawable) resource;
      ImageUtils.loadCircleImage(this.view, this.model, (Drawable)null);
   }

   @Override
   public void getSize(lb.j_2 cb) {
      // Integer.MIN_VALUE for both sides is Glide's SIZE_ORIGINAL, which asks for the original
      // image size. The exception is reached only if the size check rejects this.
      if (ImageUtil.isValidSize(Integer.MIN_VALUE, Integer.MIN_VALUE)) {
         cb.m(Integer.MIN_VALUE, Integer.MIN_VALUE);
      } else {
         throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: -2147483648 and height: -2147483648, either provide dimensions in the constructor or call override()");
      }
   }

   @Override
   public void onLoadStarted(Drawable placeholder) {
      // While loading, the placeholder resource is shown in circle form.
      ImageUtils.loadCircleImage(this.view, this.placeholderResId, (Drawable)null);
   }

   /**
    * getSize answers at once, so there is no pending callback to remove.
    */
   @Override
   public void removeCallback(lb.j_2 cb) {
   }
}
