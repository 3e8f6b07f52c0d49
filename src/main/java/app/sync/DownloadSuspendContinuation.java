/*
 * Keeps a suspended DownloadCallbacks.requestSync call's book id, forced flag, listener and
 * trigger between resumptions; invokeSuspend stores the result, flags label and calls requestSync
 * again.
 */
package app.sync;

import app.scope.ScopeComposite;
import com.pelnetec.talnenia.tools.download.DownloadCallbacks;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state for the suspending {@link DownloadCallbacks#requestSync}.
 */
public final class DownloadSuspendContinuation extends ContinuationImpl {
    public String bookId;
    public boolean forced;
    public ScopeComposite listener;
    public Object result;
    public int label;
    public final DownloadCallbacks downloader;
    public SyncTrigger trigger;

    public DownloadSuspendContinuation(DownloadCallbacks create, ContinuationImpl completion) {
        super(completion);
        this.downloader = create;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // OR with Integer.MIN_VALUE sets only bit 31, so label 2 becomes 0x80000002.
        this.label |= Integer.MIN_VALUE;

        // The first argument is null and the continuation passed is this object.
        return downloader.requestSync(null, this);
    }
}
