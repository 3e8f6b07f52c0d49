/*
 * Builds a DefaultTapZoneResolver from four providers: an NFC hardware delegate, a manufacturer
 * string, a model string and an SDK level. create only stores the providers. Each get() call reads
 * all four and constructs a new resolver, so this factory holds no resolver between calls.
 * newInstance does the same construction for callers that already hold the four values.
 */
package com.stripe.android.common.nfcscan.tapzone;

import com.stripe.android.common.nfcscan.hardware.NfcHardwareDelegate;

import app.di.provider.Provider2;

public final class DefaultTapZoneResolver_Factory implements Provider2 {
    private final Provider2 nfcHardwareDelegateProvider;
    private final Provider2 manufacturerProvider;
    private final Provider2 modelProvider;
    private final Provider2 sdkProvider;

    private DefaultTapZoneResolver_Factory(Provider2 nfcHardwareDelegate, Provider2 manufacturer, Provider2 model, Provider2 sdk) {
        this.nfcHardwareDelegateProvider = nfcHardwareDelegate;
        this.manufacturerProvider = manufacturer;
        this.modelProvider = model;
        this.sdkProvider = sdk;
    }


    public static DefaultTapZoneResolver_Factory create(Provider2 nfcHardwareDelegate, Provider2 manufacturer, Provider2 model, Provider2 sdk) {
        return new DefaultTapZoneResolver_Factory(nfcHardwareDelegate, manufacturer, model, sdk);
    }

    @Override
    public DefaultTapZoneResolver get() {
        // Each provider result is cast to the type the constructor expects. The SDK provider must
        // yield a non-null Integer, because it is unboxed to int.
        return newInstance((NfcHardwareDelegate) nfcHardwareDelegateProvider.get(), (String) manufacturerProvider.get(), (String) modelProvider.get(), ((Integer) sdkProvider.get()).intValue());
    }

    public static DefaultTapZoneResolver newInstance(NfcHardwareDelegate nfcHardwareDelegate, String str, String str2, int i) {
        return new DefaultTapZoneResolver(nfcHardwareDelegate, str, str2, i);
    }
}
