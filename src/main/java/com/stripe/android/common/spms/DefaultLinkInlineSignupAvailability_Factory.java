/*
 * Supplies DefaultLinkInlineSignupAvailability objects built from payment method metadata, which
 * is read from the single provider stored by create.
 */
package com.stripe.android.common.spms;

import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;

import app.di.provider.Provider2;

public final class DefaultLinkInlineSignupAvailability_Factory implements Provider2 {
  private final Provider2 paymentMethodMetadataProvider;

  private DefaultLinkInlineSignupAvailability_Factory(
      Provider2 paymentMethodMetadataProvider) {
    this.paymentMethodMetadataProvider = paymentMethodMetadataProvider;
  }

  public static DefaultLinkInlineSignupAvailability_Factory create(
      Provider2 paymentMethodMetadataProvider) {
    return new DefaultLinkInlineSignupAvailability_Factory(paymentMethodMetadataProvider);
  }

  public static DefaultLinkInlineSignupAvailability newInstance(
      PaymentMethodMetadata paymentMethodMetadata) {
    return new DefaultLinkInlineSignupAvailability(paymentMethodMetadata);
  }

  @Override
  public DefaultLinkInlineSignupAvailability get() {
    // The metadata is read from the provider on each get call, and a new availability object is
    // made every time, so this class never shares instances.
    return newInstance((PaymentMethodMetadata) paymentMethodMetadataProvider.get());
  }
}
