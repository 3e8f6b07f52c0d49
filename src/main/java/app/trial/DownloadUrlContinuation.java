/*
 * Resume state for DownloadFlow.resolveDownload; downloader and url keep their values across a
 * suspension. invokeSuspend stores the resumed value, sets the sign bit of label, and calls
 * resolveDownload again with three nulls and this continuation.
 */
package app.trial;

import com.pelnetec.talnenia.tools.download.DownloadSession;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadUrlContinuation extends ContinuationImpl {
    public DownloadSession downloader;
    public int label;
    public Object result;
    public String url;
    public final DownloadFlow owner;

    public DownloadUrlContinuation(DownloadFlow downloadFlow, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = downloadFlow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.resolveDownload(null, null, null, this);
    }
}
