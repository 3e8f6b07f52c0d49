/*
 * Adapts two session checks on the download binder to Function0 and holds the session, service and
 * timestamp that both need. Kind 0 asks canStartSession and any other kind asks
 * shouldRetrySession. Each result is boxed as a Boolean.
 */
package com.pelnetec.talnenia.tools.download;

import entity.store.serializers.Timestamp2;

import kotlin.jvm.functions.Function0;

public final class DownloadCheck implements Function0 {
    public final int kind;
    public final DownloadSession3 this$0;
    public final DownloadService $service;
    public final Timestamp2 $session;

    /**
     * Both branches read all three captured values in the same order. kind only picks which binder
     * check runs.
     */
    public DownloadCheck(DownloadSession3 downloadSession3, DownloadService downloadService, Timestamp2 timestamp2, int i) {
        this.kind = i;
        this.this$0 = downloadSession3;
        this.$service = downloadService;
        this.$session = timestamp2;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                DownloadService downloadService = this.$service;
                Timestamp2 timestamp2 = this.$session;
                return Boolean.valueOf(DownloadService.DownloadBinder.canStartSession(this.this$0, downloadService, timestamp2));
            default:
                DownloadService downloadService2 = this.$service;
                Timestamp2 timestamp22 = this.$session;
                return Boolean.valueOf(DownloadService.DownloadBinder.shouldRetrySession(this.this$0, downloadService2, timestamp22));
        }
    }
}
