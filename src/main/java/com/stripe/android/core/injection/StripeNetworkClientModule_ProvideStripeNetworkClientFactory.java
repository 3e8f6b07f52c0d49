/*
 * Dependency-injection factory that builds a StripeNetworkClient by taking a logger and a work
 * context from two providers and handing them to the module. get delegates to the static
 * provideStripeNetworkClient, so the provider route and the direct route run the same module call
 * and the same ValueBase.p step. Instances are created only through create.
 */
package com.stripe.android.core.injection;

import at.h_2;

import com.stripe.android.core.Logger;
import com.stripe.android.core.networking.StripeNetworkClient;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class StripeNetworkClientModule_ProvideStripeNetworkClientFactory implements Provider2 {
    private final StripeNetworkClientModule module;
    private final Provider2 loggerProvider;
    private final Provider2 workContextProvider;

    /**
     * Private, so create is the only way to obtain an instance.
     */
    private StripeNetworkClientModule_ProvideStripeNetworkClientFactory(StripeNetworkClientModule stripeNetworkClientModule, Provider2 provider, Provider2 provider2) {
        this.module = stripeNetworkClientModule;
        this.loggerProvider = provider;
        this.workContextProvider = provider2;
    }

    public static StripeNetworkClientModule_ProvideStripeNetworkClientFactory create(StripeNetworkClientModule stripeNetworkClientModule, Provider2 provider, Provider2 provider2) {
        return new StripeNetworkClientModule_ProvideStripeNetworkClientFactory(stripeNetworkClientModule, provider, provider2);
    }

    /**
     * Lets a caller that already holds a logger and work context build the client without going
     * through providers. The client is passed to ValueBase.p before it is returned.
     */
    public static StripeNetworkClient provideStripeNetworkClient(StripeNetworkClientModule stripeNetworkClientModule, Logger logger, h_2 coroutineContext) {
        StripeNetworkClient client = stripeNetworkClientModule.provideStripeNetworkClient(logger, coroutineContext);
        ValueBase.p(client);
        return client;
    }

    /**
     * Nothing is cached. Each call reads both providers again, logger first because Java evaluates
     * arguments left to right, and then calls the module again.
     */
    @Override
    public StripeNetworkClient get() {
        return provideStripeNetworkClient(this.module, (Logger) this.loggerProvider.get(), (h_2) this.workContextProvider.get());
    }
}
