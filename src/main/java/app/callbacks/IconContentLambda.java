/*
 * Composable content that installs iconData as the local density. Inside that scope it renders a
 * remembered ContentLambda built from the captured color, enabled flag, modifier and target. The
 * composer decides from the changed flags whether to run the group or skip it.
 */
package app.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import platform.DensityScale;

public final class IconContentLambda implements Function2 {
    public final DensityScale iconData;
    public final long color;
    public final boolean enabled;
    public final app.modifier.Modifier2 modifier;
    public final ActionTarget content;

    public IconContentLambda(final DensityScale density,
                       final long color,
                       final boolean enabled,
                       final app.modifier.Modifier2 modifier,
                       final ActionTarget state) {
        this.iconData = density;
        this.color = color;
        this.enabled = enabled;
        this.modifier = modifier;
        this.content = state;
    }

    @Override
    public Object invoke(final Object composerObj, final Object changedObj) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
        int changed = (Integer) changedObj;
        // Low two bits equal to 2 mean nothing changed: changed = 2 gives false, while 0, 1 or 3
        // give true. Bit 0 is then passed separately as the force flag.
        boolean inputsChanged = (changed & 3) != 2;
        int forceFlag = changed & 1;
        androidx.compose.runtime.ComposerImpl composerImpl = (androidx.compose.runtime.ComposerImpl) composer;
        if (composerImpl.shouldExecute(forceFlag, inputsChanged)) {
            runtime.ComposeStates.provideValues(
                    platform.CompositionLocals.localDensity.provides(this.iconData),
                    lambdas.ComposableLambdas.rememberLambda(1260045569,
                            new ContentLambda(this.color, this.enabled, this.modifier, this.content),
                            composerImpl
                    ),
                    composerImpl,
                    56
            );
        } else {
            // Skipping leaves the previously composed content in place without building a new
            // ContentLambda.
            composerImpl.skipToGroupEnd();
        }

        return Unit.INSTANCE;
    }
}
