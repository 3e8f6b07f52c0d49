/*
 * Builds DefaultCvcFormHelper.Factory objects from two providers, one for payment method metadata
 * and one for a SavedStateHandle. create stores the providers, and each get call reads both and
 * hands the values to newInstance, which constructs a new Factory.
 */
package com.stripe.android.common.spms;

import androidx.lifecycle.SavedStateHandle;

import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;

import app.di.provider.Provider2;

public final class DefaultCvcFormHelper_Factory_Factory implements Provider2 {
  private final Provider2 paymentMethodMetadataProvider;

  private final Provider2 savedStateHandleProvider;

  private DefaultCvcFormHelper_Factory_Factory(
      Provider2 paymentMethodMetadataProvider,
      Provider2 savedStateHandleProvider) {
    this.paymentMethodMetadataProvider = paymentMethodMetadataProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  public static DefaultCvcFormHelper_Factory_Factory create(
      Provider2 paymentMethodMetadataProvider,
      Provider2 savedStateHandleProvider) {
    return new DefaultCvcFormHelper_Factory_Factory(paymentMethodMetadataProvider, savedStateHandleProvider);
  }

  public static DefaultCvcFormHelper.Factory newInstance(
      PaymentMethodMetadata paymentMethodMetadata,
      SavedStateHandle savedStateHandle) {
    return new DefaultCvcFormHelper.Factory(paymentMethodMetadata, savedStateHandle);
  }

  @Override
  public DefaultCvcFormHelper.Factory get() {
    // Each call fetches both values afresh and returns a separate Factory. A provider that yields
    // the wrong type fails its cast with ClassCastException.
    return newInstance((PaymentMethodMetadata) paymentMethodMetadataProvider.get(), (SavedStateHandle) savedStateHandleProvider.get());
  }
}
