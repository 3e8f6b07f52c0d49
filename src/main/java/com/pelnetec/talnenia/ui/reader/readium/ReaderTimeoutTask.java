/*
 * Ends a page turn that never finished. It clears the activity's timeout handle and, only if the
 * selection state still has the same generation and a pending turn, resets both turn flags and
 * logs a warning.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ReaderTimeoutTask implements Runnable {
    public final int generation;
    public final String turnKind;
    public final int sequence;
    public final ReadiumReaderActivity activity;

    public ReaderTimeoutTask(ReadiumReaderActivity readiumReaderActivity, int generation, String turnKind, int sequence) {
        this.activity = readiumReaderActivity;
        this.generation = generation;
        this.turnKind = turnKind;
        this.sequence = sequence;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Cleared unconditionally first, because this task has now run and is no longer pending.
        this.activity.pendingTurnTimeout = null;
        SelectionState selectionState = this.activity.selectionState;
        // The generation check drops stale timeouts: once a newer turn has started, generation
        // differs and nothing is reset.
        if (selectionState.generation == this.generation && selectionState.turnPending) {
            selectionState.turnPending = false;
            selectionState.turnActive = false;
            StringBuilder builder = u6.DoubleHashAndTextHelpers.startWithTextAndInt("[readium.custom_selection] step=turn_", this.generation, this.turnKind, "_timeout gen=", " seq=");
            builder.append(this.sequence);
            v9.Logger2.w("ReadiumReaderActivity", builder.toString());
        }
    }
}
