/*
 * Replays ScaffoldLayout.layout with everything captured at construction: modifier, state holder,
 * four slot lambdas, an int and a boolean, shape, height, five colors, content and three flag
 * words. invoke does no skip check of its own, so each call re-enters the layout.
 */
package app.ui;

import app.modifier.Modifier2;
import app.render.ShapeSpec;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import runtime.ComposeStates;
import androidx.compose.runtime.Composer;

public final class SheetLambda implements Function2 {
    public final ScaffoldStateHolder helperCore;
    public final Function2 lambdaPrimary;
    public final Function2 lambdaSecondary;
    public final Function3 lambdaTertiary;
    public final Function2 lambdaQuaternary;
    public final int changedB;
    public final boolean activeFlag;
    public final ShapeSpec shapeG;
    public final float heightY;
    public final long colorS;
    public final long colorT;
    public final long colorU;
    public final long colorV;
    public final long colorW;
    public final Function3 lambdaX;
    public final Modifier2 modifier;
    public final int changedPrimary;
    public final int changedSecondary;
    public final int flags;

    /**
     * The position argument is stored in changedB and content in lambdaX; the other arguments keep
     * their names.
     */
    public SheetLambda(Modifier2 modifier, ScaffoldStateHolder helperCore, Function2 lambdaPrimary, Function2 lambdaSecondary, Function3 lambdaTertiary, Function2 lambdaQuaternary, int position, boolean active, ShapeSpec shapeG, float y, long colorS, long colorT, long colorU, long colorV, long colorW, Function3 content, int changed, int changedSecondary, int flags) {
        this.modifier = modifier;
        this.helperCore = helperCore;
        this.lambdaPrimary = lambdaPrimary;
        this.lambdaSecondary = lambdaSecondary;
        this.lambdaTertiary = lambdaTertiary;
        this.lambdaQuaternary = lambdaQuaternary;
        this.changedB = position;
        this.activeFlag = active;
        this.shapeG = shapeG;
        this.heightY = y;
        this.colorS = colorS;
        this.colorT = colorT;
        this.colorU = colorU;
        this.colorV = colorV;
        this.colorW = colorW;
        this.lambdaX = content;
        this.changedPrimary = changed;
        this.changedSecondary = changedSecondary;
        this.flags = flags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        ((Number) changedArg).intValue();
        // Only the first flag word gets bit 0 ORed in; the second goes through updateChangedFlags
        // as stored, and flags is passed raw. The arguments must keep the layout's order exactly,
        // because colorS through colorW are all longs and a swap would still compile.
        ScaffoldLayout.layout(this.modifier, this.helperCore, this.lambdaPrimary, this.lambdaSecondary, this.lambdaTertiary, this.lambdaQuaternary, this.changedB, this.activeFlag, this.shapeG, this.heightY, this.colorS, this.colorT, this.colorU, this.colorV, this.colorW, this.lambdaX, (Composer) composerArg, ComposeStates.updateChangedFlags(this.changedPrimary | 1), ComposeStates.updateChangedFlags(this.changedSecondary), this.flags);
        return Unit.INSTANCE;
    }
}
