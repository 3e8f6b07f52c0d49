/*
 * Provides the view-model CoroutineScope declared by the embedded activity module's Companion as a
 * Provider2. get delegates to the static method; the factory has no fields, so create hands out
 * one shared instance.
 */
package com.stripe.android.paymentelement.embedded;

import kotlinx.coroutines.CoroutineScope;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class EmbeddedActivityModule_Companion_ProvideViewModelScopeFactory implements Provider2 {
  @Override
  public CoroutineScope get() {
    return provideViewModelScope();
  }

  /**
   * Every caller gets the same stateless factory from the holder.
   */
  public static EmbeddedActivityModule_Companion_ProvideViewModelScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Takes no arguments; the scope comes from the Companion call, passes through ValueBase.p and is
   * returned as the same reference.
   */
  public static CoroutineScope provideViewModelScope() {
    CoroutineScope viewModelScope = EmbeddedActivityModule.Companion.provideViewModelScope();
    ValueBase.p(viewModelScope);
    return viewModelScope;
  }

  public static final class InstanceHolder {
    static final EmbeddedActivityModule_Companion_ProvideViewModelScopeFactory INSTANCE = new EmbeddedActivityModule_Companion_ProvideViewModelScopeFactory();

    private InstanceHolder() {}
  }
}
