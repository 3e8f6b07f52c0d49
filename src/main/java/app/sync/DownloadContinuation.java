/*
 * Holds the state of a suspended DownloadCallbacks.runSync call and resumes it: invokeSuspend
 * stores the result, flags label and calls runSync again with this same object.
 */
package app.sync;

import com.pelnetec.talnenia.tools.download.DownloadCallbacks;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state for the suspending {@link DownloadCallbacks#runSync}.
 */
public final class DownloadContinuation extends ContinuationImpl {
    public SyncLauncher request;
    public int label;
    public UserDataSyncStamp stage;
    public Object result;
    public final DownloadCallbacks downloader;

    public DownloadContinuation(DownloadCallbacks create, ContinuationImpl completion) {
        super(completion);
        this.downloader = create;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Only the sign bit is set, so the low bits survive; label 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;

        return downloader.runSync(this);
    }
}
