/*
 * Composable callback that restarts one of two editor pieces with the captured colors and action:
 * $id 0 draws the share button, any other id the top bar.
 */
package app.quote;

import app.runtime.ComposeStates;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class QuoteEditorColorsLambda implements Function2 {
    public final Function0 $onAction;
    public final int $changed;
    public final QuoteEditorColors $colors;
    public final int $id;

    public QuoteEditorColorsLambda(QuoteEditorColors quoteEditorColors, Function0 onAction, int changed, int id) {
        this.$id = id;
        this.$colors = quoteEditorColors;
        this.$onAction = onAction;
        this.$changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$id) {
            case 0:
                ((Integer) obj2).intValue();
                // The second argument was only unboxed above, so it must be an Integer; the flags
                // passed on come from $changed instead.
                QuoteEditorColors quoteEditorColors = this.$colors;
                Function0 onAction = this.$onAction;
                // $changed has its lowest bit set and goes through
                // ComposeStates.updateChangedFlags before the call.
                QuoteEditorUiKt.ShareButton(quoteEditorColors, onAction, (Composer) obj, ComposeStates.updateChangedFlags(this.$changed | 1));
                return Unit.INSTANCE;
            default:
                ((Integer) obj2).intValue();
                QuoteEditorUiKt.QuoteEditorTopBar(this.$colors, this.$onAction, (Composer) obj, ComposeStates.updateChangedFlags(this.$changed | 1));
                return Unit.INSTANCE;
        }
    }
}
