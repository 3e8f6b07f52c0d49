/*
 * Stores one ShelfComposables.TabRow call, made of the active ShelfFilter, two colours, the select
 * and trash callbacks and the change flags, and repeats it with the composer given to invoke; the
 * second invoke argument is ignored.
 */
package app.shelf;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.shelf2.ShelfFilter;

/** Re-invokes {@link ShelfComposables#TabRow} when the composition restarts. */
public final class ShelfGroupContentLambda implements Function2 {
    public final long $activeTint;
    public final ShelfFilter $activeTabItem;
    public final long $backgroundColor;
    public final Function1 $onSelect;
    public final Function1 $onTrash;
    /**
     * invoke sets the lowest bit of these flags before passing them through g1.i_2.J as TabRow's
     * last argument.
     */
    public final int $$changed;

    public ShelfGroupContentLambda(ShelfFilter activeTabItem, long backgroundColor, long activeTint, Function1 onSelect, Function1 onTrash, int changed) {
        this.$activeTabItem = activeTabItem;
        this.$backgroundColor = backgroundColor;
        this.$activeTint = activeTint;
        this.$onSelect = onSelect;
        this.$onTrash = onTrash;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        g1.o_2 composer = (g1.o_2) obj;
        int updatedFlags = g1.i_2.J(this.$$changed | 1);
        ShelfComposables.TabRow(this.$activeTabItem, this.$backgroundColor, this.$activeTint, this.$onSelect, this.$onTrash, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
