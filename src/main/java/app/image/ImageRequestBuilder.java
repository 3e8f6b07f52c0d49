/*
 * Narrows Glide's request builder so that chained option, load and listener calls hand back this
 * subclass instead of the parent types. Each override forwards to the parent and casts the result.
 * The cast holds because the parent returns either the builder it was called on or a clone, and
 * clone keeps the runtime class. ImageRequestManager.as creates these builders, so a chain started
 * there stays in this type from the first call to the last.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestBuilder extends RequestBuilder {
  public ImageRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Same as apply, but callers holding RequestOptions can use it and get the concrete builder back.
   */
  public final ImageRequestBuilder applyBaseOptions(RequestOptions options) {
    // Calls super.apply directly and so skips the apply override further down; both end in the
    // same parent method, so the results match.
    return (ImageRequestBuilder) super.apply(options);
  }

  /**
   * Makes the same parent call as the dontTransform override, but is declared to return this
   * class, so callers need no cast.
   */
  public final ImageRequestBuilder applyDontTransform() {
    return (ImageRequestBuilder) super.dontTransform();
  }

  /**
   * The declared return type stays BaseRequestOptions even though the object is an
   * ImageRequestBuilder, so callers still cast to reach methods of this class.
   */
  @Override public final BaseRequestOptions centerCrop() {
    return (ImageRequestBuilder) super.centerCrop();
  }

  /**
   * Every copy of a builder is made one way, through the parent's clone.
   */
  @Override public final RequestBuilder clone() {
    return (ImageRequestBuilder) super.clone();
  }

  @Override public final BaseRequestOptions decode(Class resourceClass) {
    return (ImageRequestBuilder) super.decode(resourceClass);
  }

  @Override public final BaseRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return (ImageRequestBuilder) super.diskCacheStrategy(strategy);
  }

  @Override public final BaseRequestOptions dontTransform() {
    return (ImageRequestBuilder) super.dontTransform();
  }

  /**
   * Goes through set with the DownsampleStrategy.OPTION key, the same path ImageRequestOptions uses.
   */
  @Override public final BaseRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
    // Because set is overridden below, this call also passes through that override and its cast.
    return (ImageRequestBuilder) set(DownsampleStrategy.OPTION, downsampleStrategy);
  }

  @Override public final BaseRequestOptions error(int resourceId) {
    return (ImageRequestBuilder) super.error(resourceId);
  }

  @Override public final BaseRequestOptions optionalCenterCrop() {
    return (ImageRequestBuilder) super.optionalCenterCrop();
  }

  @Override public final BaseRequestOptions optionalCenterInside() {
    return (ImageRequestBuilder) super.optionalCenterInside();
  }

  @Override public final BaseRequestOptions optionalCircleCrop() {
    return (ImageRequestBuilder) super.optionalCircleCrop();
  }

  @Override public final BaseRequestOptions override(int overrideWidth, int overrideHeight) {
    return (ImageRequestBuilder) super.override(overrideWidth, overrideHeight);
  }

  /**
   * The parent uses the single value as both width and height, so override(100) acts like
   * override(100, 100).
   */
  @Override public final BaseRequestOptions override(int overrideHeight) {
    return (ImageRequestBuilder) super.override(overrideHeight);
  }

  @Override public final BaseRequestOptions priority(Priority priority) {
    return (ImageRequestBuilder) super.priority(priority);
  }

  /**
   * Every keyed option, downsample included, funnels through here.
   */
  @Override public final BaseRequestOptions set(Option option, Object newValue) {
    return (ImageRequestBuilder) super.set(option, newValue);
  }

  @Override public final BaseRequestOptions signature(Key transformation) {
    return (ImageRequestBuilder) super.signature(transformation);
  }

  /**
   * With true the request skips the memory cache; the disk cache is governed separately by
   * diskCacheStrategy.
   */
  @Override public final BaseRequestOptions skipMemoryCache(boolean value) {
    return (ImageRequestBuilder) super.skipMemoryCache(value);
  }

  @Override public final BaseRequestOptions transform(Transformation scaleStrategy) {
    return (ImageRequestBuilder) super.transform(scaleStrategy);
  }

  /**
   * Options merged here take the parent's apply path.
   */
  @Override public final RequestBuilder apply(BaseRequestOptions options) {
    return (ImageRequestBuilder) super.apply(options);
  }

  @Override public final RequestBuilder transition(TransitionOptions options) {
    return (ImageRequestBuilder) super.transition(options);
  }

  /**
   * String loads go through the parent's Object load, like the Object overload below. Byte arrays
   * keep the parent's byte[] load.
   */
  @Override public final RequestBuilder load(String o) {
    // Without the (Object) cast this would call the parent's String overload.
    return (ImageRequestBuilder) super.load((Object) o);
  }

  @Override public final RequestBuilder load(byte[] o) {
    return (ImageRequestBuilder) super.load(o);
  }

  @Override public final RequestBuilder load(Object o) {
    return (ImageRequestBuilder) super.load(o);
  }

  /**
   * Adds to any listeners already set rather than replacing them.
   */
  @Override public final RequestBuilder addListener(RequestListener options) {
    return (ImageRequestBuilder) super.addListener(options);
  }
}
