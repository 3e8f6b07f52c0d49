/*
 * Exposes the enabled-logging flag from TapToAddViewModelModule.Companion through a single
 * stateless factory instance reached via create().
 */
package com.stripe.android.common.taptoadd;

import app.di.provider.g_2;

public final class TapToAddViewModelModule_Companion_ProvideEnabledLoggingFactory implements g_2 {

    public static TapToAddViewModelModule_Companion_ProvideEnabledLoggingFactory create() {
        return TapToAddViewModelModule_Companion_ProvideEnabledLoggingFactory.InstanceHolder.INSTANCE;
    }

    public static boolean provideEnabledLogging() {
        return TapToAddViewModelModule.Companion.provideEnabledLogging();
    }

    @Override
    public Boolean get() {
        // The primitive from provideEnabledLogging is autoboxed to Boolean to fit get()'s object
        // return type. The flag is read again on every call.
        return provideEnabledLogging();
    }

    public static final class InstanceHolder {
        static final TapToAddViewModelModule_Companion_ProvideEnabledLoggingFactory INSTANCE = new TapToAddViewModelModule_Companion_ProvideEnabledLoggingFactory();

        private InstanceHolder() {}
    }
}
