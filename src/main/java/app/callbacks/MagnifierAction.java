/*
 * Single-argument callback whose kind picks the job. Kind 0 builds a magnifier modifier around a
 * centre function and wires in a kind 1 instance of this class as its size callback. Kind 1
 * converts a size to pixels with the density and stores it in the shared MutableState. Kinds 2, 3
 * and higher forward the density, the state and the input to Stripe UI helpers.
 */
package app.callbacks;

import android.os.Build;

import com.stripe.android.paymentelement.embedded.sheet.EmbeddedSheetActivity;
import com.stripe.android.paymentsheet.ui.PaymentSheetScreenKt;
import com.stripe.android.uicore.elements.AddressTextFieldController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MagnifierAction implements Function1 {
    public final int kind;
    public final s3.c_2 scope;
    public final androidx.compose.runtime.MutableState state;

    public MagnifierAction(s3.c_2 density, androidx.compose.runtime.MutableState state, int kind) {
        this.kind = kind;
        this.scope = density;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object input) {
        switch (this.kind) {
            case 0:
                Function0 function0 = (Function0) input;
                DelegatingFunction1 center = new DelegatingFunction1(0, function0);
                // The size callback reuses this density and state, so size updates reach the same
                // MutableState the caller reads.
                MagnifierAction onSizeChanged = new MagnifierAction(this.scope, this.state, 1);
                if (!b0.l1_2.a()) {
                    throw new UnsupportedOperationException("Magnifier is only supported on API level 28 and higher.");
                }
                // API level 28 gets b0.z1_2.b, and any later level gets b0.z1_2.c.
                b0.z1_2 platform = Build.VERSION.SDK_INT == 28 ? b0.z1_2.b : b0.z1_2.c;
                return b0.l1_2.a() ? new b0.i1_2(center, onSizeChanged, platform) : u1.n_2.a;
            case 1:
                long size = ((s3.i_2) input).a;
                s3.c_2 density = this.scope;
                // Width and height in pixels, packed into one long
                long packed = (long) density.m0(s3.i_2.b(size)) << 32 | density.m0(s3.i_2.a(size)) & 0xffffffffL;
                s3.m pixelSize = new s3.m(packed);
                androidx.compose.runtime.MutableState target = this.state;
                target.setValue(pixelSize);
                return Unit.INSTANCE;
            case 2:
                return EmbeddedSheetActivity.k(this.scope, this.state, (s2.d0_2) input);
            case 3:
                return PaymentSheetScreenKt.d(this.scope, this.state, (s2.d0_2) input);
            // Any kind above 3 lands here, and the input must be an s3.m.
            default:
                return AddressTextFieldController.d(this.scope, this.state, (s3.m) input);
        }
    }
}
