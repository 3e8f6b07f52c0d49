/*
 * Produces a PaymentConfiguration by asking a fixed module to build one from a Context that a
 * provider supplies. get looks up the Context on each call and delegates to the static method. The
 * one module instance given at creation is shared by every call.
 */
package com.stripe.android.payments.core.injection;

import android.content.Context;

import com.stripe.android.PaymentConfiguration;

import io.sentry.config.ValueBase;

import app.di.provider.g_2;

public final class PaymentConfigurationModule_ProvidePaymentConfigurationFactory implements g_2 {
    private final g_2 contextProvider;
    private final PaymentConfigurationModule module;

    private PaymentConfigurationModule_ProvidePaymentConfigurationFactory(PaymentConfigurationModule module, g_2 contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static PaymentConfigurationModule_ProvidePaymentConfigurationFactory create(PaymentConfigurationModule module, g_2 contextProvider) {
        return new PaymentConfigurationModule_ProvidePaymentConfigurationFactory(module, contextProvider);
    }

    /**
     * Static form for callers that already hold a module and a Context. The module's result passes
     * through ValueBase.p before it is returned.
     */
    public static PaymentConfiguration providePaymentConfiguration(PaymentConfigurationModule instance, Context context) {
        // A null module fails here with NullPointerException.
        PaymentConfiguration configuration = instance.providePaymentConfiguration(context);
        ValueBase.p(configuration);
        return configuration;
    }

    @Override
    public PaymentConfiguration get() {
        // The Context provider is queried before the module is called, and its value is cast to
        // Context.
        return providePaymentConfiguration(this.module, (Context) this.contextProvider.get());
    }
}
