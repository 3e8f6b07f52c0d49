/*
 * Captures every argument of one ShelfComposables.ShelfHeader call: the active ShelfFilter, four
 * visibility flags, six callbacks and a Modifier. Invoking it as a two-argument function casts the
 * first argument to g1.o_2 and makes the same call with the flags from g1.i_2.J(1); the second
 * argument is ignored.
 */
package app.shelf;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.shelf2.ShelfFilter;

/** Re-invokes {@link ShelfComposables#ShelfHeader} when the composition restarts. */
public final class ShelfEditContentLambda implements Function2 {
    public final Function0 $onAddBook;
    /**
     * onChangeFilter and onChangeSearchKey each take one argument, as Function1; the other four
     * callbacks take none.
     */
    public final Function1 $onChangeFilter;
    public final Function1 $onChangeSearchKey;
    public final Function0 $onDeleteSelected;
    public final Function0 $onEditButton;
    public final Function0 $onSelectAll;
    public final ShelfFilter $shelfFilter;
    public final boolean $showEditButton;
    public final boolean $showViewTypeButton;
    public final boolean $showWarehouseButton;
    /**
     * Filled from the constructor's shouldShowAddButton and passed as ShelfHeader's fifth
     * argument.
     */
    public final boolean $shuoldShowAddButton;
    public final androidx.compose.ui.Modifier $modifier;

    /**
     * The changed argument is not stored, so invoke cannot pass it on.
     */
    public ShelfEditContentLambda(ShelfFilter shelfFilter, boolean showViewTypeButton, boolean showWarehouseButton, boolean showEditButton, boolean shouldShowAddButton, Function0 onEditButton, Function0 onSelectAll, Function0 onDeleteSelected, Function0 onAddBook, Function1 onChangeFilter, Function1 onChangeSearchKey, androidx.compose.ui.Modifier modifier, int changed) {
        this.$shelfFilter = shelfFilter;
        this.$showViewTypeButton = showViewTypeButton;
        this.$showWarehouseButton = showWarehouseButton;
        this.$showEditButton = showEditButton;
        this.$shuoldShowAddButton = shouldShowAddButton;
        this.$onEditButton = onEditButton;
        this.$onSelectAll = onSelectAll;
        this.$onDeleteSelected = onDeleteSelected;
        this.$onAddBook = onAddBook;
        this.$onChangeFilter = onChangeFilter;
        this.$onChangeSearchKey = onChangeSearchKey;
        this.$modifier = modifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        g1.o_2 composer = (g1.o_2) obj;
        int updatedFlags = g1.i_2.J(1);
        ShelfComposables.ShelfHeader(this.$shelfFilter, this.$showViewTypeButton, this.$showWarehouseButton, this.$showEditButton, this.$shuoldShowAddButton, this.$onEditButton, this.$onSelectAll, this.$onDeleteSelected, this.$onAddBook, this.$onChangeFilter, this.$onChangeSearchKey, this.$modifier, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
