/*
 * Provides the VerticalModeFormInteractor for the embedded activity's graph. create stores a
 * provider of EmbeddedFormInteractorFactory; each get call reads it and passes the factory to
 * provideFormInteractor, which asks the module's Companion for the interactor.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.paymentelement.embedded.form.EmbeddedFormInteractorFactory;
import com.stripe.android.paymentsheet.verticalmode.VerticalModeFormInteractor;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class EmbeddedActivityModule_Companion_ProvideFormInteractorFactory implements Provider2 {
  private final Provider2<EmbeddedFormInteractorFactory> interactorFactoryProvider;

  private EmbeddedActivityModule_Companion_ProvideFormInteractorFactory(
      Provider2<EmbeddedFormInteractorFactory> interactorFactoryProvider) {
    this.interactorFactoryProvider = interactorFactoryProvider;
  }

  @Override
  public VerticalModeFormInteractor get() {
    // The interactor factory is read from its provider on every call, and a new call to the
    // Companion is made each time.
    return provideFormInteractor(interactorFactoryProvider.get());
  }

  public static EmbeddedActivityModule_Companion_ProvideFormInteractorFactory create(
      Provider2<EmbeddedFormInteractorFactory> interactorFactoryProvider) {
    return new EmbeddedActivityModule_Companion_ProvideFormInteractorFactory(interactorFactoryProvider);
  }

  /**
   * The Companion builds the interactor from the factory. The result passes through ValueBase.p and the
   * same reference is returned.
   */
  public static VerticalModeFormInteractor provideFormInteractor(
      EmbeddedFormInteractorFactory interactorFactory) {
    VerticalModeFormInteractor interactor = EmbeddedActivityModule.Companion.provideFormInteractor(interactorFactory);
    ValueBase.p(interactor);
    return interactor;
  }
}
