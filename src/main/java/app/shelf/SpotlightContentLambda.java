/*
 * Stores one ShelfComposables.TabItem call, made of the ShelfFilter, a selection flag, two
 * colours, a click callback, a Modifier and the change flags, and repeats it with the composer
 * passed to invoke; the second invoke argument is ignored.
 */
package app.shelf;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.shelf2.ShelfFilter;

/** Re-invokes {@link ShelfComposables#TabItem} when the composition restarts. */
public final class SpotlightContentLambda implements Function2 {
    public final long $activeTint;
    public final boolean $isSelected;
    public final ShelfFilter $item;
    public final androidx.compose.ui.Modifier $modifier;
    public final Function0 $onClick;
    public final long $selectedContainer;
    /**
     * invoke sets the lowest bit of these flags before handing them to g1.i_2.J as TabItem's last
     * argument.
     */
    public final int $$changed;

    public SpotlightContentLambda(ShelfFilter item, boolean isSelected, long activeTint, long selectedContainer, Function0 onClick, androidx.compose.ui.Modifier modifier, int changed) {
        this.$item = item;
        this.$isSelected = isSelected;
        this.$activeTint = activeTint;
        this.$selectedContainer = selectedContainer;
        this.$onClick = onClick;
        this.$modifier = modifier;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        g1.o_2 composer = (g1.o_2) obj;
        int updatedFlags = g1.i_2.J(this.$$changed | 1);
        ShelfComposables.TabItem(this.$item, this.$isSelected, this.$activeTint, this.$selectedContainer, this.$onClick, this.$modifier, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
