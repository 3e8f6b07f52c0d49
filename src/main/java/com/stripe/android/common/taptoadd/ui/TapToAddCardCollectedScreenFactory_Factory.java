/*
 * Builds TapToAddCardCollectedScreenFactory objects from a mode, a Link inline signup availability
 * value, and card-added and confirmation interactor factories. create stores four providers; each
 * get() resolves all four and passes them to newInstance, which calls the constructor. Nothing is
 * cached, so each call gives a new screen factory.
 */
package com.stripe.android.common.taptoadd.ui;

import com.stripe.android.common.spms.LinkInlineSignupAvailability;
import com.stripe.android.common.taptoadd.TapToAddMode;
import app.di.provider.Provider2;

public final class TapToAddCardCollectedScreenFactory_Factory implements Provider2 {
  /**
   * Declared with a type, but the constructor fills it from a raw parameter, so no compile-time
   * check ties what is passed to the confirmation factory type. A wrong value shows up only as a
   * ClassCastException in get().
   */
  private final Provider2<TapToAddConfirmationInteractor.Factory> tapToAddConfirmationInteractorFactoryProvider;

  private final Provider2<LinkInlineSignupAvailability> linkInlineSignupAvailabilityProvider;

  private final Provider2<TapToAddCardAddedInteractor.Factory> tapToAddCardAddedInteractorFactoryProvider;

  private final Provider2<TapToAddMode> tapToAddModeProvider;

  private TapToAddCardCollectedScreenFactory_Factory(Provider2<TapToAddMode> tapToAddModeProvider,
                                                    Provider2<LinkInlineSignupAvailability> linkInlineSignupAvailabilityProvider,
                                                    Provider2<TapToAddCardAddedInteractor.Factory> tapToAddCardAddedInteractorFactoryProvider,
                                                    Provider2 tapToAddConfirmationInteractorFactoryProvider) {
    this.tapToAddModeProvider = tapToAddModeProvider;
    this.linkInlineSignupAvailabilityProvider = linkInlineSignupAvailabilityProvider;
    this.tapToAddCardAddedInteractorFactoryProvider = tapToAddCardAddedInteractorFactoryProvider;
    this.tapToAddConfirmationInteractorFactoryProvider = tapToAddConfirmationInteractorFactoryProvider;
  }

  public static TapToAddCardCollectedScreenFactory_Factory create(
      Provider2 tapToAddModeProvider, Provider2 linkInlineSignupAvailabilityProvider,
      Provider2 tapToAddCardAddedInteractorFactoryProvider,
      Provider2 tapToAddConfirmationInteractorFactoryProvider) {
    return new TapToAddCardCollectedScreenFactory_Factory(tapToAddModeProvider, linkInlineSignupAvailabilityProvider, tapToAddCardAddedInteractorFactoryProvider,
      tapToAddConfirmationInteractorFactoryProvider);
  }

  /**
   * The third parameter, named for a collected screen interactor factory, takes the card-added
   * interactor factory. Arguments are matched by position.
   */
  public static TapToAddCardCollectedScreenFactory newInstance(TapToAddMode tapToAddMode,
      LinkInlineSignupAvailability linkInlineSignupAvailability,
      TapToAddCardAddedInteractor.Factory tapToAddCollectedScreenInteractorFactory,
      TapToAddConfirmationInteractor.Factory tapToAddConfirmationInteractorFactory) {
    return new TapToAddCardCollectedScreenFactory(tapToAddMode, linkInlineSignupAvailability, tapToAddCollectedScreenInteractorFactory,
      tapToAddConfirmationInteractorFactory);
  }

  @Override
  public TapToAddCardCollectedScreenFactory get() {
    // Resolves all four providers at once. If the two interactor factories come from the factory
    // providers in this package, they hold only a navigator provider, so no navigator has to
    // exist.
    return newInstance(tapToAddModeProvider.get(), linkInlineSignupAvailabilityProvider.get(), tapToAddCardAddedInteractorFactoryProvider.get(), tapToAddConfirmationInteractorFactoryProvider.get());
  }
}
