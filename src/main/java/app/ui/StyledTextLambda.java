/*
 * Replays TurnAlignment.apply with the stored color, style and content lambda, doing no skip check
 * first.
 */
package app.ui;

import app.dispatch3.LinkSignupState;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import runtime.ComposeStates;
import androidx.compose.runtime.Composer;

public final class StyledTextLambda implements Function2 {
    public final long colorPrimary;
    public final Function2 contentScope;
    public final int changedPrimary;
    public final LinkSignupState styleObject;
    public final int changed;

    /**
     * changedFlags is stored as changedPrimary and changeMask as the field changed; invoke passes
     * them as the flag word and the last argument.
     */
    public StyledTextLambda(long foregroundColor, LinkSignupState style, Function2 lambdaContent, int changedFlags, int changeMask) {
        this.colorPrimary = foregroundColor;
        this.styleObject = style;
        this.contentScope = lambdaContent;
        this.changedPrimary = changedFlags;
        this.changed = changeMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        // Bit 0 is ORed into changedPrimary before updateChangedFlags. This local changed shadows
        // the field of the same name, which is passed separately as this.changed.
        int changed = ComposeStates.updateChangedFlags(this.changedPrimary | 1);
        TurnAlignment.apply(this.colorPrimary, this.styleObject, this.contentScope, composer, changed, this.changed);
        return Unit.INSTANCE;
    }
}
