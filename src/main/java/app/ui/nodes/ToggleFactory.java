package app.ui.nodes;

import androidx.compose.material.c_2;

import app.callbacks2.NetworkType;

import app.modifier.ComposedModifiers;
import app.modifier.Modifier2;
import app.modifier.ModifierRoot;
import semantics.ShelfComposables;
import state.ToggleState;
import interaction.QueueRecordFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Static helpers that build toggle modifier elements and, except for the tri-state helper, chain
 * them onto a receiver modifier. Each helper chooses an element class and the argument order
 * passed to it.
 */
public abstract class ToggleFactory {
    public static final Modifier2 clickableWithIndication(Modifier2 $this$triStateToggleable, boolean indication, QueueRecordFactory enabled, c_2 onClick, boolean role, ShelfComposables value, Function0 semantics) {
        Modifier2 nodeElement;
        // Both branches build a ToggleableNodeElement directly with false as the fourth argument;
        // they differ only in whether onClick is passed or null.
        if (onClick != null) {
            nodeElement = new ToggleableNodeElement(indication, enabled, onClick, false, role, value, semantics);
        } else if (onClick == null) {
            nodeElement = new ToggleableNodeElement(indication, enabled, null, false, role, value, semantics);
        } else if (enabled != null) {
            nodeElement = NetworkType.withIndication(enabled, onClick).then(new ToggleableNodeElement(indication, enabled, null, false, role, value, semantics));
        } else {
            nodeElement = ComposedModifiers.composed(ModifierRoot.INSTANCE, new ToggleLambda(onClick, indication, role, value, semantics));
        }
        // The chosen element is chained after the receiver's existing modifiers.
        return $this$triStateToggleable.then(nodeElement);
    }

    /**
     * Here mask picks which defaults apply; for example, mask 5 has bit value 4 set, so role is
     * nulled, while mask 3 keeps the given role.
     */
    public static Modifier2 clickableNoIndication(Modifier2 modifier2, boolean indication, boolean enabled, ShelfComposables role, Function0 value, int mask) {
        // bit 2 of the mask marks the role as not given
        if ((mask & 4) != 0) {
            role = null;
        }
        // Passes null for both the interaction source and the indication, with true as the fourth
        // argument, where clickableWithIndication passes false.
        return modifier2.then(new ToggleableNodeElement(indication, null, null, true, enabled, role, value));
    }

    public static final Modifier2 toggleable(Modifier2 $this$toggleable, boolean onClick, boolean role, ShelfComposables value, Function1 semantics) {
        // Passes onClick, role, value and semantics to ValueChangeNodeElement in that order, as
        // one element chained onto the receiver.
        return $this$toggleable.then(new ValueChangeNodeElement(onClick, role, value, semantics));
    }

    /**
     * Unlike the other helpers, this one takes no receiver and returns the element itself, for the
     * caller to chain.
     */
    public static final Modifier2 triStateToggleable(ToggleState state, c_2 indication, boolean enabled, ShelfComposables role, Function0 value) {
        if (indication != null) {
            // Both returns build a StateNodeElement with a null interaction source; they differ
            // only in whether the indication is passed or null.
            return new StateNodeElement(state, null, indication, enabled, role, value);
        }
        if (indication == null) {
            return new StateNodeElement(state, null, null, enabled, role, value);
        }
        return ComposedModifiers.composed(ModifierRoot.INSTANCE, new ToggleStateLambda(indication, state, enabled, role, value));
    }
}
