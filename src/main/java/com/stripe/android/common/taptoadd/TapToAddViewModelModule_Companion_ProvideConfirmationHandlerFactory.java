/*
 * Obtains a ConfirmationHandler by handing a ConfirmationHandler.Factory and a CoroutineScope to
 * TapToAddViewModelModule.Companion.provideConfirmationHandler. get() resolves both from their g_2
 * fields on each call, so the companion method is called anew every time. The static
 * provideConfirmationHandler can be used directly with values already resolved.
 */
package com.stripe.android.common.taptoadd;

import com.stripe.android.paymentelement.confirmation.ConfirmationHandler;

import io.sentry.config.ValueBase;

import kotlinx.coroutines.CoroutineScope;

import app.di.provider.g_2;

public final class TapToAddViewModelModule_Companion_ProvideConfirmationHandlerFactory implements g_2 {

    private final g_2 confirmationHandlerFactoryProvider;

    private final g_2 coroutineScopeProvider;

    private TapToAddViewModelModule_Companion_ProvideConfirmationHandlerFactory(
            g_2 confirmationHandlerFactoryProvider, g_2 coroutineScopeProvider) {
        this.confirmationHandlerFactoryProvider = confirmationHandlerFactoryProvider;
        this.coroutineScopeProvider = coroutineScopeProvider;
    }

    public static TapToAddViewModelModule_Companion_ProvideConfirmationHandlerFactory create(
            g_2 confirmationHandlerFactoryProvider, g_2 coroutineScopeProvider) {
        return new TapToAddViewModelModule_Companion_ProvideConfirmationHandlerFactory(confirmationHandlerFactoryProvider, coroutineScopeProvider);
    }

    /**
     * The factory comes first and the scope second, matching the companion method's parameters.
     */
    public static ConfirmationHandler provideConfirmationHandler(ConfirmationHandler.Factory confirmationHandlerFactory,
            CoroutineScope coroutineScope) {
        ConfirmationHandler handler = TapToAddViewModelModule.Companion.provideConfirmationHandler(confirmationHandlerFactory, coroutineScope);
        ValueBase.p(handler);
        return handler;
    }

    @Override
    public ConfirmationHandler get() {
        // Both g_2 results are cast before use, so a mis-wired provider fails here with a
        // ClassCastException rather than deeper inside the handler.
        return provideConfirmationHandler(((ConfirmationHandler.Factory) confirmationHandlerFactoryProvider.get()), ((CoroutineScope) coroutineScopeProvider.get()));
    }
}
