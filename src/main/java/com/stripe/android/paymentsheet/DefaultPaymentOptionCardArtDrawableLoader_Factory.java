/*
 * Builds DefaultPaymentOptionCardArtDrawableLoader instances from four providers: card art
 * provider, image loader, error reporter and Context. get pulls one value from each provider and
 * hands them to newInstance, which calls the constructor, so every get yields a new loader.
 * newInstance can also be called directly with ready values.
 */
package com.stripe.android.paymentsheet;

import android.content.Context;

import com.stripe.android.payments.core.analytics.ErrorReporter;
import com.stripe.android.uicore.image.StripeImageLoader;

import app.di.provider.g_2;

public final class DefaultPaymentOptionCardArtDrawableLoader_Factory implements g_2 {
    private final g_2 contextProvider;
    private final g_2 errorReporterProvider;
    private final g_2 imageLoaderProvider;
    private final g_2 paymentOptionCardArtProvider;

    /**
     * The constructor and create take the providers in the same order in which newInstance takes
     * its values. Every provider has the same type, so the compiler would not catch two swapped
     * arguments.
     */
    private DefaultPaymentOptionCardArtDrawableLoader_Factory(g_2 paymentOptionCardArtProvider, g_2 imageLoaderProvider, g_2 errorReporterProvider, g_2 contextProvider) {
        this.paymentOptionCardArtProvider = paymentOptionCardArtProvider;
        this.imageLoaderProvider = imageLoaderProvider;
        this.errorReporterProvider = errorReporterProvider;
        this.contextProvider = contextProvider;
    }

    public static DefaultPaymentOptionCardArtDrawableLoader_Factory create(g_2 paymentOptionCardArtProvider, g_2 imageLoaderProvider, g_2 errorReporterProvider, g_2 contextProvider) {
        return new DefaultPaymentOptionCardArtDrawableLoader_Factory(paymentOptionCardArtProvider, imageLoaderProvider, errorReporterProvider, contextProvider);
    }

    public static DefaultPaymentOptionCardArtDrawableLoader newInstance(PaymentOptionCardArtProvider paymentOptionCardArtProvider, StripeImageLoader imageLoader, ErrorReporter errorReporter, Context context) {
        return new DefaultPaymentOptionCardArtDrawableLoader(paymentOptionCardArtProvider, imageLoader, errorReporter, context);
    }

    @Override
    public DefaultPaymentOptionCardArtDrawableLoader get() {
        // Providers are read left to right, and a value of the wrong type throws
        // ClassCastException at its cast.
        return newInstance((PaymentOptionCardArtProvider) this.paymentOptionCardArtProvider.get(), (StripeImageLoader) this.imageLoaderProvider.get(), (ErrorReporter) this.errorReporterProvider.get(), (Context) this.contextProvider.get());
    }
}
