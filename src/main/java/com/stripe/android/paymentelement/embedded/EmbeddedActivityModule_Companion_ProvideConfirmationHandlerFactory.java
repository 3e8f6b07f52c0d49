/*
 * Provides the ConfirmationHandler for the embedded activity's injection graph. create stores a
 * provider for the handler factory and one for the coroutine scope; each get call reads both and
 * passes them to provideConfirmationHandler, which asks the module's Companion to build the
 * handler. The static method can also be called directly with values already in hand.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.paymentelement.confirmation.ConfirmationHandler;

import kotlinx.coroutines.CoroutineScope;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class EmbeddedActivityModule_Companion_ProvideConfirmationHandlerFactory implements Provider2 {
  private final Provider2<ConfirmationHandler.Factory> confirmationHandlerFactoryProvider;

  private final Provider2<CoroutineScope> coroutineScopeProvider;

  private EmbeddedActivityModule_Companion_ProvideConfirmationHandlerFactory(
      Provider2<ConfirmationHandler.Factory> confirmationHandlerFactoryProvider,
      Provider2<CoroutineScope> coroutineScopeProvider) {
    this.confirmationHandlerFactoryProvider = confirmationHandlerFactoryProvider;
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public ConfirmationHandler get() {
    // Both providers are read on every call, so each get yields a handler from the Companion built
    // from freshly obtained values.
    return provideConfirmationHandler(confirmationHandlerFactoryProvider.get(), coroutineScopeProvider.get());
  }

  /**
   * Unlike the stateless factories, this one needs its two providers, so a new object is made per
   * create call.
   */
  public static EmbeddedActivityModule_Companion_ProvideConfirmationHandlerFactory create(
      Provider2<ConfirmationHandler.Factory> confirmationHandlerFactoryProvider,
      Provider2<CoroutineScope> coroutineScopeProvider) {
    return new EmbeddedActivityModule_Companion_ProvideConfirmationHandlerFactory(confirmationHandlerFactoryProvider, coroutineScopeProvider);
  }

  /**
   * The handler passes through ValueBase.p, whose return value is ignored, and the same reference is
   * returned.
   */
  public static ConfirmationHandler provideConfirmationHandler(
      ConfirmationHandler.Factory confirmationHandlerFactory, CoroutineScope coroutineScope) {
    ConfirmationHandler confirmationHandler = EmbeddedActivityModule.Companion.provideConfirmationHandler(confirmationHandlerFactory, coroutineScope);
    ValueBase.p(confirmationHandler);
    return confirmationHandler;
  }
}
