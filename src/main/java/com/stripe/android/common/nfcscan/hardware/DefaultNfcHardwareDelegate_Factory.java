/*
 * Makes a new DefaultNfcHardwareDelegate on each get() call, using the Application read from
 * applicationProvider at that moment. newInstance does the same for an Application already in
 * hand.
 */
package com.stripe.android.common.nfcscan.hardware;

import android.app.Application;

import app.di.provider.Provider2;

public final class DefaultNfcHardwareDelegate_Factory implements Provider2 {
    private final Provider2 applicationProvider;

    private DefaultNfcHardwareDelegate_Factory(Provider2 applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public static DefaultNfcHardwareDelegate_Factory create(Provider2 applicationProvider) {
        return new DefaultNfcHardwareDelegate_Factory(applicationProvider);
    }

    public static DefaultNfcHardwareDelegate newInstance(Application application) {
        return new DefaultNfcHardwareDelegate(application);
    }

    @Override
    public DefaultNfcHardwareDelegate get() {
        // The provider is only consulted when get() runs, not when the factory is created.
        return newInstance((Application) this.applicationProvider.get());
    }
}
