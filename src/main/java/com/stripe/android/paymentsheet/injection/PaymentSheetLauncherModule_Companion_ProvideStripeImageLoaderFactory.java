/*
 * Provides a StripeImageLoader built from an Android Context by the companion of
 * PaymentSheetLauncherModule. get() pulls a Context from contextProvider, casts it, and passes it
 * to the static provideStripeImageLoader. That method delegates to the companion, runs the result
 * through ValueBase.p and returns it. The companion is called again on every get().
 */
package com.stripe.android.paymentsheet.injection;

import android.content.Context;

import com.stripe.android.uicore.image.StripeImageLoader;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class PaymentSheetLauncherModule_Companion_ProvideStripeImageLoaderFactory implements Provider2 {
    /**
     * Must yield an android.content.Context, otherwise get() throws ClassCastException.
     */
    private final Provider2 contextProvider;

    private PaymentSheetLauncherModule_Companion_ProvideStripeImageLoaderFactory(Provider2 provider2) {
        this.contextProvider = provider2;
    }

    public static PaymentSheetLauncherModule_Companion_ProvideStripeImageLoaderFactory create(Provider2 provider2) {
        return new PaymentSheetLauncherModule_Companion_ProvideStripeImageLoaderFactory(provider2);
    }

    public static StripeImageLoader provideStripeImageLoader(Context context) {
        StripeImageLoader provideStripeImageLoader = PaymentSheetLauncherModule.Companion.provideStripeImageLoader(context);
        ValueBase.p(provideStripeImageLoader);
        return provideStripeImageLoader;
    }

    @Override // app.di.provider.Provider2
    public StripeImageLoader get() {
        return provideStripeImageLoader((Context) this.contextProvider.get());
    }
}
