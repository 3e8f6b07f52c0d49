/*
 * Suspension frame for ReadiumReaderActivity.resolveLocatorSupport, keeping a tag, the activity,
 * an index and a LocatorSupportLevel across suspension.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.Continuation;

public final class LevelContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String tag;
    public ReadiumReaderActivity activity;
    public int index;
    public LocatorSupportLevel level;

    public Object result;

    public int state;

    public LevelContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        // The static callee is re-entered with null and zero arguments; the sign bit set above
        // marks a resumption whose saved fields carry the call's state.
        return ReadiumReaderActivity.resolveLocatorSupport(null, 0, null, null, this);
    }
}
