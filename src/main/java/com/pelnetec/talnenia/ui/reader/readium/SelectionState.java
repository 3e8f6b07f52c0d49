package com.pelnetec.talnenia.ui.reader.readium;

import java.util.LinkedHashMap;

/** Mutable state of a custom text selection in the reader. */
public final class SelectionState {
    public int generation;
    public ScrollEdge edge;
    public Point2 point;
    public ReadiumCustomSelectionSnapshot snapshot;
    public DragState drag = new DragState();
    public final LinkedHashMap history = new LinkedHashMap<>();
    public boolean isSelecting;
    public boolean isCaptured;
    public boolean isCancelled;
    public boolean isTracking;
    public int pendingIndex = -1;
    public int sequence;
    /** A turn of the selection is awaited and in progress; ReaderTimeoutTask clears both on its timeout. */
    public boolean turnPending;
    public boolean turnActive;

    /** Edge and point of an active, uncancelled selection; null otherwise. */
    public kotlin.Pair selectionPair() {
        // A cancelled selection yields null even while isSelecting is still true.
        if (!isSelecting || isCancelled) return null;
        ScrollEdge edge = this.edge;
        if (edge == null) return null;
        Point2 point = this.point;
        if (point == null) return null;
        return new kotlin.Pair(edge, point);
    }
    /** True while a selection is active and not cancelled. */
    public boolean getHasSelection() {
        return isSelecting && !isCancelled;
    }
    /** The selection's current point: where its dragged edge rests now. */
    public Point2 getFallbackPoint() {
        return point;
    }

    /** The dwell key for the selection as it stands now (see dwellKey). */
    public BoundaryDwellKey currentKey() {
        return dwellKey();
    }

    /**
     * Key for a selection resting at the boundary of the current snapshot's column on its edge;
     * null when the snapshot is missing, stale, has no finite scroll position or is not at that boundary.
     */
    public BoundaryDwellKey dwellKey() {
        if (!isSelecting || isCancelled) return null;
        ScrollEdge edge = this.edge;
        if (edge == null) return null;
        ReadiumCustomSelectionSnapshot snap = this.snapshot;
        if (snap == null) return null;
        // A snapshot from another generation is stale and ignored.
        if (snap.getGeneration() != this.generation) return null;
        float sx = snap.getScrollX();
        // Rejects NaN and both infinities: NaN fails every comparison, and infinities exceed
        // Float.MAX_VALUE.
        if (!(Math.abs(sx) <= Float.MAX_VALUE)) return null;
        switch (edge) {
            case END -> {
                // At END the caret must be last with a next column present; START mirrors this.
                if (!snap.isAtLastSelectableCaret()) return null;
                if (!snap.getHasNextColumn()) return null;
            }
            case START -> {
                if (!snap.isAtFirstSelectableCaret()) return null;
                if (!snap.getHasPreviousColumn()) return null;
            }
            // Only START and END are expected; any other edge throws.
            default -> throw new kotlin.NoWhenBranchMatchedException();
        }
        return new BoundaryDwellKey(this.generation, edge, kotlin.math.MathKt.roundToInt(sx));
    }
}
