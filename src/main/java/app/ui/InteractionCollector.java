/*
 * Flow collector that keeps a state list of interactions still in progress. Each hover, focus or
 * press start is added, and each matching end or cancel removes the start object it carries. The
 * case for kind 0 and the default case run identical logic, so kindIdentifier does not change the
 * outcome. Types that match none of the checks are ignored, and emit returns Unit without
 * suspending.
 */
package app.ui;

import kotlinx.coroutines.flow.FlowCollector;
import interaction.FocusEnd;
import interaction.FocusStart;
import interaction.HoverEnd;
import interaction.HoverStart;
import interaction.PressCancel;
import interaction.PressEnd;
import interaction.PressStart;
import interaction.UserInteraction;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import snapshot.StateList;

public final class InteractionCollector implements FlowCollector {
    public final int kindIdentifier;
    public final StateList valuesHost;

    public InteractionCollector(StateList stateList, int kind) {
        this.kindIdentifier = kind;
        this.valuesHost = stateList;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object value, Continuation continuation) {
        // This is the list passed to the constructor, so whoever holds it sees each add and
        // remove.
        StateList states = this.valuesHost;
        switch (this.kindIdentifier) {
            case 0:
                UserInteraction interaction = (UserInteraction) value;
                // HoverStart is handled by the else arm at the bottom; every other type goes
                // through this chain.
                if (!(interaction instanceof HoverStart)) {
                    if (interaction instanceof HoverEnd) {
                        // Removal is keyed on the start object that the end event carries, not on
                        // the end event itself.
                        states.remove(((HoverEnd) interaction).start);
                    } else if (interaction instanceof FocusStart) {
                        states.add(interaction);
                    } else if (interaction instanceof FocusEnd) {
                        states.remove(((FocusEnd) interaction).start);
                    } else if (interaction instanceof PressStart) {
                        states.add(interaction);
                    } else if (interaction instanceof PressEnd) {
                        states.remove(((PressEnd) interaction).start);
                    } else if (interaction instanceof PressCancel) {
                        // A cancelled press removes its start just as a release does, so the press
                        // no longer counts as active.
                        states.remove(((PressCancel) interaction).start);
                    }
                    // Interaction types not matched above reach this point and leave the list
                    // unchanged.
                    break;
                } else {
                    states.add(interaction);
                    break;
                }
            default:
                UserInteraction interaction2 = (UserInteraction) value;
                if (!(interaction2 instanceof HoverStart)) {
                    if (interaction2 instanceof HoverEnd) {
                        states.remove(((HoverEnd) interaction2).start);
                    } else if (interaction2 instanceof FocusStart) {
                        states.add(interaction2);
                    } else if (interaction2 instanceof FocusEnd) {
                        states.remove(((FocusEnd) interaction2).start);
                    } else if (interaction2 instanceof PressStart) {
                        states.add(interaction2);
                    } else if (interaction2 instanceof PressEnd) {
                        states.remove(((PressEnd) interaction2).start);
                    } else if (interaction2 instanceof PressCancel) {
                        states.remove(((PressCancel) interaction2).start);
                    }
                    break;
                } else {
                    states.add(interaction2);
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
