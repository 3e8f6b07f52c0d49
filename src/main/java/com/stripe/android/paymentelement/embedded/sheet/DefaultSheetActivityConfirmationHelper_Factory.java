/*
 * Builds DefaultSheetActivityConfirmationHelper instances from ten injected dependencies. create()
 * stores one Provider2 per dependency without resolving any. get() resolves them in a fixed order,
 * casts each to its declared type and forwards them to newInstance, which calls the helper's
 * constructor directly. Callers that already hold the ten values can use newInstance and skip the
 * providers. Unlike the EmbeddedActivityModule factories, this one does not pass its result
 * through ValueBase.p.
 */
package com.stripe.android.paymentelement.embedded.sheet;

import app.di.provider.Provider2;

import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;
import com.stripe.android.paymentelement.EmbeddedPaymentElement;
import com.stripe.android.paymentelement.confirmation.ConfirmationHandler;
import com.stripe.android.paymentelement.embedded.EmbeddedLaunchMode;
import com.stripe.android.paymentelement.embedded.EmbeddedSelectionHolder;
import com.stripe.android.paymentelement.embedded.form.OnClickOverrideDelegate;
import com.stripe.android.paymentsheet.CustomerStateHolder;
import com.stripe.android.paymentsheet.analytics.EventReporter;

import kotlinx.coroutines.CoroutineScope;

public final class DefaultSheetActivityConfirmationHelper_Factory implements Provider2 {
  /**
   * Fields are final and set once, so a factory always yields helpers wired to the same ten
   * providers.
   */
  private final Provider2 paymentMethodMetadataProvider;

  private final Provider2 confirmationHandlerProvider;

  private final Provider2 configurationProvider;

  private final Provider2 selectionHolderProvider;

  private final Provider2 stateHelperProvider;

  private final Provider2 onClickDelegateProvider;

  private final Provider2 eventReporterProvider;

  private final Provider2 customerStateHolderProvider;

  private final Provider2 coroutineScopeProvider;

  private final Provider2 launchModeProvider;

  /**
   * Private; instances are made only through create().
   */
  private DefaultSheetActivityConfirmationHelper_Factory(
      Provider2 paymentMethodMetadata, Provider2 confirmationHandler,
      Provider2 configuration, Provider2 selectionHolder,
      Provider2 stateHelper, Provider2 onClickDelegate,
      Provider2 eventReporter, Provider2 customerStateHolder,
      Provider2 coroutineScope, Provider2 launchMode) {
    this.paymentMethodMetadataProvider = paymentMethodMetadata;
    this.confirmationHandlerProvider = confirmationHandler;
    this.configurationProvider = configuration;
    this.selectionHolderProvider = selectionHolder;
    this.stateHelperProvider = stateHelper;
    this.onClickDelegateProvider = onClickDelegate;
    this.eventReporterProvider = eventReporter;
    this.customerStateHolderProvider = customerStateHolder;
    this.coroutineScopeProvider = coroutineScope;
    this.launchModeProvider = launchMode;
  }

  @Override
  public DefaultSheetActivityConfirmationHelper get() {
    // Arguments are evaluated left to right, so metadata is fetched first and launch mode last. A
    // provider returning the wrong type throws ClassCastException and stops the later providers
    // from being called.
    return newInstance((PaymentMethodMetadata) paymentMethodMetadataProvider.get(), (ConfirmationHandler) confirmationHandlerProvider.get(), (EmbeddedPaymentElement.Configuration) configurationProvider.get(), (EmbeddedSelectionHolder) selectionHolderProvider.get(), (SheetActivityStateHolder) stateHelperProvider.get(), (OnClickOverrideDelegate) onClickDelegateProvider.get(), (EventReporter) eventReporterProvider.get(), (CustomerStateHolder) customerStateHolderProvider.get(), (CoroutineScope) coroutineScopeProvider.get(), (EmbeddedLaunchMode) launchModeProvider.get());
  }

  /**
   * Every parameter is a Provider2, so the compiler cannot catch two swapped arguments; the order
   * must stay the same as in the constructor and in get().
   */
  public static DefaultSheetActivityConfirmationHelper_Factory create(
      Provider2 paymentMethodMetadata, Provider2 confirmationHandler,
      Provider2 configuration, Provider2 selectionHolder,
      Provider2 stateHelper, Provider2 onClickDelegate,
      Provider2 eventReporter, Provider2 customerStateHolder,
      Provider2 coroutineScope, Provider2 launchMode) {
    return new DefaultSheetActivityConfirmationHelper_Factory(paymentMethodMetadata, confirmationHandler, configuration, selectionHolder, stateHelper, onClickDelegate, eventReporter, customerStateHolder, coroutineScope, launchMode);
  }

  /**
   * The typed parameters mirror the constructor, so a reordering here is caught at compile time
   * wherever the types differ.
   */
  public static DefaultSheetActivityConfirmationHelper newInstance(
      PaymentMethodMetadata paymentMethodMetadata, ConfirmationHandler confirmationHandler,
      EmbeddedPaymentElement.Configuration configuration, EmbeddedSelectionHolder selectionHolder,
      SheetActivityStateHolder stateHelper, OnClickOverrideDelegate onClickDelegate,
      EventReporter eventReporter, CustomerStateHolder customerStateHolder,
      CoroutineScope coroutineScope, EmbeddedLaunchMode launchMode) {
    // A new helper on every call; no caching happens here.
    return new DefaultSheetActivityConfirmationHelper(paymentMethodMetadata, confirmationHandler, configuration, selectionHolder, stateHelper, onClickDelegate, eventReporter, customerStateHolder, coroutineScope, launchMode);
  }
}
