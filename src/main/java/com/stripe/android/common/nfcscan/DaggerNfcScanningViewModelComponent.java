/*
 * Wires an NfcScanningViewModel by hand. factory() returns a Factory, and its create(Application)
 * builds a component that keeps the Application. getViewModel() then builds a
 * DefaultTapZoneResolver from three inputs: a DefaultNfcHardwareDelegate over that Application,
 * the device manufacturer and model, and the SDK version from TapZoneModule. Nothing is cached, so
 * every getViewModel() call builds a new view model, resolver and delegate.
 */
package com.stripe.android.common.nfcscan;

import android.app.Application;

import com.stripe.android.common.nfcscan.hardware.DefaultNfcHardwareDelegate;
import com.stripe.android.common.nfcscan.tapzone.DefaultTapZoneResolver;
import com.stripe.android.common.nfcscan.tapzone.TapZoneModule;
import com.stripe.android.common.nfcscan.tapzone.TapZoneModule_Companion_ProvidesDeviceManufacturerFactory;
import com.stripe.android.common.nfcscan.tapzone.TapZoneModule_Companion_ProvidesDeviceModelFactory;

import java.util.Objects;

public final class DaggerNfcScanningViewModelComponent {

    public static final class Factory implements NfcScanningViewModelComponent.Factory {
        private Factory() {
        }

        @Override // com.stripe.android.common.nfcscan.NfcScanningViewModelComponent.Factory
        public NfcScanningViewModelComponent create(Application application) {
            // A null Application fails here with a NullPointerException, before any delegate is
            // built around it.
            Objects.requireNonNull(application);
            return new NfcScanningViewModelComponentImpl(application);
        }
    }

    public static final class NfcScanningViewModelComponentImpl implements NfcScanningViewModelComponent {
        private final Application application;
        private final NfcScanningViewModelComponentImpl nfcScanningViewModelComponentImpl;

        public NfcScanningViewModelComponentImpl(Application application) {
            this.nfcScanningViewModelComponentImpl = this;
            this.application = application;
        }

        public DefaultNfcHardwareDelegate defaultNfcHardwareDelegate() {
            return new DefaultNfcHardwareDelegate(this.application);
        }

        public DefaultTapZoneResolver defaultTapZoneResolver() {
            // Arguments must follow the DefaultTapZoneResolver constructor order: delegate,
            // manufacturer, model, then SDK version.
            return new DefaultTapZoneResolver(defaultNfcHardwareDelegate(), TapZoneModule_Companion_ProvidesDeviceManufacturerFactory.providesDeviceManufacturer(), TapZoneModule_Companion_ProvidesDeviceModelFactory.providesDeviceModel(), TapZoneModule.Companion.providesSdkVersion());
        }

        @Override // com.stripe.android.common.nfcscan.NfcScanningViewModelComponent
        public NfcScanningViewModel getViewModel() {
            return new NfcScanningViewModel(defaultTapZoneResolver());
        }
    }

    /**
     * The constructor is private, so the class is only reached through factory().
     */
    private DaggerNfcScanningViewModelComponent() {
    }

    public static NfcScanningViewModelComponent.Factory factory() {
        return new Factory();
    }
}
