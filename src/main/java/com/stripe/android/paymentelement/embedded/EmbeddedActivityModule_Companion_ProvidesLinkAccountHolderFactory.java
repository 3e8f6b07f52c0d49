/*
 * Produces a LinkAccountHolder from a SavedStateHandle: get() resolves the handle from the stored
 * provider and forwards it to the static providesLinkAccountHolder, which builds the holder
 * through EmbeddedActivityModule.Companion.
 */
package com.stripe.android.paymentelement.embedded;

import androidx.lifecycle.SavedStateHandle;

import app.di.provider.Provider2;

import com.stripe.android.link.account.LinkAccountHolder;

import io.sentry.config.ValueBase;

public final class EmbeddedActivityModule_Companion_ProvidesLinkAccountHolderFactory implements Provider2 {
  private final Provider2 savedStateHandleProvider;

  /**
   * Private, so instances come only from create(); the provider is stored but not called until
   * get().
   */
  private EmbeddedActivityModule_Companion_ProvidesLinkAccountHolderFactory(Provider2 savedStateHandle) {
    this.savedStateHandleProvider = savedStateHandle;
  }

  @Override
  public LinkAccountHolder get() {
    // Each call asks the provider again, so whether holders are shared depends on that provider.
    return providesLinkAccountHolder((SavedStateHandle) savedStateHandleProvider.get());
  }

  public static EmbeddedActivityModule_Companion_ProvidesLinkAccountHolderFactory create(
      Provider2 savedStateHandle) {
    return new EmbeddedActivityModule_Companion_ProvidesLinkAccountHolderFactory(savedStateHandle);
  }

  /**
   * Both get() and direct callers pass the holder through ValueBase.p before returning it.
   */
  public static LinkAccountHolder providesLinkAccountHolder(SavedStateHandle savedStateHandle) {
    LinkAccountHolder holder = EmbeddedActivityModule.Companion.providesLinkAccountHolder(savedStateHandle);
    ValueBase.p(holder);
    return holder;
  }
}
