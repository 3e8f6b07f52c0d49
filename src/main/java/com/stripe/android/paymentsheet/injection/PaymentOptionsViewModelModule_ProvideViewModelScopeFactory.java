package com.stripe.android.paymentsheet.injection;

import io.sentry.config.a_2;

import app.di.provider.Provider2;

import tw.a0_2;

/**
 * Provider that needs only the module. Each get() calls provideViewModelScope again and nothing is
 * cached here, so any sharing of the scope is up to the module.
 */
public final class PaymentOptionsViewModelModule_ProvideViewModelScopeFactory implements Provider2 {
    private final PaymentOptionsViewModelModule module;

    private PaymentOptionsViewModelModule_ProvideViewModelScopeFactory(PaymentOptionsViewModelModule paymentOptionsViewModelModule) {
        this.module = paymentOptionsViewModelModule;
    }

    public static PaymentOptionsViewModelModule_ProvideViewModelScopeFactory create(PaymentOptionsViewModelModule paymentOptionsViewModelModule) {
        return new PaymentOptionsViewModelModule_ProvideViewModelScopeFactory(paymentOptionsViewModelModule);
    }

    public static a0_2 provideViewModelScope(PaymentOptionsViewModelModule paymentOptionsViewModelModule) {
        a0_2 provideViewModelScope = paymentOptionsViewModelModule.provideViewModelScope();
        a_2.p(provideViewModelScope);
        return provideViewModelScope;
    }

    @Override // app.di.provider.Provider2
    public a0_2 get() {
        return provideViewModelScope(this.module);
    }
}
