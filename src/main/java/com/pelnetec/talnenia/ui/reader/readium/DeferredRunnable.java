/*
 * Deferred task that checks a token before acting, in one of two modes chosen by the constructor:
 * the WeakReference constructor sets kind 0 and targets a WebViewSnapshotController, the other
 * sets kind 1 and targets an lm.d0_2. In both modes the work runs only while the stored token
 * still matches current state, so a task queued for an outdated position does nothing.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final long token;
    public final Object target;

    public DeferredRunnable(long token, lm.d0_2 m) {
        kind = 1;
        this.token = token;
        this.target = m;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Held weakly so the queued task does not keep the controller reachable; a
                // collected controller ends the run.
                Reference outer = (WeakReference) this.target;
                long expectedToken = this.token;
                WebViewSnapshotController controller = (WebViewSnapshotController) outer.get();
                if (controller == null) {
                    return;
                }
                // Cleared even when the token no longer matches, so a new frame can be scheduled.
                controller.pendingFrame = null;
                if (controller.state.matchesPosition(expectedToken)) {
                    controller.captureWebViews(expectedToken);
                    return;
                }
                return;
            default:
                long token = this.token;
                lm.d0_2 overlay = (lm.d0_2) this.target;
                // H runs only while l_2 still equals the token captured at construction.
                if (token == overlay.l_2) {
                    overlay.H();
                    return;
                }
                return;
        }
    }

    public DeferredRunnable(WeakReference weakReference, long token) {
        kind = 0;
        this.target = weakReference;
        this.token = token;
    }
}
