/*
 * Exposes the IsCardPaymentMethodForChallenge value declared by the confirmation handler module's
 * Companion as a Provider2. get delegates to the static providesIsCardPaymentMethod, which makes
 * the Companion call. The factory has no fields, so create hands out one shared instance held in
 * InstanceHolder.
 */
package com.stripe.android.paymentelement.confirmation.injection;

import com.stripe.android.paymentelement.confirmation.IsCardPaymentMethodForChallenge;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class ConfirmationHandlerModule_Companion_ProvidesIsCardPaymentMethodFactory implements Provider2 {
  @Override
  public IsCardPaymentMethodForChallenge get() {
    return providesIsCardPaymentMethod();
  }

  /**
   * No new factory is made here; every caller gets the same stateless object.
   */
  public static ConfirmationHandlerModule_Companion_ProvidesIsCardPaymentMethodFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * The value passes through ValueBase.p, whose return value is ignored, and the same reference is
   * returned.
   */
  public static IsCardPaymentMethodForChallenge providesIsCardPaymentMethod() {
    IsCardPaymentMethodForChallenge isCardPaymentMethod = ConfirmationHandlerModule.Companion.providesIsCardPaymentMethod();
    ValueBase.p(isCardPaymentMethod);
    return isCardPaymentMethod;
  }

  /**
   * The holder class is initialized once, on first access, which is when INSTANCE is built.
   */
  public static final class InstanceHolder {
    static final ConfirmationHandlerModule_Companion_ProvidesIsCardPaymentMethodFactory INSTANCE = new ConfirmationHandlerModule_Companion_ProvidesIsCardPaymentMethodFactory();

    private InstanceHolder() {}
  }
}
