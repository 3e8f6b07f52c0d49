/*
 * Builds DefaultTapToAddCardAddedInteractor.Factory objects for a provider-based dependency graph.
 * create stores eight providers. Each get() call asks seven of them for a value and passes those
 * values, plus the navigator provider itself, to newInstance, which only calls the Factory
 * constructor. Nothing is cached, so every get() resolves the providers again and returns a new
 * Factory. Because the navigator is handed over unresolved, building this Factory never needs a
 * TapToAddNavigator to exist first.
 */
package com.stripe.android.common.taptoadd.ui;

import com.stripe.android.common.spms.SavedPaymentMethodLinkFormHelper;
import com.stripe.android.common.taptoadd.TapToAddMode;
import com.stripe.android.paymentsheet.analytics.EventReporter;
import kotlin.coroutines.CoroutineContext;
import app.di.provider.Provider2;
import supplier.Supplier2;

public final class DefaultTapToAddCardAddedInteractor_Factory_Factory implements Provider2 {
  private final Provider2<CoroutineContext> coroutineContextProvider;

  private final Provider2<TapToAddConfirmationInteractor.Factory> tapToAddConfirmationInteractorFactoryProvider;

  private final Provider2<EventReporter> eventReporterProvider;

  private final Provider2<TapToAddDelayInteractor.Factory> tapToAddDelayInteractorFactoryProvider;

  private final Provider2<TapToAddMode> tapToAddModeProvider;

  private final Provider2<SavedPaymentMethodLinkFormHelper> savedPaymentMethodLinkFormHelperProvider;

  /**
   * Kept as a provider and never resolved in this class. If it is a TapToAddNavigator_Factory,
   * resolving it would build an InitialTapToAddScreenFactory and the interactor factories behind
   * it. Passing the provider keeps this get() from needing that chain first.
   */
  private final Provider2<TapToAddNavigator> tapToAddNavigatorProvider;

  private final Provider2<TapToAddStateHolder> tapToAddStateHolderProvider;

  /**
   * Parameter order matches create and newInstance, not the field declarations. The constructor
   * only stores providers and resolves none of them.
   */
  private DefaultTapToAddCardAddedInteractor_Factory_Factory(Provider2<TapToAddMode> tapToAddModeProvider,
                                                            Provider2<SavedPaymentMethodLinkFormHelper> savedPaymentMethodLinkFormHelperProvider,
                                                            Provider2<EventReporter> eventReporterProvider,
                                                            Provider2<TapToAddDelayInteractor.Factory> tapToAddDelayInteractorFactoryProvider,
                                                            Provider2<TapToAddConfirmationInteractor.Factory> tapToAddConfirmationInteractorFactoryProvider,
                                                            Provider2<TapToAddNavigator> tapToAddNavigatorProvider,
                                                            Provider2<TapToAddStateHolder> tapToAddStateHolderProvider,
                                                            Provider2<CoroutineContext> coroutineContextProvider) {
    this.tapToAddModeProvider = tapToAddModeProvider;
    this.savedPaymentMethodLinkFormHelperProvider = savedPaymentMethodLinkFormHelperProvider;
    this.eventReporterProvider = eventReporterProvider;
    this.tapToAddDelayInteractorFactoryProvider = tapToAddDelayInteractorFactoryProvider;
    this.tapToAddConfirmationInteractorFactoryProvider = tapToAddConfirmationInteractorFactoryProvider;
    this.tapToAddNavigatorProvider = tapToAddNavigatorProvider;
    this.tapToAddStateHolderProvider = tapToAddStateHolderProvider;
    this.coroutineContextProvider = coroutineContextProvider;
  }

  /**
   * Arguments are raw Provider2, so the compiler cannot tell them apart. Swapping, say, the delay
   * and confirmation factory providers still compiles, and fails only when get() hands a resolved
   * value to a parameter of the wrong type, with a ClassCastException.
   */
  public static DefaultTapToAddCardAddedInteractor_Factory_Factory create(
      Provider2 tapToAddModeProvider, Provider2 savedPaymentMethodLinkFormHelperProvider, Provider2 eventReporterProvider,
      Provider2 tapToAddDelayInteractorFactoryProvider,
      Provider2 tapToAddConfirmationInteractorFactoryProvider,
      Provider2 tapToAddNavigatorProvider, Provider2 tapToAddStateHolderProvider,
      Provider2 coroutineContextProvider) {
    return new DefaultTapToAddCardAddedInteractor_Factory_Factory(tapToAddModeProvider, savedPaymentMethodLinkFormHelperProvider, eventReporterProvider,
      tapToAddDelayInteractorFactoryProvider, tapToAddConfirmationInteractorFactoryProvider, tapToAddNavigatorProvider, tapToAddStateHolderProvider, coroutineContextProvider);
  }

  /**
   * Static and provider-free, so code that already holds the eight values can build a Factory
   * directly. It adds no checks beyond the Factory constructor's own.
   */
  public static DefaultTapToAddCardAddedInteractor.Factory newInstance(
      TapToAddMode tapToAddMode, SavedPaymentMethodLinkFormHelper savedPaymentMethodLinkFormHelper,
      EventReporter eventReporter, TapToAddDelayInteractor.Factory tapToAddDelayInteractorFactory,
      TapToAddConfirmationInteractor.Factory tapToAddConfirmationInteractorFactory,
      Supplier2<TapToAddNavigator> tapToAddNavigator,
      TapToAddStateHolder tapToAddStateHolder, CoroutineContext coroutineContext) {
    return new DefaultTapToAddCardAddedInteractor.Factory(tapToAddMode, savedPaymentMethodLinkFormHelper, eventReporter,
      tapToAddDelayInteractorFactory, tapToAddConfirmationInteractorFactory, tapToAddNavigator, tapToAddStateHolder, coroutineContext);
  }

  @Override
  public DefaultTapToAddCardAddedInteractor.Factory get() {
    // Resolves the seven providers in newInstance's argument order on every call. Whether two
    // Factory objects share, for example, an EventReporter depends only on what that provider
    // returns.
    return newInstance(tapToAddModeProvider.get(), savedPaymentMethodLinkFormHelperProvider.get(), eventReporterProvider.get(),
    tapToAddDelayInteractorFactoryProvider.get(), tapToAddConfirmationInteractorFactoryProvider.get(), tapToAddNavigatorProvider, tapToAddStateHolderProvider.get(), coroutineContextProvider.get());
  }
}
