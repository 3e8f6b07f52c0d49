/*
 * Captures one ShelfComposables.GroupActionBar call, with two flags, four callbacks and a
 * Modifier, and repeats it with the composer passed to invoke; the second invoke argument is
 * ignored.
 */
package app.shelf;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Re-invokes {@link ShelfComposables#GroupActionBar} when the composition restarts. */
public final class ShelfBottomBarContentLambda implements Function2 {
    public final Function0 $onDelete;
    public final Function0 $onEdit;
    public final boolean $showDelete;
    public final boolean $showEdit;
    /**
     * The only callback here that takes an argument, as a Function1; the other three take none.
     */
    public final Function1 $toggleOptionPanelVisibility;
    public final Function0 $toggleSelectAll;
    public final androidx.compose.ui.Modifier $modifier;

    /**
     * The changed argument is accepted but not stored; invoke builds its flags from the constant 1
     * alone.
     */
    public ShelfBottomBarContentLambda(boolean showDelete, boolean showEdit, Function0 onDelete, Function1 toggleOptionPanelVisibility, Function0 onEdit, Function0 toggleSelectAll, androidx.compose.ui.Modifier modifier, int changed) {
        this.$showDelete = showDelete;
        this.$showEdit = showEdit;
        this.$onDelete = onDelete;
        this.$toggleOptionPanelVisibility = toggleOptionPanelVisibility;
        this.$onEdit = onEdit;
        this.$toggleSelectAll = toggleSelectAll;
        this.$modifier = modifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        g1.o_2 composer = (g1.o_2) obj;
        int updatedFlags = g1.i_2.J(1);
        ShelfComposables.GroupActionBar(this.$showDelete, this.$showEdit, this.$onDelete, this.$toggleOptionPanelVisibility, this.$onEdit, this.$toggleSelectAll, this.$modifier, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
