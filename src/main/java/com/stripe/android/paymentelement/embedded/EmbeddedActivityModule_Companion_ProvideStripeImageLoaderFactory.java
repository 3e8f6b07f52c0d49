/*
 * Provides the StripeImageLoader for the embedded activity's graph. create stores a provider of
 * the Android Context; each get call reads it and passes it to provideStripeImageLoader, which
 * asks the module's Companion to build the loader.
 */
package com.stripe.android.paymentelement.embedded;

import android.content.Context;

import com.stripe.android.uicore.image.StripeImageLoader;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class EmbeddedActivityModule_Companion_ProvideStripeImageLoaderFactory implements Provider2 {
  private final Provider2<Context> contextProvider;

  private EmbeddedActivityModule_Companion_ProvideStripeImageLoaderFactory(
      Provider2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public StripeImageLoader get() {
    // The Context is read from its provider on each call, so the loader gets whichever Context the
    // graph supplies at that time.
    return provideStripeImageLoader(contextProvider.get());
  }

  public static EmbeddedActivityModule_Companion_ProvideStripeImageLoaderFactory create(
      Provider2<Context> contextProvider) {
    return new EmbeddedActivityModule_Companion_ProvideStripeImageLoaderFactory(contextProvider);
  }

  /**
   * The loader passes through ValueBase.p and the same reference is returned.
   */
  public static StripeImageLoader provideStripeImageLoader(Context context) {
    StripeImageLoader imageLoader = EmbeddedActivityModule.Companion.provideStripeImageLoader(context);
    ValueBase.p(imageLoader);
    return imageLoader;
  }
}
