/*
 * Hands out a DurationProvider from TapToAddViewModelModule.Companion. The factory takes no
 * inputs, so the single instance in InstanceHolder serves every create() call.
 */
package com.stripe.android.common.taptoadd;

import com.stripe.android.core.utils.DurationProvider;

import io.sentry.config.ValueBase;

import app.di.provider.g_2;

public final class TapToAddViewModelModule_Companion_ProvideDurationProviderFactory implements g_2 {

    public static TapToAddViewModelModule_Companion_ProvideDurationProviderFactory create() {
        return TapToAddViewModelModule_Companion_ProvideDurationProviderFactory.InstanceHolder.INSTANCE;
    }

    /**
     * Calls the companion method on each invocation. No DurationProvider is cached here, so
     * whether callers share one depends on the companion method.
     */
    public static DurationProvider provideDurationProvider() {
        DurationProvider provider = TapToAddViewModelModule.Companion.provideDurationProvider();
        ValueBase.p(provider);
        return provider;
    }

    @Override
    public DurationProvider get() {
        return provideDurationProvider();
    }

    /**
     * The holder class keeps INSTANCE lazy: it is built on first access from create() and reused
     * after that.
     */
    public static final class InstanceHolder {
        static final TapToAddViewModelModule_Companion_ProvideDurationProviderFactory INSTANCE = new TapToAddViewModelModule_Companion_ProvideDurationProviderFactory();

        private InstanceHolder() {}
    }
}
