/*
 * Supplies the SDK level as an int taken from TapZoneModule.Companion. get() boxes it to Integer
 * to fit the untyped Provider2 interface.
 */
package com.stripe.android.common.nfcscan.tapzone;

import app.di.provider.Provider2;

public final class TapZoneModule_Companion_ProvidesSdkVersionFactory implements Provider2 {

    @Override
    public Integer get() {
        return providesSdkVersion();
    }

    /**
     * Each call returns the single instance held by InstanceHolder, so repeated calls to create()
     * never allocate.
     */
    public static TapZoneModule_Companion_ProvidesSdkVersionFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static int providesSdkVersion() {
        return TapZoneModule.Companion.providesSdkVersion();
    }

    public static final class InstanceHolder {
        static final TapZoneModule_Companion_ProvidesSdkVersionFactory INSTANCE = new TapZoneModule_Companion_ProvidesSdkVersionFactory();

        private InstanceHolder() {
        }
    }
}
