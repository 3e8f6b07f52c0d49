/*
 * Runs one of two unrelated deferred callbacks, chosen by the constructor that built it. The
 * five-argument binder constructor sets kind 0 and forwards a session progress update, with two
 * long values, to the download binder's onSessionProgress. The weak-reference constructor sets
 * kind 1 and holds its WebViewSnapshotController only weakly. When run, if the controller is still
 * reachable, it drops the web view's pending entry and schedules a fresh capture for that view.
 */
package com.pelnetec.talnenia.tools.download;

import android.webkit.WebView;

import com.pelnetec.talnenia.ui.reader.readium.VisualReadyReporter;
import com.pelnetec.talnenia.ui.reader.readium.WebViewSnapshotController;
import entity.store.serializers.Timestamp2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ServiceCallbackRunnable implements Runnable {
    public final int kind;
    /**
     * The meaning of these fields depends on kind. For kind 0 they hold the binder, the timestamp,
     * the service and the two progress values. For kind 1 they hold the weak reference, the web
     * view, the reporter and the two longs passed to scheduleCapture.
     */
    public final Object $this_run;
    public final Object $restoreRequest;
    public final Object $reason;
    public final long $bookSlug;
    public final long $chapterSlug;

    public ServiceCallbackRunnable(DownloadService.DownloadBinder downloadBinder, Timestamp2 timestamp2, DownloadService downloadService, long j, long j2) {
        this.kind = 0;
        this.$this_run = downloadBinder;
        this.$restoreRequest = timestamp2;
        this.$reason = downloadService;
        this.$bookSlug = j;
        this.$chapterSlug = j2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WebViewSnapshotController webViewSnapshotController;
        switch (this.kind) {
            case 0:
                DownloadService.DownloadBinder.onSessionProgress((DownloadService.DownloadBinder) this.$this_run, (Timestamp2) this.$restoreRequest, (DownloadService) this.$reason, this.$bookSlug, this.$chapterSlug);
                return;
            default:
                Reference reference = (WeakReference) this.$this_run;
                WebView webView = (WebView) this.$restoreRequest;
                VisualReadyReporter visualReadyReporter = (VisualReadyReporter) this.$reason;
                long j = this.$bookSlug;
                long j2 = this.$chapterSlug;
                // If the controller has already been collected, the runnable does nothing.
                WebViewSnapshotController owner = (WebViewSnapshotController) reference.get();
                if (owner != null) {
                    webViewSnapshotController = owner;
                } else {
                    webViewSnapshotController = null;
                }
                if (webViewSnapshotController != null) {
                    // The view's pending entry is removed before the new capture is scheduled.
                    // false is passed as the last argument of scheduleCapture.
                    webViewSnapshotController.pendingRunnables.remove(webView);
                    webViewSnapshotController.scheduleCapture(webView, j, j2, visualReadyReporter, false);
                    return;
                }
                return;
        }
    }

    /**
     * Field assignments follow a different parameter order than the kind 0 constructor, so the
     * reporter lands in $reason and the two longs in the slug fields.
     */
    public ServiceCallbackRunnable(WeakReference weakReference, WebView webView, long j, long j2, VisualReadyReporter visualReadyReporter) {
        this.kind = 1;
        this.$this_run = weakReference;
        this.$restoreRequest = webView;
        this.$bookSlug = j;
        this.$chapterSlug = j2;
        this.$reason = visualReadyReporter;
    }
}
