/*
 * Supplies the LinkAccountHolder for tap to add by passing a SavedStateHandle, read from one
 * provider, to TapToAddLinkModule.Companion.
 */
package com.stripe.android.common.taptoadd;

import androidx.lifecycle.SavedStateHandle;

import com.stripe.android.link.account.LinkAccountHolder;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class TapToAddLinkModule_Companion_ProvidesLinkAccountHolderFactory implements Provider2 {
  private final Provider2 savedStateHandleProvider;

  private TapToAddLinkModule_Companion_ProvidesLinkAccountHolderFactory(
      Provider2 savedStateHandleProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  public static TapToAddLinkModule_Companion_ProvidesLinkAccountHolderFactory create(
      Provider2 savedStateHandleProvider) {
    return new TapToAddLinkModule_Companion_ProvidesLinkAccountHolderFactory(savedStateHandleProvider);
  }

  /**
   * The holder returned by the companion is passed to ValueBase.p and then returned unchanged.
   */
  public static LinkAccountHolder providesLinkAccountHolder(SavedStateHandle savedStateHandle) {
    // The companion creates the holder from the handle alone. This class keeps no copy, so each
    // get asks the companion again.
    LinkAccountHolder holder = TapToAddLinkModule.Companion.providesLinkAccountHolder( savedStateHandle);
    ValueBase.p(holder);
    return holder;
  }

  @Override
  public LinkAccountHolder get() {
    // If the provider returns the wrong type, the SavedStateHandle cast throws ClassCastException
    // before the companion is reached.
    return providesLinkAccountHolder((SavedStateHandle) savedStateHandleProvider.get());
  }
}
