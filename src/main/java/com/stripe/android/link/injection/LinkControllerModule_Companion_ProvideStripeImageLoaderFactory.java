/*
 * Supplies a StripeImageLoader for the Link controller setup: get reads a Context from the stored
 * provider and passes it to provideStripeImageLoader. That method obtains the loader from
 * LinkControllerModule.Companion, passes it to ValueBase.p and returns the same reference.
 */
package com.stripe.android.link.injection;

import android.content.Context;

import com.stripe.android.uicore.image.StripeImageLoader;

import app.di.provider.Provider2;

public final class LinkControllerModule_Companion_ProvideStripeImageLoaderFactory implements Provider2 {
    private final Provider2 contextProvider;

    private LinkControllerModule_Companion_ProvideStripeImageLoaderFactory(Provider2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static LinkControllerModule_Companion_ProvideStripeImageLoaderFactory create(Provider2 contextProvider) {
        return new LinkControllerModule_Companion_ProvideStripeImageLoaderFactory(contextProvider);
    }

    public static StripeImageLoader provideStripeImageLoader(Context context) {
        StripeImageLoader loader = LinkControllerModule.Companion.provideStripeImageLoader(context);
        // The value returned is the loader received from the companion; any result of this call is
        // discarded.
        io.sentry.config.ValueBase.p(loader);
        return loader;
    }

    @Override
    public StripeImageLoader get() {
        return provideStripeImageLoader((Context) this.contextProvider.get());
    }
}
