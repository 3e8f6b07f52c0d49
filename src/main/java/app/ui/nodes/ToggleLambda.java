/*
 * Modifier factory for ComposedModifiers.composed. Inside a composer group it reuses a remembered
 * interaction source, creating one on first use. It then returns an indication modifier on that
 * source followed by a ToggleableNodeElement that uses the same source.
 */
package app.ui.nodes;

import app.callbacks2.DownloadScheduler;
import app.callbacks2.NetworkType;

import app.modifier.Modifier2;
import app.text2.TextUtils2;
import semantics.ShelfComposables;
import interaction.QueueRecordFactory;

import runtime.ComposeRuntime;
import androidx.compose.runtime.Composer;
import runtime.Composer2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public final class ToggleLambda implements Function3<Modifier2, Composer, Integer, Modifier2> {
    public final DownloadScheduler $enabled;
    public final boolean $onClick;
    public final Function0 $role;
    public final boolean $semantics;
    public final ShelfComposables $value;

    /**
     * Parameters land in differently named fields: indication goes to $enabled, enabled to
     * $onClick, onClick to $semantics, role to $value and value to $role.
     */
    public ToggleLambda(DownloadScheduler indication, boolean enabled, boolean onClick, ShelfComposables role, Function0 value) {
        this.$enabled = indication;
        this.$onClick = enabled;
        this.$semantics = onClick;
        this.$value = role;
        this.$role = value;
    }

    @Override
    public final Modifier2 invoke(Modifier2 composed, Composer composer, Integer changed) {
        Composer2 composerImpl = (Composer2) composer;
        // The group opened here is closed by endGroup before returning; the two calls must stay
        // paired, or the composer's group structure goes out of step.
        composerImpl.startGroup(-1525724089);
        Object remembered = composerImpl.rememberedValue();
        // create the interaction source once and keep it across recompositions
        if (remembered == ComposeRuntime.EMPTY) {
            remembered = TextUtils2.toMessage(composerImpl);
        }
        QueueRecordFactory mutableInteractionSource = (QueueRecordFactory) remembered;
        // The element gets the shared source, a null indication and false as its fourth argument,
        // because the indication is already applied by withIndication on that same source.
        Modifier2 modifier2Then = NetworkType.withIndication(mutableInteractionSource, this.$enabled).then(new ToggleableNodeElement(this.$onClick, mutableInteractionSource, null, false, this.$semantics, this.$value, this.$role));
        composerImpl.endGroup(false);
        return modifier2Then;
    }
}
