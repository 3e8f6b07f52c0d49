/*
 * Suspension frame for PageSnapshotRequest.captureSnapshot, holding the request so that resuming
 * re-enters captureSnapshot on the same object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class PageSnapshotContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final PageSnapshotRequest request;

    public Object result;

    public int state;

    public PageSnapshotContinuation(PageSnapshotRequest pageSnapshot, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.request = pageSnapshot;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.state |= Integer.MIN_VALUE;
        // A null first argument is passed on resumption; the sign bit set above marks this as a
        // continuation rather than a new capture.
        return this.request.captureSnapshot(null, this);
    }
}
