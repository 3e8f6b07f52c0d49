/*
 * Creates a DefaultPaymentOptionCardArtProvider around an ImageOptimizer taken from a single
 * provider. get asks that provider every time and builds a new object, while newInstance skips the
 * provider for callers that already hold an optimizer.
 */
package com.stripe.android.paymentsheet;

import com.stripe.android.uicore.image.ImageOptimizer;

import app.di.provider.g_2;

public final class DefaultPaymentOptionCardArtProvider_Factory implements g_2 {
    private final g_2 imageOptimizerProvider;

    private DefaultPaymentOptionCardArtProvider_Factory(g_2 imageOptimizerProvider) {
        this.imageOptimizerProvider = imageOptimizerProvider;
    }

    public static DefaultPaymentOptionCardArtProvider_Factory create(g_2 imageOptimizerProvider) {
        return new DefaultPaymentOptionCardArtProvider_Factory(imageOptimizerProvider);
    }

    public static DefaultPaymentOptionCardArtProvider newInstance(ImageOptimizer imageOptimizer) {
        return new DefaultPaymentOptionCardArtProvider(imageOptimizer);
    }

    @Override
    public DefaultPaymentOptionCardArtProvider get() {
        // A provider value that is not an ImageOptimizer throws ClassCastException here.
        return newInstance((ImageOptimizer) this.imageOptimizerProvider.get());
    }
}
