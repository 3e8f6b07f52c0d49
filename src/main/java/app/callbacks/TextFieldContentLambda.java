/*
 * Deferred call to renderDirectionalContent. The constructor captures every argument except the
 * composer, plus a changed mask, and invoke replays them with the composer it receives.
 */
package app.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TextFieldContentLambda implements Function2 {
    public final ActionTarget state;
    public final boolean enabled;
    public final textstyle.TextDirection visualTransformation;
    public final boolean readOnly;
    public final long color;
    public final float borderWidth;
    public final app.modifier.Modifier2 modifier;
    /**
     * Mask supplied at construction. The runtime flags passed to invoke are unboxed but not used.
     */
    public final int changedBits;

    public TextFieldContentLambda(final ActionTarget actionTarget,
                            final boolean enabled,
                            final textstyle.TextDirection visualTransformation,
                            final boolean readOnly,
                            final long color,
                            final float borderWidth,
                            final app.modifier.Modifier2 modifier,
                            final int changedBits) {
        this.state = actionTarget;
        this.enabled = enabled;
        this.visualTransformation = visualTransformation;
        this.readOnly = readOnly;
        this.color = color;
        this.borderWidth = borderWidth;
        this.modifier = modifier;
        this.changedBits = changedBits;
    }

    @Override
    public Object invoke(final Object composerObj, final Object changedObj) {
        // The first argument is cast straight to Composer and the second is unboxed as Integer, so
        // any other types throw before rendering.
        final androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
        ((Integer) changedObj).intValue();

        // Bit 0 is forced on before the update, so a captured mask of 4 becomes 5 and 5 stays 5.
        int opaqueState = runtime.ComposeStates.updateChangedFlags(this.changedBits | 1);
        app.util2.ComposeUtils.renderDirectionalContent(
                this.state,
                this.enabled,
                this.visualTransformation,
                this.readOnly,
                this.color,
                this.borderWidth,
                this.modifier,
                composer,
                opaqueState
        );

        return Unit.INSTANCE;
    }
}
