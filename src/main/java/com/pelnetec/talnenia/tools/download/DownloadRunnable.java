/*
 * Delivers one of five session lifecycle notifications to the download binder as a Runnable,
 * chosen by kind: started, paused, resumed, stopped, or released for any kind above 3. Each branch
 * passes the same binder, timestamp and service to the matching static binder method.
 */
package com.pelnetec.talnenia.tools.download;

import entity.store.serializers.Timestamp2;

public final class DownloadRunnable implements Runnable {
    public final int kind;
    public final Timestamp2 $session;
    public final DownloadService $service;
    public final DownloadService.DownloadBinder this$0;

    /**
     * This constructor fixes kind at 2, so it always delivers onSessionResumed.
     */
    public DownloadRunnable(DownloadService.DownloadBinder downloadBinder, Timestamp2 timestamp2, DownloadService downloadService) {
        this.kind = 2;
        this.$service = downloadService;
        this.$session = timestamp2;
        this.this$0 = downloadBinder;
    }

    /**
     * Here the caller supplies kind. Every value outside 0 to 3, negatives included, falls through
     * to onSessionReleased.
     */
    public DownloadRunnable(DownloadService.DownloadBinder downloadBinder, Timestamp2 timestamp2, DownloadService downloadService, int i) {
        this.kind = i;
        this.this$0 = downloadBinder;
        this.$session = timestamp2;
        this.$service = downloadService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DownloadService.DownloadBinder.onSessionStarted(this.this$0, this.$session, this.$service);
                break;
            case 1:
                DownloadService.DownloadBinder.onSessionPaused(this.this$0, this.$session, this.$service);
                break;
            case 2:
                DownloadService.DownloadBinder.onSessionResumed(this.this$0, this.$session, this.$service);
                break;
            case 3:
                DownloadService.DownloadBinder.onSessionStopped(this.this$0, this.$session, this.$service);
                break;
            default:
                DownloadService.DownloadBinder.onSessionReleased(this.this$0, this.$session, this.$service);
                break;
        }
    }
}
