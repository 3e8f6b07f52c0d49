package app.image;

import android.content.Context;

import bitmap.ScaleStrategy;
import media.source.o_2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import option.OptionKey;
import request.ImageOptions;
import request.ImageOptionsBase;
import voice.m;

/**
 * Builder whose option and load calls all return ImageRequestBuilder, so a chain started here
 * never falls back to the base type.
 */
public final class ImageRequestBuilder extends RequestBuilder {
  public ImageRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Applies f with m.b and keeps the concrete builder type.
   */
  public final ImageRequestBuilder applyCenterCrop() {
    return (ImageRequestBuilder) super.f(m.b);
  }

  /**
   * Same as C_2, but callers holding ImageOptions can use it and get the concrete builder back.
   */
  public final ImageRequestBuilder applyBaseOptions(ImageOptions options) {
    return (ImageRequestBuilder) super.C_2(options);
  }

  public final ImageRequestBuilder applyDontTransform() {
    return (ImageRequestBuilder) super.g();
  }

  @Override public final ImageOptionsBase c() {
    return (ImageRequestBuilder) super.c();
  }

  /**
   * clone and d_3 both go through E_2, so every copy of a builder is made one way.
   */
  @Override public final Object clone() {
    return (ImageRequestBuilder) super.E_2();
  }

  @Override public final ImageOptionsBase d_3() {
    return (ImageRequestBuilder) super.E_2();
  }

  @Override public final ImageOptionsBase e(Class resourceClass) {
    return (ImageRequestBuilder) super.e(resourceClass);
  }

  @Override public final ImageOptionsBase f(m strategy) {
    return (ImageRequestBuilder) super.f(strategy);
  }

  @Override public final ImageOptionsBase g() {
    return (ImageRequestBuilder) super.g();
  }

  /**
   * Goes through t with the o_2.g key, the same path ImageRequestOptions uses.
   */
  @Override public final ImageOptionsBase h(o_2 downsampleStrategy) {
    return (ImageRequestBuilder) t(o_2.g, downsampleStrategy);
  }

  @Override public final ImageOptionsBase i(int resourceId) {
    return (ImageRequestBuilder) super.i(resourceId);
  }

  @Override public final ImageOptionsBase l() {
    return (ImageRequestBuilder) super.l();
  }

  @Override public final ImageOptionsBase m() {
    return (ImageRequestBuilder) super.m();
  }

  @Override public final ImageOptionsBase n() {
    return (ImageRequestBuilder) super.n();
  }

  @Override public final ImageOptionsBase p(int overrideWidth, int overrideHeight) {
    return (ImageRequestBuilder) super.p(overrideWidth, overrideHeight);
  }

  @Override public final ImageOptionsBase q(int overrideHeight) {
    return (ImageRequestBuilder) super.q(overrideHeight);
  }

  @Override public final ImageOptionsBase r(Priority priority) {
    return (ImageRequestBuilder) super.r(priority);
  }

  @Override public final ImageOptionsBase t(OptionKey option, Object newValue) {
    return (ImageRequestBuilder) super.t(option, newValue);
  }

  @Override public final ImageOptionsBase u(ob.b_2 transformation) {
    return (ImageRequestBuilder) super.u(transformation);
  }

  @Override public final ImageOptionsBase v(boolean value) {
    return (ImageRequestBuilder) super.v(true);
  }

  @Override public final ImageOptionsBase z(ScaleStrategy scaleStrategy) {
    return (ImageRequestBuilder) y(scaleStrategy, true);
  }

  @Override public final ImageOptionsBase A() {
    return (ImageRequestBuilder) super.A();
  }

  @Override public final RequestBuilder C_2(ImageOptionsBase options) {
    return (ImageRequestBuilder) super.C_2(options);
  }

  /**
   * a goes through C_2, so options merged by either method take one path.
   */
  @Override public final ImageOptionsBase a(ImageOptionsBase options) {
    return (ImageRequestBuilder) super.C_2(options);
  }

  @Override public final RequestBuilder E_2() {
    return (ImageRequestBuilder) super.E_2();
  }

  @Override public final RequestBuilder L(TransitionOptions options) {
    return (ImageRequestBuilder) super.L(options);
  }

  /**
   * String loads go through K, like the Object overload below. Byte arrays keep the parent's J.
   */
  @Override public final RequestBuilder I(String o) {
    return (ImageRequestBuilder) K(o);
  }

  @Override public final RequestBuilder J(byte[] o) {
    return (ImageRequestBuilder) super.J(o);
  }

  @Override public final RequestBuilder H(Object o) {
    return (ImageRequestBuilder) K(o);
  }

  @Override public final RequestBuilder B(lb.g_2 options) {
    return (ImageRequestBuilder) super.B(options);
  }
}
