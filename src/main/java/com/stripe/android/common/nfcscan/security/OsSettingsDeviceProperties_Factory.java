/*
 * Provides OsSettingsDeviceProperties, which needs no inputs, so one shared factory instance
 * serves every caller.
 */
package com.stripe.android.common.nfcscan.security;

import app.di.provider.Provider2;

public final class OsSettingsDeviceProperties_Factory implements Provider2 {

    /**
     * The holder class is initialized only when INSTANCE is first used. JVM class initialization
     * therefore creates the shared factory lazily and exactly once.
     */
    public static final class InstanceHolder {
        static final OsSettingsDeviceProperties_Factory INSTANCE = new OsSettingsDeviceProperties_Factory();

        private InstanceHolder() {
        }
    }

    public static OsSettingsDeviceProperties_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static OsSettingsDeviceProperties newInstance() {
        return new OsSettingsDeviceProperties();
    }

    @Override
    public OsSettingsDeviceProperties get() {
        // The factory is shared, yet each call still returns a new properties object.
        return newInstance();
    }
}
