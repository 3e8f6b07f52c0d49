/*
 * Provides the SavedPaymentMethodMutator for the embedded activity's graph. create stores a
 * provider of ManageSavedPaymentMethodMutatorFactory; each get call reads it and passes the
 * factory to provideSavedPaymentMethodMutator, which asks the module's Companion for the mutator.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.paymentelement.embedded.manage.ManageSavedPaymentMethodMutatorFactory;
import com.stripe.android.paymentsheet.SavedPaymentMethodMutator;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class EmbeddedActivityModule_Companion_ProvideSavedPaymentMethodMutatorFactory implements Provider2 {
  private final Provider2<ManageSavedPaymentMethodMutatorFactory> factoryProvider;

  private EmbeddedActivityModule_Companion_ProvideSavedPaymentMethodMutatorFactory(
      Provider2<ManageSavedPaymentMethodMutatorFactory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  @Override
  public SavedPaymentMethodMutator get() {
    // The mutator factory is read on every call, and the Companion is called again each time, so
    // each get goes through a new build call.
    return provideSavedPaymentMethodMutator(factoryProvider.get());
  }

  public static EmbeddedActivityModule_Companion_ProvideSavedPaymentMethodMutatorFactory create(
      Provider2<ManageSavedPaymentMethodMutatorFactory> factoryProvider) {
    return new EmbeddedActivityModule_Companion_ProvideSavedPaymentMethodMutatorFactory(factoryProvider);
  }

  /**
   * The mutator passes through ValueBase.p, whose return value is ignored, and the same reference is
   * returned.
   */
  public static SavedPaymentMethodMutator provideSavedPaymentMethodMutator(
      ManageSavedPaymentMethodMutatorFactory factory) {
    SavedPaymentMethodMutator mutator = EmbeddedActivityModule.Companion.provideSavedPaymentMethodMutator(factory);
    ValueBase.p(mutator);
    return mutator;
  }
}
