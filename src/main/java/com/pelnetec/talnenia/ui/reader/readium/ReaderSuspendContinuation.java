/*
 * Holds the session and timestamp of ReaderSupport2.hasDrmEncryption across suspensions, then
 * resumes that function with the awaited result.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ReaderSuspendContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public c10.m session;
    public long timestamp;
    public Object result;
    public int label;
    public final ReaderSupport2 owner;

    public ReaderSuspendContinuation(ReaderSupport2 readerSupport2, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = readerSupport2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label flags a resume, so hasDrmEncryption reuses this frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.hasDrmEncryption(null, this);
    }
}
