package com.stripe.android.payments.core.injection;

import kotlin.jvm.functions.Function0;

import app.di.provider.g_2;

import ts.a_2;

/**
 * Supplies the Stripe account id as a Function0<String>. The value comes from invoking the
 * returned function, not from get() itself.
 */
public final class PaymentConfigurationModule_ProvideStripeAccountIdFactory implements g_2 {
    private final PaymentConfigurationModule module;
    private final g_2 paymentConfigurationProvider;

    private PaymentConfigurationModule_ProvideStripeAccountIdFactory(PaymentConfigurationModule module, g_2 paymentConfigurationProvider) {
        this.module = module;
        this.paymentConfigurationProvider = paymentConfigurationProvider;
    }

    public static PaymentConfigurationModule_ProvideStripeAccountIdFactory create(PaymentConfigurationModule module, g_2 paymentConfigurationProvider) {
        return new PaymentConfigurationModule_ProvideStripeAccountIdFactory(module, paymentConfigurationProvider);
    }

    /**
     * Static form for callers that hold a configuration directly. The module's function is passed
     * through io.sentry.config.ValueBase.p and returned as the same reference.
     */
    public static Function0<String> provideStripeAccountId(PaymentConfigurationModule instance, a_2 paymentConfiguration) {
        Function0<String> function = instance.provideStripeAccountId(paymentConfiguration);
        io.sentry.config.ValueBase.p(function);
        return (Function0) function;
    }

    @Override
    public Function0<String> get() {
        // The provider's current value is handed over.
        return provideStripeAccountId(this.module, (a_2) this.paymentConfigurationProvider.get());
    }
}
