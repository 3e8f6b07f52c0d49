/*
 * Builds InitialTapToAddScreenFactory objects from a state holder and three interactor factories.
 * Unlike the interactor factory providers, get() resolves every dependency at once. It can do so
 * because those interactor factories, when built by the interactor Factory_Factory classes in this
 * package, keep only a navigator provider rather than a navigator. Each call returns a new
 * InitialTapToAddScreenFactory.
 */
package com.stripe.android.common.taptoadd.ui;

import app.di.provider.Provider2;

public final class InitialTapToAddScreenFactory_Factory implements Provider2 {
  /**
   * Supplies the TapToAddStateHolder that newInstance receives as its first argument.
   */
  private final Provider2<TapToAddStateHolder> paymentMethodHolderProvider;

  private final Provider2<TapToAddCollectingInteractor.Factory> collectingInteractorFactoryProvider;

  private final Provider2<TapToAddConfirmationInteractor.Factory> confirmationInteractorFactoryProvider;

  private final Provider2<TapToAddCardAddedInteractor.Factory> cardAddedInteractorFactoryProvider;

  private InitialTapToAddScreenFactory_Factory(Provider2<TapToAddStateHolder> paymentMethodHolderProvider,
                                              Provider2<TapToAddCollectingInteractor.Factory> collectingInteractorFactoryProvider,
                                              Provider2<TapToAddConfirmationInteractor.Factory> confirmationInteractorFactoryProvider,
                                              Provider2<TapToAddCardAddedInteractor.Factory> cardAddedInteractorFactoryProvider) {
    this.paymentMethodHolderProvider = paymentMethodHolderProvider;
    this.collectingInteractorFactoryProvider = collectingInteractorFactoryProvider;
    this.confirmationInteractorFactoryProvider = confirmationInteractorFactoryProvider;
    this.cardAddedInteractorFactoryProvider = cardAddedInteractorFactoryProvider;
  }

  public static InitialTapToAddScreenFactory_Factory create(
      Provider2 paymentMethodHolderProvider, Provider2 collectingInteractorFactoryProvider,
      Provider2 confirmationInteractorFactoryProvider,
      Provider2 cardAddedInteractorFactoryProvider) {
    return new InitialTapToAddScreenFactory_Factory(paymentMethodHolderProvider, collectingInteractorFactoryProvider, confirmationInteractorFactoryProvider,
      cardAddedInteractorFactoryProvider);
  }

  /**
   * The fourth parameter, cardCollectedScreenInteractorFactory, receives the card-added interactor
   * factory. Position, not name, matches it to the constructor.
   */
  public static InitialTapToAddScreenFactory newInstance(TapToAddStateHolder tapToAddStateHolder,
      TapToAddCollectingInteractor.Factory collectingInteractorFactory,
      TapToAddConfirmationInteractor.Factory confirmationInteractorFactory,
      TapToAddCardAddedInteractor.Factory cardCollectedScreenInteractorFactory) {
    return new InitialTapToAddScreenFactory(tapToAddStateHolder, collectingInteractorFactory, confirmationInteractorFactory, cardCollectedScreenInteractorFactory);
  }

  @Override
  public InitialTapToAddScreenFactory get() {
    // Resolves the four providers in newInstance's order. Resolving the collecting factory may in
    // turn resolve the card-collected screen factory and, through it, the card-added and
    // confirmation factories.
    return newInstance(paymentMethodHolderProvider.get(), collectingInteractorFactoryProvider.get(),
      confirmationInteractorFactoryProvider.get(), cardAddedInteractorFactoryProvider.get());
  }
}
