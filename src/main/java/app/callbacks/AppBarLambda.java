/*
 * Three-argument callback whose kind picks the behaviour. Kind 0 extends a modifier with a draw
 * block built from the selection handle colour, the click action and the enabled flag. Every other
 * kind hands a row scope to the address options app bar composable. The action and flag are fixed
 * at construction and shared by both branches.
 */
package app.callbacks;

import com.stripe.android.paymentsheet.ui.AddressOptionsAppBarKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class AppBarLambda implements Function3 {
    public final int kind;
    public final Function0 onClick;
    public final boolean enabled;

    public AppBarLambda(Function0 function0, boolean enabled, int kind) {
        this.kind = kind;
        this.onClick = function0;
        this.enabled = enabled;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object input, Object composerArg, Object changedArg) {
        long handleColor;
        Object result;
        switch (this.kind) {
            case 0:
                androidx.compose.ui.Modifier modifier2 = (androidx.compose.ui.Modifier) input;
                g1.t_2 composer = (g1.t_2) composerArg;
                ((Integer) changedArg).getClass();
                composer.Y(-196777734);
                // handleColor is the selectionHandleColor field of the SelectionColors obtained
                // for LocalSelectionColors.
                handleColor = ((SelectionColors) composer.k(TextSelectionDefaults.LocalSelectionColors)).selectionHandleColor;
                Function0 function0 = this.onClick;
                boolean changed = composer.f(handleColor) | composer.g(function0) | composer.h(this.enabled);
                Object remembered = composer.M();
                // The three change checks are joined with a plain | so each one always runs. A new
                // HandleDrawBlock is built only when one reports true or the stored value is the
                // g1.n_2.a sentinel. Otherwise the earlier block is reused and the modifier keeps
                // the same function instance.
                if (changed || remembered == g1.n_2.a) {
                    remembered = new HandleDrawBlock(handleColor, function0, this.enabled);
                    composer.j0(remembered);
                }
                result = y1.f_2.e(modifier2, (Function1) remembered);
                composer.q(false);
                break;
            // Any kind other than 0 lands here, and the changed value is unboxed with intValue and
            // passed on.
            default:
                h0.q1_2 rowScope = (h0.q1_2) input;
                g1.o_2 composer3 = (g1.o_2) composerArg;
                int changedValue = ((Integer) changedArg).intValue();
                result = AddressOptionsAppBarKt.a(this.onClick, this.enabled, rowScope, composer3, changedValue);
                break;
        }
        return result;
    }
}
