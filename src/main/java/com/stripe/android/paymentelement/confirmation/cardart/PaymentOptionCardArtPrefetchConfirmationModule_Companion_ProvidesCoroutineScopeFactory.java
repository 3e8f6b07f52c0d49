/*
 * Exposes the CoroutineScope declared by the card-art prefetch module's Companion as a Provider2.
 * Both get and the static providesCoroutineScope end in the same Companion call, and the factory
 * has no fields, so one shared instance from create serves every caller.
 */
package com.stripe.android.paymentelement.confirmation.cardart;

import kotlinx.coroutines.CoroutineScope;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class PaymentOptionCardArtPrefetchConfirmationModule_Companion_ProvidesCoroutineScopeFactory implements Provider2 {
  @Override
  public CoroutineScope get() {
    return providesCoroutineScope();
  }

  /**
   * Returns the holder's single instance instead of a new object each time.
   */
  public static PaymentOptionCardArtPrefetchConfirmationModule_Companion_ProvidesCoroutineScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * The scope passes through ValueBase.p. The result of that call is not used, so the Companion's scope
   * is returned as is.
   */
  public static CoroutineScope providesCoroutineScope() {
    CoroutineScope coroutineScope = PaymentOptionCardArtPrefetchConfirmationModule.Companion.providesCoroutineScope();
    ValueBase.p(coroutineScope);
    return coroutineScope;
  }

  /**
   * INSTANCE is created when this nested class is first initialized, which the JVM does once, on
   * first access from create.
   */
  public static final class InstanceHolder {
    static final PaymentOptionCardArtPrefetchConfirmationModule_Companion_ProvidesCoroutineScopeFactory INSTANCE = new PaymentOptionCardArtPrefetchConfirmationModule_Companion_ProvidesCoroutineScopeFactory();

    private InstanceHolder() {}
  }
}
