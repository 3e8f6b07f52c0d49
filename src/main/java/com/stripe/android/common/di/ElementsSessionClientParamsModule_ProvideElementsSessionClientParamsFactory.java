/*
 * Produces ElementsSessionClientParams by delegating to the singleton
 * ElementsSessionClientParamsModule.INSTANCE. get() reads the app id straight away but hands the
 * session-id provider itself over as the supplier, so the session id is not read when the params
 * are built.
 */
package com.stripe.android.common.di;

import com.stripe.android.paymentsheet.repositories.ElementsSessionClientParams;

import app.di.provider.Provider2;

import supplier.Supplier2;

public final class ElementsSessionClientParamsModule_ProvideElementsSessionClientParamsFactory implements Provider2 {
    private final Provider2 appIdProvider;
    private final Provider2 mobileSessionIdProvider;

    private ElementsSessionClientParamsModule_ProvideElementsSessionClientParamsFactory(Provider2 appIdProvider, Provider2 mobileSessionIdProvider) {
        this.appIdProvider = appIdProvider;
        this.mobileSessionIdProvider = mobileSessionIdProvider;
    }

    public static ElementsSessionClientParamsModule_ProvideElementsSessionClientParamsFactory create(Provider2 appIdProvider, Provider2 mobileSessionIdProvider) {
        return new ElementsSessionClientParamsModule_ProvideElementsSessionClientParamsFactory(appIdProvider, mobileSessionIdProvider);
    }

    /**
     * Static entry point that lets a caller holding a String and a Supplier2 build the params
     * without a factory instance.
     */
    public static ElementsSessionClientParams provideElementsSessionClientParams(String appId, Supplier2 mobileSessionIdSupplier) {
        ElementsSessionClientParams provideElementsSessionClientParams = ElementsSessionClientParamsModule.INSTANCE.provideElementsSessionClientParams(appId, mobileSessionIdSupplier);
        io.sentry.config.ValueBase.p(provideElementsSessionClientParams);
        return provideElementsSessionClientParams;
    }

    @Override
    public ElementsSessionClientParams get() {
        // Only appIdProvider is invoked here. mobileSessionIdProvider is passed on unread, which
        // relies on a Provider2 being usable as a Supplier2.
        return provideElementsSessionClientParams((String) this.appIdProvider.get(), this.mobileSessionIdProvider);
    }
}
