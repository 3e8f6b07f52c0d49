package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/** Members of ImageRequestBuilder that nothing in the app calls; moved out unchanged: they use a Glide DiskCacheStrategy constant (m.b) and a Glide RequestBuilder method (obfuscated name A) that could not be identified in the Glide library. */
final class ImageRequestBuilderPending extends RequestBuilder {
  public ImageRequestBuilderPending(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Applies f with m.b and keeps the concrete builder type.
   */
  public final ImageRequestBuilder applyCenterCrop() {
    return (ImageRequestBuilder) super.f(m.b);
  }

  @Override public final ImageOptionsBase A() {
    return (ImageRequestBuilder) super.A();
  }
}
