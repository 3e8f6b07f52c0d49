/*
 * Runs one of nine composable functions from a single Function2 instance. The constructor captures
 * a target, the changed and defaults flags and a variant, and invoke picks the call by variant.
 * invoke takes a Composer as its first argument and a boxed Integer as its second, and forwards
 * both along with the captured flags. Variants 0 to 7 expect the target to be a Modifier2; every
 * other variant expects the mandate confirmation view model.
 */
package com.stripe.android.common.nfcscan.ui;

import com.stripe.android.common.ui.LoadingIndicatorKt;
import com.stripe.android.link.ui.LinkDividerKt;
import com.stripe.android.paymentsheet.paymentdatacollection.bacs.BacsMandateConfirmationFormKt;
import com.stripe.android.paymentsheet.paymentdatacollection.bacs.BacsMandateConfirmationViewModel;
import com.stripe.android.paymentsheet.ui.PrimaryButtonNewKt;
import com.stripe.android.paymentsheet.ui.SelectedBadgeKt;
import com.stripe.android.paymentsheet.ui.WalletsDividerKt;
import com.stripe.android.ui.core.elements.AffirmElementUIKt;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

import app.modifier.Modifier2;

// Shared lambda class: variant selects which composable is invoked with the captured target.
public final class NfcComposableDispatch implements Function2 {
    /**
     * Its runtime type must match the variant, because each branch casts it before use; a mismatch
     * throws ClassCastException.
     */
    public final Object target;
    public final int changed;
    /**
     * Passed unchanged in every branch, as the argument right after changed.
     */
    public final int defaults;
    public final int variant;

    /**
     * The argument order differs from the field order and the variant comes last. For example, new
     * NfcComposableDispatch(modifier, 0, 1, 4) captures changed 0 and defaults 1 and selects
     * variant 4.
     */
    public NfcComposableDispatch(Object obj, int i, int i2, int i3) {
        this.variant = i3;
        this.target = obj;
        this.changed = i;
        this.defaults = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        int intValue;
        switch (this.variant) {
            case 0:
                Modifier2 modifier = (Modifier2) this.target;
                // The second invoke argument must be a non-null Integer. It is unboxed and passed
                // last, after the Composer.
                intValue = ((Integer) p1).intValue();
                return NfcCoilKt.d(modifier, this.changed, this.defaults, (Composer) p0, intValue);
            case 1:
                Modifier2 modifier2 = (Modifier2) this.target;
                intValue = ((Integer) p1).intValue();
                return NfcCoilKt.e(modifier2, this.changed, this.defaults, (Composer) p0, intValue);
            case 2:
                Modifier2 modifier3 = (Modifier2) this.target;
                intValue = ((Integer) p1).intValue();
                return LoadingIndicatorKt.b(modifier3, this.changed, this.defaults, (Composer) p0, intValue);
            case 3:
                Modifier2 modifier4 = (Modifier2) this.target;
                intValue = ((Integer) p1).intValue();
                return LinkDividerKt.a(modifier4, this.changed, this.defaults, (Composer) p0, intValue);
            case 4:
                Modifier2 modifier5 = (Modifier2) this.target;
                intValue = ((Integer) p1).intValue();
                return PrimaryButtonNewKt.b(modifier5, this.changed, this.defaults, (Composer) p0, intValue);
            case 5:
                Modifier2 modifier6 = (Modifier2) this.target;
                intValue = ((Integer) p1).intValue();
                return SelectedBadgeKt.a(modifier6, this.changed, this.defaults, (Composer) p0, intValue);
            case 6:
                Modifier2 modifier7 = (Modifier2) this.target;
                intValue = ((Integer) p1).intValue();
                return WalletsDividerKt.b(modifier7, this.changed, this.defaults, (Composer) p0, intValue);
            case 7:
                Modifier2 modifier8 = (Modifier2) this.target;
                intValue = ((Integer) p1).intValue();
                return AffirmElementUIKt.a(modifier8, this.changed, this.defaults, (Composer) p0, intValue);
            // Reached by variant 8 and by any value outside 0 to 7, negatives included, so the
            // target must then be the mandate view model.
            default:
                BacsMandateConfirmationViewModel bacsMandateConfirmationViewModel = (BacsMandateConfirmationViewModel) this.target;
                intValue = ((Integer) p1).intValue();
                return BacsMandateConfirmationFormKt.c(bacsMandateConfirmationViewModel, this.changed, this.defaults, (Composer) p0, intValue);
        }
    }
}
