/*
 * Compose lambda that renders a single DialogComponents.actionButton from text, two colours, a tag
 * and a click callback captured at construction.
 */
package app.store;

import app.components.DialogComponents;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TextButtonContent implements Function2 {
    public final long backgroundColor;
    public final Function0 onClick;
    public final String tag;
    public final String text;
    public final long textColor;

    /**
     * The flags parameter is accepted but not stored, so it has no effect on rendering.
     */
    public TextButtonContent(String text, long textColor, long backgroundColor, String tag, Function0 onClick, int flags) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.tag = tag;
        this.onClick = onClick;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        g1.o_2 composer = (g1.o_2) obj;
        ((Integer) obj2).intValue();
        // Flags are always recomputed from the constant 3073, whatever the caller passed.
        int flags = g1.i_2.J(3073);
        DialogComponents.actionButton(this.text, this.textColor, this.backgroundColor, this.tag, this.onClick, composer, flags);
        return Unit.INSTANCE;
    }
}
