/*
 * Creates DefaultSheetActivityRegistrar objects from a confirmation handler, a tap-to-add helper
 * and payment method metadata. create() captures the three providers, and they are only resolved
 * inside get(), which casts them and passes them to newInstance for direct construction.
 */
package com.stripe.android.paymentelement.embedded.sheet;

import app.di.provider.Provider2;

import com.stripe.android.common.taptoadd.TapToAddHelper;
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;
import com.stripe.android.paymentelement.confirmation.ConfirmationHandler;

public final class DefaultSheetActivityRegistrar_Factory implements Provider2 {
  private final Provider2 confirmationHandlerProvider;

  private final Provider2 tapToAddHelperProvider;

  private final Provider2 paymentMethodMetadataProvider;

  private DefaultSheetActivityRegistrar_Factory(Provider2 confirmationHandler,
      Provider2 tapToAddHelper,
      Provider2 paymentMethodMetadata) {
    this.confirmationHandlerProvider = confirmationHandler;
    this.tapToAddHelperProvider = tapToAddHelper;
    this.paymentMethodMetadataProvider = paymentMethodMetadata;
  }

  @Override
  public DefaultSheetActivityRegistrar get() {
    // Calls the providers in the order handler, helper, metadata; a wrongly typed result raises
    // ClassCastException.
    return newInstance((ConfirmationHandler) confirmationHandlerProvider.get(), (TapToAddHelper) tapToAddHelperProvider.get(), (PaymentMethodMetadata) paymentMethodMetadataProvider.get());
  }

  /**
   * Each call yields a new factory. The three Provider2 arguments are positional and untyped, so
   * their order must match the constructor.
   */
  public static DefaultSheetActivityRegistrar_Factory create(
      Provider2 confirmationHandler, Provider2 tapToAddHelper,
      Provider2 paymentMethodMetadata) {
    return new DefaultSheetActivityRegistrar_Factory(confirmationHandler, tapToAddHelper, paymentMethodMetadata);
  }

  public static DefaultSheetActivityRegistrar newInstance(ConfirmationHandler confirmationHandler,
      TapToAddHelper tapToAddHelper, PaymentMethodMetadata paymentMethodMetadata) {
    return new DefaultSheetActivityRegistrar(confirmationHandler, tapToAddHelper, paymentMethodMetadata);
  }
}
