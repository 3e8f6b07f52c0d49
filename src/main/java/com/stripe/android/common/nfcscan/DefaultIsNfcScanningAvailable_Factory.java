/*
 * Builds DefaultIsNfcScanningAvailable from three providers: the device-security check, the
 * tap-to-add availability factory and the NFC hardware delegate. Each get() call reads all three
 * in that order and passes them to newInstance. No instance is kept between calls.
 */
package com.stripe.android.common.nfcscan;

import com.stripe.android.common.nfcscan.hardware.NfcHardwareDelegate;
import com.stripe.android.common.nfcscan.security.IsDeviceSecureForNfc;
import com.stripe.android.paymentsheet.state.TapToAddAvailabilityFactory;

import app.di.provider.Provider2;

public final class DefaultIsNfcScanningAvailable_Factory implements Provider2 {
    private final Provider2 isDeviceSecureForNfcProvider;
    private final Provider2 nfcHardwareDelegateProvider;
    private final Provider2 tapToAddAvailabilityFactoryProvider;

    /**
     * Parameters arrive in the order security, tap-to-add, hardware, which differs from the order
     * the fields are declared in. All three are Provider2, so passing them to create in the wrong
     * order still compiles. The mistake only shows up as a ClassCastException when get() runs.
     */
    private DefaultIsNfcScanningAvailable_Factory(Provider2 isDeviceSecureForNfcProvider, Provider2 tapToAddAvailabilityFactoryProvider, Provider2 nfcHardwareDelegateProvider) {
        this.isDeviceSecureForNfcProvider = isDeviceSecureForNfcProvider;
        this.tapToAddAvailabilityFactoryProvider = tapToAddAvailabilityFactoryProvider;
        this.nfcHardwareDelegateProvider = nfcHardwareDelegateProvider;
    }

    public static DefaultIsNfcScanningAvailable_Factory create(Provider2 isDeviceSecureForNfcProvider, Provider2 tapToAddAvailabilityFactoryProvider, Provider2 nfcHardwareDelegateProvider) {
        return new DefaultIsNfcScanningAvailable_Factory(isDeviceSecureForNfcProvider, tapToAddAvailabilityFactoryProvider, nfcHardwareDelegateProvider);
    }

    public static DefaultIsNfcScanningAvailable newInstance(IsDeviceSecureForNfc isDeviceSecureForNfc, TapToAddAvailabilityFactory tapToAddAvailabilityFactory, NfcHardwareDelegate nfcHardwareDelegate) {
        return new DefaultIsNfcScanningAvailable(isDeviceSecureForNfc, tapToAddAvailabilityFactory, nfcHardwareDelegate);
    }

    @Override
    public DefaultIsNfcScanningAvailable get() {
        // Each cast must match what its provider yields. For example, a hardware delegate supplied
        // in the security slot fails on the first cast.
        return newInstance((IsDeviceSecureForNfc) this.isDeviceSecureForNfcProvider.get(), (TapToAddAvailabilityFactory) this.tapToAddAvailabilityFactoryProvider.get(), (NfcHardwareDelegate) this.nfcHardwareDelegateProvider.get());
    }
}
