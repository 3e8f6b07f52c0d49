/*
 * Builds a PaymentMethodMessagePromotionsHelper from a promotion and an EventReporter. create()
 * keeps the two providers, and get() resolves them, casts them and passes them to the static
 * builder. That builder asks EmbeddedActivityModule.Companion for the helper.
 */
package com.stripe.android.paymentelement.embedded;

import app.di.provider.Provider2;

import com.stripe.android.model.PaymentMethodMessagePromotion;
import com.stripe.android.paymentsheet.analytics.EventReporter;
import com.stripe.android.paymentsheet.repositories.PaymentMethodMessagePromotionsHelper;

import io.sentry.config.ValueBase;

public final class EmbeddedActivityModule_Companion_ProvidesPaymentMethodMessagePromotionHelperFactory implements Provider2 {
  private final Provider2 promotionProvider;

  private final Provider2 eventReporterProvider;

  private EmbeddedActivityModule_Companion_ProvidesPaymentMethodMessagePromotionHelperFactory(
      Provider2 promotion, Provider2 eventReporter) {
    this.promotionProvider = promotion;
    this.eventReporterProvider = eventReporter;
  }

  @Override
  public PaymentMethodMessagePromotionsHelper get() {
    // Java evaluates arguments left to right, so the promotion provider is called before the event
    // reporter provider; if the first one throws, the reporter is never requested.
    return providesPaymentMethodMessagePromotionHelper((PaymentMethodMessagePromotion) promotionProvider.get(), (EventReporter) eventReporterProvider.get());
  }

  /**
   * Both parameters are plain Provider2, so swapping them still compiles but makes get() fail with
   * ClassCastException.
   */
  public static EmbeddedActivityModule_Companion_ProvidesPaymentMethodMessagePromotionHelperFactory create(
      Provider2 promotion, Provider2 eventReporter) {
    return new EmbeddedActivityModule_Companion_ProvidesPaymentMethodMessagePromotionHelperFactory(promotion, eventReporter);
  }

  /**
   * Usable directly by callers that already hold both values; the helper still goes through ValueBase.p.
   */
  public static PaymentMethodMessagePromotionsHelper providesPaymentMethodMessagePromotionHelper(
      PaymentMethodMessagePromotion promotion, 
      EventReporter eventReporter) {
    PaymentMethodMessagePromotionsHelper helper = EmbeddedActivityModule.Companion.providesPaymentMethodMessagePromotionHelper(promotion, eventReporter);
    ValueBase.p(helper);
    return helper;
  }
}
