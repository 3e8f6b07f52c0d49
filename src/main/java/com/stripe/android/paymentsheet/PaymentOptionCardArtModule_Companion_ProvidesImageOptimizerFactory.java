/*
 * Supplies an ImageOptimizer from the module's companion and needs no inputs, so one shared
 * factory instance serves every caller. get and the static method both pass the companion's result
 * through ValueBase.p before returning it.
 */
package com.stripe.android.paymentsheet;

import com.stripe.android.uicore.image.ImageOptimizer;

import app.di.provider.g_2;

public final class PaymentOptionCardArtModule_Companion_ProvidesImageOptimizerFactory implements g_2 {

    /**
     * The nested holder keeps the single instance, which the JVM creates when create first touches
     * InstanceHolder.
     */
    public static final class InstanceHolder {
        static final PaymentOptionCardArtModule_Companion_ProvidesImageOptimizerFactory INSTANCE = new PaymentOptionCardArtModule_Companion_ProvidesImageOptimizerFactory();

        private InstanceHolder() {
        }
    }

    public static PaymentOptionCardArtModule_Companion_ProvidesImageOptimizerFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static ImageOptimizer providesImageOptimizer() {
        ImageOptimizer optimizer = PaymentOptionCardArtModule.Companion.providesImageOptimizer();
        io.sentry.config.ValueBase.p(optimizer);
        return optimizer;
    }

    @Override
    public ImageOptimizer get() {
        return providesImageOptimizer();
    }
}
