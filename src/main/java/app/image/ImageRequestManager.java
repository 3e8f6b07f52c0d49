package app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import request.ImageOptions;

public final class ImageRequestManager extends RequestManager {
  public ImageRequestManager(Glide glideInstance, ib.e_2 lifecycle, ib.k_2 requestTracker, Context context) {
    super(glideInstance, lifecycle, requestTracker, context);
  }

  /**
   * Options that are not already ImageRequestOptions are first copied into a new one, so the
   * parent only ever receives this subclass.
   */
  @Override public final void u(ImageOptions options) {
    if (options instanceof ImageRequestOptions) {
      super.u(options);
    } else {
      super.u(new ImageRequestOptions().applyOptions(options));
    }
  }

  /**
   * The default builder loads Drawable.
   */
  @Override public final RequestBuilder i() {
    return (ImageRequestBuilder) c(Drawable.class);
  }

  /**
   * Every builder this manager creates is an ImageRequestBuilder, which is why the casts in the
   * other overrides hold.
   */
  @Override public final RequestBuilder c(Class resourceType) {
    return new ImageRequestBuilder(a, this, resourceType, b);
  }

  @Override public final RequestBuilder p(Object observable) {
    return (ImageRequestBuilder) super.p(observable);
  }

  @Override public final RequestBuilder d() {
    return (ImageRequestBuilder) super.d();
  }

  @Override public final RequestBuilder q(String source) {
    return (ImageRequestBuilder) super.q(source);
  }

  @Override public final RequestBuilder r(byte[] imageBytes) {
    return (ImageRequestBuilder) super.r(imageBytes);
  }

  public final ImageRequestBuilder loadString(String url) {
    return (ImageRequestBuilder) super.p(url);
  }
}
