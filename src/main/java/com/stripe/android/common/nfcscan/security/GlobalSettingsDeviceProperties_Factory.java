/*
 * Makes a new GlobalSettingsDeviceProperties on each get() call from the Context read from
 * contextProvider. newInstance builds one from a Context already in hand.
 */
package com.stripe.android.common.nfcscan.security;

import android.content.Context;

import app.di.provider.Provider2;

public final class GlobalSettingsDeviceProperties_Factory implements Provider2 {
    private final Provider2 contextProvider;

    private GlobalSettingsDeviceProperties_Factory(Provider2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static GlobalSettingsDeviceProperties_Factory create(Provider2 contextProvider) {
        return new GlobalSettingsDeviceProperties_Factory(contextProvider);
    }

    public static GlobalSettingsDeviceProperties newInstance(Context context) {
        return new GlobalSettingsDeviceProperties(context);
    }

    @Override
    public GlobalSettingsDeviceProperties get() {
        // A provider that yields something other than a Context fails here with a
        // ClassCastException.
        return newInstance((Context) this.contextProvider.get());
    }
}
