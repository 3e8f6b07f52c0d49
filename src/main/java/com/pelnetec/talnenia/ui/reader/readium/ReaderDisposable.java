/*
 * Disposal hook with two behaviours chosen by kind: kind 0 calls b on the target if it is present,
 * and any other kind sets the target's f flag.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ReaderDisposable implements g1.j0_2 {
    public final int kind;
    public final k0.n0_2 target;

    public ReaderDisposable(k0.n0_2 targetJob, int kind) {
        this.kind = kind;
        this.target = targetJob;
    }

    @Override
    public final void dispose() {
        k0.n0_2 targetJob;
        switch (this.kind) {
            case 0:
                targetJob = this.target;
                if (targetJob != null) {
                    targetJob.b();
                }
                return;
            default:
                // Nonzero kinds need a non-null target; only kind 0 checks for null.
                this.target.f = true;
                return;
        }
    }
}
