/*
 * Supplies DefaultSheetActivityStateHolder instances built from ten dependencies, among them the
 * confirmation handler, tap-to-add helper, selection holder and launch mode. create() keeps one
 * Provider2 per dependency, and get() resolves and casts all ten and passes them to newInstance,
 * which invokes the constructor. The argument order differs from
 * DefaultSheetActivityConfirmationHelper_Factory, so a provider list cannot be copied unchanged
 * between the two factories.
 */
package com.stripe.android.paymentelement.embedded.sheet;

import app.di.provider.Provider2;

import com.stripe.android.common.taptoadd.TapToAddHelper;
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;
import com.stripe.android.paymentelement.EmbeddedPaymentElement;
import com.stripe.android.paymentelement.confirmation.ConfirmationHandler;
import com.stripe.android.paymentelement.embedded.EmbeddedLaunchMode;
import com.stripe.android.paymentelement.embedded.EmbeddedSelectionHolder;
import com.stripe.android.paymentelement.embedded.form.OnClickOverrideDelegate;
import com.stripe.android.paymentsheet.CustomerStateHolder;
import com.stripe.android.paymentsheet.analytics.EventReporter;

import kotlinx.coroutines.CoroutineScope;

public final class DefaultSheetActivityStateHolder_Factory implements Provider2 {
  /**
   * Fields are final and match the constructor parameters one for one; none is read anywhere
   * except in get().
   */
  private final Provider2 paymentMethodMetadataProvider;

  private final Provider2 selectionHolderProvider;

  private final Provider2 configurationProvider;

  private final Provider2 onClickDelegateProvider;

  private final Provider2 eventReporterProvider;

  private final Provider2 coroutineScopeProvider;

  private final Provider2 confirmationHandlerProvider;

  /**
   * Unlike the confirmation helper factory, this one also takes a TapToAddHelper provider.
   */
  private final Provider2 tapToAddHelperProvider;

  private final Provider2 customerStateHolderProvider;

  private final Provider2 launchModeProvider;

  /**
   * Private, so create() is the only entry point.
   */
  private DefaultSheetActivityStateHolder_Factory(
      Provider2 paymentMethodMetadata, Provider2 selectionHolder,
      Provider2 configuration, Provider2 onClickDelegate,
      Provider2 eventReporter, Provider2 coroutineScope,
      Provider2 confirmationHandler, Provider2 tapToAddHelper,
      Provider2 customerStateHolder, Provider2 launchMode) {
    this.paymentMethodMetadataProvider = paymentMethodMetadata;
    this.selectionHolderProvider = selectionHolder;
    this.configurationProvider = configuration;
    this.onClickDelegateProvider = onClickDelegate;
    this.eventReporterProvider = eventReporter;
    this.coroutineScopeProvider = coroutineScope;
    this.confirmationHandlerProvider = confirmationHandler;
    this.tapToAddHelperProvider = tapToAddHelper;
    this.customerStateHolderProvider = customerStateHolder;
    this.launchModeProvider = launchMode;
  }

  @Override
  public DefaultSheetActivityStateHolder get() {
    // Providers run left to right, metadata first and launch mode last. If one throws or yields
    // the wrong type, the ones after it are never called and no holder is built.
    return newInstance((PaymentMethodMetadata) paymentMethodMetadataProvider.get(), (EmbeddedSelectionHolder) selectionHolderProvider.get(), (EmbeddedPaymentElement.Configuration) configurationProvider.get(), (OnClickOverrideDelegate) onClickDelegateProvider.get(), (EventReporter) eventReporterProvider.get(), (CoroutineScope) coroutineScopeProvider.get(), (ConfirmationHandler) confirmationHandlerProvider.get(), (TapToAddHelper) tapToAddHelperProvider.get(), (CustomerStateHolder) customerStateHolderProvider.get(), (EmbeddedLaunchMode) launchModeProvider.get());
  }

  /**
   * Ten untyped Provider2 parameters: swapping two still compiles, and the mistake only shows up
   * as a ClassCastException when get() casts them.
   */
  public static DefaultSheetActivityStateHolder_Factory create(
      Provider2 paymentMethodMetadata, Provider2 selectionHolder,
      Provider2 configuration, Provider2 onClickDelegate,
      Provider2 eventReporter, Provider2 coroutineScope,
      Provider2 confirmationHandler, Provider2 tapToAddHelper,
      Provider2 customerStateHolder, Provider2 launchMode) {
    return new DefaultSheetActivityStateHolder_Factory(paymentMethodMetadata, selectionHolder, configuration, onClickDelegate, eventReporter, coroutineScope, confirmationHandler, tapToAddHelper, customerStateHolder, launchMode);
  }

  /**
   * Direct path for callers that hold typed values; here a swap between differently typed
   * parameters fails to compile.
   */
  public static DefaultSheetActivityStateHolder newInstance(
      PaymentMethodMetadata paymentMethodMetadata, EmbeddedSelectionHolder selectionHolder,
      EmbeddedPaymentElement.Configuration configuration, OnClickOverrideDelegate onClickDelegate,
      EventReporter eventReporter, CoroutineScope coroutineScope,
      ConfirmationHandler confirmationHandler, TapToAddHelper tapToAddHelper,
      CustomerStateHolder customerStateHolder, EmbeddedLaunchMode launchMode) {
    // Builds a fresh holder on every call; this factory keeps no instance.
    return new DefaultSheetActivityStateHolder(paymentMethodMetadata, selectionHolder, configuration, onClickDelegate, eventReporter, coroutineScope, confirmationHandler, tapToAddHelper, customerStateHolder, launchMode);
  }
}
