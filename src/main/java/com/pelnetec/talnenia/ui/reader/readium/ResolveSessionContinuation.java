/*
 * Saves the state of the static ReadiumReaderActivity.resolveSession across suspension: a session
 * id, a ReadiumBookSession, the last result and the label. invokeSuspend re-enters resolveSession
 * with the activity and this object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResolveSessionContinuation extends ContinuationImpl {
    public String id;
    public int label;
    public ReadiumBookSession present;
    public Object result;
    public final ReadiumReaderActivity this$0;

    public ResolveSessionContinuation(ReadiumReaderActivity readiumReaderActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ReadiumReaderActivity.resolveSession(this.this$0, null, null, this);
    }
}
