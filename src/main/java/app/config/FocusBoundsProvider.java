/*
 * Supplies bounds for a FocusOwner as a no-argument function. Kind 0 returns the owner's stored
 * currentBounds. Any other kind computes the rectangle of whatever holds focus within the owner's
 * focus target, or returns null when nothing there has focus.
 */
package app.config;

import app.compose.ComposeNodeLookup;
import app.focus.FocusController;
import app.focus.FocusStatus;
import app.focus.FocusTarget;
import app.geometry.Bounds;
import app.node.FocusModifierNode;

import kotlin.jvm.functions.Function0;

public final class FocusBoundsProvider implements Function0 {

    public final int kind;

    public final FocusOwner owner;

    public FocusBoundsProvider(FocusOwner focusOwner, int i) {
        kind = i;
        owner = focusOwner;
    }
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return this.owner.currentBounds;
            default:
                FocusTarget focusTarget = this.owner.focusTarget;
                Bounds bounds = null;
                // Returns null for a detached node before any focus state or coordinates are read.
                if (!((FocusModifierNode) focusTarget).node.isAttached) {
                    return null;
                }
                FocusStatus focusStatus = focusTarget.getFocusStatus();
                if (!focusStatus.getHasFocus()) {
                    return null;
                }
                // If the target itself is focused, its own rect is used. Otherwise focus sits
                // below it; that rect is taken from the active focus target and expressed in this
                // target's coordinates.
                if (focusStatus.isFocused()) {
                    return focusTarget.getFocusRect(null);
                }
                FocusTarget activeTarget = ((FocusController) ComposeNodeLookup.requireOwner(focusTarget).getFocusOwner()).getActiveFocusTarget();
                if (activeTarget == null) {
                    return null;
                }
                bounds = activeTarget.getFocusRect(ComposeNodeLookup.requireCoordinates(focusTarget));
                return bounds;
        }
    }
}
