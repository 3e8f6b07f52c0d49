package com.stripe.android.common.nfcscan.tapzone;

import io.sentry.config.ValueBase;

import app.di.provider.Provider2;

/**
 * This provider holds no state, so create() always returns the single InstanceHolder instance.
 */
public final class TapZoneModule_Companion_ProvidesDeviceManufacturerFactory implements Provider2 {

    @Override
    public String get() {
        return providesDeviceManufacturer();
    }

    public static TapZoneModule_Companion_ProvidesDeviceManufacturerFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static String providesDeviceManufacturer() {
        String str = TapZoneModule.Companion.providesDeviceManufacturer();
        // Every value passes through ValueBase.p before it is returned, so get() and this static method
        // give the same result.
        ValueBase.p(str);
        return str;
    }

    /**
     * The JVM builds INSTANCE once, on first use of this holder class, and class initialization
     * makes that thread-safe.
     */
    public static final class InstanceHolder {
        static final TapZoneModule_Companion_ProvidesDeviceManufacturerFactory INSTANCE = new TapZoneModule_Companion_ProvidesDeviceManufacturerFactory();

        private InstanceHolder() {
        }
    }
}
