/*
 * Builds the TapToAddConnectionManager by reading eight of its nine dependency providers and
 * handing those values, together with the payment configuration provider itself, to
 * TapToAddConnectionModule.Companion. The dependencies are SDK availability, a terminal wrapper,
 * an error reporter, a logger, the application Context, payment configuration, a work coroutine
 * context, a setup intent callback retriever and a simulation flag provider. create stores the
 * nine providers, and get resolves them in parameter order and calls the static
 * providesTapToAddConnectionManager, which does the construction. Nothing is cached, so each get
 * returns whatever the companion produces for that call.
 */
package com.stripe.android.common.taptoadd;

import android.content.Context;

import app.di.provider.Provider2;

import com.stripe.android.core.Logger;
import com.stripe.android.payments.core.analytics.ErrorReporter;

import io.sentry.config.ValueBase;

import supply.Supplier2;

import kotlin.coroutines.CoroutineContext;

public final class TapToAddConnectionModule_Companion_ProvidesTapToAddConnectionManagerFactory implements Provider2 {
  private final Provider2 isStripeTerminalSdkAvailableProvider;

  private final Provider2 terminalWrapperProvider;

  private final Provider2 errorReporterProvider;

  private final Provider2 loggerProvider;

  private final Provider2 applicationContextProvider;

  /**
   * This class never resolves this provider, unlike the other eight. It is passed on as a
   * Supplier2, so the manager can read the configuration itself.
   */
  private final Provider2 paymentConfigurationProvider;

  private final Provider2 workContextProvider;

  private final Provider2 callbackRetrieverProvider;

  /**
   * Yields a TapToAddIsSimulatedProvider object, not a boolean, and get casts it to that type.
   */
  private final Provider2 isSimulatedProvider;

  private TapToAddConnectionModule_Companion_ProvidesTapToAddConnectionManagerFactory(
      Provider2 isStripeTerminalSdkAvailableProvider,
      Provider2 terminalWrapperProvider,
      Provider2 errorReporterProvider,
      Provider2 loggerProvider,
      Provider2 applicationContextProvider,
      Provider2 paymentConfigurationProvider,
      Provider2 workContextProvider,
      Provider2 callbackRetrieverProvider,
      Provider2 isSimulatedProvider) {
    this.isStripeTerminalSdkAvailableProvider = isStripeTerminalSdkAvailableProvider;
    this.terminalWrapperProvider = terminalWrapperProvider;
    this.errorReporterProvider = errorReporterProvider;
    this.loggerProvider = loggerProvider;
    this.applicationContextProvider = applicationContextProvider;
    this.paymentConfigurationProvider = paymentConfigurationProvider;
    this.workContextProvider = workContextProvider;
    this.callbackRetrieverProvider = callbackRetrieverProvider;
    this.isSimulatedProvider = isSimulatedProvider;
  }

  /**
   * The provider order here must match the constructor and get. All nine share the Provider2 type,
   * so a swapped argument still compiles and fails only as a ClassCastException when get runs.
   */
  public static TapToAddConnectionModule_Companion_ProvidesTapToAddConnectionManagerFactory create(
      Provider2 isStripeTerminalSdkAvailableProvider,
      Provider2 terminalWrapperProvider, Provider2 errorReporterProvider,
      Provider2 loggerProvider, Provider2 applicationContextProvider,
      Provider2 paymentConfigurationProvider, Provider2 workContextProvider,
      Provider2 callbackRetrieverProvider, Provider2 isSimulatedProvider) {
    return new TapToAddConnectionModule_Companion_ProvidesTapToAddConnectionManagerFactory(isStripeTerminalSdkAvailableProvider, terminalWrapperProvider, errorReporterProvider, loggerProvider, applicationContextProvider, paymentConfigurationProvider, workContextProvider, callbackRetrieverProvider, isSimulatedProvider);
  }

  /**
   * This static path is for callers that already hold the nine values. The companion's result goes
   * through ValueBase.p and is then returned unchanged.
   */
  public static TapToAddConnectionManager providesTapToAddConnectionManager(
      IsStripeTerminalSdkAvailable isStripeTerminalSdkAvailable,
      TerminalWrapper terminalWrapper, ErrorReporter errorReporter, Logger logger,
      Context applicationContext, Supplier2 paymentConfigurationProvider,
      CoroutineContext workContext,
      CreateCardPresentSetupIntentCallbackRetriever callbackRetriever,
      TapToAddIsSimulatedProvider isSimulated) {
    TapToAddConnectionManager manager = TapToAddConnectionModule.Companion.providesTapToAddConnectionManager( isStripeTerminalSdkAvailable, terminalWrapper, errorReporter, logger, applicationContext, paymentConfigurationProvider, workContext, callbackRetriever, isSimulated);
    ValueBase.p(manager);
    return manager;
  }

  @Override
  public TapToAddConnectionManager get() {
    // Arguments are resolved left to right, so the SDK availability provider is read first. A
    // provider of the wrong type throws ClassCastException at its cast, and then neither the later
    // providers nor the companion are reached.
    return providesTapToAddConnectionManager((IsStripeTerminalSdkAvailable) isStripeTerminalSdkAvailableProvider.get(), (TerminalWrapper) terminalWrapperProvider.get(), (ErrorReporter) errorReporterProvider.get(), (Logger) loggerProvider.get(), (Context) applicationContextProvider.get(), paymentConfigurationProvider, (CoroutineContext) workContextProvider.get(), (CreateCardPresentSetupIntentCallbackRetriever) callbackRetrieverProvider.get(), (TapToAddIsSimulatedProvider) isSimulatedProvider.get());
  }
}
