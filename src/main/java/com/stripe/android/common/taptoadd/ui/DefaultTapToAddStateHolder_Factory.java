/*
 * Builds a DefaultTapToAddStateHolder from a SavedStateHandle. Each get() resolves the handle
 * provider once and wraps the result in a new state holder.
 */
package com.stripe.android.common.taptoadd.ui;

import androidx.lifecycle.SavedStateHandle;
import app.di.provider.Provider2;

public final class DefaultTapToAddStateHolder_Factory implements Provider2 {
  private final Provider2<SavedStateHandle> savedStateHandleProvider;

  private DefaultTapToAddStateHolder_Factory(Provider2<SavedStateHandle> savedStateHandleProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  public static DefaultTapToAddStateHolder_Factory create(Provider2 savedStateHandleProvider) {
    return new DefaultTapToAddStateHolder_Factory(savedStateHandleProvider);
  }

  public static DefaultTapToAddStateHolder newInstance(SavedStateHandle savedStateHandle) {
    return new DefaultTapToAddStateHolder(savedStateHandle);
  }

  @Override
  public DefaultTapToAddStateHolder get() {
    // Nothing is cached: two get() calls give two holders, which share state only if the provider
    // returns the same SavedStateHandle.
    return newInstance(savedStateHandleProvider.get());
  }
}
