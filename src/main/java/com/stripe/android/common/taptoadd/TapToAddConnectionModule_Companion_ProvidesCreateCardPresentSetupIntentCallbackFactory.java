/*
 * Supplies the CreateCardPresentSetupIntentCallback by handing a callback identifier string, read
 * from one provider, to TapToAddConnectionModule.Companion.
 */
package com.stripe.android.common.taptoadd;

import com.stripe.android.paymentelement.CreateCardPresentSetupIntentCallback;

import app.di.provider.Provider2;

public final class TapToAddConnectionModule_Companion_ProvidesCreateCardPresentSetupIntentCallbackFactory implements Provider2 {
  private final Provider2 paymentElementCallbackIdentifierProvider;

  private TapToAddConnectionModule_Companion_ProvidesCreateCardPresentSetupIntentCallbackFactory(
      Provider2 paymentElementCallbackIdentifierProvider) {
    this.paymentElementCallbackIdentifierProvider = paymentElementCallbackIdentifierProvider;
  }

  public static TapToAddConnectionModule_Companion_ProvidesCreateCardPresentSetupIntentCallbackFactory create(
      Provider2 paymentElementCallbackIdentifierProvider) {
    return new TapToAddConnectionModule_Companion_ProvidesCreateCardPresentSetupIntentCallbackFactory(paymentElementCallbackIdentifierProvider);
  }

  public static CreateCardPresentSetupIntentCallback providesCreateCardPresentSetupIntentCallback(
      String paymentElementCallbackIdentifier) {
    // The companion does the work, and this class adds no caching, so each get call repeats it
    // with the identifier read at that moment.
    return TapToAddConnectionModule.Companion.providesCreateCardPresentSetupIntentCallback( 
        paymentElementCallbackIdentifier);
  }

  @Override
  public CreateCardPresentSetupIntentCallback get() {
    // A provider that returns null passes the String cast and reaches the companion as null. A
    // value that is not a String throws ClassCastException.
    return providesCreateCardPresentSetupIntentCallback((String) paymentElementCallbackIdentifierProvider.get());
  }
}
