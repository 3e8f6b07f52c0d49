/*
 * Adapts CheckoutSessionConfirmationInterceptor_Factory to the
 * CheckoutSessionConfirmationInterceptor.Factory interface. create forwards the caller's three
 * metadata values to the delegate's get, which adds the injected dependencies. The two static
 * methods each build an Impl around a given delegate and wrap it with InstanceProvider.of so the
 * graph can hand it out.
 */
package com.stripe.android.paymentelement.confirmation.intent;

import com.stripe.android.lpmfoundations.paymentmethod.CustomerMetadata;
import com.stripe.android.lpmfoundations.paymentmethod.IntegrationMetadata;
import com.stripe.android.model.ClientAttributionMetadata;

import app.di.provider.InstanceProvider;
import app.di.provider.Provider2;

import supplier.Supplier2;

public final class CheckoutSessionConfirmationInterceptor_Factory_Impl implements CheckoutSessionConfirmationInterceptor.Factory {
  private final CheckoutSessionConfirmationInterceptor_Factory delegateFactory;

  public CheckoutSessionConfirmationInterceptor_Factory_Impl(
      CheckoutSessionConfirmationInterceptor_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public CheckoutSessionConfirmationInterceptor create(IntegrationMetadata.CheckoutSession intentConfiguration,
      CustomerMetadata customerMetadata, ClientAttributionMetadata clientAttributionMetadata) {
    // The arguments are passed on in the same order, with no checks.
    return delegateFactory.get(intentConfiguration,customerMetadata,clientAttributionMetadata);
  }

  /**
   * Both static methods build one Impl around the delegate and wrap it the same way; they differ
   * only in declared return type, Provider2 here and Supplier2 below.
   */
  public static Provider2<CheckoutSessionConfirmationInterceptor.Factory> createFactoryProvider(
      CheckoutSessionConfirmationInterceptor_Factory delegateFactory) {
    return InstanceProvider.of(new CheckoutSessionConfirmationInterceptor_Factory_Impl(delegateFactory));
  }

  public static Supplier2<CheckoutSessionConfirmationInterceptor.Factory> create(
      CheckoutSessionConfirmationInterceptor_Factory delegateFactory) {
    return InstanceProvider.of(new CheckoutSessionConfirmationInterceptor_Factory_Impl(delegateFactory));
  }
}
