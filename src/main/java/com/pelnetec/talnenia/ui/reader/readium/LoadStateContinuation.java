/*
 * Continuation frame for ReadiumReaderActivity.restorePosition. L$0 to L$2 and I$0 hold an
 * i00.y_2, a wz.e0_2, a FixedLayoutResolver and an int across suspension. invokeSuspend re-enters
 * restorePosition with null arguments, 0 and itself.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class LoadStateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public i00.y_2 L$0;
    public wz.e0_2 L$1;
    public FixedLayoutResolver L$2;
    public int I$0;
    public Object result;
    public int label;
    public final ReadiumReaderActivity this$0;

    public LoadStateContinuation(ReadiumReaderActivity readiumReaderActivity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.restorePosition(null, null, null, 0, this);
    }
}
