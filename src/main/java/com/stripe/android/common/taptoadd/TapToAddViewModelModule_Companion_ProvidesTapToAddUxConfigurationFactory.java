/*
 * Provides the TapToPayUxConfiguration used by tap-to-add, taken from
 * TapToAddViewModelModule.Companion. It has no inputs, so create() hands out a single shared
 * factory.
 */
package com.stripe.android.common.taptoadd;

import com.stripe.stripeterminal.external.models.TapToPayUxConfiguration;

import io.sentry.config.ValueBase;

import app.di.provider.g_2;

public final class TapToAddViewModelModule_Companion_ProvidesTapToAddUxConfigurationFactory implements g_2 {

    public static TapToAddViewModelModule_Companion_ProvidesTapToAddUxConfigurationFactory create() {
        return TapToAddViewModelModule_Companion_ProvidesTapToAddUxConfigurationFactory.InstanceHolder.INSTANCE;
    }

    /**
     * Each call asks the companion method again. This wrapper stores no configuration, so whether
     * callers share one depends on the companion method.
     */
    public static TapToPayUxConfiguration providesTapToAddUxConfiguration() {
        TapToPayUxConfiguration configuration = TapToAddViewModelModule.Companion.providesTapToAddUxConfiguration();
        ValueBase.p(configuration);
        return configuration;
    }

    @Override
    public TapToPayUxConfiguration get() {
        return providesTapToAddUxConfiguration();
    }

    /**
     * The holder is initialised on first use from create(), which makes INSTANCE a lazily built
     * singleton.
     */
    public static final class InstanceHolder {
        static final TapToAddViewModelModule_Companion_ProvidesTapToAddUxConfigurationFactory INSTANCE = new TapToAddViewModelModule_Companion_ProvidesTapToAddUxConfigurationFactory();

        private InstanceHolder() {}
    }
}
