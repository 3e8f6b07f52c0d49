/*
 * Provides the EmbeddedNavigator for the embedded activity's injection graph. create stores five
 * providers; each get call reads four of them directly, wraps the fifth (the form screen) as a
 * Lazy, and passes all five to provideEmbeddedNavigator, which asks the module's Companion to
 * build the navigator. The form screen is thus handed over as a Lazy rather than as a value
 * obtained during get.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.paymentelement.embedded.manage.InitialManageScreenFactory;
import com.stripe.android.paymentelement.embedded.sheet.EmbeddedNavigator;
import com.stripe.android.paymentsheet.analytics.EventReporter;

import kotlinx.coroutines.CoroutineScope;

import io.sentry.config.ValueBase;

import app.di.lazy.Lazy;

import app.di.provider.DoubleCheckProvider;
import app.di.provider.Provider2;

public final class EmbeddedActivityModule_Companion_ProvideEmbeddedNavigatorFactory implements Provider2 {
  private final Provider2<EmbeddedLaunchMode> launchModeProvider;

  /**
   * Declared as a raw Provider2, unlike the other fields, and used in get only as the input to
   * DoubleCheckProvider.asLazy.
   */
  private final Provider2 formScreenProvider;

  private final Provider2<InitialManageScreenFactory> initialManageScreenFactoryProvider;

  private final Provider2<CoroutineScope> viewModelScopeProvider;

  private final Provider2<EventReporter> eventReporterProvider;

  private EmbeddedActivityModule_Companion_ProvideEmbeddedNavigatorFactory(
      Provider2<EmbeddedLaunchMode> launchModeProvider,
      Provider2 formScreenProvider,
      Provider2<InitialManageScreenFactory> initialManageScreenFactoryProvider,
      Provider2<CoroutineScope> viewModelScopeProvider,
      Provider2<EventReporter> eventReporterProvider) {
    this.launchModeProvider = launchModeProvider;
    this.formScreenProvider = formScreenProvider;
    this.initialManageScreenFactoryProvider = initialManageScreenFactoryProvider;
    this.viewModelScopeProvider = viewModelScopeProvider;
    this.eventReporterProvider = eventReporterProvider;
  }

  @Override
  public EmbeddedNavigator get() {
    // get is not called on formScreenProvider here; it goes to DoubleCheckProvider.asLazy and the
    // resulting Lazy is passed in its place, while the other four providers are read right away.
    return provideEmbeddedNavigator(launchModeProvider.get(), DoubleCheckProvider.asLazy(formScreenProvider), initialManageScreenFactoryProvider.get(), viewModelScopeProvider.get(), eventReporterProvider.get());
  }

  public static EmbeddedActivityModule_Companion_ProvideEmbeddedNavigatorFactory create(
      Provider2<EmbeddedLaunchMode> launchModeProvider,
      Provider2 formScreenProvider,
      Provider2<InitialManageScreenFactory> initialManageScreenFactoryProvider,
      Provider2<CoroutineScope> viewModelScopeProvider,
      Provider2<EventReporter> eventReporterProvider) {
    return new EmbeddedActivityModule_Companion_ProvideEmbeddedNavigatorFactory(launchModeProvider, formScreenProvider, initialManageScreenFactoryProvider, viewModelScopeProvider, eventReporterProvider);
  }

  /**
   * The Lazy is passed on exactly as received. The navigator passes through ValueBase.p before it is
   * returned.
   */
  public static EmbeddedNavigator provideEmbeddedNavigator(EmbeddedLaunchMode launchMode,
      Lazy formScreen, InitialManageScreenFactory initialManageScreenFactory,
      CoroutineScope viewModelScope, EventReporter eventReporter) {
    EmbeddedNavigator navigator = EmbeddedActivityModule.Companion.provideEmbeddedNavigator(launchMode, formScreen, initialManageScreenFactory, viewModelScope, eventReporter);
    ValueBase.p(navigator);
    return navigator;
  }
}
