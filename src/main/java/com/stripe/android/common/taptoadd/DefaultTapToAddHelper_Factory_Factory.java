/*
 * Builds DefaultTapToAddHelper.Factory objects from six providers: an Android Context, a set of
 * product usage strings, a callback identifier string, an EventReporter, a SavedStateHandle and an
 * event reporter mode. create keeps the providers, and each get call reads all six and passes them
 * in constructor order to newInstance. Nothing is cached here, so every get returns a separate
 * Factory built from the providers' current values.
 */
package com.stripe.android.common.taptoadd;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.stripe.android.paymentsheet.analytics.EventReporter;

import java.util.Set;

import app.di.provider.Provider2;

public final class DefaultTapToAddHelper_Factory_Factory implements Provider2 {
  private final Provider2 contextProvider;

  private final Provider2 productUsageProvider;

  private final Provider2 paymentElementCallbackIdentifierProvider;

  private final Provider2 eventReporterProvider;

  private final Provider2 savedStateHandleProvider;

  private final Provider2 eventModeProvider;

  private DefaultTapToAddHelper_Factory_Factory(
      Provider2 contextProvider,
      Provider2 productUsageProvider,
      Provider2 paymentElementCallbackIdentifierProvider,
      Provider2 eventReporterProvider,
      Provider2 savedStateHandleProvider,
      Provider2 eventModeProvider) {
    this.contextProvider = contextProvider;
    this.productUsageProvider = productUsageProvider;
    this.paymentElementCallbackIdentifierProvider = paymentElementCallbackIdentifierProvider;
    this.eventReporterProvider = eventReporterProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.eventModeProvider = eventModeProvider;
  }

  public static DefaultTapToAddHelper_Factory_Factory create(
      Provider2 contextProvider,
      Provider2 productUsageProvider,
      Provider2 paymentElementCallbackIdentifierProvider,
      Provider2 eventReporterProvider,
      Provider2 savedStateHandleProvider,
      Provider2 eventModeProvider) {
    return new DefaultTapToAddHelper_Factory_Factory(contextProvider, productUsageProvider, paymentElementCallbackIdentifierProvider, eventReporterProvider, savedStateHandleProvider, eventModeProvider);
  }

  /**
   * productUsage and paymentElementCallbackIdentifier are passed straight through with no copy or
   * check, so the Factory receives exactly the Set and String the caller holds.
   */
  public static DefaultTapToAddHelper.Factory newInstance(
      Context context,
      Set<String> productUsage,
      String paymentElementCallbackIdentifier,
      EventReporter eventReporter,
      SavedStateHandle savedStateHandle,
      EventReporter.Mode eventMode) {
    return new DefaultTapToAddHelper.Factory(context, productUsage, paymentElementCallbackIdentifier, eventReporter, savedStateHandle, eventMode);
  }

  @Override
  public DefaultTapToAddHelper.Factory get() {
    // The Set cast is unchecked, so a wrong element type is not caught here and only surfaces
    // where the elements are later used.
    return newInstance((Context) contextProvider.get(), (Set<String>) productUsageProvider.get(), (String) paymentElementCallbackIdentifierProvider.get(), (EventReporter) eventReporterProvider.get(), (SavedStateHandle) savedStateHandleProvider.get(), (EventReporter.Mode) eventModeProvider.get());
  }
}
