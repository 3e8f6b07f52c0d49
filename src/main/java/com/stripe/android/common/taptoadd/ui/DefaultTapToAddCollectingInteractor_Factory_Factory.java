/*
 * Builds DefaultTapToAddCollectingInteractor.Factory objects from ten providers. create only
 * stores them. Each get() resolves nine, unboxes the logging flag, and passes the values to
 * newInstance together with the navigator provider, still unresolved; newInstance calls the
 * Factory constructor. No Factory is cached, so each get() returns a fresh one built from freshly
 * resolved values. The card-collected screen factory resolved here is itself built from card-added
 * and confirmation interactor factories when it comes from
 * TapToAddCardCollectedScreenFactory_Factory.
 */
package com.stripe.android.common.taptoadd.ui;

import com.stripe.android.common.spms.LinkInlineSignupAvailability;
import com.stripe.android.common.taptoadd.TapToAddCollectionHandler;
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;
import com.stripe.android.paymentsheet.analytics.EventReporter;
import kotlin.coroutines.CoroutineContext;
import app.di.provider.Provider2;
import supplier.Supplier2;

public final class DefaultTapToAddCollectingInteractor_Factory_Factory implements Provider2 {
  /**
   * Has the same type as uiContextProvider, so swapping the two in create compiles and runs
   * without any error. Only argument position decides which context becomes the ui one and which
   * the io one.
   */
  private final Provider2<CoroutineContext> ioContextProvider;

  private final Provider2<LinkInlineSignupAvailability> linkInlineSignupAvailabilityProvider;

  private final Provider2<EventReporter> eventReporterProvider;

  /**
   * Not resolved in get(). If it is a TapToAddNavigator_Factory, resolving it would build an
   * InitialTapToAddScreenFactory, which itself asks for a TapToAddCollectingInteractor.Factory. So
   * the provider is passed on instead of a navigator.
   */
  private final Provider2<TapToAddNavigator> navigatorProvider;

  private final Provider2<TapToAddCollectionHandler> tapToAddCollectionHandlerProvider;

  private final Provider2<PaymentMethodMetadata> paymentMethodMetadataProvider;

  private final Provider2<TapToAddCardCollectedScreenFactory> tapToAddCardCollectedScreenFactoryProvider;

  private final Provider2<TapToAddStateHolder> stateHolderProvider;

  private final Provider2<CoroutineContext> uiContextProvider;

  /**
   * Resolved to a Boolean and unboxed into newInstance's boolean parameter, so a provider that
   * yields null makes get() throw a NullPointerException.
   */
  private final Provider2<Boolean> enableLoggingProvider;

  private DefaultTapToAddCollectingInteractor_Factory_Factory(Provider2<PaymentMethodMetadata> paymentMethodMetadataProvider,
                                                            Provider2<TapToAddCollectionHandler> tapToAddCollectionHandlerProvider,
                                                            Provider2<EventReporter> eventReporterProvider,
                                                            Provider2<TapToAddStateHolder> stateHolderProvider,
                                                            Provider2<TapToAddCardCollectedScreenFactory> tapToAddCardCollectedScreenFactoryProvider,
                                                            Provider2<LinkInlineSignupAvailability> linkInlineSignupAvailabilityProvider,
                                                            Provider2<TapToAddNavigator> navigatorProvider,
                                                            Provider2<CoroutineContext> uiContextProvider,
                                                            Provider2<CoroutineContext> ioContextProvider,
                                                            Provider2<Boolean> enableLoggingProvider) {
    this.paymentMethodMetadataProvider = paymentMethodMetadataProvider;
    this.tapToAddCollectionHandlerProvider = tapToAddCollectionHandlerProvider;
    this.eventReporterProvider = eventReporterProvider;
    this.stateHolderProvider = stateHolderProvider;
    this.tapToAddCardCollectedScreenFactoryProvider = tapToAddCardCollectedScreenFactoryProvider;
    this.linkInlineSignupAvailabilityProvider = linkInlineSignupAvailabilityProvider;
    this.navigatorProvider = navigatorProvider;
    this.uiContextProvider = uiContextProvider;
    this.ioContextProvider = ioContextProvider;
    this.enableLoggingProvider = enableLoggingProvider;
  }

  /**
   * Takes raw Provider2 parameters in the constructor's order. A misplaced provider of another
   * type compiles and fails later in get() with a ClassCastException, while the two context
   * providers can be swapped with no failure at all.
   */
  public static DefaultTapToAddCollectingInteractor_Factory_Factory create(
      Provider2 paymentMethodMetadataProvider,
      Provider2 tapToAddCollectionHandlerProvider,
      Provider2 eventReporterProvider,
      Provider2 stateHolderProvider,
      Provider2 tapToAddCardCollectedScreenFactoryProvider,
      Provider2 linkInlineSignupAvailabilityProvider,
      Provider2 navigatorProvider,
      Provider2 uiContextProvider,
      Provider2 ioContextProvider, Provider2 enableLoggingProvider) {
    return new DefaultTapToAddCollectingInteractor_Factory_Factory(paymentMethodMetadataProvider, tapToAddCollectionHandlerProvider, eventReporterProvider,
      stateHolderProvider, tapToAddCardCollectedScreenFactoryProvider, linkInlineSignupAvailabilityProvider, navigatorProvider, uiContextProvider, ioContextProvider, enableLoggingProvider);
  }

  public static DefaultTapToAddCollectingInteractor.Factory newInstance(
      PaymentMethodMetadata paymentMethodMetadata,
      TapToAddCollectionHandler tapToAddCollectionHandler, EventReporter eventReporter,
      TapToAddStateHolder stateHolder, TapToAddCardCollectedScreenFactory tapToAddCardCollectedScreenFactory, LinkInlineSignupAvailability linkInlineSignupAvailability,
      Supplier2<TapToAddNavigator> navigator,
      CoroutineContext uiContext,
      CoroutineContext ioContext,
      boolean enableLogging) {
    return new DefaultTapToAddCollectingInteractor.Factory(paymentMethodMetadata, tapToAddCollectionHandler, eventReporter, stateHolder, tapToAddCardCollectedScreenFactory, linkInlineSignupAvailability,
      navigator, uiContext, ioContext, enableLogging);
  }

  @Override
  public DefaultTapToAddCollectingInteractor.Factory get() {
    // Resolves the providers in argument order on each call. An exception from any provider aborts
    // get() before newInstance runs, so no Factory is built.
    return newInstance(paymentMethodMetadataProvider.get(), tapToAddCollectionHandlerProvider.get(),
      eventReporterProvider.get(), stateHolderProvider.get(), tapToAddCardCollectedScreenFactoryProvider.get(), linkInlineSignupAvailabilityProvider.get(), navigatorProvider, uiContextProvider.get(), ioContextProvider.get(), enableLoggingProvider.get());
  }
}
