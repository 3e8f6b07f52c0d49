/*
 * Injection factory that fetches a Context from its provider and passes it to the companion's
 * provideStripeImageLoader. The loader goes through ValueBase.p before it is returned.
 */
package com.stripe.android.customersheet.injection;

import android.content.Context;

import com.stripe.android.uicore.image.StripeImageLoader;

import app.di.provider.Provider2;

public final class CustomerSheetViewModelModule_Companion_ProvideStripeImageLoaderFactory implements Provider2 {
    private final Provider2 contextProvider;

    private CustomerSheetViewModelModule_Companion_ProvideStripeImageLoaderFactory(Provider2 provider) {
        this.contextProvider = provider;
    }

    public static CustomerSheetViewModelModule_Companion_ProvideStripeImageLoaderFactory create(Provider2 provider) {
        return new CustomerSheetViewModelModule_Companion_ProvideStripeImageLoaderFactory(provider);
    }

    /**
     * Static route for callers that already hold a Context; get goes through it as well, so both
     * routes run the ValueBase.p step.
     */
    public static StripeImageLoader provideStripeImageLoader(Context context) {
        StripeImageLoader loader = CustomerSheetViewModelModule.Companion_2.provideStripeImageLoader(context);
        io.sentry.config.ValueBase.p(loader);
        return loader;
    }

    /**
     * No loader is kept between calls; each get fetches the Context again and builds through the
     * companion again.
     */
    @Override
    public StripeImageLoader get() {
        return provideStripeImageLoader((Context) this.contextProvider.get());
    }
}
