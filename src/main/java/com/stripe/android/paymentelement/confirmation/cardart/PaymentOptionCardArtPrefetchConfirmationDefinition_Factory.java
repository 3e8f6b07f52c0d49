/*
 * Builds PaymentOptionCardArtPrefetchConfirmationDefinition instances for a dependency-injection
 * graph from five injected sources: an image loader, a coroutine scope, a card-art provider, a
 * work context and an error reporter. create stores the five Provider2 objects, and each later get
 * call asks every one of them for a value and passes the values to newInstance, which calls the
 * definition's constructor. newInstance can also be used directly by a caller that already holds
 * the five values.
 */
package com.stripe.android.paymentelement.confirmation.cardart;

import com.stripe.android.payments.core.analytics.ErrorReporter;
import com.stripe.android.paymentsheet.PaymentOptionCardArtProvider;
import com.stripe.android.uicore.image.StripeImageLoader;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;

import app.di.provider.Provider2;

public final class PaymentOptionCardArtPrefetchConfirmationDefinition_Factory implements Provider2 {
  private final Provider2<StripeImageLoader> imageLoaderProvider;

  private final Provider2<CoroutineScope> coroutineScopeProvider;

  private final Provider2<PaymentOptionCardArtProvider> paymentOptionCardArtProvider;

  private final Provider2<CoroutineContext> workContextProvider;

  private final Provider2<ErrorReporter> errorReporterProvider;

  /**
   * Private, so instances come only from create, which fixes the five providers for the factory's
   * lifetime.
   */
  private PaymentOptionCardArtPrefetchConfirmationDefinition_Factory(
      Provider2<StripeImageLoader> imageLoaderProvider,
      Provider2<CoroutineScope> coroutineScopeProvider,
      Provider2<PaymentOptionCardArtProvider> paymentOptionCardArtProvider,
      Provider2<CoroutineContext> workContextProvider, Provider2<ErrorReporter> errorReporterProvider) {
    this.imageLoaderProvider = imageLoaderProvider;
    this.coroutineScopeProvider = coroutineScopeProvider;
    this.paymentOptionCardArtProvider = paymentOptionCardArtProvider;
    this.workContextProvider = workContextProvider;
    this.errorReporterProvider = errorReporterProvider;
  }

  public static PaymentOptionCardArtPrefetchConfirmationDefinition_Factory create(
      Provider2<StripeImageLoader> imageLoaderProvider,
      Provider2<CoroutineScope> coroutineScopeProvider,
      Provider2<PaymentOptionCardArtProvider> paymentOptionCardArtProvider,
      Provider2<CoroutineContext> workContextProvider,
      Provider2<ErrorReporter> errorReporterProvider) {
    return new PaymentOptionCardArtPrefetchConfirmationDefinition_Factory(imageLoaderProvider, coroutineScopeProvider, paymentOptionCardArtProvider, workContextProvider, errorReporterProvider);
  }

  /**
   * The argument order here is the order the definition's constructor takes: loader, scope,
   * card-art provider, work context, reporter.
   */
  public static PaymentOptionCardArtPrefetchConfirmationDefinition newInstance(
      StripeImageLoader imageLoader, CoroutineScope coroutineScope,
      PaymentOptionCardArtProvider paymentOptionCardArtProvider, CoroutineContext workContext,
      ErrorReporter errorReporter) {
    return new PaymentOptionCardArtPrefetchConfirmationDefinition(imageLoader, coroutineScope, paymentOptionCardArtProvider, workContext, errorReporter);
  }

  @Override
  public PaymentOptionCardArtPrefetchConfirmationDefinition get() {
    // A new definition is built on every call, and get is called on all five providers each time,
    // so whether the inner values are shared between definitions depends on how each provider is
    // bound.
    return newInstance(imageLoaderProvider.get(), coroutineScopeProvider.get(), paymentOptionCardArtProvider.get(), workContextProvider.get(), errorReporterProvider.get());
  }
}
