/*
 * Supplies a value on demand, chosen by the kind fixed at construction. Each invoke call
 * recomputes it, so the random kinds give a new number every time. Kinds 0 to 9 return fixed or
 * locally computed values, while kinds 10 to 28 and the default branch return whatever a static
 * accessor on a library class returns.
 */
package drm;

import com.stripe.android.EphemeralKeyManager;
import com.stripe.android.common.nfcscan.NfcScanningActivity;
import com.stripe.android.common.taptoadd.TapToAddCardDetailsAction;
import com.stripe.android.common.taptoadd.TapToAddImageRepositoryKt;
import com.stripe.android.common.taptoadd.ui.SharedElementScopeKt;
import com.stripe.android.common.taptoadd.ui.TapToAddCardAddedScreenKt;
import com.stripe.android.common.taptoadd.ui.TapToAddLayoutKt;
import com.stripe.android.common.taptoadd.ui.TapToAddNavigator;
import com.stripe.android.common.ui.PrimaryButtonKt;
import com.stripe.android.core.frauddetection.FraudDetectionDataRepositoryKt;
import com.stripe.android.core.utils.DefaultDurationProvider;
import com.stripe.android.customersheet.injection.CustomerSheetDataCommonModule;
import com.stripe.android.financialconnections.lite.FinancialConnectionsSheetLiteActivity;
import com.stripe.android.link.onramp.ui.OnrampKYCRefreshScreenKt;
import com.stripe.android.link.theme.ThemeKt;
import com.stripe.android.link.ui.ComposableSingletons$LinkAppBarKt;
import com.pelnetec.talnenia.security.RuntimeRestrictedComponentFactory;

import java.util.Set;

import app.integrity.AppStartupState;
import app.integrity.RestrictionState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DefaultValueProvider implements Function0 {
    /**
     * Cases run from 0 to 28; any other value, negative or larger, takes the default branch
     * instead of failing.
     */
    public final int kind;

    public DefaultValueProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kinds 0, 4, 5 and 7 behave the same: invoke does nothing else and returns
                // Unit.INSTANCE.
                return Unit.INSTANCE;
            case 1:
                return Boolean.TRUE;
            case 2:
                // Kinds 2 and 6 each return a boxed Math.random() value in [0, 1), drawn anew on
                // every call.
                return Double.valueOf(Math.random());
            case 3:
                // Kinds 3 and 9 make the same call with the same argument.
                return com.google.android.gms.internal.play_billing.g0_2.k("toString(...)");
            case 4:
                return Unit.INSTANCE;
            case 5:
                return Unit.INSTANCE;
            case 6:
                return Double.valueOf(Math.random());
            case 7:
                return Unit.INSTANCE;
            case 8:
                // The restricted-component set is read into a local before the startup state is
                // returned; the cast throws ClassCastException if current holds another type.
                Set set = RuntimeRestrictedComponentFactory.restrictedComponents;
                return (RestrictionState) AppStartupState.instance.current;
            case 9:
                return com.google.android.gms.internal.play_billing.g0_2.k("toString(...)");
            case 10:
                // From here on, each kind returns the accessor's result directly, with nothing
                // cached in this object.
                return EphemeralKeyManager.a();
            case 11:
                return EphemeralKeyManager.Factory.Default.a();
            case 12:
                return NfcScanningActivity.k();
            case 13:
                return TapToAddCardDetailsAction.c();
            case 14:
                return TapToAddImageRepositoryKt.a();
            case 15:
                return SharedElementScopeKt.a();
            case 16:
                return TapToAddCardAddedScreenKt.a();
            case 17:
                return TapToAddLayoutKt.k();
            case 18:
                return TapToAddNavigator.Action.Close.a();
            case 19:
                return PrimaryButtonKt.c();
            case 20:
                return FraudDetectionDataRepositoryKt.a();
            case 21:
                return DefaultDurationProvider.a();
            case 22:
                return CustomerSheetDataCommonModule.Companion.a();
            case 23:
                return FinancialConnectionsSheetLiteActivity.j();
            case 24:
                return OnrampKYCRefreshScreenKt.k();
            case 25:
                return ThemeKt.f();
            case 26:
                return ThemeKt.b();
            case 27:
                return ThemeKt.c();
            case 28:
                return ThemeKt.a();
            // Reached for 29 and for every kind without its own case, negatives included.
            default:
                return ComposableSingletons$LinkAppBarKt.e();
        }
    }
}
