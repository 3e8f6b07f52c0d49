package app.image;

import bitmap.ScaleStrategy;
import media.source.o_2;
import com.bumptech.glide.Priority;
import option.OptionKey;
import request.ImageOptions;
import request.ImageOptionsBase;
import voice.m;

/**
 * Every override calls the parent and casts the result back, so chained option calls keep
 * returning this subclass.
 */
public final class ImageRequestOptions extends ImageOptions {
  /**
   * Merges the given options through the parent's a and casts the result; ImageRequestManager uses
   * this to wrap options of other types.
   */
  public final ImageRequestOptions applyOptions(ImageOptions options) {
    return (ImageRequestOptions) super.a(options);
  }

  @Override public final ImageOptionsBase A() {
    return (ImageRequestOptions) super.A();
  }

  @Override public final ImageOptionsBase a(ImageOptionsBase options) {
    return (ImageRequestOptions) super.a(options);
  }

  @Override public final ImageOptionsBase b() {
    return (ImageRequestOptions) super.b();
  }

  /**
   * clone goes through d_3, so both calls give the same kind of copy.
   */
  @Override public final Object clone() {
    return (ImageRequestOptions) super.d_3();
  }

  @Override public final ImageOptionsBase d_3() {
    return (ImageRequestOptions) super.d_3();
  }

  @Override public final ImageOptionsBase e(Class resourceType) {
    return (ImageRequestOptions) super.e(resourceType);
  }

  @Override public final ImageOptionsBase f(m strategy) {
    return (ImageRequestOptions) super.f(strategy);
  }

  /**
   * Goes through t with the o_2.g key instead of the parent's h, so the downsample value takes the
   * same path as any other keyed option.
   */
  @Override public final ImageOptionsBase h(o_2 downsampleStrategy) {
    return (ImageRequestOptions) t(o_2.g, downsampleStrategy);
  }

  @Override public final ImageOptionsBase i(int resourceId) {
    return (ImageRequestOptions) super.i(resourceId);
  }

  @Override public final ImageOptionsBase k() {
    o = true;
    return this;
  }

  @Override public final ImageOptionsBase l() {
    return (ImageRequestOptions) super.l();
  }

  @Override public final ImageOptionsBase m() {
    return (ImageRequestOptions) super.m();
  }

  @Override public final ImageOptionsBase n() {
    return (ImageRequestOptions) super.n();
  }

  @Override public final ImageOptionsBase p(int width, int height) {
    return (ImageRequestOptions) super.p(width, height);
  }

  @Override public final ImageOptionsBase q(int size) {
    return (ImageRequestOptions) super.q(size);
  }

  @Override public final ImageOptionsBase r(Priority priority) {
    return (ImageRequestOptions) super.r(priority);
  }

  @Override public final ImageOptionsBase t(OptionKey option, Object value) {
    return (ImageRequestOptions) super.t(option, value);
  }

  @Override public final ImageOptionsBase u(ob.b_2 transformation) {
    return (ImageRequestOptions) super.u(transformation);
  }

  @Override public final ImageOptionsBase v(boolean skip) {
    return (ImageRequestOptions) super.v(true);
  }

  /**
   * Goes to y with true instead of the parent's z.
   */
  @Override public final ImageOptionsBase z(ScaleStrategy scaleStrategy) {
    return (ImageRequestOptions) y(scaleStrategy, true);
  }
}
