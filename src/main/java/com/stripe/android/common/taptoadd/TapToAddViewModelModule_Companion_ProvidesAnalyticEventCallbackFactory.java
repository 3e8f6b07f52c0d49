/*
 * Looks up an AnalyticEventCallback by its String identifier through
 * TapToAddViewModelModule.Companion.providesAnalyticEventCallback. The identifier is taken from a
 * g_2 each time get() runs.
 */
package com.stripe.android.common.taptoadd;

import com.stripe.android.paymentelement.AnalyticEventCallback;

import app.di.provider.g_2;

public final class TapToAddViewModelModule_Companion_ProvidesAnalyticEventCallbackFactory implements g_2 {

    private final g_2 paymentElementCallbackIdentifierProvider;

    private TapToAddViewModelModule_Companion_ProvidesAnalyticEventCallbackFactory(
            g_2 paymentElementCallbackIdentifierProvider) {
        this.paymentElementCallbackIdentifierProvider = paymentElementCallbackIdentifierProvider;
    }

    public static TapToAddViewModelModule_Companion_ProvidesAnalyticEventCallbackFactory create(
            g_2 paymentElementCallbackIdentifierProvider) {
        return new TapToAddViewModelModule_Companion_ProvidesAnalyticEventCallbackFactory(paymentElementCallbackIdentifierProvider);
    }

    /**
     * The identifier is the only input. Nothing here memoises the lookup, so the same identifier
     * passed twice reaches the companion method twice.
     */
    public static AnalyticEventCallback providesAnalyticEventCallback(String paymentElementCallbackIdentifier) {
        return TapToAddViewModelModule.Companion.providesAnalyticEventCallback(paymentElementCallbackIdentifier);
    }

    @Override
    public AnalyticEventCallback get() {
        // The g_2 result is cast to String; a provider that yields another type fails here with a
        // ClassCastException.
        return providesAnalyticEventCallback(((String) paymentElementCallbackIdentifierProvider.get()));
    }
}
