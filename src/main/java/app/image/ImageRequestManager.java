/*
 * Extends Glide's request manager so that the builders it creates are ImageRequestBuilder
 * instances and the options it keeps are ImageRequestOptions. as() is where a builder is
 * constructed. asDrawable calls it directly, while the load overloads and asBitmap rely on the
 * parent reaching it too, so their casts hold.
 */
package app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestManager extends RequestManager {
  public ImageRequestManager(Glide glideInstance, Lifecycle lifecycle, RequestManagerTreeNode requestTracker, Context context) {
    super(glideInstance, lifecycle, requestTracker, context);
  }

  @Override public final void setRequestOptions(RequestOptions options) {
    // Options already of the subclass are stored as given; any other options are first copied onto
    // a fresh ImageRequestOptions.
    if (options instanceof ImageRequestOptions) {
      super.setRequestOptions(options);
    } else {
      super.setRequestOptions(new ImageRequestOptions().applyOptions(options));
    }
  }

  @Override public final RequestBuilder asDrawable() {
    return (ImageRequestBuilder) as(Drawable.class);
  }

  @Override public final RequestBuilder as(Class resourceType) {
    return new ImageRequestBuilder(glide, this, resourceType, context);
  }

  @Override public final RequestBuilder load(Object observable) {
    return (ImageRequestBuilder) super.load(observable);
  }

  @Override public final RequestBuilder asBitmap() {
    return (ImageRequestBuilder) super.asBitmap();
  }

  @Override public final RequestBuilder load(String source) {
    return (ImageRequestBuilder) super.load(source);
  }

  @Override public final RequestBuilder load(byte[] imageBytes) {
    return (ImageRequestBuilder) super.load(imageBytes);
  }

  /**
   * Unlike load(String), this routes the URL through the Object overload and is declared with the
   * concrete return type.
   */
  public final ImageRequestBuilder loadString(String url) {
    return (ImageRequestBuilder) super.load((Object) url);
  }
}
