/*
 * Function1 given a visibility flag for one WebView. It acts only if the weakly held
 * WebViewSnapshotController is still alive, its state still matches the stored token and its
 * generation equals the stored one, so callbacks from an earlier position or generation do
 * nothing. When the view is visible it hands it to captureWhenReady. When it is not, it may log a
 * waiting event, then schedules a ServiceCallbackRunnable for the next animation frame with the
 * same reference, token, generation and reporter.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class VisibilityCallback implements Function1 {
    public final WeakReference controllerRef;
    public final long token;
    public final long generation;
    public final WebView webView;
    /**
     * When false, the hidden branch skips the "waiting_visibility" event but still schedules the
     * runnable.
     */
    public final boolean logWaiting;
    public final VisualReadyReporter reporter;

    public VisibilityCallback(WeakReference controllerRef, long token, long generation, WebView webView, boolean logWaiting, VisualReadyReporter reporter) {
        this.controllerRef = controllerRef;
        this.token = token;
        this.generation = generation;
        this.webView = webView;
        this.logWaiting = logWaiting;
        this.reporter = reporter;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean isVisible = (Boolean) obj;
        WeakReference outer = this.controllerRef;
        WebViewSnapshotController controller = (WebViewSnapshotController) outer.get();
        // A matching position is not enough: if the controller's generation has changed since this
        // callback was built, the callback is ignored.
        if (controller != null && controller.state.matchesPosition(this.token) && controller.generation == this.generation) {
            WebView view = this.webView;
            if (isVisible) {
                controller.captureWhenReady(
                        view,
                        Boolean.FALSE,
                        this.generation,
                        new an.a3_2(view, this.token, 4),
                        new b0.t_2(this.reporter, outer, this.token, this.generation, 1)
                );
            } else {
                if (this.logWaiting) {
                    WebViewSnapshotController.postEvent(
                            controller,
                            "waiting_visibility",
                            view.getWidth(),
                            view.getHeight(),
                            null,
                            null,
                            24
                    );
                }
                com.pelnetec.talnenia.tools.download.ServiceCallbackRunnable r =
                        new com.pelnetec.talnenia.tools.download.ServiceCallbackRunnable(
                                outer,
                                view,
                                this.token,
                                this.generation,
                                this.reporter
                        );
                // Recorded on the controller under the view before postOnAnimation, so the
                // controller holds a handle to the runnable while it waits for the next frame.
                controller.pendingRunnables.put(view, r);
                view.postOnAnimation(r);
            }
        }
        // Returns Unit in every case, including when the controller is gone or stale.
        return Unit.INSTANCE;
    }
}
