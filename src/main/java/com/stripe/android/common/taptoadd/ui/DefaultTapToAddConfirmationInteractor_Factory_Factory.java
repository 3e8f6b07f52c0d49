/*
 * Builds DefaultTapToAddConfirmationInteractor.Factory objects. create stores six providers; get()
 * resolves five of them and passes the navigator provider on unresolved, and newInstance hands
 * everything to the Factory constructor. Every get() returns a new Factory built from newly
 * resolved values.
 */
package com.stripe.android.common.taptoadd.ui;

import com.stripe.android.common.spms.CvcFormHelper;
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;
import com.stripe.android.paymentelement.confirmation.ConfirmationHandler;
import com.stripe.android.paymentsheet.analytics.EventReporter;
import kotlin.coroutines.CoroutineContext;
import app.di.provider.Provider2;
import supplier.Supplier2;

public final class DefaultTapToAddConfirmationInteractor_Factory_Factory implements Provider2 {
  /**
   * Becomes newInstance's defaultContext argument. The names differ, but the shared first position
   * is what links them.
   */
  private final Provider2<CoroutineContext> coroutineContextProvider;

  private final Provider2<CvcFormHelper.Factory> cvcFormHelperFactoryProvider;

  private final Provider2<EventReporter> eventReporterProvider;

  private final Provider2<PaymentMethodMetadata> paymentMethodMetadataProvider;

  /**
   * Passed on as a provider. Resolving it here could, through TapToAddNavigator_Factory and
   * InitialTapToAddScreenFactory, require a TapToAddConfirmationInteractor.Factory again, so the
   * Factory receives only the provider.
   */
  private final Provider2<TapToAddNavigator> tapToAddNavigatorProvider;

  private final Provider2<ConfirmationHandler> confirmationHandlerProvider;

  private DefaultTapToAddConfirmationInteractor_Factory_Factory(Provider2<CoroutineContext> coroutineContextProvider,
                                                               Provider2<PaymentMethodMetadata> paymentMethodMetadataProvider,
                                                               Provider2<CvcFormHelper.Factory> cvcFormHelperFactoryProvider,
                                                               Provider2<ConfirmationHandler> confirmationHandlerProvider,
                                                               Provider2<EventReporter> eventReporterProvider,
                                                               Provider2<TapToAddNavigator> tapToAddNavigatorProvider) {
    this.coroutineContextProvider = coroutineContextProvider;
    this.paymentMethodMetadataProvider = paymentMethodMetadataProvider;
    this.cvcFormHelperFactoryProvider = cvcFormHelperFactoryProvider;
    this.confirmationHandlerProvider = confirmationHandlerProvider;
    this.eventReporterProvider = eventReporterProvider;
    this.tapToAddNavigatorProvider = tapToAddNavigatorProvider;
  }

  /**
   * Raw Provider2 arguments follow the constructor order, with the coroutine context first and the
   * navigator last. The compiler does not check them, so a misordered call fails only later, as a
   * ClassCastException in get().
   */
  public static DefaultTapToAddConfirmationInteractor_Factory_Factory create(
      Provider2 coroutineContextProvider, Provider2 paymentMethodMetadataProvider,
      Provider2 cvcFormHelperFactoryProvider,
      Provider2 confirmationHandlerProvider, Provider2 eventReporterProvider,
      Provider2 tapToAddNavigatorProvider) {
    return new DefaultTapToAddConfirmationInteractor_Factory_Factory(coroutineContextProvider, paymentMethodMetadataProvider, cvcFormHelperFactoryProvider,
      confirmationHandlerProvider, eventReporterProvider, tapToAddNavigatorProvider);
  }

  /**
   * Static entry point for callers that already hold the values. It does no work beyond the
   * constructor call.
   */
  public static DefaultTapToAddConfirmationInteractor.Factory newInstance(
      CoroutineContext defaultContext, PaymentMethodMetadata paymentMethodMetadata,
      CvcFormHelper.Factory cvcFormHelperFactory,
      ConfirmationHandler confirmationHandler, EventReporter eventReporter,
      Supplier2<TapToAddNavigator> tapToAddNavigator) {
    return new DefaultTapToAddConfirmationInteractor.Factory(defaultContext, paymentMethodMetadata, cvcFormHelperFactory, confirmationHandler, eventReporter,
      tapToAddNavigator);
  }

  @Override
  public DefaultTapToAddConfirmationInteractor.Factory get() {
    // Each call resolves the five providers again, so a new Factory gets whatever each provider
    // returns at that moment.
    return newInstance(coroutineContextProvider.get(), paymentMethodMetadataProvider.get(),
      cvcFormHelperFactoryProvider.get(), confirmationHandlerProvider.get(), eventReporterProvider.get(), tapToAddNavigatorProvider);
  }
}
