/*
 * Supplies the allows-manual-confirmation flag from TapToAddViewModelModule.Companion. It needs no
 * inputs and works through one shared factory instance kept in InstanceHolder.
 */
package com.stripe.android.common.taptoadd;

import app.di.provider.g_2;

public final class TapToAddViewModelModule_Companion_ProvideAllowsManualConfirmationFactory implements g_2 {

    public static TapToAddViewModelModule_Companion_ProvideAllowsManualConfirmationFactory create(
            ) {
        return TapToAddViewModelModule_Companion_ProvideAllowsManualConfirmationFactory.InstanceHolder.INSTANCE;
    }

    public static boolean provideAllowsManualConfirmation() {
        return TapToAddViewModelModule.Companion.provideAllowsManualConfirmation();
    }

    /**
     * The primitive boolean from provideAllowsManualConfirmation is boxed into a Boolean, so
     * callers of get() receive an object.
     */
    @Override
    public Boolean get() {
        return provideAllowsManualConfirmation();
    }

    /**
     * INSTANCE is built only when InstanceHolder is first touched, which create() does. JVM class
     * initialisation makes that construction happen once.
     */
    public static final class InstanceHolder {
        static final TapToAddViewModelModule_Companion_ProvideAllowsManualConfirmationFactory INSTANCE = new TapToAddViewModelModule_Companion_ProvideAllowsManualConfirmationFactory();

        private InstanceHolder() {}
    }
}
