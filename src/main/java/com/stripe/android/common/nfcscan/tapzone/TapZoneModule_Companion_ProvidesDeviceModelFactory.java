/*
 * Supplies the device model string through one shared factory instance. get() and the static
 * providesDeviceModel both take the value from TapZoneModule.Companion and hand it to ValueBase.p
 * before returning it.
 */
package com.stripe.android.common.nfcscan.tapzone;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

public final class TapZoneModule_Companion_ProvidesDeviceModelFactory implements Provider2 {

    @Override
    public String get() {
        return providesDeviceModel();
    }

    public static TapZoneModule_Companion_ProvidesDeviceModelFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static String providesDeviceModel() {
        String str = TapZoneModule.Companion.providesDeviceModel();
        // The model string goes through ValueBase.p before it is returned, the same as the manufacturer
        // string.
        ValueBase.p(str);
        return str;
    }

    public static final class InstanceHolder {
        /**
         * The JVM creates this on first access to InstanceHolder, so create() returns this same
         * instance on every call.
         */
        static final TapZoneModule_Companion_ProvidesDeviceModelFactory INSTANCE = new TapZoneModule_Companion_ProvidesDeviceModelFactory();

        private InstanceHolder() {
        }
    }
}
