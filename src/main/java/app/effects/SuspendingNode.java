/*
 * Modifier node that serves as a scroll parent. It answers bring-into-view requests by running a
 * coroutine scope and maps requested bounds into its own coordinate space. computeBounds gives
 * null until the node is attached and has been placed at least once. onPlaced sets that placed
 * flag, and nothing in this class clears it.
 */
package app.effects;

import a2.Bounds;

import androidx.compose.ui.node.NodeCoordinator;

import app.config.ScrollAnimationState;

import app.lambda2.BoundsSource;

import app.modifier.NodeBase;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import com.pelnetec.talnenia.ui.reader.readium.SearchHighlightContinuation;
import com.pelnetec.talnenia.ui.reader.readium.SwitchTask;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.Unit;

import s2.Placeable;

import tw.CoroutineDelays;

import u2.ComposeNodeLookup;
import u2.PlacementListener;

import z2.ScrollParent;

public final class SuspendingNode extends NodeBase implements ScrollParent, PlacementListener {
    public boolean placed;
    public ScrollAnimationState animationState;

    public static final Bounds computeBounds(SuspendingNode suspendingNode, NodeCoordinator nodeCoordinator, BoundsSource boundsSource) {
        Bounds bounds;
        if (!suspendingNode.attached || !suspendingNode.placed) {
            return null;
        }
        NodeCoordinator ownCoordinator = ComposeNodeLookup.requireCoordinator(suspendingNode);
        if (!nodeCoordinator.Z0().attached) {
            nodeCoordinator = null;
        }
        // boundsSource is invoked only after the coordinator check passes, so it is never called
        // for a detached coordinator.
        if (nodeCoordinator == null || (bounds = (Bounds) boundsSource.invoke()) == null) {
            return null;
        }
        return bounds.offsetBy(ownCoordinator.I(nodeCoordinator, false).topLeft());
    }

    @Override
    public final boolean autoInvalidates() {
        return false;
    }

    @Override
    public final Object bringIntoView(NodeCoordinator nodeCoordinator, BoundsSource boundsSource, ContinuationImpl identify) {
        SwitchTask switchTask = new SwitchTask(this, nodeCoordinator, boundsSource, 24);
        Object result = CoroutineDelays.runScope(new SearchHighlightContinuation(this, nodeCoordinator, boundsSource, switchTask, null), identify);
        // Passing the suspension marker back up tells the caller that the result will come later
        // through the identify continuation.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final void onPlaced(Placeable placeable) {
        // Set on every placement and never reset, so after the first placement computeBounds no
        // longer returns null for this reason.
        this.placed = true;
    }
}
