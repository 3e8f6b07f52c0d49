/*
 * Supplies the LinkFormElementFactory for tap to add by passing a SavedStateHandle from one
 * provider to TapToAddLinkModule.Companion. create stores the provider, and each get reads it and
 * goes through the static providesTapToAddLinkFormElementFactory.
 */
package com.stripe.android.common.taptoadd;

import androidx.lifecycle.SavedStateHandle;

import com.stripe.android.common.spms.LinkFormElementFactory;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class TapToAddLinkModule_Companion_ProvidesTapToAddLinkFormElementFactoryFactory implements Provider2 {
  /**
   * The handle provider is read on every get, not once at construction, so each call sees the
   * value the provider gives at that time.
   */
  private final Provider2 savedStateHandleProvider;

  private TapToAddLinkModule_Companion_ProvidesTapToAddLinkFormElementFactoryFactory(
      Provider2 savedStateHandleProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  public static TapToAddLinkModule_Companion_ProvidesTapToAddLinkFormElementFactoryFactory create(
      Provider2 savedStateHandleProvider) {
    return new TapToAddLinkModule_Companion_ProvidesTapToAddLinkFormElementFactoryFactory(savedStateHandleProvider);
  }

  /**
   * This is static so a caller that already holds a handle can skip the provider. The result goes
   * through ValueBase.p and is returned unchanged.
   */
  public static LinkFormElementFactory providesTapToAddLinkFormElementFactory(
      SavedStateHandle savedStateHandle) {
    LinkFormElementFactory factory = TapToAddLinkModule.Companion.providesTapToAddLinkFormElementFactory( savedStateHandle);
    ValueBase.p(factory);
    return factory;
  }

  @Override
  public LinkFormElementFactory get() {
    // A provider value that is not a SavedStateHandle throws ClassCastException here.
    return providesTapToAddLinkFormElementFactory((SavedStateHandle) savedStateHandleProvider.get());
  }
}
