/*
 * Exposes PaymentOptionsViewModelModule's coroutine scope through the Provider2 interface. get()
 * forwards to the static provideViewModelScope, which asks the module for its scope, passes it
 * through ValueBase.p and returns it. Nothing is cached here, so each get() asks the module again.
 */
package com.stripe.android.paymentsheet.injection;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

import kotlinx.coroutines.CoroutineScope;

public final class PaymentOptionsViewModelModule_ProvideViewModelScopeFactory implements Provider2 {
    private final PaymentOptionsViewModelModule module;

    private PaymentOptionsViewModelModule_ProvideViewModelScopeFactory(PaymentOptionsViewModelModule paymentOptionsViewModelModule) {
        this.module = paymentOptionsViewModelModule;
    }

    public static PaymentOptionsViewModelModule_ProvideViewModelScopeFactory create(PaymentOptionsViewModelModule paymentOptionsViewModelModule) {
        return new PaymentOptionsViewModelModule_ProvideViewModelScopeFactory(paymentOptionsViewModelModule);
    }

    /**
     * Callable without a factory instance when the caller already holds the module.
     */
    public static CoroutineScope provideViewModelScope(PaymentOptionsViewModelModule paymentOptionsViewModelModule) {
        CoroutineScope provideViewModelScope = paymentOptionsViewModelModule.provideViewModelScope();
        ValueBase.p(provideViewModelScope);
        return provideViewModelScope;
    }

    @Override // app.di.provider.Provider2
    public CoroutineScope get() {
        return provideViewModelScope(this.module);
    }
}
