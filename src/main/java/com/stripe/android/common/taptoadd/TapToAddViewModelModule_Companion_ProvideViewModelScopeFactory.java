/*
 * Returns the CoroutineScope from TapToAddViewModelModule.Companion.provideViewModelScope. It has
 * no inputs, so create() hands out the one shared factory instance from InstanceHolder.
 */
package com.stripe.android.common.taptoadd;

import io.sentry.config.ValueBase;

import kotlinx.coroutines.CoroutineScope;

import app.di.provider.g_2;

public final class TapToAddViewModelModule_Companion_ProvideViewModelScopeFactory implements g_2 {

    public static TapToAddViewModelModule_Companion_ProvideViewModelScopeFactory create() {
        return TapToAddViewModelModule_Companion_ProvideViewModelScopeFactory.InstanceHolder.INSTANCE;
    }

    /**
     * Each call reaches the companion method again; this factory keeps no reference to a scope
     * between calls.
     */
    public static CoroutineScope provideViewModelScope() {
        CoroutineScope scope = TapToAddViewModelModule.Companion.provideViewModelScope();
        ValueBase.p(scope);
        return scope;
    }

    @Override
    public CoroutineScope get() {
        return provideViewModelScope();
    }

    /**
     * Lazily initialised singleton holder; its private constructor stops it from being
     * instantiated.
     */
    public static final class InstanceHolder {
        static final TapToAddViewModelModule_Companion_ProvideViewModelScopeFactory INSTANCE = new TapToAddViewModelModule_Companion_ProvideViewModelScopeFactory();

        private InstanceHolder() {}
    }
}
