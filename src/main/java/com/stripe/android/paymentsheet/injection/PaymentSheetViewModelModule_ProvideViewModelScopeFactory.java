/*
 * Exposes PaymentSheetViewModelModule's coroutine scope as a Provider2. get() calls the static
 * provideViewModelScope with the stored module, and that method asks the module for its scope,
 * passes it through ValueBase.p and returns it.
 */
package com.stripe.android.paymentsheet.injection;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

import kotlinx.coroutines.CoroutineScope;

public final class PaymentSheetViewModelModule_ProvideViewModelScopeFactory implements Provider2 {
    private final PaymentSheetViewModelModule module;

    private PaymentSheetViewModelModule_ProvideViewModelScopeFactory(PaymentSheetViewModelModule paymentSheetViewModelModule) {
        this.module = paymentSheetViewModelModule;
    }

    public static PaymentSheetViewModelModule_ProvideViewModelScopeFactory create(PaymentSheetViewModelModule paymentSheetViewModelModule) {
        return new PaymentSheetViewModelModule_ProvideViewModelScopeFactory(paymentSheetViewModelModule);
    }

    /**
     * Keeps no state of its own, so it also serves callers that hold the module but no factory;
     * each call asks the module anew.
     */
    public static CoroutineScope provideViewModelScope(PaymentSheetViewModelModule paymentSheetViewModelModule) {
        CoroutineScope provideViewModelScope = paymentSheetViewModelModule.provideViewModelScope();
        ValueBase.p(provideViewModelScope);
        return provideViewModelScope;
    }

    @Override // app.di.provider.Provider2
    public CoroutineScope get() {
        return provideViewModelScope(this.module);
    }
}
