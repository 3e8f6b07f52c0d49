/*
 * Captures the nine arguments of one ShelfComposables.ActionItem call in public final fields and
 * repeats that call when invoked as a two-argument function. The first argument is cast to g1.o_2
 * and passed on as the composer, and the second is ignored.
 */
package app.shelf;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.shelf2.ShelfItemAction;

/** Re-invokes {@link ShelfComposables#ActionItem} when the composition restarts. */
public final class DownloadContentLambda implements Function2 {
    public final ShelfItemAction $action;
    public final long $backgroundColor;
    public final long $contentColor;
    public final String $desc;
    public final boolean $enabled;
    public final long $iconColor;
    public final long $labelColor;
    public final Function0 $onClick;
    /**
     * Flags of the captured call; invoke sets their lowest bit before passing them through
     * g1.i_2.J as ActionItem's last argument.
     */
    public final int $$changed;

    public DownloadContentLambda(ShelfItemAction action, boolean enabled, long backgroundColor, long iconColor, long contentColor, long labelColor, String desc, Function0 onClick, int changed) {
        this.$action = action;
        this.$enabled = enabled;
        this.$backgroundColor = backgroundColor;
        this.$iconColor = iconColor;
        this.$contentColor = contentColor;
        this.$labelColor = labelColor;
        this.$desc = desc;
        this.$onClick = onClick;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A first argument of any other type fails this cast with ClassCastException.
        g1.o_2 composer = (g1.o_2) obj;
        int updatedFlags = g1.i_2.J(this.$$changed | 1);
        ShelfComposables.ActionItem(this.$action, this.$enabled, this.$backgroundColor, this.$iconColor, this.$contentColor, this.$labelColor, this.$desc, this.$onClick, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
