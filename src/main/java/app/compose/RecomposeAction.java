/*
 * Restart lambda that re-runs ConflictType.textField with the same captured arguments when Compose
 * calls it again with a composer. The captured changed and default masks are passed through
 * ComposeStates.updateChangedFlags first. The composer from the call is inserted between content
 * and those masks.
 */
package app.compose;

import app.dispatch3.LinkSignupState;
import app.interaction.InteractionSource;
import app.modifier.Modifier2;
import app.render.RenderState;
import app.runtime.ComposeStates;
import androidx.compose.runtime.Composer;
import app.textinput.InputOptions;
import app.textinput.SelectionState;
import app.textinput.VisualTransform;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class RecomposeAction implements Function2 {
    public final SelectionState selection;
    public final Function1 onChange;
    public final Modifier2 modifier;
    public final LinkSignupState linkState;
    public final VisualTransform handler;
    public final Function1 onEvent;
    public final InteractionSource lifecycle;
    public final RenderState renderState;
    public final boolean enabled;
    public final int flags;
    public final int mask;
    public final InputOptions manager;
    public final CacheKey cacheKey;
    public final boolean active;
    public final boolean visible;
    public final Function3 content;
    /**
     * Masks captured from the original call; each invoke derives fresh values from them and leaves
     * these fields unchanged.
     */
    public final int changedBits;
    public final int defaultBits;

    public RecomposeAction(SelectionState selection, Function1 onChange, Modifier2 modifier, LinkSignupState linkState, VisualTransform handler, Function1 onEvent, InteractionSource lifecycle, RenderState renderState, boolean enabled, int flags, int mask, InputOptions manager, CacheKey cacheKey, boolean active, boolean visible, Function3 content, int changedBits, int defaultBits) {
        this.selection = selection;
        this.onChange = onChange;
        this.modifier = modifier;
        this.linkState = linkState;
        this.handler = handler;
        this.onEvent = onEvent;
        this.lifecycle = lifecycle;
        this.renderState = renderState;
        this.enabled = enabled;
        this.flags = flags;
        this.mask = mask;
        this.manager = manager;
        this.cacheKey = cacheKey;
        this.active = active;
        this.visible = visible;
        this.content = content;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Integer) obj2).getClass();
        // The lowest bit is set on the changed mask before updating it, while the defaults mask is
        // updated as captured.
        int changed = ComposeStates.updateChangedFlags(this.changedBits | 1);
        int defaults = ComposeStates.updateChangedFlags(this.defaultBits);
        // All arguments are positional and several share a type, so their order must match
        // textField's parameter list exactly.
        ConflictType.textField(this.selection, this.onChange, this.modifier, this.linkState, this.handler, this.onEvent, this.lifecycle, this.renderState, this.enabled, this.flags, this.mask, this.manager, this.cacheKey, this.active, this.visible, this.content, (Composer) obj, changed, defaults);
        return Unit.INSTANCE;
    }
}
