/*
 * Provides a StateFlowsHolder built from the PaymentMethodMetadata in the embedded activity's
 * graph. create stores a provider of the metadata; each get call reads it and passes it to
 * providePaymentMethodMetadataFlow, which asks the module's Companion to build the holder.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;

import flow.StateFlowsHolder;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class EmbeddedActivityModule_Companion_ProvidePaymentMethodMetadataFlowFactory implements Provider2 {
  private final Provider2<PaymentMethodMetadata> paymentMethodMetadataProvider;

  private EmbeddedActivityModule_Companion_ProvidePaymentMethodMetadataFlowFactory(
      Provider2<PaymentMethodMetadata> paymentMethodMetadataProvider) {
    this.paymentMethodMetadataProvider = paymentMethodMetadataProvider;
  }

  @Override
  public StateFlowsHolder get() {
    // The metadata is read from its provider on each call, so each holder is built from whatever
    // metadata the provider returns at that moment.
    return providePaymentMethodMetadataFlow(paymentMethodMetadataProvider.get());
  }

  public static EmbeddedActivityModule_Companion_ProvidePaymentMethodMetadataFlowFactory create(
      Provider2<PaymentMethodMetadata> paymentMethodMetadataProvider) {
    return new EmbeddedActivityModule_Companion_ProvidePaymentMethodMetadataFlowFactory(paymentMethodMetadataProvider);
  }

  /**
   * The holder passes through ValueBase.p and the same reference is returned.
   */
  public static StateFlowsHolder providePaymentMethodMetadataFlow(
      PaymentMethodMetadata paymentMethodMetadata) {
    StateFlowsHolder paymentMethodMetadataFlow = EmbeddedActivityModule.Companion.providePaymentMethodMetadataFlow(paymentMethodMetadata);
    ValueBase.p(paymentMethodMetadataFlow);
    return paymentMethodMetadataFlow;
  }
}
