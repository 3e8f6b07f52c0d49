/*
 * Builds DefaultSavedPaymentMethodLinkFormHelper objects from four providers: inline signup
 * availability, the Link configuration coordinator, a SavedStateHandle and a Link form element
 * factory. create keeps the providers, and get reads each of them and forwards the values in the
 * same order to newInstance, which calls the helper's constructor. A caller that already has the
 * four values can call the static newInstance and skip the providers.
 */
package com.stripe.android.common.spms;

import androidx.lifecycle.SavedStateHandle;

import com.stripe.android.link.LinkConfigurationCoordinator;

import app.di.provider.Provider2;

public final class DefaultSavedPaymentMethodLinkFormHelper_Factory implements Provider2 {
  private final Provider2 linkInlineSignupAvailabilityProvider;

  private final Provider2 linkConfigurationCoordinatorProvider;

  private final Provider2 savedStateHandleProvider;

  private final Provider2 linkFormElementFactoryProvider;

  private DefaultSavedPaymentMethodLinkFormHelper_Factory(
      Provider2 linkInlineSignupAvailabilityProvider,
      Provider2 linkConfigurationCoordinatorProvider,
      Provider2 savedStateHandleProvider,
      Provider2 linkFormElementFactoryProvider) {
    this.linkInlineSignupAvailabilityProvider = linkInlineSignupAvailabilityProvider;
    this.linkConfigurationCoordinatorProvider = linkConfigurationCoordinatorProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.linkFormElementFactoryProvider = linkFormElementFactoryProvider;
  }

  public static DefaultSavedPaymentMethodLinkFormHelper_Factory create(
      Provider2 linkInlineSignupAvailabilityProvider,
      Provider2 linkConfigurationCoordinatorProvider,
      Provider2 savedStateHandleProvider,
      Provider2 linkFormElementFactoryProvider) {
    return new DefaultSavedPaymentMethodLinkFormHelper_Factory(linkInlineSignupAvailabilityProvider, linkConfigurationCoordinatorProvider, savedStateHandleProvider, linkFormElementFactoryProvider);
  }

  /**
   * The parameter order matches the helper constructor's, and get relies on it by passing the
   * provider values positionally.
   */
  public static DefaultSavedPaymentMethodLinkFormHelper newInstance(
      LinkInlineSignupAvailability linkInlineSignupAvailability,
      LinkConfigurationCoordinator linkConfigurationCoordinator,
      SavedStateHandle savedStateHandle,
      LinkFormElementFactory linkFormElementFactory) {
    return new DefaultSavedPaymentMethodLinkFormHelper(linkInlineSignupAvailability, linkConfigurationCoordinator, savedStateHandle, linkFormElementFactory);
  }

  @Override
  public DefaultSavedPaymentMethodLinkFormHelper get() {
    // Arguments are evaluated left to right, so the availability provider is queried first. Each
    // call yields a new helper, and a provider that returns the wrong type throws
    // ClassCastException at its cast, before the later providers are read.
    return newInstance((LinkInlineSignupAvailability) linkInlineSignupAvailabilityProvider.get(), (LinkConfigurationCoordinator) linkConfigurationCoordinatorProvider.get(), (SavedStateHandle) savedStateHandleProvider.get(), (LinkFormElementFactory) linkFormElementFactoryProvider.get());
  }
}
