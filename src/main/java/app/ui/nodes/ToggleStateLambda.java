/*
 * Modifier factory for ComposedModifiers.composed in the tri-state case. It reuses or creates a
 * remembered interaction source inside a composer group, then returns an indication modifier on
 * that source followed by a StateNodeElement carrying the captured state.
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

import state.ToggleState;

public final class ToggleStateLambda implements Function3<Modifier2, Composer, Integer, Modifier2> {
    public final DownloadScheduler $enabled;
    public final ToggleState $state;
    public final boolean $onClick;
    public final ShelfComposables $semantics;
    public final Function0 $role;

    /**
     * Parameters land in differently named fields: onClick goes to $enabled, role to $onClick,
     * value to $semantics and semantics to $role; only state keeps its name.
     */
    public ToggleStateLambda(DownloadScheduler onClick, ToggleState state, boolean role, ShelfComposables value, Function0 semantics) {
        this.$enabled = onClick;
        this.$state = state;
        this.$onClick = role;
        this.$semantics = value;
        this.$role = semantics;
    }

    @Override
    public final Modifier2 invoke(Modifier2 composed, Composer composer, Integer changed) {
        Composer2 composerImpl = (Composer2) composer;
        // startGroup here and endGroup below must stay paired so the composer's group structure
        // stays balanced.
        composerImpl.startGroup(-1525724089);
        Object remembered = composerImpl.rememberedValue();
        // create the interaction source once and keep it across recompositions
        if (remembered == ComposeRuntime.EMPTY) {
            remembered = TextUtils2.toMessage(composerImpl);
        }
        QueueRecordFactory mutableInteractionSource = (QueueRecordFactory) remembered;
        // The element gets the shared source and a null indication, because withIndication already
        // draws the indication for that same source.
        Modifier2 modifier2Then = NetworkType.withIndication(mutableInteractionSource, this.$enabled).then(new StateNodeElement(this.$state, mutableInteractionSource, null, this.$onClick, this.$semantics, this.$role));
        composerImpl.endGroup(false);
        return modifier2Then;
    }
}
