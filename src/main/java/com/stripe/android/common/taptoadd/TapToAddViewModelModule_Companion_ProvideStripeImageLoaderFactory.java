/*
 * Produces a StripeImageLoader for a Context by calling
 * TapToAddViewModelModule.Companion.provideStripeImageLoader. Unlike the no-argument factories, it
 * keeps a g_2 for the Context, and each create() call builds a new factory. get() resolves the
 * Context and forwards it.
 */
package com.stripe.android.common.taptoadd;

import android.content.Context;

import com.stripe.android.uicore.image.StripeImageLoader;

import io.sentry.config.ValueBase;

import app.di.provider.g_2;

public final class TapToAddViewModelModule_Companion_ProvideStripeImageLoaderFactory implements g_2 {

    private final g_2 contextProvider;

    private TapToAddViewModelModule_Companion_ProvideStripeImageLoaderFactory(
            g_2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static TapToAddViewModelModule_Companion_ProvideStripeImageLoaderFactory create(
            g_2 contextProvider) {
        return new TapToAddViewModelModule_Companion_ProvideStripeImageLoaderFactory(contextProvider);
    }

    public static StripeImageLoader provideStripeImageLoader(Context context) {
        StripeImageLoader loader = TapToAddViewModelModule.Companion.provideStripeImageLoader(context);
        ValueBase.p(loader);
        return loader;
    }

    @Override
    public StripeImageLoader get() {
        // The Context is fetched from contextProvider on every get(), so the loader is always
        // built from whatever that provider yields at that moment.
        return provideStripeImageLoader(((Context) contextProvider.get()));
    }
}
