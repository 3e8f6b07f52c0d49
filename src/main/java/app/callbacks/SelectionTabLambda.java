/*
 * Semantics callback with two modes chosen by kind. Mode 0 reads an ActionTarget's packed position
 * and stores a SemanticsOverlay under ActionChannel.handleInfo, recording start or end, left or
 * right, and whether the position is specified. Mode 1 hands a label and two flags to
 * SavedPaymentMethodTabLayoutUIKt.m and returns its result.
 */
package app.callbacks;

import com.stripe.android.paymentsheet.ui.SavedPaymentMethodTabLayoutUIKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SelectionTabLambda implements Function1 {
    public final int kind;
    public final Object captured;
    public final boolean isStart;
    public final boolean isLeft;

    public SelectionTabLambda(final ActionTarget actionTarget,
                        final boolean isStart,
                        final boolean isLeft) {
        this.kind = 0;
        this.captured = actionTarget;
        this.isStart = isStart;
        this.isLeft = isLeft;
    }

    /**
     * Stores hasNext in isStart and isFirst in isLeft, so the default branch passes hasNext first
     * and isFirst third to m.
     */
    public SelectionTabLambda(final String label,
                        final boolean hasNext,
                        final boolean isFirst) {
        this.kind = 1;
        this.isStart = hasNext;
        this.captured = label;
        this.isLeft = isFirst;
    }

    @Override
    public Object invoke(final Object sink) {
        switch (this.kind) {
            case 0: {
                final ActionTarget target = (ActionTarget) this.captured;
                final semantics.ActionDispatcher actionDispatcher = (semantics.ActionDispatcher) sink;
                final long currentSnapshotId = target.position();
                // Visible only when neither packed coordinate holds the "unspecified" marker.
                final SemanticsOverlay data = new SemanticsOverlay(
                        this.isStart ? app.compose.SelectionAnchor.SelectionStart : app.compose.SelectionAnchor.SelectionEnd,
                        currentSnapshotId,
                        this.isLeft ? PositionAnchor.Left : PositionAnchor.Right,
                        (0x7fffffff7fffffffL & currentSnapshotId) != 9205357640488583168L
                );

                actionDispatcher.set(ActionChannel.handleInfo, data);
                return Unit.INSTANCE;
            }
            // Any kind other than 0 takes this branch and casts captured to String.
            default: {
                String label = (String) this.captured;
                boolean hasNext = this.isLeft;
                semantics.ActionDispatcher actionDispatcher = (semantics.ActionDispatcher) sink;
                return SavedPaymentMethodTabLayoutUIKt.m(this.isStart, label, hasNext, actionDispatcher);
            }
        }
    }
}
