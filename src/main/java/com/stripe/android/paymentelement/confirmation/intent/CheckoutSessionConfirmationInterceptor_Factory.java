/*
 * Builds CheckoutSessionConfirmationInterceptor objects that need some values from the caller and
 * some from the injection graph. The four graph values (context, Stripe repository, checkout
 * session repository, request options) are held as providers set once by create. get takes the
 * checkout session metadata, customer metadata and client attribution metadata at call time, reads
 * the four providers, and passes all seven values to newInstance, which calls the interceptor
 * constructor.
 */
package com.stripe.android.paymentelement.confirmation.intent;

import android.content.Context;

import com.stripe.android.core.networking.ApiRequest;
import com.stripe.android.lpmfoundations.paymentmethod.CustomerMetadata;
import com.stripe.android.lpmfoundations.paymentmethod.IntegrationMetadata;
import com.stripe.android.model.ClientAttributionMetadata;
import com.stripe.android.networking.StripeRepository;
import com.stripe.android.paymentsheet.repositories.CheckoutSessionRepository;

import app.di.provider.Provider2;

/**
 * get needs three call-time arguments, so this class has no no-argument get and does not implement
 * Provider2; CheckoutSessionConfirmationInterceptor_Factory_Impl wraps it for callers.
 */
public final class CheckoutSessionConfirmationInterceptor_Factory {
  private final Provider2<Context> contextProvider;

  private final Provider2<StripeRepository> stripeRepositoryProvider;

  private final Provider2<CheckoutSessionRepository> checkoutSessionRepositoryProvider;

  private final Provider2<ApiRequest.Options> requestOptionsProvider;

  private CheckoutSessionConfirmationInterceptor_Factory(Provider2<Context> contextProvider,
      Provider2<StripeRepository> stripeRepositoryProvider,
      Provider2<CheckoutSessionRepository> checkoutSessionRepositoryProvider,
      Provider2<ApiRequest.Options> requestOptionsProvider) {
    this.contextProvider = contextProvider;
    this.stripeRepositoryProvider = stripeRepositoryProvider;
    this.checkoutSessionRepositoryProvider = checkoutSessionRepositoryProvider;
    this.requestOptionsProvider = requestOptionsProvider;
  }

  public static CheckoutSessionConfirmationInterceptor_Factory create(
      Provider2<Context> contextProvider, Provider2<StripeRepository> stripeRepositoryProvider,
      Provider2<CheckoutSessionRepository> checkoutSessionRepositoryProvider,
      Provider2<ApiRequest.Options> requestOptionsProvider) {
    return new CheckoutSessionConfirmationInterceptor_Factory(contextProvider, stripeRepositoryProvider, checkoutSessionRepositoryProvider, requestOptionsProvider);
  }

  /**
   * The three call-time values come first and the four injected ones after, matching the
   * interceptor constructor's order.
   */
  public static CheckoutSessionConfirmationInterceptor newInstance(
      IntegrationMetadata.CheckoutSession intentConfiguration, CustomerMetadata customerMetadata,
      ClientAttributionMetadata clientAttributionMetadata, Context context,
      StripeRepository stripeRepository,
      CheckoutSessionRepository checkoutSessionRepository, ApiRequest.Options requestOptions) {
    return new CheckoutSessionConfirmationInterceptor(intentConfiguration, customerMetadata, clientAttributionMetadata, context, stripeRepository, checkoutSessionRepository, requestOptions);
  }

  public CheckoutSessionConfirmationInterceptor get(IntegrationMetadata.CheckoutSession intentConfiguration,
      CustomerMetadata customerMetadata,
      ClientAttributionMetadata clientAttributionMetadata) {
    // The four providers are read at this moment, on each call, so every interceptor gets whatever
    // the providers return at that time alongside the caller's values.
    return newInstance(intentConfiguration, customerMetadata, clientAttributionMetadata, contextProvider.get(), stripeRepositoryProvider.get(), checkoutSessionRepositoryProvider.get(), requestOptionsProvider.get());
  }
}
