package com.stripe.android.payments.core.injection;

import kotlin.jvm.functions.Function0;

import app.di.provider.g_2;

import ts.a_2;

/**
 * Supplies the publishable key as a Function0<String>. get() itself yields no string; the key
 * comes from invoking the returned function.
 */
public final class PaymentConfigurationModule_ProvidePublishableKeyFactory implements g_2 {
    private final PaymentConfigurationModule module;
    private final g_2 paymentConfigurationProvider;

    private PaymentConfigurationModule_ProvidePublishableKeyFactory(PaymentConfigurationModule module, g_2 paymentConfigurationProvider) {
        this.module = module;
        this.paymentConfigurationProvider = paymentConfigurationProvider;
    }

    public static PaymentConfigurationModule_ProvidePublishableKeyFactory create(PaymentConfigurationModule module, g_2 paymentConfigurationProvider) {
        return new PaymentConfigurationModule_ProvidePublishableKeyFactory(module, paymentConfigurationProvider);
    }

    /**
     * Static form for callers that hold a configuration directly. The returned reference is the
     * module's own function after it passes through io.sentry.config.ValueBase.p; the cast does not
     * change it.
     */
    public static Function0<String> providePublishableKey(PaymentConfigurationModule instance, a_2 paymentConfiguration) {
        Function0<String> function = instance.providePublishableKey(paymentConfiguration);
        io.sentry.config.ValueBase.p(function);
        return (Function0) function;
    }

    @Override
    public Function0<String> get() {
        // The provider's current value is handed over, not the provider itself.
        return providePublishableKey(this.module, (a_2) this.paymentConfigurationProvider.get());
    }
}
