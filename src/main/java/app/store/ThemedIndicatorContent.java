/*
 * Compose lambda that forwards a width, a modifier and three o1.j_2 values to
 * DialogComponents.themedIndicator each time it is invoked.
 */
package app.store;

import app.components.DialogComponents;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ThemedIndicatorContent implements Function2 {
    public final o1.j_2 first;
    public final androidx.compose.ui.Modifier modifier;
    public final o1.j_2 second;
    public final o1.j_2 third;
    public final float width;

    /**
     * The trailing flags argument is dropped and never reaches themedIndicator.
     */
    public ThemedIndicatorContent(float width, androidx.compose.ui.Modifier modifier, o1.j_2 first, o1.j_2 second, o1.j_2 third, int flags) {
        this.width = width;
        this.modifier = modifier;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        g1.o_2 composer = (g1.o_2) obj;
        ((Integer) obj2).intValue();
        // Computes the flags from the fixed constant 28033 on every call.
        int flags = g1.i_2.J(28033);
        DialogComponents.themedIndicator(this.width, this.modifier, this.first, this.second, this.third, composer, flags);
        return Unit.INSTANCE;
    }
}
