/*
 * Derives the Context to inject from the Application via
 * TapToAddViewModelModule.Companion.providesContext. create stores the Application's g_2, and
 * get() resolves it and passes it on each call.
 */
package com.stripe.android.common.taptoadd;

import android.app.Application;
import android.content.Context;

import io.sentry.config.ValueBase;

import app.di.provider.g_2;

public final class TapToAddViewModelModule_Companion_ProvidesContextFactory implements g_2 {

    private final g_2 applicationProvider;

    private TapToAddViewModelModule_Companion_ProvidesContextFactory(
            g_2 applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public static TapToAddViewModelModule_Companion_ProvidesContextFactory create(
            g_2 applicationProvider) {
        return new TapToAddViewModelModule_Companion_ProvidesContextFactory(applicationProvider);
    }

    /**
     * The parameter type is Application, so only the application object can be passed in, not an
     * arbitrary Context.
     */
    public static Context providesContext(Application application) {
        Context context = TapToAddViewModelModule.Companion.providesContext(application);
        ValueBase.p(context);
        return context;
    }

    @Override
    public Context get() {
        return providesContext(((Application) applicationProvider.get()));
    }
}
