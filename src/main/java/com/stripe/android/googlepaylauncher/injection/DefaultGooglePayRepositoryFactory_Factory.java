/*
 * Builds a DefaultGooglePayRepositoryFactory from three injected providers. create only stores the
 * providers; each get call then reads a Context, a Logger and an ErrorReporter from them and hands
 * them to newInstance, which constructs a new factory object on every call.
 */
package com.stripe.android.googlepaylauncher.injection;

import android.content.Context;

import com.stripe.android.core.Logger;
import com.stripe.android.payments.core.analytics.ErrorReporter;

import app.di.provider.Provider2;

public final class DefaultGooglePayRepositoryFactory_Factory implements Provider2 {
    private final Provider2 appContextProvider;
    private final Provider2 errorReporterProvider;
    private final Provider2 loggerProvider;

    /**
     * Parameters come in context, logger, error reporter order, the same order newInstance takes;
     * the different field declaration order has no effect.
     */
    private DefaultGooglePayRepositoryFactory_Factory(Provider2 appContextProvider, Provider2 loggerProvider, Provider2 errorReporterProvider) {
        this.appContextProvider = appContextProvider;
        this.loggerProvider = loggerProvider;
        this.errorReporterProvider = errorReporterProvider;
    }

    public static DefaultGooglePayRepositoryFactory_Factory create(Provider2 appContextProvider, Provider2 loggerProvider, Provider2 errorReporterProvider) {
        return new DefaultGooglePayRepositoryFactory_Factory(appContextProvider, loggerProvider, errorReporterProvider);
    }

    public static DefaultGooglePayRepositoryFactory newInstance(Context context, Logger logger, ErrorReporter errorReporter) {
        return new DefaultGooglePayRepositoryFactory(context, logger, errorReporter);
    }

    @Override
    public DefaultGooglePayRepositoryFactory get() {
        // The providers are queried on each call and their results are cast unchecked, so a
        // provider that returns the wrong type fails here with ClassCastException.
        return newInstance((Context) this.appContextProvider.get(), (Logger) this.loggerProvider.get(), (ErrorReporter) this.errorReporterProvider.get());
    }
}
