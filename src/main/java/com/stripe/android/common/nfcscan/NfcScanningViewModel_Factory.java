/*
 * Makes a new NfcScanningViewModel on each get() call from the TapZoneResolver read from
 * tapZoneResolverProvider. newInstance does the same construction for a resolver already in hand.
 */
package com.stripe.android.common.nfcscan;

import com.stripe.android.common.nfcscan.tapzone.TapZoneResolver;

import app.di.provider.Provider2;

public final class NfcScanningViewModel_Factory implements Provider2 {
    private final Provider2 tapZoneResolverProvider;

    private NfcScanningViewModel_Factory(Provider2 tapZoneResolverProvider) {
        this.tapZoneResolverProvider = tapZoneResolverProvider;
    }

    public static NfcScanningViewModel_Factory create(Provider2 tapZoneResolverProvider) {
        return new NfcScanningViewModel_Factory(tapZoneResolverProvider);
    }

    public static NfcScanningViewModel newInstance(TapZoneResolver tapZoneResolver) {
        return new NfcScanningViewModel(tapZoneResolver);
    }

    @Override
    public NfcScanningViewModel get() {
        // A provider that yields something other than a TapZoneResolver fails here with a
        // ClassCastException.
        return newInstance((TapZoneResolver) this.tapZoneResolverProvider.get());
    }
}
