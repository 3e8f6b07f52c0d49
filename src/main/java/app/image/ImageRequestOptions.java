package app.image;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Every override calls the parent and casts the result back, so chained option calls keep
 * returning this subclass.
 */
public final class ImageRequestOptions extends RequestOptions {
  /**
   * Merges the given options through the parent's apply and casts the result; ImageRequestManager
   * uses this to wrap options of other types.
   */
  public final ImageRequestOptions applyOptions(RequestOptions options) {
    return (ImageRequestOptions) super.apply(options);
  }

  @Override public final RequestOptions apply(BaseRequestOptions options) {
    return (ImageRequestOptions) super.apply(options);
  }

  @Override public final RequestOptions autoClone() {
    return (ImageRequestOptions) super.autoClone();
  }

  /**
   * clone gives the same kind of copy as the parent's.
   */
  @Override public final RequestOptions clone() {
    return (ImageRequestOptions) super.clone();
  }

  @Override public final RequestOptions decode(Class resourceType) {
    return (ImageRequestOptions) super.decode(resourceType);
  }

  @Override public final RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return (ImageRequestOptions) super.diskCacheStrategy(strategy);
  }

  /**
   * Goes through set with the DownsampleStrategy.OPTION key instead of the parent's downsample,
   * so the downsample value takes the same path as any other keyed option.
   */
  @Override public final RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
    return (ImageRequestOptions) set(DownsampleStrategy.OPTION, downsampleStrategy);
  }

  @Override public final RequestOptions error(int resourceId) {
    return (ImageRequestOptions) super.error(resourceId);
  }

  @Override public final RequestOptions lock() {
    return (ImageRequestOptions) super.lock();
  }

  @Override public final RequestOptions optionalCenterCrop() {
    return (ImageRequestOptions) super.optionalCenterCrop();
  }

  @Override public final RequestOptions optionalCenterInside() {
    return (ImageRequestOptions) super.optionalCenterInside();
  }

  @Override public final RequestOptions optionalCircleCrop() {
    return (ImageRequestOptions) super.optionalCircleCrop();
  }

  @Override public final RequestOptions override(int width, int height) {
    return (ImageRequestOptions) super.override(width, height);
  }

  @Override public final RequestOptions override(int size) {
    return (ImageRequestOptions) super.override(size);
  }

  @Override public final RequestOptions priority(Priority priority) {
    return (ImageRequestOptions) super.priority(priority);
  }

  @Override public final RequestOptions set(Option option, Object value) {
    return (ImageRequestOptions) super.set(option, value);
  }

  @Override public final RequestOptions signature(Key transformation) {
    return (ImageRequestOptions) super.signature(transformation);
  }

  @Override public final RequestOptions skipMemoryCache(boolean skip) {
    return (ImageRequestOptions) super.skipMemoryCache(skip);
  }

  /**
   * Goes to the required transform, like the parent's.
   */
  @Override public final RequestOptions transform(Transformation scaleStrategy) {
    return (ImageRequestOptions) super.transform(scaleStrategy);
  }
}
