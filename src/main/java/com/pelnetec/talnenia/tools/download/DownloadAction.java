/*
 * Wraps five no-argument actions on one DownloadTask behind a single Function0, selected by kind.
 * Kinds 0, 3 and 4 only query state. Kind 1 marks a pending retry and then stops the task or
 * cancels and pauses it. Kind 2 reports a reconnect caused by a proxy change for the task's
 * connection.
 */
package com.pelnetec.talnenia.tools.download;

import app.analytics.ConnectionChangeReason;
import app.analytics.ConnectionController;
import app.analytics.ConnectionState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DownloadAction implements Function0 {
    public final int kind;
    public final DownloadTask this$0;

    public DownloadAction(DownloadTask downloadTask, int i) {
        this.kind = i;
        this.this$0 = downloadTask;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return DownloadService.DownloadBinder.canContinueTask(this.this$0);
            case 1:
                DownloadTask downloadTask = this.this$0;
                // Set first, so the retry flag is already true while stop, cancel or pause run.
                downloadTask.retryPending = true;
                if (((TaskCancelToken) downloadTask.cancelToken).cancelled.get()) {
                    downloadTask.stop();
                } else {
                    downloadTask.cancel();
                    // compareAndSet lets pause run at most once, and only if runState is still 0.
                    // For example, with runState 0 the swap to 2 succeeds and pause runs. With
                    // runState 1, or after another thread changed it, pause is skipped.
                    if (downloadTask.runState.compareAndSet(0, 2)) {
                        downloadTask.pause();
                    }
                }
                return Unit.INSTANCE;
            case 2:
                DownloadTask downloadTask2 = this.this$0;
                ConnectionController.INSTANCE.notifyStateChange(downloadTask2.entity.connectionId, ConnectionState.RECONNECTING, ConnectionChangeReason.PROXY_CHANGED);
                return Unit.INSTANCE;
            case 3:
                DownloadTask downloadTask3 = this.this$0;
                // True only when the cancelled flag is clear and the task is still active.
                return !downloadTask3.cancelled && downloadTask3.isActive();
            default:
                return Boolean.valueOf(this.this$0.cancelled);
        }
    }
}
