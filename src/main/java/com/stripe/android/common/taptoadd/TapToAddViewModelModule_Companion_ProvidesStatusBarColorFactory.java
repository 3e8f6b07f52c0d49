/*
 * Supplies a status bar colour as a boxed Integer from TapToAddViewModelModule.Companion, through
 * one shared factory instance.
 */
package com.stripe.android.common.taptoadd;

import app.di.provider.g_2;

public final class TapToAddViewModelModule_Companion_ProvidesStatusBarColorFactory implements g_2 {

    public static TapToAddViewModelModule_Companion_ProvidesStatusBarColorFactory create() {
        return TapToAddViewModelModule_Companion_ProvidesStatusBarColorFactory.InstanceHolder.INSTANCE;
    }

    /**
     * The return type is Integer, not int. Since no unboxing happens here, a null from the
     * companion method passes through get() without a NullPointerException.
     */
    public static Integer providesStatusBarColor() {
        return TapToAddViewModelModule.Companion.providesStatusBarColor();
    }

    @Override
    public Integer get() {
        return providesStatusBarColor();
    }

    public static final class InstanceHolder {
        static final TapToAddViewModelModule_Companion_ProvidesStatusBarColorFactory INSTANCE = new TapToAddViewModelModule_Companion_ProvidesStatusBarColorFactory();

        private InstanceHolder() {}
    }
}
