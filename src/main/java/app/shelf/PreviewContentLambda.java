/*
 * Holds the five arguments and change flags of one ShelfComposables.SelectButton call and repeats
 * that call with the composer given to invoke; the second invoke argument is ignored.
 */
package app.shelf;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Re-invokes {@link ShelfComposables#SelectButton} when the composition restarts. */
public final class PreviewContentLambda implements Function2 {
    public final long $activeTint;
    public final long $backgroundColor;
    public final long $enabledTint;
    public final boolean $isSelected;
    /**
     * Flags of the captured call; invoke sets their lowest bit, then passes the result of g1.i_2.J
     * as SelectButton's last argument.
     */
    public final int $$changed;
    public final Function0 $onClick;

    public PreviewContentLambda(long activeTint, long backgroundColor, long enabledTint, boolean isSelected, Function0 onClick, int changed) {
        this.$activeTint = activeTint;
        this.$backgroundColor = backgroundColor;
        this.$enabledTint = enabledTint;
        this.$isSelected = isSelected;
        this.$onClick = onClick;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        g1.o_2 composer = (g1.o_2) obj;
        int updatedFlags = g1.i_2.J(this.$$changed | 1);
        ShelfComposables.SelectButton(this.$activeTint, this.$backgroundColor, this.$enabledTint, this.$isSelected, this.$onClick, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
