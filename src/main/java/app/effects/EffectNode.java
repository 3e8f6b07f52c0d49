/*
 * Modifier node that keeps itself in the action list of its stage while attached, but only when
 * that stage is an ActionQueue; any other stage is left alone.
 */
package app.effects;

import app.modifier.NodeBase;

public final class EffectNode extends NodeBase {
    public Stage effect;

    @Override
    public final boolean autoInvalidates() {
        return false;
    }

    @Override
    public final void onAttach() {
        // Removing before adding means a repeated onAttach without a detach does not leave a
        // second entry for this node.
        Stage stage = this.effect;
        if (stage instanceof ActionQueue) {
            ((ActionQueue) stage).actions.remove(this);
        }
        if (stage instanceof ActionQueue) {
            ((ActionQueue) stage).actions.add(this);
        }
        this.effect = stage;
    }

    @Override
    public final void onDetach() {
        Stage stage = this.effect;
        if (stage instanceof ActionQueue) {
            ((ActionQueue) stage).actions.remove(this);
        }
    }
}
