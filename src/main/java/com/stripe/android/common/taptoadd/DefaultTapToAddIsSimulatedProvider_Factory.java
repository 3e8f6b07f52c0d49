/*
 * Builds DefaultTapToAddIsSimulatedProvider objects from an application Context and a payment
 * configuration supplier.
 */
package com.stripe.android.common.taptoadd;

import android.content.Context;

import app.di.provider.Provider2;

import supply.Supplier2;

public final class DefaultTapToAddIsSimulatedProvider_Factory implements Provider2 {
  private final Provider2 applicationContextProvider;

  private final Provider2 paymentConfigurationProvider;

  private DefaultTapToAddIsSimulatedProvider_Factory(
      Provider2 applicationContextProvider,
      Provider2 paymentConfigurationProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.paymentConfigurationProvider = paymentConfigurationProvider;
  }

  public static DefaultTapToAddIsSimulatedProvider_Factory create(
      Provider2 applicationContextProvider,
      Provider2 paymentConfigurationProvider) {
    return new DefaultTapToAddIsSimulatedProvider_Factory(applicationContextProvider, paymentConfigurationProvider);
  }

  /**
   * Takes a Supplier2 rather than a resolved configuration, which is why get can pass its
   * Provider2 field directly.
   */
  public static DefaultTapToAddIsSimulatedProvider newInstance(Context applicationContext,
      Supplier2 paymentConfigurationProvider) {
    return new DefaultTapToAddIsSimulatedProvider(applicationContext, paymentConfigurationProvider);
  }

  @Override
  public DefaultTapToAddIsSimulatedProvider get() {
    // Only the Context is resolved here. The configuration provider object itself is handed over
    // as a Supplier2, so reading the configuration is left to the created object rather than done
    // by get.
    return newInstance((Context) applicationContextProvider.get(), paymentConfigurationProvider);
  }
}
