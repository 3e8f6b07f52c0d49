/*
 * Compose content for the edition purchase warning dialog: a continue button followed by a cancel
 * button, each bound to its own callback and test tag.
 */
package app.store;

import app.components.DialogComponents;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class EditionPurchaseWarningContent implements Function2 {
    public final long cancelColor;
    public final long contentColor;
    public final Function0 onCancel;
    public final Function0 onContinue;

    public EditionPurchaseWarningContent(long contentColor, Function0 onContinue, long cancelColor, Function0 onCancel) {
        this.contentColor = contentColor;
        this.onContinue = onContinue;
        this.cancelColor = cancelColor;
        this.onCancel = onCancel;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        g1.o_2 composer = (g1.o_2) obj;
        int intValue = (Integer) obj2;
        // Two flags come from the packed int. For 2, changed is false and skipFlag is 0. For 3,
        // changed is true and skipFlag is 1. Both are passed to P, which chooses between emitting
        // content and calling S.
        boolean changed = (intValue & 3) != 2;
        int skipFlag = intValue & 1;
        g1.t_2 composer2 = (g1.t_2) composer;
        if (composer2.P(skipFlag, changed)) {
            u1.n_2 modifier = u1.n_2.a;
            androidx.compose.ui.Modifier fillModifier = androidx.compose.foundation.layout.b_2.d(modifier, 1.0F);
            h0.v_2 measurePolicy = h0.u_2.a(h0.i_2.c, u1.c_2.m, composer2, 0);
            int hashCode = Long.hashCode(composer2.T);
            g1.s1_2 rememberedState = composer2.m();
            androidx.compose.ui.Modifier paddedModifier = u1.a_2.c(composer2, fillModifier);
            u2.h_2.r0.getClass();
            u2.f_2 applier = u2.g_2.b;
            composer2.c0();
            // Chooses between l(applier) and m0() based on S. Each branch is followed by the same
            // five g1.i_2 calls with u2.g_2 keys.
            if (composer2.S) {
                composer2.l(applier);
            } else {
                composer2.m0();
            }
            g1.i_2.G(composer2, measurePolicy, u2.g_2.f);
            g1.i_2.G(composer2, rememberedState, u2.g_2.e);
            g1.i_2.w(composer2, hashCode, u2.g_2.g);
            g1.i_2.C(composer2, u2.g_2.h);
            g1.i_2.G(composer2, paddedModifier, u2.g_2.d);
            // Uses modifier with 32 before the continue button, and with 12 before the cancel
            // button.
            h0.c_2.e(composer2, androidx.compose.foundation.layout.b_2.e(modifier, 32));
            String continueText = n8.d_2.U(composer2, com.pelnetec.talnenia.R.string.edition_purchase_warning_continue);
            long themeColor = n8.a_2.m(composer2, com.pelnetec.talnenia.R.color.brand_wd);
            long color = this.contentColor;
            Function0 function0 = this.onContinue;
            // The continue button uses the brand_wd colour with contentColor. The cancel button
            // below swaps in cancelColor but keeps contentColor. Both pass 3072 as the last
            // argument.
            DialogComponents.actionButton(continueText, themeColor, color, "screen.edition_purchase_warning.continue", function0, composer2, 3072);
            h0.c_2.e(composer2, androidx.compose.foundation.layout.b_2.e(modifier, 12));
            DialogComponents.actionButton(n8.d_2.U(composer2, com.pelnetec.talnenia.R.string.label_cancel), this.cancelColor, color, "screen.edition_purchase_warning.cancel", this.onCancel, composer2, 3072);
            // Called only on the emitting path, after both buttons have been emitted.
            composer2.q(true);
        } else {
            composer2.S();
        }
        return Unit.INSTANCE;
    }
}
