/*
 * Builds DefaultIsDeviceSecureForNfc from two PlatformDeviceProperties providers, one for OS
 * settings and one for global settings. Both are read on every get() call, and newInstance
 * receives them in that order.
 */
package com.stripe.android.common.nfcscan.security;

import app.di.provider.Provider2;

public final class DefaultIsDeviceSecureForNfc_Factory implements Provider2 {
    private final Provider2 globalPropertiesProvider;
    private final Provider2 osPropertiesProvider;

    /**
     * Both parameters are Provider2 and yield the same PlatformDeviceProperties type. Swapping
     * them therefore compiles and runs without any error, but each source ends up in the wrong
     * role.
     */
    private DefaultIsDeviceSecureForNfc_Factory(Provider2 osPropertiesProvider, Provider2 globalPropertiesProvider) {
        this.osPropertiesProvider = osPropertiesProvider;
        this.globalPropertiesProvider = globalPropertiesProvider;
    }

    public static DefaultIsDeviceSecureForNfc_Factory create(Provider2 osPropertiesProvider, Provider2 globalPropertiesProvider) {
        return new DefaultIsDeviceSecureForNfc_Factory(osPropertiesProvider, globalPropertiesProvider);
    }

    public static DefaultIsDeviceSecureForNfc newInstance(PlatformDeviceProperties osProperties, PlatformDeviceProperties globalProperties) {
        return new DefaultIsDeviceSecureForNfc(osProperties, globalProperties);
    }

    @Override
    public DefaultIsDeviceSecureForNfc get() {
        // The first value fills the OS-properties role and the second fills the global-properties
        // role. No cast can catch them being reversed.
        return newInstance((PlatformDeviceProperties) this.osPropertiesProvider.get(), (PlatformDeviceProperties) this.globalPropertiesProvider.get());
    }
}
